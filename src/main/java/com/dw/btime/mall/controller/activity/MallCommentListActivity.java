/*
 * Shows one review row for each commentable goods item of a mall order, lets the user rate, write
 * text and attach photos per row, and sends all rows in one request. The order comes from MallMgr
 * or, failing that, from a temporary cache keyed by an intent extra. initTitleBar must run before
 * bindCommentItems, because binding attaches the adapter to commentListView. For photos,
 * onAddPhoto records pendingGoodsId and opens the picker, onActivityResult passes the first picked
 * photo to onSelectPhoto to upload, and onUploadFinished hands the uploaded file to that row's
 * view holder. The submit button builds the request, and the registered message listener closes
 * the screen on success.
 */
package com.dw.btime.mall.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.helper.SoftKeyInputHelper;
import com.dw.btime.config.view.AutoFixedImgItem;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.mall.MallCommentAddComment;
import com.dw.btime.dto.mall.MallGoods;
import com.dw.btime.dto.mall.MallItemCommentAddCommentInput;
import com.dw.btime.dto.mall.MallOrder;
import com.dw.btime.dto.mall.PostPiece;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.mall.R;
import com.dw.btime.mall.adapter.MallCommentAdapter;
import com.dw.btime.mall.item.MallCommentItem;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mall.mgr.OrderTmpCacheMgr;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.mediapicker.MediaParam;
import com.dw.btime.mediapicker.MediaTmpStorage;
import com.dw.btime.mediapicker.PickerParams;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.router.QbbRouter;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter's OnAddPhotoListener, so rows call back into onAddPhoto and onThumbClick
 * with their own goodsId.
 */
public class MallCommentListActivity extends MallOrderBaseActivity implements MallCommentAdapter.OnAddPhotoListener {
    private RecyclerListView commentListView;
    /**
     * Same list the adapter holds. Each commentable goods adds a MallCommentItem of type 1
     * followed by a plain BaseItem of type 2, so an index here equals the adapter position, which
     * getCommentHolder relies on.
     */
    private List<BaseItem> commentItems;
    private MallCommentAdapter commentAdapter;

    private SoftKeyInputHelper softKeyInputHelper;
    private long mallOrderId;
    /**
     * Goods id of the row that last opened the picker or the large viewer; results coming back
     * through onActivityResult are routed to this row.
     */
    private long pendingGoodsId;
    /**
     * Copy of pendingGoodsId taken when an upload starts, so the finished upload reaches the right
     * row even if another row opens the picker in the meantime.
     */
    private long uploadGoodsId;
    private int uploadId = 0;//记录正在上传图片的ID,用于定位更新ImgView
    private View uploadPromptView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(16711680);
        setContentView(R.layout.mall_add_comment_list);
        // A missing extra yields 0.
        mallOrderId = getIntent().getLongExtra("mall_order_id",0);
        String tmpKey = getIntent().getStringExtra("mall_order_tmp_key");
        mThumbWidth = getResources().getDimensionPixelSize(R.dimen.mall_order_thumb_width);
        mThumbHeight = getResources().getDimensionPixelSize(R.dimen.mall_order_thumb_height);
        initTitleBar();
        softKeyInputHelper = new SoftKeyInputHelper(this);
        softKeyInputHelper.attach(false,null);
        uploadPromptView = findViewById(R.id.upload_prompt);
        TextView tvTip = findViewById(R.id.tv_favorite_state);
        tvTip.setText(R.string.str_forum_post_uploading);
        // Looks in MallMgr first, then in the temp cache entry named by mall_order_tmp_key.
        MallOrder mallOrder = MallMgr.getInstance().getMallOrder(mallOrderId);
        if (mallOrder == null) {
            mallOrder = OrderTmpCacheMgr.getTempMallOrder(OrderTmpCacheMgr.getTmpCache(tmpKey), mallOrderId);
        }
        // finish() does not end this method; bindCommentItems returns early on null, so no adapter
        // is set.
        if (mallOrder == null) {
            finishActivity();
        }
        bindCommentItems(mallOrder);
        AliAnalytics.logMallV3(getPageNameWithId(), null, null);
    }

    private void bindCommentItems(MallOrder mallOrder) {
        if (mallOrder == null) {
            return;
        }
        List<BaseItem> items = new ArrayList<>();
        List<MallGoods> goodsList = mallOrder.getGoodsList();
        if (goodsList != null) {
            for (int i = 0; i < goodsList.size(); i++) {
                MallGoods goods = goodsList.get(i);
                // getAllowComment returns a Boolean, and null counts as not allowed. Example: an
                // order with three goods where only the second allows comments gives two list
                // entries.
                if (goods != null && goods.getAllowComment() != null && goods.getAllowComment()) {
                    items.add(new MallCommentItem(goods, mallOrderId,1));
                    items.add(new BaseItem(2));
                }
            }
        }
        commentItems = items;
        commentAdapter = new MallCommentAdapter(this,commentListView);
        commentAdapter.setItems(items);
        commentAdapter.setAddPhotoListener(this);
        commentListView.setAdapter(commentAdapter);
    }

    private void setUploadPromptVisible(boolean show) {
        if (uploadPromptView == null) {
            return;
        }
        if (show) {
            // Starts a fade only on a real state change, so repeated show calls during
            // back-to-back uploads don't restart the animation.
            if (uploadPromptView.getVisibility()==View.INVISIBLE
                    || uploadPromptView.getVisibility() == View.GONE) {
                uploadPromptView.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
                uploadPromptView.startAnimation(animation);
            }
        } else {
            if (uploadPromptView.getVisibility()==View.VISIBLE) {
                uploadPromptView.setVisibility(View.INVISIBLE);
                Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
                uploadPromptView.startAnimation(animation);
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/mall/v5/comment/add", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message message) {
                hideWaitDialog();
                // On success the screen closes; on failure the tip is shown only while the
                // activity is not paused.
                if(isMessageOK(message)){
                    finishActivity();
                }else {
                    if (!mPause) {
                        DWCommonUtils.showTipInfo(MallCommentListActivity.this,
                                getErrorInfo(message));
                    }
                }
            }
        });
    }



    public void onSelectPhoto(final MediaParam photo) {
        if (photo == null) {
            return;
        }
        if (!TextUtils.isEmpty(photo.getFilePath())) {
            final MediaParam mediaParam = photo;
            // Captured before the upload starts so later picker launches cannot redirect this
            // result.
            uploadGoodsId = pendingGoodsId;
            // The returned request id overwrites uploadId, so once a second upload starts, the
            // first one's callback is ignored in onUploadFinished.
            uploadId = MallMgr.getInstance().uploadAfterSaleApply(photo.getFilePath(), new MallMgr.FileUploadListener() {
                @Override
                public void onFileUpload(final int errorCode, final int requestId, final FileData fileData, String filePath) {
                    // Posts to the UI thread because onUploadFinished touches views and the upload
                    // fields that UI callbacks also change.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onUploadFinished(errorCode,requestId,mediaParam,fileData);
                        }
                    });
                }
            });
            setUploadPromptVisible(true);
        }
    }

    private void onUploadFinished(int errorCode,int requestId,MediaParam mediaParam,FileData fileData){
        setUploadPromptVisible(false);
        // Drops results whose requestId is not the current upload, and any result that arrives
        // after uploadId has been reset to 0. Example: uploads 5 then 6 start; the callback for 5
        // returns here because uploadId is 6.
        if (requestId!=uploadId || uploadId==0) {
            return ;
        }
        // Reset before handling, so a repeated callback for the same request is ignored.
        uploadId = 0;
        if (ErrorCode.isOK(errorCode)) {
            // If the row has no bound holder, the image is not added to it.
            MallCommentAdapter.CommentItemHolder holder = getCommentHolder(uploadGoodsId);
            if (holder != null) {
                holder.uploadImgDone(mediaParam,fileData);
            }
        }else {
            DWCommonUtils.showTipInfo(MallCommentListActivity.this,R.string.str_forum_post_uploading_falied);
        }
    }
    /**
     * Finds the row for goodsId: pendingGoodsId, which onAddPhoto or onThumbClick set before
     * launching the picker or viewer, or uploadGoodsId for a finished upload. Returns null when no
     * row matches or the row has no bound view holder, for example when it is scrolled off screen;
     * callers then skip the update.
     */
    private MallCommentAdapter.CommentItemHolder getCommentHolder(long goodsId){
        MallCommentAdapter.CommentItemHolder holder = null;
        if (commentItems != null) {
            for (int i = 0; i < commentItems.size(); i++) {
                BaseItem baseItem = commentItems.get(i);
                if (baseItem != null && baseItem.itemType == 1 && ((MallCommentItem) baseItem).goodsId == goodsId) {
                    int id = i;
                    RecyclerView.ViewHolder h =  commentListView.findViewHolderForAdapterPosition(id);
                    if ((h instanceof  MallCommentAdapter.CommentItemHolder)) {
                        holder = (MallCommentAdapter.CommentItemHolder) h;
                        break;
                    }
                }
            }
        }
        return holder;
    }

    private void finishActivity() {
        finish();
    }

    public void hideSoftKeyBoard(EditText edit){
        KeyBoardUtils.hideSoftKeyBoard(this,edit);
    }
    public void showSoftKeyBoard(EditText edit){
        KeyBoardUtils.showSoftKeyBoard(edit);
    }
    @Override
    public void onDestroy() {
        // Detaches the adapter and removes it from the list view before dropping the keyboard
        // helper.
        super.onDestroy();
        if (commentAdapter!=null) {
            commentAdapter.detach();
        }
        if (commentListView!=null) {
            commentListView.setAdapter(null);
        }
        if (softKeyInputHelper!=null) {
            softKeyInputHelper.detach();
            softKeyInputHelper = null;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; cancelled picker or viewer results change nothing.
        if (resultCode != -1) {
            return;
        }
        switch (requestCode){
            case DWCommonUtils.REQUEST_CODE_LARGE_VIEW:
                if(data !=null) {
                    LargeViewParams param = data.getParcelableExtra("extra_large_view_params");
                    // pendingGoodsId was set by onThumbClick. The viewer's returned params first
                    // replace the row's file list, then the thumbnails are redrawn from it.
                    MallCommentAdapter.CommentItemHolder holder = getCommentHolder(pendingGoodsId);
                    if (holder != null) {
                        holder.updateAddedFiles(param);
                        holder.updateFixedThumbView();
                    }
                }
                break;
            // 201 matches the request code used in onAddPhoto.
            case 201:
                // The picker hands back its selection through MediaTmpStorage, not through the
                // result Intent.
                PickerParams params = MediaTmpStorage.getInstance().getTmpStorage();
                if(params == null){
                    return;
                }
                // Continues only for media type 1 with at least one entry, and uses only the first
                // entry, in line with max_photos of 1 in onAddPhoto.
                if (params.getMediaParams()!=null && !params.getMediaParams().isEmpty() &&
                        params.getMediaType() == 1) {
                    MediaParam param = params.getMediaParams().get(0);
                    if(param != null){
                        try {
                            // Exceptions from starting the upload are caught and logged so the
                            // result handling does not crash the screen.
                            onSelectPhoto(param);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
    }

    private void initTitleBar() {
        mProgress = findViewById(R.id.progress);
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_mall_comment_title);
        titleBar.setOnLeftItemClickListener(view -> onBackClick(view));
        titleBar.addRightText(R.string.str_feedback_submit, getResources().getColor(R.color.text_Y1));
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View view) {
                // Stays null until a row passes validation, so an order with no commentable goods
                // sends nothing and shows no dialog.
                List<MallCommentAddComment> commentInputList = null;
                if (commentItems != null && !commentItems.isEmpty()) {
                    for (int i = 0; i < commentItems.size(); i++) {
                        BaseItem baseItem = commentItems.get(i);
                        if (baseItem != null && baseItem.itemType == 1
                                && baseItem instanceof MallCommentItem) {
                            MallCommentItem _item = (MallCommentItem) baseItem;
                            // A single row over 800 characters or without a rating stops the whole
                            // submit, and the rows already built are thrown away with it.
                            if (_item.commentText != null && _item.commentText.length() > 800) {
                                DWCommonUtils.showTipInfo(MallCommentListActivity.this,
                                        R.string.str_comment_text_count_limit);
                                return;
                            }
                            // A score of 0 means the row was never rated.
                            if (_item.score == 0.0f) {
                                DWCommonUtils.showTipInfo(MallCommentListActivity.this,
                                        R.string.str_goods_comment_love_num_toast);
                                return;
                            }
                            MallCommentAddComment mallCommentAddComment = new MallCommentAddComment();
                            mallCommentAddComment.setGid(_item.goodsId);
                            // The float score is truncated to int, for example 4.5 becomes 4.
                            mallCommentAddComment.setRate((int) _item.score);
                            List<PostPiece> piecesList = new ArrayList<>();
                            // The text piece, type 0, always comes first, even when commentText is
                            // null; each attached image then follows as a type 1 piece holding its
                            // FileData as JSON.
                            PostPiece postPiece = new PostPiece();
                            postPiece.setData(_item.commentText);
                            postPiece.setType(0);
                            piecesList.add(postPiece);
                            if (_item.imgs != null && !_item.imgs.isEmpty()) {
                                for (AutoFixedImgItem img : _item.imgs) {
                                    // Images without fileData are left out of the request.
                                    if (img == null || img.fileData == null) {
                                        continue;
                                    }
                                    PostPiece postPiece1 = new PostPiece();
                                    postPiece1.setData(GsonUtil.createGson().toJson(img.fileData));
                                    postPiece1.setType(1);
                                    piecesList.add(postPiece1);
                                }
                            }
                            // The whole piece list is serialized again to JSON and becomes the
                            // comment's data string.
                            mallCommentAddComment.setData(GsonUtil.createGson().toJson(piecesList));
                            if (commentInputList == null) {
                                commentInputList = new ArrayList<>();
                            }
                            commentInputList.add(mallCommentAddComment);
                        }
                    }
                }
                if(commentInputList!=null) {
                    MallItemCommentAddCommentInput commentAddInput = new MallItemCommentAddCommentInput();
                    commentAddInput.setList(commentInputList);
                    MallMgr.getInstance().addOrderComment(mallOrderId, commentAddInput);
                    // The dialog is hidden by the /mall/v5/comment/add listener registered in
                    // onRegisterMessageReceiver.
                    showWaitDialog();
                }
            }
        });
        // Assigned here so the list view exists before onCreate calls bindCommentItems.
        commentListView = findViewById(R.id.list_view_comment);
        LinearLayoutManager linearLayoutManager =  new LinearLayoutManager(this);
        commentListView.setLayoutManager(linearLayoutManager);
        mUpdateBar = findViewById(R.id.refresh_view);
        // Pull-to-refresh is turned off; the list only comes from the order loaded in onCreate.
        mUpdateBar.setRefreshEnabled(false);
    }
    private void onBackClick(View view){
        finishActivity();
    }

    @Override
    public void onAddPhoto(long goodsId) {
        // Recorded before launching so the picked photo can be matched to this row when the result
        // returns.
        pendingGoodsId = goodsId;
        try {
            // Asks for a single photo with multi-select off; a routing failure is caught and only
            // logged, leaving pendingGoodsId set.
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
            // The result arrives in onActivityResult under case 201.
            startActivityForResult(intent, 201);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onThumbClick(LargeViewParams param, int position,long goodsId) {
        // Recorded so the viewer's returned file list updates this row in onActivityResult.
        pendingGoodsId = goodsId;
        Intent largeView = QbbRouter.with(this).build("qbb6url://app/largeView/delete").forIntent();
        largeView.putExtra("view_local_file", true);
        largeView.putExtra("position", position);
        largeView.putExtra("from_edit", false);
        largeView.putExtra("edit_show", false);
        largeView.putExtra("extra_large_view_params", param);
        // Handled in onActivityResult under REQUEST_CODE_LARGE_VIEW, which only acts when data is
        // present.
        startActivityForResult(largeView, DWCommonUtils.REQUEST_CODE_LARGE_VIEW);
    }

    /**
     * Exposes the inherited mStaticHandler to callers outside the activity.
     */
    public Handler getHandler() {
        return mStaticHandler;
    }

    @Override
    public String getPageName() {
        return "Mall_Comment";
    }
}
