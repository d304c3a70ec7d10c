package com.dw.btime.mediapicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.dw.router.QbbRouter;

import java.util.ArrayList;

public class MediaPickerHandler {
    public static final String GALLERY_INTENT_PARAM = "gallery_intent_param";
    public static final String ALBUM_INTENT_PARAM = "album_intent_param";
    /**
     * Host set by the Activity constructor; with the Fragment constructor it stays null, so the
     * fragment branch is the one used.
     */
    private Activity activity;
    private Fragment fragment;
    /**
     * Copied into the param as 1/0 by the instance selectPhotoFromCloudAlbum; the video variant
     * does not send it.
     */
    private boolean singlePicEditor;
    /**
     * Sent as param.from by both instance select methods.
     */
    private int from;
    /**
     * Sent as 1/0 and also picks the request code: 61 when true, 60 otherwise.
     */
    private boolean stickerEditor;

    public MediaPickerHandler(Activity activity) {
        this.activity = activity;
    }

    public MediaPickerHandler(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns null when neither host is set; callers check for null and then skip the launch
     * without raising an error.
     */
    private Intent createAlbumIntent() {
        Intent intent = null;
        if (null != fragment) {
            // The fragment is checked before the activity, so a fragment-based handler routes
            // through the fragment.
            intent = QbbRouter.with(fragment).build("qbb6url://app/select/album").forIntent();
        } else if (null != activity) {
            intent = QbbRouter.with(activity).build("qbb6url://app/select/album").forIntent();
        }
        return intent;
    }

    /**
     * Uses the same fragment-then-activity order as createAlbumIntent, so the result is delivered
     * to the host that built the intent.
     */
    private void startAlbumActivity(Intent intent, int requestCode) {
        if (null != fragment) {
            fragment.startActivityForResult(intent, requestCode);
        } else if (null != activity) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Single-item pick of media type 2, using the handler's from value and request code 60; the
     * editor flags are not sent.
     */
    public void selectVideoFromCloudAlbum(long babyId) {
        Intent intent = createAlbumIntent();
        if (null != intent) {
            AlbumIntentParam param = new AlbumIntentParam();
            param.babyId = babyId;
            param.from = from;
            param.pick = 1;
            param.maxPhoto = 1;
            // Media type 2 is what selectVideoFromCloudAlbum sends.
            param.mediaType = 2;
            intent.putExtra(ALBUM_INTENT_PARAM, param);
            startAlbumActivity(intent, 60);
        }
    }

    /**
     * Unlike the video variant, this passes the caller's count, media type, checkMax and
     * isMultSelect straight through, and adds the handler's editor flags as 1/0.
     */
    public void selectPhotoFromCloudAlbum(long babyId, int maxPhoto, int mediaType,int checkMax,int isMultSelect) {
        Intent intent = createAlbumIntent();
        if (null != intent) {
            AlbumIntentParam param = new AlbumIntentParam();
            param.babyId = babyId;
            param.from = from;
            param.pick = 1;
            param.maxPhoto = maxPhoto;
            param.mediaType = mediaType;
            param.singlePicEditor = singlePicEditor ? 1 : 0;
            param.stickerEditor = stickerEditor ? 1 : 0;
            param.checkMax = checkMax;
            param.isMultSelect = isMultSelect;
            intent.putExtra(ALBUM_INTENT_PARAM, param);
            // The request code lets onActivityResult tell the sticker editor path (61) from the
            // plain path (60).
            startAlbumActivity(intent, stickerEditor ? 61 : 60);
        }
    }

    /**
     * Static video pick from an Activity: media type 2 with a caller-chosen maximum count and
     * request code; failures are only printed.
     */
    public static void selectVideoFromCloudAlbum(Activity activity, long babyId, int maxCount, int from, int requestCode) {
        try {
            Intent intent = QbbRouter.with(activity).build("qbb6url://app/select/album").forIntent();
            AlbumIntentParam param = new AlbumIntentParam();
            param.babyId = babyId;
            param.from = from;
            param.pick = 1;
            param.maxPhoto = maxCount;
            param.mediaType = 2;
            intent.putExtra(ALBUM_INTENT_PARAM, param);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates with stickerEditor false and media type 1.
     */
    public static void selectPhotoFromCloudAlbum(Fragment fragment, long babyId, int maxCount, int from, int requestCode) {
        selectPhotoFromCloudAlbum(fragment, babyId, maxCount, from, false, 1, requestCode);
    }

    /**
     * Always sends isMultSelect 1 and checkMax 1; the caller controls the maximum count, the
     * sticker flag and the media type.
     */
    public static void selectPhotoFromCloudAlbum(Fragment fragment, long babyId, int maxCount, int from, boolean stickerEditor, int mediaType,int requestCode) {
        try {
            Intent intent = QbbRouter.with(fragment).build("qbb6url://app/select/album").forIntent();
            AlbumIntentParam param = new AlbumIntentParam();
            param.babyId = babyId;
            param.from = from;
            param.pick = 1;
            param.maxPhoto = maxCount;
            param.stickerEditor = stickerEditor ? 1 : 0;
            param.mediaType = mediaType;
            param.isMultSelect = 1;
            param.checkMax = 1;
            intent.putExtra(ALBUM_INTENT_PARAM, param);
            fragment.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Activity counterpart of the Fragment shortcut: stickerEditor false, media type 1.
     */
    public static void selectPhotoFromCloudAlbum(Activity activity, long babyId, int maxCount, int from, int requestCode) {
        selectPhotoFromCloudAlbum(activity, babyId, maxCount, from, false, 1, requestCode);
    }

    /**
     * The only selector that reports success: it returns true once startActivityForResult returns,
     * and false if building or launching throws.
     */
    public static boolean selectPhotoFromCloudAlbum(Activity activity, long babyId, int maxCount, int from, boolean stickerEditor, int mediaType, int requestCode) {
        try {
            Intent intent = QbbRouter.with(activity).build("qbb6url://app/select/album").forIntent();
            AlbumIntentParam param = new AlbumIntentParam();
            param.babyId = babyId;
            param.from = from;
            param.pick = 1;
            param.maxPhoto = maxCount;
            param.stickerEditor = stickerEditor ? 1 : 0;
            param.mediaType = mediaType;
            param.isMultSelect = 1;
            param.checkMax = 1;
            intent.putExtra(ALBUM_INTENT_PARAM, param);
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Delegates with templateId 0 and bbStoryPreview false.
     */
    public static void selectPhotoFromCloudAlbum(Activity activity, boolean pick, long babyId, int maxCount, int minSelect, int from, boolean bbStory, int mediaType, boolean onlyOneBaby,
                                                 int isMultSelect,
                                                 int requestCode) {
        selectPhotoFromCloudAlbum(activity, pick, babyId, maxCount, minSelect, from, bbStory, mediaType, onlyOneBaby, isMultSelect, 0L, false, requestCode);
    }

    /**
     * Delegates with bbstoryType 0, fileClipJson null and backBBStory false.
     */
    public static void selectPhotoFromCloudAlbum(Activity activity, boolean pick, long babyId, int maxCount, int minSelect, int from, boolean bbStory, int mediaType, boolean onlyOneBaby,
                                                 int isMultSelect, long templateId, boolean bbStoryPreview,
                                                 int requestCode) {
        selectPhotoFromCloudAlbum(activity, pick, babyId, maxCount, minSelect, from, bbStory, mediaType, onlyOneBaby, isMultSelect, templateId, bbStoryPreview, 0, null, false, requestCode);
    }

    /**
     * Full bbstory selector. Each boolean argument is stored as an int flag (true → 1, false → 0).
     * Unlike the other photo selectors it does not set checkMax.
     */
    public static void selectPhotoFromCloudAlbum(Activity activity,boolean pick, long babyId, int maxCount, int minSelect, int from, boolean bbStory, int mediaType, boolean onlyOneBaby,
                                                 int isMultSelect, long templateId, boolean bbStoryPreview,
                                                 int bbstoryType, String fileClipJson, boolean backBBStory, int requestCode) {
        try {
            Intent intent = QbbRouter.with(activity).build("qbb6url://app/select/album").forIntent();
            AlbumIntentParam param = new AlbumIntentParam();
            param.babyId = babyId;
            param.from = from;
            param.bbstory = bbStory?1:0;
            param.templateId = templateId;
            param.bbstoryPreview = bbStoryPreview?1:0;
            param.pick = pick?1:0;
            param.onlyOneBaby = onlyOneBaby?1:0;
            param.minPhoto = minSelect;
            param.maxPhoto = maxCount;
            param.mediaType = mediaType;
            param.bbstoryType = bbstoryType;
            param.fileClipJson = fileClipJson;
            param.isMultSelect = isMultSelect;
            param.backBBStory = backBBStory?1:0;
            intent.putExtra(ALBUM_INTENT_PARAM, param);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Story variant with fixed flags: bbstory, pick, onlyOneBaby and isMultSelect are all 1 and
     * lastView is 2. The caller supplies the counts, template, type, clip JSON and preview/back
     * flags.
     */
    public static void selectPhotoFromCloudAlbumForMv(Activity activity, long babyId, int maxCount, int minSelect, int from, int mediaType, long templateid,
                                                      boolean bbStoryPreview,
                                                 int bbstoryType, String fileClipJson, boolean backBBStory, int requestCode) {
        try {
            Intent intent = QbbRouter.with(activity).build("qbb6url://app/select/album").forIntent();
            AlbumIntentParam param = new AlbumIntentParam();
            param.babyId = babyId;
            param.from = from;
            param.bbstory = 1;
            param.templateId = templateid;
            param.bbstoryPreview = bbStoryPreview?1:0;
            param.pick = 1;
            param.onlyOneBaby = 1;
            param.minPhoto = minSelect;
            param.maxPhoto = maxCount;
            param.mediaType = mediaType;
            param.bbstoryType = bbstoryType;
            param.fileClipJson = fileClipJson;
            param.isMultSelect = 1;
            param.backBBStory = backBBStory?1:0;
            // lastView 2 is shared with replacePhotoFromCloudAlbumForMV.
            param.lastView=2;
            intent.putExtra(ALBUM_INTENT_PARAM, param);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces one photo of a story: min and max are both 1, single select, media type 1, from 0.
     * bbStorySingleReplace plus bbstoryPhotoIndex tell the picker which slot is being replaced.
     */
    public static void replacePhotoFromCloudAlbumForMV(Activity activity, long babyId, long templateid, int bbstoryType, String fileClipJson, int bbstoryPhotoIndex, int requestCode) {
        try {
            Intent intent = QbbRouter.with(activity).build("qbb6url://app/select/album").forIntent();
            AlbumIntentParam param = new AlbumIntentParam();
            param.babyId = babyId;
            param.from = 0;
            param.bbstory = 1;
            param.bbStorySingleReplace = 1;
            param.bbstoryPhotoIndex=bbstoryPhotoIndex;
            param.templateId = templateid;
            param.bbstoryPreview = 0;
            param.pick = 1;
            param.onlyOneBaby = 1;
            param.minPhoto = 1;
            param.maxPhoto = 1;
            param.mediaType = 1;
            param.bbstoryType = bbstoryType;
            param.fileClipJson = fileClipJson;
            param.isMultSelect = 0;
            param.backBBStory = 1;
            param.lastView=2;
            intent.putExtra(ALBUM_INTENT_PARAM, param);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 图文商城选择照片
     */
    public static void selectPhotoFromCloudAlbumForMall(Activity activity, long babyId,
                                                        boolean isMultSelect, boolean showMallSelectDialog,
                                                        int maxPhoto, int lastStatusPos, int lastAlbumPos,
                                                        int lastYear, int lastMonth,
                                                        int lastMediaType, int lastView,
                                                        ArrayList<String> lastSelectedFile,
                                                        int requestCode) {
        try {
            Intent intent = QbbRouter.with(activity).build("qbb6url://app/select/album").forIntent();
            AlbumIntentParam param = new AlbumIntentParam();
            // from 4 marks this entry; the PPT variant sends 9 with otherwise similar fields.
            param.from = 4;
            param.showMallSelectDialog = showMallSelectDialog ? 1 : 0;
            param.pick = 1;
            param.maxPhoto = maxPhoto;
            param.mediaType = 1;
            param.isMultSelect = isMultSelect ? 1 : 0;
            param.babyId = babyId;
            param.checkMax = 1;
            // The last* fields and lastSelectedFile copy the caller's previous picker position,
            // date, media type, view and selection into the param unchanged.
            param.lastStatusPos = lastStatusPos;
            param.lastAlbumPos = lastAlbumPos;
            param.lastYear = lastYear;
            param.lastMonth = lastMonth;
            param.lastMediaType = lastMediaType;
            param.lastView = lastView;
            // The list reference is stored directly in the param; a null list is passed through as
            // null.
            param.lastSelectedFile = lastSelectedFile;
            intent.putExtra(ALBUM_INTENT_PARAM, param);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ppt选择照片
     */
    public static void selectPhotoFromCloudAlbumForPPT(Activity activity, long babyId,
                                                        boolean isMultSelect, int maxPhoto,
                                                        int lastStatusPos, int lastAlbumPos,
                                                        int lastYear, int lastMonth,
                                                        int lastMediaType, int lastView,
                                                        ArrayList<String> lastSelectedFile,
                                                        int requestCode) {
        try {
            Intent intent = QbbRouter.with(activity).build("qbb6url://app/select/album").forIntent();
            AlbumIntentParam param = new AlbumIntentParam();
            // Same field set as the mall variant except from 9 and no showMallSelectDialog.
            param.from = 9;
            param.pick = 1;
            param.maxPhoto = maxPhoto;
            param.mediaType = 1;
            param.isMultSelect = isMultSelect ? 1 : 0;
            param.babyId = babyId;
            param.checkMax = 1;
            param.lastStatusPos = lastStatusPos;
            param.lastAlbumPos = lastAlbumPos;
            param.lastYear = lastYear;
            param.lastMonth = lastMonth;
            param.lastMediaType = lastMediaType;
            param.lastView = lastView;
            param.lastSelectedFile = lastSelectedFile;
            intent.putExtra(ALBUM_INTENT_PARAM, param);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Avatar pick: one photo (min = max = 1), media type 1, single select, with the display width
     * and height passed along. When from is 5 the id goes into classId, otherwise into babyId.
     */
    public static void takePhotoFromCloudAlbum(Activity activity, long babyId, int displayWidth, int displayHeight, int from, int requestCode) {
        try {
            Intent intent = QbbRouter.with(activity).build("qbb6url://app/select/album").forIntent();
            AlbumIntentParam param = new AlbumIntentParam();
            // Only one of classId and babyId is set; with from 5 the babyId field is not assigned
            // here.
            if(from == 5){
                param.classId = babyId;
            }else{
                param.babyId = babyId;
            }
            param.chooseAvatar = 1;
            param.from = from;
            param.minPhoto = 1;
            param.maxPhoto = 1;
            param.mediaType = 1;
            param.isMultSelect = 0;
            param.displayHeight = displayHeight;
            param.displayWidth = displayWidth;
            intent.putExtra(ALBUM_INTENT_PARAM, param);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 头像裁剪
     */
    public static void takePhotoFromCloudAlbum(Fragment fragment, long babyId, int displayWidth, int displayHeight, int from, int requestCode) {
        try {
            Intent intent = QbbRouter.with(fragment).build("qbb6url://app/select/album").forIntent();
            AlbumIntentParam param = new AlbumIntentParam();
            if(from == 5){
                param.classId = babyId;
            }else{
                param.babyId = babyId;
            }
            param.chooseAvatar = 1;
            param.from = from;
            param.minPhoto = 1;
            param.maxPhoto = 1;
            param.mediaType = 1;
            param.isMultSelect = 0;
            param.displayHeight = displayHeight;
            param.displayWidth = displayWidth;
            intent.putExtra(ALBUM_INTENT_PARAM, param);
            fragment.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates with media type 7.
     */
    public static void openCloudAlbum(Fragment fragment, long id, int from, int requestCode) {
        openCloudAlbum(fragment, id, from, 7, requestCode);
    }

    /**
     * Opens the album without pick, count or editor options; only the id, media type and from are
     * set. The id goes into classId when from is 5, otherwise into babyId.
     */
    public static void openCloudAlbum(Fragment fragment, long id, int from, int mediaType, int requestCode) {
        try {
            Intent intent = QbbRouter.with(fragment).build("qbb6url://app/select/album").forIntent();
            AlbumIntentParam param = new AlbumIntentParam();
            if(from == 5){
                param.classId = id;
            }else{
                param.babyId = id;
            }
            param.mediaType = mediaType;
            param.from = from;
            intent.putExtra(ALBUM_INTENT_PARAM, param);
            fragment.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the album at a given year, month and view type using plain startActivity, so no result
     * comes back. Any Context works, and qbbJump = 1 is sent with the param.
     */
    public static void jumpToCloudAlbum(Context context, long id, int albumYear, int albumMonth, String albumViewType) {
        try {
            Intent intent = QbbRouter.with(context).build("qbb6url://app/select/album").forIntent();
            AlbumIntentParam param = new AlbumIntentParam();
            param.babyId = id;
            param.qbbJump = 1;
            param.albumYear = albumYear;
            param.albumMonth = albumMonth;
            param.albumViewType = albumViewType;
            intent.putExtra(ALBUM_INTENT_PARAM, param);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a type code to a log label. For example, 1 gives "timeline_direct", 2 gives
     * "community_direct", and 0 or any other value gives the default "others".
     */
    public static String getLogType(int type) {
        String logType = "others";
        if (type == 1) {
            logType = "timeline_direct";
        } else if (type == 2) {
            logType = "community_direct";
        }
        return logType;
    }

}
