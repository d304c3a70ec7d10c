/*
 * Shows the profile of one IM user, chosen by the "uid" and "room_id" intent extras. The page
 * shows the name, location, tag, nickname or baby age and avatar, up to four recent post
 * thumbnails with an arrow, a grid of babies, and a send bar that opens the chat. onCreate binds
 * any cached IMUserDetail at once and always requests a fresh copy; the detail receiver then calls
 * bindDetail again, so bindDetail must handle repeated calls. bindDetail fills fields such as
 * communityUrl, screenName, avatarUrl, postDataList and babyDataList, which click handlers, the
 * chat launch and onResume read later. Removing a community contact or a relative triggers another
 * detail request so the page updates.
 */
package com.dw.btime.im;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.AvatarLargeViewActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.BTGridView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.config.utils.ConfigLocationUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.baby.BabyDataRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.im.IMRoomUser;
import com.dw.btime.dto.im.IMUserDetail;
import com.dw.btime.dto.msg.MsgPostData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.container.ActiListContainerActivity;
import com.dw.btime.im.structv1.IMUsualContactV1;
import com.dw.btime.im.view.IMBabyInfoItemView;
import com.dw.btime.im.view.IMBabyItem;
import com.dw.btime.im.view.IMUserDetailPostView;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.V;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Relies on helpers it does not declare, such as setEmptyVisible, showWaitDialog,
 * sendMessageOnBase and registerMessageReceiver, so they come from the BTListBaseActivity chain;
 * mEmpty and mProgress are also assigned here without a declaration.
 */
public class UserDetailActivity extends BTListBaseActivity {
    private ScrollView scrollView;
    private BabyListAdapter2 babyAdapter;
    /**
     * Stays 0 when the intent or the extra is missing. It is compared with the logged-in UID to
     * detect the user's own profile, which hides the tag, the menu and the send bar.
     */
    private long userId;
    private long roomId;
    /**
     * Pixel width of the display, read once in onCreate; computePostSize divides what is left of
     * it among the four post slots.
     */
    private int screenWidth;
    private int avatarLoadState = 0;// normal 0, loading 1, loaded 2 load failed 3
    /**
     * The avatar width and height come from dimension resources. They are the target size both for
     * the fit-in image URL and for decoding a cached file in loadAvatar.
     */
    private int avatarWidth;
    private int avatarHeight;
    /**
     * Holds the local cache path last chosen by loadAvatar, whether or not that file already
     * existed.
     */
    private String thumbnailPath;

    private String avatarUrl;
    private String signature;
    private String gender;
    private Date birthDate;
    private String nickname;
    private String screenName;
    /**
     * Passed on unchanged to ChatActivity as "im_from_contact" in openChat.
     */
    private boolean fromContact = false;
    /**
     * When set, buildUsualContact takes the nickname fallback and the relative label from
     * qinNickname and qinRelative instead of the cached detail.
     */
    private boolean fromRelative = false;
    private String qinNickname;
    private String qinRelative;
    private View sendLayout;
    /**
     * Set by computePostSize before any post view is built; photoHeight always equals photoWidth,
     * so the slots are square.
     */
    private int photoWidth;
    private int photoHeight;

    private TitleBarV1 titleBar;
    private View communityLayout;
    private View moreLayout;
    private View flagLayout;
    private View babyLayout;
    private ImageView avatarView;
    private MonitorTextView nameView;
    private MonitorTextView locationView;
    private TextView flagView;
    private MonitorTextView nickView;
    private MonitorTextView babyAgeView;
    /**
     * Shown only when the nickname row is hidden, that is when there is no room nickname or it
     * matches the screen name.
     */
    private String babyAge;
    private ImageView photoLine;
    private ImageView babyLine1;
    private ImageView babyLine2;
    private ImageView flagLine;
    private ImageView moreInfoLine;
    private TextView communityView;
    private LinearLayout photoZone;
    private BTGridView gridView;
    private TextView sendButton;
    /**
     * The list last passed to bindPosts, kept even when the row is not built. bindDetail compares
     * it with a fresh list to skip rebuilding, and onResume and refreshData reload its thumbnails.
     */
    private List<MsgPostData> postDataList;
    private List<BabyData> babyDataList;
    /**
     * needRefresh is set only on the fromP2p path after a contact removal succeeds. onDestroy then
     * issues one more detail request and clears the flag.
     */
    private boolean fromP2p = false;
    private boolean needRefresh = false;

    /**
     * Receives the result of the asynchronous avatar load started in loadAvatar. Placeholders are
     * ignored, and an error only sets the state to 3, leaving whatever image the view already
     * shows.
     */
    private ITarget<Drawable> avatarTarget = new ITarget<Drawable>() {
        @Override
        public void loadPlaceholder(Drawable drawable, int from) {

        }

        @Override
        public void loadResult(Drawable res, int from) {
            onAvatarLoaded(res, from);
        }

        @Override
        public void loadError(Drawable errorDrawable, int from) {
            avatarLoadState = 3;
        }

        // Sets the loaded state first; setAvatarDrawable then keeps it at 2 for a real drawable or
        // switches it to 3 and shows the gender default for null.
        public void onAvatarLoaded(Drawable drawable, int from) {
            avatarLoadState = 2;
            setAvatarDrawable(drawable);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(15);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        Intent intent = getIntent();
        if (intent != null) {
            fromP2p = intent.getBooleanExtra("im_from_p2p", false);
            fromContact = intent.getBooleanExtra("im_from_contact", false);
            qinNickname = intent.getStringExtra("im_qin_nickname");
            qinRelative = intent.getStringExtra("im_qin_relative");
            fromRelative = intent.getBooleanExtra("im_from_relative", false);
            userId = intent.getLongExtra("uid", 0);
            roomId = intent.getLongExtra("room_id", 0);
        }
        avatarWidth = getResources().getDimensionPixelSize(R.dimen.im_user_avatar_width);
        avatarHeight = getResources().getDimensionPixelSize(R.dimen.im_user_avatar_height);
        // The room membership gives the display nickname, falling back to the room screen name
        // when the nickname is empty. If no room user is found, for example with roomId 0,
        // nickname stays null and bindDetail later shows the baby age row instead of the nick row.
        IMRoomUser roomUser = BTEngine.singleton().getImMgr().getRoomUser(roomId, userId);
        if (roomUser != null) {
            nickname = TextUtils.isEmpty(roomUser.getNickname()) ? roomUser.getScreenName() : roomUser.getNickname();
        }
        // The layout must be set before initTitleBar and initViews look up views. initViews must
        // run before computePostSize, which reads communityView's text size, and before
        // bindDetail, which writes into the views.
        setContentView(R.layout.im_user_detail);
        initTitleBar();
        initViews();
        // Must run before bindDetail, because bindPosts sizes each slot with photoWidth and
        // photoHeight; without it they stay 0.
        computePostSize();
        IMUserDetail userDetail = BTEngine.singleton().getImMgr().getIMUserDetail(userId);
        // A cached detail is shown at once with the progress hidden; otherwise the progress view
        // stays until the detail receiver answers.
        if (userDetail == null) {
            setViewVisible(mProgress, true);
        } else {
            setViewVisible(mProgress, false);
            bindDetail(userDetail);
        }
        // Requested even when a cached copy was just bound, so a second bindDetail follows when
        // the reply arrives.
        BTEngine.singleton().getImMgr().requestIMUserDetail(userId);
        scrollToTop();
        AliAnalytics.logUserMsgV3WithoutBhv(getPageNameWithId(), null);
    }

    /**
     * Adds bottom padding to content_ll only while the send bar is visible, so it does not cover
     * the end of the scrolled content; 0 removes it.
     */
    private void setBottomPadding(boolean has) {
        if (scrollView == null) {
            return;
        }
        View contentLayout = findViewById(R.id.content_ll);
        contentLayout.setPadding(0, 0, 0, has ? getResources().getDimensionPixelSize(R.dimen.im_user_detail_scrollview_margin_bottom) : 0);
    }

    private void scrollToTop() {
        if (scrollView == null) {
            return;
        }
        scrollView.smoothScrollTo(0, 0);
    }


    /**
     * Takes the avatar from the cached detail rather than the avatarUrl field, so url may be null
     * if the cache was cleared; avatarView is passed along with it.
     */
    private void showLargeAvatar() {
        String url = null;
        IMUserDetail userDetail = BTEngine.singleton().getImMgr().getIMUserDetail(userId);
        if (userDetail != null) {
            url = userDetail.getAvatar();
        }
        AvatarLargeViewActivity.start(this, url, avatarView);
    }

    /**
     * Copies one detail into the views and fields. With null it only shows the empty state and
     * leaves earlier data in place.
     */
    private void bindDetail(IMUserDetail userDetail) {
        if (userDetail == null) {
            setEmptyVisible(true, false, null);
            return;
        }
        boolean isSelf = userId == BTEngine.singleton().getUserMgr().getUID();
        setEmptyVisible(false, false, null);
        // Must be assigned before bindPosts below, which hides the whole community row when this
        // URL is empty.
        communityUrl = userDetail.getQbb6Url();
        screenName = userDetail.getScreenName();
        if (!TextUtils.isEmpty(screenName)) {
            nameView.setBTText(screenName);
        } else {
            nameView.setText("");
        }

        signature = userDetail.getDes();
        gender = userDetail.getGender();
        birthDate = userDetail.getUserBirth();
        int babyType = V.ti(userDetail.getBabyType(), 0);
        babyAge = ConfigDateUtils.getBabyAge(this, userDetail.getBabyBirth(), babyType);
        String location = userDetail.getLocation();
        if (!TextUtils.isEmpty(location)) {
            locationView.setBTTextSmall(ConfigLocationUtils.transLocation(location, this));
        } else {
            locationView.setText(getResources().getString(R.string.str_im_user_sign_empty));
        }
        // This one source value drives three choices: whether the menu offers releasing the
        // contact, whether the more-info row appears, and, when it is 0, hiding the send bar.
        int source = V.ti(userDetail.getSource());
        boolean isFollow = IMUtils.onlyCommunityFans(source);
        setRightAction(isFollow, screenName);
        if (IMUtils.isQin(source)) {
            setViewVisible(moreLayout, true);
            setViewVisible(moreInfoLine, true);
        } else {
            setViewVisible(moreLayout, false);
            setViewVisible(moreInfoLine, false);
        }
        // The tag row is hidden for an empty tag and always on one's own profile, and its text is
        // cleared so an old tag does not linger.
        String tag = userDetail.getTag();
        if (TextUtils.isEmpty(tag) || isSelf) {
            setViewVisible(flagLayout, false);
            setViewVisible(flagLine, false);
            flagView.setText("");
        } else {
            setViewVisible(flagLayout, true);
            setViewVisible(flagLine, true);
            flagView.setText(tag);
        }
        // The nick row and the baby age row never show together. For example, room nickname "Mom"
        // with screen name "Anna" shows the nick row; if both are "Anna", or there is no nickname,
        // the baby age shows if it is non-empty and otherwise neither row shows.
        if (!TextUtils.isEmpty(nickname) && !nickname.equals(screenName)) {
            String nickInfo = getResources().getString(R.string.str_im_user_nick_format, nickname);
            nickView.setBTTextSmall(nickInfo);
            nickView.setVisibility(View.VISIBLE);
            babyAgeView.setVisibility(View.GONE);
        } else {
            nickView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(babyAge)) {
                babyAgeView.setBTTextSmall(babyAge);
                babyAgeView.setVisibility(View.VISIBLE);
            } else {
                babyAgeView.setVisibility(View.GONE);
            }
        }
        avatarUrl = userDetail.getAvatar();
        // loadAvatar returns at once while an earlier load is still in progress (state 1), so the
        // second bind after the network reply does not start a duplicate download.
        loadAvatar(avatarUrl);
        List<MsgPostData> timelinePostDataList = userDetail.getPostDataList();
        // Rebuilds the post row only when the posts changed. For a cached list [a,b] and a fresh
        // [a,b] with equal data strings nothing happens; a fresh [a,c] rebuilds at index 1. Empty
        // data strings or a different size always rebuild, and a null or empty fresh list always
        // goes to bindPosts, which then shows four placeholders.
        if (timelinePostDataList != null && !timelinePostDataList.isEmpty()) {
            if (postDataList == null) {
                bindPosts(timelinePostDataList);
            } else if (postDataList.size() == timelinePostDataList.size()) {
                for (int i = 0; i < timelinePostDataList.size(); i++) {
                    String uri1 = postDataList.get(i).getData();
                    String uri2 = timelinePostDataList.get(i).getData();
                    if (TextUtils.isEmpty(uri1) || TextUtils.isEmpty(uri2) || !uri1.equals(uri2)) {
                        bindPosts(timelinePostDataList);
                        break;
                    }
                }
            } else {
                bindPosts(timelinePostDataList);
            }
        } else {
            bindPosts(timelinePostDataList);
        }
        babyDataList = userDetail.getBabyList();
        // bindBabies uses the list straight from the detail; the grid click handler reads the same
        // babyDataList field by position.
        bindBabies(babyDataList);
        // Schedules refreshData one second later through the base class, which binds the babies
        // and loads the post thumbnails a second time.
        sendMessageOnBase(this::refreshData, 1000);
        // The send bar shows only for another user whose source is non-zero, and the bottom
        // padding is switched together with it.
        if (isSelf) {
            setViewVisible(sendLayout, false);
            setBottomPadding(false);
        } else {
            if (source == 0) {
                setViewVisible(sendLayout, false);
                setBottomPadding(false);
            } else {
                setViewVisible(sendLayout, true);
                setBottomPadding(true);
            }
        }
    }

    /**
     * Runs later through sendMessageOnBase. It works from the stored fields rather than rebuilding
     * the post views, so it only reloads images into the existing slots.
     */
    private void refreshData() {
        bindBabies(babyDataList);
        loadPostImages(postDataList);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Handles the back key on release and finishes directly without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Hides the section and both divider lines for a null or empty list. Otherwise it wraps each
     * non-null baby in an IMBabyItem, creating the adapter once and afterwards only swapping its
     * items and notifying the grid.
     */
    private void bindBabies(List<BabyData> babyDataList) {
        if (babyDataList == null || babyDataList.isEmpty()) {
            setViewVisible(babyLayout, false);
            setViewVisible(babyLine1, false);
            setViewVisible(babyLine2, false);
        } else {
            setViewVisible(babyLine1, true);
            setViewVisible(babyLine2, true);
            setViewVisible(babyLayout, true);
            List<IMBabyItem> babyItems = new ArrayList<>();
            for (int i = 0; i < babyDataList.size(); i++) {
                BabyData babyData = babyDataList.get(i);
                if (babyData != null) {
                    babyItems.add(new IMBabyItem(0, babyData));
                }
            }
            if (babyAdapter == null) {
                babyAdapter = new BabyListAdapter2(babyItems);
                gridView.setAdapter(babyAdapter);
            } else {
                babyAdapter.setItems(babyItems);
                babyAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Stores the list first, so a later image reload can use it even if the row is not built here.
     * The row always ends as four square slots plus an arrow. With 2 posts, slots 0 and 1 show
     * posts and j = 4 - 2 = 2 placeholders follow, each with the photo margin on the left; only
     * the first slot of the row has no left margin.
     */
    private void bindPosts(List<MsgPostData> imPostDataList) {
        postDataList = imPostDataList;
        if (photoZone == null) {
            return;
        }
        if (TextUtils.isEmpty(communityUrl)) {
            setViewVisible(photoLine, false);
            setViewVisible(communityLayout, false);
            return;
        } else {
            setViewVisible(photoLine, true);
            setViewVisible(communityLayout, true);
        }
        // Clears the previous slots and arrow so that repeated binds replace the row instead of
        // appending to it.
        photoZone.removeAllViews();
        int space = getResources().getDimensionPixelSize(R.dimen.im_community_photo_margin);
        if (imPostDataList == null || imPostDataList.isEmpty()) {
            for (int i = 0; i < 4; i++) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(photoWidth, photoHeight);
                layoutParams.leftMargin = i == 0 ? 0 : space;
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                View view = createPostView(null);
                photoZone.addView(view, layoutParams);
            }
        } else {
            int size = imPostDataList.size();
            int defaultCount = Math.min(4, size);
            for (int i = 0; i < defaultCount; i++) {
                MsgPostData imPostData = imPostDataList.get(i);
                // Entries that are null or have no type get no view here.
                if (imPostData != null && imPostData.getType() != null) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(photoWidth, photoHeight);
                    layoutParams.leftMargin = i == 0 ? 0 : space;
                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                    View view = createPostView(imPostData);
                    photoZone.addView(view, layoutParams);
                    loadPostImage(imPostData, i);
                }
            }
            int j = 4 - imPostDataList.size();
            if (j > 0) {
                for (int i = 0; i < j; i++) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(photoWidth, photoHeight);
                    layoutParams.leftMargin = space;
                    if (i == 0 && j == 4) {
                        layoutParams.leftMargin = 0;
                    }
                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                    View view = createPostView(null);
                    photoZone.addView(view, layoutParams);
                }
            }
        }
        // The arrow is added after the slots, so post slots occupy child indexes 0 to 3;
        // getPostView relies on this to find the slot for a post index.
        View arrowView = LayoutInflater.from(this).inflate(R.layout.im_user_detail_arrow, photoZone, false);
        photoZone.addView(arrowView);
    }

    /**
     * Loads a thumbnail only for post types 1 and 4, and shows the video icon for type 4. The
     * image goes into the child of photoZone at the same index as the post, sized to the square
     * slot; it does nothing if that child is missing or is not a post view.
     */
    private void loadPostImage(MsgPostData data, int id) {
        if (data == null || data.getType() == null) {
            return;
        }
        if (data.getType() == 1 || data.getType() == 4) {
            String loadUrl = data.getData();
            if (TextUtils.isEmpty(loadUrl)) {
                return;
            }
            FileItem fileItem = new FileItem(0, id, String.valueOf(System.currentTimeMillis()));
            fileItem.setData(loadUrl);
            fileItem.displayWidth = photoWidth;
            fileItem.displayHeight = photoHeight;
            fileItem.fitType = 2;
            IMUserDetailPostView imView = getPostView(id);
            if (imView != null) {
                imView.showVideoIcon(data.getType() == 4);
                BTImageLoader.loadImage(this, fileItem, imView);
            }
        }
    }

    /**
     * Returns null for an index outside the row or for a child that is not a post slot, such as
     * the trailing arrow.
     */
    private IMUserDetailPostView getPostView(int id) {
        if (photoZone == null) {
            return null;
        }
        int count = photoZone.getChildCount();
        if (id < 0 || id >= count) {
            return null;
        }
        View view = photoZone.getChildAt(id);
        if (view instanceof IMUserDetailPostView) {
            return (IMUserDetailPostView) view;
        }
        return null;
    }

    /**
     * Reloads the images for the first four posts only, the same limit bindPosts uses; a null list
     * is ignored.
     */
    private void loadPostImages(List<MsgPostData> imPostDataList) {
        if (imPostDataList == null) {
            return;
        }
        int size = imPostDataList.size();
        int defaultCount = Math.min(4, size);
        for (int i = 0; i < defaultCount; i++) {
            MsgPostData imPostData = imPostDataList.get(i);
            if (imPostData != null) {
                loadPostImage(imPostData, i);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadPostImages(postDataList);
        bindBabies(babyDataList);
    }

    /**
     * Empties the adapter's item list and detaches it from the grid. On the p2p path, if a contact
     * removal succeeded, it also sends one last detail request so the cached detail is updated
     * after this page closes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (babyAdapter != null) {
            babyAdapter.releaseItems();
            babyAdapter = null;
        }
        if (gridView != null) {
            gridView.setAdapter(null);
        }
        if (fromP2p) {
            if (needRefresh) {
                needRefresh = false;
                BTEngine.singleton().getImMgr().requestIMUserDetail(userId);
            }
        }
    }

    /**
     * A null post gives an empty placeholder slot. Otherwise the image is cleared and the video
     * icon is set from the type, and loadPostImage fills the image later.
     */
    private View createPostView(MsgPostData imPostData) {
        IMUserDetailPostView view = new IMUserDetailPostView(this);
        if (imPostData != null) {
            view.setImage(null);
            view.showVideoIcon(imPostData.getType() == 4);
        }
        return view;
    }

    /**
     * Resolves the avatar to a remote URL and a local cache path. A full URL is cached under the
     * MD5 of userId followed by the URL; for uid 42 that is the digest of "42" plus the URL, with
     * "<uid>.jpg" used if hashing fails. Any other value is parsed as file data and turned into
     * fit-in URLs. An existing cache file is decoded synchronously, otherwise an async load into
     * avatarTarget starts, and with no path the gender default is shown.
     */
    private void loadAvatar(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        if (avatarLoadState == 1) {
            return;
        }
        String url = null;
        String loadUrl = null;
        String gs = null;
        int gsSize = 0;
        // Makes sure the thumbnail cache directory exists before a path inside it is handed to the
        // image loader.
        File file = new File(FileConfig.getThumbnailCacheDir());
        if (!file.exists()) {
            file.mkdirs();
        }
        if (FileItem.isUrlRes(uri)) {
            url = uri;
            String md5Name = null;
            try {
                md5Name = new MD5Digest().md5crypt(userId + uri);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(md5Name)) {
                loadUrl = FileConfig.getThumbnailCacheDir() + File.separator + md5Name + ".jpg";
            } else {
                loadUrl = FileConfig.getThumbnailCacheDir() + File.separator + userId + ".jpg";
            }
        } else {
            FileData fileData = FileDataUtils.createFileData(uri);
            if (fileData == null) {
                return;
            }
            long fileId = 0;
            if (fileData.getFid() != null) {
                fileId = fileData.getFid();
            }
            // The returned array gives the remote URL at 0, the local path at 1 and a format at 2.
            // Only the "larger" format also supplies entries 4 and 5, which become gs and its
            // size; otherwise gs stays null and gsSize stays 0.
            String[] urls = ImageUrlUtil.getFitInImageUrl(fileData, avatarWidth, avatarHeight, true, true);
            if (urls != null) {
                url = urls[0];
                loadUrl = urls[1];
                String fmt = urls[2];
                if ("larger".equals(fmt)) {
                    gs = urls[4];
                    gsSize = Integer.parseInt(urls[5]);
                }
            }
        }
        if (loadUrl != null) {
            thumbnailPath = loadUrl;
            File checkFile = new File(loadUrl);
            // A cached file is decoded at once and the method returns, so no download starts.
            if (checkFile.exists()) {
                Bitmap bitmap = BTBitmapUtils.loadFitOutBitmap(loadUrl, avatarWidth, avatarHeight, true);
                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                setAvatarDrawable(drawable);
                return;
            }
            // Marks the load as in progress before starting it; avatarTarget later moves the state
            // to loaded or failed.
            avatarLoadState = 1;
            BTImageLoader.loadImage(this,
                    url, gs, loadUrl,
                    2, gsSize,
                    gsSize, gsSize,
                    avatarTarget,
                    RequestManager.generateRequestTag()
            );
        } else {
            // Sets loading and then shows the default image, which leaves the state at failed (3)
            // rather than at loading.
            avatarLoadState = 1;
            setAvatarDrawable((Drawable) null);
        }
    }

    /**
     * Splits the width left after the margins, the measured title text, three gaps and the arrow
     * into four equal square slots. For example, screen 1080, margins 30 and 30, text 200, gap 10
     * and arrow 40 give (1080 - 30 - 30 - 200 - 30 - 40) / 4 = 750 / 4 = 187 px after integer
     * division.
     */
    private void computePostSize() {
        if (communityView == null) {
            return;
        }
        int leftMargin = getResources().getDimensionPixelSize(R.dimen.im_user_community_title_margin_left);
        int rightMargin = getResources().getDimensionPixelSize(R.dimen.im_user_community_title_margin_right);
        int spaceWidth = getResources().getDimensionPixelSize(R.dimen.im_community_photo_margin);
        int arrowWidth = getResources().getDimensionPixelSize(R.dimen.im_user_detail_arrow_width);
        // Uses the view's own paint with its current text size, so the measured width matches the
        // rendered title; a new TextPaint is used only if the view returns none.
        TextPaint paint = communityView.getPaint();
        if (paint == null) {
            paint = new TextPaint();
        }
        paint.setTextSize(communityView.getTextSize());
        int textWidth = (int) paint.measureText(getResources().getString(R.string.str_im_community_homepage));
        photoWidth = (screenWidth - leftMargin - rightMargin - textWidth - spaceWidth * 3 - arrowWidth) / 4;
        photoHeight = photoWidth;
    }

    /**
     * A real drawable sets the loaded state. Null shows the male or female default chosen from the
     * gender field and sets the failed state, so the gender should be bound before a null is
     * passed.
     */
    private void setAvatarDrawable(Drawable drawable) {
        if (drawable != null) {
            avatarView.setImageDrawable(drawable);
            avatarLoadState = 2;
        } else {
            boolean man = ConfigUtils.isMan(gender);
            if (man) {
                avatarView.setImageResource(R.drawable.ic_relative_default_m);
            } else {
                avatarView.setImageResource(R.drawable.ic_relative_default_f);
            }
            avatarLoadState = 3;
        }
    }

    /**
     * Changes visibility only when needed. Showing turns GONE or INVISIBLE into VISIBLE, while
     * hiding only turns VISIBLE into GONE, so an INVISIBLE view stays INVISIBLE. Null views are
     * ignored.
     */
    private void setViewVisible(View view, boolean visible) {
        if (view == null) {
            return;
        }
        int v = view.getVisibility();
        if (visible) {
            if (v == View.GONE || v == View.INVISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (v == View.VISIBLE) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up every view and wires the click handlers. Handlers read fields that bindDetail fills
     * later, so they act on whatever detail was bound most recently.
     */
    private void initViews() {
        sendLayout = findViewById(R.id.send_ll);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        flagLayout = findViewById(R.id.flag_ll);

        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);
        communityLayout = findViewById(R.id.community_ll);
        // Does nothing until a community URL has been bound or when the URL does not parse.
        communityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(communityUrl)) {
                    BTUrl btUrl = BTUrl.parser(communityUrl);
                    if (btUrl != null) {
                        btUrl.startIntent(UserDetailActivity.this, null, getPageNameWithId(), null);
                    }
                }
            }
        });
        moreLayout = findViewById(R.id.more_rl);
        // Opens the more-info page, passing the signature and gender only when they are non-empty.
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserDetailActivity.this, UserMoreInfoActivity.class);
                if (!TextUtils.isEmpty(signature)) {
                    intent.putExtra("user_sign", signature);
                }
                if (!TextUtils.isEmpty(gender)) {
                    intent.putExtra("user_gender", gender);
                }
                startActivity(intent);
            }
        });
        babyLayout = findViewById(R.id.baby_ll);
        avatarView = (ImageView) findViewById(R.id.avatar_iv);
        // The avatar becomes clickable only after bindDetail has stored a non-empty avatar URL.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(avatarUrl)) {
                    showLargeAvatar();
                }
            }
        });
        babyAgeView = (MonitorTextView) findViewById(R.id.baby_age_tv);
        nickView = (MonitorTextView) findViewById(R.id.nick_tv);
        nameView = (MonitorTextView) findViewById(R.id.name_tv);
        locationView = (MonitorTextView) findViewById(R.id.loca_tv);
        flagView = (TextView) findViewById(R.id.flag_tv);
        photoLine = (ImageView) findViewById(R.id.line);
        babyLine1 = (ImageView) findViewById(R.id.line1);
        babyLine2 = (ImageView) findViewById(R.id.line2);
        flagLine = (ImageView) findViewById(R.id.line_flag);
        moreInfoLine = (ImageView) findViewById(R.id.line_more_info);
        communityView = (TextView) findViewById(R.id.community_tv);
        photoZone = (LinearLayout) findViewById(R.id.photo_zone);
        gridView = (BTGridView) findViewById(R.id.gridview);
        // The grid position is used as an index into babyDataList. A baby with a BID opens its
        // activity list, flagged as coming from this detail page and as a pregnancy when
        // BabyDataUtils says so.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (babyDataList != null && !babyDataList.isEmpty() && position < babyDataList.size()) {
                    BabyData babyData = babyDataList.get(position);
                    if (babyData != null && babyData.getBID() != null) {
                        long bid = babyData.getBID();
                        Intent activity = ActiListContainerActivity.buildActiIntent(UserDetailActivity.this, 1);
                        activity.putExtra("bid", bid);
                        activity.putExtra("from_treasury_comment_detail", true);
                        boolean pregnancy = BabyDataUtils.isPregnancy(bid);
                        activity.putExtra("from_pregnant", pregnancy);
                        startActivity(activity);
                    }
                }
            }
        });
        sendButton = (TextView) findViewById(R.id.send_btn);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChat();
            }
        });
    }

    /**
     * Starts from the stored usual contact if there is one, then always overwrites the uid and
     * avatar. The nickname prefers screenName. Without one, a relative visit uses qinNickname, and
     * any other visit uses the cached detail's screen name with an empty relative. logTrackInfo is
     * copied only in that last case, when the detail had to be looked up.
     */
    private IMUsualContactV1 buildUsualContact() {
        IMUsualContactV1 contact = BTEngine.singleton().getImMgr().getIMUsualContact(userId);
        if (contact == null) {
            contact = new IMUsualContactV1();
        }
        contact.uid = userId;
        contact.avatar = avatarUrl;
        IMUserDetail userDetail = null;
        if (fromRelative) {
            if (!TextUtils.isEmpty(screenName)) {
                contact.nickname = screenName;
            } else {
                contact.nickname = qinNickname;
            }
            contact.relative = qinRelative;
        } else {
            if (!TextUtils.isEmpty(screenName)) {
                contact.nickname = screenName;
            } else {
                userDetail = BTEngine.singleton().getImMgr().getIMUserDetail(userId);
                if (userDetail != null) {
                    contact.nickname = userDetail.getScreenName();
                    contact.relative = "";
                }
            }
        }
        if (userDetail != null) {
            contact.logTrackInfo = userDetail.getLogTrackInfo();
        }
        return contact;
    }

    /**
     * The chat title prefers the room nickname over the screen name and is left out if both are
     * empty. The contact goes along as Gson JSON. CLEAR_TOP together with SINGLE_TOP lets an
     * existing chat instance be reused, and this page finishes so back does not return to it.
     */
    private void openChat() {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("uid", userId);
        if (!TextUtils.isEmpty(nickname)) {
            intent.putExtra("im_chat_title", nickname);
        } else if (!TextUtils.isEmpty(screenName)) {
            intent.putExtra("im_chat_title", screenName);
        }
        intent.putExtra("im_from_contact", fromContact);
        intent.putExtra("type", 0);

        IMUsualContactV1 contact = buildUsualContact();
        if (contact != null) {
            String contactJson = GsonUtil.createGson().toJson(contact);
            intent.putExtra("im_usual_contact", contactJson);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    private void initTitleBar() {
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        // Adjusts the title bar's layout parameters for the status bar before the title text and
        // back action are set.
        BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);
        titleBar.setTitleText(R.string.str_im_person_detail);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
    }

    /**
     * Removes the right menu on one's own profile. Otherwise it installs a listener that captures
     * isFans and screenName from this bind, and each later bind replaces it with current values.
     */
    private void setRightAction(boolean isFans, String screenName) {
        if (titleBar == null) {
            return;
        }
        boolean isSelf = userId == BTEngine.singleton().getUserMgr().getUID();
        if (isSelf) {
            titleBar.removeRight();
        } else {
            titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                @Override
                public void onRightItemClick(View v) {
                    showMoreDialog(isFans, screenName);
                }
            });
        }
    }

    /**
     * Asks for confirmation before removing the contact. The positive button shows the wait dialog
     * and sends the removal, and the "/im/community/contact/remove" receiver hides it and handles
     * the result.
     */
    private void showUnfollowDialog(String screenName) {
        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt),
                getResources().getString(R.string.str_dispatch_community_tip, screenName),
                R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_community_unfollow),
                getResources().getString(R.string.str_suanle),
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showWaitDialog();
                        BTEngine.singleton().getImMgr().requestCommunityRemove(userId);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Set by bindDetail; an empty value hides the community row, and the row's click handler opens
     * it as a BTUrl.
     */
    private String communityUrl;

    /**
     * The detail reply rebinds the page. A contact removal or relative change leads to a new
     * detail request, whose reply again comes back through the first receiver.
     */
    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/im/user/detail/get/by/id", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                setViewVisible(mProgress, false);
                IMUserDetail userDetail = BTEngine.singleton().getImMgr().getIMUserDetail(userId);
                // On failure the cached detail, if any, stays on screen; the empty state appears
                // only when nothing was ever cached.
                if (isMessageOK(msg)) {
                    bindDetail(userDetail);
                } else {
                    if (userDetail == null) {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });
        registerMessageReceiver("/im/community/contact/remove", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    // On the p2p path the main home tab is brought forward and the detail refresh
                    // is left to onDestroy via needRefresh. Otherwise the page re-requests the
                    // detail and shows a wait dialog, which the detail receiver hides.
                    if (fromP2p) {
                        needRefresh = true;
                        openMainHome();
                    } else {
                        BTEngine.singleton().getImMgr().requestIMUserDetail(userId);
                        showWaitDialog();
                    }
                } else {
                    // Network failures are reported by their code in arg1; any other failure shows
                    // the server's error text.
                    if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(UserDetailActivity.this, msg.arg1);
                    } else {
                        CommonUI.showError(UserDetailActivity.this, getErrorInfo(msg));
                    }
                }
            }
        });
        registerMessageReceiver("/baby/relative/remove/check", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The detail is refreshed right away unless the result has right 1 and a non-empty
                // relatives list. In that case the page waits, and the remove-and-transfer
                // receiver below refreshes on its own success.
                if (isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    boolean manager = false;
                    if (msg.obj != null) {
                        int right = bundle.getInt("right", 0);
                        BabyDataRes res = (BabyDataRes) msg.obj;
                        if (right == 1 && res.getRelatives() != null && !res.getRelatives().isEmpty()) {
                            manager = true;
                        }
                    }
                    if (!manager) {
                        BTEngine.singleton().getImMgr().requestIMUserDetail(userId);
                    }
                }
            }
        });
        registerMessageReceiver("/baby/relative/remove/and/transfer/manager", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    BTEngine.singleton().getImMgr().requestIMUserDetail(userId);
                }
            }
        });
    }

    /**
     * Brings an existing main home tab to the front, clearing activities above it. The extras ask
     * it to refresh after the share. This page is not finished here.
     */
    private void openMainHome() {
        Intent intent = new Intent(this, MainHomeTabActivity.class);
        intent.putExtra("im_share", true);
        intent.putExtra("im_from_share_need_refresh", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Offers releasing the contact only when isFans is true and a screen name is known, because
     * the confirmation text needs that name; report and cancel are always offered.
     */
    private void showMoreDialog(boolean isFans, String screenName) {
        String delDes = getResources().getString(R.string.str_im_release_contact);
        String reportDes = getResources().getString(R.string.str_user_report);
        String cancelDes = getResources().getString(R.string.str_cancel);
        String[] items;
        int[] types;
        // item types: 257 release contact, 7 report, 1 cancel
        if (isFans && !TextUtils.isEmpty(screenName)) {
            items = new String[]{delDes, reportDes, cancelDes};
            types = new int[]{IListDialogConst.S_TYPE_RELEASE_CONTACT, IListDialogConst.S_TYPE_REPORT, IListDialogConst.S_TYPE_CANCEL};
        } else {
            items = new String[]{reportDes, cancelDes};
            types = new int[]{IListDialogConst.S_TYPE_REPORT, IListDialogConst.S_TYPE_CANCEL};
        }
        DWDialog.showListDialogV2(this,
                new ListDialogConfig.Builder()
                        .withCanCancel(true)
                        .withTitle(getString(R.string.str_prompt))
                        .withTypes(types)
                        .withValues(items)
                        .build(),
                new DWDialog.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int type) {
                        switch (type) {
                            case IListDialogConst.S_TYPE_CANCEL:
                                break;
                            case IListDialogConst.S_TYPE_REPORT:
                                Intent intent = new Intent(UserDetailActivity.this, UserReportActivity.class);
                                intent.putExtra("uid", userId);
                                startActivity(intent);
                                break;
                            // Opens the confirmation first; the case then falls into default,
                            // which does nothing more.
                            case IListDialogConst.S_TYPE_RELEASE_CONTACT:
                                showUnfollowDialog(screenName);
                            default:
                                break;
                        }
                    }
                });
    }

    @Override
    public String getPageName() {
        // Fixed name that identifies this screen to the base class.
        return "IM_User_Detail";
    }

    /**
     * Holds the IMBabyItem list built by bindBabies, separate from babyDataList, so releaseItems
     * clears only this wrapper list.
     */
    class BabyListAdapter2 extends BaseAdapter {
        private List<IMBabyItem> babyItems = null;

        BabyListAdapter2(List<IMBabyItem> babyItems) {
            this.babyItems = babyItems;
        }

        public void setItems(List<IMBabyItem> babyItems) {
            this.babyItems = babyItems;
        }

        public void releaseItems() {
            if (babyItems != null) {
                babyItems.clear();
                babyItems = null;
            }
        }


        @Override
        public int getCount() {
            // An adapter that has been released reports 0 items, so the grid shows nothing after
            // onDestroy.
            return babyItems == null ? 0 : babyItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (babyItems != null && position >= 0 && position < babyItems.size()) {
                return babyItems.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses convertView as an IMBabyInfoItemView, sets the avatar display size from the list
         * head-icon dimensions, and clears the avatar before loading, so a reused cell does not
         * briefly show the previous baby's picture.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IMBabyItem item = (IMBabyItem) getItem(position);
            if (item == null) {
                return null;
            }
            View v = convertView;
            if (v == null) {
                v = LayoutInflater.from(UserDetailActivity.this).inflate(R.layout.im_user_detail_baby_item_view, parent, false);
            }
            IMBabyInfoItemView babyInfoItemView = (IMBabyInfoItemView) v;
            babyInfoItemView.setInfo(item);

            if (item.avatarItem != null) {
                item.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.list_headicon_width);
                item.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.list_headicon_height);
            }
            babyInfoItemView.setAvatar(null);
            BTImageLoader.loadImage(UserDetailActivity.this, item.avatarItem, babyInfoItemView);
            return v;
        }
    }

}
