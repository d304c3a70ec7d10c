/*
 * Shows one student's check-in cards for a class: a list header with avatar, name, school and
 * class, a graduated badge and a bind entry, followed by one row per card. onCreate first fills
 * the list from the class manager's cached card list and then asks the manager to refresh it. The
 * reply arrives as a "/litclass/student/card/infos/get" message, and the handler rebuilds the rows
 * from the cache again. Reporting a card lost goes through a confirm dialog, a manager request and
 * a "/litclass/student/card/lose" message, and a successful reply reloads the rows the same way.
 */
package com.dw.btime.litclass;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.dto.litclass.StudentCardInfo;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.litclass.view.LitEmptyItem;
import com.dw.btime.litclass.view.StudentCardInfoItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.List;

public class LitClassCheckInActivity extends BTListBaseActivity {
    private ImageView avatarView;
    private MonitorTextView nameView;
    private MonitorTextView schoolView;
    private TextView graduateView;
    private View bindView;
    /**
     * Set by onResume and onPause; the loss-reply handler reads it so that failure tips appear
     * only while this screen is in the foreground.
     */
    private boolean paused;
    private CardAdapter adapter;
    /**
     * Despite the name, this holds the screen height left below the title bar, status bar and list
     * header, not the header's own height; the empty row uses it to fill the rest of the screen.
     */
    private int headHeight;
    /**
     * Written only by updateCards and read by the adapter's tip row; true when no card counts as
     * usable.
     */
    private boolean allLost = false;
    /**
     * True when the cached class has status 2; a null status counts as not graduated.
     */
    private boolean graduated = false;
    private long classId;
    /**
     * Stays 0 when the class or its student, or the student's sid, is missing; 0 is then passed on
     * to every manager call.
     */
    private long studentId;

    private FileItem avatarItem;
    private String studentName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Worked example: a 1920 px screen with header parts summing to 600, a 144 title bar and a
        // 72 status bar gives 1920 - 600 - 144 - 72 - 2 = 1102 px for the empty row.
        int height = BTScreenUtils.getScreenHeight(this);
        int headHeight = getResources().getDimensionPixelSize(R.dimen.lit_class_check_in_head_avatar_zone_height) + getResources().getDimensionPixelSize(R.dimen.lit_class_check_in_head_bind_height) + getResources().getDimensionPixelSize(R.dimen.lit_class_check_in_head_div_height);
        height -= headHeight;
        int titleHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        height -= titleHeight;
        height -= BTScreenUtils.getStatusBarHeight(this);
        height -= 2;
        this.headHeight = height;
        // A missing "id" extra gives classId 0, which is then used for every lookup and request.
        classId = getIntent().getLongExtra("id", 0);
        LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(classId);
        if(litClass != null){
            graduated = litClass.getStatus() != null ? litClass.getStatus() == 2 : false;
            Student student = litClass.getStudent();
            if(student != null && student.getSid() != null){
                studentId = student.getSid();
            }
        }
        // The layout must be set before initViews, which looks up its list, empty, progress and
        // title bar views.
        setContentView(R.layout.lit_class_check_in);
        // This must run before updateHeaderInfo: it finds the header views that method
        // fills, and it returns early while they are null.
        initViews();
        updateHeaderInfo();
        // Cached cards are shown at once so the list is not blank while the refresh runs; with no
        // cache, setState(1, ...) is used instead, and the reply handler later resets it with
        // setState(0, ...).
        List<StudentCardInfo> cardInfos = BTEngine.singleton().getLitClassMgr().getStudentCardInfoList(classId, studentId);
        if(cardInfos == null || cardInfos.isEmpty()){
            setState(1, false, false, false);
        }else{
            updateCards(cardInfos, false);
        }
        // Sent on every create, even when cached cards exist; the result is only picked up through
        // the message receiver registered in onRegisterMessageReceiver.
        BTEngine.singleton().getLitClassMgr().requestCardInfos(classId, studentId);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the reference to the avatar request item once the screen is gone.
        avatarItem = null;
    }

    private void updateHeaderInfo() {
        // These are null until addListHeader has run, so calling this too early does nothing.
        if(nameView == null || schoolView == null || graduateView == null){
            return;
        }
        // The badge is set before the class lookup, so it follows the flag from onCreate even if
        // the class has since left the cache.
        if(graduated){
            graduateView.setVisibility(View.VISIBLE);
        }else{
            graduateView.setVisibility(View.GONE);
        }
        LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(classId);
        if(litClass == null){
            return;
        }
        Student student = litClass.getStudent();
        if(student == null){
            return;
        }

        // School name and class name are joined with no separator; the school view is cleared only
        // when the combined text is empty.
        StringBuilder schoolBuilder = new StringBuilder();
        schoolBuilder.append(litClass.getSchoolName());
        schoolBuilder.append(litClass.getName());
        if(!TextUtils.isEmpty(schoolBuilder)){
            schoolView.setBTText(schoolBuilder);
        }else{
            schoolView.setText("");
        }

        // Kept in a field because onBindClick uses it to build the graduated tip.
        studentName = student.getName();
        if(!TextUtils.isEmpty(studentName)){
            nameView.setText(studentName);
        }else{
            nameView.setText("");
        }

        //头像
        if(!TextUtils.isEmpty(student.getAvatar())) {
            avatarItem = new FileItem(0, 0, 2, "avatar_key");
            avatarItem.isAvatar = true;
            // The display size comes from the header's avatar dimensions, so the image loader has
            // the target size for this view.
            avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.lit_class_check_in_head_avatar_width);
            avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.lit_class_check_in_head_avatar_height);
            avatarItem.setData(student.getAvatar());
            BTImageLoader.loadImage(this, avatarItem, new SimpleITarget() {
                @Override
                public void loadResult(Object value, int status) {
                    // A null result, such as a failed load, falls back to the default avatar;
                    // nothing is drawn if the view has gone.
                    setAvatarDrawable((Drawable) value, status);
                }
                public void setAvatarDrawable(Drawable value, int status){
                    if (avatarView != null) {
                        if (value != null) {
                            avatarView.setImageDrawable(value);
                        } else {
                            avatarView.setImageResource(R.drawable.ic_default_avatar);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // On every reply the state is first reset to 0. On success, rows are rebuilt from the
        // manager's refreshed cache. On failure, existing rows are left alone, and only an empty
        // screen gets a single empty row marked as a network error.
        registerMessageReceiver("/litclass/student/card/infos/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                setState(0, false, false, false);
                if(isMessageOK(message)){
                    reloadCards();
                }else {
                    if(mItems == null || mItems.isEmpty()){
                        updateCards(null, true);
                    }
                }
            }
        });
        registerMessageReceiver("/litclass/student/card/lose", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // Closes the wait dialog that showLossDialog opened before sending the request,
                // whether the reply succeeded or failed.
                hideWaitDialog();
                if(isMessageOK(message)){
                    reloadCards();
                }else if(!paused) {
                    // Error tips are shown only while the activity is in the foreground.
                    if (!BTNetWorkUtils.isNetworkError(message.arg1)) {
                        CommonUI.showError(LitClassCheckInActivity.this, getErrorInfo(message));
                    } else {
                        CommonUI.showTipInfo(LitClassCheckInActivity.this, R.string.str_net_not_avaliable);
                    }
                }
            }
        });
    }

    private void initViews() {
        // These list, empty and progress fields belong to the base list activity, which the
        // setState and setEmptyVisible calls rely on.
        mListView = (ListView) findViewById(R.id.list);
        mEmpty =  findViewById(R.id.empty);
        mProgress =  findViewById(R.id.progress);
        TitleBarV1 mTitleBar = (TitleBarV1) findViewById(R.id.title_bar);
        mTitleBar.setTitleText(R.string.str_lit_check_in_title);
        mTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                onBackClick();
            }
        });
        mTitleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                // Double-tapping the title scrolls the card list back to the top.
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        // The header is added here, before updateCards first calls setAdapter, which is the order
        // ListView needs for header views on older Android releases.
        addListHeader();
    }

    private void onBackClick() {
        finish();
    }

    private void addListHeader(){
        View view = LayoutInflater.from(this).inflate(R.layout.lit_class_check_in_head, mListView, false);
        avatarView = (ImageView) view.findViewById(R.id.avatar_iv);
        nameView = (MonitorTextView) view.findViewById(R.id.name_tv);
        schoolView = (MonitorTextView) view.findViewById(R.id.school_tv);
        graduateView = (TextView) view.findViewById(R.id.graduate_tv);
        bindView = view.findViewById(R.id.bind_view);
        bindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBindClick();
            }
        });
        mListView.addHeaderView(view);
    }

    /**
     * 去绑定设备
     */
    private void onBindClick(){
        // A graduated student cannot bind: a tip is shown, naming the student when a name is
        // known, and no screen is opened.
        if(graduated){
            if(!TextUtils.isEmpty(studentName)){
                CommonUI.showTipInfo(this, getResources().getString(R.string.str_lit_already_graduate, studentName));
            }else{
                CommonUI.showTipInfo(this, R.string.str_lit_already_graduate1);
            }
        }else {
            logClick("Click_Bind", null, null);
            // Opens the add-type screen with update type 9, the update flag, and the class and
            // student ids so it can bind a device to this student.
            Intent intent = new Intent(this, LitClassAddTypeActivity.class);
            intent.putExtra("lit_update_type", 9);
            intent.putExtra("lit_info_update", true);
            intent.putExtra("id", classId);
            intent.putExtra("lit_class_student_id", studentId);
            startActivity(intent);
        }
    }

    /**
     * Reads the manager's cache rather than the message contents, so it shows whatever the last
     * request stored.
     */
    private void reloadCards(){
        List<StudentCardInfo> cardInfos = BTEngine.singleton().getLitClassMgr().getStudentCardInfoList(classId, studentId);
        updateCards(cardInfos, false);
    }

    /**
     * Builds a fresh row list. With no cards it is a single empty row (type 2). Otherwise it holds
     * a title row (type 1), one card row (type 0) per non-null card, and a tip row (type 3) if
     * every card is lost or the class has graduated. Example: old rows [title, card 5, card 7]
     * with new cards [7, 9] give [title, reused 7 updated, new 9].
     */
    private void updateCards(List<StudentCardInfo> cardInfos, boolean netError){
        List<BaseItem> items = new ArrayList<>();
        if(cardInfos == null || cardInfos.isEmpty()){
            LitEmptyItem item = new LitEmptyItem(2);
            item.netError = netError;
            items.add(item);
        }else{
            items.add(new BaseItem(1));
            boolean allLost = true;
            for(int i=0; i<cardInfos.size(); i++){
                StudentCardInfo cardInfo = cardInfos.get(i);
                if(cardInfo == null){
                    continue;
                }
                // A card without an id is matched and stored as id 0.
                long cardId = cardInfo.getCardID() == null ? 0 : cardInfo.getCardID();
                StudentCardInfoItem studentCardInfoItem = null;
                if(mItems != null){
                    for(int j=0; j<mItems.size(); j++){
                        BaseItem baseItem = mItems.get(j);
                        // Only type-0 rows are card items, so the cast below is limited to them.
                        if(baseItem != null && baseItem.itemType == 0){
                            StudentCardInfoItem item = (StudentCardInfoItem) baseItem;
                            if(item.cardID == cardId){
                                studentCardInfoItem = item;
                                studentCardInfoItem.update(cardInfo);
                                // Removing the matched old row means each old item can be reused
                                // only once, so two new cards with the same id do not share one
                                // item.
                                mItems.remove(j);
                                break;
                            }
                        }
                    }
                }
                if(studentCardInfoItem == null){
                    studentCardInfoItem = new StudentCardInfoItem(0, cardInfo);
                }
                // Status 0 (usable) or 2 (graduated) means not every card is lost. If every entry
                // is null, allLost stays true and the tip row is still added after the title.
                if(studentCardInfoItem.status == 0 || studentCardInfoItem.status == 2){
                    allLost = false;
                }
                items.add(studentCardInfoItem);
            }
            this.allLost = allLost;
            if(allLost || graduated) {
                items.add(new BaseItem(3));
            }
        }
        // Replaces the list the adapter reads, so the notify or setAdapter below must follow this
        // assignment.
        mItems = items;
        if(mItems.isEmpty()){
            setEmptyVisible(true, false, null);
        }else{
            setEmptyVisible(false, false, null);
        }
        // The adapter is created on the first build and only notified on later ones, so the header
        // and scroll position survive reloads.
        if(adapter == null){
            adapter = new CardAdapter();
            mListView.setAdapter(adapter);
        }else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Confirming logs the click with the card id, shows a wait dialog and sends the loss request;
     * the "/lose" receiver closes the dialog and reloads. Cancelling does nothing.
     */
    private void showLossDialog(final long cardId){
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_lit_loss_dlg_tip, R.layout.bt_custom_hdialog, true
                , R.string.str_confirm, R.string.str_cancel, new DWDialog.OnDlgClickListener(){

                    @Override
                    public void onPositiveClick() {
                        logClick("Click_Loss", null, String.valueOf(cardId));
                        showWaitDialog();
                        BTEngine.singleton().getLitClassMgr().requestLossCard(cardId, studentId, classId);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    @Override
    public String getPageName() {
        return "LitClass_Checkin";
    }

    private void logClick(String event, String key, String info){
        // Every click event carries this page's name with id and the class id, plus the optional
        // info string, such as a card id.
        AliAnalytics.logLitClassV3(getPageNameWithId(), event, key, AliAnalytics.getLitClassExtInfo(String.valueOf(classId), info));
    }

    /**
     * Renders mItems below the list header; the four view types match the item types 0 to 3 that
     * updateCards creates.
     */
    class CardAdapter extends BaseAdapter{
        @Override
        public int getViewTypeCount() {
            // Must stay above the largest item type (3); a larger type would break ListView's view
            // recycling.
            return 4;
        }
        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if(mItems != null && position >= 0 && position < mItems.size()){
                return mItems.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Item ids are not used, so every row reports 0.
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem baseItem = (BaseItem) getItem(position);
            if(baseItem != null){
                return baseItem.itemType;
            }
            // A position outside the list falls back to the card type.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem baseItem = (BaseItem) getItem(position);
            if(baseItem == null){
                return null;
            }
            // A new view is inflated only when none is recycled; since recycling follows
            // getItemViewType, a reused view always has this row's layout and, for cards, its
            // holder tag.
            if(convertView == null){
                if(baseItem.itemType == 0){
                    convertView = LayoutInflater.from(LitClassCheckInActivity.this).inflate(R.layout.lit_class_check_in_card_item_view, parent, false);
                    CardViewHolder holder = new CardViewHolder();
                    holder.cardView = (TextView) convertView.findViewById(R.id.card_tv);
                    holder.lossView = (TextView) convertView.findViewById(R.id.loss_tv);
                    holder.bgView = convertView.findViewById(R.id.bg_view);
                    convertView.setTag(holder);
                }else if(baseItem.itemType == 1){
                    convertView = LayoutInflater.from(LitClassCheckInActivity.this).inflate(R.layout.lit_check_in_title_item_view, parent, false);
                }else if(baseItem.itemType == 3){
                    convertView = LayoutInflater.from(LitClassCheckInActivity.this).inflate(R.layout.check_in_tip_item_view, parent, false);
                }else if(baseItem.itemType == 2) {
                    convertView = LayoutInflater.from(LitClassCheckInActivity.this).inflate(R.layout.check_in_empty_item_view, parent, false);
                    // Sizing the empty row to the height computed in onCreate lets it fill the
                    // screen below the header.
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headHeight);
                    convertView.setLayoutParams(params);
                }
            }
            if(convertView != null){
                if(baseItem.itemType == 0){
                    CardViewHolder holder = (CardViewHolder) convertView.getTag();
                    final StudentCardInfoItem cardItem = (StudentCardInfoItem) baseItem;
                    // The listener is set or cleared on every bind because recycled views would
                    // otherwise keep a previous card's click target; only usable cards (status 0)
                    // can be reported lost.
                    if(cardItem.status == 0){
                        holder.lossView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showLossDialog(cardItem.cardID);
                            }
                        });
                    }else{
                        holder.lossView.setOnClickListener(null);
                    }
                    // Status 0 shows the report-loss button and the available background; status 1
                    // shows a lost label; any other status shows the graduated label. Both of the
                    // last two use the lost background.
                    if(cardItem.status == 0){
                        holder.lossView.setText(R.string.str_lit_check_in_report_loss);
                        holder.lossView.setTextColor(getResources().getColor(R.color.text_Y1));
                        holder.lossView.setBackgroundResource(R.drawable.bg_head_invite);
                        holder.bgView.setBackgroundResource(R.drawable.bg_lit_class_check_in_card_avaliable);
                    }else if(cardItem.status == 1){
                        holder.lossView.setText(R.string.str_lit_check_in_lost);
                        holder.lossView.setTextColor(getResources().getColor(R.color.text_assist));
                        holder.lossView.setBackgroundResource(0);
                        holder.bgView.setBackgroundResource(R.drawable.bg_lit_class_check_in_card_loss);
                    }else{
                        holder.lossView.setText(R.string.str_lit_check_in_graduate);
                        holder.lossView.setTextColor(getResources().getColor(R.color.text_assist));
                        holder.lossView.setBackgroundResource(0);
                        holder.bgView.setBackgroundResource(R.drawable.bg_lit_class_check_in_card_loss);
                    }
                    String cardNum = cardItem.cardNum;
                    if(!TextUtils.isEmpty(cardNum)) {
                        holder.cardView.setText(cardNum);
                    }else{
                        holder.cardView.setText("");
                    }
                }else if(baseItem.itemType == 2) {
                    TextView tv = (TextView) convertView;
                    LitEmptyItem item = (LitEmptyItem) baseItem;
                    // The empty row shows the network-exception text only for an empty list built
                    // after a failed refresh.
                    if(item.netError) {
                        tv.setText(R.string.empty_prompt_network_exception);
                    }else{
                        tv.setText("");
                    }
                }else if(baseItem.itemType == 3){
                    TextView tv = (TextView) convertView;
                    // Graduation is checked first, so a graduated class with all cards lost shows
                    // the graduated tip.
                    if(graduated){
                        tv.setText(R.string.str_lit_check_in_graduate_tip);
                    }else if(allLost){
                        tv.setText(R.string.str_lit_all_loss);
                    }
                }
            }
            return convertView;
        }
    }
    /**
     * Cached in the card row's tag so rebinding a recycled view skips the findViewById lookups.
     */
    static class CardViewHolder{
        TextView cardView;
        TextView lossView;
        View bgView;
    }
}
