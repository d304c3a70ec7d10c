/*
 * Shows a list of relatives offered for copying to a baby, lets the user toggle which to keep,
 * then sends the kept ones as one batch add request. The list comes from the baby manager's stored
 * copy list on a fresh start, or from JSON in the saved state after recreation. Every offered
 * relative is wrapped in a CopyRelativeItem held in both mItems and selectedItems, so toggling a
 * row changes what confirm sends. After a successful add, a relative list refresh for the first
 * item's bid runs, and the page finishes when that answers. The request ids are kept so that
 * broadcast replies for other requests are ignored.
 */
package com.dw.btime;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.baby.RelativeInfo;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.view.BabyUtils;
import com.dw.btime.view.CopyRelativeItem;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @desc: 选择要复制的亲友页面
 */

public class SelectCopyRelativeActivity extends BTListBaseActivity {

    private TitleBarV1 titleBar;
    private MonitorTextView headerView;
    private RelativeAdapter relativeAdapter;

    /**
     * Source list for the page, read in onCreate and saved as JSON in onSaveInstanceState.
     */
    private List<RelativeInfo> relativeInfos;
    /**
     * Kept equal to the number of items whose isSelected is true; updateConfirmButton clamps it at
     * zero.
     */
    private int selectedCount = 0;
    private Button confirmButton;
    /**
     * Set only on a back key down, so onKeyUp finishes only when the press began on this page.
     */
    private boolean backKeyPressed;
    /**
     * Ids returned by the manager and compared with the "requestId" extra of incoming messages.
     */
    private int addRequestId;
    private int listRequestId;
    private long babyId;
    /**
     * Holds the same item objects as mItems, so a toggle made through the list is seen here on
     * confirm.
     */
    private ArrayList<CopyRelativeItem> selectedItems;
    /**
     * When true, every path that finishes the page also sets RESULT_OK first.
     */
    private boolean toCopyRelativeNotFromDialog = false;

    /**
     * The list is stored only when it is non-empty, under the key that restoreRelativeInfos reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (ArrayUtils.isNotEmpty(relativeInfos)) {
            String json = GsonUtil.createGson().toJson(relativeInfos);
            outState.putString("SAVE_RELATIVE_LIST",json);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreRelativeInfos(savedInstanceState);
    }

    /**
     * The TypeToken makes Gson build an ArrayList of RelativeInfo rather than generic maps.
     */
    private void restoreRelativeInfos(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        String dataJson = savedInstanceState.getString("SAVE_RELATIVE_LIST");
        relativeInfos = GsonUtil.convertJsonToObj(dataJson,new TypeToken<ArrayList<RelativeInfo>>(){}.getType());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        toCopyRelativeNotFromDialog = intent.getBooleanExtra("to_copy_relative_not_from_dialog_click",false);

        setContentView(R.layout.baby_select_copy_relative);
        titleBar= (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_title_bar_title_select_relative);
        // The default right item is removed and an OK button added; the button is kept because
        // populateItems and updateConfirmButton relabel it, so it must exist before populateItems
        // runs.
        titleBar.removeRight();
        confirmButton = titleBar.addRightButton(R.string.str_ok,R.drawable.bg_title_bar_right, getResources().getColor(R.color.text_white));
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View rightView) {
                onConfirmClick();
            }
        });

        // After recreation the saved JSON is used, because onDestroy of the earlier instance sets
        // the manager's copy list to null.
        if(savedInstanceState == null){
            relativeInfos = BTEngine.singleton().getBabyMgr().getCopyRelativeInfos();
        }else{
            restoreRelativeInfos(savedInstanceState);
        }
        babyId = getIntent().getLongExtra("bid",0);

        // With nothing to show, setup stops here: no header, adapter or click listener is
        // attached, and confirm finds selectedItems null and just finishes.
        if(relativeInfos == null || relativeInfos.size() <= 0){
            return;
        }
        populateItems(relativeInfos);

        mListView = (ListView) findViewById(R.id.list_view);
        // The header is added before setAdapter and shifts every list position by one.
        headerView = (MonitorTextView) getLayoutInflater().inflate(R.layout.baby_select_recommand_relative_headerview,mListView,false);
        String hint = buildInviteHint(relativeInfos);
        headerView.setBTText(hint);
        mListView.addHeaderView(headerView);

        relativeAdapter = new RelativeAdapter();
        mListView.setAdapter(relativeAdapter);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header row has no RelativeViewHolder tag, so clicks on it fall out here.
                if(view.getTag() == null || !(view.getTag() instanceof RelativeViewHolder)){
                    return;
                }
                RelativeViewHolder viewHolder = (RelativeViewHolder)view.getTag();
                CopyRelativeItem item = null;
                // Converts the list position to an item index; with one header, position 3 gives
                // index 2.
                int index = position - mListView.getHeaderViewsCount();
                if(index < 0 || index >= mItems.size()){
                    return;
                }
                item = (CopyRelativeItem)mItems.get(index);
                // The counter is moved before the flag flips, so a selected item decrements and an
                // unselected one increments.
                if(item.isSelected){
                    selectedCount--;
                }else{
                    selectedCount++;
                }
                item.isSelected = !item.isSelected;
                // Only the clicked row is rebound, so the whole list is not redrawn.
                viewHolder.bindItem(item);
                updateConfirmButton();
            }
        });
    }

    /**
     * With 3 selected the button shows the count format filled with 3; at 0 it falls back to the
     * plain OK text.
     */
    private void updateConfirmButton() {
        if(confirmButton == null){
            return;
        }
        if(selectedCount < 0){
            selectedCount = 0;
        }

        if(selectedCount > 0){
            confirmButton.setText(getString(R.string.str_copy_ralative_confirm_num,selectedCount));
        }else{
            confirmButton.setText(R.string.str_ok);
        }
    }

    /**
     * Gathers the selected relatives from selectedItems; an empty choice finishes at once without
     * any request.
     */
    private void onConfirmClick(){
        ArrayList<RelativeInfo> relativeInfos = new ArrayList<>();
        if(selectedItems != null){
            for (CopyRelativeItem item : selectedItems){
                if(item.isSelected){
                    relativeInfos.add(item.relativeInfo);
                }
            }
        }
        if(relativeInfos.isEmpty()){
            if(toCopyRelativeNotFromDialog){
                setResult(RESULT_OK);
            }
            finish();
        }else{
            showBTWaittingDialog(false);
            // Totalnum is the number offered and Addnum the number kept, so 5 offered with 3 kept
            // logs 5 and 3.
            logTimeLine("Complete", null,
                    buildCopyParams(selectedItems != null ? selectedItems.size() : 0,relativeInfos.size()));
            addRequestId = BTEngine.singleton().getBabyMgr().addRelativeBatch(relativeInfos);
        }
    }

    /**
     * Back down is consumed so the default back handling never runs; the page closes on key up
     * instead.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            backKeyPressed = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finishes the page and sets RESULT_OK only when the flag from the intent is set.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && backKeyPressed){
            if(toCopyRelativeNotFromDialog){
                setResult(RESULT_OK);
            }
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * getItem returns null and getItemId returns 0, so the click handler reads items from mItems
     * directly.
     */
    class RelativeAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return mItems != null? mItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(mItems == null){
                return null;
            }
            View view = convertView;
            // Rows are recycled; a holder is created and tagged only when a new view is inflated.
            if(view == null){
                view = getLayoutInflater().inflate(R.layout.baby_copy_relative_lv_item,parent,false);
                view.setTag(new RelativeViewHolder(view));
            }
            RelativeViewHolder viewHolder = (RelativeViewHolder)view.getTag();
            CopyRelativeItem item = (CopyRelativeItem)mItems.get(position);
            viewHolder.bindItem(item);

            // The display size is set from dimensions before loading, and the result goes to this
            // row's holder target.
            FileItem avatarItem = item.avatarItem;
            if (avatarItem != null) {
                avatarItem.isAvatar = false;
                avatarItem.fitType = 2;
                avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.grid_avatar_width);
                avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.grid_avatar_height);
                BTImageLoader.loadImage(SelectCopyRelativeActivity.this, avatarItem, viewHolder.imageTarget);
            } else {
                // Rows without an avatar item get the default relative picture.
                viewHolder.setAvatar(null);
            }
            return view;
        }
    }

    /**
     * Caches the row's views and owns the image target that the adapter passes to the image
     * loader.
     */
    class RelativeViewHolder {
        private ImageView selectedFlagView;
        private ImageView avatarView;
        private TextView nicknameView;
        private TextView relationshipView;

        public RelativeViewHolder(View v) {
            selectedFlagView = v.findViewById(R.id.iv_selected_flag);
            avatarView = v.findViewById(R.id.im_avatar);
            nicknameView = v.findViewById(R.id.tv_nickname);
            relationshipView = v.findViewById(R.id.tv_relationship);
        }

        /**
         * The nickname falls back to the relationship title when empty, so the two text views can
         * show the same string.
         */
        public void bindItem(CopyRelativeItem item){
            if(item == null || item.relativeInfo == null){
                return;
            }
            RelativeInfo relativeInfo = item.relativeInfo;
            selectedFlagView.setImageResource(item.isSelected?R.drawable.ic_relative_copy_selected:R.drawable.ic_relative_copy_unselect);
            String relationship = BabyUtils.getRelativeTitle(relativeInfo);
            nicknameView.setText(!TextUtils.isEmpty(relativeInfo.getNickName()) ? relativeInfo.getNickName() : relationship);
            relationshipView.setText(relationship);
        }

        /**
         * Placeholder and error both clear to the default picture; the status argument is not
         * used.
         */
        private ITarget<Drawable> imageTarget = new ITarget<Drawable>() {
            @Override
            public void loadResult(Drawable resource, int status) {
                applyAvatar(resource,status);
            }

            @Override
            public void loadPlaceholder(Drawable placeHolder, int status) {
                applyAvatar(null,status);
            }

            @Override
            public void loadError(Drawable errorDrawable, int status) {
                applyAvatar(null,status);
            }

            public void applyAvatar(Drawable drawable, int status){
                setAvatar(drawable);
            }
        };

        /**
         * A null drawable means the default relative picture.
         */
        private void setAvatar(Drawable drawable){
            if(avatarView != null){
                if(drawable == null){
                    avatarView.setImageResource(R.drawable.ic_relative_default_f);
                }else{
                    avatarView.setImageDrawable(drawable);
                }
            }
        }
    }

    /**
     * Each relative starts selected, so the count equals the list size and the button shows it,
     * e.g. 4 relatives show the count format with 4.
     */
    private void populateItems(List<RelativeInfo> relativeInfos) {
        if(relativeInfos != null){
            selectedItems = new ArrayList<CopyRelativeItem>(relativeInfos.size());
            mItems = new ArrayList<>();
            for (RelativeInfo r : relativeInfos){
                CopyRelativeItem item = new CopyRelativeItem(r);
                item.isSelected = true;
                selectedItems.add(item);
                mItems.add(item);
            }
            selectedCount = relativeInfos.size();
            confirmButton.setText(getString(R.string.str_copy_ralative_confirm_num,relativeInfos.size()));
        }
    }

    /**
     * Fills the hint with the first relative's baby name and this user's own baby nickname looked
     * up by that relative's bid; a null bid leaves the second name empty.
     */
    private String buildInviteHint(List<RelativeInfo> relativeInfos) {
        String hint = "";
        if(relativeInfos == null || relativeInfos.isEmpty() || relativeInfos.get(0) == null){
            return "";
        }
        RelativeInfo relativeInfo = relativeInfos.get(0);
        String babyNickName = relativeInfo.getBabyName();
        Long bid = relativeInfo.getBid();
        String selfBabyNickName = "";
        if(bid != null){
            selfBabyNickName = BabyDataMgr.getInstance().getBaby(bid).getNickName();
        }
        hint = getResources().getString(R.string.str_babyinfo_copy_relative_invite_hint,
                babyNickName,selfBabyNickName);
        return hint;
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/baby/relative/add/batch", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The wait dialog is hidden for any message on this path, before the request id is
                // checked.
                hideWaitDialog();
                Bundle extras = msg.getData();
                int requestId = extras.getInt("requestId", 0);
                if(requestId == addRequestId){
                    if(isMessageOK(msg)){
                        boolean requestStart = false;
                        // The dialog is shown again to cover the relative list refresh that
                        // follows.
                        showBTWaittingDialog(false);
                        if(selectedItems != null && selectedItems.size() >0){
                            CopyRelativeItem item = selectedItems.get(0);
                            if(item.relativeInfo != null && item.relativeInfo.getBid() != null){
                                // Refreshes using the bid of the first offered item, whether or
                                // not that item was selected; the new id is matched in the list
                                // handler.
                                listRequestId = BTEngine.singleton().getBabyMgr().refreshRelativeList(item.relativeInfo.getBid(),false);
                                requestStart = true;
                            }
                        }
                        // With no bid to refresh, the page finishes straight after the add
                        // succeeds.
                        if(!requestStart){
                            if(toCopyRelativeNotFromDialog){
                                setResult(RESULT_OK);
                            }
                            finish();
                        }
                    }else {
                        // Network failures are shown from the code in arg1, others from the
                        // message's error info; the page stays open so the user can try again.
                        if(BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(SelectCopyRelativeActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(SelectCopyRelativeActivity.this, BaseActivity.getErrorInfo(msg));
                        }
                    }
                }
            }
        });

        // The page finishes once the refresh answers, after an error is shown if it failed.
        registerMessageReceiver("/baby/relative/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                Bundle extras = msg.getData();
                int requestId = extras.getInt("requestId", 0);
                if(requestId == listRequestId){
                    if (!isMessageOK(msg)) {
                        if(BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(SelectCopyRelativeActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(SelectCopyRelativeActivity.this, BaseActivity.getErrorInfo(msg));
                        }
                    }
                    if(toCopyRelativeNotFromDialog){
                        setResult(RESULT_OK);
                    }
                    finish();
                }
            }
        });
    }

    /**
     * Clearing the manager's copy list means a later start of this page does not reuse it; both
     * request ids are passed for cancelling.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BTEngine.singleton().getBabyMgr().setCopyRelativeInfos(null);
        BTEngine.singleton().getBabyMgr().cancelRequest(addRequestId);
        BTEngine.singleton().getBabyMgr().cancelRequest(listRequestId);
    }

    /**
     * Events are logged under this page's name with its id.
     */
    private void logTimeLine(String action, String itemKey, HashMap<String, String> args) {
        AliAnalytics.logTimeLineV3(getPageNameWithId(), action, itemKey, args);
    }

    /**
     * Builds the event arguments: the baby id from the intent plus the offered and added counts as
     * strings.
     */
    private HashMap<String, String> buildCopyParams(int totalnum, int addnum) {
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("bid", String.valueOf(babyId));
        args.put("Totalnum", String.valueOf(totalnum));
        args.put("Addnum", String.valueOf(addnum));
        return args;
    }

    /**
     * Page name used for analytics, including the name that logTimeLine logs under.
     */
    @Override
    public String getPageName() {
        return "Copy_Select_Relative";
    }
}
