/*
 * Shows one community user's homepage. The header is a personal or a brand layout, above a
 * collapsing app bar that doubles as pull-to-refresh through its spring behavior, and a ViewPager
 * with one tab per category. onCreate reads the uid, type and category id from the intent and asks
 * CommunityMgr for the home info. The "/community/brand/user/info/get" receiver handles each
 * reply: while categories is still null it inflates a head stub and binds the pager; otherwise it
 * only rebinds the header. The app bar height is rebuilt from base dimensions plus tab, fail-tip
 * and counter-row heights and passed to springBehavior each time. requestId and refreshing
 * together stop overlapping requests.
 */
package com.dw.btime.community.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.FlowLayout;
import com.dw.btime.base_library.view.TabLayout;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.bridge.utils.CommunityUtils;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.MyCommunityFragmentPager;
import com.dw.btime.community.config.CommunityExinfo;
import com.dw.btime.community.controller.fragment.MyCommunityHomeFragment;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.community.view.CommunityHomepageShareDialog;
import com.dw.btime.community.view.OnTabFragmentCallback;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.notify.DWNotificationDialog;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.config.utils.ConfigLocationUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.utils.DWShareUtils;
import com.dw.btime.dto.audit.Complain;
import com.dw.btime.dto.community.BrandUser;
import com.dw.btime.dto.community.BrandUserInfoRes;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.community.UserInfoCategory;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.provider.utils.ProviderCommunityUtils;
import com.dw.btime.share.ShareMgr;
import com.dw.btime.share.ShareParams;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.V;
import com.dw.router.QbbRouter;
import com.dw.router.obj.RouteUrl;
import com.dw.uc.dto.UserData;
import com.dw.uc.mgr.UserDataMgr;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.AppBarLayoutSpringBehavior;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MyCommunityActivity extends CommunityDetailBaseActivity{
    private View infoView;
    private ImageView avatarView;
    private int avatarWidth;
    private int avatarHeight;
    /**
     * 0 before any avatar load, 1 while a load started by loadAvatar is pending, 2 once a circular
     * bitmap is shown, 3 after a failure. avatarTarget ignores every callback unless the state is
     * 1, so a result arriving after the load has settled changes nothing.
     */
    private int avatarLoadState;
    private MonitorTextView nameText;
    private TextView birthText;
    private FlowLayout numFlowLayout;
    private TextView followNumText;
    private TextView fansNumText;
    private TextView collectNumText;
    private TextView questionNumText;
    private TextView followButton;
    private MonitorTextView questionLabelText;
    private View collectNumView;
    private View questionNumView;

    private AppBarLayout appBar;
    private View gradualView;
    /**
     * Read from a dimension in onCreate and replaced in initBrandHead with the brand height.
     * show/hideFailTipLayout and adjustLayoutNoTabs rebuild the app bar height from this base
     * value.
     */
    private int appBarHeight;
    private int brandAppBarHeight;
    private ImageView coverImage;
    private ImageView moreButton;
    private TabLayout tabLayout;
    private int tabLayoutHeight;
    /**
     * Base bottom margin of the cover used by adjustLayoutNoTabs and the fail-tip layouts;
     * initBrandHead overwrites it with 84dp so brand pages compute from their own base.
     */
    private int coverMarginBottom;
    private int infoMarginBottom;
    private int uploadFailTipHeight;
    private int uploadFailTipMarginBottom;
    private TextView interactionText;
    private TextView readingText;
    private ViewPager viewPager;
    private ViewStub personalHeadStub;
    private ViewStub brandHeadStub;
    /**
     * Recomputed from brandUser.getBrand() > 0 on every successful reply. It selects the head
     * stub, the follow-button styling in onUserFollow, and whether the more button is hidden on
     * one's own brand page.
     */
    private boolean isBrand;
    private CollapsingToolbarLayout collapsingToolbar;
    private View titleLayout;
    private ImageView backButton;
    private View titleBarLine;
    private MonitorTextView titleText;
    private AppBarLayoutSpringBehavior springBehavior;
    private View loadingView;
    private View failTipView;
    private BitmapDrawable whiteMoreDrawable;
    private BitmapDrawable blackMoreDrawable;
    private BitmapDrawable loadingDrawable;
    private long communityCategoryId;
    private int entryType;
    private boolean canChat;

    private CommunityHomepageShareDialog shareDialog;
    private BrandUser brandUser;
    private User user;
    private String gender;
    /**
     * Stays null until a successful reply carries a category list. Receivers, onResume and
     * refreshCurrentTab use a non-null, non-empty list as the sign that the header and pager have
     * been built.
     */
    private List<UserInfoCategory> categories;
    private MyCommunityFragmentPager fragmentPager;
    private int followCount;
    private int fansCount;
    private int collectNum;
    private int questionCount;
    /**
     * 0 shows the str_community_follow label and lets the button send a follow request. 1 shows
     * str_community_followed and 2 shows str_community_floow_each; both make the button open the
     * unfollow dialog instead.
     */
    private int followState = 0;
    /**
     * Raw, uncropped bitmap from the last successful avatar load. shareHomepage uses it as the
     * share thumbnail, so it stays null until the avatar has loaded.
     */
    private Bitmap avatarBitmap;
    /**
     * True from refresh() until the info reply arrives. While set, a second pull is refused and
     * springCallback stops turning the more button into the loading spinner.
     */
    private boolean refreshing;

    private int postNum;


    //title bar
    private int titleAlpha = -1;
    /**
     * Created lazily by startRefreshAnimation and reused for each refresh. springCallback checks
     * hasEnded() so it does not swap the icon back while the spin is still running.
     */
    private RotateAnimation refreshAnimation;

    @Override
    public String getPageName() {
        return "Community_User_Info";
    }

    /**
     * Non-zero while a home-info request is outstanding. refresh() refuses to start another one,
     * the reply handler accepts only the matching id and resets this to 0, and onDestroy cancels a
     * request that is still pending.
     */
    private int requestId = 0;

    /**
     * Opens the logged-in user's own homepage. It goes through the overloads with type -1,
     * category id 0 and no remind dialog.
     */
    public static void open(Context context){
        Intent intent = MyCommunityActivity.buildIntent(context, UserDataMgr.getInstance().getUID());
        context.startActivity(intent);
    }

    public static Intent buildIntent(Context context, long userId) {
        return buildIntent(context, userId, -1, false);
    }

    public static Intent buildIntent(Context context, long userId, boolean showRemindDialog) {
        return buildIntent(context, userId, -1, showRemindDialog);
    }

    public static Intent buildIntent(Context context, long userId, int type, boolean showRemindDialog) {
        return buildIntent(context, userId, 0, type, showRemindDialog);
    }

    /**
     * Every buildIntent overload ends here. onCreate reads the "uid", "type" and
     * "community_category_id" extras back; it defaults type to 0 only when the extra is missing,
     * whereas the shorter overloads pass -1 explicitly.
     */
    public static Intent buildIntent(Context context, long userId, long communityCategoryId, int type,
                                     boolean showRemindDialog) {
        Intent intent = new Intent(context, MyCommunityActivity.class);
        intent.putExtra("uid", userId);
        intent.putExtra("type", type);
        intent.putExtra("community_category_id", communityCategoryId);
        intent.putExtra("extra_show_remind_dialog", showRemindDialog);
        return intent;
    }

    /**
     * Receives the brand background requested by loadCover and puts it straight into the cover
     * image.
     */
    private ITarget<Drawable> coverTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable drawable, int requestCode) {
            coverImage.setImageDrawable(drawable);
        }
    };

    /**
     * On a BitmapDrawable it keeps the raw bitmap for sharing, shows a circular copy, and on
     * personal pages also blurs the avatar into the cover. An out-of-memory error from either
     * step, or a non-bitmap drawable, sets state 3 and puts the default cover resource in place
     * instead.
     */
    private ITarget<Drawable> avatarTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable drawable, int requestCode) {
            // Ignores the result unless a load is still pending (state 1), so a late callback
            // cannot overwrite an avatar or cover that has already been settled.
            if(avatarLoadState != 1){
                return;
            }
            if(drawable instanceof BitmapDrawable) {
                avatarBitmap = ((BitmapDrawable) drawable).getBitmap();
                try {
                    avatarView.setImageBitmap(DWBitmapUtils.getCircleBitmap(avatarBitmap, 0));
                    avatarLoadState = 2;
                    if(!isBrand)
                    {
                        setBlurredCover(avatarBitmap);
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    avatarLoadState = 3;
                    coverImage.setImageResource(R.drawable.bg_community_own_head);
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                    avatarLoadState = 3;
                    coverImage.setImageResource(R.drawable.bg_community_own_head);
                }
            }else{
                avatarLoadState = 3;
                coverImage.setImageResource(R.drawable.bg_community_own_head);
            }
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int requestCode) {

        }

        // A failed avatar load shows the gender-based default avatar. The cover is left as it is,
        // unlike the failure paths in loadResult.
        @Override
        public void loadError(Drawable drawable, int requestCode) {
            if(avatarLoadState != 1){
                return;
            }
            setDefaultAvatar(gender);
            avatarLoadState = 3;
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarFlag(16711695);
        setContentView(R.layout.activity_my_community);
        appBarHeight = getResources().getDimensionPixelOffset(R.dimen.community_appbar_layout_height);
        brandAppBarHeight = getResources().getDimensionPixelOffset(R.dimen.community_brand_appbar_layout_height);
        tabLayoutHeight = getResources().getDimensionPixelOffset(R.dimen.community_tablayout_height);
        coverMarginBottom = getResources().getDimensionPixelOffset(R.dimen.community_cover_margin_bottom);
        infoMarginBottom = getResources().getDimensionPixelOffset(R.dimen.community_info_margin_bottom);
        uploadFailTipHeight = getResources().getDimensionPixelOffset(R.dimen.community_upload_fail_tip_height);
        uploadFailTipMarginBottom = getResources().getDimensionPixelOffset(R.dimen.community_upload_fail_tip_margin_bottom);
        // A missing uid extra becomes 0, and the reply handler then matches only messages whose
        // "uid" is also 0.
        mUid = getIntent().getLongExtra("uid", 0);
        entryType = getIntent().getIntExtra("type", 0);
        communityCategoryId = getIntent().getLongExtra("community_category_id", 0);

        avatarWidth = getResources().getDimensionPixelSize(R.dimen.community_own_avatar_width);
        avatarHeight = getResources().getDimensionPixelSize(R.dimen.community_own_avatar_height);
        whiteMoreDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_titlebar_more_white));
        blackMoreDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_titlebar_more_black));
        loadingDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.topic_tag_loading));

        initTitleBar();
        updateTitleAlpha(0);
        setState(1, false, true, true);
        requestId = CommunityMgr.getInstance().requestCommunityBrandUserHomeInfo(mUid, communityCategoryId, entryType);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The upload check waits until categories is non-empty because show/hideFailTipLayout
        // resize infoView, which exists only after a head stub has been inflated during the first
        // successful reply.
        if(viewPager != null && fragmentPager != null && categories != null && !categories.isEmpty()){
            checkUploadStatus();
        }
        // Passes a different code to the notification check when the notification dialog's
        // recorded origin is FROM_NEW_QUESTION.
        if(DWNotificationDialog.getFrom() == DWNotificationDialog.FROM_NEW_QUESTION){
            CommunityUtils.checkNotification(this, getPageNameWithId(), 3);
        }else {
            CommunityUtils.checkNotification(this, getPageNameWithId(), 2);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels an info request that is still outstanding so its reply is not delivered to a
        // destroyed page.
        if (requestId != 0) {
            CommunityMgr.getInstance().cancelRequest(requestId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        if (CommunityExinfo.REQUEST_CODE_TO_COMMUNITY_POST_LIST == requestCode) {
            if (data != null) {
                int collectNum = data.getIntExtra("community_collect_num", -1);
                updateCollectNum(collectNum);
            }
        } else if(CommunityExinfo.REQUEST_CODE_TO_COMMUNITY_USER_LIST == requestCode){
            if(data != null){
                boolean isFromFollow = data.getBooleanExtra("community_from_follow", false);
                int fansNum = data.getIntExtra("community_fans_num", -1);
                int followNum = data.getIntExtra("community_follow_num", -1);
                if(isFromFollow){
                    updateFollowNum(followNum);
                }else{
                    updateFansNum(fansNum);
                }
            }
        } else if (ConfigCommonUtils.REQUEST_CODE_TO_NAME_FIXED == requestCode) {
            // When the returned fixAction is 1, opens the new-topic screen in comment mode for the
            // returned post id. That id falls back to 0 when no data came back.
            long communityPostId;
            int fixAction = -1;
            if (data != null) {
                fixAction = data.getIntExtra("from_community_fix_action", -1);
                communityPostId = data.getLongExtra("id", 0);
            } else {
                communityPostId = 0;
            }

            if (1 == fixAction) {
                Intent intent = new Intent(this, CommunityNewTopicActivity.class);
                intent.putExtra("community_from_comment", true);
                intent.putExtra("community_post_id", communityPostId);
                startActivity(intent);
            }
        } else if (CommunityExinfo.REQUEST_CODE_TO_NEW_TOPIC == requestCode) {
            // After a post is published, switches to the first category whose type is 0. The
            // matching fragment, if it is a MyCommunityHomeFragment, reloads its cached and local
            // items so the new post appears.
            selectDefaultTab();
            if(ArrayUtils.isNotEmpty(categories)){
                int index = 0;
                for (; index < categories.size(); index++) {
                    UserInfoCategory category = categories.get(index);
                    if(category != null && category.getType() != null && category.getType() == 0){
                        break;
                    }
                }
                if(fragmentPager != null){
                    Fragment fragment = fragmentPager.getItem(index);
                    if(fragment instanceof MyCommunityHomeFragment){
                        ((MyCommunityHomeFragment) fragment).reloadCacheAndLocal();
                    }
                }
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/community/brand/user/info/get",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // Drops replies meant for another uid's page and stale replies whose
                        // request id does not match requestId.
                        Bundle bundle = msg.getData();
                        long uid = bundle.getLong("uid", 0);
                        int type = bundle.getInt("type");
                        if (uid != mUid) return;
                        if (!ConfigCommonUtils.isRequestIdOk(requestId, msg)) return;
                        // Clears refreshing and requestId before looking at success, so a failed
                        // reply also re-enables pull-to-refresh and stops the spinner.
                        refreshing = false;
                        requestId = 0;
                        stopRefreshAnimation();
                        if (isMessageOK(msg)) {
                            DWViewUtils.setViewGone(loadingView);
                            BrandUserInfoRes result = (BrandUserInfoRes) msg.obj;
                            if (result != null) {
                                // Only the first successful response (categories still null)
                                // inflates a header stub, binds the pager and picks the start tab.
                                // Later responses come from pull-to-refresh and only rebind the
                                // header text and counts. fragmentPager is always set by
                                // initTitleBar, so categories is the real gate.
                                if(categories == null && fragmentPager != null){
                                    brandUser = result.getUser();
                                    if(brandUser != null){
                                        isBrand = V.ti(brandUser.getBrand()) > 0;
                                    }
                                    if (isBrand) {
                                        initBrandHead();
                                        bindBrandInfo();
                                    } else {
                                        initPersonalHead();
                                        bindPersonalInfo();
                                    }
                                    mLogTrack = brandUser.getLogTrackInfo();
                                    mLogTrackInfo = brandUser.getLogTrackInfo();
                                    AliAnalytics.logCommunityV3(getPageNameWithId(), "Community_View_User", mLogTrackInfo);
                                    List<UserInfoCategory> newCategories = result.getCategoryList();
                                    // With zero or one category the tab strip is hidden and the
                                    // header shrunk. This happens before categories is assigned
                                    // and the pager bound, so later layout math sees the tab
                                    // layout as gone.
                                    if(newCategories == null || newCategories.size() <= 1){
                                        adjustLayoutNoTabs();
                                    }
                                    categories = newCategories;
                                    bindPager();
                                    if(ArrayUtils.isNotEmpty(categories)) {
                                        // Keeps every tab's fragment alive; for example, 3
                                        // categories give an offscreen limit of 2, so switching
                                        // tabs does not recreate any page.
                                        viewPager.setOffscreenPageLimit(categories.size() - 1);
                                        fragmentPager.setCategories(type, categories);
                                        fragmentPager.notifyDataSetChanged();
                                    }
                                    // Starts on the first category flagged as default, or on tab 0
                                    // when none is flagged.
                                    if(ArrayUtils.isNotEmpty(categories)) {
                                        boolean set = false;
                                        for(int i = 0; i < categories.size(); i++){
                                            UserInfoCategory category = categories.get(i);
                                            if(V.tb(category.getDefault())){
                                                viewPager.setCurrentItem(i);
                                                set = true;
                                                break;
                                            }
                                        }
                                        if(!set){
                                            viewPager.setCurrentItem(0);
                                        }
                                    }
                                    // First upload check now that the header exists, so the fail
                                    // tip can be shown straight away if local uploads are pending.
                                    checkUploadStatus();
                                }else {
                                    brandUser = result.getUser();
                                    if(brandUser != null){
                                        isBrand = V.ti(brandUser.getBrand()) > 0;
                                    }
                                    if (isBrand) {
                                        bindBrandInfo();
                                    } else {
                                        bindPersonalInfo();
                                    }
                                }
                                // Read on every successful reply, first or refresh. showMoreDialog
                                // offers the chat entry only when this is true.
                                canChat = V.ti(result.getCanChat()) == 1;
                            }
                        } else {
                            // On failure the empty view is shown only if nothing has loaded yet;
                            // after a failed refresh the existing content stays. The user sees the
                            // server error when the network is up, or a network tip otherwise.
                            if(categories == null) {
                                DWViewUtils.setViewGone(mProgress);
                                DWViewUtils.setEmptyViewVisible(mEmpty, MyCommunityActivity.this, true, true);
                            }
                            if(DWNetWorkUtils.networkIsAvailable(MyCommunityActivity.this)){
                                ConfigCommonUtils.showError(MyCommunityActivity.this, BaseActivity.getErrorInfo(msg));
                            }else {
                                ConfigCommonUtils.showTipInfo(MyCommunityActivity.this, R.string.err_network);
                            }
                        }
                    }
                }
        );
        // A post upload change for this page's uid re-checks the fail tip, but only once the
        // header and pager exist.
        registerMessageReceiver("MSG.COMMUNITY_POST.UPLOAD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long uid = bundle.getLong("uid", 0);
                if (uid != mUid) return;
                if(categories != null && !categories.isEmpty()) {
                    checkUploadStatus();
                }
            }
        });
        // Same handling as post uploads, for answer uploads, since checkUploadStatus counts both
        // kinds of pending item.
        registerMessageReceiver("MSG.IDEA_ANSWER.UPLOAD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long uid = bundle.getLong("uid", 0);
                if (uid != mUid) return;
                if(categories != null && !categories.isEmpty()) {
                    checkUploadStatus();
                }
            }
        });
        // Only the owner's own page counts new questions. It needs a success message and the
        // personal-head views, which brand pages do not create. It adds one to the count,
        // re-renders the number and its plural label, and resizes the header because the counter
        // row may reflow.
        registerMessageReceiver("IDEA_QUESTION_ADD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (!isSelf(mUid)) return;
                if (isMessageOK(msg) && questionNumView != null && questionNumText != null) {
                    questionCount += 1;
                    if (questionCount <= 0) {
                        DWViewUtils.setViewGone(questionNumView);
                    } else {
                        DWViewUtils.setViewVisible(questionNumView);
                    }
                    questionNumText.setText(ConfigUtils.getCommunityFormatNum(MyCommunityActivity.this, questionCount));
                    questionLabelText.setText(getResources().getQuantityString(R.plurals.str_community_own_topic_question,
                            ConfigCommonUtils.checkPlurals(questionCount)));
                    refreshHeaderHeight();
                }
            }
        });
    }

    /**
     * Looks for the first category whose type is 0. The pager moves only when one is found, its
     * index lies within the adapter's page count, and it is not already the current page.
     */
    private void selectDefaultTab(){
        int index = -1;
        if(categories != null && !categories.isEmpty()){
            for (int i = 0; i < categories.size(); i++) {
                UserInfoCategory category = categories.get(i);
                if(category != null && category.getType() != null && category.getType() == 0){
                    index = i;
                    break;
                }
            }
        }
        if(viewPager != null && index >= 0 && index < fragmentPager.getCount() && viewPager.getCurrentItem() != index){
            viewPager.setCurrentItem(index);
        }
    }

    @Override
    protected void checkUploadStatus() {
        Integer[] answerLocalState = QbbRouter.with().build("qbb6url://parent/provider").forProvider()
                .callMethod(null, "getAnswerLocalState", Integer[].class);
        int answerLocalNum = answerLocalState != null? answerLocalState[1] : 0;
        int[] postLocalState = CommunityMgr.getInstance().getPostLocalState();
        int postLocalNum = postLocalState[1];
        if (answerLocalNum > 0 || postLocalNum > 0) {
            if (!DWViewUtils.isViewVisible(failTipView)) {
                UserData user = UserDataMgr.getInstance().getUser();
                if (user == null) return;
                // A user with no UID is given -1, which cannot match a real page uid, so the tip
                // stays hidden.
                long uid = user.getUID() != null ? user.getUID() : -1;
                if (uid == mUid) {
                    showFailTipLayout();
                }
            }
        } else if (DWViewUtils.isViewVisible(failTipView)) {
            hideFailTipLayout();
        }
    }

    /**
     * Does nothing during a refresh or before the first load. Otherwise it refreshes using the
     * current tab fragment's cid and type, and starts the spinner only if refresh() accepted the
     * request.
     */
    private void refreshCurrentTab(){
        if(refreshing || categories == null || viewPager == null || fragmentPager == null){
            return;
        }
        int position = viewPager.getCurrentItem();
        Fragment fragment = fragmentPager.getItem(position);
        if(fragment instanceof OnTabFragmentCallback){
            OnTabFragmentCallback callback = (OnTabFragmentCallback) fragment;
            if (refresh(callback.getCid(), callback.getType())) {
                startRefreshAnimation();
            }
        }
    }

    /**
     * Binds the title bar, the back buttons, the loading, empty and fail-tip views, the spring
     * callbacks and the page-change logger, and creates fragmentPager. From API 21 on, the title
     * bar grows by the status-bar height and is padded down by it. For example, a 48px bar with a
     * 24px status bar becomes 72px tall with its content starting at 24px.
     */
    private void initTitleBar() {
        collapsingToolbar = (CollapsingToolbarLayout)findViewById(R.id.toolbar_layout);
        titleLayout = findViewById(R.id.title_layout);
        DWViewUtils.setOnTouchListenerReturnTrue(titleLayout);
        titleText = (MonitorTextView)findViewById(R.id.tv_my_community_title);
        titleBarLine = findViewById(R.id.view_title_bar_line);
        backButton = (ImageView)findViewById(R.id.img_my_community_back);
        View.OnClickListener backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        backButton.setOnClickListener(backClickListener);
        View backExtendView = findViewById(R.id.img_my_community_back_2);
        int statusBarHeight = BTScreenUtils.getStatusBarHeight(this);
        // The second back target is pushed below the status bar only where the title bar is drawn
        // under it.
        if(Build.VERSION.SDK_INT >= 21){
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) backExtendView.getLayoutParams();
            lp.topMargin = statusBarHeight;
            backExtendView.setLayoutParams(lp);
        }
        backExtendView.setOnClickListener(backClickListener);
        moreButton = (ImageView)findViewById(R.id.img_my_community_more);
        moreButton.setImageResource(R.drawable.ic_titlebar_more_white);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreDialog(MyCommunityActivity.this.isSelf(mUid));
            }
        });

        loadingView = findViewById(R.id.layout_loading_view);
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        DWViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        DWViewUtils.setOnTouchListenerReturnTrue(mProgress);
        if(Build.VERSION.SDK_INT >= 21){
            ViewGroup.LayoutParams lp = titleLayout.getLayoutParams();
            lp.height = getResources().getDimensionPixelOffset(R.dimen.title_bar_height) + statusBarHeight;
            titleLayout.setLayoutParams(lp);
            titleLayout.setPadding(0, statusBarHeight, 0, 0);
        }else{
            titleLayout.setPadding(0, 0, 0, 0);
        }
        coverImage = (ImageView)findViewById(R.id.img_community_own_head_view_cover);
        personalHeadStub = (ViewStub)findViewById(R.id.viewstub_persional_my_community_head);
        brandHeadStub = (ViewStub)findViewById(R.id.viewstub_brand_my_community_head);
        gradualView = findViewById(R.id.view_gradual);//渐变
        failTipView = findViewById(R.id.view_my_community_fail_tip);
        failTipView.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyCommunityActivity.this, CommunityFailedListActivity.class);
                startActivityForResult(intent, CommunityExinfo.REQUEST_CODE_TO_COMMUNITY_FAILED_LIST);
            }
        }));

        appBar = (AppBarLayout)findViewById(R.id.app_bar);
        // The spring behavior comes from the app bar's CoordinatorLayout params. Every later
        // height change is pushed to it through manualSetHeaderHeight.
        springBehavior = (AppBarLayoutSpringBehavior) ((CoordinatorLayout.LayoutParams) appBar.getLayoutParams()).getBehavior();
        if(springBehavior != null){
            springBehavior.setSpringOffsetCallback(new AppBarLayoutSpringBehavior.SpringOffsetCallback() {
                private int springOffset;

                @Override
                public void springCallback(int offset) {
                    this.springOffset = offset;
                    DWViewUtils.setViewVisible(moreButton);
                    if(offset > 10 && !refreshing){
                        if(moreButton.getDrawable() != loadingDrawable){
                            moreButton.setImageDrawable(loadingDrawable);
                        }
                        moreButton.setRotation(offset / 150.0f * 365);
                    }else if(offset < 10 && (refreshAnimation == null || refreshAnimation.hasEnded())){
                        if(isBrand && isSelf(mUid)){
                            DWViewUtils.setViewGone(moreButton);
                        }else if(titleAlpha < 127){
                            if(moreButton.getDrawable() != whiteMoreDrawable){
                                moreButton.setImageDrawable(whiteMoreDrawable);
                            }
                        }else{
                            if(moreButton.getDrawable() != blackMoreDrawable){
                                moreButton.setImageDrawable(blackMoreDrawable);
                            }
                        }
                        moreButton.setRotation(0);
                    }
                }

                @Override
                public void onScroll() {
                    int offset = appBar.getTop();
                    float height = (float)appBar.getHeight()/2.5f;
                    updateTitleAlpha((int) (Math.abs(offset)/height*255));
                }

                @Override
                public void recover() {
                    if (springOffset > 150) {
                        refreshCurrentTab();
                    }
                    springOffset = Integer.MIN_VALUE;
                    if(!refreshing){
                        if(isBrand && isSelf(mUid)){
                            //暂时不做处理
                        }else if(titleAlpha < 127){
                            // When no refresh started, the icon goes back to the resting drawable,
                            // with the same alpha split that updateTitleAlpha uses.
                            whiteMoreDrawable.mutate().setAlpha(255 - titleAlpha);
                            if(moreButton.getDrawable() != whiteMoreDrawable){
                                moreButton.setImageDrawable(whiteMoreDrawable);
                            }
                        }else{
                            blackMoreDrawable.mutate().setAlpha(titleAlpha);
                            if(moreButton.getDrawable() != blackMoreDrawable){
                                moreButton.setImageDrawable(blackMoreDrawable);
                            }
                        }
                        moreButton.setRotation(0);
                    }
                }
            });
        }
        viewPager = (ViewPager)findViewById(R.id.vp_my_community);
        // Logs each tab switch with that category's own track info, once categories are loaded.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if(categories != null && !categories.isEmpty()){
                    UserInfoCategory category = categories.get(position);
                    if(category != null){
                        addLog(null, null, "Switch", category.getLogTrackInfo());
                    }
                }
            }
        });
        // Created here for this uid but attached to the ViewPager only in bindPager. A non-null
        // fragmentPager therefore does not mean the pager has data.
        fragmentPager = new MyCommunityFragmentPager(getSupportFragmentManager(), this, mUid);
        tabLayout = (TabLayout)findViewById(R.id.tabs);
    }


    /**
     * Called from the first-load branch of the reply handler; it links the tab strip to the pager
     * so tabs mirror the adapter's pages.
     */
    private void bindPager() {
        viewPager.setAdapter(fragmentPager);
        tabLayout.setupWithViewPager(viewPager);
    }


    /**
     * Hides the tabs and removes the tab height from the cover margin, the info margin, the app
     * bar height and the toolbar's minimum height. The fail-tip height is added back while the tip
     * is visible. For example, appBarHeight 600, tabs 120 and a visible 80px tip give 560. It
     * needs infoView, so it must run after a head stub is inflated.
     */
    private void adjustLayoutNoTabs(){
        DWViewUtils.setViewGone(tabLayout);
        ViewGroup.MarginLayoutParams coverLayoutParams = (ViewGroup.MarginLayoutParams) coverImage.getLayoutParams();
        coverLayoutParams.bottomMargin = coverMarginBottom - tabLayoutHeight;
        if(DWViewUtils.isViewVisible(failTipView)){
            coverLayoutParams.bottomMargin += uploadFailTipHeight;
        }
        coverImage.setLayoutParams(coverLayoutParams);
        gradualView.setLayoutParams(coverLayoutParams);
        ViewGroup.MarginLayoutParams llMyCommunityHeadViewLayoutParams = (ViewGroup.MarginLayoutParams) infoView.getLayoutParams();
        llMyCommunityHeadViewLayoutParams.bottomMargin = infoMarginBottom - tabLayoutHeight;
        if(DWViewUtils.isViewVisible(failTipView)){
            llMyCommunityHeadViewLayoutParams.bottomMargin += uploadFailTipHeight;
        }
        infoView.setLayoutParams(llMyCommunityHeadViewLayoutParams);
        ViewGroup.LayoutParams layoutParams = appBar.getLayoutParams();
        layoutParams.height = appBarHeight - tabLayoutHeight;
        if(DWViewUtils.isViewVisible(failTipView)){
            layoutParams.height += uploadFailTipHeight;
        }
        appBar.setLayoutParams(layoutParams);
        // The spring behavior is given every new header height along with the layout params.
        springBehavior.manualSetHeaderHeight(layoutParams.height);

        int height = getResources().getDimensionPixelOffset(R.dimen.community_tool_bar_height);
        collapsingToolbar.setMinimumHeight(height - tabLayoutHeight);
    }

    /**
     * Rebuilds each size from its base value rather than adjusting the current one, so repeated
     * calls do not pile up: base plus tip height, minus the tab height when the tabs are gone.
     */
    private void showFailTipLayout(){
        DWViewUtils.setViewVisible(failTipView);
        ViewGroup.MarginLayoutParams coverLayoutParams = (ViewGroup.MarginLayoutParams) coverImage.getLayoutParams();
        coverLayoutParams.bottomMargin = coverMarginBottom + uploadFailTipHeight;
        if(!DWViewUtils.isViewVisible(tabLayout)){
            coverLayoutParams.bottomMargin -= tabLayoutHeight;
        }
        coverImage.setLayoutParams(coverLayoutParams);
        gradualView.setLayoutParams(coverLayoutParams);
        ViewGroup.MarginLayoutParams llMyCommunityHeadViewLayoutParams = (ViewGroup.MarginLayoutParams) infoView.getLayoutParams();
        llMyCommunityHeadViewLayoutParams.bottomMargin = infoMarginBottom + uploadFailTipHeight;
        if(!DWViewUtils.isViewVisible(tabLayout)){
            llMyCommunityHeadViewLayoutParams.bottomMargin -= tabLayoutHeight;
        }
        infoView.setLayoutParams(llMyCommunityHeadViewLayoutParams);
        ViewGroup.LayoutParams layoutParams = appBar.getLayoutParams();
        layoutParams.height = appBarHeight + uploadFailTipHeight;
        if(!DWViewUtils.isViewVisible(tabLayout)){
            layoutParams.height -= tabLayoutHeight;
        }
        appBar.setLayoutParams(layoutParams);
        springBehavior.manualSetHeaderHeight(layoutParams.height);
    }

    /**
     * Same formula as showFailTipLayout without the tip height: base value, minus the tab height
     * when the tabs are hidden.
     */
    private void hideFailTipLayout(){
        DWViewUtils.setViewGone(failTipView);
        ViewGroup.MarginLayoutParams coverLayoutParams = (ViewGroup.MarginLayoutParams) coverImage.getLayoutParams();
        coverLayoutParams.bottomMargin = coverMarginBottom;
        if(!DWViewUtils.isViewVisible(tabLayout)){
            coverLayoutParams.bottomMargin -= tabLayoutHeight;
        }
        coverImage.setLayoutParams(coverLayoutParams);
        gradualView.setLayoutParams(coverLayoutParams);
        ViewGroup.MarginLayoutParams llMyCommunityHeadViewLayoutParams = (ViewGroup.MarginLayoutParams) infoView.getLayoutParams();
        llMyCommunityHeadViewLayoutParams.bottomMargin = infoMarginBottom;
        if(!DWViewUtils.isViewVisible(tabLayout)){
            llMyCommunityHeadViewLayoutParams.bottomMargin -= tabLayoutHeight;
        }
        infoView.setLayoutParams(llMyCommunityHeadViewLayoutParams);
        ViewGroup.LayoutParams layoutParams = appBar.getLayoutParams();
        layoutParams.height = appBarHeight;
        if(!DWViewUtils.isViewVisible(tabLayout)){
            layoutParams.height -= tabLayoutHeight;
        }
        appBar.setLayoutParams(layoutParams);
        springBehavior.manualSetHeaderHeight(layoutParams.height);
    }

    /**
     * Inflates the personal header and builds four counters from one item layout into the flow
     * layout: follows, fans, questions and collects. The question and collect counters start
     * visible only on one's own page; bindPersonalInfo hides them again when their counts are
     * zero. The follow, fans and collect counters open their lists for a result, so
     * onActivityResult can update the counts on return.
     */
    private void initPersonalHead(){
        personalHeadStub.inflate();
        infoView = findViewById(R.id.view_my_community_head);
        avatarView = (ImageView)infoView.findViewById(R.id.user_avatar);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLargeAvatar();
            }
        });
        nameText = (MonitorTextView)infoView.findViewById(R.id.name_tv);
        birthText = (TextView) infoView.findViewById(R.id.birth_tv);
        followButton = (TextView) infoView.findViewById(R.id.btn_follow);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In state 0 the follow request is sent at once behind a waiting dialog. In any
                // other state the unfollow confirmation list opens instead.
                boolean follow = followState == 0? true : false;
                if(follow){
                    HashMap<String, String> properties = new HashMap<String, String>();
                    properties.put("State", "1");
                    properties.put("uid", String.valueOf(mUid));
                    AliAnalytics.logCommunityV3(getPageNameWithId(), "Follow", mLogTrackInfo, properties);
                    showBTWaittingDialog();
                    CommunityMgr.getInstance().requestUserFollow(0, mUid, follow);
                }else{
                    isPostCollected(mUid);
                }
            }
        });//end 关注按钮设置

        numFlowLayout = (FlowLayout) infoView.findViewById(R.id.flow_own_info_num);
        View followView = LayoutInflater.from(this).inflate(R.layout.item_my_community_head_num, null);
        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        followNumText = (TextView)followView.findViewById(R.id.num_tv);
        MonitorTextView followLabelText = (MonitorTextView) followView.findViewById(R.id.num_text_tv);
        followLabelText.setText(getResources().getString(R.string.str_community_own_topic_follow));
        numFlowLayout.addView(followView, lp);
        View fansView = LayoutInflater.from(this).inflate(R.layout.item_my_community_head_num, null);
        fansNumText = (TextView)fansView.findViewById(R.id.num_tv);
        MonitorTextView fansLabelText = (MonitorTextView) fansView.findViewById(R.id.num_text_tv);
        fansLabelText.setText(getResources().getString(R.string.str_community_own_fans));
        numFlowLayout.addView(fansView, lp);
        questionNumView = LayoutInflater.from(this).inflate(R.layout.item_my_community_head_num, null);
        questionNumText = (TextView)questionNumView.findViewById(R.id.num_tv);
        questionLabelText = (MonitorTextView) questionNumView.findViewById(R.id.num_text_tv);
        // Starts with the quantity-1 form of the question label; the real plural is set once the
        // count is bound.
        questionLabelText.setText(getResources().getQuantityString(R.plurals.str_community_own_topic_question, 1));
        numFlowLayout.addView(questionNumView, lp);
        collectNumView = LayoutInflater.from(this).inflate(R.layout.item_my_community_head_num, null);
        collectNumText = (TextView)collectNumView.findViewById(R.id.num_tv);
        MonitorTextView collectLabelText = (MonitorTextView) collectNumView.findViewById(R.id.num_text_tv);
        collectLabelText.setText(getResources().getString(R.string.str_community_own_collect_plurals));
        numFlowLayout.addView(collectNumView, lp);
        if (isSelf(mUid)){
            DWViewUtils.setViewVisible(collectNumView);
            DWViewUtils.setViewVisible(questionNumView);
        }else{
            DWViewUtils.setViewGone(collectNumView);
            DWViewUtils.setViewGone(questionNumView);

        }

        collectNumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AliAnalytics.logCommunityV3(getPageNameWithId(), "Click_Collects", mLogTrackInfo, null);
                Intent intent = CommunityTopicListActivity.buildIntent(MyCommunityActivity.this, mUid);
                startActivityForResult(intent, CommunityExinfo.REQUEST_CODE_TO_COMMUNITY_POST_LIST);
            }
        });
        questionNumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AliAnalytics.logCommunityV3(getPageNameWithId(), "Click_Questions", mLogTrackInfo, null);

                try {
                    QbbRouter.with(MyCommunityActivity.this).build("qbb6url://parent/idea/question/list/home").go();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AliAnalytics.logCommunityV3(getPageNameWithId(), "Click_Follows", mLogTrackInfo, null);
                Intent intent = CommunityUserListActivity.buildIntent(MyCommunityActivity.this, mUid, true);
                startActivityForResult(intent, CommunityExinfo.REQUEST_CODE_TO_COMMUNITY_USER_LIST);
            }
        });
        fansView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AliAnalytics.logCommunityV3(getPageNameWithId(), "Click_Fans", mLogTrackInfo, null);
                Intent intent = CommunityUserListActivity.buildIntent(MyCommunityActivity.this, mUid, false);
                startActivityForResult(intent, CommunityExinfo.REQUEST_CODE_TO_COMMUNITY_USER_LIST);
            }
        });

        failTipView = findViewById(R.id.view_my_community_fail_tip);
        failTipView.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyCommunityActivity.this, CommunityFailedListActivity.class);
                startActivityForResult(intent, CommunityExinfo.REQUEST_CODE_TO_COMMUNITY_FAILED_LIST);
            }
        }));
    }

    /**
     * Inflates the brand header, which has a fans counter plus interaction and reading counts but
     * no flow layout, so refreshHeaderHeight does nothing on brand pages. appBarHeight becomes the
     * brand height, 42dp less on one's own page. The cover margin and coverMarginBottom are both
     * set to 84dp so later fail-tip layout math starts from brand values.
     */
    private void initBrandHead(){
        brandHeadStub.inflate();
        gradualView.setVisibility(View.VISIBLE);
        infoView = findViewById(R.id.ll_brand_head);
        avatarView = (ImageView)infoView.findViewById(R.id.image_user_avatar);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLargeAvatar();
            }
        });
        nameText = (MonitorTextView)infoView.findViewById(R.id.tv_name);
        birthText = (TextView) infoView.findViewById(R.id.tv_synopsis);
        followButton = (TextView) infoView.findViewById(R.id.tv_follow);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean follow = followState == 0? true : false;
                if(follow){
                    HashMap<String, String> properties = new HashMap<String, String>();
                    properties.put("State", "1");
                    properties.put("uid", String.valueOf(mUid));
                    AliAnalytics.logCommunityV3(getPageNameWithId(), "Follow", mLogTrackInfo, properties);
                    showBTWaittingDialog();
                    CommunityMgr.getInstance().requestUserFollow(0, mUid, follow);
                }else{
                    isPostCollected(mUid);
                }
            }
        });
        fansNumText = (TextView) infoView.findViewById(R.id.tv_fans_count);
        View fansNumView = infoView.findViewById(R.id.ll_fans);
        fansNumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AliAnalytics.logCommunityV3(getPageNameWithId(), "Click_Fans", mLogTrackInfo, null);
                Intent intent = CommunityUserListActivity.buildIntent(MyCommunityActivity.this, mUid, false);
                startActivityForResult(intent, CommunityExinfo.REQUEST_CODE_TO_COMMUNITY_USER_LIST);
            }
        });

        interactionText = (TextView) infoView.findViewById(R.id.tv_interaction_count);
        readingText = (TextView) infoView.findViewById(R.id.tv_reading_count);
        if(isSelf(mUid)){
            appBarHeight = brandAppBarHeight - BTScreenUtils.dp2px(getApplication(), 42);
        }else{
            appBarHeight = brandAppBarHeight;
        }
        ViewGroup.LayoutParams layoutParams = appBar.getLayoutParams();
        layoutParams.height = appBarHeight;
        appBar.setLayoutParams(layoutParams);
        springBehavior.manualSetHeaderHeight(layoutParams.height);

        ViewGroup.MarginLayoutParams coverLayoutParams = (ViewGroup.MarginLayoutParams) coverImage.getLayoutParams();
        coverLayoutParams.bottomMargin = BTScreenUtils.dp2px(getApplication(), 84);
        coverMarginBottom = BTScreenUtils.dp2px(getApplication(), 84);
        coverImage.setLayoutParams(coverLayoutParams);
        gradualView.setLayoutParams(coverLayoutParams);
    }

    /**
     * A missing brandUser shows the empty view and binds nothing. On one's own page the user is
     * stored in CommunityMgr and the follow button is hidden. followState keeps its previous value
     * when the relation is null, because V.ti receives it as the default.
     */
    private void bindPersonalInfo(){
        if(brandUser == null){
            setEmptyVisible(true, false, null);
            return;
        }
        setEmptyVisible(false, false, null);
        final User user = brandUser.getUser();
        gender = user.getGender();//这是用来做界面默认头像

        if(isSelf(mUid)){
            CommunityMgr.getInstance().setSelfUser(user);
            DWViewUtils.setViewGone(followButton);
        }else{
            DWViewUtils.setViewVisible(followButton);
        }

        followState = V.ti(user.getRelation(), followState);
        if(followState == 0){
            followButton.setText(R.string.str_community_follow);
            followButton.setTextColor(getResources().getColor(R.color.text_white));
            int padding = BTScreenUtils.dp2px(this, 22);
            followButton.setPadding(padding, 0, padding, 0);
            followButton.setBackgroundResource(R.drawable.bg_community_own_follow);
        }else if(followState == 1){
            followButton.setText(R.string.str_community_followed);
            followButton.setTextColor(getResources().getColor(R.color.text_disable_gray));
            int padding = 0;
            followButton.setPadding(padding, 0, padding, 0);
            followButton.setBackgroundResource(R.drawable.bg_community_head_user_followed);
        }else if(followState == 2){
            followButton.setText(R.string.str_community_floow_each);
            followButton.setTextColor(getResources().getColor(R.color.text_disable_gray));
            int padding = 0;
            followButton.setPadding(padding, 0, padding, 0);
            followButton.setBackgroundResource(R.drawable.bg_community_head_user_followed);
        }

        // Counts are stored in fields so the follow, collect and question callbacks can adjust
        // them later without a reload.
        followCount = V.ti(user.getFollowNum());
        followNumText.setText(ConfigUtils.getCommunityFormatNum(this, followCount));
        fansCount = V.ti(user.getFansNum());
        fansNumText.setText(ConfigUtils.getCommunityFormatNum(this, fansCount));
        postNum = V.ti(user.getPostNum());
        questionCount = V.ti(user.getQuestionNum());
        if(isSelf(mUid) && questionCount > 0){//问答设置
            DWViewUtils.setViewVisible(questionNumView);
            questionNumText.setText(ConfigUtils.getCommunityFormatNum(this, questionCount));
            questionLabelText.setText(getResources().getQuantityString(R.plurals.str_community_own_topic_question,
                    ConfigCommonUtils.checkPlurals(questionCount)));
        }else{
            DWViewUtils.setViewGone(questionNumView);
        }

        collectNum = V.ti(user.getCollectNum());
        if (isSelf(mUid) && collectNum > 0) {
            DWViewUtils.setViewVisible(collectNumView);
            collectNumText.setText(ConfigUtils.getCommunityFormatNum(this, collectNum));
        } else {
            DWViewUtils.setViewGone(collectNumView);
        }

        if(!TextUtils.isEmpty(user.getDisplayName())){
            nameText.setBTTextSmall(user.getDisplayName());
        }else{
            nameText.setText("");
        }

        // A missing level becomes -1. Level 201 and any other positive level both show the level
        // name. Otherwise the line shows the baby age, a space string and the location.
        long level = V.tl(user.getLevel(), -1);
        String levelName = user.getLevelName();
        ProviderCommunityUtils.setLevelLabel(nameText, level);

        if (level == 201L) {
            if (!TextUtils.isEmpty(levelName)) {
                birthText.setText(levelName);
            } else {
                birthText.setText("");
            }
        }else if(level > 0){
            if (!TextUtils.isEmpty(levelName)) {
                birthText.setText(levelName);
            } else {
                birthText.setText("");
            }
        }else{
            Date date = user.getBabyBirth();
            int babyType = V.ti(user.getBabyType(), 0);
            String location = V.getText(user.getLocation());
            String string = ConfigDateUtils.getBabyAge(this, date, babyType) + getResources().getString(R.string.str_space_help)
                    + ConfigLocationUtils.transLocation(location, this);
            if(!TextUtils.isEmpty(string)) {
                birthText.setText(string);
            }else {
                birthText.setText("");
            }
        }

        // Operator accounts get "uid : " and the uid put in front of the line already shown.
        if (ConfigUtils.isOperator()) {
            String infoStr = birthText.getText().toString();
            birthText.setText("uid : " + mUid + infoStr);
        }
        // Deferred so refreshHeaderHeight measures the counter row after layout has given it a
        // real width.
        numFlowLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshHeaderHeight();
            }
        });
        bindDisplayTitle(user);
        loadAvatar(user.getAvatar());
    }
    /**
     * Measures the counter row at its current width with an AT_MOST height limit of 65536. The
     * cover margin, info height and app bar height are each set to their base dimension plus that
     * height, and the cover margin loses the tab height when the tabs are hidden. For example, a
     * 40px row wrapped onto two lines becomes 80px, and all three grow by 40px.
     */
    private void refreshHeaderHeight(){
        if(numFlowLayout == null) return;
        numFlowLayout.measure(View.MeasureSpec.makeMeasureSpec(numFlowLayout.getWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(65536, View.MeasureSpec.AT_MOST));
        int numFlowLayoutHeight = numFlowLayout.getMeasuredHeight();
        ViewGroup.MarginLayoutParams coverLayoutParams = (ViewGroup.MarginLayoutParams) coverImage.getLayoutParams();
        boolean tabVisibile = DWViewUtils.isViewVisible(tabLayout);
        coverLayoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.own_my_community_cover_bottom_margin_base) + numFlowLayoutHeight;
        if(!tabVisibile){
            coverLayoutParams.bottomMargin -= tabLayoutHeight;
        }
        coverImage.setLayoutParams(coverLayoutParams);
        gradualView.setLayoutParams(coverLayoutParams);
        ViewGroup.MarginLayoutParams llMyCommunityHeadViewLayoutParams = (ViewGroup.MarginLayoutParams) infoView.getLayoutParams();
        llMyCommunityHeadViewLayoutParams.height = getResources().getDimensionPixelOffset(R.dimen.own_my_community_info_height_base) + numFlowLayoutHeight;
        infoView.setLayoutParams(llMyCommunityHeadViewLayoutParams);
        ViewGroup.LayoutParams layoutParams = appBar.getLayoutParams();
        layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.own_my_community_appbar_height_base) + numFlowLayoutHeight;
        appBar.setLayoutParams(layoutParams);
        springBehavior.manualSetHeaderHeight(layoutParams.height);
    }
    /**
     * Same empty-view and follow-button rules as the personal bind, except the relation is copied
     * only when non-null. Brand buttons use white text in every state and keep their padding.
     * Besides the avatar, the brand background is loaded as the cover.
     */
    private void bindBrandInfo(){
        if(brandUser == null){
            setEmptyVisible(true, false, null);
            return;
        }
        setEmptyVisible(false, false, null);
        final User user = brandUser.getUser();

        if(isSelf(mUid)){
            DWViewUtils.setViewGone(followButton);
        }else{
            DWViewUtils.setViewVisible(followButton);
        }
        if(user.getRelation() != null){
            followState = user.getRelation();
        }
        if(followState == 0){
            followButton.setText(R.string.str_community_follow);
            followButton.setTextColor(getResources().getColor(R.color.text_white));
            followButton.setBackgroundResource(R.drawable.bg_community_own_follow);
        }else if(followState == 1){
            followButton.setText(R.string.str_community_followed);
            followButton.setTextColor(getResources().getColor(R.color.text_white));
            followButton.setBackgroundResource(R.drawable.bg_community_head_user_followed_brand);
        }else if(followState == 2){
            followButton.setText(R.string.str_community_floow_each);
            followButton.setTextColor(getResources().getColor(R.color.text_white));
            followButton.setBackgroundResource(R.drawable.bg_community_head_user_followed_brand);
        }

        fansCount = V.ti(user.getFansNum());
        int interactionNum = V.ti(brandUser.getInteractionNum());
        int readNum = V.ti(brandUser.getReadNum());
        fansNumText.setText(ConfigUtils.getCommunityFormatNum(this, fansCount));
        interactionText.setText(ConfigUtils.getCommunityFormatNum(this, interactionNum));
        readingText.setText(ConfigUtils.getCommunityFormatNum(this, readNum));
        postNum = V.ti(user.getPostNum());

        if(!TextUtils.isEmpty(user.getDisplayName())){
            nameText.setBTTextSmall(user.getDisplayName());
        }else{
            nameText.setText("");
        }

        if (!TextUtils.isEmpty(brandUser.getIntroduction())) {
            birthText.setText(brandUser.getIntroduction());
        } else {
            birthText.setText("");
        }
        bindDisplayTitle(user);
        loadAvatar(user.getAvatar());
        loadCover(brandUser.getBackground());
    }

    /**
     * One's own page shows the fixed "me" title. For others an empty display name leaves whatever
     * title was there.
     */
    private void bindDisplayTitle(User user){
        if(isSelf(mUid)){
            titleText.setText(R.string.str_community_me);
        }else if(user != null && !TextUtils.isEmpty(user.getDisplayName())){
            titleText.setText(user.getDisplayName());
        }
    }

    // Updates the title bar, back button and more button for the given scroll alpha
    private void updateTitleAlpha(int alpha) {

        // Lowers the input by 25 and clamps it to 0..255. For example, 300 gives 255, 20 gives 0
        // and 100 gives 75.
        if(alpha - 25 > 255){
            alpha = 255;
        }else if(alpha - 25 < 0){
            alpha = 0;
        }else{
            alpha = alpha - 25;
        }
        // titleAlpha starts at -1, so the first call always passes. After that, an unchanged alpha
        // skips all view work.
        if(titleAlpha == alpha){
            return;
        }else {
            titleAlpha = alpha;
        }

        if(titleLayout != null){
            if(titleLayout.getBackground() != null){
                titleLayout.getBackground().mutate().setAlpha(alpha);
            }
            if(backButton != null){
                // Above 127 the dark back icon fades in with alpha (a - 127) * 2, raised to 255
                // once past 240: a = 200 gives 146, and a = 255 gives 256, which is set to 255.
                // Otherwise the white icon fades out with 255 - 2a, dropped to 0 below 10: a = 100
                // gives 55, and a = 125 gives 5, which becomes 0.
                if(alpha > 127){
                    DWViewUtils.setViewVisible(titleBarLine);
                    int tempAlpha = (alpha - 127) * 2;
                    if(tempAlpha > 240){
                        tempAlpha = 255;
                    }
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_titlebarv1_back_b_small);
                    if(drawable != null) {
                        drawable.mutate().setAlpha(tempAlpha);
                    }
                    backButton.setImageDrawable(drawable);
                }else{
                    DWViewUtils.setViewGone(titleBarLine);
                    int tempAlpha = 255 - alpha * 2;
                    if(tempAlpha < 10){
                        tempAlpha = 0;
                    }
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_titlebarv1_back_w_small);
                    if(drawable != null) {
                        drawable.mutate().setAlpha(tempAlpha);
                    }
                    backButton.setImageDrawable(drawable);
                }
            }

            int textColor = getResources().getColor(R.color.text_normal);
            titleText.setTextColor(Color.argb(alpha, Color.red(textColor), Color.green(textColor), Color.blue(textColor)));
            // The more icon is left alone while the loading drawable is showing, so scrolling
            // during a pull or refresh does not replace the spinner.
            if(moreButton.getDrawable() != loadingDrawable){
                if(titleAlpha < 127){
                    whiteMoreDrawable.mutate().setAlpha(255 - alpha);
                    if(moreButton.getDrawable() != whiteMoreDrawable){
                        moreButton.setImageDrawable(whiteMoreDrawable);
                    }
                }else{
                    blackMoreDrawable.mutate().setAlpha(alpha);
                    if(moreButton.getDrawable() != blackMoreDrawable){
                        moreButton.setImageDrawable(blackMoreDrawable);
                    }
                }
            }
        }
    }

    /**
     * Spins the more button endlessly about its centre, one turn per 500ms at a linear rate. The
     * button is made unclickable so the menu cannot open mid-refresh.
     */
    private void startRefreshAnimation() {
        if (moreButton == null) return;
        if (null == refreshAnimation) {
            refreshAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
        }
        moreButton.setImageDrawable(loadingDrawable);
        refreshAnimation.setDuration(500);
        refreshAnimation.setInterpolator(new LinearInterpolator());
        refreshAnimation.setRepeatCount(Animation.INFINITE);
        refreshAnimation.setRepeatMode(Animation.RESTART);
        moreButton.startAnimation(refreshAnimation);
        moreButton.setClickable(false);
    }

    /**
     * Called from the reply handler on success and failure alike. It cancels the spin, resets the
     * rotation, re-enables clicks and restores the white or black icon for the current titleAlpha.
     */
    public void stopRefreshAnimation() {
        if (refreshAnimation != null) {
            refreshAnimation.cancel();
        }
        if (moreButton != null) {
            moreButton.clearAnimation();
            moreButton.setClickable(true);
            moreButton.setRotation(0);
            if(titleAlpha < 127){
                whiteMoreDrawable.mutate().setAlpha(255 - titleAlpha);
                if(moreButton.getDrawable() != whiteMoreDrawable){
                    moreButton.setImageDrawable(whiteMoreDrawable);
                }
            }else{
                blackMoreDrawable.mutate().setAlpha(titleAlpha);
                if(moreButton.getDrawable() != blackMoreDrawable){
                    moreButton.setImageDrawable(blackMoreDrawable);
                }
            }
        }
    }


    /**
     * The user field is filled from brandUser the first time it is needed. The large-image route
     * is opened 200ms later, with the avatar's on-screen position and size in a bundle. If
     * avatarView is missing the bundle is null, and routing exceptions are only printed.
     */
    private void showLargeAvatar() {
        if(user == null && brandUser != null){
            user = brandUser.getUser();
        }
        String avatar = user != null ? user.getAvatar() : null;
        if (!TextUtils.isEmpty(avatar)) {
            final String avatarUrl = avatar;
            LifeApplication.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bundle bundle = null;
                        View view = avatarView;
                        if (view != null) {
                            int[] point = new int[2];
                            view.getLocationOnScreen(point);
                            int left = point[0];
                            int top = point[1];

                            int width = view.getWidth();
                            int height = view.getHeight();
                            bundle = new Bundle();

                            bundle.putInt("left", left);
                            bundle.putInt("top", top);
                            bundle.putInt("width", width);
                            bundle.putInt("height", height);
                        }

                        QbbRouter.with(MyCommunityActivity.this).build(
                                new RouteUrl.Builder("qbb6url://app/largeView/avatar")
                                        .withString("image", avatarUrl)
                                        .withBundle("bundle", bundle)
                                        .build()).go();

                        overridePendingTransition(R.anim.community_assist_evaluation_fadein, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 200);
        }
    }

    /**
     * An empty avatar URL returns early, leaving the current image and avatarLoadState untouched.
     * A cache file path is set only when the FileItem resolved a URL. Setting state 1 just before
     * the load marks this request as the one avatarTarget will accept.
     */
    private void loadAvatar(String avatar){
        if(TextUtils.isEmpty(avatar)) return ;
        FileItem fileItem = new FileItem(0,0,null);
        fileItem.setData(avatar);
        if (fileItem.url != null) {
            fileItem.cachedFile = getAvatarCachePath(avatar);
        }
        fileItem.displayHeight = avatarHeight;
        fileItem.displayWidth = avatarWidth;
        fileItem.isSquare = true;

        avatarLoadState = 1;
        ImageLoaderUtil.loadImage(getApplication(), fileItem, avatarTarget);
    }

    /**
     * Box-blurs the avatar with parameters 10 and 10 into the cover. OutOfMemoryException is left
     * to avatarTarget, which falls back to the default cover.
     */
    private void setBlurredCover(final Bitmap source) throws OutOfMemoryException {
        Bitmap bitmap = DWBitmapUtils.boxBlurFilter(source, 10, 10);
        coverImage.setImageBitmap(bitmap);
    }

    /**
     * The display height is the brand header height minus 84dp, the same margin initBrandHead
     * leaves below the cover. The width is coverImage's current width, which is 0 if it has not
     * been laid out yet.
     */
    private void loadCover(String cover){
        if(TextUtils.isEmpty(cover)) return;
        FileItem fileItem = new FileItem(0, 0, "avatar");
        fileItem.setData(cover);
        fileItem.displayHeight = brandAppBarHeight - BTScreenUtils.dp2px(this, 84);
        fileItem.displayWidth = coverImage.getWidth();
        fileItem.fitType = 2;

        ImageLoaderUtil.loadImage(getApplication(), fileItem, coverTarget);
    }

    /**
     * Creates the thumbnail cache directory if needed. The file is named from the MD5 of the
     * avatar path plus the uid, or falls back to "<uid>.jpg" when no digest is produced; uid 42
     * gives "42.jpg". An empty path is returned unchanged.
     */
    private String getAvatarCachePath(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(FileConfig.getThumbnailCacheDir());
            if (!file.exists()) {
                file.mkdirs();
            }
            String userName = null;
            try {
                userName = new MD5Digest().md5crypt(path + mUid);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(userName)) {
                path = FileConfig.getThumbnailCacheDir() + File.separator + mUid + ".jpg";
            } else {
                path = FileConfig.getThumbnailCacheDir() + File.separator + userName + ".jpg";
            }
        }
        return path;
    }

    /**
     * Any gender that ConfigUtils.isMan rejects, including null, gets the female default drawable.
     */
    private void setDefaultAvatar(String pGender) {
        Bitmap bitmap = null;
        if (ConfigUtils.isMan(pGender)) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_relative_default_m1);
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_relative_default_f1);
        }
        if (bitmap != null) {
            avatarView.setImageBitmap(bitmap);
        }
    }

    /**
     * Shows a list with unfollow and cancel. Only the unfollow choice calls unfollow with category
     * 0; cancel or dismissal does nothing.
     */
    private void isPostCollected(final long userId) {
        String[] dataList = getResources().getStringArray(R.array.community_unfollow_list);
        DWDialog.showListDialogV2(this, new ListDialogConfig.Builder().withTitle(getString(R.string.str_operation)).withCanCancel(true)
                .withTypes(IListDialogConst.S_TYPE_UN_FOLLOWED, IListDialogConst.S_TYPE_CANCEL).withValues(dataList).build(), new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int dialogType) {
                if (IListDialogConst.S_TYPE_UN_FOLLOWED == dialogType) {
                    unfollow(userId, 0, mLogTrackInfo);
                }
            }
        });
    }

    /**
     * Builds one of three menus: the owner gets publish, question and share; others with canChat
     * get chat, share and report; the rest get share and report. dataList and types must stay
     * aligned index for index, because the click handler switches on the type at the tapped
     * position.
     */
    private void showMoreDialog(boolean isSelf){
        String report = getResources().getString(R.string.str_community_report);
        String chat = getResources().getString(R.string.str_community_chat);
        String cancel = getResources().getString(R.string.str_cancel);
        String publish = getResources().getString(R.string.str_community_publish_topic);
        String newQuestion = getResources().getString(R.string.str_community_add_question);
        String shareHomepage = getResources().getString(R.string.str_community_share_homepage);
        String[] dataList;
        int [] types;
        if(isSelf){
            dataList = new String[]{publish, newQuestion, shareHomepage, cancel};
            types = new int[]{IListDialogConst.S_TYPE_PUBLISH_TOPIC,
                    IListDialogConst.S_TYPE_ADD_QUESTION,
                    IListDialogConst.S_TYPE_SHARE_HOMEPAGE,
                    IListDialogConst.S_TYPE_CANCEL};
        }else if(canChat){
            dataList = new String[]{chat, shareHomepage, report, cancel};
            types = new int[]{IListDialogConst.S_TYPE_CHAT,
                    IListDialogConst.S_TYPE_SHARE_HOMEPAGE,
                    IListDialogConst.S_TYPE_REPORT,
                    IListDialogConst.S_TYPE_CANCEL};
        }else{
            dataList = new String[]{shareHomepage, report, cancel};
            types = new int[]{IListDialogConst.S_TYPE_SHARE_HOMEPAGE,
                    IListDialogConst.S_TYPE_REPORT,
                    IListDialogConst.S_TYPE_CANCEL};
        }
        DWDialog.showListDialogV2(this, new ListDialogConfig.Builder().withCanCancel(true).withTitle(getString(R.string.str_operation))
                .withTypes(types).withValues(dataList).build(), new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int dialogType) {
                switch (dialogType){
                    case IListDialogConst.S_TYPE_REPORT:
                        reportUser();
                        break;
                    case IListDialogConst.S_TYPE_CHAT:
                        chatWithUser();
                        break;
                    case IListDialogConst.S_TYPE_PUBLISH_TOPIC:
                        // Opened for a result so the REQUEST_CODE_TO_NEW_TOPIC branch can switch
                        // tabs and reload once the post is made.
                        AliAnalytics.logCommunityV3(getPageNameWithId(), "Add_Post", mLogTrackInfo, null);
                        Intent intent = new Intent(MyCommunityActivity.this, CommunityNewTopicActivity.class);
                        intent.putExtra("to_own_after_add_post", false);
                        intent.putExtra("community_from_own", true);
                        startActivityForResult(intent, CommunityExinfo.REQUEST_CODE_TO_NEW_TOPIC);
                        break;
                    case IListDialogConst.S_TYPE_ADD_QUESTION:
                        AliAnalytics.logCommunityV3(getPageNameWithId(), "Click_Quiz", mLogTrackInfo, null);
                        try {
                            // Routes to the add-question screen; any routing exception is ignored
                            // and the menu simply closes.
                            RouteUrl routeUrl = new RouteUrl.Builder("qbb6url://parent/idea/question/add")
                                    .withInt("router", 5)
                                    .withString("key_question", null).build();
                            QbbRouter.with(MyCommunityActivity.this)
                                    .build(routeUrl).go();
                        } catch (Exception e){}
                        break;
                    case IListDialogConst.S_TYPE_SHARE_HOMEPAGE:
                        AliAnalytics.logCommunityV3(getPageNameWithId(), "Click_Share", mLogTrackInfo, null);
                        showShareDialog();
                        break;
                }
            }
        });
    }

    /**
     * Builds the share dialog once and reuses it. Nothing is shown when the activity is finishing
     * or destroyed.
     */
    private void showShareDialog() {
        if(isFinishing() || isDestroyed()) return;
        if(shareDialog == null){
            shareDialog = new CommunityHomepageShareDialog(this);
            shareDialog.setShareCallback(new CommunityHomepageShareDialog.ShareCallback() {
                @Override
                public void onCircleShare() {
                    shareHomepage(1);
                }

                @Override
                public void onWeChatShare() {
                    shareHomepage(0);
                }

                @Override
                public void onChatShare() {
                    shareToIM();
                }
            });
        }
        shareDialog.show();
    }

    /**
     * Destination 0 comes from the WeChat callback and 1 from the circle callback. For 0 the title
     * uses the homepage-title strings, and the description is the introduction or level name,
     * falling back to a generic text. For 1 the title uses the _des strings and the description is
     * null. Any other value shares nothing. The thumbnail is avatarBitmap, null until the avatar
     * loads.
     */
    private void shareHomepage(int shareDest) {
        if(brandUser == null || brandUser.getUser() == null){
            return;
        }
        User user = brandUser.getUser();
        int brand = V.ti(brandUser.getBrand());
        boolean isBrand = brand > 0;
        String nick = TextUtils.isEmpty(user.getDisplayName()) ? "" : user.getDisplayName();
        String shareUrl = brandUser.getShareUrl();
        String des = isBrand? brandUser.getIntroduction() : user.getLevelName();
        String title = null;
        boolean startShare = true;
        switch (shareDest) {
            case 0:
                title = isBrand? getResources().getString(R.string.str_community_share_homepage_title_brand, nick)
                        : getResources().getString(R.string.str_community_share_homepage_title, nick);
                if(TextUtils.isEmpty(des)){
                    des = getResources().getString(R.string.str_community_share_homepage_des_normal);
                }
                break;
            case 1:
                title = isBrand? getResources().getString(R.string.str_community_share_homepage_des_brand, nick)
                        : getResources().getString(R.string.str_community_share_homepage_des, nick);
                des = null;
                break;
            default:
                startShare = false;
                break;
        }
        if(!startShare){
            return;
        }

        ShareParams shareParams = new ShareParams();
        shareParams.setTitle(title);
        shareParams.setDes(des);
        shareParams.setUrl(shareUrl);
        shareParams.setThumbBitmap(avatarBitmap);
        shareParams.setShareType(0);
        ShareMgr.getInstance().share(this, shareParams, shareDest);
    }

    /**
     * Uses the same title and description rules as share destination 0, but sends the avatar URL
     * and the inner URL instead of the share URL and bitmap.
     */
    private void shareToIM() {
        if(brandUser == null || brandUser.getUser() == null){
            return;
        }
        User user = brandUser.getUser();
        int brand = V.ti(brandUser.getBrand());
        boolean isBrand = brand > 0;
        String nick = TextUtils.isEmpty(user.getDisplayName()) ? "" : user.getDisplayName();
        String title = isBrand? getResources().getString(R.string.str_community_share_homepage_title_brand, nick)
                : getResources().getString(R.string.str_community_share_homepage_title, nick);
        String avatar = user.getAvatar();
        String des = isBrand? brandUser.getIntroduction() : user.getLevelName();
        if(TextUtils.isEmpty(des)){
            des = getResources().getString(R.string.str_community_share_homepage_des_normal);
        }
        DWShareUtils.shareToIM(this, title, avatar, des,
                brandUser.getInnerUrl(), 11, 2, null, null);
    }


    /**
     * Asks for confirmation first. Confirming shows a waiting dialog and submits a Complain naming
     * this page's uid as reported and the logged-in uid as reporter.
     */
    private void reportUser() {
        DWDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_community_sure_to_report_this_user,
                R.layout.bt_custom_hdialog, true,
                R.string.str_confirm, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        Complain complain = new Complain();
                        complain.setUid(mUid);
                        complain.setReporter(UserDataMgr.getInstance().getUID());
                        complain.setSource(2);
                        CommunityMgr.getInstance().submitReport(complain);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Hands this page's uid and brandUser to the provider's chat method, ignoring any exception,
     * then finishes this activity either way.
     */
    private void chatWithUser() {
        try {
            QbbRouter.with().build("qbb6url://app/provider/bt")
                    .forProvider()
                    .callMethod(null, "toChatActivity", Void.class, this, mUid, brandUser);
        } catch (Exception e) {}
        finish();
    }

    /**
     * postNum is set by both bind methods and lowered by onUserDelete; no view shows it here.
     */
    public int getPostNum() {
        return postNum;
    }

    public void setPostNum(int postNum) {
        this.postNum = postNum;
    }

    public int getCollectNum() {
        return collectNum;
    }

    public void setCollectNum(int collectNum) {
        this.collectNum = collectNum;
    }

    /**
     * A negative argument keeps the stored count and only re-renders. The counter is hidden at
     * zero or below. refreshHeaderHeight returns at once on brand pages, where there is no counter
     * row.
     */
    public void updateCollectNum(int collectNum) {
        if(collectNum >= 0){
            this.collectNum = collectNum;
        }
        if (this.collectNum <= 0) {
            DWViewUtils.setViewGone(collectNumView);
        }else{
            DWViewUtils.setViewVisible(collectNumView);
        }
        if (this.collectNumText != null) {
            this.collectNumText.setText(ConfigUtils.getCommunityFormatNum(this, this.collectNum));
        }
        refreshHeaderHeight();
    }

    @Override
    protected void onUserFollow(int followCategory, long userId) {
        if(isSelf(mUid)){
            if(ArrayUtils.isAny(followCategory, 1, 2)){
                followCount++;
            }else{
                followCount--;
            }
            followCount = Math.max(followCount, 0);
            if(followNumText != null){
                followNumText.setText(ConfigUtils.getCommunityFormatNum(this, followCount));
                refreshHeaderHeight();
            }
        }else if(userId == mUid){
            if(ArrayUtils.isAny(followCategory, 1, 2)){
                fansCount++;
            }else{
                fansCount--;
            }
            fansCount = Math.max(fansCount, 0);
            if(fansNumText != null){
                fansNumText.setText(ConfigUtils.getCommunityFormatNum(this, fansCount));
                refreshHeaderHeight();
            }
        }
        if(userId == mUid){
            followState = followCategory;
            if(followState == 0){
                if(followButton != null){
                    followButton.setText(R.string.str_community_follow);
                    followButton.setTextColor(getResources().getColor(R.color.text_white));
                    if(!isBrand){
                        int padding = BTScreenUtils.dp2px(this, 22);
                        followButton.setPadding(padding, 0, padding, 0);
                    }else {
                        //暂时不做处理
                    }
                    followButton.setBackgroundResource(R.drawable.bg_community_own_follow);
                }
            }else if(followState == 1){
                if(followButton != null){
                    followButton.setText(R.string.str_community_followed);
                    if(isBrand){
                        followButton.setTextColor(getResources().getColor(R.color.text_white));
                        followButton.setBackgroundResource(R.drawable.bg_community_head_user_followed_brand);
                    }else {
                        followButton.setTextColor(getResources().getColor(R.color.text_disable_gray));
                        int padding = 0;
                        followButton.setPadding(padding, 0, padding, 0);
                        followButton.setBackgroundResource(R.drawable.bg_community_head_user_followed);
                    }
                }
            }else if(followState == 2){
                if(followButton != null){
                    followButton.setText(R.string.str_community_floow_each);
                    if(isBrand){
                        followButton.setTextColor(getResources().getColor(R.color.text_white));
                        followButton.setBackgroundResource(R.drawable.bg_community_head_user_followed_brand);
                    }else {
                        followButton.setTextColor(getResources().getColor(R.color.text_disable_gray));
                        int padding = 0;
                        followButton.setPadding(padding, 0, padding, 0);
                        followButton.setBackgroundResource(R.drawable.bg_community_head_user_followed);
                    }
                }
            }
        }
    }

    @Override
    public void onUserCollect(boolean add) {
        if(isSelf(mUid)){
            if (add) {
                collectNum++;
            } else {
                collectNum--;
            }
            if (collectNum < 0 ) {
                collectNum = 0;
            }
            if (collectNum <= 0) {
                DWViewUtils.setViewGone(collectNumView);
            }else{
                DWViewUtils.setViewVisible(collectNumView);
            }
            if (collectNumText != null) {
                collectNumText.setText(ConfigUtils.getCommunityFormatNum(this, collectNum));
                refreshHeaderHeight();
            }
        }
    }

    @Override
    public void onUserDelete() {
        if (isSelf(mUid)) {
            postNum--;
            if (postNum < 0) {
                postNum = 0;
            }
        }
    }

    /**
     * -1 from a result without the extra keeps the current follow count and just re-renders it.
     */
    private void updateFollowNum(int followNum){
        if(followNum >= 0){
            followCount = followNum;
        }
        if (followNumText != null) {
            followNumText.setText(ConfigUtils.getCommunityFormatNum(this, followCount));
            refreshHeaderHeight();
        }
    }

    /**
     * Same as updateFollowNum, for the fans count.
     */
    private void updateFansNum(int fansNum){
        if(fansNum >= 0){
            fansCount = fansNum;
        }
        if (fansNumText != null) {
            fansNumText.setText(ConfigUtils.getCommunityFormatNum(this, fansCount));
            refreshHeaderHeight();
        }
    }

    /**
     * Returns false while a refresh or the initial request is still pending, so only one info
     * request is ever in flight. Otherwise it marks refreshing and stores the new id for the reply
     * handler to match.
     */
    public boolean refresh(long communityCategoryId, int type) {
        if (refreshing || requestId != 0) {
            return false;
        }
        refreshing = true;
        requestId = CommunityMgr.getInstance().requestCommunityBrandUserHomeInfo(mUid, communityCategoryId, type);
        return true;
    }
}
