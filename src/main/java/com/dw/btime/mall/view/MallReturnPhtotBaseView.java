/*
 * Shows up to five thumbnail slots in a row and fills them from local files or from server file
 * data. Every loader, whether a background thread or the image loader callback, ends in
 * updateThumb, which posts a LOAD_THUMB_DONE message to mHandler. handleMessage then calls
 * setThumb on the handler's thread, which maps slot index 0 to 4 onto an ImageView. The views are
 * looked up in onFinishInflate; before that, results reach null views and setThumbImage drops
 * them. Subclasses size the slots through setThumbParams and turn taps into OnThumbClickListener
 * calls in onClick, and unInit detaches the handler so that late results are discarded.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.mall.R;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.imageloader.IndexITarget;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.imageloader.request.RequestManager;

import java.io.File;
import java.util.List;

public class MallReturnPhtotBaseView extends LinearLayout implements View.OnClickListener {

    /**
     * Message code for a finished load: msg.obj carries the Drawable, which may be null, and
     * msg.arg1 carries the zero-based slot index.
     */
    protected static final int LOAD_THUMB_DONE = 0;

    public static final long RECORD_ID_LOCAL = -100;
    /**
     * Pixel size of every slot; the base class leaves both at 0, subclasses compute them, and
     * getSize reports them.
     */
    protected int mThumbWidth, mThumbHeight;
    protected ImageView mThumb1;
    protected ImageView mThumb2;
    protected ImageView mThumb3;
    protected ImageView mThumb4;
    protected ImageView mThumb5;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the view; loader threads touch the ImageViews only by sending it messages.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == LOAD_THUMB_DONE) {
                // A null drawable is passed on as is and ends up as the thumb_color placeholder in
                // setThumbImage.
                Drawable drawable  = (Drawable)msg.obj;
                int index = msg.arg1;
                setThumb(drawable, index);
            }
        }
    };
    protected OnThumbClickListener mOnThumbClickListener;
    /**
     * Smaller of the two display dimensions, so the value does not change with orientation.
     */
    protected int mScreenWidth;

    public MallReturnPhtotBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScreenWidth();
    }

    public MallReturnPhtotBaseView(Context context) {
        super(context);
        initScreenWidth();
    }

    public void setOnThumbClickListener(OnThumbClickListener onThumbClickListener){
        mOnThumbClickListener = onThumbClickListener;
    }

    private void initScreenWidth() {
        final Resources resources = getResources();
        final DisplayMetrics outMetrics = resources.getDisplayMetrics();
        // For example, a 1080x1920 display gives 1080 in portrait and in landscape alike.
        mScreenWidth = Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
    }

    /**
     * Returns a new two-element array on each call, width first, then height.
     */
    public int[] getSize(){
        return new int[]{mThumbWidth, mThumbHeight};
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must define thumb1 to thumb5, because each view is used without a
        // null check when its click listener is set below.
        mThumb1 = (ImageView)findViewById(R.id.thumb1);
        mThumb2 = (ImageView)findViewById(R.id.thumb2);
        mThumb3 = (ImageView) findViewById(R.id.thumb3);
        mThumb4 = (ImageView) findViewById(R.id.thumb4);
        mThumb5 = (ImageView) findViewById(R.id.thumb5);

        // All five slots share this view as their listener; onClick tells them apart by view id.
        mThumb1.setOnClickListener(this);
        mThumb2.setOnClickListener(this);
        mThumb3.setOnClickListener(this);
        mThumb4.setOnClickListener(this);
        mThumb5.setOnClickListener(this);
    }

    /**
     * Does nothing in the base class; a subclass decides what a tap on each slot means.
     */
    @Override
    public void onClick(View view) {

    }

    /**
     * Index is zero-based, so 0 fills mThumb1 and 4 fills mThumb5; any other index, such as a
     * sixth file, is silently ignored.
     */
    protected void setThumb(Drawable drawable, int index) {

        switch (index) {
            case 0:
                setThumbImage(mThumb1, drawable);
                break;

            case 1:
                setThumbImage(mThumb2, drawable);
                break;

            case 2:
                setThumbImage(mThumb3, drawable);
                break;

            case 3:
                setThumbImage(mThumb4, drawable);
                break;

            case 4:
                setThumbImage(mThumb5, drawable);
                break;
        }

    }

    /**
     * A null drawable means a missing or failed load and shows the thumb_color placeholder; a null
     * view is skipped.
     */
    private void setThumbImage(ImageView imageView, Drawable drawable) {
        if (imageView != null) {
            if (drawable != null) {
                imageView.setImageDrawable(drawable);
            } else {
                imageView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
            }
        }
    }

    /**
     * Only the first slot gets no left margin, so gaps appear between neighbours but not before
     * the first slot.
     */
    protected void setThumbParams() {
        setThumbParams(mThumb1, false);
        setThumbParams(mThumb2, true);
        setThumbParams(mThumb3, true);
        setThumbParams(mThumb4, true);
        setThumbParams(mThumb5, true);
    }

    /**
     * Empty in the base class; a subclass overrides it to apply size and margin.
     */
    protected void setThumbParams(ImageView imageView, boolean isMargin) {

    }

    /**
     * Callable from any thread; reads the field once into a local so the null check and the send
     * use the same handler, and after unInit has nulled it the result is dropped.
     */
    protected void updateThumb(Drawable drawable, int index) {
        Handler handler = mHandler;
        if (handler != null) {
            Message message = handler.obtainMessage(LOAD_THUMB_DONE);
            message.obj = drawable;
            message.arg1 = index;
            handler.sendMessage(message);
        }
    }

    /**
     * For each path: a file that exists on disk is decoded on its own thread into slot i; any
     * other path is looked up in fileItems, where the slot becomes the matching item's position in
     * fileItems, not i.
     */
    protected void loadThumb(List<String> filePathList, List<FileItem> fileItems, int width, int height) {
        if (filePathList != null) {
            for (int i = 0; i < filePathList.size(); ++i) {
                String filePath = filePathList.get(i);
                if (existFile(filePath)) {
                    loadThumb(filePath, width, height, i);
                } else {
                    loadThumb(fileItems, filePath, width, height);
                }
            }
        }
    }

    protected boolean existFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads the sized image for remote file data into the given slot; null fileData, no urls or an
     * empty thumbnail url all reset the slot to the placeholder instead.
     */
    protected void loadonlineFileData(FileData fileData, int width, int height, int index) {
        if (fileData != null) {
            // urls[0] is used as the file url and urls[1] as the thumbnail url; when urls[2] is
            // "larger", urls[4] becomes the store option and urls[5] the requested size, otherwise
            // reqWidth stays 0.
            String[] urls = DWImageUrlUtil.getFitinImageUrl(fileData, width, height, true);
            String fileUrl = null;
            String thumbUrl = null;
            String storeOption = null;
            int reqWidth = 0;
            if (urls != null) {
                fileUrl = urls[0];
                thumbUrl = urls[1];
                if ("larger".equals(urls[2])) {
                    storeOption = urls[4];
                    // urls[5] must hold integer text whenever urls[2] is "larger", or parseInt
                    // throws NumberFormatException.
                    reqWidth = Integer.parseInt(urls[5]);
                }
            }

            if (!TextUtils.isEmpty(thumbUrl)) {
                IndexITarget target = new IndexITarget(index) {
                    @Override
                    public void loadResult(Object result, int errorCode, int index) {
                        postThumb((Drawable)result, errorCode, index);
                    }

                    @Override
                    public void loadPlaceholder(Drawable placeHolder, int errorCode, int index) {

                    }

                    @Override
                    public void loadError(Drawable errorDrawable, int errorCode, int index) {
                        updateThumb(null, index);
                    }

                    // Successful results go through the application-wide handler with a 100 ms
                    // delay before reaching updateThumb, while errors call updateThumb at once.
                    public void postThumb(final Drawable drawable, int errorCode, final int index) {
                        LifeApplication.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateThumb(drawable, index);
                            }
                        }, 100);
                    }
                };

                ImageLoaderUtil.loadImage(getContext(), fileUrl, storeOption,
                        thumbUrl, 1, reqWidth, reqWidth, reqWidth,
                        target, RequestManager.generateRequestTag(), null);
            } else {
                updateThumb(null, index);
            }
        } else {
            updateThumb(null, index);
        }
    }

    /**
     * Walks every item instead of stopping at the first match, so every item whose url equals
     * filePath loads into the slot at its own position; empty filePath does nothing at all.
     */
    protected void loadThumb(List<FileItem> fileItems, String filePath, int width, int height) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        if (fileItems != null) {
            for (int i = 0; i < fileItems.size(); ++i) {
                FileItem fileItem = fileItems.get(i);
                if (fileItem != null) {
                    // File data is built from gsonData only once and cached on the item, so later
                    // calls reuse it.
                    if (fileItem.fileData == null) {
                        if (fileItem.local) {
                            fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                        } else {
                            fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                        }
                    }
                    if (fileItem.fileData != null) {
                        String url = null;
                        String fileUrl = null;
                        String storeOption = null;
                        int reqWidth = 0;
                        if (fileItem.local) {
                            // Local items must hold LocalFileData for this cast; their url is the
                            // path of the file that exists on disk.
                            LocalFileData localFileData = (LocalFileData)fileItem.fileData;
                            url = localFileData.getExistFilePath();
                        } else {
                            String[] urls = DWImageUrlUtil.getFitinImageUrl((FileData)fileItem.fileData, width, height, true);

                            // when no urls come back, url stays null
                            if (urls != null) {
                                fileUrl = urls[0];
                                url = urls[1];
                                if ("larger".equals(urls[2])) {
                                    storeOption = urls[4];
                                    reqWidth = Integer.parseInt(urls[5]);
                                }
                            }
                        }

                        // Called on the non-empty filePath, so an item with a null url never
                        // matches and is skipped.
                        if (filePath.equals(url)) {
                            if (!TextUtils.isEmpty(url)) {
                                // The slot index is i, the item's position in fileItems; success
                                // and error both go straight to updateThumb, error with null.
                                IndexITarget target = new IndexITarget(i) {
                                    @Override
                                    public void loadResult(Object result, int errorCode, int index) {
                                        setThumbDrawable((Drawable) result, errorCode, index);
                                    }

                                    @Override
                                    public void loadPlaceholder(Drawable placeHolder, int errorCode, int index) {

                                    }

                                    @Override
                                    public void loadError(Drawable errorDrawable, int errorCode, int index) {
                                        setThumbDrawable(null, errorCode, index);
                                    }

                                    public void setThumbDrawable(final Drawable drawable, int errorCode, final int index) {
                                        updateThumb(drawable, index);
                                    }
                                };
                                // Local images are requested at the given width and height; remote
                                // ones use reqWidth for all three size arguments, which is 0
                                // unless urls[2] was "larger".
                                if (fileItem.local) {
                                    ImageLoaderUtil.loadImage(getContext(), fileUrl,
                                            url, 1,
                                            width, height,
                                            target, RequestManager.generateRequestTag(), null);
                                } else {
                                    ImageLoaderUtil.loadImage(getContext(), fileUrl, storeOption,
                                            url, 1, reqWidth, reqWidth, reqWidth,
                                            target, RequestManager.generateRequestTag(), null);
                                }
                            } else {
                                updateThumb(null, i);
                            }
                        }
                    } else {
                        // An item without file data resets its own slot even though it was never
                        // compared with filePath.
                        updateThumb(null, i);
                    }
                }
            }
        }
    }

    /**
     * A single background thread decodes the paths in list order into slots 0, 1, 2 and so on; a
     * path that fails to decode leaves its slot unchanged.
     */
    protected void loadThumb(List<String> filePathList, final int width, final int height) {
        new Thread() {
            @Override
            public void run() {
                if (filePathList != null) {
                    for (int i = 0; i < filePathList.size(); ++i) {
                        String filePath = filePathList.get(i);
                        Bitmap bitmap = DWBitmapUtils.loadFitOutBitmap(filePath, width, height, true);
                        if (bitmap != null) {
                            // Wrapping with the view's Resources gives the drawable the display's
                            // density.
                            Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                            updateThumb(drawable, i);
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Starts one thread per file, so results may arrive in any order; each carries its own slot
     * index i, so the order does not matter.
     */
    protected void loadThumb(final String filePath, final int width, final int height, final int i) {

        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = DWBitmapUtils.loadFitOutBitmap(filePath, width, height, true);
                if (bitmap != null) {
                    Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                    updateThumb(drawable, i);
                }
            }
        }.start();
    }

    /**
     * Removes pending results and nulls the handler so updateThumb drops anything that finishes
     * later; the listener is cleared as well, so taps after this call reach nobody.
     */
    public void unInit() {
        if (mHandler != null) {
            mHandler.removeMessages(LOAD_THUMB_DONE);
            mHandler = null;
        }
        mOnThumbClickListener = null;
    }

    /**
     * onPhotoAdd is called for a tap on the add slot, onBrowser with a zero-based photo index and
     * a record id.
     */
    public interface OnThumbClickListener {
        void onPhotoAdd();
        void onBrowser(int i, long recordId);
    }
}
