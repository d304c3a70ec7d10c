/*
 * Lets a screen share an event topic or one of its posts. A caller hands over the topic, an
 * optional post, a local image path and a share scene through showShareBar, which keeps them in
 * fields and opens the share bar. When a platform is picked, onPrepareStarted turns those fields
 * into ShareParams with buildShareParams and passes them straight to onPrepareSucceed. That method
 * sends them to the IM share, to a share-tag refresh in ConfigMgr, or to the share manager. The
 * URL, thumbnail and cover helpers read and sometimes fill the post's file items along the way.
 */
package com.dw.btime.event.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.bridge.utils.ModuleUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.ConfigMgr;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.utils.DWShareUtils;
import com.dw.btime.dto.event.EventTopic;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.event.R;
import com.dw.btime.event.item.EventPostListItem;
import com.dw.btime.event.utils.EventShareUtils;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.qbburl.Qbb6UrlHelper;
import com.dw.btime.share.BaseShareHelper;
import com.dw.btime.share.ShareMgr;
import com.dw.btime.share.ShareParams;
import com.dw.core.utils.BitmapUtils;
import com.dw.core.utils.MD5Digest;
import com.dw.encrypt.jni.Policy;
import com.dw.uc.mgr.UserDataMgr;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Share helper whose state is kept between showShareBar and the later prepare callbacks, so one
 * instance serves one share bar at a time.
 */
public class EventShareHelper extends BaseShareHelper {
    /**
     * Topic being shared; it also supplies the default title, description, picture and id for post
     * shares.
     */
    private EventTopic                   topic;
    /**
     * Post being shared; may be null for topic scenes, and post scenes return early without it.
     */
    private EventPostListItem            postItem;
    /**
     * Scene code chosen by the caller; it picks which texts and URLs buildShareParams and
     * onPrepareSucceed use.
     */
    private int shareScene;
    /**
     * Optional callback told the scene when platform 9 is chosen.
     */
    private ShareMgr.OnShareViewOperateListener shareOperateListener;
    /**
     * Local copy of the topic picture, reported alongside the topic picture for platform 9.
     */
    private String localImagePath;
    /**
     * The inherited activity is checked after super, and without one the page name is not stored
     * and the share manager is not set up.
     */
    public EventShareHelper(Activity activity, String pageName) {
        super(activity);
        if (mActivity == null) {
            return;
        }
        mPageName = pageName;
        if (shareMgr != null) {
            // Sets up the inherited share manager for this activity with mode 3 before any bar is
            // shown.
            shareMgr.initShare(activity, 3);
        }
    }

    /**
     * Dispatches prepared params by platform: 9 refreshes a share tag instead of sharing, 10 goes
     * to the IM share, and every other platform goes to the share manager.
     */
    @Override
    public void onPrepareSucceed(ShareParams shareParams, int platForm) {
        if (shareParams == null || shareMgr == null) {
            return;
        }
        if (platForm == 9) {
            // The listener is told before the post or topic is checked, so it fires even when the
            // method then returns early.
            if(shareOperateListener != null){
                shareOperateListener.onOperate(shareScene);
            }
            // These defaults are replaced in both branches below; tid stays 0 only when the topic
            // has no id.
            long tid = 0;
            int refreshType = 2;
            String secret = "", shareUrl = "";
            ArrayList<String> shareUrlList = null;
            ArrayList<String> articleUrlList = null;
            // Scenes 2 and 3 describe a post, so the post's id, secret and media are reported; any
            // other scene reports the topic.
            if(shareScene == 3 || shareScene == 2){
                if(postItem == null)
                    return;
                tid = postItem.pid;
                secret = postItem.secret;
                shareUrl = getPostShareUrl(postItem);
                // A video post reports its gsonData and its cachedFile; a post without video
                // reports the gsonData of every non-empty file item, and the list stays null if
                // none has one.
                if (postItem.video != null) {
                    if (!TextUtils.isEmpty(postItem.video.gsonData)) {
                        shareUrlList = new ArrayList<>();
                        shareUrlList.add(postItem.video.gsonData);
                    }
                    if (!TextUtils.isEmpty(postItem.video.cachedFile)) {
                        articleUrlList = new ArrayList<>();
                        articleUrlList.add(postItem.video.cachedFile);
                    }
                } else if (postItem.fileItemList != null && !postItem.fileItemList.isEmpty()) {
                    for (FileItem fileItem : postItem.fileItemList) {
                        if (fileItem != null && !TextUtils.isEmpty(fileItem.gsonData)) {
                            if (shareUrlList == null) {
                                shareUrlList = new ArrayList<>();
                            }
                            shareUrlList.add(fileItem.gsonData);
                        }
                    }
                }
                // refreshType is 2 when the post belongs to the signed-in user and 3 otherwise;
                // topic shares always use 1.
                if(postItem.uid == UserDataMgr.getInstance().getUID()){
                    refreshType = 2;
                }else{
                    refreshType = 3;
                }
            }else{
                if(topic == null)
                    return;
                if(topic.getTid() != null){
                    tid = topic.getTid();
                }
                secret = topic.getSecret();
                shareUrl = getTopicShareUrl(topic);
                // The local image path is added even when it is null, as long as the topic has a
                // picture.
                if(!TextUtils.isEmpty(topic.getPicture())){
                    shareUrlList = new ArrayList<>();
                    shareUrlList.add(topic.getPicture());
                    articleUrlList = new ArrayList<>();
                    articleUrlList.add(localImagePath);
                }
                refreshType = 1;
            }
            // Passes the collected id, secret, type, URL and both lists to ConfigMgr in one call.
            ConfigMgr.getInstance().refreshShareTag(tid, secret, refreshType, 1, true, shareUrl, shareUrlList, articleUrlList);
        } else if (platForm == 10) {
            // Every field of the IM card comes from the params built for platform 10 in
            // buildShareParams.
            DWShareUtils.shareToIM(mActivity, shareParams.getTitle(),
                    shareParams.getThumbUrl(), shareParams.getDes(), shareParams.getUrl(), shareParams.getImShareType(),
                    shareParams.getImMediaType(), null, shareParams.getFlurryType());
        } else {
            shareMgr.share(mActivity, shareParams, platForm);
        }
    }

    /**
     * Intentionally empty; a failed prepare shows nothing to the user.
     */
    @Override
    public void onPrepareFailed() {
    }

    /**
     * Builds the params in place and hands them over at once; when buildShareParams returns null,
     * such as for a post scene with no post, nothing further happens and onPrepareFailed is not
     * called.
     */
    @Override
    public void onPrepareStarted(int platForm) {
        if (mActivity != null) {
            ShareParams shareParams = buildShareParams(topic, postItem, shareScene, platForm);
            if (shareParams != null) {
                onPrepareSucceed(shareParams, platForm);
            }
        } else {
            onPrepareFailed();
        }
    }

    /**
     * Stores the share inputs before opening the bar, since the later prepare callbacks read these
     * fields rather than taking arguments. Without an activity or share manager nothing is stored
     * or shown.
     */
    public void showShareBar(EventTopic topic, EventPostListItem postItem,String localImagePath, int shareScene) {
        if (shareMgr != null && mActivity != null) {
            shareMgr.setOnPrepareListener(this);
            this.topic = topic;
            this.postItem = postItem;
            this.shareScene = shareScene;
            this.localImagePath = localImagePath;
            shareMgr.showShareBar(mActivity);
        }
    }
    /**
     * Replaces any earlier listener; passing null turns the notification off.
     */
    public void setOnShareOperateListener(ShareMgr.OnShareViewOperateListener onShareViewOperateListener){
        this.shareOperateListener = onShareViewOperateListener;
    }
    /**
     * Builds the share content for one platform and scene. The topic fields are read first as
     * defaults, then each platform and scene branch overrides the title, description, URL,
     * thumbnail and IM fields. Post scenes return null without a post. For example, platform 0
     * with scene 1 keeps the topic URL and thumbnail but uses the post's description and log info.
     */
    private ShareParams buildShareParams(EventTopic topic, EventPostListItem postItem, int shareScene, int platform) {
        if (mActivity == null) {
            return null;
        }
        int imShareType = 0;
        int imMediaType = 2;
        String shareUrl = null;
        String logtrack = "";
        String title = "";
        String des = "";
        String filePath = "";
        long id = 0;
        String topicPicurl = "";
        String iconPng = "";
        Bitmap bitmap = null;
        String flurryType = "";
        // A null topic leaves the title and description empty and the id at 0, and the topic URL
        // helpers then get null.
        if (topic != null) {
            logtrack = topic.getLogTrackInfo();
            title = topic.getTitle();
            des = topic.getDes();
            topicPicurl = topic.getPicture();
            if (topic.getTid() != null) {
                id = topic.getTid();
            }
        }
        // Platforms 0 and 1 differ only in the scene 2 title; both load a thumbnail of at most 300
        // by 300 and set the IM media type to 0.
        if (platform == 0) {
            if (shareScene == 2) {
                if(postItem == null)
                    return null;
                logtrack = postItem.logTrackInfoV2;
                // With tag and URL turned off, buildShareText returns only the scene title, and it
                // returns null when the topic title is empty.
                title = buildShareText(mActivity, title, getPostShareUrl(postItem), false, false, shareScene);
                des = postItem.des;
                shareUrl = getPostShareUrl(postItem);
                filePath = getPostMediaPath(postItem);
                if (!TextUtils.isEmpty(filePath)) {
                    bitmap = BitmapUtils.loadFitOutBitmap(filePath, 300, 300, true);
                }
            }else if(shareScene == 3) {
                if(postItem == null)
                    return null;
                logtrack = postItem.logTrackInfoV2;
                des = postItem.des;
                filePath = getPostMediaPath(postItem);
                if (!TextUtils.isEmpty(filePath)) {
                    bitmap = BitmapUtils.loadFitOutBitmap(filePath, 300, 300, true);
                }
                shareUrl = getPostShareUrl(postItem);
            } else if (shareScene == 1) {
                if (postItem == null) {
                    return null;
                }
                logtrack = postItem.logTrackInfoV2;
                title  = mActivity.getString(R.string.str_event_topic_share_tell, title);
                des = postItem.des;
                shareUrl = getTopicShareUrl(topic);
                filePath = getTopicThumbPath(id, topicPicurl);
                if (!TextUtils.isEmpty(filePath)) {
                    bitmap = BitmapUtils.loadFitOutBitmap(filePath, 300, 300, true);
                }
            } else {
                // Topic scenes pass an empty URL to the text builder and use the topic's own
                // thumbnail.
                title = EventShareUtils.getShareEventTopicString(mActivity, title, "", false, false, shareScene);
                shareUrl = getTopicShareUrl(topic);
                filePath = getTopicThumbPath(id, topicPicurl);
                if (!TextUtils.isEmpty(filePath)) {
                    bitmap = BitmapUtils.loadFitOutBitmap(filePath, 300, 300, true);
                }
            }
            imMediaType = 0;
        } else if (platform == 1) {
            if (shareScene == 2) {
                if (postItem == null) {
                    return null;
                }
                logtrack = postItem.logTrackInfoV2;
                // Unlike platform 0, this scene 2 title is built by EventShareUtils with the post
                // URL.
                title = EventShareUtils.getShareEventTopicString(mActivity, title, getPostShareUrl(postItem), false, false, shareScene);
                des = postItem.des;
                filePath = getPostMediaPath(postItem);
                if (!TextUtils.isEmpty(filePath)) {
                    bitmap = BitmapUtils.loadFitOutBitmap(filePath, 300, 300, true);
                }
                shareUrl = getPostShareUrl(postItem);
            }else if (shareScene == 3) {
                if (postItem == null) {
                    return null;
                }
                logtrack = postItem.logTrackInfoV2;
                des = postItem.des;
                filePath = getPostMediaPath(postItem);
                if (!TextUtils.isEmpty(filePath)) {
                    bitmap = BitmapUtils.loadFitOutBitmap(filePath, 300, 300, true);
                }
                shareUrl = getPostShareUrl(postItem);
            } else if (shareScene == 1) {
                if (postItem == null) {
                    return null;
                }
                logtrack = postItem.logTrackInfoV2;
                title  = mActivity.getString(R.string.str_event_topic_share_tell, title);
                des = postItem.des;
                filePath = getTopicThumbPath(id, topicPicurl);
                if (!TextUtils.isEmpty(filePath)) {
                    bitmap = BitmapUtils.loadFitOutBitmap(filePath, 300,
                            300, true);
                }
                shareUrl = getTopicShareUrl(topic);
            }else {
                title = EventShareUtils.getShareEventTopicString(mActivity, title, "", false, false, shareScene);
                filePath = getTopicThumbPath(id, topicPicurl);
                if (!TextUtils.isEmpty(filePath)) {
                    bitmap = BitmapUtils.loadFitOutBitmap(filePath, 300, 300, true);
                }
                shareUrl = getTopicShareUrl(topic);
            }
            imMediaType = 0;
        } else if (platform == 10) {
            // In the IM branch the card URL prefers the topic's inner URL and falls back to one
            // generated from the id and secret.
            if (shareScene == 0 || shareScene == 1) {
                if (shareScene == 1) {
                    // Scene 1 formats the description from the topic title before the swap below;
                    // scene 0 keeps the topic description for now.
                    des = mActivity.getResources().getString(R.string.str_event_topic_share_tell, title);
                }
                String innerUrl = topic == null ? null : topic.getInnerUrl();
                String secret = topic == null ? null : topic.getSecret();
                if (TextUtils.isEmpty(innerUrl)){
                    innerUrl = Qbb6UrlHelper.generateEventTopicQbb6Url(id, secret);
                }
                shareUrl = innerUrl;
                String topicDes;
                if (shareScene == 1) {
                    if (postItem == null) {
                        return null;
                    }
                    logtrack = postItem.logTrackInfoV2;
                    topicDes = postItem.des;
                } else {
                    // For scene 0 the swap leaves the title as the topic title and the description
                    // as the topic description. For scene 1 the title becomes the formatted tell
                    // text and the description becomes the post's text.
                    topicDes = des;
                    des = title;
                }
                // the IM card shows the computed text as title and the description below it
                title = des;
                des = topicDes;
                iconPng = topicPicurl;
                imShareType = 4;
                flurryType = "event_topic";
            } else if (shareScene == 2 || shareScene == 3) {
                if (postItem == null) {
                    return null;
                }
                logtrack = postItem.logTrackInfoV2;
                // Scene 2 and scene 3 use different description templates, and both share the same
                // fixed card title.
                if (shareScene == 2) {
                    des = mActivity.getResources().getString(R.string.str_event_topic_share_ticket_zan, title);
                } else {
                    des = mActivity.getResources().getString(R.string.str_im_event_others_share, title);
                }
                title = mActivity.getResources().getString(R.string.str_im_share_event_title2);
                // Falls back to a generated ticket URL from the post id and secret when the post
                // has no inner URL.
                String innerUrl = postItem.innerUrl;
                if (TextUtils.isEmpty(innerUrl)){
                    innerUrl = Qbb6UrlHelper.generateEventTicketQbb6Url(postItem.pid, postItem.secret);
                }
                shareUrl = innerUrl;
                // The cover URL and media type both come from the post's first media item, or from
                // its video.
                iconPng = getPostCoverUrl(postItem);
                imMediaType = getPostMediaType(postItem);
                imShareType = 4;
                flurryType = "event_post";
            } else {
                // Unhandled scenes and platforms, including platform 9, get an empty title and
                // URL.
                title = "";
                shareUrl = "";
                imMediaType = 0;
            }
        } else {
            title = "";
            shareUrl = "";
            imMediaType = 0;
        }
        // Platform 9 is not logged as a share, since it only refreshes a share tag.
        if (platform != 9) {
            logShareEvent(logtrack, AliAnalytics.getLogExtInfo(getShareType(platform), null, null,
                    null, null, null, null, null));
        }
        // Every result carries a thumbnail bitmap; the bundled drawable is used when no file path
        // gave one.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_recommand_wchat);
        }
        BTLog.d("QQ_share_url","share_url:"+iconPng);
        ShareParams shareParams = new ShareParams();
        shareParams.setTitle(title);
        shareParams.setDes(des);
        shareParams.setUrl(shareUrl);
        shareParams.setThumbBitmap(bitmap);
        shareParams.setThumbUrl(iconPng);
        shareParams.setFlurryType(flurryType);
        shareParams.setImMediaType(imMediaType);
        shareParams.setImShareType(imShareType);
        shareParams.setShareType(0);
        return shareParams;
    }

    /**
     * Returns the post's own shareUrl when set. Otherwise it formats a URL from the host matching
     * the server setting, the secret (or an empty string) and Policy.long2_62 of the pid. The
     * track id is added in every case except a null post.
     */
    private String getPostShareUrl(EventPostListItem data) {
        if (data == null) {
            return "";
        }
        String shareUrl = "";
        if (!TextUtils.isEmpty(data.shareUrl)) {
            shareUrl = data.shareUrl;
        } else if (TextUtils.isEmpty(data.secret)) {
            if(!ConfigUtils.isTestServer()){
                shareUrl = mActivity.getResources().getString(R.string.str_article_share_url,
                        "http://sharehost.example/event/post/", "", Policy.long2_62(data.pid));
            }else{
                shareUrl = mActivity.getResources().getString(R.string.str_article_share_url,
                        "http://test.sharehost.example/event/post/", "", Policy.long2_62(data.pid));
            }
        } else {
            if(!ConfigUtils.isTestServer()){
                shareUrl = mActivity.getResources().getString(R.string.str_article_share_url,
                        "http://sharehost.example/event/post/", data.secret, Policy.long2_62(data.pid));
            }else{
                shareUrl = mActivity.getResources().getString(R.string.str_article_share_url,
                        "http://test.sharehost.example/event/post/", data.secret, Policy.long2_62(data.pid));
            }
        }
        return ModuleUtils.addTrackIdToURL(mActivity, shareUrl);
    }
    /**
     * Returns the first element of the fit-in image URLs for the post's video (postType 1) or
     * first file item, and null when there is no media or no parsable file data.
     */
    private String getPostCoverUrl(EventPostListItem postItem) {
        if (postItem == null) {
            return "";
        }
        FileItem fileItem = null;
        if (postItem.postType == 1) {
            fileItem = postItem.video;
            if (fileItem == null) {
                return null;
            }
        } else if (postItem.fileItemList != null && postItem.fileItemList.size() > 0) {
            fileItem = postItem.fileItemList.get(0);
        } else {
            return null;
        }
        if (fileItem == null){
            return "";
        }
        // Parsed file data is stored on the item, so later calls reuse it instead of parsing
        // gsonData again.
        if (fileItem.fileData == null) {
            fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
            if (fileItem.fileData == null) {
                return null;
            }
        }
        String[] shareUrlArray = DWImageUrlUtil.getFitinImageUrl((FileData) fileItem.fileData, fileItem.displayWidth,
                fileItem.displayHeight, true);
        if (shareUrlArray != null) {
            return shareUrlArray[0];
        }
        return null;
    }

    /**
     * Resolves a thumbnail path for the post's video or first file item. Local items give the
     * existing file path of their LocalFileData; remote items give the second fit-in URL. Returns
     * "" for a null post and null when no media or data is found.
     */
    private String getPostMediaPath(EventPostListItem data) {
        if (data == null) {
            return "";
        }
        FileItem thumbFileItem = null;
        if (data.postType == 1) {
            if (data.video != null) {
                thumbFileItem = data.video;
            } else {
                return null;
            }
        } else if (data.fileItemList != null && data.fileItemList.size() > 0) {
            thumbFileItem = data.fileItemList.get(0);
        } else {
            return null;
        }
        if (thumbFileItem == null){
            return "";
        }
        String thumbPath = null;
        // Local items are parsed as local file data and remote ones as server file data, and the
        // result is cached on the item.
        if (thumbFileItem.fileData == null) {
            if (thumbFileItem.local) {
                thumbFileItem.fileData = FileDataUtils.createLocalFileData(thumbFileItem.gsonData);
            } else {
                thumbFileItem.fileData = FileDataUtils.createFileData(thumbFileItem.gsonData);
            }

            if (thumbFileItem.fileData == null) {
                return null;
            }
        }
        if (thumbFileItem.local) {
            // The type checks guard against cached data of the other kind, in which case the path
            // stays null.
            if (thumbFileItem.fileData instanceof LocalFileData) {
                LocalFileData fileData = (LocalFileData) thumbFileItem.fileData;
                thumbPath = fileData.getExistFilePath();
            }
        } else {
            if (thumbFileItem.fileData instanceof FileData) {
                String[] urls = DWImageUrlUtil.getFitinImageUrl((FileData) thumbFileItem.fileData, thumbFileItem.displayWidth,
                        thumbFileItem.displayHeight, true);
                if (urls != null) {
                    thumbPath = urls[1];
                }
            }
        }
        return thumbPath;
    }
    /**
     * Same order of choice as getPostShareUrl but for topics; when there is no shareUrl and no
     * tid, null reaches addTrackIdToURL.
     */
    private String getTopicShareUrl(EventTopic eventTopic){
        if (eventTopic == null) {
            return "";
        }
        String shareUrl = null;
        if (!TextUtils.isEmpty(eventTopic.getShareUrl())) {
            shareUrl = eventTopic.getShareUrl();
        } else if (eventTopic.getTid() != null) {
            if (TextUtils.isEmpty(eventTopic.getSecret())) {
                if(!ConfigUtils.isTestServer()){
                    shareUrl = mActivity.getResources().getString(R.string.str_article_share_url,
                            "http://sharehost.example/event/topic/", "", Policy.long2_62(eventTopic.getTid()));
                }else{
                    shareUrl = mActivity.getResources().getString(R.string.str_article_share_url,
                            "http://test.sharehost.example/event/topic/", "", Policy.long2_62(eventTopic.getTid()));
                }
            } else {
                if(!ConfigUtils.isTestServer()){
                    shareUrl = mActivity.getResources().getString(R.string.str_article_share_url,
                            "http://sharehost.example/event/topic/", eventTopic.getSecret(), Policy.long2_62(eventTopic.getTid()));
                }else{
                    shareUrl = mActivity.getResources().getString(R.string.str_article_share_url,
                            "http://test.sharehost.example/event/topic/", eventTopic.getSecret(), Policy.long2_62(eventTopic.getTid()));
                }
            }
        }
        return ModuleUtils.addTrackIdToURL(mActivity, shareUrl);
    }
    // builds the share text, cut so that it stays within 140 characters
    private String buildShareText(Context context, String title, String shareUrl, boolean addTag,
                                  boolean addShareUrl, int shareScene) {
        // Builds title text for scene-based shares; it returns null when the given title is empty,
        // and any exception leaves the result null.
        String shareText = null, shareTagText = "", shareUrlText = "";
        if (!TextUtils.isEmpty(title)) {
            if (addShareUrl) {
                shareUrlText = context.getResources().getString(R.string.str_event_post_share_detail, shareUrl);
            }
            if (addTag) {
                shareTagText = context.getResources().getString(R.string.str_event_topic_qbb6);
            }
            // Scene 0 keeps the given title, scenes 1 and 2 wrap it in their templates, and any
            // other scene empties it so that only the tag is left.
            if (shareScene != 0) {
                if (shareScene == 1) {
                    title = context.getResources().getString(R.string.str_event_topic_share_tell, title);
                } else if (shareScene == 2) {
                    title = context.getResources().getString(R.string.str_event_topic_share_ticket, title);
                } else {
                    title = "";
                }
            }
            try {
                int textLen = 0;
                textLen += shareTagText.length();
                textLen += shareUrlText.length();
                textLen += title.length();
                // The 4 added here stands for the "... " separator that goes between title and
                // URL.
                textLen += 4;
                if (textLen > 140) {
                    // Worked example: tag 10, URL 30 and title 120 give 164 > 140, so end = 140 -
                    // 10 - 30 - 5 = 95 and the title is cut to 95 characters.
                    int end = 140 - shareTagText.length() - shareUrlText.length();
                    end -= 5;
                    // A negative end or a title already shorter than end leaves the title uncut,
                    // so the text can still exceed 140.
                    if (end >= 0 && end < title.length()) {
                        title = title.substring(0, end);
                    }
                    // The "... " separator is added only when a URL text exists, even when the
                    // title was not cut.
                    if (!TextUtils.isEmpty(shareUrlText)) {
                        shareText = shareTagText + title + "... " + shareUrlText;
                    } else {
                        shareText = shareTagText + title;
                    }
                }else {
                    if (!TextUtils.isEmpty(shareUrlText)) {
                        shareText = shareTagText + title + "... " + shareUrlText;
                    } else {
                        shareText = shareTagText + title;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return shareText;
    }

    /**
     * Works out where a topic thumbnail is or would be, without loading it. Returns null for an
     * empty URL or unparsable file data.
     */
    protected String getTopicThumbPath(final long id, final String url) {
        String path = null;
        if (!TextUtils.isEmpty(url)) {
            File file = new File(FileConfig.getThumbnailCacheDir());
            // Makes sure the thumbnail cache directory exists before a path inside it is handed
            // back.
            if (!file.exists()) {
                file.mkdirs();
            }
            int thumbWidth = mActivity.getResources().getDimensionPixelSize(R.dimen.event_topic_thumb_width);
            int thumbHeight = mActivity.getResources().getDimensionPixelSize(R.dimen.event_topic_thumb_height);
            // URL resources map to a cache file named by the MD5 of id plus URL, for example
            // cache/<digest>.jpg. If hashing fails the name falls back to id.jpg.
            if (FileItem.isUrlRes(url)) {
                MD5Digest digest = null;
                try {
                    digest = new MD5Digest();
                    path = digest.md5crypt(id + url);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(path)) {
                    path = FileConfig.getThumbnailCacheDir() + File.separator + id + ".jpg";
                } else {
                    path = FileConfig.getThumbnailCacheDir() + File.separator + path + ".jpg";
                }
            } else {
                // Anything else is parsed as file data, and the second fit-in URL for the topic
                // thumbnail size is used.
                FileData imageData = FileDataUtils.createFileData(url);
                if (imageData == null) {
                    return null;
                }
                String[] urls = DWImageUrlUtil.getFitinImageUrl(imageData, thumbWidth,
                        thumbHeight, true);
                if (urls != null) {
                    path = urls[1];
                }
            }
        }
        return path;
    }
    /**
     * Maps a post to an IM media type: a null post gives 2, postType 1 gives 4, audio with at
     * least one file item gives 3, and everything else gives 2.
     */
    private int getPostMediaType(EventPostListItem data) {
        if (data == null) {
            return 2;
        }
        if (data.postType == 1) {
            return 4;
        } else if (data.audioData != null && data.fileItemList != null && !data.fileItemList.isEmpty()) {
            return 3;
        }
        return 2;
    }

    /**
     * Sends a Share event under the page name given at construction, with the caller's track info
     * and extra fields.
     */
    private void logShareEvent(String logTrackInfo, HashMap<String, String> extLogInfo) {
        AliAnalytics.logEventV3(mPageName, "Share", logTrackInfo, extLogInfo);
    }
}
