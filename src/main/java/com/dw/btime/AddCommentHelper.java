/*
 * Drives the comment and quick-reaction UI for an activity feed screen: a bottom emoji key bar for
 * typing comments, a floating operation bar with reaction, share, comment and edit buttons, and a
 * transparent full-screen overlay that closes the comment bar when the user taps above it. The
 * host screen tells it which activity and comment are in focus through the update and reply
 * setters, then calls the show methods. Button clicks and sends go back to the host through
 * AddCommentHelperListener. One unsent comment draft per activity id is kept in the engine Config
 * and restored when the bar reopens. onDestroy must be called to unregister the overlay listener
 * and stop pending messages.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Build;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.addrecorder.AddShareRecorder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.config.helper.SoftKeyInputHelper;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.engine.handler.BTHandler;
import com.dw.btime.engine.handler.BTMessage;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.litclass.view.CommentItem;
import com.dw.btime.share.ShareMgr;
import com.dw.btime.share.helper.TimelineShareHelper;
import com.dw.btime.util.BTActivityUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActCommentItem;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.TimelineEmojiKeyBar;
import com.dw.core.utils.ClipboardUtils;

import java.util.HashMap;

public class AddCommentHelper {
    /**
     * Host screen, used for resources, dialogs, starting share screens and locating the content
     * view that holds the overlay.
     */
    private BaseActivity activity;

    private SoftKeyInputHelper softKeyInputHelper;

    /**
     * Mode flags set by the host. timeline, dynamic and litZone switch setCommentBarVisible to
     * show and hide the comment bar directly and save drafts; timeline alone makes toComment
     * restore a draft.
     */
    private boolean fromPregnant;
    private boolean timeline;
    private boolean litZone;
    private boolean dynamic;
    /**
     * When true, status bar height is subtracted from the operation bar position only below API
     * 21; when false it is always subtracted.
     */
    private boolean statusBarOffset;

    /**
     * Item handed to the share helper when a share bar is shown.
     */
    private BaseItem currentItem;
    private com.dw.btime.dto.activity.Activity babyActivity;
    private Activity litActivity;

    private String pageName;

    private View rootView;
    private TimelineEmojiKeyBar keyBar;
    private TextView editTv;
    private ImageView hideCommentIv;
    private View operBar;
    private View operBg;
    private ImageButton happyBtn;
    private ImageButton budBtn;
    private ImageButton likeBtn;
    private ImageButton shareBtn;
    private ImageButton amazeBtn;

    private TimelineShareHelper shareHelper;
    private AddCommentHelperListener listener;

    private OnShareBtnClickListener shareBtnListener;

    /**
     * Extra vertical offset in pixels subtracted from the operation bar top margin in showOperBar,
     * for content above the list.
     */
    private int extraViewH;
    private boolean creating = false;

    /**
     * Reply target: replyTo is the user being answered, replyCid that user's comment, replyActId
     * the activity being commented on and replyName the shown name. Zero or null means a plain
     * comment on the activity.
     */
    private long replyTo;
    private long replyActId;
    private long replyCid;
    private String replyName;
    /**
     * Passed through unchanged to deleteComment; 0 until the host sets them.
     */
    private int year = 0;
    private int month = 0;
    /**
     * Shared click animation for the reaction and share buttons; its listener is replaced on each
     * click, so only the latest click's end callback runs. Null if loading failed.
     */
    private Animation operBarAnim;
    /**
     * When true, the edit entry is hidden for baby activities even if the activity is editable.
     */
    private boolean moduleSkip;
    /**
     * Chooses between the lit class activity and the baby activity for ids, local checks, edit
     * rules and sharing.
     */
    private boolean fromLitClass = false;

    private ImageView operArrow;

    private View overlayView;
    /**
     * Unique key under which this instance's touch listener sits in overlayListeners; removed in
     * onDestroy.
     */
    private String overlayKey;
    /**
     * Shared across all instances so one overlay view on a content view can dispatch touches to
     * every live helper on that screen.
     */
    private static HashMap<String, View.OnTouchListener> overlayListeners;
    /**
     * Appended to overlayKey so two helpers created in the same millisecond still get distinct
     * keys.
     */
    private static int overlayKeySeq = 0;
    /**
     * Posts delayed message 9 so the main bottom bar reappears shortly after the comment bar
     * closes; nulled in onDestroy.
     */
    private BTHandler handler;

    public interface OnShareBtnClickListener{
        public void onShareBtnClick(long actId);
    }

    /**
     * Builds a helper whose layout is known now, so the key bar and operation bar are bound
     * immediately. softKeyInputHelper is created before initKeyBar because initKeyBar attaches the
     * key bar to it; rootView must not be null.
     */
    public AddCommentHelper(BaseActivity activity, View rootView) {
        handler = new BTHandler(this, msg -> handleHandlerMessage(msg));
        this.activity = activity;
        this.rootView = rootView;
        softKeyInputHelper = new SoftKeyInputHelper(activity);
        initKeyBar(null);
        initCommentOverlay(activity);
        initOperBar();
    }

    /**
     * Message 9 is the delayed request from setCommentBarVisible(false) to show the main bottom
     * bar again. Every message is reported as handled.
     */
    private boolean handleHandlerMessage(BTMessage msg) {
        switch (msg.what) {
            case 9:
                setMainBottomBarVisible(true);
                break;
        }
        return true;
    }

    public AddCommentHelper(BaseActivity activity) {
        this(activity, false);
    }

    /**
     * Builds a helper without a layout; setUpParent must be called before the key bar or operation
     * bar can be used, since both stay null until then.
     */
    public AddCommentHelper(BaseActivity activity, boolean statusBarOffset) {
        handler = new BTHandler(this, msg -> handleHandlerMessage(msg));
        this.activity = activity;
        this.statusBarOffset = statusBarOffset;
        softKeyInputHelper = new SoftKeyInputHelper(activity);
        initCommentOverlay(activity);
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setAddCommentHelperListener(AddCommentHelperListener listener) {
        this.listener = listener;
    }

    public void updateLitActivity(Activity activity) {
        this.litActivity = activity;
    }

    public void updateBabyActivity(com.dw.btime.dto.activity.Activity activity) {
        this.babyActivity = activity;
    }

    public void updateCurrentItem(BaseItem item) {
        this.currentItem = item;
    }

    public boolean isCreating() {
        return creating;
    }

    public void setCreating(boolean creating) {
        this.creating = creating;
    }

    /**
     * Binds the key bar and operation bar from the given layout, for helpers made with the
     * layout-less constructors. The keyboard change listener is forwarded to the key bar.
     */
    public void setUpParent(View rootView, TimelineEmojiKeyBar.OnKeyboardChangeListener listener) {
        this.rootView = rootView;
        initKeyBar(listener);
        initOperBar();
    }

    public void setExtraViewH(int h) {
        extraViewH = h;
    }

    public long getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(long replyTo) {
        this.replyTo = replyTo;
    }

    public long getReplyActId(){return replyActId;}

    public void setReplyActId(long replyActId) {this.replyActId = replyActId;}

    public long getReplyCid() {
        return replyCid;
    }

    public void setReplyCid(long replyCid) {
        this.replyCid = replyCid;
    }

    public String getReplyName() {
        return replyName;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setFromLitClass(boolean fromLitClass){
        this.fromLitClass = fromLitClass;
    }

    public boolean isFromPregnant() {
        return fromPregnant;
    }
    public void setFromPregnant(boolean fromPregnant) {
        this.fromPregnant = fromPregnant;
    }

    public void setTimeline(boolean timeline) {
        this.timeline = timeline;
    }

    public void setLitZone(boolean litZone) {
        this.litZone = litZone;
    }

    public void setDynamic(boolean dynamic) {
        this.dynamic = dynamic;
    }

    public void setModuleSkip(boolean moduleSkip) {
        this.moduleSkip = moduleSkip;
    }

    /**
     * Null until a key bar has been found in the root view.
     */
    public EditText getCommentEt() {
        if (keyBar != null) {
            return keyBar.getCommentEt();
        }
        return null;
    }

    public View getCommentBar() {
        if (keyBar != null) {
            return keyBar.getCommentBar();
        }
        return null;
    }

    /**
     * Empty; kept so hosts can forward results uniformly.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Releases what the helper registered. Removing the overlay key stops the shared overlay from
     * calling into this helper after the screen is gone. With the handler nulled, a later
     * setCommentBarVisible(false) shows the main bottom bar at once instead of posting a message.
     */
    public void onDestroy() {
        if (softKeyInputHelper != null) {
            softKeyInputHelper.detach();
            softKeyInputHelper = null;
        }
        if (overlayListeners != null && !TextUtils.isEmpty(overlayKey)) {
            overlayListeners.remove(overlayKey);
        }
        hideSoftKeyBoard();
        this.listener = null;
        if (shareHelper != null) {
            shareHelper.destroy();
            shareHelper = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages();
            handler = null;
        }
    }

    /**
     * Back first closes an open share bar and consumes the key; otherwise returns false so the
     * host handles back.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (shareHelper != null && shareHelper.isShareBarShow()) {
                shareHelper.hideShareBar();
                return true;
            }
        }
        return false;
    }

    public void hideSoftKeyBoard() {
        if (keyBar != null) {
            keyBar.hideKeyboard();
        }
    }

    public void showSoftKeyBoard() {
        if (keyBar != null) {
            keyBar.showSoftKeyBoard();
        }
    }

    /**
     * Looks up the key bar by id; if the layout has none, the helper runs without comment input
     * and every keyBar call is skipped. A touch on the input field tells the host and opens the
     * comment bar, and opening the emoji panel shows the overlay so taps above it can dismiss it.
     */
    private void initKeyBar(TimelineEmojiKeyBar.OnKeyboardChangeListener listener) {
        keyBar = (TimelineEmojiKeyBar)rootView.findViewById(R.id.keyboard_detector);
        if(keyBar == null) return;
        keyBar.setListener(new TimelineEmojiKeyBar.OnItemViewTouchListener() {
            @Override
            public void onSendBtnClick(View view) {
                sendComment();
            }

            @Override
            public void onCommentEtTouchDown() {
                onCommentEtTouch();
                setCommentBarVisible(true);
            }

            @Override
            public void onEmojiKeyBarClick() {
                DWViewUtils.setViewVisible(overlayView);
            }
        });
        keyBar.setKeyboardChangeListener(listener);
        softKeyInputHelper.attach(isStatusBarOffset(), keyBar);
    }

    public void setEditCursorVisible(boolean visible) {
        if (keyBar != null){
            keyBar.setEditCursorVisible(visible);
        }
    }

    /**
     * Opens or closes the comment area. The overlay state is read before it changes, so the draft
     * is saved only when a bar that was actually open is being closed. Opening clears the text
     * only if the bar was hidden, so an open bar keeps what is typed.
     */
    public void setCommentBarVisible(boolean visible) {
        boolean isOverlayVisible = DWViewUtils.isViewVisible(overlayView);
        if(visible){
            DWViewUtils.setViewVisible(overlayView);
        }else{
            DWViewUtils.setViewGone(overlayView);
            if(keyBar != null){
                keyBar.resetInputState();
            }
        }
        // Only these modes show and hide the comment bar view itself; in other modes only the
        // overlay and the main bottom bar change.
        if (timeline || dynamic || litZone) {
            if (keyBar != null) {
                View commentBar = keyBar.getCommentBar();
                if(visible) {
                    if (commentBar.getVisibility() == View.INVISIBLE
                            || commentBar.getVisibility() == View.GONE) {
                        keyBar.setCommentText("");
                        BTViewUtils.setViewVisible(commentBar);
                        setTimelineSearchCursorVisible();
                    }
                } else {
                    // Saves the text under replyActId, so reopening the same activity's bar
                    // restores it through restoreComment.
                    if(isOverlayVisible) {
                        String content = keyBar.getCommentEt().getText().toString();
                        saveComment(replyActId, content);
                    }
                    if (commentBar.getVisibility() == View.VISIBLE) {
                        keyBar.setHintText();
                        BTViewUtils.setViewGone(commentBar);
                    }
                }
            }
        }
        // Opening hides the main bottom bar at once and cancels a pending show. Closing removes
        // any pending message before posting a new one 100 ms later, so repeated closes leave one
        // show request.
        if(visible) {
            if (handler != null) {
                handler.removeMessages(9);
            }
            setMainBottomBarVisible(false);
        } else {
            if (handler != null) {
                handler.removeMessages(9);
                BTMessage msg = handler.obtainMessage(9);
                handler.sendMessageDelayed(msg, 100);
            } else {
                setMainBottomBarVisible(true);
            }
        }
    }

    /**
     * Sends the story to the share target with a title and description picked in layers. Defaults
     * use the baby's nickname, with new-year strings when timelineShareType is 10 and a separate
     * title string when shareTo is 1. The activity's own share fields then override: for shareTo 1
     * the moments title wins, then the share title; otherwise only the share title. Example:
     * shareTo 1, no moments title, share title "Trip" gives title "Trip". With no nickname and no
     * share fields the title stays empty.
     */
    public void shareBBStoryToWx(com.dw.btime.dto.activity.Activity activity, String path, int shareTo, int timelineShareType) {
        if (activity == null || activity.getBID() == null) {
            return;
        }
        long bid = activity.getBID();
        BabyData baby = BabyDataMgr.getInstance().getBaby(bid);
        String title = "";
        String desc;
        if (baby != null && !TextUtils.isEmpty(baby.getNickName())) {
            if (timelineShareType == 10) {
                if (shareTo == 1) {
                    title = this.activity.getString(R.string.bbstory_share_to_wx_friend_title_new_year, baby.getNickName());
                } else {
                    title = this.activity.getString(R.string.bbstory_share_to_wx_title_new_year, baby.getNickName());
                }
            } else {
                title = this.activity.getString(R.string.bbstory_share_to_wx_title, baby.getNickName());
            }
        }
        if (timelineShareType == 10) {
            desc = this.activity.getString(R.string.bbstory_share_to_wx_des_new_year);
        } else {
            desc = this.activity.getString(R.string.bbstory_share_to_wx_des);
        }
        if (shareTo == 1) {
            if (!TextUtils.isEmpty(activity.getShareMomentsTitle())) {
                title = activity.getShareMomentsTitle();
            } else if (!TextUtils.isEmpty(activity.getShareTitle())) {
                title = activity.getShareTitle();
            }
        } else if (!TextUtils.isEmpty(activity.getShareTitle())) {
            title = activity.getShareTitle();
        }
        if (!TextUtils.isEmpty(activity.getShareDesc())) {
            desc = activity.getShareDesc();
        }
        String fromUrl = Utils.getActiUrl(activity);
        TimelineShareHelper.sendBBStoryToWX(this.activity, title, desc, fromUrl, path, shareTo);
    }

    /**
     * Returns the activity id for the mode chosen by fromLitClass, or 0 when that activity or its
     * id is missing.
     */
    private long getActivityId() {
        if (fromLitClass) {
            if (litActivity != null && litActivity.getActid() != null) {
                return litActivity.getActid();
            }
        } else {
            if (babyActivity != null && babyActivity.getActid() != null) {
                return babyActivity.getActid();
            }
        }
        return 0;
    }

    /**
     * The share helper is created lazily and kept, so the page name is taken on first use only; a
     * later setPageName does not reach it.
     */
    public void showShareBar(ShareMgr.OnActionClickListener listener, boolean weibo, boolean wx, boolean more, boolean debug, boolean copyLink) {
        if (shareHelper == null) {
            shareHelper = new TimelineShareHelper(activity, getPageName());
        }
        shareHelper.showShareBarTimeline(currentItem, listener, weibo, wx, more, debug, copyLink);
    }

    public void showShareBar() {
        if (shareHelper == null) {
            shareHelper = new TimelineShareHelper(activity, getPageName());
        }
        shareHelper.showShareBar(currentItem);
    }

    /**
     * Places the operation bar vertically around the tapped reply row and decides whether it
     * offers edit. The cast requires the bar's parent to use FrameLayout params. Top margin is y
     * minus half the extra height of the bar over a reply row, minus extraViewH and usually the
     * status bar. Example: y 800, bar 120, row 80, extraViewH 0, status bar 60 gives 800 - 20 - 0
     * - 60 = 720.
     */
    public void showOperBar(long cid, long actId, int x, int y) {
        if (operBar != null) {
            int operBarH = activity.getResources().getDimensionPixelSize(R.dimen.time_line_oper_bar_height);
            int replyH = activity.getResources().getDimensionPixelSize(R.dimen.time_line_item_reply_height);
            ViewGroup.LayoutParams lpView = operBar.getLayoutParams();
            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)lpView;
            if (flp == null) {
                flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, operBarH);
                flp.topMargin = y - (operBarH - replyH) / 2 - extraViewH;
                if (statusBarOffset) {
                    if (Build.VERSION.SDK_INT < 21) {
                        flp.topMargin -= BTScreenUtils.getStatusBarHeight(activity);
                    }
                } else {
                    flp.topMargin -= BTScreenUtils.getStatusBarHeight(activity);
                }
            } else {
                flp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                flp.height = operBarH;
                flp.topMargin = y - (operBarH - replyH) / 2 - extraViewH;
                if (statusBarOffset) {
                    if (Build.VERSION.SDK_INT < 21) {
                        flp.topMargin -= BTScreenUtils.getStatusBarHeight(activity);
                    }
                } else {
                    flp.topMargin -= BTScreenUtils.getStatusBarHeight(activity);
                }
            }
            operBar.setLayoutParams(flp);
            // Lit class activities ask Utils by class and activity id. Baby activities are never
            // editable when unsupported or edit-forbidden, and otherwise only when not in
            // module-skip mode and the activity allows editing.
            if (fromLitClass) {
                if (Utils.isLitActiEditable(cid, actId)) {
                    updateEditVisibility(true);
                } else {
                    updateEditVisibility(false);
                }
            } else {
                com.dw.btime.dto.activity.Activity act = babyActivity;
                boolean isNewHomeworkOrPK = BTActivityUtils.isForbidActivityEdit(act);
                if (ActiListItem.isUnSupportActivity(act) || isNewHomeworkOrPK) {
                    updateEditVisibility(false);
                } else {
                    if (!moduleSkip && BTActivityUtils.isActiEditable(act)) {
                        updateEditVisibility(true);
                    } else {
                        updateEditVisibility(false);
                    }
                }
            }
            setOperBarVisible(true, true);
        }
    }

    /**
     * Places the bar directly above the tap point rather than centred on a row, then points its
     * arrow one sixth of the screen width in. Example: y 900, bar 100, status bar 60 gives top
     * margin 740; screen 1080 and left padding 30 give arrow margin 180 - 30 = 150.
     */
    public void showBabyDynamicOperBar(long cid, long actId, int x, int y) {
        if(operBar != null) {
            int operBarH = operBar.getResources().getDimensionPixelSize(R.dimen.baby_dynamic_oper_bar_height);
            ViewGroup.LayoutParams lpView = operBar.getLayoutParams();
            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) lpView;
            if (flp == null) {
                flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, operBarH);
                flp.topMargin = y - operBarH - BTScreenUtils.getStatusBarHeight(activity);
            } else {
                flp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                flp.height = operBarH;
                flp.topMargin = y - operBarH - BTScreenUtils.getStatusBarHeight(activity);
            }
            operBar.setLayoutParams(flp);
            if (fromLitClass) {
                if (Utils.isLitActiEditable(cid, actId)) {
                    updateEditVisibility(true);
                } else {
                    updateEditVisibility(false);
                }
            } else {
                com.dw.btime.dto.activity.Activity act = babyActivity;
                boolean isNewHomeworkOrPK = BTActivityUtils.isForbidActivityEdit(act);
                if (ActiListItem.isUnSupportActivity(act) || isNewHomeworkOrPK) {
                    updateEditVisibility(false);
                } else {
                    if (!moduleSkip && BTActivityUtils.isActiEditable(act)) {
                        updateEditVisibility(true);
                    } else {
                        updateEditVisibility(false);
                    }
                }
            }

            if (operArrow != null && activity != null) {
                int padding = BTScreenUtils.getScreenWidth(activity) / 6;
                ViewGroup.LayoutParams lpa = operArrow.getLayoutParams();
                FrameLayout.LayoutParams flpa = (FrameLayout.LayoutParams) lpa;
                if (flpa == null) {
                    flpa = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    flpa.leftMargin = padding - activity.getResources().getDimensionPixelSize(R.dimen.acti_content_left_padding);
                } else {
                    flpa.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                    flpa.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                    flpa.leftMargin = padding - activity.getResources().getDimensionPixelSize(R.dimen.acti_content_left_padding);
                }
                operArrow.setLayoutParams(flpa);
            }

            // The third argument makes setOperBarVisible use the show animation for this layout.
            setOperBarVisible(true, true, true);
        }
    }


    /**
     * Adds one transparent, initially hidden, full-screen view to the activity content, found
     * again by its class-name tag so several helpers on one screen share it. Only the instance
     * that creates the view installs its touch listener, which fans out to all registered helpers;
     * each instance registers its own listener under its unique key.
     */
    private void initCommentOverlay(android.app.Activity parent) {
        overlayKey = this.getClass().getName() + System.currentTimeMillis() + "_" + (overlayKeySeq++);
        String flag = this.getClass().getName();
        ViewGroup vp = (ViewGroup)parent.findViewById(android.R.id.content);
        overlayView = vp.findViewWithTag(flag);
        if(overlayView == null){
            overlayView = new View(parent);
            overlayView.setBackgroundColor(0);
            overlayView.setTag(flag);
            vp.addView(overlayView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            DWViewUtils.setViewGone(overlayView);
            overlayView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return dispatchOverlayTouch(v,event);
                }
            });
        }
        if(overlayListeners == null){
            overlayListeners = new HashMap<>();
        }
        View.OnTouchListener listener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onOverlayTouch(v,event);
            }
        };
        overlayListeners.put(overlayKey,listener);
    }

    /**
     * Passes the touch to every registered helper; the touch is consumed if any of them consumes
     * it, and all run even after one returns true.
     */
    private static boolean dispatchOverlayTouch(View v, MotionEvent event){
        boolean result = false;
        if(overlayListeners != null){
            for (String key : overlayListeners.keySet()) {
                View.OnTouchListener l = overlayListeners.get(key);
                if(l != null){
                    if(l.onTouch(v,event)){
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * On a press above the top of the comment bar while the key bar is shown, closes keyboard,
     * emoji panel and comment bar, and consumes the touch. If the comment bar is missing, its
     * location stays 0, so no on-screen press counts as above it.
     */
    private boolean onOverlayTouch(View v, MotionEvent event){
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            boolean down = false;
            if(keyBar != null && keyBar.isShown()){
                float y = event.getRawY();
                int[] location = new int[2];
                if(keyBar.getCommentBar() != null){
                    keyBar.getCommentBar().getLocationOnScreen(location);
                }
                if(y < location[1]){
                    down = true;
                }
            }
            if (down) {
                hideSoftKeyBoard();
                setExpressionVisible(false);
                setCommentBarVisible(false);
                return true;
            }
        }
        return false;
    }

    /**
     * Binds the operation bar buttons when present; a layout without the bar leaves every button
     * null and the show methods do nothing. A failed animation load is swallowed, which leaves
     * operBarAnim null, so reaction and share taps only fade the bar.
     */
    private void initOperBar() {
        operBar = rootView.findViewById(R.id.oper_bar);
        operBg = rootView.findViewById(R.id.oper_bg);
        if (operBar == null) return;
        amazeBtn = (ImageButton)operBar.findViewById(R.id.btn_amaze);
        happyBtn = (ImageButton)operBar.findViewById(R.id.btn_happy);
        budBtn = (ImageButton)operBar.findViewById(R.id.btn_bud);
        likeBtn = (ImageButton)operBar.findViewById(R.id.btn_like);
        shareBtn = (ImageButton)operBar.findViewById(R.id.btn_share);
        TextView tvComment = (TextView)operBar.findViewById(R.id.tv_comment);
        editTv = (TextView) operBar.findViewById(R.id.tv_edit);
        hideCommentIv = (ImageView) operBar.findViewById(R.id.iv_comment_hide);
        operArrow = (ImageView) operBar.findViewById(R.id.iv_oper_arrow);
        try {
            operBarAnim = AnimationUtils.loadAnimation(activity, R.anim.timeline_disappear_anim);
        } catch (Exception e) {
        }
        if (amazeBtn != null) {
            amazeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAmazeClick(view);
                }
            });
        }
        if (happyBtn != null) {
            happyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onHappyClick(view);
                }
            });
        }
        if (budBtn != null) {
            budBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBudClick(view);
                }
            });
        }
        if (likeBtn != null) {
            likeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onLikeClick(view);
                }
            });
        }
        if (shareBtn != null) {
            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onShareClick(view);
                }
            });
        }
        if (tvComment != null) {
            tvComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCommentClick(view);
                }
            });
        }
        if (hideCommentIv != null) {
            hideCommentIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onHideCommentClick(view);
                }
            });
        }
        if (editTv != null) {
            editTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onEditClick(view);
                }
            });
        }
        // Any press on the background behind the bar closes it and clears the reply activity id;
        // returning true keeps touches from reaching views below.
        if (operBg != null) {
            operBg.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN){
                        setOperBarVisible(false, true);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Fades the bar while the button plays the shared click animation; the reaction is sent and
     * the bar closed only when that animation ends, so the callback is tied to the animation's
     * timing.
     */
    private void onAmazeClick(View view) {
        startFadeOutAnimation();
        if (operBarAnim != null) {
            operBarAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    addQuickLike(5);
                    setOperBarVisible(false, true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            amazeBtn.startAnimation(operBarAnim);
        }
    }

    /**
     * Fades the whole bar from opaque to clear over 300 ms after a 200 ms delay.
     */
    private void startFadeOutAnimation(){
        if (operBar != null) {
            AlphaAnimation aaFadeIn = new AlphaAnimation(1.0f, 0.0f);
            aaFadeIn.setStartOffset(200L);
            aaFadeIn.setDuration(300L);
            operBar.startAnimation(aaFadeIn);
        }
    }

    private void onHappyClick(View view) {
        startFadeOutAnimation();
        if (operBarAnim != null) {
            operBarAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    addQuickLike(4);
                    setOperBarVisible(false, true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            happyBtn.startAnimation(operBarAnim);
        }
    }

    private void onBudClick(View view) {
        startFadeOutAnimation();
        if (operBarAnim != null) {
            operBarAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    addQuickLike(1);
                    setOperBarVisible(false, true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            budBtn.startAnimation(operBarAnim);
        }
    }

    private void onLikeClick(View view) {
        startFadeOutAnimation();
        if (operBarAnim != null) {
            operBarAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    addQuickLike(2);
                    setOperBarVisible(false, true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            likeBtn.startAnimation(operBarAnim);
        }
    }

    /**
     * Closes the bar without clearing replyActId. Activities that are still local only show a tip;
     * others report their id from getActivityId to the share listener.
     */
    private void onShareClick(View view) {
        startFadeOutAnimation();
        if (operBarAnim != null) {
            operBarAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setOperBarVisible(false, false);
                    if (isActivityLocal()) {
                        CommonUI.showTipInfo(activity, R.string.str_act_share_dis_tip);
                        return;
                    }
                    if (shareBtnListener != null) {
                        shareBtnListener.onShareBtnClick(getActivityId());
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            shareBtn.startAnimation(operBarAnim);
        }
    }

    private void onCommentClick(View view) {
        toComment();
    }

    /**
     * Same action as the comment text: opens plain comment input.
     */
    private void onHideCommentClick(View view) {
        toComment();
    }

    /**
     * Edits the activity in replyActId; the bar is then closed with that id cleared.
     */
    private void onEditClick(View view) {
        editActivity(replyActId);
        setOperBarVisible(false, true);
    }

    private boolean isActivityLocal() {
        if (fromLitClass) {
            return LitClassUtils.isLocal(litActivity);
        }
        return ActivityMgr.isLocal(babyActivity);
    }

    /**
     * Starts a plain comment on the current activity: the reply user and name are cleared but
     * replyActId is kept. The bar is closed with clearReplyId false so that id survives for
     * sendComment.
     */
    public void toComment() {
        if (keyBar != null) {
            keyBar.setHintText();
            keyBar.showSoftKeyBoard();
        }
        replyName = null;
        clearReplyTo();
        if (timeline) {
            showCommentBarRestoreComment(replyActId);
        } else {
            setCommentBarVisible(true);
        }
        setOperBarVisible(false, false);
    }

    /**
     * Opens the bar first, because opening clears the text, then fills in any saved draft.
     */
    public void showCommentBarRestoreComment(long commentRecordActId){
        setCommentBarVisible(true);
        restoreComment(commentRecordActId);
    }

    /**
     * The draft box holds a single activity id and text. A matching id restores the text with
     * smiley spans and moves the cursor to its end; any other id drops the stored draft, so a
     * draft survives only until a different activity's bar is opened.
     */
    public void restoreComment(long actId){
        Config config = BTEngine.singleton().getConfig();
        long lastCommentActId = config.getLastCommentActIdFromDraftBox();

        if(lastCommentActId == actId){
            CharSequence content = config.getLastCommentContentFromDraftBox();
            if(content != null && keyBar != null) {
                EditText editText = keyBar.getCommentEt();
                editText.setText(SmileyParser.getInstance().addSmileySpans(activity, content.toString(), false));
                CharSequence text = editText.getText();
                if(text instanceof Spannable){
                    Selection.setSelection((Spannable)text, text.length());
                }
            }
        }else{
            resetSavedComment();
        }
    }

    /**
     * Writes the empty draft only when one is stored, skipping a Config write when the id is
     * already 0.
     */
    public void resetSavedComment(){
        long originalActId = BTEngine.singleton().getConfig().getLastCommentActIdFromDraftBox();
        if(0L != originalActId){
            saveComment(0L, null);
        }
    }


    /**
     * Overwrites both draft fields; passing null content stores no text.
     */
    public void saveComment(long commentRecordActId, String content){
        Config config = BTEngine.singleton().getConfig();
        config.saveLastCommentActIdToDraftBox(commentRecordActId);
        config.saveLastCommentContentToDraftBox(content);
    }

    /**
     * Plays the bar's show animation plus each reaction button's own entry animation.
     */
    private void startOperBarShowAnim() {
        if (operBar != null) {
            Animation operBarAnim = AnimationUtils.loadAnimation(activity, R.anim.timeline_oper_bar_show_anim);
            operBar.startAnimation(operBarAnim);
        }
        if (happyBtn != null) {
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.timeline_happy_anim);
            happyBtn.startAnimation(anim);
        }
        if (budBtn != null) {
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.timeline_bud_anim);
            budBtn.startAnimation(anim);
        }
        if (likeBtn != null) {
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.timeline_like_anim);
            likeBtn.startAnimation(anim);
        }
        if (shareBtn != null) {
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.timeline_share_anim);
            shareBtn.startAnimation(anim);
        }
    }

    /**
     * Same as startOperBarShowAnim except for the bar's own animation.
     */
    private void startBabyOperBarShowAnim() {
        if (operBar != null) {
            Animation operBarAnim = AnimationUtils.loadAnimation(activity, R.anim.baby_dynamic_oper_bar_show_animate);
            operBar.startAnimation(operBarAnim);
        }
        if (happyBtn != null) {
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.timeline_happy_anim);
            happyBtn.startAnimation(anim);
        }
        if (budBtn != null) {
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.timeline_bud_anim);
            budBtn.startAnimation(anim);
        }
        if (likeBtn != null) {
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.timeline_like_anim);
            likeBtn.startAnimation(anim);
        }
        if (shareBtn != null) {
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.timeline_share_anim);
            shareBtn.startAnimation(anim);
        }
    }

    public void setOperBarVisible(boolean visible, boolean clearReplyId) {
        setOperBarVisible(visible, clearReplyId, false);
    }

    /**
     * Changes only on a real state change, so the show animation runs only when the bar was
     * hidden, and replyActId is cleared only when a visible bar is closed with clearReplyId true.
     * Any show of the background also marks the like bar as clicked in Config.
     */
    public void setOperBarVisible(boolean visible, boolean clearReplyId, boolean baby_dynamic) {
        if (operBg != null) {
            if (visible) {
                if (operBg.getVisibility() == View.GONE || operBg.getVisibility() == View.INVISIBLE) {
                    Config config = BTEngine.singleton().getConfig();
                    boolean b = config.isLikeBarClicked();
                    if (!b) {
                        config.setIsLikeBarClicked(true);
                    }
                    operBg.setVisibility(View.VISIBLE);
                }
            } else {
                if (operBg.getVisibility() == View.VISIBLE) {
                    operBg.setVisibility(View.GONE);
                }
            }
        }
        if (operBar != null) {
            if (visible) {
                if (operBar.getVisibility() == View.GONE || operBar.getVisibility() == View.INVISIBLE) {
                    if(baby_dynamic){
                        startBabyOperBarShowAnim();
                    }else {
                        startOperBarShowAnim();
                    }
                    operBar.setVisibility(View.VISIBLE);
                }
            } else {
                if (operBar.getVisibility() == View.VISIBLE) {
                    if (clearReplyId) {
                        clearReplyActId();
                    }
                    operBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Clears the user and comment being replied to but keeps replyActId and replyName.
     */
    public void clearReplyTo() {
        replyTo = 0;
        replyCid = 0;
    }

    private void clearReplyActId() {this.replyActId = 0;}

    /**
     * Edit and hide-comment entries are exclusive: showing edit hides the hide-comment icon, and
     * the reverse. Both icons may be absent from a layout.
     */
    private void updateEditVisibility(boolean show) {
        if (editTv != null) {
            if (show) {
                if (editTv.getVisibility() == View.GONE || editTv.getVisibility() == View.INVISIBLE) {
                    editTv.setVisibility(View.VISIBLE);
                }
            } else {
                if (editTv.getVisibility() == View.VISIBLE) {
                    editTv.setVisibility(View.GONE);
                }
            }
        }
        if(hideCommentIv != null) {
            if(!show){
                if (hideCommentIv.getVisibility() == View.GONE || hideCommentIv.getVisibility() == View.INVISIBLE) {
                    hideCommentIv.setVisibility(View.VISIBLE);
                }
            } else {
                if (hideCommentIv.getVisibility() == View.VISIBLE) {
                    hideCommentIv.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setExpressionVisible(boolean visible) {
        if (keyBar != null) {
            keyBar.setExpressionVisible(visible);
        }
    }

    /**
     * Drops the saved draft before handing the reply target to the host, so the sent text is not
     * restored later.
     */
    private void sendComment() {
        resetSavedComment();
        if (listener != null) {
            listener.addComment(replyActId, replyTo, replyName);
        }
    }

    private void editActivity(long actId){
        if(listener != null){
            listener.editActivity(actId);
        }
    }

    private void addQuickLike(int type) {
        if (listener != null) {
            listener.addQuickLike(type);
        }
    }

    private void setMainBottomBarVisible(boolean visible) {
        if (listener != null) {
            listener.setMainBottomBarVisible(visible);
        }
    }
    private void setTimelineSearchCursorVisible(){
        if(listener != null){
            listener.setTimelineSearchCommentEtCursorVisible();
        }
    }

    private void onCommentEtTouch() {
        if(listener != null){
            listener.onCommentActivityCommentEtTouch();
        }
    }

    /**
     * Uses the measured height, so it is 0 before the comment bar has been measured. Requires the
     * key bar to have a comment bar.
     */
    public int getCommentBarHeight() {
        if (keyBar != null) {
            return keyBar.getCommentBar().getMeasuredHeight();
        }
        return 0;
    }


    /**
     * Keyboard hiding while the emoji panel is open keeps the comment bar, since the user moved to
     * emoji input; otherwise the bar closes and its draft is saved.
     */
    public void onKeyboardHidden() {
        boolean expressionVisible = false;
        if (keyBar != null && keyBar.isExpressionVisible()) {
            expressionVisible = true;
        }
        if (expressionVisible) {
            setCommentBarVisible(true);
        } else {
            setCommentBarVisible(false);
        }
        setEditCursorVisible(false);
    }

    /**
     * Returns true only when it closed an open emoji panel, letting a back press be consumed by
     * that step.
     */
    public boolean checkExpression() {
        boolean expressionVisible = false;
        if (keyBar != null && keyBar.isExpressionVisible()) {
            expressionVisible = true;
        }
        if (expressionVisible) {
            setExpressionVisible(false);
            return true;
        }
        return false;
    }

    /**
     * Handles a tap on a baby activity comment, or on the activity itself when item is null. Own
     * comments get delete, plus copy unless commentType is 1. Others' comments get reply input
     * when submit is true; otherwise commentType 0 gets copy, plus delete when the baby right is
     * 1. The null-item branch sets replyActId to actId and opens a plain comment.
     */
    public void showCommentOper(final ActCommentItem item, long actId, long babyId, boolean submit) {
        EditText editText = null;
        if (keyBar != null) {
            editText = keyBar.getCommentEt();
        }
        if (item != null) {
            BabyData baby = BabyDataMgr.getInstance().getBaby(babyId);
            int babyR = BabyDataUtils.getBabyRight(baby);
            String strDel = activity.getResources().getString(R.string.str_add_new_delete);
            String strCopy = activity.getResources().getString(R.string.str_copy);
            String strEditor = activity.getResources().getString(R.string.full_text);
            int[] types = null;
            String[] values = null;
            if (item.owner == BTEngine.singleton().getUserMgr().getUID()) {
                if (item.commentType == 1) {
                    values = new String[]{strDel};
                    types = new int[]{IListDialogConst.S_TYPE_DELETE};
                } else {
                    values = new String[]{strCopy,strDel};
                    types = new int[]{IListDialogConst.S_TYPE_COPY, IListDialogConst.S_TYPE_DELETE};
                }
            } else {
                if (submit) {
                    if (editText != null) {
                        editText.requestFocus();
                    }
                    showSoftKeyBoard();
                    // The draft lookup uses the comment's activity id, so a draft typed for that
                    // activity comes back when replying.
                    showCommentBarRestoreComment(item.actid);
                    setOperBarVisible(false, false);
                    // Without an owner name the bar is open but the reply fields are left as they
                    // were.
                    if (TextUtils.isEmpty(item.ownerName)) {
                        return;
                    }
                    if (editText != null) {
                        editText.setHint(activity.getResources().getString(R.string.str_comment_submit) + item.ownerName + ":");
                    }
                    replyTo = item.owner;
                    replyCid = item.cid;
                    replyActId = item.actid;
                    replyName = item.ownerName;
                    return;
                } else {
                    if (item.commentType == 0) {
                        if (babyR == 1) {
                            values = new String[]{strCopy, strDel};
                            types = new int[]{IListDialogConst.S_TYPE_COPY, IListDialogConst.S_TYPE_DELETE};
                        } else {
                            values = new String[]{strCopy};
                            types = new int[]{IListDialogConst.S_TYPE_COPY};
                        }
                    }
                }
            }
            final CharSequence text = item.text;
            final long cid = item.cid;
            final String oriText = item.oriText;
            ListDialogConfig ldc = new ListDialogConfig.Builder()
                    .withCanCancel(true)
                    .withTypes(types)
                    .withValues(values)
                    .build();
            // Copy puts the comment text on the clipboard and shows a tip only if that succeeded.
            // Delete works on babyActivity, not on the item, and does nothing when it is null; the
            // wait dialog is shown before the engine call.
            DWDialog.showListDialogV2(activity, ldc, new DWDialog.OnDlgListItemClickListenerV2() {
                @Override
                public void onListItemClickWithType(int type) {
                    switch (type) {
                        case IListDialogConst.S_TYPE_COPY:
                            if(ClipboardUtils.setText(activity, text)) {
                                CommonUI.showTipInfo(activity, R.string.str_article_copy);
                            }
                            break;
                        case IListDialogConst.S_TYPE_DELETE:
                            com.dw.btime.dto.activity.Activity act = babyActivity;
                            if (act == null)
                                return;
                            activity.showWaitDialog();
                            BTEngine.singleton().getActivityMgr().deleteComment(act, cid, year, month, timeline, dynamic);
                            break;
                    }
                    return;
                }
            });
        } else {
            clearReplyTo();
            this.replyActId = actId;
            replyName = null;
            if (editText != null) {
                editText.setHint(R.string.input_comment);
                editText.requestFocus();
            }
            showSoftKeyBoard();
            showCommentBarRestoreComment(replyActId);
            setOperBarVisible(false, false);
        }
    }

    /**
     * Lit class version of showCommentOper. The rules match, except that delete of another user's
     * comment needs class role 1 or 2, and delete goes through LitClassMgr with the litZone flag
     * instead of timeline.
     */
    public void showLitCommentOper(final CommentItem item, long actId, long litClassId, boolean submit){
        EditText editText = null;
        if (keyBar != null) {
            editText = keyBar.getCommentEt();
        }
        if(item != null){
            int role = LitClassUtils.getLitClassRight(BTEngine.singleton().getLitClassMgr().getLitClass(litClassId));
            String strDel = activity.getResources().getString(R.string.str_add_new_delete);
            String strCopy = activity.getResources().getString(R.string.str_copy);
            int[] types = null;
            String[] values = null;
            if (item.owner == BTEngine.singleton().getUserMgr().getUID()) {
                if (item.commentType == 1) {
                    values = new String[]{strDel};
                    types = new int[]{IListDialogConst.S_TYPE_DELETE};
                } else {
                    values = new String[]{strCopy,strDel};
                    types = new int[]{IListDialogConst.S_TYPE_COPY, IListDialogConst.S_TYPE_DELETE};
                }
            } else {
                if (submit) {
                    if (editText != null) {
                        editText.requestFocus();
                    }
                    showSoftKeyBoard();
                    showCommentBarRestoreComment(item.actid);
                    setOperBarVisible(false, false);
                    if (TextUtils.isEmpty(item.ownerName)) {
                        return;
                    }
                    if (editText != null) {
                        editText.setHint(activity.getResources().getString(R.string.str_comment_submit) + item.ownerName + ":");
                    }
                    replyTo = item.owner;
                    replyCid = item.cid;
                    replyActId = item.actid;
                    replyName = item.ownerName;
                    return;
                } else {
                    if (item.commentType == 0) {
                        if (role == 1 || role == 2) {
                            values = new String[]{strCopy, strDel};
                            types = new int[]{IListDialogConst.S_TYPE_COPY, IListDialogConst.S_TYPE_DELETE};
                        } else {
                            values = new String[]{strCopy};
                            types = new int[]{IListDialogConst.S_TYPE_COPY};
                        }
                    }
                }
            }
            final CharSequence text = item.text;
            final long cid = item.cid;
            final String oriText = item.oriText;
            ListDialogConfig ldc = new ListDialogConfig.Builder()
                    .withCanCancel(true)
                    .withTypes(types)
                    .withValues(values)
                    .build();
            DWDialog.showListDialogV2(activity, ldc, new DWDialog.OnDlgListItemClickListenerV2() {
                @Override
                public void onListItemClickWithType(int type) {
                    BTEngine engine = BTEngine.singleton();
                    LitClassMgr mgr = engine.getLitClassMgr();
                    switch (type) {
                        case IListDialogConst.S_TYPE_COPY:
                            if(ClipboardUtils.setText(activity, text)) {
                                CommonUI.showTipInfo(activity, R.string.str_article_copy);
                            }
                            break;
                        case IListDialogConst.S_TYPE_DELETE:
                            Activity act = litActivity;
                            if (act == null)
                                return;
                            activity.showWaitDialog();
                            mgr.deleteComment(act, cid, year, month, litZone, dynamic);
                            break;
                    }
                    return;
                }
            });
        } else {
            clearReplyTo();
            this.replyActId = actId;
            replyName = null;
            if (editText != null) {
                editText.setHint(R.string.input_comment);
                editText.requestFocus();
            }
            showSoftKeyBoard();
            showCommentBarRestoreComment(replyActId);
            setOperBarVisible(false, false);
        }
    }

    /**
     * Opens the share recorder for the current activity, sending the lit or baby activity by
     * fromLitClass; the caller's aid goes under the "bid" key. The result returns to the host's
     * onActivityResult with the share request code.
     */
    public void share2Timeline(long aid) {
        if(activity != null) {
            Intent intent = new Intent(activity, AddShareRecorder.class);
            intent.putExtra("from_activity_share", true);
            intent.putExtra("bid", aid);
            intent.putExtra("from_lit_class", fromLitClass);
            intent.putExtra("timeline_share_type", 0);
            if(fromLitClass) {
                intent.putExtra("activity_content", litActivity);
            } else {
                intent.putExtra("activity_content", babyActivity);
            }
            activity.startActivityForResult(intent, CommonUI.REQUEST_CODE_SHARE_TO_TIMELNE);
        }
    }

    /**
     * An explicit page name wins; otherwise the host's page name with id, or null when both are
     * empty.
     */
    private String getPageName() {
        if (!TextUtils.isEmpty(this.pageName)) {
            return this.pageName;
        } else if (activity != null && !TextUtils.isEmpty(activity.getPageNameWithId())) {
            return activity.getPageNameWithId();
        }
        return null;
    }

    public void setOnShareBtnClickListener(OnShareBtnClickListener listener) {
        this.shareBtnListener = listener;
    }

    public SoftKeyInputHelper getSoftKeyInputHelper() {
        return softKeyInputHelper;
    }

    private boolean isStatusBarOffset() {
        return statusBarOffset;
    }

    /**
     * Acts only while the emoji panel is shown, so a plain keyboard state is left alone.
     */
    public void hideEmojiKeyboard(){
        if(keyBar != null && keyBar.isEmojiShow()){
            setCommentBarVisible(false);
        }
    }
}
