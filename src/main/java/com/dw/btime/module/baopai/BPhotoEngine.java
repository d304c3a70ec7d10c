/*
 * Runs the photo editing pipeline for one picture on its own render thread. Public methods mostly
 * store settings or post messages, and RenderHandler carries out those messages one at a time
 * while holding the engine's lock. The preview file is loaded into previewBitmap and copied into
 * workBitmap. TPhotoEditor renders enhance, beauty, mosaic and focus edits into workBitmap, which
 * is sent with the crop rectangle, rotation, flip and filter to a TRunTimeStream that draws onto
 * the SurfaceTexture. Saving reloads the original file, replays the edits, adds sticker and text
 * frames on a second stream and writes a file while the live stream is suspended. Results reach
 * the caller through PhotoEngineListener, keyed by the MSG_ codes.
 */
package com.dw.btime.module.baopai;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.dw.bcap.base.TBitmap;
import com.dw.bcap.photoengine.TImageInfo;
import com.dw.bcap.photoengine.TImageUtils;
import com.dw.bcap.photoengine.TPhotoEditor;
import com.dw.bcap.photoengine.TPhotoEditor.TPhotoFixParam;
import com.dw.bcap.photoengine.TPhotoEditor.TPointMapping;
import com.dw.bcap.photoengine.TPhotoEditor.TSkinBrightParam;
import com.dw.bcap.videoengine.TAssembler;
import com.dw.bcap.videoengine.TFilter;
import com.dw.bcap.videoengine.TFrame;
import com.dw.bcap.videoengine.TFrameData;
import com.dw.bcap.videoengine.TRunTimeStream;
import com.dw.bcap.videoengine.TRunTimeStream.TRunTimeData;
import com.dw.bcap.videoengine.TRunTimeTarget;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.engine.MediaStoreMgr;
import com.dw.btime.module.baopai.base.BPConfig;
import com.dw.btime.module.baopai.base.SaveResultObj;
import com.dw.btime.module.baopai.sticker.StickerApplyItem;
import com.dw.btime.module.baopai.template.PhotoParam;
import com.dw.btime.module.baopai.template.ThemeDataNew;
import com.dw.btime.module.baopai.utils.BPBitmapUtils;
import com.dw.btime.module.baopai.utils.BPViewUtils;
import com.dw.btime.module.baopai.utils.ScaleUtils;
import com.dw.btime.module.baopai.utils.Utils;
import com.dw.btime.module.baopai.view.StickerPage;
import com.dw.btime.module.baopai.widget.TextLayout;
import com.dw.btve.common.TDisplayContext;
import com.dw.btve.common.TException;
import com.dw.btve.common.TPoint;
import com.dw.btve.common.TRect;
import com.dw.btve.common.TRectF;
import com.dw.btve.common.TSize;
import com.dw.core.utils.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the whole session state. Fields are written both by caller threads and by the render
 * thread. Locking comes only from the two synchronized methods and from
 * RenderHandler.dispatchMessage, which take the same instance lock.
 */
public class BPhotoEngine {


    private static final String TAG = BPhotoEngine.class.getSimpleName();
    private static final String RENDER_THREAD_NAME = TAG + "_Task";

    /**
     * Lazily created shared engines: one for the caller code -1 and one for every other code.
     */
    private static BPhotoEngine sDefaultInstance;
    private static BPhotoEngine sSecondaryInstance;


    /**
     * Every queued render operation runs on this one thread in the order it was posted. The
     * constructor starts it and release quits it.
     */
    private HandlerThread renderThread = new HandlerThread(RENDER_THREAD_NAME);
    private RenderHandler renderHandler;
    /**
     * These codes serve as message types for RenderHandler and also as the first argument of
     * listener callbacks, because handlers report back with msg.what. MSG_BEAUTY_PREPARED,
     * MSG_PHOTO_EDITOR_INITED_NOBEAUTY and MSG_FOCUS_INIT are passed only to the listener; the
     * handler switch has no case for them.
     */
    public static final int MSG_INIT_RENDER = 1;
    public static final int MSG_UNINIT_RENDER = 2;
    public static final int MSG_APPLY_EFFECT = 3;
    public static final int MSG_APPLY_EFFECT_FILTER = 4;
    public static final int MSG_RESUME_RENDER = 6;
    public static final int MSG_PAUSE_RENDER = 7;
    public static final int MSG_GENERATE_RESULT = 8;
    public static final int MSG_APPLY_PARAM = 18;
    public static final int MSG_CHANGE_FILTER_INTENSITY = 20;
    public static final int MSG_APPLY_EDIT_PARAM = 19;
    public static final int MSG_APPLY_EDIT_BEAUTY_PARAM = 32;
    public static final int MSG_BEAUTY_PREPARED = 21;
    public static final int MSG_PHOTO_EDITOR_INITED_NOBEAUTY = 23;
    public static final int MSG_CANCEL_EFFECT = 33;
    public static final int MSG_MOSAIC = 52;
    public static final int MSG_DRAW_MOSAIC = 53;
    public static final int MSG_MOSAIC_FOCUS_APPLY = 54;
    public static final int MSG_FOCUS_INIT = 55;
    public static final int MSG_INFRAME_MOVE = 64;
    public static final int MSG_INFRAME_SCALE = 66;

    public static final int MSG_SAVE_TEMP_4STICKER = 16;
    /**
     * Editor initialised on previewBitmap. process2Bitmap writes its current edits into
     * workBitmap. ensureEditor builds it, and setDataSource and uninitRender unInit it.
     */
    private TPhotoEditor editor;
    /**
     * The current params are the last values applied, and they are replayed before filters are
     * redrawn. ensureEditor refreshes all five: defaultBeautyParam is read before
     * editor.initParam, while editorBeautyParam and defaultFixParam are read after it.
     */
    private TSkinBrightParam currentBeautyParam;
    private TPhotoFixParam currentFixParam;
    private TSkinBrightParam defaultBeautyParam;
    private TSkinBrightParam editorBeautyParam;
    private TPhotoFixParam defaultFixParam;
    /**
     * When true, applyEffectFilter and applyTheme first rerun the current enhance and beauty
     * params into workBitmap, then draw the filter on top.
     */
    private boolean needBeautyEdit;
    /**
     * Bounding box for saved images. generateResultImage fits both the original size and the crop
     * size into it, and fitInSize swaps the two bounds for portrait inputs.
     */
    private int outputWidth = 4096;
    private int outputHeight = 4096;
    /**
     * Index given to the track-4 entry that is built when dualTrack is set.
     */
    private int trackIndex;
    private int jaundiceValue;
    /**
     * Divisors applied to frameRect's width and height in generateResultImage before they are
     * compared with workBitmap's size. At 1.0 the frame size is divided by the workBitmap size
     * directly.
     */
    private float windowRatioX = 1.0f;
    private float windowRatioY = 1.0f;

    /**
     * Kept only for callers through the getters and setters. uninitRender clears and drops both.
     */
    private List<TextLayout> textLayouts;
    private Map<Integer, TBitmap> textBitmaps;

    /**
     * Only stores the bound; it takes effect at the next save.
     */
    public void setOutPutSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }


    /**
     * Receives each result tagged with the MSG_ code that produced it. When it is null, results
     * are dropped. release clears it.
     */
    private PhotoEngineListener listener;
    /**
     * Supplies previewFile, which is decoded at display size for editing, and originalFile, which
     * is decoded for saving.
     */
    private PhotoParam photoParam;

    /**
     * When true, processBitmapWithRotation sends two track entries instead of one. uninitRender
     * and applyTheme reset it to false.
     */
    private boolean dualTrack;

    /**
     * Keeps the caller's list object itself, so later changes to it are seen by the engine. A null
     * argument leaves the field null until getStickerItems creates one.
     */
    public void setItemList(List<StickerApplyItem> items) {
        this.stickerItems = items;
        if (items == null) {
            items = new ArrayList<>();
        }
    }

    /**
     * Never returns null. On first use it creates an empty list and keeps it.
     */
    public List<StickerApplyItem> getStickerItems() {
        if (stickerItems == null) {
            stickerItems = new ArrayList<>();
        }
        return stickerItems;
    }

    public void clearStickerItems() {
        if (stickerItems != null) {
            stickerItems.clear();
        }
    }

    private List<StickerApplyItem> stickerItems;

    /**
     * A new texture sets surfaceChanged. Only ensureDisplayContext reads that flag, and it
     * rebuilds the display context and clears the flag.
     */
    private SurfaceTexture surfaceTexture;
    private boolean surfaceChanged;
    private TDisplayContext displayContext;
    /**
     * Live preview stream created on displayContext. initRender, applyTheme and cancelEffect
     * release it and init a new one whenever they create a new context.
     */
    private TRunTimeStream runTimeStream;
    /**
     * previewBitmap is the input the editor was initialised with. workBitmap is a copy that the
     * editor renders into and that every preview draw sends to the stream, so edits do not touch
     * previewBitmap.
     */
    private TBitmap previewBitmap;
    private TBitmap workBitmap;
    /**
     * displayWidth/Height size the display context and are the decode size for previewFile. The
     * sticker sizes define the coordinate space of sticker views and the default save size. The
     * render view sizes scale touch points in mapToPreview.
     */
    private int displayWidth;
    private int displayHeight;
    private int stickerDisplayWidth;
    private int stickerDisplayHeight;
    private int renderViewWidth;
    private int renderViewHeight;

    /**
     * Reused for every process call. It is cleared and refilled each time, so entries never carry
     * over between draws.
     */
    private ArrayList<TRunTimeData> runTimeDataList = new ArrayList<>();

    /**
     * When true, redraws bind to frameRect instead of an empty TRectF. applyFilterIntensity also
     * forces resetBindRect on in that case.
     */
    private boolean cropped;
    /**
     * Crop rectangle in display coordinates, or null when there is no crop. setFrameRectF replaces
     * it and scaleDisplayArea changes it in place.
     */
    private TRectF frameRect = null;
    /**
     * Rotation in degrees. mapToPreview handles 0, 90, 180 and 270. generateResultImage treats any
     * odd multiple of 90 as a quarter turn.
     */
    private int rotation = 0;
    private int flip = 0;
    private boolean resetBindRect;
    private float scaleFactor = 1.0f;
    private ThemeDataNew lastTheme;
    private TFilter filter;
    private ThemeDataNew currentTheme;
    /**
     * Overlay frame built from a theme's specialFilterPic. The frame sits in the live stream's
     * assembler, and the data is kept so that the save stream can build its own frame.
     */
    private TFrame specialFrame;
    private TFrameData specialFilterData;
    /**
     * Number of suspends not yet matched by a resume. resumeStream does nothing while it is 0, and
     * generateResultImage suspends the live stream only when it is 0.
     */
    private int suspendCount;
    /**
     * Written on the caller's thread as soon as pause or resume is requested, so a queued save can
     * see the request before the matching suspend or resume message has run.
     */
    private boolean renderPaused = false;
    /**
     * Area the mosaic is drawn in. mapToPreview scales touch points into it, and mosaicStartDraw
     * builds pointMapping from it.
     */
    private TRect mosaicRect;
    private float focusX;
    private float focusY;

    /**
     * Built from the current rotation, flip, mosaicRect and workBitmap size when a stroke starts,
     * and freed when the stroke ends.
     */
    private TPointMapping pointMapping;

    /**
     * Binds the handler to the new thread's looper so that each posted message runs on that
     * thread.
     */
    private BPhotoEngine() {
        renderThread.start();
        renderHandler = new RenderHandler(renderThread.getLooper());
    }

    /**
     * Not synchronized. The first call for each kind creates the engine and its render thread;
     * later calls return the same object until release clears the slot.
     */
    public static BPhotoEngine getInstance(int from) {
        if (from == -1) {
            if (sDefaultInstance == null) {
                sDefaultInstance = new BPhotoEngine();
            }

            return sDefaultInstance;

        }
        if (sSecondaryInstance == null) {
            sSecondaryInstance = new BPhotoEngine();
        }
        return sSecondaryInstance;
    }

    /**
     * Quits the looper after the messages already due have run and drops the handler, so the post
     * methods become no-ops. Both static slots are cleared, so the next getInstance of either kind
     * builds a new engine.
     */
    public void release() {

        if (this.stickerItems != null) {
            this.stickerItems = null;
        }
        this.listener = null;
        if (renderThread != null) {
            renderThread.quitSafely();
            renderHandler = null;
        }
        sDefaultInstance = null;
        sSecondaryInstance = null;
    }


    public void setIsCroped(boolean is) {
        this.cropped = is;
    }

    /**
     * 裁切框的rect
     *
     * @param fr
     */
    public void setFrameRectF(Rect fr) {
        // Copies the Android Rect into a new TRectF, so changes to the caller's Rect do not move
        // the crop. scaleDisplayArea later changes this copy.
        if (fr != null) {
            this.frameRect = new TRectF(fr.left, fr.top, fr.right, fr.bottom);
        } else {
            this.frameRect = null;
        }
    }

    /**
     * Passing the texture already held changes nothing. A different one only sets surfaceChanged,
     * and the context is rebuilt the next time ensureDisplayContext runs.
     */
    public void setSurfaceHolder(SurfaceTexture surfaceTexture) {
        if (this.surfaceTexture != null && this.surfaceTexture.equals(surfaceTexture)) {
            return;
        }
        this.surfaceTexture = surfaceTexture;
        surfaceChanged = true;
    }


    /**
     * Runs on the caller's thread, not through the queue. A theme with filter data replaces the
     * filter, unInit-ing the old one first. An empty theme, a null theme, or one without filter
     * data just drops the current filter. Intensities below 100 are set explicitly; 100 or more
     * leaves the filter at its initial strength.
     */
    public void setFilter(ThemeDataNew tdn) {
        if (tdn != null && !tdn.isEmpty && tdn.filterData != null) {
            try {
                if (filter != null) {
                    filter.unInit();
                }
                filter = new TFilter();
                filter.init(tdn.filterData, 0);
                if (filter != null && tdn.filterIntensity < 100) {
                    filter.setFilterIntensity(tdn.filterIntensity);
                }

            } catch (TException e) {
                e.printStackTrace();
            }

        } else {
            if (filter != null) {
                filter.unInit();
                filter = null;
            }
        }
    }


    /**
     * Stores the texture but does not set surfaceChanged. The queued initRender rebuilds the
     * context only when none exists or the display size has changed.
     */
    public void initDisplayContext(SurfaceTexture surfaceTexture) {
        if (this.surfaceTexture == null || !this.surfaceTexture.equals(surfaceTexture)) {
            this.surfaceTexture = surfaceTexture;
        }
        // Removing a pending request of the same type before posting keeps at most one queued. The
        // same pattern is used by the other post methods.
        renderHandler.removeMessages(MSG_INIT_RENDER);
        renderHandler.sendEmptyMessage(MSG_INIT_RENDER);
    }

    public void unInitDisplayContext() {
        if (renderHandler != null) {
            renderHandler.removeMessages(MSG_UNINIT_RENDER);
            renderHandler.sendEmptyMessage(MSG_UNINIT_RENDER);
        }
    }

    /**
     * Besides sizing the display context, these values are the decode size for previewFile, so
     * they must be set before the editor or workBitmap is first loaded.
     */
    public void setDisplaySize(int width, int height) {
        displayWidth = width;
        displayHeight = height;
    }

    public void setStickerDisplaySize(int width, int height) {
        stickerDisplayWidth = width;
        stickerDisplayHeight = height;
    }

    public void setRenderViewSize(int width, int height) {
        renderViewWidth = width;
        renderViewHeight = height;
    }

    /**
     * 设置photoEditor参数
     */
    public void setPhotoEditorParam() {
        // Runs on the caller's thread. If no editor exists, ensureEditor builds one and resets the
        // defaults. The editor then gets the defaults it reported: defaultFixParam and
        // editorBeautyParam.
        try {
            if (editor == null) {
                ensureEditor(true);
            }
            if (editor != null) {
                if (defaultFixParam != null || editorBeautyParam != null) {
                    if (defaultFixParam != null) {
                        editor.setPhotoEnhanceParam(defaultFixParam);
                    }

                    if (editorBeautyParam != null) {
                        editor.setSkinBrightParam(editorBeautyParam);
                    }
                }
            }
        } catch (TException e) {
            e.printStackTrace();
        }
    }

    /**
     * cancelType travels in arg1. cancelEffect reads it to pick the editor tool that follows.
     */
    public void cancelTheme(int cancelType) {
        if (renderHandler != null) {
            renderHandler.removeMessages(MSG_CANCEL_EFFECT);
            Message msg;
            msg = renderHandler.obtainMessage(MSG_CANCEL_EFFECT);

            msg.arg1 = cancelType;
            renderHandler.sendMessage(msg);
        }

    }

    /**
     * 准备美颜后的图像，并回调默认美颜参数
     */
    public synchronized void prepareBeautifiedImage() {
            // Every path reports MSG_BEAUTY_PREPARED with defaultBeautyParam, including the cases
            // with no editor and no preview. When an editor exists, it first renders
            // editorBeautyParam into workBitmap. The lock keeps this from overlapping a queued
            // render operation.
            if (editor == null) {
                ensureEditor(true);
            }

            if (editor == null) {
                if (listener != null) {
                    listener.callback(MSG_BEAUTY_PREPARED, defaultBeautyParam);
                }
                return;
            }
            if (previewBitmap == null) {
                if (listener != null) {
                    listener.callback(MSG_BEAUTY_PREPARED, defaultBeautyParam);
                }
                return;
            }


            try {
                editor.setSkinBrightParam(editorBeautyParam);
                editor.process2Bitmap(workBitmap);

            } catch (TException e) {
                e.printStackTrace();
            }

        if (listener != null) {
            listener.callback(MSG_BEAUTY_PREPARED, defaultBeautyParam);
        }

    }




    /**
     * 返回当前美颜参数的副本
     *
     * @return
     */
    public TSkinBrightParam getCurBeautyParam() {
        // Builds a new param from currentBeautyParam on each call.
        return new TSkinBrightParam(currentBeautyParam);
    }

    public void setCurBeautyParam(TSkinBrightParam beautyParam) {
        this.currentBeautyParam = new TSkinBrightParam(beautyParam);
    }

    public void setCurFixParam(TPhotoFixParam fixParam) {
        this.currentFixParam = new TPhotoFixParam(fixParam);
    }


    /**
     * Overwrites the factor that scaleDisplayArea multiplies into; uninitRender resets it to 1.
     */
    public void setScaleFactor(float factor) {
        this.scaleFactor = factor;
    }

    public void setWindowRatio(float windowRatioX, float windowRatioY) {
        this.windowRatioX = windowRatioX;
        this.windowRatioY = windowRatioY;
    }

    public void setJaundiceValue(int jaundiceValue) {
        this.jaundiceValue = jaundiceValue;
    }




    /**
     * 开始缩放
     *
     * @param scale
     */
    public void scaleDisplayArea(float scale, Point point) {
        // Shrinks or grows frameRect around its own centre by 1/scale and accumulates scale into
        // scaleFactor. With a frame from 0 to 400 and scale 2: newWidth is 200 and centerX is
        // -100, so left becomes 100 and right becomes 300. frameRect must be non-null here.
        if (renderHandler == null)
            return;
        scaleFactor *= scale;

        float width = frameRect.getWidth();
        float height = frameRect.getHeight();
        float newWidth = width / scale;
        float newHeight = height / scale;
        float centerX = (newWidth - width) / 2;
        frameRect.setLeft(frameRect.getLeft() - centerX);
        frameRect.setRight(frameRect.getLeft() + newWidth);
        float centerY = (newHeight - height) / 2;
        frameRect.setTop(frameRect.getTop() - centerY);
        frameRect.setBottom(frameRect.getTop() + newHeight);
        renderHandler.removeMessages(MSG_INFRAME_SCALE);
        renderHandler.sendEmptyMessage(MSG_INFRAME_SCALE);
    }

    /**
     * 将loop停住
     */
    public void pauseRender() {
        // renderPaused is set before the message is queued, so a save that is already queued will
        // not resume the live stream.
        if (renderHandler != null) {
            renderPaused = true;

            renderHandler.removeMessages(MSG_PAUSE_RENDER);
            renderHandler.sendEmptyMessage(MSG_PAUSE_RENDER);
        }
    }

    /**
     * The texture travels with the message. resumeStream stores it and hands it to the stream only
     * if a suspend is outstanding.
     */
    public void resumeRender(SurfaceTexture surfaceTexture) {
        if (renderHandler != null) {
            renderPaused = false;
            renderHandler.removeMessages(MSG_RESUME_RENDER);
            Message message = renderHandler.obtainMessage(MSG_RESUME_RENDER);
            message.obj = surfaceTexture;
            renderHandler.sendMessage(message);
        }
    }


    /**
     * 设置数据源，并释放旧的图像和编辑器
     *
     * @param data
     */
    public synchronized void setDataSource(PhotoParam data) {
        // Runs on the caller's thread and frees the bitmaps and editor immediately, not through
        // the render queue. It holds the engine's lock, which the render thread holds for each
        // queued operation, so it waits for a running one to end before freeing what it uses.
        this.photoParam = data;

        // change data
        if (previewBitmap != null) {
            previewBitmap.free();
            previewBitmap = null;
        }
        if (workBitmap != null) {
            workBitmap.free();
            workBitmap = null;
        }
        if (editor != null) {
            editor.unInit();
            editor = null;
        }
    }

    /**
     * apply fix param
     */
    public void applyEditParam(TPhotoFixParam fp) {
        // The param object itself is queued. applyPhotoFixParam stores a copy as currentFixParam
        // and ignores a null param.
        if (renderHandler != null) {
            renderHandler.removeMessages(MSG_APPLY_EDIT_PARAM);

            Message message = renderHandler.obtainMessage(MSG_APPLY_EDIT_PARAM);
            message.obj = fp;
            renderHandler.sendMessage(message);

        }
    }

    /**
     * Commits the editor's current tool result through editor.apply on the render thread.
     */
    public void applyMosaicFocus() {
        if (renderHandler != null) {
            renderHandler.removeMessages(MSG_MOSAIC_FOCUS_APPLY);
            Message message = renderHandler.obtainMessage(MSG_MOSAIC_FOCUS_APPLY);
            renderHandler.sendMessage(message);
        }

    }


    /**
     * Replays the stored current enhance and beauty params; processBeauty reports under
     * MSG_APPLY_EDIT_BEAUTY_PARAM.
     */
    public void applyEditBeauty() {
        if (renderHandler != null) {
            renderHandler.removeMessages(MSG_APPLY_EDIT_BEAUTY_PARAM);

            Message message = renderHandler.obtainMessage(MSG_APPLY_EDIT_BEAUTY_PARAM);

            renderHandler.sendMessage(message);

        }
    }

    /**
     * Ignored on the render thread if beautyParam is null.
     */
    public void applyBeautyParam(TSkinBrightParam beautyParam) {
        if (renderHandler != null) {
            renderHandler.removeMessages(MSG_APPLY_PARAM);

            Message message = renderHandler.obtainMessage(MSG_APPLY_PARAM);
            message.obj = beautyParam;
            renderHandler.sendMessage(message);

        }
    }

    /**
     * Only stored. The next draw reads both values, and uninitRender resets them to 0.
     */
    public void setRotateFlip(int rotation, int flip) {
        this.rotation = rotation;
        this.flip = flip;
    }

    /**
     * 返回当前预览图的宽高
     *
     * @return
     */

    public int[] getCurOutputSize() {
        // Returns {0, 0} until workBitmap exists.
        int[] size = new int[]{0, 0};
        if (workBitmap != null) {
            size[0] = workBitmap.getDimension().getWidth();
            size[1] = workBitmap.getDimension().getHeight();
        }
        return size;


    }

    /**
     * 是否需要美颜参数
     *
     * @param value
     */
    public void setIfNeedBeautyEditParam(boolean value) {
        this.needBeautyEdit = value;
    }

    /**
     * A non-null theme goes to applyEffectFilter. A null theme goes to applyTheme, which redraws
     * with the current filter and no theme. The two message types are coalesced separately, so one
     * of each can be pending.
     */
    public void applyEffect(ThemeDataNew themeDataNew) {
        if (renderHandler != null) {
            if (themeDataNew != null) {
                renderHandler.removeMessages(MSG_APPLY_EFFECT_FILTER);

                Message message = renderHandler.obtainMessage(MSG_APPLY_EFFECT_FILTER);
                message.obj = themeDataNew;
                renderHandler.sendMessage(message);
            } else {
                renderHandler.removeMessages(MSG_APPLY_EFFECT);
                Message message = renderHandler.obtainMessage(MSG_APPLY_EFFECT);
                message.obj = themeDataNew;
                renderHandler.sendMessage(message);
            }
        }
    }

    /**
     * The value is clamped to 0..100 on the render thread rather than here.
     */
    public void changeFilterIntensity(int intensity) {
        if (renderHandler != null) {
            int what = MSG_CHANGE_FILTER_INTENSITY;
            renderHandler.removeMessages(what);
            Message msg = renderHandler.obtainMessage(what);
            msg.arg1 = intensity;
            renderHandler.sendMessage(msg);
        }

    }

    /**
     * Copied into a new TRect. Null disables the mosaic-area scaling in mapToPreview.
     */
    public void setMosiacRect(Rect rect) {
        if (rect == null) {
            this.mosaicRect = null;
            return;
        }
        mosaicRect = new TRect(rect.left, rect.top, rect.right, rect.bottom);
    }


    /**
     * 生成结果图，这时候需要合成可能的贴图或者文字
     *
     * @param result
     */
    public void generateResult(ResultParams result) {
        // The result's size is written into displayWidth/Height right away on this thread, so
        // later initRender or ensureDisplayContext calls compare the context against it. Null
        // results are ignored.
        if (renderHandler != null && result != null) {
            displayWidth = result.width;
            displayHeight = result.height;
            renderHandler.removeMessages(MSG_GENERATE_RESULT);
            Message msg = renderHandler.obtainMessage(MSG_GENERATE_RESULT);
            msg.obj = result;
            renderHandler.sendMessage(msg);
        }

    }


    // ================================以下进行渲染操作==============================


    private void applyFilterIntensity(Message msg) {
        // Clamps arg1, so -5 becomes 0 and 130 becomes 100. It then sets the intensity, makes sure
        // a stream exists, and redraws. When the picture is cropped, resetBindRect is forced to
        // true for this draw.
        if (msg == null) {
            return;
        }
        int intensity = msg.arg1;
        if (intensity < 0) {
            intensity = 0;
        }
        if (intensity > 100) {
            intensity = 100;
        }
        try {
            if (filter != null) {
                filter.setFilterIntensity(intensity);
            }
            initRender(msg);

            if (runTimeStream != null) {
                if (cropped) {
                    processBitmapWithRotation(workBitmap, frameRect, new TRectF(), rotation, flip, true, dualTrack, filter);
                } else {
                    processBitmapWithRotation(workBitmap, frameRect, new TRectF(), rotation, flip, resetBindRect, dualTrack, filter);

                }
            }

        } catch (TException e) {
            e.printStackTrace();
        }

    }


    private void applyEffectFilter(Message msg) {
        // lastTheme is recorded even when there is no data source and the method returns early.
        ThemeDataNew themeDataNew = (ThemeDataNew) msg.obj;
        lastTheme = themeDataNew;
        if (photoParam == null)
            return;
        try {
            // Loading exceptions are swallowed. A missing workBitmap then only makes the later
            // draw return early.
            if (workBitmap == null) {
                workBitmap = BPBitmapUtils.loadRealBitmap(photoParam.previewFile, displayWidth, displayHeight);
            }
        } catch (Exception e) {

        }
        if (needBeautyEdit) {//如果需要美颜、美型，先处理
            try {
                if (editor == null) {
                    ensureEditor(true);
                }
                if (editor != null) {
                    if (currentFixParam != null || currentBeautyParam != null) {
                        if (currentFixParam != null) {
                            editor.setPhotoEnhanceParam(currentFixParam);
                        }

                        if (currentBeautyParam != null) {
                            editor.setSkinBrightParam(currentBeautyParam);
                        }
                        editor.process2Bitmap(workBitmap);
                    }
                }
            } catch (TException e) {
                e.printStackTrace();
            }
        }
        if (themeDataNew != null) {


            try {

                // An empty theme removes the filter and any overlay frame. A non-empty one always
                // builds a new filter from its filterData and replaces the overlay.
                if (themeDataNew.isEmpty) {
                    if (filter != null) {
                        filter.unInit();
                        filter = null;
                    }
                    if (specialFrame != null) {
                        specialFrame = null;
                        setStreamAssembler(runTimeStream, null);
                    }
                    specialFilterData = null;
                } else {
                    if (filter != null) {
                        filter.unInit();
                        filter = null;
                    }
                    filter = new TFilter();
                    filter.init(themeDataNew.filterData, 0);
                    if (filter != null && themeDataNew.filterIntensity < 100) {
                        filter.setFilterIntensity(themeDataNew.filterIntensity);
                    }
                    // The overlay is put into a fresh assembler on the live stream, creating the
                    // stream if needed. setStreamAssembler unInits the assembler it replaces.
                    if (themeDataNew.specialFilterPic != null) {
                        TFrame specialFrame = new TFrame();
                        specialFrame.initTietuFrame(themeDataNew.specialFilterPic);
                        TAssembler frameAssembler = new TAssembler();
                        frameAssembler.init();
                        frameAssembler.insertFrame(specialFrame, 0);
                        if (runTimeStream == null) {
                            runTimeStream = new TRunTimeStream();
                            runTimeStream.init(displayContext);
                        }
                        setStreamAssembler(runTimeStream, frameAssembler);
                        this.specialFrame = specialFrame;
                        this.specialFilterData = themeDataNew.specialFilterPic;
                    } else {
                        setStreamAssembler(runTimeStream, null);
                        this.specialFrame = null;
                        this.specialFilterData = null;

                    }
                }
                // processBitmap returns without drawing if workBitmap or runTimeStream is null.
                processBitmap(workBitmap, frameRect, null, resetBindRect, dualTrack, filter);


            } catch (TException e) {
                e.printStackTrace();
            }

            // Only a non-null theme produces a callback; a message without a theme is silent.
            if (listener != null) {
                listener.callback(msg.what, null);
            }
        }

    }

    /**
     * The listener is called even when there is no editor, but not when apply throws.
     */
    private void applyEdit(Message msg) {
        try {
            if (editor != null) {
                editor.apply();
            }

            if (listener != null) {
                listener.callback(msg.what, null);
            }


        } catch (TException e) {
            e.printStackTrace();
        }

    }

    /**
     * If the display context had to be rebuilt, the stream is replaced, which also releases its
     * assembler. Otherwise only the assembler is detached. Either way, any overlay frame leaves
     * the live stream.
     */
    private void cancelEffect(Message msg) {
        int cancelType = msg.arg1;
        if (ensureDisplayContext()) {
            try {

                releaseStream(runTimeStream);
                runTimeStream = null;


            } catch (TException e) {
                e.printStackTrace();
            }
            if (runTimeStream == null) {
                runTimeStream = new TRunTimeStream();
                try {
                    runTimeStream.init(displayContext);
                } catch (TException e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                setStreamAssembler(runTimeStream, null);
            } catch (TException e) {
                e.printStackTrace();
            }
        }
        // cancelType 13 switches to the focus tool. 12 sets the paint from alpha 255 and thickness
        // 60 and then switches to the effect-draw tool. Any other value only rebuilds the stream.
        if (cancelType == 13) {
            selectPhotoEditTools(TPhotoEditor.TOOLS_FOCUS);
        } else if (cancelType == 12) {
            mosaicSetPaintColorAndThickness(255, 60);
            selectPhotoEditTools(TPhotoEditor.TOOLS_EFFECT_DRAW);
        }

        if (listener != null) {
            listener.callback(msg.what, null);
        }

    }

    /**
     * Unlike ensureDisplayContext, it ignores surfaceChanged and rebuilds the context only when
     * the size differs or none exists.
     */
    private void initRender(Message msg) {

        try {
            if (displayContext != null) {
                if (displayContext.getWidth() != displayWidth ||
                        displayContext.getHeight() != displayHeight) {
                    displayContext = null;
                }
            }

            // A new context makes the old stream unusable, so the stream is released and a new one
            // is initialised just below.
            if (displayContext == null) {
                TRect rect = new TRect(0, 0, displayWidth, displayHeight);
                displayContext = TDisplayContext.newInstance(rect, surfaceTexture);
                releaseStream(runTimeStream);
                runTimeStream = null;
            }
            if (runTimeStream == null) {
                runTimeStream = new TRunTimeStream();
                runTimeStream.init(displayContext);
            }
        } catch (TException e) {
            e.printStackTrace();
        }
    }

    /**
     * Frees the bitmaps and editor, releases the stream and resets crop, rotation, flip, theme,
     * current params, filter and mosaic state to their initial values, so the next session starts
     * from defaults. photoParam, needBeautyEdit and suspendCount are left as they are.
     */
    private void uninitRender(Message msg) {
        if (textLayouts != null) {
            textLayouts.clear();
            textLayouts = null;
        }
        if (textBitmaps != null) {
            textBitmaps.clear();
            textBitmaps = null;
        }
        if (workBitmap != null) {
            workBitmap.free();
            workBitmap = null;
        }
        if (editor != null) {
            editor.unInit();
            editor = null;
        }
        if (previewBitmap != null) {
            previewBitmap.free();
            previewBitmap = null;
        }
        if (displayContext != null) {
            displayContext = null;
        }

        try {
            releaseStream(runTimeStream);

        } catch (TException e) {
            e.printStackTrace();
        }
        runTimeStream = null;
        displayWidth = 0;
        displayHeight = 0;
        frameRect = null;
        rotation = 0;
        flip = 0;
        resetBindRect = false;
        dualTrack = false;
        scaleFactor = 1f;
        cropped = false;
        currentTheme = null;
        currentFixParam = null;
        currentBeautyParam = null;
        if (filter != null) {
            filter.unInit();
            filter = null;
        }

        if (specialFrame != null) {
            specialFrame = null;
        }
        specialFilterData = null;
        mosaicRect = null;

    }

    /**
     * Prepares the context and stream first so that the redraw at the end has a target. When
     * ensureEditor has to run, it reloads the preview and resets the current params before the new
     * beauty values are stored.
     */
    private void applyBeautyMessage(Message msg) {
        if (msg != null) {
            TSkinBrightParam param = (TSkinBrightParam) msg.obj;
            if (param == null) {
                return;
            }
            initRender(msg);
            try {
                if (editor == null) {
                    ensureEditor(true);
                }
                if (editor == null) {
                    return;
                }
                if (workBitmap == null) {
                    if (photoParam != null)
                        workBitmap = BPBitmapUtils.loadRealBitmap(photoParam.previewFile, displayWidth, displayHeight);
                }

                // A copy is kept as currentBeautyParam so that later filter or theme changes can
                // replay it.
                this.currentBeautyParam = new TSkinBrightParam(param);
                editor.setSkinBrightParam(param);
                editor.process2Bitmap(workBitmap);

                // Without a crop or reset the whole image is drawn with an empty bind rect;
                // otherwise it is drawn bound to frameRect.
                if (!resetBindRect && !cropped) {
                    processBitmap(workBitmap, new TRectF(), null, false, false, this.filter);
                } else {
                    processBitmap(workBitmap, frameRect, null, resetBindRect, dualTrack, this.filter);
                }

                if (listener != null) {
                    listener.callback(msg.what, null);
                }


            } catch (TException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * currentTheme can be null, because applyEffect routes a null theme here.
     */
    private void applyTheme(Message msg) {
        currentTheme = (ThemeDataNew) msg.obj;
        if (ensureDisplayContext()) {

            try {
                releaseStream(runTimeStream);
                runTimeStream = null;

            } catch (TException e) {
                e.printStackTrace();
            }
            if (runTimeStream == null) {
                runTimeStream = new TRunTimeStream();
                try {
                    runTimeStream.init(displayContext);
                } catch (TException e) {
                    e.printStackTrace();
                }
            }

        }
        if (workBitmap == null) {
            if (photoParam != null) {
                workBitmap = BPBitmapUtils.loadRealBitmap(photoParam.previewFile, displayWidth, displayHeight);
            }
        }
        if (needBeautyEdit) {//如果需要美颜、美型，先处理
            try {
                if (editor == null) {
                    ensureEditor(true);
                }
                if (editor != null) {
                    if (currentFixParam != null || currentBeautyParam != null) {
                        if (currentFixParam != null) {
                            editor.setPhotoEnhanceParam(currentFixParam);
                        }

                        if (currentBeautyParam != null) {
                            editor.setSkinBrightParam(currentBeautyParam);
                        }
                        editor.process2Bitmap(workBitmap);
                    }
                }
            } catch (TException e) {
                e.printStackTrace();
            }
        }
        // The bind flags are cleared before drawing, so a theme draw always uses a single track
        // with no reset.
        resetBindRect = false;
        dualTrack = false;
        TBitmap bitmap = null;

        try {
            // The local bitmap is always null at this point, so the choice depends only on
            // cropped: cropped draws bind to frameRect, otherwise the whole image is drawn.
            if (bitmap != null || cropped) {
                processBitmap(workBitmap, frameRect, new TRectF(), resetBindRect, dualTrack, this.filter);

            } else {
                processBitmap(workBitmap, new TRectF(), new TRectF(), false, false, this.filter);
            }
        } catch (TException e) {
            e.printStackTrace();
        }

        if (listener != null) {
            listener.callback(msg.what, null);
        }

    }

    /**
     * 检查显示上下文，尺寸变化或surface变化时重新创建
     *
     * @return 是否新建了显示上下文
     */
    private boolean ensureDisplayContext() {
        // Returns true whenever a new context is created, whether because the size changed, the
        // surface changed, or none existed. needReset is returned only when no new context was
        // made, which is true only when the size differed but creating the context threw.
        boolean needReset = false;
        try {
            if (displayContext != null) {
                if (displayContext.getWidth() != displayWidth ||
                        displayContext.getHeight() != displayHeight) {
                    displayContext = null;
                    needReset = true;
                }
            }
            if (surfaceChanged) {
                displayContext = null;
            }
            if (displayContext == null) {
                TRect rect = new TRect(0, 0, displayWidth, displayHeight);
                displayContext = TDisplayContext.newInstance(rect, surfaceTexture);
                surfaceChanged = false;
                return true;
            }
        } catch (TException e) {
            e.printStackTrace();
        }
        return needReset;
    }

    /**
     * Draws nothing if workBitmap is not yet loaded or no stream exists. Otherwise it forwards the
     * engine's current rotation and flip.
     */
    private void processBitmap(TBitmap bitmap, TRectF pvRect, TRectF bitmapRect,
                               boolean resetBindRect, boolean dualTrack, TFilter filter) throws TException {
        if (bitmap == null) {
            return;
        }

        if (runTimeStream == null) {
            return;
        }


        processBitmapWithRotation(
                bitmap,
                pvRect,
                bitmapRect,
                rotation,
                flip,
                resetBindRect,
                dualTrack, filter);
    }

    /**
     * Has no check on runTimeStream, so callers must ensure it exists; processBitmap and
     * applyFilterIntensity check it.
     */
    private void processBitmapWithRotation(TBitmap bitmap,
                                           TRectF pvRect,
                                           TRectF bitmapRect,
                                           int rotation,
                                           int flip,
                                           boolean resetBindRect,
                                           boolean dualTrack, TFilter filter) throws TException {
        if (bitmap == null) {
            return;
        }

        if (runTimeDataList != null) {
            runTimeDataList.clear();
        } else {
            runTimeDataList = new ArrayList<>();
        }

        TRunTimeData data = null;

        // Dual-track mode sends two entries. The track-0 entry loses its bitmap and bind rect and
        // has rotation and flip zeroed when resetBindRect is set. The track-4 entry always carries
        // the bitmap, rotation, flip, dirty rect, trackIndex and the filter.
        if (dualTrack) {
            data = new TRunTimeData();
            data.bitmap = resetBindRect ? null : bitmap;
            data.track = 0;
            data.bindRect = resetBindRect ? null : pvRect;
            data.updateRect = null;
            data.rotation = resetBindRect ? 0 : rotation;
            data.flip = resetBindRect ? 0 : flip;
            data.index = 0;
            runTimeDataList.add(data);

            data = new TRunTimeData();
            data.bitmap = bitmap;
            data.track = 4;
            data.rotation = rotation;
            data.flip = flip;
            data.bindRect = pvRect;
            data.updateRect = bitmapRect;
            data.index = trackIndex;
            if (filter != null) {
                data.filter = filter;
            }
            runTimeDataList.add(data);
        } else {
            // Single-track mode sends one track-0 entry with the bind rect, dirty rect and filter.
            // A null updateRect is passed through unchanged.
            data = new TRunTimeData();
            data.bitmap = bitmap;
            data.track = 0;
            data.bindRect = pvRect;
            data.updateRect = bitmapRect;
            data.rotation = rotation;
            data.flip = flip;
            data.index = 0;
            if (filter != null) {
                data.filter = filter;
            }
            runTimeDataList.add(data);
        }
        runTimeStream.process(0, runTimeDataList);
    }

    /**
     * Builds the editor before initRender, so an editor that fails to load stops the method before
     * any display work.
     */
    private void applyPhotoFixParam(Message msg) {
        if (msg == null)
            return;
        Object obj = msg.obj;
        if (obj == null) {
            return;
        }
        TPhotoFixParam bfp = (TPhotoFixParam) obj;
        if (editor == null) {
            ensureEditor(true);
        }
        if (editor == null) {
            return;
        }
        initRender(msg);
        try {
            this.currentFixParam = new TPhotoFixParam(bfp);
            editor.setPhotoEnhanceParam(bfp);
            editor.process2Bitmap(workBitmap);
            if (!resetBindRect && !cropped) {
                processBitmap(workBitmap, new TRectF(), null, false, false, filter);
            } else {

                // The cropped or reset case always passes true for resetBindRect, whatever the
                // field holds.
                processBitmap(workBitmap, frameRect, null, true, dualTrack, filter);
            }
            if (listener != null) {
                listener.callback(msg.what, null);
            }

        } catch (TException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs the same replay as the theme paths but always redraws and reports. Draws happen even if
     * no editor could be built.
     */
    private void processBeauty() {
        try {
            if (editor == null) {
                ensureEditor(true);
            }
            if (editor != null) {
                if (currentFixParam != null || currentBeautyParam != null) {
                    if (currentFixParam != null) {
                        editor.setPhotoEnhanceParam(currentFixParam);
                    }

                    if (currentBeautyParam != null) {
                        editor.setSkinBrightParam(currentBeautyParam);
                    }
                    editor.process2Bitmap(workBitmap);
                }
            }
            if (!resetBindRect && !cropped) {
                processBitmap(workBitmap, new TRectF(), null, false, false, filter);
            } else {

                processBitmap(workBitmap, frameRect, null, true, dualTrack, filter);
            }
            if (listener != null) {
                listener.callback(MSG_APPLY_EDIT_BEAUTY_PARAM, null);
            }

        } catch (TException e) {
            e.printStackTrace();
        }


    }

    /**
     * Every call in this class passes true, so each call unInits any editor, reloads previewFile
     * at the display size, replaces workBitmap with a fresh copy and resets the current params to
     * the editor's defaults. Any edits held only in workBitmap are lost.
     */
    private TPhotoEditor ensureEditor(boolean resetParam) {
        if (resetParam && editor != null) {
            editor.unInit();
            editor = null;
        }

        if (editor == null) {
            try {
                editor = new TPhotoEditor();
                if (previewBitmap == null || resetParam) {
                    if (previewBitmap != null) {
                        previewBitmap.free();
                        previewBitmap = null;
                    }
                    if (photoParam != null) {
                        previewBitmap = BPBitmapUtils.loadRealBitmap(photoParam.previewFile, displayWidth, displayHeight);
                    }
                }
                // Without a readable preview there is no editor. This early return is also the
                // only path that skips the MSG_PHOTO_EDITOR_INITED_NOBEAUTY callback.
                if (previewBitmap == null) {
                    editor = null;
                    return null;
                }
                if (workBitmap != null && resetParam) {
                    workBitmap.free();
                    workBitmap = null;
                }
                // workBitmap starts as an unedited copy of the preview, and process2Bitmap later
                // writes edits into it.
                workBitmap = previewBitmap.copy();
                editor.init(previewBitmap, null);
                // The beauty defaults are read on both sides of initParam, so defaultBeautyParam
                // and editorBeautyParam may differ.
                defaultBeautyParam = editor.getSkinBrightParam();
                editor.initParam();
                defaultFixParam = editor.getPhotoEnhanceParam();
                editorBeautyParam = editor.getSkinBrightParam();
                currentBeautyParam = new TSkinBrightParam(editorBeautyParam);
                currentFixParam = new TPhotoFixParam(defaultFixParam);

            } catch (TException e) {
                e.printStackTrace();
            }
        }
        // Reported even when init threw, in which case the defaults may be those from an earlier
        // editor.
        if (listener != null) {
            listener.callback(MSG_PHOTO_EDITOR_INITED_NOBEAUTY, defaultFixParam);
        }
        return editor;
    }

    /**
     * Each successful suspend is counted so that resumeStream can match it. The listener is told
     * even when there is no stream.
     */
    private void suspendRender(Message msg) {
        if (runTimeStream != null) {
            try {
                runTimeStream.suspend();
                suspendCount++;
            } catch (TException e) {
                e.printStackTrace();
            }
        }
        if (listener != null) {
            listener.callback(msg.what, null);
        }
    }

    /**
     * Does nothing, and sends no callback, while no suspend is outstanding. This keeps an extra
     * resume from reaching the stream.
     */
    private void resumeStream(Message msg) {
        if (suspendCount <= 0) {
            return;
        }
        surfaceTexture = (SurfaceTexture) msg.obj;
        if (runTimeStream != null) {
            try {
                runTimeStream.resume(surfaceTexture);
                suspendCount--;
            } catch (TException e) {
                e.printStackTrace();
            }
        }
        if (listener != null) {
            listener.callback(msg.what, null);
        }
    }

    private void logEditStep(String step) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("step", step);
        AliAnalytics.logDev("PhotoEdit_Engine", "photoEditStep", map);
    }

    /**
     * Any failure reports msg.what with null data. Success reports a SaveResultObj with the file
     * path and output size.
     */
    private void generateResultImage(Message msg) {
        ResultParams param = (ResultParams) msg.obj;
        if (photoParam == null) {
            if (listener != null) {
                listener.callback(msg.what, null);
            }
            return;
        }
        if (TextUtils.isEmpty(photoParam.originalFile) || workBitmap == null) {
            if (listener != null) {
                listener.callback(msg.what, null);
            }
            return;
        }
        
        // The output size falls back to the sticker display size and is replaced below by the crop
        // size fitted into the output bound.
        int outputWidth = stickerDisplayWidth;
        int outputHeight = stickerDisplayHeight;

        int originWidth = 0;
        int originHeight = 0;
        boolean suspended = false;
        List<Bitmap> tempBitmap4Display = new ArrayList<>();
        List<TBitmap> bitmaps4Display = new ArrayList<>();
        TBitmap bitmap = null;
        TBitmap dstBitmap = null;
        TBitmap output = null;
        TRunTimeStream rts = null;
        try {
            if (photoParam.originalFile != null) {
                TImageInfo imageInfo = TImageUtils.getImageInfo(photoParam.originalFile);
                int angle = TImageUtils.getImageOrientation(photoParam.originalFile);
                if (imageInfo != null) {
                    originWidth = imageInfo.getImageWidth();
                    originHeight = imageInfo.getImageHeight();

                    // The header size is swapped for quarter-turn orientations, so a 4000x3000
                    // file tagged 90 counts as 3000x4000.
                    if (angle == 90 || angle == 270) {
                        int temp = originWidth;
                        originWidth = originHeight;
                        originHeight = temp;
                    }
                }
            }

            // Used only when the header read gave no positive size.
            if (originWidth <= 0 || originHeight <= 0) {
                int[] originSize = BitmapUtils.getImageSize(photoParam.originalFile, true);
                if (originSize[0] > 0 && originSize[1] > 0) {
                    originWidth = originSize[0];
                    originHeight = originSize[1];
                }
            }

            // 输出尺寸按裁切框在原图上的大小计算，原图本身按原始尺寸加载
            int cropWidth;
            int cropHeight;
            // For example, with rotation 0, frameRect 500 wide, windowRatioX 1, workBitmap 1000
            // wide and the original 4000 wide: ratioW is 0.5 and cropWidth is 2000. For odd
            // quarter turns the frame is measured against workBitmap's other side and the
            // original's swapped side.
            if (frameRect != null) {
                int temp = rotation / 90;
                if (temp % 2 == 1) {
                    float ratioW = frameRect.getWidth() / windowRatioX / workBitmap.getDimension().getHeight();
                    float ratioH = frameRect.getHeight() / windowRatioY / workBitmap.getDimension().getWidth();
                    cropWidth = (int) (ratioW * originHeight + 0.5f);
                    cropHeight = (int) (ratioH * originWidth + 0.5f);
                } else {
                    float ratioW = frameRect.getWidth() / windowRatioX / workBitmap.getDimension().getWidth();
                    float ratioH = frameRect.getHeight() / windowRatioY / workBitmap.getDimension().getHeight();
                    cropWidth = (int) (ratioW * originWidth + 0.5f);
                    cropHeight = (int) (ratioH * originHeight + 0.5f);
                }
            } else {
                cropWidth = originWidth;
                cropHeight = originHeight;
            }
            // A crop of 2000x1500 fits inside 4096x4096 and is kept as is. A non-positive crop
            // yields null and the sticker display size stays.
            int[] fitSize = fitInSize(cropWidth, cropHeight, this.outputWidth, this.outputHeight);
            if (fitSize != null) {
                outputWidth = fitSize[0];
                outputHeight = fitSize[1];
            }
            // The original is decoded at most at the output bound. A null result, meaning no
            // usable original size, ends the save.
            int[] fitInSize = fitInSize(originWidth, originHeight, this.outputWidth, this.outputHeight);
            if (fitInSize == null) {
                if (listener != null) {
                    listener.callback(msg.what, null);
                }
                return;
            }
            logEditStep("fitInSizeW = " + fitInSize[0] + ", fitInSizeH = " + fitInSize[1]);
            bitmap = BPBitmapUtils.loadRealBitmap(photoParam.originalFile, fitInSize[0], fitInSize[1]);
            if (bitmap == null) {
                if (listener != null) {
                    listener.callback(msg.what, null);
                }
                return;
            }
            logEditStep("start process2Bitmpa4Save");

            // When an editor exists, its current edits are applied for saving with dstBitmap, a
            // copy of the loaded original. The save stream then draws from bitmap.
            dstBitmap = bitmap.copy();
            if (editor != null) {
                editor.process2Bitmpa4Save(dstBitmap, bitmap);
            }
            // The scale from workBitmap pixels to loaded-original pixels, taking the smaller axis
            // ratio. Original 4000x3000 over work 1000x750 gives 4, so a frame left edge of 100
            // maps to 400 below.
            float zoom = Math.min(
                    (float) bitmap.getDimension().getWidth() / workBitmap.getDimension().getWidth(),
                    (float) bitmap.getDimension().getHeight() / workBitmap.getDimension().getHeight()
            );
            TDisplayContext saveDisplayContext = TDisplayContext
                    .newInstance(new TRect(0, 0, outputWidth, outputHeight), param.holder);

            // The live stream is suspended only when nothing else has it suspended, it exists and
            // no pause was requested. suspended records this so that finally resumes only what was
            // suspended here.
            if (suspendCount == 0 && runTimeStream != null && !renderPaused) {
                logEditStep("mRTS.suspend");
                runTimeStream.suspend();
                suspended = true;
            }


            // A separate stream on the save context. The live stream keeps its own assembler and
            // track list.
            rts = new TRunTimeStream();
            rts.init(saveDisplayContext);

            TAssembler assemble = null;
            // The overlay frame is rebuilt from the stored data because its frame belongs to the
            // live stream's assembler.
            if (specialFilterData != null) {
                assemble = new TAssembler();
                assemble.init();
                TFrame specialFrame = new TFrame();
                specialFrame.initTietuFrame(specialFilterData);
                assemble.insertFrame(specialFrame, 0);
            }
            // Each sticker with both theme data and a page becomes a frame placed by
            // computeStickerRect in output pixels. Items missing either are skipped.
            if (param.list != null && !param.list.isEmpty()) {
                if (assemble == null) {
                    assemble = new TAssembler();
                    assemble.init();
                }
                for (int i = 0; i < param.list.size(); i++) {
                    StickerApplyItem item = param.list.get(i);
                    ThemeDataNew theme = item.data;
                    StickerPage page = item.ui;
                    if (theme == null || page == null) {
                        continue;
                    }
                    TFrame stickerFrame = new TFrame();
                    if (theme.stickerType == 0) {
                        TFrameData data = Utils.transUIParamsToTFrameData(theme);
                        stickerFrame.initTietuFrame(data);
                        Rect rect = computeStickerRect(page, outputWidth, outputHeight);
                        stickerFrame.setFrameRect(new TRect(rect.left, rect.top, rect.right, rect.bottom), new TSize(outputWidth, outputHeight), 0);
                        stickerFrame.flip(page.horiFlipped, page.vertFlipped);
                        // The frame rotation is 360 minus the page rotation, so a page turned 30
                        // degrees gets 330.
                        stickerFrame.setFrameRotation(360 - (int) page.getStickerRotation());
                    } else if (theme.stickerType == 1) {
                        TFrameData dataText = Utils.transUIParamsToTFrameData(theme);
                        stickerFrame.initTextFrame(dataText);
                        Rect rect = computeStickerRect(page, outputWidth, outputHeight);
                        stickerFrame.setFrameRect(new TRect(rect.left, rect.top, rect.right, rect.bottom), new TSize(outputWidth, outputHeight), 0);
                        stickerFrame.setFrameRotation(360 - (int) page.getStickerRotation());
                        RelativeLayout displayLayout = page.displayLayout;
                        Bitmap tempBitmap = BPViewUtils.getBitmapFromView(displayLayout);
                        tempBitmap4Display.add(tempBitmap);
                        TBitmap tBitmap = new TBitmap();
                        tBitmap.alloc(tempBitmap);
                        bitmaps4Display.add(tBitmap);
                        stickerFrame.setBitmap(0, tBitmap);
                    }
                    assemble.insertFrame(stickerFrame, 0);
                }
            }
            if (assemble != null) {
                setStreamAssembler(rts, assemble);
            }

            // Same track layout as processBitmapWithRotation, except that the bind rect is
            // frameRect scaled by zoom and there is no dirty rect. Without a crop the bind rect is
            // an empty TRectF.
            if (bitmap != null) {
                this.runTimeDataList.clear();
                TRunTimeData data = null;
                if (dualTrack) {
                    data = new TRunTimeData();
                    data.bitmap = resetBindRect ? null : bitmap;
                    data.track = 0;
                    data.bindRect = resetBindRect ? null : frameRect;
                    data.updateRect = null;
                    data.rotation = resetBindRect ? 0 : rotation;
                    data.flip = resetBindRect ? 0 : flip;
                    data.index = 0;
                    runTimeDataList.add(data);

                    data = new TRunTimeData();
                    data.bitmap = bitmap;
                    data.track = 4;
                    data.rotation = rotation;
                    data.flip = flip;
                    TRectF multiRectF = new TRectF();
                    if (frameRect != null) {
                        multiRectF.setLeft(frameRect.getLeft() * zoom);
                        multiRectF.setRight(frameRect.getRight() * zoom);
                        multiRectF.setTop(frameRect.getTop() * zoom);
                        multiRectF.setBottom(frameRect.getBottom() * zoom);
                    }
                    data.bindRect = multiRectF;
                    data.updateRect = null;
                    data.index = trackIndex;
                    if (filter != null) {
                        data.filter = filter;
                    }
                    runTimeDataList.add(data);

                } else {
                    data = new TRunTimeData();
                    data.bitmap = bitmap;
                    data.track = 0;
                    TRectF multiRectF = new TRectF();
                    if (frameRect != null) {
                        multiRectF.setLeft(frameRect.getLeft() * zoom);
                        multiRectF.setRight(frameRect.getRight() * zoom);
                        multiRectF.setTop(frameRect.getTop() * zoom);
                        multiRectF.setBottom(frameRect.getBottom() * zoom);
                    }
                    data.bindRect = multiRectF;
                    data.updateRect = null;
                    data.rotation = rotation;
                    data.flip = flip;
                    data.index = 0;
                    if (filter != null) {
                        data.filter = filter;
                    }
                    runTimeDataList.add(data);
                }
                rts.process(0, runTimeDataList);

            }
            // The render target gets the same colour space as the decoded original.
            output = new TBitmap();
            output.alloc(outputWidth, outputHeight, bitmap.getColorSpace());
            TRunTimeTarget target = new TRunTimeTarget();
            target.initBitmapTarget(output);
            rts.render2Target(target);
            SaveResultObj obj = new SaveResultObj();
            File file = BPConfig.makeOutputFile();
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            String output2FilePath = file.getAbsolutePath();
            TImageUtils.saveTBitmap2File(output, output2FilePath);
            // EXIF is copied from the original with the new pixel size.
            BPBitmapUtils.copyExif(photoParam.originalFile, output2FilePath, outputWidth, outputHeight);
            output.free();
            output = null;
            // Each resource is freed and nulled, and the lists are cleared, so the finally block
            // finds nothing left to free on success.
            if (dstBitmap != null) {
                dstBitmap.free();
                dstBitmap = null;
            }
            bitmap.free();
            bitmap = null;
            target.unInit();
            releaseStream(rts);
            rts = null;
            if (!tempBitmap4Display.isEmpty()) {
                for (Bitmap bitmap4Logo : tempBitmap4Display) {
                    bitmap4Logo.recycle();
                }
                tempBitmap4Display.clear();
            }
            if (!bitmaps4Display.isEmpty()) {
                for (TBitmap bitmap4Display : bitmaps4Display) {
                    bitmap4Display.free();
                }
                bitmaps4Display.clear();
            }
            obj.filePath = output2FilePath;
            obj.width = outputWidth;
            obj.height = outputHeight;
            // A failure to register the file with the media store is only printed; the saved file
            // is still reported.
            try {
                MediaStoreMgr.saveImageToMediaStore(output2FilePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listener != null) {
                listener.callback(msg.what, obj);
            }
            logEditStep("generate done");
        } catch (TException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.callback(msg.what, null);
            }
            logEditStep("TException : " + e.getMessage());
        } finally {
            if (rts != null) {
                try {
                    releaseStream(rts);
                } catch (TException e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                output.free();
            }
            if (dstBitmap != null) {
                dstBitmap.free();
            }
            if (bitmap != null) {
                bitmap.free();
            }
            for (Bitmap bitmap4Logo : tempBitmap4Display) {
                bitmap4Logo.recycle();
            }
            tempBitmap4Display.clear();
            for (TBitmap bitmap4Display : bitmaps4Display) {
                bitmap4Display.free();
            }
            bitmaps4Display.clear();
            // The stream is resumed only if this save suspended it and no pause was requested
            // while the save ran. It is resumed with the surface currently held.
            if (suspended && !renderPaused) {
                try {
                    logEditStep("finally  mRTS.resume");
                    runTimeStream.resume(surfaceTexture);
                } catch (TException e) {
                    logEditStep("finally TException : " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Stored only. The focus tool reads it when selectPhotoEditTools switches to that tool.
     */
    public void setFocusSize(float focusX, float focusY) {
        this.focusX = focusX;
        this.focusY = focusY;

    }

    /**
     * Runs on the caller's thread with no redraw; selectPhotoEditTools also prepares the tool and
     * redraws.
     */
    public void setPhotoEditTools(int type) {
        try {
            if (editor != null) {
                editor.selectTools(type);

            }

        } catch (TException e) {
            e.printStackTrace();
        }
    }


    /**
     * @param x : 是相对于InFrame而言的位置
     * @param y : 是相对于InFrame而言的位置
     */
    public void mosaicStartDraw(int x, int y) {
        // Runs on the caller's thread. The point is scaled into preview space, then mapped through
        // pointMapping into editor space. The editor's dirty rect is queued as a partial redraw. A
        // stroke must start here, because the draw-to and end calls use pointMapping without
        // building it.
        try {
            if (editor != null) {
                if (pointMapping == null) {
                    pointMapping = new TPointMapping();
                    // Built once per stroke, so a rotation, flip or mosaicRect change in the
                    // middle of a stroke does not take effect until the next one.
                    pointMapping.init(rotation, flip, mosaicRect, workBitmap.getDimension().getWidth(),
                            workBitmap.getDimension().getHeight());
                }
                TPoint touchPoint = mapToPreview(x, y);
                TPoint tp = pointMapping.mappping(touchPoint);
                TRect dirty = null;
                dirty = editor.startDraw(tp);
                requestMosaicDraw(new TRectF(dirty.getLeft(), dirty.getTop(), dirty.getRight(), dirty.getBottom()));
            }

        } catch (TException e) {
            e.printStackTrace();
        }
    }

    /**
     * The queued redraw is coalesced, so a dirty rect still waiting is replaced by the newest one.
     */
    public void mosaicDrawTo(int x, int y) {
        try {
            if (editor != null) {
                TRect dirty = null;
                TPoint touchPoint = mapToPreview(x, y);
                TPoint tp = pointMapping.mappping(touchPoint);
                dirty = editor.drawTo(tp);
                requestMosaicDraw(new TRectF(dirty.getLeft(), dirty.getTop(), dirty.getRight(), dirty.getBottom()));
            }
        } catch (TException e) {
            e.printStackTrace();
        }

    }

    /**
     * Frees the mapping after the last segment, so the next stroke must start with
     * mosaicStartDraw.
     */
    public void mosaicEndDraw(int x, int y) {
        try {
            if (editor != null) {
                TRect dirty = null;
                TPoint touchPoint = mapToPreview(x, y);
                TPoint tp = pointMapping.mappping(touchPoint);
                dirty = editor.endDraw(tp);
                requestMosaicDraw(new TRectF(dirty.getLeft(), dirty.getTop(), dirty.getRight(), dirty.getBottom()));
                pointMapping.unInit();
                pointMapping = null;
            }

        } catch (TException e) {
            e.printStackTrace();
        }
    }

    /**
     * Integer arithmetic multiplies before dividing. With rotation 90, mosaicRect 800 high,
     * renderViewWidth 400 and x 100, the result is x = 100 * 800 / 400 = 200. Without mosaicRect,
     * only quarter turns are scaled, by workBitmap's swapped sides, and 0 and 180 pass through
     * unchanged.
     */
    private TPoint mapToPreview(int x, int y) {
        if (mosaicRect != null) {
            switch (rotation) {
                case 0:
                case 180: {
                    x = x * mosaicRect.getWidth() / renderViewWidth;
                    y = y * mosaicRect.getHeight() / renderViewHeight;
                    break;
                }
                case 90:
                case 270: {
                    x = x * mosaicRect.getHeight() / renderViewWidth;
                    y = y * mosaicRect.getWidth() / renderViewHeight;
                    break;
                }
                default: {
                    break;
                }
            }
        } else {
            if (rotation == 90
                    || rotation == 270) {
                x = x * workBitmap.getDimension().getHeight() / renderViewWidth;
                y = y * workBitmap.getDimension().getWidth() / renderViewHeight;
            }
        }
        return new TPoint(x, y);
    }

    /**
     * Builds one int from alpha. For 255 every byte is 0xff; for 128 it is 0x808080ff.
     */
    public void mosaicSetPaintColorAndThickness(int alpha, int thickness) {
        try {
            if (editor != null) {
                editor.setPaintColorAndThickness(alpha << 24 | alpha << 16 | alpha << 8 | 0xff, thickness);
            }
        } catch (TException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null dirty rect asks for a redraw with no update rect. Only the newest pending request
     * survives.
     */
    private void requestMosaicDraw(TRectF dirty) {
        if (renderHandler != null) {
            int what = MSG_DRAW_MOSAIC;
            renderHandler.removeMessages(what);
            Message message = renderHandler.obtainMessage(what);
            message.obj = dirty;
            renderHandler.sendMessage(message);
        }
    }

    /**
     * Runs on the caller's thread. The base tool re-renders workBitmap only. Effect draw and focus
     * also size their tool, load workBitmap if missing, render and queue a full redraw.
     */
    public void selectPhotoEditTools(int type) {
        try {
            if (editor != null) {
                editor.selectTools(type);
                switch (type) {
                    case TPhotoEditor.TOOLS_BASE: {
                        editor.process2Bitmap(workBitmap);
                        break;
                    }
                    case TPhotoEditor.TOOLS_EFFECT_DRAW: {
                        int[] size = getCurOutputSize();
                        // The mosaic cell is one 25th of workBitmap's longer side, so 1000x750
                        // gives 40.
                        editor.setPaintMosaicSize(Math.max(size[0], size[1]) / 25);
                        if (workBitmap == null) {
                            workBitmap = BPBitmapUtils.loadRealBitmap(photoParam.previewFile, displayWidth, displayHeight);
                        }
                        editor.process2Bitmap(workBitmap);
                        requestMosaicDraw(null);
                        break;
                    }
                    case TPhotoEditor.TOOLS_FOCUS: {
                        // Focus starts at alpha 50 and blur 20. The outer size is the inner scaled
                        // 80 plus a scaled 40, centred on the stored focus point. MSG_FOCUS_INIT
                        // is then reported.
                        editor.setFocusAlpha(50);
                        editor.setFocusBlurSize(20);
                        editor.setFocusParam(ScaleUtils.scale(80),
                                ScaleUtils.scale(80) + ScaleUtils.scale(40), new TPoint((int) focusX, (int) focusY));
                        if (workBitmap == null) {
                            workBitmap = BPBitmapUtils.loadRealBitmap(photoParam.previewFile, displayWidth, displayHeight);
                        }
                        editor.process2Bitmap(workBitmap);
                        requestMosaicDraw(null);
                        if (listener != null) {
                            listener.callback(MSG_FOCUS_INIT, null);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (TException e) {
            e.printStackTrace();
        }
    }

    public void focusSetAlpha(int alpha) {
        try {
            if (editor != null)
                editor.setFocusAlpha(alpha);
        } catch (TException e) {
            e.printStackTrace();
        }
    }

    public void focusSetBlurSize(int blurSize) {
        try {
            if (editor != null) {
                editor.setFocusBlurSize(blurSize);
            }
        } catch (TException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only updates the editor. drawFocus renders the change and queues the redraw.
     */
    public void setFocusParam(int innerSize, int outerSize, int px, int py) {
        try {
            if (editor != null) {
                editor.setFocusParam(innerSize, outerSize, new TPoint(px, py));
            }
        } catch (TException e) {
            e.printStackTrace();
        }
    }

    public void drawFocus() {
        try {
            if (editor != null) {
                editor.process2Bitmap(workBitmap);
                requestMosaicDraw(null);
            }
        } catch (TException e) {
            e.printStackTrace();
        }
    }

    public void setTextFrameList(List<TextLayout> textFrameList) {
        this.textLayouts = textFrameList;
    }

    public List<TextLayout> getTextFrameContainer() {
        return this.textLayouts;
    }

    /**
     * The previous map is cleared before being replaced, so any other holder of that map also sees
     * it emptied.
     */
    public void setTextBmp(Map<Integer, TBitmap> textBmps) {
        if (textBitmaps != null) {
            textBitmaps.clear();
            textBitmaps = null;
        }
        textBitmaps = textBmps;
    }

    public Map<Integer, TBitmap> getTextBmp() {
        return textBitmaps;
    }

    /**
     * Converts the sticker view's box, its offset inside the sticker area plus the area's offset,
     * into fractions of the sticker display size and scales them to w by h. With display width
     * 1000, x 250, view width 100 and w 2000: left is 500 and right is 700.
     */
    private Rect computeStickerRect(StickerPage page, int w, int h) {
        Rect stickerRect = new Rect();
        RelativeLayout area = page.stickerLayout;
        RelativeLayout view = page.displayLayout;
        int x = (area.getLeft() + view.getLeft());
        float xR = x * 1.0f / stickerDisplayWidth;
        int y = (area.getTop() + view.getTop());
        float yR = y * 1.0f / stickerDisplayHeight;
        float wRight = (x + view.getWidth()) * 1.0f / stickerDisplayWidth;
        float hBottom = (y + view.getHeight()) * 1.0f / stickerDisplayHeight;
        stickerRect.left = (int) ((xR * w) + 0.5f);
        stickerRect.top = (int) ((yR * h) + 0.5f);
        stickerRect.right = (int) ((wRight * w) + 0.5f);
        stickerRect.bottom = (int) ((hBottom * h) + 0.5f);
        return stickerRect;
    }

    /**
     * Returns null for a non-positive size. For portrait input the bounds are swapped. A size
     * already inside the bounds is returned unchanged; otherwise Utils.getFitInSize computes the
     * reduced size.
     */
    private int[] fitInSize(int width, int height, int maxWidth, int maxHeight) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        if (width < height) {
            int t = maxWidth;
            maxWidth = maxHeight;
            maxHeight = t;
        }
        if (width <= maxWidth && height <= maxHeight) {
            return new int[]{width, height};
        }
        return Utils.getFitInSize(width, height, maxWidth, maxHeight);
    }

    /**
     * The assembler is detached and unInit-ed before the stream, so a released stream leaves no
     * assembler behind.
     */
    private static void releaseStream(TRunTimeStream stream) throws TException {
        if (stream == null) {
            return;
        }
        setStreamAssembler(stream, null);
        stream.unInit();
    }

    /**
     * The replaced assembler is unInit-ed unless it is the one being set again. Passing null just
     * strips the current one.
     */
    private static void setStreamAssembler(TRunTimeStream stream, TAssembler assembler) throws TException {
        if (stream == null) {
            return;
        }
        TAssembler oldAssembler = stream.setAssembler(assembler);
        if (oldAssembler != null && !oldAssembler.equals(assembler)) {
            oldAssembler.unInit();
        }
    }


    /**
     * The render thread's handler. Every message runs inside the engine lock and reports back
     * through the listener.
     */
    class RenderHandler extends Handler {
        RenderHandler(Looper looper) {
            super(looper);
        }

        /**
         * Holding the engine lock for the whole dispatch keeps each queued operation from
         * overlapping setDataSource or prepareBeautifiedImage.
         */
        @Override
        public void dispatchMessage(Message msg) {
            synchronized (BPhotoEngine.this) {
                super.dispatchMessage(msg);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }

            switch (msg.what) {
                case MSG_INIT_RENDER:
                    initRender(msg);
                    break;
                case MSG_UNINIT_RENDER:
                    uninitRender(msg);
                    break;
                case MSG_APPLY_PARAM:
                    applyBeautyMessage(msg);
                    break;

                case MSG_APPLY_EDIT_PARAM:
                    applyPhotoFixParam(msg);
                    break;
                case MSG_MOSAIC_FOCUS_APPLY:
                    applyEdit(msg);
                    break;
                case MSG_CHANGE_FILTER_INTENSITY:
                    applyFilterIntensity(msg);
                    break;
                case MSG_GENERATE_RESULT:
                    generateResultImage(msg);
                    break;
                case MSG_APPLY_EFFECT:
                    applyTheme(msg);
                    break;
                case MSG_APPLY_EFFECT_FILTER:
                    applyEffectFilter(msg);
                    break;
                case MSG_PAUSE_RENDER:
                    suspendRender(msg);
                    break;
                case MSG_RESUME_RENDER:
                    resumeStream(msg);
                    break;
                // Move and scale both redraw with the current frameRect. scaleDisplayArea has
                // already changed frameRect on the caller's thread before posting.
                case MSG_INFRAME_MOVE:

                    try {
                        processBitmap(workBitmap, frameRect, new TRectF(), resetBindRect, dualTrack, filter);
                    } catch (TException e) {
                        e.printStackTrace();
                    }
                    break;

                case MSG_INFRAME_SCALE: {
                    try {
                        processBitmap(workBitmap, frameRect, new TRectF(), resetBindRect, dualTrack, filter);
                    } catch (TException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case MSG_APPLY_EDIT_BEAUTY_PARAM:
                    processBeauty();
                    break;
                case MSG_CANCEL_EFFECT:
                    cancelEffect(msg);
                    break;
                // The dirty rect from the mosaic and focus calls is sent as the update rect,
                // always with single-track binding and no reset.
                case MSG_DRAW_MOSAIC: {

                    try {
                        processBitmap(workBitmap, frameRect, (TRectF) msg.obj, false, false, filter);
                    } catch (TException e) {
                        e.printStackTrace();
                    }

                    break;
                }
                default:
                    break;
            }
            // Handler's own handleMessage does nothing, so this call adds no work.
            super.handleMessage(msg);
        }
    }

    public void setPhotoEngineListener(PhotoEngineListener listener) {
        this.listener = listener;
    }


    /**
     * what is one of the MSG_ codes. data depends on the code: for example default params, a
     * SaveResultObj, or null.
     */
    public interface PhotoEngineListener {

        void callback(int what, Object data);
    }

    /**
     * 将进度条的progress转为美颜参数值
     *
     * @param maxProgress
     * @param progress
     * @return
     */
    public static int[] transCuteProgress2Param(int maxProgress, int progress, int smallEyeDefPercent, int bigEyeDefPercent) {
        // Maps a slider to two percentages: the midpoint gives the defaults, the lower half scales
        // from 0 up to the defaults, and the upper half rises to 100. The step divisor is a fixed
        // 50. With maxProgress 100, progress 25 and defaults 40 and 60, the result is 20 and 30.
        int half = maxProgress / 2;
        int[] param = new int[2];
        // Negative progress returns null rather than a pair.
        if (progress < 0)
            return null;
        if (progress == half) {
            param[0] = smallEyeDefPercent;
            param[1] = bigEyeDefPercent;
        } else if (progress < half) {
            param[0] = progress * smallEyeDefPercent / 50;
            param[1] = progress * bigEyeDefPercent / 50;
        } else {
            // Above the midpoint the gap to 100 is spread over 50 steps. With progress 75 and
            // defaults 40 and 60: 40 + 25 * 60 / 50 = 70 and 60 + 25 * 40 / 50 = 80.
            param[0] = smallEyeDefPercent + (progress - half) * (100 - smallEyeDefPercent) / 50;
            param[1] = bigEyeDefPercent + (progress - half) * (100 - bigEyeDefPercent) / 50;
        }
        return param;
    }
}
