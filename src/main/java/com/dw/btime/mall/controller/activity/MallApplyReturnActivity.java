/*
 * Runs the first step of a mall after-sale application: the user returns goods (type 1) or asks
 * for a refund only (type 2), depending on the isRejected flag. Apply data comes from the MallMgr
 * cache or from the "/apply/get" message, is copied, and fills the count, reason, refund amount,
 * remark and proof photos. Photos are uploaded one at a time, and largeViewParams and fileItems
 * grow together, index by index. Submitting builds an AfterSaleApply and sends it to a precheck,
 * then to the add request. A ReturnSnapshot taken after filling is compared on back to decide
 * whether to ask before leaving.
 */
package com.dw.btime.mall.controller.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.dialog.DWBaseDialog;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.mall.afterSale.AfterSaleApply;
import com.dw.btime.dto.mall.afterSale.AfterSaleApplyRes;
import com.dw.btime.dto.mall.afterSale.AfterSalePreCheck;
import com.dw.btime.dto.mall.afterSale.AfterSalePreCheckRes;
import com.dw.btime.dto.mall.afterSale.AfterSaleReason;
import com.dw.btime.mall.R;
import com.dw.btime.mall.helper.PageViewCacheHelper;
import com.dw.btime.mall.item.MallGoodItem;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mall.view.MallImgPageView;
import com.dw.btime.mall.view.MallReturnPhtotBaseView;
import com.dw.btime.mall.view.MallReturnTopItemView;
import com.dw.btime.mall.view.MallReturnUploadItemView;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.mediapicker.MediaParam;
import com.dw.btime.mediapicker.MediaTmpStorage;
import com.dw.btime.mediapicker.PickerParams;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.core.utils.V;
import com.dw.core.utils.ViewUtils;
import com.dw.router.QbbRouter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 申请售后/退款的第1步
 */
public class MallApplyReturnActivity extends MallOrderBaseActivity  implements  MallReturnPhtotBaseView.OnThumbClickListener{
    /**
     * Keys used for the launch intent extras, for saved instance state, and for the intent that
     * opens MallApplySaleActivity.
     */
    private static final String EXTRA_MALL_GOODS_ID = "mall_goods_id";
    private static final String EXTRA_MALL_ORDER_ID = "mall_order_id";
    private static final String EXTRA_FILEPHOTOS = "filephotos";
    private static final String EXTRA_FILEITEMS = "itemphotos";
    private static final String EXTRA_FROM_EDIT = "from_edit";
    private static final String EXTRA_IS_REJECTED = "isRejected";
    /**
     * Request codes that route onActivityResult to the large-view (browse and delete) screen or to
     * the photo picker.
     */
    private static final int REQUEST_LARGE_VIEW = 40;
    private static final int REQUEST_SELECT_PHOTO = 201;

    //用于展示界面的数据
    private AfterSaleApply applyData;
    //用于状态保存和比较的数据
    private ReturnSnapshot snapshot;

    /**
     * Amount paid for the goods, in cents, taken from MallGoodItem.payment; refunding the full
     * count allows this exact amount.
     */
    private long paymentAmount;
    /**
     * Per-item price in cents, found as payment divided by item count, so it can hold a fraction.
     * With payment 1000 and 3 items it is about 333.33.
     */
    private float unitPrice;
    /**
     * True means a goods return (after-sale type 1), which shows the count row. False means a
     * refund only (type 2). It defaults to true when the extra is missing.
     */
    private boolean isRejected;
    private TextView goodNumTv;
    private TextView reasonTv;
    private EditText moneyEt;
    private TextView maxMoneyTv;
    private TextView returnInfoTv;
    private EditText remarkEt;
    private TextView remarkNumTv;
    private TextView submitTv;
    private TextView reasonLabelTv;
    private TextView moneyLabelTv;
    private View reasonLayout;
    private View numberLayout;
    private View numLayout;
    private MallReturnUploadItemView uploadView;
    private View uploadPromptView;
    private View progressView;
    private MallReturnTopItemView topItemView;

    /**
     * Upper limits from the server: the item count, and the refund amount in cents.
     */
    private long maxGoodNum;
    private long maxRefundAmount;
    /**
     * Current refundable maximum in cents, computed in updateReturnMoney; submitApply divides it
     * by 100 to check the entered yuan amount.
     */
    private float refundableMoney;
    /**
     * Reasons from the server response, with entries that are null or have no description removed
     * by filterReasons.
     */
    private List<AfterSaleReason> afterSaleReasons;
    private long reasonId;

    /**
     * Help page URL opened by the return-info text; it is only replaced when the server sends a
     * non-empty value.
     */
    private String descUrl;

    private long goodsId;
    private long orderId;
    private boolean fromEdit;
    /**
     * Status of the existing application, used by canRefreshAfterSale; it keeps 2 unless the
     * server sends a status.
     */
    private int applyStatus = 2;

    /**
     * Id of the latest photo upload; a callback whose id differs from this is treated as a failure
     * in onUploadResult.
     */
    private int uploadRequestId = 0;
    /**
     * Photos in display order. They must stay aligned index by index with fileItems, because
     * applyLargeViewResult removes fileItems by the position of a deleted param.
     */
    private ArrayList<LargeViewParam> largeViewParams = null;
    private List<FileItem> fileItems = null;

    /**
     * Set on back key down, so that only a back key-up whose down this activity also saw triggers
     * handleBack.
     */
    private boolean backPressed = false;
    /**
     * Id of the pending precheck request; handlePrecheckReply only acts on a reply that matches
     * it, then resets it to 0.
     */
    private int precheckRequestId = 0;
    /**
     * Delayed message that shows the wait dialog when the precheck takes more than 500 ms.
     */
    private static final int MSG_WAITING = 33;

    /**
     * Receives the asynchronously loaded goods thumbnail and hands it to the top item view;
     * bindGoodItem uses it when there is no image page set.
     */
    private SimpleITarget<Drawable> thumbTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int position) {
            applyThumb(result, position);
        }

        private void applyThumb(Drawable thumb, int poition) {
            if ( topItemView != null){
                topItemView.setThumb(thumb);
            }
        }
    };

    /**
     * A negative requestCode starts the screen without expecting a result; zero or more uses
     * startActivityForResult, so the caller gets RESULT_OK after a submit.
     */
    public static void start(Activity activity, long goodsId, long orderId,
                             boolean isEdit, boolean isRejected, int requestCode) {
        Intent intent = new Intent(activity, MallApplyReturnActivity.class);
        intent.putExtra(EXTRA_MALL_GOODS_ID, goodsId);
        intent.putExtra(EXTRA_MALL_ORDER_ID, orderId);
        intent.putExtra(EXTRA_FROM_EDIT, isEdit);
        intent.putExtra(EXTRA_IS_REJECTED, isRejected);
        if ( requestCode >= 0 ) {
            activity.startActivityForResult(intent,
                    requestCode);
        }else {
            activity.startActivity(intent);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When true, fillFromApply treats the data as fresh and parses proof photos from the
        // server JSON. On recreation it stays false, and the restored fileItems are shown instead.
        boolean firstLaunch = false;
        setStatusBarFlag(16711680);
        // After recreation the ids and photo lists come from the saved bundle, not the intent.
        // fileItems were saved as Gson JSON, so they are parsed back here, and a parse failure
        // leaves them null.
        if ( savedInstanceState != null ) {
            largeViewParams = savedInstanceState.getParcelableArrayList(EXTRA_FILEPHOTOS);
            goodsId = savedInstanceState.getLong(EXTRA_MALL_GOODS_ID, 0);
            orderId = savedInstanceState.getLong(EXTRA_MALL_ORDER_ID, 0);
            fromEdit = savedInstanceState.getBoolean(EXTRA_FROM_EDIT, false);
            isRejected = savedInstanceState.getBoolean(EXTRA_IS_REJECTED, true);
            String itemPhotosStr = savedInstanceState.getString(EXTRA_FILEITEMS);
            if ( !TextUtils.isEmpty(itemPhotosStr) ) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<List<FileItem>>() {
                }.getType();
                try {
                    fileItems = gson.fromJson(itemPhotosStr, type);
                }catch (Exception ex){}
            }
        }else {
            goodsId = getIntent().getLongExtra(EXTRA_MALL_GOODS_ID, 0);
            orderId = getIntent().getLongExtra(EXTRA_MALL_ORDER_ID, 0);
            fromEdit = getIntent().getBooleanExtra(EXTRA_FROM_EDIT, false);
            isRejected = getIntent().getBooleanExtra(EXTRA_IS_REJECTED, true);
            firstLaunch = true;
        }

        mThumbWidth = getResources().getDimensionPixelSize(
                R.dimen.mall_return_goods_item_width);
        mThumbHeight = getResources().getDimensionPixelSize(
                R.dimen.mall_return_goods_item_height);

        setContentView(R.layout.mall_applay_return);
        mBaseTitleBar = (TitleBarV1) findViewById(R.id.title_bar);
        mBaseTitleBar.setTitleText(R.string.str_mall_apply_return_title);
        mBaseTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                handleBack();
            }
        });

        initViews();

        // A cached response is shown at once without a request. Otherwise the progress view
        // appears and requestSaleAfterApplyGet answers through the "/apply/get" receiver. The
        // cache is copied first because filterReasons and the form mutate the response.
        MallMgr mgr = MallMgr.getInstance();
        AfterSaleApplyRes res = mgr.getCacheApplyRes();
        if ( res != null ) {
            updateEmptyView(false);
            res = copyApplyRes(res);
            showApplyRes(res, firstLaunch);
        }else {
            updateEmptyView(true);
            mgr.requestSaleAfterApplyGet(goodsId);
        }
        AliAnalytics.logMallV3(getPageNameWithId(), null, null);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the same photo lists again after onCreate. largeViewParams and fileItems are
        // overwritten with the saved values, even if onCreate already rebuilt them.
        super.onRestoreInstanceState(savedInstanceState);

        largeViewParams = savedInstanceState.getParcelableArrayList(EXTRA_FILEPHOTOS);
        String itemPhotosStr = savedInstanceState.getString(EXTRA_FILEITEMS);
        if ( !TextUtils.isEmpty(itemPhotosStr) ) {
            Gson gson = GsonUtil.createGson();
            Type type = new TypeToken<List<FileItem>>() {
            }.getType();
            try {
                fileItems = gson.fromJson(itemPhotosStr, type);
            }catch (Exception ex){}
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On a touch down while an editor has focus, a tap outside both editors hides the keyboard
        // and clears focus, and the event is consumed. The submit button is excluded, so tapping
        // it still submits.
        if (event.getAction() == MotionEvent.ACTION_DOWN && hasEditorFocus()) {
            if (!isTouchInEditor(event) && !ViewUtils.isTouchInView(event, submitTv)) {
                    hideKeyboard(remarkEt);
                    clearEditorFocus();
                    return true;
                }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * True only when the touch falls inside an editor that currently has focus; a touch inside the
     * unfocused editor counts as outside.
     */
    private boolean isTouchInEditor(MotionEvent event) {
        return moneyEt != null && remarkEt != null &&
                (ViewUtils.isTouchInView(event, moneyEt) && moneyEt.hasFocus() ||
                        ViewUtils.isTouchInView(event, remarkEt) && remarkEt.hasFocus());
    }

    private boolean hasEditorFocus() {
        return moneyEt != null && remarkEt != null &&
                (moneyEt.hasFocus() || remarkEt.hasFocus());
    }

    private void clearEditorFocus() {
        if (moneyEt != null && remarkEt != null) {
            if (moneyEt.hasFocus()) {
                moneyEt.clearFocus();
            }
            if (remarkEt.hasFocus()) {
                remarkEt.clearFocus();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // largeViewParams are parcelable and go in directly, while fileItems are stored as one
        // Gson JSON string.
        outState.putParcelableArrayList(EXTRA_FILEPHOTOS, largeViewParams);
        outState.putLong(EXTRA_MALL_GOODS_ID, goodsId);
        outState.putLong(EXTRA_MALL_ORDER_ID, orderId);
        outState.putBoolean(EXTRA_FROM_EDIT, fromEdit);
        outState.putBoolean(EXTRA_IS_REJECTED, isRejected);
        if ( fileItems != null ){
            Gson gson = GsonUtil.createGson();
            String itemsJsonStr = gson.toJson(fileItems);
            outState.putString(EXTRA_FILEITEMS, itemsJsonStr);
        }
    }

    /**
     * Shows or hides the loading progress view, changing visibility only when it actually differs.
     */
    private void updateEmptyView(boolean show){
        if ( progressView != null ) {
            int vis = progressView.getVisibility();
            if ( show ) {
                if (vis == View.GONE || vis == View.INVISIBLE) {
                    progressView.setVisibility(View.VISIBLE);
                }
            }else {
                if ( vis == View.VISIBLE ){
                    progressView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Toggles the "uploading" prompt with a fade in or fade out. The animation only starts when
     * the visibility really changes, so repeated calls do not restart it.
     */
    private void setUploadVisible(boolean show){
        if ( uploadPromptView != null ) {
            if (show) {
                if ( uploadPromptView.getVisibility() == View.INVISIBLE ||
                        uploadPromptView.getVisibility() == View.GONE) {
                    uploadPromptView.setVisibility(View.VISIBLE);
                    uploadPromptView.startAnimation(AnimationUtils.loadAnimation(this,
                            android.R.anim.fade_in));
                }
            } else {
                if (uploadPromptView.getVisibility() == View.VISIBLE) {
                    uploadPromptView.setVisibility(View.INVISIBLE);
                    uploadPromptView.startAnimation(AnimationUtils.loadAnimation(this,
                            android.R.anim.fade_out));
                }
            }
        }
    }

    /**
     * Builds largeViewParams from server proof photos. Each entry's filePath is the second URL
     * that getFitinImageUrl gives for the upload view size, and gsonData keeps the FileData as
     * JSON. Without a size or a list, the old params are left as they were.
     */
    private void setPhotoParams(List<FileData> photos){
        int[] size = uploadView != null ? uploadView.getSize() : null;
        if ( size == null ){
            return;
        }
        if ( photos == null ){
            return;
        }
        ArrayList<LargeViewParam> params = new ArrayList<>(photos.size());
        for ( FileData data : photos ){
            if ( data == null ){
                continue;
            }
            String[] urls = DWImageUrlUtil.getFitinImageUrl(data, size[0], size[1], true);
            if ( urls != null ){
                LargeViewParam param = new LargeViewParam();
                Gson gson = GsonUtil.createGson();
                String fileDataStr = gson.toJson(data);
                param.gsonData = fileDataStr;
                param.filePath = urls[1];
                param.mineType = 0;
                params.add(param);
            }
        }
        largeViewParams = params;
    }

    /**
     * Starts uploading the picked photo and shows the upload prompt. The listener is called on a
     * background thread, so the result is posted to the UI thread before onUploadResult touches
     * views.
     */
    public void onSelectPhoto(final MediaParam media) {
        if ( media == null ){
            return;
        }
        String filePath = media.getFilePath();
        if ( !TextUtils.isEmpty(filePath)) {
            // Storing the request id lets onUploadResult ignore a callback from an older upload.
            uploadRequestId = MallMgr.getInstance().uploadAfterSaleApply(filePath, new MallMgr.FileUploadListener() {
                @Override
                public void onFileUpload(final int uploadResult, final int requestId, final FileData fileData, String url) {
                    //由于通知是子线程的，所以需要放到主线程处理
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onUploadResult(uploadResult, requestId, fileData, media);
                        }
                    });
                }
            });
            setUploadVisible(true);
        }
    }

    /**
     * The do/while(false) block lets any failed check break out to the shared failure tip, which
     * is skipped while paused. A success adds the local param and the uploaded FileData as a
     * FileItem at the same index, then refreshes the upload view; edit mode passes the items along
     * with the paths.
     */
    private void onUploadResult(int uploadResult, int requestId, FileData data, MediaParam media){
        setUploadVisible(false);
        do {
            if ( uploadResult != 0 ){
                break;
            }
            if ( uploadRequestId == 0 || requestId != uploadRequestId ){
                break;
            }
            // A null media returns without a tip, unlike the other failures above.
            if ( media == null ){
                return;
            }
            LargeViewParam param = new LargeViewParam();
            param.filePath = media.getFilePath();
            param.mineType = 0;
            if ( media.getFileUri() != null ){
                param.fileUri = media.getFileUri().toString();
            }
            if ( largeViewParams == null ){
                largeViewParams = new ArrayList<>();
            }
            largeViewParams.add(param);
            if ( fileItems == null ){
                fileItems = new ArrayList<>();
            }
            fileItems.add(toFileItem(data));
            if (uploadView != null) {
                if (fromEdit) {
                    uploadView.setFiles(fileItems, getPhotoPaths());
                } else {
                    uploadView.setFiles(getPhotoPaths());
                }
            }
            return;
        }while (false);
        if ( !mPause ){
            DWCommonUtils.showTipInfo(this,
                    R.string.str_forum_post_uploading_falied);
        }
    }

    /**
     * Collects the FileData of uploaded (non-local) items in list order. It returns null, not an
     * empty list, when there are none; that result is serialized as the proof JSON in buildApply
     * and hasUnsavedChanges.
     */
    private List<FileData> extractFileData(List<FileItem> oldItems){
        List<FileData> fileDataList = null;
        if ( oldItems != null ){
            for ( FileItem item : oldItems){
                if ( item == null ){
                    continue;
                }
                if ( !item.local && item.fileData != null ) {
                    if ( fileDataList == null ){
                        fileDataList = new ArrayList<FileData>();
                    }
                    fileDataList.add((FileData) item.fileData);
                }
            }
        }
        return fileDataList;
    }

    /**
     * Wraps an uploaded FileData as a non-local FileItem with a key made from System.nanoTime; it
     * returns null for null data.
     */
    private FileItem toFileItem(FileData data){
        FileItem fileItem = null;
        if ( data != null ){
            fileItem = new FileItem(0, 0, 1,
                    String.valueOf(System.nanoTime()));
            fileItem.fileData = data;
            fileItem.local = false;
        }
        return fileItem;
    }

    /**
     * Does the same as toFileItem for a whole list, skipping null entries. It returns null when
     * the input is null or has no usable entries.
     */
    private List<FileItem> toFileItems(List<FileData> fileDataList){
        List<FileItem> items = null;
        if ( fileDataList != null ){
            for ( FileData fileData : fileDataList){
                if ( fileData == null ){
                    continue;
                }
                FileItem fileItem = new FileItem(0, 0, 1,
                        String.valueOf(System.nanoTime()));
                fileItem.fileData = fileData;
                fileItem.local = false;
                if ( items == null ){
                    items = new ArrayList<>();
                }
                items.add(fileItem);
            }
        }
        return items;
    }

    @Override
    public void onPhotoAdd() {
        try {
            Intent intent = QbbRouter.with(this).build("qbb6url://app/media/pick").forIntent();
            intent.putExtra("need_thumb_bar", false);
            intent.putExtra("select_mode", 1);
            intent.putExtra("quality_chooice_show", false);
            intent.putExtra("selected_quality_type", -1);
            intent.putExtra("multi_sel", false);
            intent.putExtra("max_photos", 1);
            intent.putExtra("bid", 0);
            intent.putExtra("to_sticker_editor", false);
            intent.putExtra("upload_flag", false);
            intent.putExtra("can_change_type", false);
            intent.putExtra("extra_single_preview", true);
            intent.putExtra("force_hide_select_overlay", false);
            startActivityForResult(intent, REQUEST_SELECT_PHOTO);
        }catch (ActivityNotFoundException ex){
            DWCommonUtils.showTipInfo(this, getString(R.string.no_app));
        }
    }

    @Override
    public void onBrowser(int position, long id) {
        if ( largeViewParams == null || largeViewParams.size() <= 0 ){
            return;
        }
        Intent intent = QbbRouter.with(this).build("qbb6url://app/largeView/delete").forIntent();
        ArrayList<LargeViewParam> params = new ArrayList<>();
        for ( int i = 0; i < largeViewParams.size(); i++ ){
            LargeViewParam param = largeViewParams.get(i);
            if ( param == null ){
                continue;
            }
            LargeViewParam copy = new LargeViewParam();
            copy.filePath = param.filePath;
            copy.fileUri = param.fileUri;
            copy.mineType = 0;
            params.add(copy);
        }
        intent.putExtra("extra_large_view_params", new LargeViewParams(params));
        intent.putExtra("view_local_file", true);
        intent.putExtra("position", position);
        intent.putExtra(EXTRA_FROM_EDIT, fromEdit);
        intent.putExtra("edit_show", false);
        startActivityForResult(intent, REQUEST_LARGE_VIEW);
    }

    /**
     * Binds views, caps the upload view at 5 photos, and sets the labels and hint for the mode. A
     * goods return shows the count row; a refund only hides it.
     */
    private void initViews(){
        mEmpty = findViewById(R.id.empty);
        setEmptyVisible(false, false);

        uploadPromptView = findViewById(R.id.upload_prompt);
        // The shared upload prompt layout reuses a text view whose id does not match its purpose,
        // so its text is set here to the uploading message.
        TextView promptTv = (TextView) uploadPromptView.findViewById(R.id.tv_favorite_state);
        promptTv.setText(R.string.str_forum_post_uploading);
        progressView = findViewById(R.id.progress);

        topItemView = (MallReturnTopItemView) findViewById(R.id.top_item);

        uploadView = (MallReturnUploadItemView) findViewById(R.id.upload_ll);
        uploadView.setOnThumbClickListener(this);
        uploadView.setMaxPhotoCount(5);

        goodNumTv = (TextView) findViewById(R.id.good_num);
        reasonLayout = findViewById(R.id.choose_ll);
        reasonTv = (TextView) findViewById(R.id.return_reason);
        moneyEt = (EditText) findViewById(R.id.return_money);
        maxMoneyTv = (TextView) findViewById(R.id.value5);
        returnInfoTv = (TextView) findViewById(R.id.return_info);
        remarkEt = (EditText) findViewById(R.id.remark);
        remarkNumTv = (TextView) findViewById(R.id.remark_num);
        submitTv = (TextView) findViewById(R.id.submit_tv);

        reasonLabelTv = (TextView) findViewById(R.id.key3);
        moneyLabelTv = (TextView) findViewById(R.id.key6);
        numberLayout = findViewById(R.id.number_rl);
        numLayout = findViewById(R.id.choose_num_rl);

        if ( isRejected ){
            reasonLabelTv.setText(R.string.str_return_goods_reason);
            moneyLabelTv.setText(R.string.str_mall_return_explain);
            DWViewUtils.setViewVisible(numberLayout);
            remarkEt.setHint(R.string.str_return_goods_write_reason);
        }else {
            reasonLabelTv.setText(R.string.str_return_money_reason);
            moneyLabelTv.setText(R.string.str_return_money_info);
            DWViewUtils.setViewGone(numberLayout);
            remarkEt.setHint(R.string.str_return_money_write_reason);
        }

        bindListeners();
        clearEditorFocus();
    }

    @Override
    protected void setEmptyVisible(boolean show, boolean success) {
        DWViewUtils.setEmptyViewVisible(mEmpty, this, show, success,
                getResources().getString(R.string.str_return_no_relative_info));
    }

    private void bindListeners(){
        // Tapping the count row opens a list of counts from 1 up to maxGoodNum.
        numLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNumDialog();
            }
        });
        moneyEt.addTextChangedListener(moneyWatcher);
        returnInfoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the help web page at descUrl; descUrl may still be null if the server
                // never sent one.
                Intent intent = QbbRouter.with(MallApplyReturnActivity.this).build("qbb6url://help").forIntent();
                intent.putExtra("webview_url", descUrl);
                intent.putExtra("webview_action", 1011);
                startActivity(intent);
            }
        });
        submitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitApply();
            }
        });
        reasonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReasonDialog();
            }
        });
        // Stops the parent from intercepting touches while the remark box is pressed, so a
        // multi-line remark can scroll inside a scrolling parent. Interception is allowed again on
        // ACTION_UP. Returning false keeps the normal EditText handling.
        remarkEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.remark) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    if ((event.getAction() & MotionEvent.ACTION_MASK)
                            == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }

                return false;
            }
        });
        remarkEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    setRemarkCount(s.length());
                } else {
                    setRemarkCount(0);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the remark at 200 characters. Longer text is replaced by the result of
                // DWUtils.afterBeyondMaxText for the cursor position, the cursor moves to the end,
                // and a tip is shown. Shorter text just updates the counter.
                if (!TextUtils.isEmpty(s)) {
                    int maxLen = 200;
                    if (s.length() > maxLen) {
                        int editStart = remarkEt.getSelectionStart();
                        String str = DWUtils.afterBeyondMaxText(editStart, maxLen, s.toString());
                        remarkEt.setText(str);
                        remarkEt.setSelection(str.length());
                        DWCommonUtils.showTipInfo(MallApplyReturnActivity.this, R.string.str_comment_text_count_limit);
                    } else {
                        setRemarkCount(s.length());
                    }
                } else {
                    setRemarkCount(0);
                }
            }
        });
    }

    /**
     * Writes the remark length into the counter text; negative counts are ignored.
     */
    private void setRemarkCount(int count) {
        if ( remarkNumTv != null && count >= 0 ){
            remarkNumTv.setText(getResources().getString(R.string.str_return_char_num_tip, count));
        }
    }

    private void hideKeyboard(EditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(this, editText);
    }

    /**
     * Parses the chosen count and limits it to maxGoodNum. Choosing the full count gives
     * paymentAmount, and fewer gives count times unitPrice; either result is capped at
     * maxRefundAmount. Example: payment 3000, 3 items, limit 2500; a count of 2 gives 2000
     * ("20.00"), and a count of 3 gives 3000, which is capped to 2500 ("25.00"). A non-negative
     * defMoney fills the field instead of the computed value, but the maximum label always shows
     * the computed value.
     */
    private void updateReturnMoney(long defMoney){
        if ( goodNumTv == null || moneyEt == null || maxMoneyTv == null ) {
            return;
        }
        long curNum = 0;
        // An unparsable count leaves curNum at 0, which gives a refundable amount of 0 unless
        // maxGoodNum is also 0.
        try {
            curNum = Integer.parseInt(goodNumTv.getText().toString().trim());
        }catch (Exception ex){
            ex.printStackTrace();
        }
        if ( curNum > maxGoodNum ){
            curNum = maxGoodNum;
        }
        if ( curNum == maxGoodNum ){
            refundableMoney = paymentAmount;
        }else {
            refundableMoney = curNum * unitPrice;
        }
        if ( refundableMoney > maxRefundAmount){
            refundableMoney = maxRefundAmount;
        }
        String refundMoney = formatMoney(refundableMoney);
        if ( defMoney >= 0 ){
            moneyEt.setText(formatMoney(defMoney));
        }else {
            if ( refundableMoney > 0 ) {
                moneyEt.setText(refundMoney);
            } else {
                moneyEt.setText("0.00");
            }
        }
        if ( refundableMoney > 0) {
            maxMoneyTv.setText(getResources().getString(R.string.str_return_max_money, refundMoney));
        }else {
            maxMoneyTv.setText(getResources().getString(R.string.str_return_max_money, "0.00"));
        }

        // Sets refundableMoney to the shown two-decimal value times 100, so the check in
        // submitApply matches the label. Example: 1 of 3 items from 1000 gives about 333.33; the
        // label reads "3.33", and refundableMoney becomes about 333.
        try {
            float max = Float.valueOf(refundMoney) * 100.0f;
            if (max != refundableMoney) {
                refundableMoney = max;
            }
        }catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * @param money 单位为分
     */
    private String formatMoney(float money){
        // Converts cents to a yuan string with two decimals, for example 12345 becomes "123.45"
        // and 5 becomes "0.05".
        BigDecimal originMoney = new BigDecimal(money);
        BigDecimal moneyYuan = originMoney.divide(new BigDecimal(100));
        float moneyYuan2B = moneyYuan.floatValue();
        String format = "%.2f";
        /* 使用Locale.US，保证小数点为. */
        return String.format(Locale.US, format, moneyYuan2B);
    }

    /**
     * Fills the top item and the price fields from the goods, then the reasons, then the form. The
     * price must be set before fillFromApply, because fillFromApply calls updateReturnMoney. A
     * goods count of 0 makes unitPrice the whole payment.
     */
    private void showApplyRes(AfterSaleApplyRes apply, boolean origin){
        if (apply != null) {
            setEmptyVisible(false, false);
            MallGoodItem  goods = new MallGoodItem(apply.getMallGoods(), 0L, 0);
            if ( topItemView != null ) {
                topItemView.setInfo(goods);
            }
            paymentAmount = goods.payment;
            if ( goods.num > 0){
                unitPrice = (float) paymentAmount / goods.num;
            }else {
                unitPrice = paymentAmount;
            }
            bindGoodItem(goods);

            afterSaleReasons = apply.getAfterSaleReasons();
            filterReasons();
            fillFromApply(apply.getAfterSaleAppy(), origin);
        }
    }

    private void handleApplyResult(Message msg){
        // Copies the server response so the form cannot change the cached one, and treats it as
        // fresh data (origin true).
        if ( msg != null && msg.obj != null ){
            AfterSaleApplyRes res = (AfterSaleApplyRes) msg.obj;
            res = copyApplyRes(res);
            showApplyRes(res, true);
        }
    }

    /**
     * Walks backwards so that removing an index does not skip the next entry.
     */
    private void filterReasons(){
        if ( afterSaleReasons == null ){
            return;
        }
        for ( int i = afterSaleReasons.size() - 1; i >= 0; i-- ){
            AfterSaleReason re = afterSaleReasons.get(i);
            if ( re == null || TextUtils.isEmpty(re.getDes())){
                afterSaleReasons.remove(i);
            }
        }
    }

    /**
     * Finds the id of the first reason whose description equals the text shown. It returns 0 when
     * nothing matches or the match has no id, and that 0 is then sent in buildApply.
     */
    private long getReasonIdByDes(String des){
        long reasonId = 0;
        do {
            if ( afterSaleReasons == null || TextUtils.isEmpty(des)) {
                break;
            }
            for ( int i = 0; i < afterSaleReasons.size(); i++ ){
                AfterSaleReason reason = afterSaleReasons.get(i);
                if ( reason == null || TextUtils.isEmpty(reason.getDes()) ){
                    continue;
                }
                if ( TextUtils.equals(des, reason.getDes()) ) {
                    if ( reason.getId() != null ){
                        reasonId = reason.getId();
                        break;
                    }
                }
            }
        }while (false);
        return reasonId;
    }

    /**
     * The reverse lookup: it returns null for ids of 0 or less, or when no reason has that id.
     */
    private String getReasonDesById(long id){
        String des = null;
        do {
            if ( afterSaleReasons == null || id <= 0 ){
                break;
            }
            for ( int i = 0; i < afterSaleReasons.size(); i++ ){
                AfterSaleReason reason = afterSaleReasons.get(i);
                if ( reason == null || reason.getId() == null ){
                    continue;
                }
                if ( reason.getId() == id ){
                    des = reason.getDes();
                    break;
                }
            }
        }while (false);
        return des;
    }

    /**
     * Lists the descriptions of the reasons whose type equals the requested type; a negative type
     * means the current after-sale type. reasonType is kept across loop passes, so an entry with a
     * null type is matched using the previous entry's type, starting at 0. It returns null only
     * when there are no reasons.
     */
    private String[] getReasonDesByType(int type){
        String[] des = null;
        do {
            if ( afterSaleReasons == null ){
                break;
            }
            List<String> desList = new ArrayList<>();
            int reasonType = 0;
            if ( type < 0){
                type = getAfterSaleType();
            }
            for ( int i = 0; i < afterSaleReasons.size(); i++ ) {
                AfterSaleReason re = afterSaleReasons.get(i);
                if ( re == null ){
                    continue;
                }
                if ( re.getReasonType() != null ){
                    reasonType = re.getReasonType();
                }
                if ( reasonType == type ){
                    desList.add(re.getDes());
                }
            }
            des = new String[desList.size()];
            for ( int i = 0; i < desList.size(); i++ ){
                des[i] = desList.get(i);
            }
        }while (false);
        return des;
    }

    private void showReasonDialog(){
        // Builds a list dialog in which each item's type is its index, so the click callback can
        // index straight back into des.
        final String des[] = getReasonDesByType(-1);
        if ( des == null || des.length <= 0 ){
            return;
        }
        int[] index = new int[des.length];
        for ( int i = 0; i < des.length; i++){
            index[i] = i;
        }
        ListDialogConfig config = new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_return_goods_dlg_tip))
                .withCanCancel(true)
                .withTypes(index)
                .withValues(des)
                .build();
        DWDialog.showListDialogV2(MallApplyReturnActivity.this, config,
                new DWDialog.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int type) {
                        // Bounds check on the index sent back by the dialog before the reason text
                        // is set.
                        if ( type < des.length ){
                            setReasonText(des[type]);
                        }
                    }
                });
    }

    /**
     * Offers counts from 1 to maxGoodNum. With maxGoodNum 0 or less the list is empty and no
     * dialog opens. A pick recomputes the refund with defMoney -1, so the money field is
     * overwritten with the new maximum.
     */
    private void showNumDialog(){
        List<String> numList = new ArrayList<>();
        for (int i = 1; i <= maxGoodNum; i++){
            numList.add(String.valueOf(i));
        }
        if ( numList.isEmpty() ){
            return;
        }
        final String items[] = numList.toArray(new String[numList.size()]);
        int[] index = new int[items.length];
        for ( int i = 0; i < items.length; i++){
            index[i] = i;
        }
        ListDialogConfig config = new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_return_goods_num_dlg_tip))
                .withCanCancel(true)
                .withTypes(index)
                .withValues(items)
                .build();
        DWDialog.showListDialogV2(MallApplyReturnActivity.this, config,
                new DWDialog.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int type) {
                        if ( type < items.length ){
                            goodNumTv.setText(items[type]);
                            updateReturnMoney(-1);
                        }
                    }
                });
    }

    /**
     * Shows the first reason that matches the current after-sale type.
     */
    private void selectDefaultReason(){
        String[] desArray = getReasonDesByType(getAfterSaleType());
        if ( desArray != null && desArray.length > 0){
            setReasonText(desArray[0]);
        }
    }

    /**
     * Empty descriptions are ignored, so the shown reason is never blanked from here.
     */
    private void setReasonText(String des){
        if ( !TextUtils.isEmpty(des) && reasonTv != null ) {
            reasonTv.setText(des);
        }
    }

    /**
     * Stores the apply as applyData, which later serves as the base for buildApply and the
     * comparison in commitApply. It reads the limits, then sets the count, the money, and the
     * edit-only fields, and ends with a snapshot. Server values for count, money, reason, photos
     * and remark are only used when the stored after-sale type matches the current mode.
     */
    private void fillFromApply(AfterSaleApply apply, boolean origin){
        if ( apply == null ){
            return;
        }
        applyData = apply;
        if ( !TextUtils.isEmpty(apply.getDesUrl()) ) {
            descUrl = apply.getDesUrl();
        }
        if ( apply.getStatus() != null ){
            applyStatus = apply.getStatus();
        }
        int num = 0;
        if ( apply.getReturnGoodsNum() != null ) {
            num = apply.getReturnGoodsNum();
        }
        if ( apply.getReturnGoodsNumLimit() != null ) {
            maxGoodNum = apply.getReturnGoodsNumLimit().intValue();
        }
        if ( apply.getRefundAmountLimit() != null ) {
            maxRefundAmount = apply.getRefundAmountLimit();
        }
        // Fills in a default reason. In the non-edit branch below it is cleared again, so a new
        // application starts with no reason.
        selectDefaultReason();
        // Without a usable stored count, the field starts at maxGoodNum, or at 1 when there is no
        // limit. For example, a limit of 4 with a stored count of 0 shows 4.
        if ( num <= 0 || !isSameAfterSaleType(apply) ) {
            if ( maxGoodNum > 0) {
                goodNumTv.setText(String.valueOf(maxGoodNum));
            }else {
                goodNumTv.setText("1");
            }
        }else {
            goodNumTv.setText(String.valueOf(num));
        }
        long defPrice = -1;
        if ( apply.getRefundAmount() != null && isSameAfterSaleType(apply)){
            defPrice = apply.getRefundAmount();
        }
        updateReturnMoney(defPrice);
        if ( fromEdit  && isSameAfterSaleType(apply)){
            if ( apply.getReturnGoodsReason() != null ){
                reasonId = apply.getReturnGoodsReason();
                String des = getReasonDesById(reasonId);
                if ( !TextUtils.isEmpty(des) ) {
                    reasonTv.setText(des);
                }
            }
            // Only fresh data parses the proof JSON. It becomes fileItems and largeViewParams in
            // the same order, so the two lists line up. A parse failure leaves the photo list as
            // it was.
            if (origin && !TextUtils.isEmpty(apply.getProofJson())){
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<List<FileData>>(){}.getType();
                try {
                    List<FileData> photos = gson.fromJson(apply.getProofJson(), type);
                    fileItems = toFileItems(photos);
                    setPhotoParams(photos);
                    uploadView.setFiles(fileItems, getPhotoPaths());
                }catch (Exception ex){}
            }
            // On recreation the restored fileItems and params are shown instead of the server
            // proof.
            if ( !origin ){
                uploadView.setFiles(fileItems, getPhotoPaths());
            }
            if ( !TextUtils.isEmpty(apply.getReturnGoodsDes())){
                remarkEt.setText(apply.getReturnGoodsDes());
            }else {
                setRemarkCount(0);
            }
        }else {
            reasonTv.setText("");
            uploadView.setFiles(getPhotoPaths());
            setRemarkCount(0);
        }

        // The snapshot must come last, after every field has been filled, or every later back
        // press would count the filling as a user change.
        saveSnapshot();
    }

    /**
     * Records the current texts of the count, money, reason and remark views. It does nothing
     * until applyData exists, so before any data arrives hasUnsavedChanges sees no snapshot and
     * reports no change.
     */
    private void saveSnapshot(){
        do {
            if ( goodNumTv == null || reasonTv == null || moneyEt == null || applyData == null ){
                break;
            }
            if ( snapshot == null ){
                snapshot = new ReturnSnapshot();
            }
            snapshot.goodNum = goodNumTv.getText().toString();
            snapshot.money = moneyEt.getText().toString();
            snapshot.reason = reasonTv.getText().toString();
            snapshot.remark = remarkEt.getText().toString();
        }while (false);
    }

    /**
     * Reuses a cached image page view for the order and goods ids, or builds one and caches it.
     * Goods without a page set load their thumbnail into thumbTarget, at the thumbnail size from
     * onCreate.
     */
    private void bindGoodItem(MallGoodItem goods){
        if ( goods == null ){
            return;
        }
        if ( goods.imgPageSet != null ) {
            MallImgPageView pageView = PageViewCacheHelper.getInstance().getPageViewFromCache(
                    goods.oid, goods.gid);
            if (pageView != null) {
                topItemView.addPageView(pageView);
            } else {
                pageView = PageViewCacheHelper.getInstance()
                        .initPageView(this, goods.imgPageSet, mThumbWidth, mThumbHeight,
                                mDensity, mStaticHandler);
                if (pageView != null) {
                    topItemView.addPageView(pageView);
                    PageViewCacheHelper.getInstance().addPageViewToCache(goods.oid, goods.gid, pageView);
                }
            }
        }else {
            if (!TextUtils.isEmpty(goods.url)){
                topItemView.setThumb(null);
                List<FileItem> fileItems = goods.getFileItemList();
                if (fileItems != null){
                    for (FileItem fileItem : fileItems){
                        fileItem.displayWidth = mThumbWidth;
                        fileItem.displayHeight = mThumbHeight;
                    }
                    ImageLoaderUtil.loadImages(this, fileItems, thumbTarget);
                }
            }
        }
    }

    /**
     * Asks the user to confirm leaving; only the positive button finishes, and cancel keeps the
     * form.
     */
    private void confirmExit(){
        DWDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_mall_sale_apply_back_tip, R.layout.bt_custom_hdialog,
                true, R.string.str_confirm, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Compares the trimmed texts with the snapshot. In edit mode, identical texts still count as a
     * change when the proof JSON built from fileItems differs from the stored one. In new mode,
     * any non-null fileItems counts as a change. It returns false when views or the snapshot are
     * missing.
     */
    private boolean hasUnsavedChanges(){
        if ( goodNumTv == null || reasonTv == null || moneyEt == null ){
            return false;
        }
        String curGoodNum = goodNumTv.getText().toString().trim();
        String curReason = reasonTv.getText().toString().trim();
        String curMoney = moneyEt.getText().toString().trim();
        String curRemark = null;
        if ( remarkEt != null ) {
            curRemark = remarkEt.getText().toString().trim();
        }
        Gson gson = GsonUtil.createGson();
        if ( snapshot == null ){
            return false;
        }
        // The do/while(false) block lets "no change" cases break out to return false; reaching the
        // end of the block returns true.
        do {
            boolean contentSame = true;
            if ( !TextUtils.equals(snapshot.goodNum, curGoodNum) ) {
                contentSame = false;
            }else if ( ! TextUtils.equals(snapshot.money, curMoney) ){
                contentSame = false;
            }else if ( !TextUtils.equals(snapshot.reason, curReason)){
                contentSame = false;
            }else if ( !TextUtils.equals(snapshot.remark, curRemark)){
                contentSame = false;
            }
            if (fromEdit) {
                if (applyData != null && contentSame) {
                    String oldProofJson = applyData.getProofJson();
                    List<FileData> fileDataList = extractFileData(fileItems);
                    String curProofJson = gson.toJson(fileDataList);
                    if (TextUtils.equals(oldProofJson, curProofJson)) {
                        break;
                    }
                }
            } else {
                if (contentSame && fileItems == null) {
                    break;
                }
            }
            return true;
        }while (false);
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        snapshot = null;
        if ( fileItems != null ) {
            fileItems.clear();
            fileItems = null;
        }
        if ( largeViewParams != null ){
            largeViewParams.clear();
            largeViewParams = null;
        }
        if ( afterSaleReasons != null ){
            afterSaleReasons.clear();
            afterSaleReasons = null;
        }
    }

    /**
     * Plain holder for the form texts recorded by saveSnapshot.
     */
    static class ReturnSnapshot{
        public String goodNum;
        public String reason;
        public String money;
        public String remark;
    }

    /**
     * Keeps at most two digits after the decimal point by deleting the extra ones, for example
     * "12.345" becomes "12.34". A leading dot (index 0) is not trimmed because indexOfDot must be
     * above 0.
     */
    private TextWatcher moneyWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if ( s != null ){
                String str = s.toString();
                int indexOfDot = str.indexOf(".");
                int totalLength = str.length();
                if ( indexOfDot > 0) {
                    if ( (totalLength - indexOfDot) > 3 ){
                        int end = indexOfDot + 3;
                        try {
                            s.delete(end, totalLength);
                        }catch (Exception ex){}
                    }
                }
            }
        }
    };

    private void showNumError(int id){
        DWCommonUtils.showTipInfo(this, id);
    }

    private void showMoneyError(int id){
        DWCommonUtils.showTipInfo(this, id);
    }

    /**
     * Validates in order: the count (returns only), the reason, then the money. The first failure
     * shows its tip and breaks out without submitting. For a refund only, curNum stays 0. Money is
     * entered in yuan and compared with refundableMoney/100, so with refundableMoney 2000, "20.01"
     * fails.
     */
    private void submitApply(){
        do {
            int curNum = 0;
            if ( getAfterSaleType() == 1 && goodNumTv != null ) {
                String goodNum = goodNumTv.getText().toString().trim();
                if ( TextUtils.isEmpty(goodNum) ){
                    showNumError(R.string.str_return_num_error1);
                    break;
                }
                // A count that does not parse only logs, and submission goes on with curNum 0.
                try {
                    curNum = Integer.parseInt(goodNum);
                    if (curNum <= 0 || (maxGoodNum > 0 && curNum > maxGoodNum)) {
                        showNumError(R.string.str_return_num_error);
                        break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            String curReason = null;
            if ( reasonTv != null ) {
                curReason = reasonTv.getText().toString().trim();
                if ( TextUtils.isEmpty(curReason) ){
                    DWCommonUtils.showTipInfo(this, R.string.str_return_reason_empty);
                    break;
                }
            }
            float curMoney = 0;
            if ( getAfterSaleType() != 3 && moneyEt != null ){
                String moneyStr = moneyEt.getText().toString().trim();
                if ( TextUtils.isEmpty(moneyStr) ){
                    showMoneyError(R.string.str_return_money_error);
                    break;
                }
                try {
                    curMoney = Float.valueOf(moneyStr);
                } catch (NumberFormatException ex) {
                    showMoneyError(R.string.str_return_money_error);
                    break;
                }
                if ( curMoney < 0 || curMoney > (refundableMoney / 100)){
                    showMoneyError(R.string.str_return_money_error1);
                    break;
                }
            }
            String curRemark = null;
            if ( remarkEt != null ){
                curRemark = remarkEt.getText().toString().trim();
            }
            AfterSaleApply apply = buildApply(curNum, curMoney, curReason, curRemark, null);
            if ( apply != null ){
                commitApply(apply);
            }
        }while (false);
    }

    /**
     * Starts from a Gson deep copy of applyData, so changing the copy leaves the original
     * untouched for the comparison in commitApply. The money goes through String.valueOf before
     * BigDecimal, so 0.29 becomes 29 cents, not the 28 that the float's binary value would give
     * after truncation. No photos gives an empty proof JSON.
     */
    private AfterSaleApply buildApply(int num, float money, String reason,
                                        String desc, String proof){
        Gson gson = GsonUtil.createGson();
        AfterSaleApply apply = null;
        if ( applyData != null ){
            String applyDataJsonStr = gson.toJson(applyData);
            try {
                apply = gson.fromJson(applyDataJsonStr, AfterSaleApply.class);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        if ( apply == null ){
            apply = new AfterSaleApply();
        }
        apply.setGid(goodsId);
        apply.setOid(orderId);
        apply.setReturnGoodsNum(num);
        apply.setRefundAmount(new BigDecimal(String.valueOf(money))
                .multiply(new BigDecimal(100)).longValue());
        apply.setReturnGoodsReason(getReasonIdByDes(reason));
        apply.setAfterSaleType(getAfterSaleType());
        apply.setReturnGoodsDes(desc);
        if ( fileItems != null ){
            List<FileData> fileDataList = extractFileData(fileItems);
            String proofJson = gson.toJson(fileDataList);
            apply.setProofJson(proofJson);
        }else {
            apply.setProofJson("");
        }
        return apply;
    }

    /**
     * When the built apply serializes the same as applyData, nothing changed, so the screen closes
     * with RESULT_OK and sends no request. Otherwise the wait dialog is set to appear after 500
     * ms, and a precheck is sent; its id is kept for handlePrecheckReply.
     */
    private void commitApply(AfterSaleApply apply){
        Gson gson = GsonUtil.createGson();
        hideKeyboard(remarkEt);
        String oldAfterSaleApplyStr = gson.toJson(applyData);
        String curAfterSaleApplyStr = gson.toJson(apply);
        if ( TextUtils.equals(oldAfterSaleApplyStr, curAfterSaleApplyStr)){
            setResult(RESULT_OK);
            finish();
        }else {
            sendMessageOnBase(MSG_WAITING, 500L);
            precheckRequestId = MallMgr.getInstance().checkAddSaleAfter(apply);
        }
    }

    /**
     * True for a new application, or for an edit whose status is 3. It is passed to the add
     * request and returned to the caller as an extra.
     */
    private boolean canRefreshAfterSale(){
        return !fromEdit || applyStatus == 3 ;
    }

    /**
     * After a successful new application, opens the next step with the same ids and closes this
     * screen with RESULT_OK.
     */
    private void openSaleActivity(){
        Intent intent = new Intent(this, MallApplySaleActivity.class);
        intent.putExtra(EXTRA_MALL_GOODS_ID, goodsId);
        intent.putExtra(EXTRA_MALL_ORDER_ID, orderId);
        startActivity(intent);
        hideKeyboard(remarkEt);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * After a successful edit, returns RESULT_OK with the flag that tells the caller whether to
     * refresh.
     */
    private void finishWithUpdate(){
        Intent i = new Intent();
        i.putExtra("need_update_after_status_changed", canRefreshAfterSale());
        setResult(RESULT_OK, i);
        hideKeyboard(remarkEt);
        finish();
    }

    /**
     * Shared by the title back button and the back key: it leaves at once unless the form changed,
     * in which case it asks first.
     */
    private void handleBack(){
        hideKeyboard(remarkEt);
        if (hasUnsavedChanges()) {
            confirmExit();
        }else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!backPressed){
                return false;
            }
            backPressed = false;
            handleBack();
            return true;
        }
        return false;
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Get response: it hides the progress view, and a success fills the form. A failure shows
        // the empty view, and shows the server error text or a code-based error when not paused.
        registerMessageReceiver("/mall/v4/afterSale/user/apply/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                updateEmptyView(false);
                if (BaseActivity.isMessageOK(msg)){
                    handleApplyResult(msg);
                }else {
                    setEmptyVisible(true, true);
                    if ( !mPause ){
                        if ( !TextUtils.isEmpty(BaseActivity.getErrorInfo(msg)) ){
                            DWCommonUtils.showError(MallApplyReturnActivity.this, BaseActivity.getErrorInfo(msg));
                        }else{
                            ConfigCommonUtils.showError(MallApplyReturnActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });
        // Add response: it hides the wait dialog. A success ends the step in a way that depends on
        // edit mode, and then shows a tip.
        registerMessageReceiver("/mall/v4/afterSale/user/apply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    if ( fromEdit ) {
                        finishWithUpdate();
                    }else {
                        openSaleActivity();
                    }
                    DWCommonUtils.showTipInfo(MallApplyReturnActivity.this,
                            R.string.str_return_submit_success);
                } else {
                    if (!mPause) {
                        if (!TextUtils.isEmpty(BaseActivity.getErrorInfo(msg))) {
                            DWCommonUtils.showError(MallApplyReturnActivity.this,
                                    BaseActivity.getErrorInfo(msg));
                        } else {
                            ConfigCommonUtils
                                    .showError(MallApplyReturnActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/mall/v4/afterSale/user/apply/precheck", this::handlePrecheckReply);
    }

    /**
     * Ignores replies for other precheck ids. A match clears the id and cancels the pending wait
     * message before hiding the dialog, so a dialog that has not yet appeared will not show after
     * the reply.
     */
    private void handlePrecheckReply(Message msg){
        if (ConfigCommonUtils.isRequestIdOk(precheckRequestId, msg)) {
            precheckRequestId = 0;
            removeMessagesOnBase(MSG_WAITING);
            hideWaitDialog();
            handlePrecheckResult(msg);
        }
    }

    /**
     * The photo picker result is read from MediaTmpStorage, not from the intent. Only a media type
     * of 1 is handled, using the first picked item.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        do {
            if (resultCode != Activity.RESULT_OK) {
                break;
            }
            if ( requestCode == REQUEST_LARGE_VIEW) {
                applyLargeViewResult(data);
            }else if ( requestCode == REQUEST_SELECT_PHOTO){
                PickerParams params = MediaTmpStorage.getInstance().getTmpStorage();
                if ( params == null ){
                    break;
                }
                if ( ArrayUtils.isEmpty(params.getMediaParams()) ){
                    break;
                }
                if ( params.getMediaType() == 1 ){
                    MediaParam mediaParam = params.getMediaParams().get(0);
                    if ( mediaParam != null ){
                        try {
                            onSelectPhoto(mediaParam);
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }
            }

        }while (false);
    }

    /**
     * Applies deletions made on the large-view screen. An empty result clears all photos.
     * Otherwise each old param whose path is gone marks the fileItem at the same index, and the
     * marked items are removed after the loop so the indices do not shift. Example: old paths a,
     * b, c and returned paths a, c remove the second fileItem.
     */
    private void applyLargeViewResult(Intent data){
        if (data != null) {
            ArrayList<LargeViewParam> largeViewParams = new ArrayList<>();
            LargeViewParams params = data.getParcelableExtra("extra_large_view_params");
            if (params != null && ArrayUtils.isNotEmpty(params.mLargeViewParams)) {
                largeViewParams.addAll(params.mLargeViewParams);
            }
            if ( largeViewParams.size() <= 0 ) {
                if ( uploadView != null ) {
                    uploadView.setFiles(null);
                }
                this.largeViewParams = null;
                this.fileItems = null;
            }else {
                if (fileItems != null) {
                    List<FileItem> deleteItems = new ArrayList<>();
                    for (int i = 0; i < this.largeViewParams.size(); i++) {
                        if (this.largeViewParams.get(i) == null) {
                            continue;
                        }
                        if (containsPath(largeViewParams, this.largeViewParams.get(i).filePath)) {
                            continue;
                        }
                        if ( i < fileItems.size() ) {
                            deleteItems.add(fileItems.get(i));
                        }
                    }
                    for (int i = 0; fileItems != null && i < deleteItems.size(); i++) {
                        FileItem item = deleteItems.get(i);
                        if (item == null) {
                            continue;
                        }
                        if (fileItems.contains(item)) {
                            fileItems.remove(item);
                        }
                    }
                }
                this.largeViewParams = largeViewParams;
                if ( uploadView != null ) {
                    if (fromEdit) {
                        uploadView.setFiles(fileItems, getPhotoPaths());
                    } else {
                        uploadView.setFiles(getPhotoPaths());
                    }
                }
            }
        }
    }

    /**
     * Returns the file paths of largeViewParams in order, or null when there are none.
     */
    private List<String> getPhotoPaths(){
        List<String> paths = null;
        if ( largeViewParams != null && !largeViewParams.isEmpty() ){
            paths = new ArrayList<>();
            for ( int i = 0; i < largeViewParams.size(); i++){
                LargeViewParam param = largeViewParams.get(i);
                if ( param != null ){
                    paths.add(param.filePath);
                }
            }
        }
        return paths;
    }

    /**
     * Matches on filePath only, so two photos with the same path count as one.
     */
    private boolean containsPath(List<LargeViewParam> params, String path){
        if ( ArrayUtils.isEmpty(params) ){
            return false;
        }
        for ( int i = 0; i < params.size(); i++){
            LargeViewParam param = params.get(i);
            if ( param == null ){
                continue;
            }
            if ( TextUtils.equals(param.filePath, path) ){
                return true;
            }
        }
        return false;
    }

    /**
     * Maps the mode flag to an after-sale type: 1 for a goods return, 2 for a refund only.
     */
    private int getAfterSaleType() {
        int afterSaleType = 1;
        if (!isRejected) {
            afterSaleType = 2;
        }
        return afterSaleType;
    }

    /**
     * False when the stored apply has no type, so such data is treated as belonging to the other
     * mode.
     */
    private boolean isSameAfterSaleType(AfterSaleApply apply) {
        return apply != null && (apply.getAfterSaleType() != null) && (getAfterSaleType() == apply.getAfterSaleType());
    }

    /**
     * Deep-copies the response through a Gson round trip. It returns an empty response if the copy
     * fails or the input is null, so the callers always receive a non-null object.
     */
    private AfterSaleApplyRes copyApplyRes(AfterSaleApplyRes res){
        Gson gson = GsonUtil.createGson();
        AfterSaleApplyRes apply = null;
        if ( res != null ){
            String json = gson.toJson(res);
            try {
                apply = gson.fromJson(json, AfterSaleApplyRes.class);
            }catch (Exception ex){ex.printStackTrace();}
        }
        if ( apply == null ){
            apply = new AfterSaleApplyRes();
        }
        return apply;
    }

    /**
     * The submitted apply comes back in the message bundle. If the server allows the application
     * and sends no tip, it is sent at once. With a tip, a dialog asks before sending, and its
     * button colors are changed afterwards inside try. A refusal shows the tip or a default
     * message, but only when not paused. Missing data always shows the default error.
     */
    private void handlePrecheckResult(Message msg){
        if ( isMessageOK(msg) ){
            AfterSalePreCheckRes res = (AfterSalePreCheckRes) msg.obj;
            final AfterSaleApply apply = (AfterSaleApply) msg.getData().getSerializable("after_sale_apply");
            if ( apply == null ){
                return;
            }
            if (res != null && res.getData() != null) {
                AfterSalePreCheck data = res.getData();
                if (V.tb(data.getCanApply())) {
                    if ( TextUtils.isEmpty(data.getShowTip())) {
                        showWaitDialog();
                        MallMgr.getInstance().requestAddSaleAfter(apply, orderId, canRefreshAfterSale());
                    }else {
                        DWBaseDialog normalDialog = DWDialog.showCommonDialog(this,
                                getResources().getString(R.string.str_prompt),
                                data.getShowTip(),
                                R.layout.bt_custom_hdialog, false,
                                getResources().getString(R.string.continue_string),
                                getResources().getString(R.string.str_cancel),
                                new DWDialog.OnDlgClickListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        showWaitDialog();
                                        MallMgr.getInstance().requestAddSaleAfter(apply, orderId,
                                                canRefreshAfterSale());
                                    }
                                    @Override
                                    public void onNegativeClick() {

                                    }
                                });
                        try {
                            TextView okTv = (TextView) normalDialog.findViewById(R.id.confirm_tv);
                            TextView cancelTv = (TextView) normalDialog.findViewById(R.id.cancel_tv);
                            okTv.setTextColor(getResources().getColor(R.color.text_normal));
                            cancelTv.setTextColor(getResources().getColor(R.color.bt_dialog_confirm_color));
                        }catch (Exception ex){ex.printStackTrace();}
                    }
                }else {
                    if ( !mPause ) {
                        if (!TextUtils.isEmpty(data.getShowTip())) {
                            DWCommonUtils.showError(this, data.getShowTip());
                        }else {
                            DWCommonUtils.showError(this,
                                    getResources().getString(R.string.str_mall_apply_return_error_default_tip));
                        }
                    }
                }
            }else {
                DWCommonUtils.showError(this,
                        getResources().getString(R.string.str_mall_apply_return_error_default_tip));
            }
        }else {
            if ( !mPause ) {
                if (!TextUtils.isEmpty(BaseActivity.getErrorInfo(msg))) {
                    DWCommonUtils.showError(this,
                            BaseActivity.getErrorInfo(msg));
                } else {
                    ConfigCommonUtils.showError(this, msg.arg1);
                }
            }
        }
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        if ( msg.what == MSG_WAITING){
            showWaitDialog();
        }
    }

    @Override
    public String getPageName() {
        return "Mall_After_Sale_Apply";
    }
}
