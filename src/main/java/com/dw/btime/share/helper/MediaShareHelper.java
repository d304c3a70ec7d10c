/*
 * Drives the share bar for one photo or video inside a baby activity or a class activity.
 * showShareBar or showOnlyShareBar must run first. They store the item, its activity and the mode
 * flags in fields, and they set which bar actions are visible. When the share manager starts a
 * share, it calls onPrepareStarted, which gets a bitmap from the cached file or from the image
 * loader. buildShareParams then builds the title, description, link and thumbnail from those
 * fields, and onPrepareSucceed passes the result to the share manager unless the item is flagged
 * local.
 */
package com.dw.btime.share.helper;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.media.largeview.MediaItem;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.share.BaseShareHelper;
import com.dw.btime.share.ShareMgr;
import com.dw.btime.share.ShareParams;
import com.dw.btime.util.BTActivityUtils;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.V;

import java.io.File;

public class MediaShareHelper extends BaseShareHelper {
    private FileItem fileItem;
    private Activity babyActivity;
    private com.dw.btime.dto.litclass.Activity litActivity;
    private MediaItem mediaItem;
    /**
     * Set by showShareBar or showOnlyShareBar; buildShareParams reads it to pick the thumbnail
     * source and the share type.
     */
    private boolean isVideo;
    /**
     * Copied from the baby activity so getShareTitle and buildShareDesc can look the baby up again
     * later.
     */
    private long babyId;
    private long litClassId;
    /**
     * Decides whether litActivity or babyActivity is read by the later title, description and
     * parameter steps.
     */
    private boolean isLitActivity;
    /**
     * When true, mediaItem rather than fileItem drives the local, video and file-data checks.
     */
    private boolean isMediaMode;
    /**
     * Receives the share type after a share reaches the share manager, and also for type codes
     * above 100.
     */
    private ShareMgr.OnShareViewOperateListener viewOperateListener;

    /**
     * The base constructor sets mActivity. When it is null, neither the page name nor the share
     * init is set, and the null checks in later methods make them return early.
     */
    public MediaShareHelper(android.app.Activity activity, String pageName) {
        super(activity);
        if (mActivity == null) {
            return;
        }
        mPageName = pageName;
        if (shareMgr != null) {
            shareMgr.initShare(activity, 10);
        }
    }

    /**
     * The waiting dialog is hidden first so it closes on every path, including the early returns.
     * An item flagged local is not shared; a tip is shown instead. The listener only hears about
     * shares that were handed to the share manager.
     */
    @Override
    public void onPrepareSucceed(ShareParams params, int type) {
        hideBTWaittingDialog();
        if (shareMgr == null)
            return;

        if (isMediaMode ? isLocalMedia(mediaItem) : isLocalFile(fileItem)) {
            CommonUI.showTipInfo(mActivity, R.string.str_show_isuploading_toast);
            return;
        }
        shareMgr.share(mActivity, params, type);
        if (viewOperateListener != null) {
            viewOperateListener.onOperate(type);
        }
    }

    /**
     * Only closes the waiting dialog; no message is shown.
     */
    @Override
    public void onPrepareFailed() {
        hideBTWaittingDialog();
    }

    /**
     * Type codes above 100 go to the view listener and skip bitmap loading. Otherwise a bitmap is
     * needed. A cached file that exists is decoded synchronously; if not, the image loader fetches
     * the image and its callbacks finish the preparation later, using the captured type.
     */
    @Override
    public void onPrepareStarted(int type) {
        if (type > 100) {
            if (viewOperateListener != null) {
                viewOperateListener.onOperate(type);
            }
            return;
        }
        if (mActivity == null || fileItem == null) {
            return;
        }
        showBTWaittingDialog();
        String imgPath = fileItem.cachedFile;
        File f = null;
        if (!TextUtils.isEmpty(imgPath)) {
            f = new File(imgPath);
        }
        // f stays null when cachedFile is empty, so an empty path goes straight to the image
        // loader.
        if (f != null && f.exists()) {
            Bitmap bitmap = BTBitmapUtils.loadBitmap(imgPath);
            if (bitmap != null) {
                ShareParams param = buildShareParams(bitmap, type);
                onPrepareSucceed(param, type);
            } else {
                onPrepareFailed();
            }
        } else {
            BTImageLoader.loadImage(mActivity, fileItem,new ITarget() {
                @Override
                public void loadResult(Object result, int placeHolder) {
                    handleDrawable((Drawable) result, placeHolder);
                }

                @Override
                public void loadError(Drawable errorHolder, int placeHolder) {
                    onPrepareFailed();
                }

                @Override
                public void loadPlaceholder(Drawable placeholderDrawable, int placeHolder) {

                }
                // Only a BitmapDrawable can supply the bitmap; any other drawable type fails the
                // preparation.
                private void handleDrawable(Drawable result, int placeHolder) {
                    if (result instanceof BitmapDrawable) {
                        Bitmap bitmap = ((BitmapDrawable) result).getBitmap();
                        ShareParams param = buildShareParams(bitmap, type);
                        onPrepareSucceed(param, type);
                    } else {
                        onPrepareFailed();
                    }
                }

            });
        }
    }
    /**
     * Stores the config and flags for the later share callbacks, then picks the bar variant and
     * the visible actions. The listener and mode flags are set before the null checks, so an early
     * return still leaves this helper registered with the new flags. For a class activity, the
     * variant depends on whether the item list holds an item of type 7. For a baby activity, a
     * baby right of 0 or 1 selects variant 10 and any other right selects 11.
     */
    public void showShareBar(MediaShareConfig config, boolean isLitActivity, boolean isMediaMode) {
        if (config == null || shareMgr == null || mActivity == null) {
            return;
        }
        shareMgr.setOnPrepareListener(this);
        this.isLitActivity = isLitActivity;
        this.isMediaMode = isMediaMode;

        mediaItem = config.mMediaItem;
        fileItem = config.mFileItem;
        boolean isFavored = config.mIsFavored;
        if (fileItem == null) {
            return;
        }

        boolean isDelVisible = false;
        boolean isFavorVisible = false;
        boolean isForbidEdit = false;
        if (isLitActivity) {
            litActivity = config.mLitActi;
            if (litActivity == null) {
                return;
            }
            litClassId = litActivity.getCid();
            isDelVisible = BTActivityUtils.isAllowActivityDel(litActivity);
            isFavorVisible = BTActivityUtils.isAllowActivityFavor(litActivity);
            if (LitClassUtils.getLitActiItem(litActivity.getItemList(), 7) != null) {
                shareMgr.showShareBar(11, mActivity);
            } else {
                shareMgr.showShareBar(10, mActivity);
            }
        } else {
            babyActivity = config.mBabyActi;
            if (babyActivity == null) {
                return;
            }
            babyId = babyActivity.getBID();
            isDelVisible = BTActivityUtils.isAllowActivityDel(babyActivity);
            isForbidEdit = BTActivityUtils.isForbidActivityEdit(babyActivity);
            isFavorVisible = BTActivityUtils.isAllowActivityFavor(babyActivity);
            int rt = BabyDataUtils.getBabyRight(BabyDataMgr.getInstance().getBaby(babyActivity.getBID()));
            if (rt == 1
                    || rt == 0) {
                shareMgr.showShareBar(10, mActivity);
            } else {
                shareMgr.showShareBar(11, mActivity);
            }
        }
        FileData fileData = null;
        if (isMediaMode) {
            isVideo = isVideoMedia(mediaItem, isLitActivity);
            fileData = getFileData(mediaItem);
        } else {
            isVideo = isVideoFile(fileItem);
            fileData = getFileData(fileItem);
        }

        // Videos never offer image editing or a size hint. For images, the size is shown only on a
        // mobile network, and it falls back to 0 bytes when the file data or its size is missing.
        if (isVideo) {
            shareMgr.setEditImageTvVisible(false);
        } else {
            if (BTNetWorkUtils.isMobileNetwork(mActivity)) {
                long size = 0;
                if (fileData != null && fileData.getSize() != null) {
                    size = fileData.getSize();
                }
                shareMgr.showFileSize(true, size);
            } else {
                shareMgr.showFileSize(false, 0);
            }
            // Editing needs the activity to allow deletion and not forbid editing, and it is
            // hidden for GIFs.
            shareMgr.setEditImageTvVisible(!isForbidEdit && isDelVisible && !FileDataUtils.isGIF(fileData));
        }
        // The original-file action needs deletion rights and an original file id above zero; an
        // orgFid of 0 or null hides it.
        shareMgr.setOriginalTvVisible(isDelVisible && hasOrgFid(fileData), isVideo);
        shareMgr.setDeleteTvVisible(isDelVisible);
        shareMgr.setFavorBtnVisible(isFavorVisible);
        // The favor state is only pushed when the button is visible, so a hidden button keeps
        // whatever state it had.
        if (isFavorVisible) {
            shareMgr.setFavorBtnState(isFavored);
        }
        shareMgr.showCancel(true);
    }
    /**
     * Shows a reduced bar for a baby activity in media mode. It uses the same right-based variant
     * choice as showShareBar but hides download, edit, size, original, delete and favor, leaving
     * only the share targets and cancel. isVideo comes from fileItem here even though media mode
     * is set.
     */
    public void showOnlyShareBar(MediaShareConfig config) {
        if (config == null || shareMgr == null || mActivity == null) {
            return;
        }
        shareMgr.setOnPrepareListener(this);
        isLitActivity = false;
        isMediaMode = true;
        mediaItem = config.mMediaItem;
        fileItem = config.mFileItem;
        if (fileItem == null) {
            return;
        }
        babyActivity = config.mBabyActi;
        if (babyActivity == null) {
            return;
        }
        babyId = babyActivity.getBID();
        int rt = BabyDataUtils.getBabyRight(BabyDataMgr.getInstance().getBaby(babyActivity.getBID()));
        if (rt == 1
                || rt == 0) {
            shareMgr.showShareBar(10, mActivity);
        } else {
            shareMgr.showShareBar(11, mActivity);
        }
        isVideo = isVideoFile(fileItem);
        shareMgr.setDownloadTvVisible(false);
        shareMgr.setEditImageTvVisible(false);
        shareMgr.showFileSize(false, 0);
        shareMgr.setOriginalTvVisible(false, isVideo);
        shareMgr.setDeleteTvVisible(false);
        shareMgr.setFavorBtnVisible(false);
        shareMgr.showCancel(true);
    }

    public void hideShareBar() {
        if (shareMgr != null) {
            shareMgr.hideShareBar();
        }
    }

    public void setOnShareViewOperateListener(ShareMgr.OnShareViewOperateListener viewOperateListener) {
        this.viewOperateListener = viewOperateListener;
    }

    public void setOnShowActionBarListener(ShareMgr.OnShowActionBarListener onShowActionBarListener) {
        if (shareMgr != null) {
            shareMgr.setOnShowActionBarListener(onShowActionBarListener);
        }
    }

    /**
     * Returns null when the activity for the current mode is missing. For a video in media mode,
     * the thumbnail URL is the media path; for other videos it is the second fit-in URL; for
     * images it is the cached file. A share log is written only when the type maps to a non-empty
     * share name. For type 1 the description also becomes the title.
     */
    private ShareParams buildShareParams(Bitmap realBitmap, int type) {

        String thumbBmpUrl = null;
        if (isVideo) {
            thumbBmpUrl = isMediaMode ? getMediaFilePath(mediaItem) : getFitinUrl(1);
        } else {
            thumbBmpUrl = fileItem.cachedFile;
        }
        String logTrackInfo = null;
        String actUrl = null;
        if (isLitActivity) {
            if (litActivity == null) {
                return null;
            }
            logTrackInfo = litActivity.getLogTrackInfo();
            actUrl = Utils.getLitActiUrl(litActivity);
        } else {
            if (babyActivity == null) {
                return null;
            }
            logTrackInfo = babyActivity.getLogTrackInfo();
            actUrl = Utils.getActiUrl(babyActivity);
        }
        if (!TextUtils.isEmpty(getShareType(type)))
            addShareLog(logTrackInfo, getShareType(type));


        String title = null;
        title = getShareTitle(type);

        String desc = null;
        desc = buildShareDesc(type);
        if (type == 1) {
            title = desc;
        }
        ShareParams param = new ShareParams();
        param.setTitle(title);
        param.setDes(desc);
        param.setUrl(actUrl);
        // A video bitmap is fitted into 300 by 300 before it is used as the thumbnail; an image
        // bitmap is passed on unchanged.
        if (isVideo) {
            realBitmap = BTBitmapUtils.getFitOutBitmap(realBitmap, 300, 300);
            param.setShareType(1);
        } else {
            param.setShareType(6);
        }
        param.setThumbBitmap(realBitmap);
        param.setThumbUrl(thumbBmpUrl);
        return param;
    }

    /**
     * Returns null when the media item's data is not a FileData, for example a LocalFileData.
     */
    private FileData getFileData(MediaItem fileItem) {
        if (fileItem == null)
            return null;
        if (fileItem.fileData instanceof FileData) {
            return (FileData) fileItem.fileData;
        }
        return null;
    }
    /**
     * A fileData of another type throws ClassCastException, which is caught here, so the result is
     * null.
     */
    private FileData getFileData(FileItem fileItem) {
        if (fileItem == null)
            return null;
        FileData fileData = null;
        try {
            fileData = (FileData)fileItem.fileData;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return fileData;
    }
    private boolean isVideoMedia(MediaItem fileItem, boolean isLitActivity) {
        if (isLitActivity) {
            return fileItem != null && fileItem.type == 1;
        }
        return fileItem != null && fileItem.type == 1;
    }

    private boolean isVideoFile(FileItem fileItem) {
        return fileItem != null && fileItem.isVideo;
    }

    /**
     * An orgFid of null, 0 or a negative value counts as having no original.
     */
    private boolean hasOrgFid(FileData fileData) {
        return fileData != null && fileData.getOrgFid() != null && fileData.getOrgFid() > 0;
    }

    private boolean isLocalMedia(MediaItem mediaItem) {
        if (mediaItem == null) {
            return false;
        }
        return mediaItem.local;
    }

    private boolean isLocalFile(FileItem fileItem) {
        if (fileItem == null) {
            return false;
        }
        return fileItem.local;
    }

    /**
     * A local item uses the source path of its LocalFileData. A remote item uses the cached file
     * of the fileItem field, not of the argument. If that is empty, it falls back to the second
     * entry of the fit-in URLs built with a 0 by 0 size.
     */
    private String getMediaFilePath(MediaItem mediaItem) {

        if (mediaItem == null) return null;
        String filePath = null;
        if (mediaItem.local) {
            if (mediaItem.fileData instanceof LocalFileData) {
                filePath = ((LocalFileData)mediaItem.fileData).getSrcFilePath();
            }
        } else {
            if (fileItem != null) {
                filePath = fileItem.cachedFile;
            }
            if (TextUtils.isEmpty(filePath) && mediaItem.fileData instanceof FileData) {
                String[] urls = ImageUrlUtil.getFitinImageUrl((FileData) mediaItem.fileData,0,0,true);
                if (urls != null) {
                    filePath = urls[1];
                }
            }
        }
        return filePath;
    }

    /**
     * For a class activity, the description is a fixed string. For a baby activity, it returns
     * null when the baby or the activity is missing. Otherwise it starts from the activity text,
     * falling back to a pregnancy line or an age-and-nickname line. A fixed story text replaces it
     * when the item list holds type 1000, and the activity's own share description replaces
     * everything when it is set.
     */
    private String buildShareDesc(int type) {
        String desc = "";
        if (isLitActivity) {
            if (TextUtils.isEmpty(desc)) {
                desc = mActivity.getResources().getString(R.string.str_share_qqzone_title_2);
            }
        } else {
            BabyData baby = BabyDataMgr.getInstance().getBaby(babyId);
            if (babyActivity == null) {
                return null;
            }
            if (baby == null) {
                return null;
            }
            boolean isBbstory = Utils.getActiItem(babyActivity.getItemList(), 1000) != null;
            String url = Utils.getActiUrl(babyActivity);
            if (TextUtils.isEmpty(url))
                url = "";

            int postFix = 0;
            if (!TextUtils.isEmpty(url))
                postFix = url.length();
            boolean isPre = Utils.isPregnancy(baby, babyActivity.getActiTime());
            String str = "";
            if (!isPre) {
                str = BTDateUtils.formatBirthInfoNoSpecial(baby.getBirthday(), babyActivity.getActiTime(), mActivity);
            }
            String des = babyActivity.getDes();

            // During pregnancy, desc holds the formatted pregnancy tag plus a trailing space. That
            // is prefixed to the daily text used when the activity has no description.
            if (isPre) {
                String preTime = "";
                preTime = Utils.getPregTimeString(mActivity, babyId, babyActivity.getActiTime());
                desc = preTime;
                if (!TextUtils.isEmpty(preTime)) {
                    String pre = mActivity.getResources().getString(R.string.str_share_tag1, preTime);
                    desc = pre + " ";
                }
            }
            if (TextUtils.isEmpty(des)) {
                if (isPre) {
                    des = desc + mActivity.getResources().getString(R.string.str_share_pregnant_daily);
                } else {
                    des = mActivity.getString(R.string.str_acti_share_des_format, str, baby.getNickName());
                }
            }

            if (isBbstory) {
                desc = mActivity.getString(R.string.bbstory_share_to_wx_des);
            } else {
                desc = des;
            }
            if (!TextUtils.isEmpty(babyActivity.getShareDesc()))
                desc = babyActivity.getShareDesc();
        }
        // Types 0 and 1 cap the description at 500 characters; a 620-character text keeps its
        // first 500.
        if (type == 0 || type == 1) {
            if (!TextUtils.isEmpty(desc) && desc.length() >= 500) {
                desc = desc.substring(0, 500);
            }
        }
        return desc;
    }

    /**
     * A class title is the class name found by litClassId, or null when the class is unknown. A
     * baby title is built from the pregnancy state or from age and nickname. A story title
     * replaces it for type 1000 items, and a fixed add-new title is used when the baby is not
     * found. Activity-supplied titles then take priority: type 1 prefers the moments title and
     * then the share title, while other types use only the share title.
     */
    public String getShareTitle(int type) {
        if (!isLitActivity && babyActivity == null) {
            return null;
        }
        String title = null;
        if (isLitActivity) {
            LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(litClassId);
            if (litClass != null) {
                title = litClass.getName();
            }
        } else {
            boolean isBbstory = Utils.getActiItem(babyActivity.getItemList(), 1000) != null;
            BabyData baby = BabyDataMgr.getInstance().getBaby(babyId);
            String str = "";
            boolean isPre = Utils.isPregnancy(baby, babyActivity.getActiTime());
            if (baby != null) {
                if (isPre) {
                    title = mActivity.getResources().getString(R.string.str_share_sina_title_3);
                } else {
                    str = BTDateUtils.formatBirthInfoNoSpecial(baby.getBirthday(), babyActivity.getActiTime(), mActivity);
                    title = mActivity.getResources().getString(R.string.str_acti_share_title_format, str, baby.getNickName());
                }
                if (isBbstory) {
                    title = mActivity.getString(R.string.bbstory_share_to_wx_title, baby.getNickName());
                }
            } else {
                title = mActivity.getResources().getString(R.string.str_title_bar_title_add_new);
            }
            if (type == 1) {
                if (!TextUtils.isEmpty(babyActivity.getShareMomentsTitle()))
                    title = babyActivity.getShareMomentsTitle();
                else if (!TextUtils.isEmpty(babyActivity.getShareTitle()))
                    title = babyActivity.getShareTitle();
            } else {
                if (!TextUtils.isEmpty(babyActivity.getShareTitle()))
                    title = babyActivity.getShareTitle();
            }
        }
        return title;
    }

    /**
     * Returns the given entry of the fit-in URLs for fileItem. When the width or height is
     * unknown, the request stays at 720 by 720; otherwise it asks for the size getFitInSize
     * returns for the image within that box.
     */
    private String getFitinUrl(int index) {
        if (fileItem == null)
            return null;
        FileData fileData = getFileData(fileItem);
        if (fileData != null) {
            int width = V.ti(fileData.getWidth());
            int height = V.ti(fileData.getHeight());
            int reqWidth = 720;
            int reqHeight = 720;
            if (width > 0 && height > 0) {
                int size[] = BTBitmapUtils.getFitInSize(width, height, reqWidth, reqHeight);
                reqWidth = size[0];
                reqHeight = size[1];
            }
            String images[] = ImageUrlUtil.getFitinImageUrl(fileData, reqWidth, reqHeight, true);
            if (images != null) {
                return images[index];
            }
        }
        return null;
    }
    public void layoutIfNeed() {
        if (shareMgr != null) {
            shareMgr.layoutIfNeed();
        }
    }
    /**
     * Logs a share event with the page name, the activity's tracking info and the share type name.
     */
    protected void addShareLog(String logTrackInfo, String type) {
        AliAnalytics.logTimeLineV3(mPageName, "Share",
                logTrackInfo,
                AliAnalytics.getBbstoryShareLogExtInfo(type, "Activity"));
    }

    /**
     * Carries one item and its activity into showShareBar; only the activity that matches the
     * isLitActivity argument is read.
     */
    public static class MediaShareConfig {
        public MediaItem mMediaItem;
        public FileItem mFileItem;
        public com.dw.btime.dto.litclass.Activity mLitActi;
        public Activity mBabyActi;
        public boolean mIsFavored; //是否已经添加到了Favor
    }

}
