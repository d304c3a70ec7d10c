/*
 * Implements one movable sticker on a video-edit canvas. The sticker is an inflated frame with a
 * selection background, delete and zoom handles, an image view and an optional auto-resizing text
 * view. On the first measure the sticker is sized from setImageInitDimen and placed at the margins
 * from setMargin, so those setters must run before the first layout; recover instead restores a
 * layout saved earlier by getStickerInfoParams. Touch on the body drags or pinch-zooms the
 * sticker, and touch on the zoom handle scales and rotates it around its center; each step is
 * reported to an OnControlClickListener and raises the hasChange flag. During a gesture a text
 * sticker is swapped for a bitmap snapshot, and the handles hide themselves three seconds after
 * the last activity through a task posted on the shared VideoEditMgr handler.
 */
package com.dranoria.videoedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.aniwebp.FrameSequenceDrawable;
import com.dw.bcap.base.TBitmap;
import com.dw.bcap.photoengine.TImageUtils;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btve.common.TColorSpace;
import com.dw.btve.common.TException;
import com.dw.btve.common.TSize;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ViewUtils;
import com.dranoria.videoedit.sticker.StickerInfoParams;
import com.dranoria.videoedit.utils.BPBitmapUtils;
import com.dranoria.videoedit.utils.BPViewUtils;
import com.dranoria.videoedit.utils.ScaleUtils;
import com.dranoria.videoedit.utils.Utils;
import com.dranoria.videoedit.view.AutoResizeTextView;

/**
 * Views nest as follows: stickerLayout is placed in this frame by its margins, stickerBg is the
 * display area enlarged by MARGIN_DISPLAY on each side, and stickerLayout adds the delete handle's
 * measured size on top of that. For this reason, every resize path here updates the display,
 * background and outer layout together.
 */
public class VideoStickerPage extends FrameLayout {
    View stickerBg;
    public ImageView deleteTag;
    public ImageView zoomTag;
    AutoResizeTextView textView;
    ImageView zoomCover;
    public RelativeLayout displayLayout;
    public RelativeLayout stickerLayout;
    boolean controlShown;
    public ImageView stickerImg;
    /**
     * Starts true so a fresh sticker counts as changed. It is set again by the delete click and by
     * every touch event, and cleared only by getStickerInfoParams.
     */
    private boolean hasChange = true;
    /**
     * When true, the page keeps every touch from its children and reports none as handled itself;
     * see onInterceptTouchEvent and onTouchEvent.
     */
    public boolean disallowAllTouch = false;

    /**
     * Local file path of the sticker artwork. loadStickerImage decodes it as PNG or SVG depending
     * on its suffix, and does nothing while it is null.
     */
    private String svgPath;
    /**
     * Set by recover so that later measure passes leave the restored layout alone.
     */
    private boolean recovered;

    /**
     * When true, layoutSticker centers the sticker in the measured page; otherwise it uses marginX
     * and marginY, treating negative values as zero.
     */
    private boolean centered = false;
    private int marginX = 0;
    private int marginY = 0;

    private boolean isText;
    /**
     * Text area as fractions of the display area, e.g. 0.1 means ten percent of the display width
     * or height; layoutText converts it to pixels.
     */
    private RectF textRect;
    /**
     * Opaque color applied by setStickerText. Its start value, zero, is fully transparent until
     * setTextColor runs.
     */
    private int textColor=0;
    /**
     * Set only by setStickerText; nothing in this class resets it.
     */
    public boolean isStickerTextChanged = false;//是无内容变化了
    private String stickerText;
    /**
     * Gap in pixels between the display area and the selection background on each side. It is
     * static, so every construction rewrites the one value shared by all pages.
     */
    public static int MARGIN_DISPLAY;

    /**
     * All three constructors end with initView, so the child views and listeners exist before any
     * setter is called.
     */
    public VideoStickerPage(Context context) {
        super(context);
        initView(context);
    }

    public VideoStickerPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoStickerPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Marks the sticker changed on any click it receives, but forwards to the listener only for
     * the delete handle and only when a listener is set.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            hasChange = true;
            if (id == R.id.ve_iv_delete_tag && controlClickListener != null) {
                controlClickListener.onDeleteClicked();
            }
        }
    };

    void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaches the inflated children to this frame, which is why findViewById below can reach
        // them.
        inflater.inflate(R.layout.ve_video_sticker_page, this, true);

        deleteTag = (ImageView) findViewById(R.id.ve_iv_delete_tag);
        zoomTag = (ImageView) findViewById(R.id.ve_iv_zoom_tag);
        stickerLayout = (RelativeLayout) findViewById(R.id.ve_stickerLayout);
        stickerBg = findViewById(R.id.ve_stickerBg);
        displayLayout = (RelativeLayout) findViewById(R.id.ve_displayLayout);
        stickerImg = (ImageView) findViewById(R.id.ve_iv_tag);
        textView = (AutoResizeTextView) findViewById(R.id.ve_resizeText);
        zoomCover = (ImageView) findViewById(R.id.ve_zoom_cover);

        deleteTag.setOnClickListener(deleteClickListener);
        // Scaled once per construction; layoutSticker and both touch handlers read it afterwards.
        MARGIN_DISPLAY = ScaleUtils.scale(10);
        // The zoom handle and the sticker body get separate listeners: the handle scales and
        // rotates, the body drags and pinch-zooms.
        zoomTag.setOnTouchListener(new ZoomTagTouchListener());
        stickerLayout.setOnTouchListener(new StickerTouchListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the event fall through to views beneath this page.
        if(disallowAllTouch) return false;
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every event keeps the handles and the sticker body from seeing any touch
        // while touch is disallowed.
        if(disallowAllTouch) return true;
        return super.onInterceptTouchEvent(ev);
    }

    public void setOnControlClickListener(OnControlClickListener listener) {
        controlClickListener = listener;
    }

    public void setDisallowAllTouch(boolean disallow) {
        disallowAllTouch = disallow;
    }

    public boolean getIsText() {
        return isText;
    }

    /**
     * Only a true value changes any views: it shows the text view with the placeholder string and,
     * once the view has a laid-out size, resizes its font through recreateTextView. A false value
     * only stores the flag.
     */
    public void setIsText(boolean isText) {
        this.isText = isText;
        if(!isText) return;
        textView.setVisibility(View.VISIBLE);
        textView.setText(R.string.sticker_input_text);
        runOnNextPreDraw(textView, new Runnable() {
            @Override
            public void run() {
                recreateTextView();
            }
        });
    }

    public void setTextRect(RectF rect) {
        this.textRect = rect;
    }

    /**
     * Keeps the low 24 bits in place and forces alpha to 0xff, so 0x00123456 becomes 0xFF123456.
     * The result is stored so that setStickerText can apply it again.
     */
    public void setTextColor(int color){
        int b= (color & 0xff0000)>>16;
        int g= (color & 0xff00)>>8;
        int r=(color & 0xff);
        textColor=Color.argb(0xff,b,g,r);
        textView.setTextColor(textColor);
    }
    /**
     * Same conversion as setTextColor, without storing the result.
     */
    private int toArgbColor(int color){
        int b= (color & 0xff0000)>>16;
        int g= (color & 0xff00)>>8;
        int r=(color & 0xff);
        return Color.argb(0xff,b,g,r);
    }
    /**
     * Switches the paint to outline drawing with the given stroke width and colors those outlines.
     * This replaces the color from setTextColor until setStickerText applies textColor again.
     */
    public void setTextStroke(int size,int color){
        if(textView!=null){
            TextPaint paint = textView.getPaint();
            paint.setStrokeWidth(size);
            paint.setStyle(Paint.Style.STROKE);
            textView.setTextColor(toArgbColor(color));
        }
    }
    /**
     * The argument order follows setShadowLayer: blur radius first, then the offsets, then the
     * converted color.
     */
    public void setTextShadow(int dx,int dy,int color,int size){
        if(textView!=null){
            textView.setShadowLayer(size,dx,dy,toArgbColor(color));
        }
    }
    /**
     * Shows the text in the stored color, then recomputes the font size at the next pre-draw, when
     * the view's width and height are current.
     */
    public void setStickerText(String text){
        this.stickerText=text;
        textView.setVisibility(View.VISIBLE);
        textView.setTextColor(textColor);
        textView.setText(stickerText);
        runOnNextPreDraw(textView, new Runnable() {
            @Override
            public void run() {
                recreateTextView();
            }
        });
        isStickerTextChanged=true;
    }
    public String getStickerText(){
        return stickerText;
    }
    /**
     * 0 centers the text, 1 aligns it left and centers it vertically, and any other value falls
     * back to centering.
     */
    public void setTextGravity(int gravity){
        if(textView==null)return;
        switch (gravity){
            case 0://居中
                textView.setGravity(Gravity.CENTER);
                break;
            case 1:
                textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                break;
            default:
                textView.setGravity(Gravity.CENTER);
                break;
        }
    }
    /**
     * Lets outside code raise the same callback that a tap on the text produces.
     */
    public void doTextClick() {
        if (controlClickListener != null) {
            controlClickListener.onTextClicked();
        }
    }

    /**
     * Sets the bitmap on the calling thread, unlike showStickerBitmap, which posts to the view's
     * queue.
     */
    public void setStickerImage(Bitmap bitmap) {
        if (stickerImg != null) {
            stickerImg.setImageBitmap(bitmap);
        }
    }

    /**
     * Runs the action once, just before the next frame is drawn, then removes the listener so it
     * does not run again. Returning true lets that frame draw.
     */
    private static void runOnNextPreDraw(final View view, final Runnable action) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                action.run();
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    /**
     * Freezes the text view at its current pixel size and sets the font size to the full view
     * height; for example, a 160 x 60 view gets a 60 px font. The horizontal padding matches the
     * one layoutText applies.
     */
    protected void recreateTextView() {
        int width = textView.getWidth();
        int height = textView.getHeight();
        textView.setEnableSizeCache(true);
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        layout.width = width;
        layout.height = height;
        textView.setLayoutParams(layout);
        textView.setPadding(ScaleUtils.scale(10), 0, ScaleUtils.scale(10), 0);

        int fontSize = height;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!recovered) {
            applyMeasuredSize(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Set by the first applyMeasuredSize and by recover; once set, it blocks any later automatic
     * layout.
     */
    private boolean layoutApplied;

    /**
     * Runs layoutSticker at most once per page. With MATCH_PARENT the size comes from the measure
     * spec; otherwise it is taken straight from the layout params.
     */
    private void applyMeasuredSize(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null && !layoutApplied) {
            layoutApplied = true;
            int measuredWidth = layoutParams.width == LayoutParams.MATCH_PARENT ?
                    MeasureSpec.getSize(widthMeasureSpec) : getLayoutParams().width;
            int measuredHeight = layoutParams.height == LayoutParams.MATCH_PARENT ?
                    MeasureSpec.getSize(heightMeasureSpec) : getLayoutParams().height;
            layoutSticker(measuredWidth, measuredHeight);
        }
    }

    /**
     * Takes effect only if called before the first measure, because layoutSticker reads these
     * values once.
     */
    public void setMargin(int marginX, int marginY) {
        this.marginX = marginX;
        this.marginY = marginY;
    }

    /**
     * Derives the nested sizes from the background size set by setImageInitDimen. Example with a
     * 200 x 100 background, MARGIN_DISPLAY of 10 and a 40 px delete handle: the display area
     * becomes 200 x 100, the background 220 x 120 and the outer layout 260 x 160. With margins 50
     * and 80, the outer leftMargin and topMargin become 30 and 60.
     */
    private void layoutSticker(int measuredWidth, int measuredHeight) {
        RelativeLayout.LayoutParams bgLayout = (RelativeLayout.LayoutParams) stickerBg.getLayoutParams();
        // The handle's measured width serves as the padding for both axes.
        int padding = deleteTag.getMeasuredWidth();

        RelativeLayout.LayoutParams displayLayout = (RelativeLayout.LayoutParams) this.displayLayout.getLayoutParams();
        // The size is copied before the background grows, so the display area keeps the original
        // size.
        displayLayout.width = bgLayout.width;
        displayLayout.height = bgLayout.height;

        bgLayout.width += MARGIN_DISPLAY * 2;
        bgLayout.height += MARGIN_DISPLAY * 2;
        LayoutParams stickerLayout = (LayoutParams) this.stickerLayout.getLayoutParams();
        stickerLayout.width = bgLayout.width + padding;
        stickerLayout.height = bgLayout.height + padding;

        int left = 0;
        int top = 0;
        if (centered) {
            // Centered example: a 1080 x 1920 page and a 260 x 160 outer layout give left 410 and
            // top 880.
            left = measuredWidth / 2 - stickerLayout.width / 2;
            top = measuredHeight / 2 - stickerLayout.height / 2;
        } else {
            left = marginX > 0 ? marginX : 0;
            top = marginY > 0 ? marginY : 0;
        }

        // Offsets the position by half the padding; with 40 px padding, left 410 becomes a
        // leftMargin of 390.
        stickerLayout.leftMargin = left - padding / 2;
        stickerLayout.topMargin = top - padding / 2;

        this.stickerLayout.setLayoutParams(stickerLayout);
        this.stickerBg.setLayoutParams(bgLayout);
        this.displayLayout.setLayoutParams(displayLayout);

        // Text placement depends on the display size set just above, so it must follow the three
        // setLayoutParams calls.
        layoutText();
    }

    /**
     * Converts textRect from fractions to pixels inside the display area; for example, a 200 x 100
     * display and rect 0.1, 0.2, 0.9, 0.8 give margins 20 and 20 and a 160 x 60 box. zoomCover
     * copies the same box so the gesture snapshot lines up with the text. Image stickers, and text
     * stickers without a rect, are left untouched.
     */
    private void layoutText() {
        if (!isText || textRect == null) return;
        RelativeLayout.LayoutParams displayLayout = (RelativeLayout.LayoutParams)this.displayLayout.getLayoutParams();
        RelativeLayout.LayoutParams textViewLayout = (RelativeLayout.LayoutParams)textView.getLayoutParams();
        RelativeLayout.LayoutParams zoomCoverLayout = (RelativeLayout.LayoutParams)zoomCover.getLayoutParams();

        // Reads layout params rather than measured sizes, so it sees sizes set during a gesture
        // before the next layout pass.
        int displayWidth = displayLayout.width;
        int displayHeight = displayLayout.height;
        int left = (int)(textRect.left * displayWidth);
        int top = (int)(textRect.top * displayHeight);
        int right = (int)(textRect.right * displayWidth);
        int bottom = (int)(textRect.bottom * displayHeight);

        textViewLayout.leftMargin = left;
        textViewLayout.topMargin = top;
        textViewLayout.width = right - left;
        textViewLayout.height = bottom - top;
        textView.setLayoutParams(textViewLayout);
        textView.setPadding(ScaleUtils.scale(10), 0, ScaleUtils.scale(10), 0);

        zoomCoverLayout.leftMargin = textViewLayout.leftMargin;
        zoomCoverLayout.topMargin = textViewLayout.topMargin;
        zoomCoverLayout.width = textViewLayout.width;
        zoomCoverLayout.height = textViewLayout.height;
        zoomCover.setLayoutParams(zoomCoverLayout);
    }

    /**
     * Degrees last applied to stickerLayout, either by recover or by the zoom handle.
     */
    private float stickerRotation;

    public float getStickerRotation() {
        // The float remainder keeps its sign, so -30 stays -30 and 370 becomes 10.
        return this.stickerRotation % 360;
    }

    /**
     * Keeps the stored angle and the view's rotation equal.
     */
    private void setCustomRotation(float rotation) {
        this.stickerRotation = rotation;
        this.stickerLayout.setRotation(rotation);
    }

    /**
     * Posted with a three-second delay and cancelled on any new activity. A single shared instance
     * is what lets removeCallbacks find the pending post.
     */
    private Runnable hideControlTask = new Runnable() {
        @Override
        public void run() {
            showControl(false);
        }
    };

    public boolean getControlShown() {
        return controlShown;
    }

    /**
     * Shows or hides the background and both handles together; hiding uses INVISIBLE, so their
     * space stays in the layout. Showing restarts the three-second auto-hide, and hiding cancels
     * it.
     */
    public void showControl(boolean b) {
        controlShown = b;
        stickerBg.setVisibility(b ? VISIBLE : INVISIBLE);
        deleteTag.setVisibility(b ? VISIBLE : INVISIBLE);
        zoomTag.setVisibility(b ? VISIBLE : INVISIBLE);

        VideoEditMgr.handler.removeCallbacks(hideControlTask);
        if ( b ) {
            VideoEditMgr.handler.postDelayed(hideControlTask, 3 * 1000);
        }
    }

    /**
     * Size of the last image render. loadStickerImage renders again only when the width has grown
     * by half over this value.
     */
    int imageInitWidth, imageInitHeight;

    public void setSVG(String svgPath) {
        this.svgPath = svgPath;
    }

    /**
     * Also sets the background size from which layoutSticker later builds the display area and the
     * outer layout.
     */
    public void setImageInitDimen(int width, int height) {
        imageInitWidth = width;
        imageInitHeight = height;
        RelativeLayout.LayoutParams bg = (RelativeLayout.LayoutParams) stickerBg.getLayoutParams();
        bg.width = width;
        bg.height = height;
        stickerBg.setLayoutParams(bg);
    }

    /**
     * Upper bounds for image renders and for zooming.
     */
    int screenWidth, screenHeight;

    public void setScreenDimen(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    /**
     * Returns the size unchanged when both sides are below the screen bounds. If either side
     * reaches its bound, the size is passed to Utils.getFitInSize with the screen size as the
     * limit.
     */
    private Point fitToScreen(int width, int height) {
        Point point = new Point();
        if (width >= screenWidth || height >= screenHeight) {
            int[] size = Utils.getFitInSize(width, height, screenWidth, screenHeight);
            point.x = size[0];
            point.y = size[1];
        } else {
            point.x = width;
            point.y = height;
        }
        return point;
    }

    /**
     * Decodes on a new thread and hands the result to showStickerBitmap. It uses the image view's
     * current size, or its layout params before the first layout.
     */
    void loadStickerImage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (svgPath == null) return;
                int width = stickerImg.getWidth();
                int height = stickerImg.getHeight();
                if (width == 0 || height == 0) {
                    width = stickerImg.getLayoutParams().width;
                    height = stickerImg.getLayoutParams().height;
                }
                if (width <= 0 || height <= 0) return;
                // Skips the render until the width grows by at least half. With an earlier 200 px
                // render, 250 is skipped, while 320 renders and becomes the new reference. A
                // shrinking width never renders.
                if (imageInitWidth > 0 && width < imageInitWidth * 1.5f) return;
                // The view size is recorded before fitting to the screen, so the next comparison
                // is against the view size.
                imageInitWidth = width;
                imageInitHeight = height;

                Point point = fitToScreen(width, height);
                width = point.x;
                height = point.y;
                Bitmap bmp = null;
                try {
                    // The suffix alone picks the decoder. Any other suffix leaves bmp null, and
                    // nothing is shown.
                    if ( svgPath.endsWith("png") ) {
                        BitmapFactory.Options opts = BPBitmapUtils.createNativeAllocOptions(true);
                        opts.outWidth = width;
                        opts.outHeight = height;
                        bmp = BitmapFactory.decodeFile(svgPath, opts);
                    } else if ( svgPath.endsWith("svg")) {
                        TBitmap tBitmap = new TBitmap();
                        // The native buffer is allocated at the fitted size before the file is
                        // loaded into it.
                        tBitmap.alloc(width, height, TColorSpace.TPAF_RGB32_B8G8R8A8);
                        try {
                            boolean loadSuccess = TImageUtils.loadFile2TBitmap(svgPath, tBitmap);
                            if (loadSuccess) {
                                bmp = tBitmap.toAndroidBitmap();
                            }
                        } finally {
                            tBitmap.free();
                        }
                    }
                    if (bmp != null) {
                        showStickerBitmap(bmp);
                    }
                } catch (TException te) {
                    te.printStackTrace();
                } catch (IllegalArgumentException iae) {
                    iae.printStackTrace();
                } catch (OutOfMemoryError e) {
                    // ignore
                }
            }
        }).start();
    }

    /**
     * Posts to this view's message queue because the decode runs on a worker thread.
     */
    void showStickerBitmap(final Bitmap bitmap) {
        post(new Runnable() {
            @Override
            public void run() {
                if ( stickerImg != null && bitmap != null ) {
                    stickerImg.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * Restores the layout captured by getStickerInfoParams. Each Rect field holds the four margins
     * in left, top, right, bottom order rather than a rectangle. Null params change nothing.
     */
    public void recover(StickerInfoParams params) {
        if (params == null) return;

        // Set first so that any measure from here on skips the automatic layout.
        recovered = true;

        MarginLayoutParams stickerLayoutLayout = (MarginLayoutParams)stickerLayout.getLayoutParams();
        stickerLayoutLayout.width = params.stickerLayoutSize.getWidth();
        stickerLayoutLayout.height = params.stickerLayoutSize.getHeight();
        stickerLayoutLayout.leftMargin = params.stickerLayoutRect.left;
        stickerLayoutLayout.topMargin = params.stickerLayoutRect.top;
        stickerLayoutLayout.rightMargin = params.stickerLayoutRect.right;
        stickerLayoutLayout.bottomMargin = params.stickerLayoutRect.bottom;
        stickerLayout.setLayoutParams(stickerLayoutLayout);
        // Applies the saved angle to both the view and stickerRotation.
        setCustomRotation(params.stickerRotation);

        MarginLayoutParams displayLayoutLayout = (MarginLayoutParams)displayLayout.getLayoutParams();
        displayLayoutLayout.width = params.displayLayoutSize.getWidth();
        displayLayoutLayout.height = params.displayLayoutSize.getHeight();
        displayLayoutLayout.leftMargin = params.displayLayoutRect.left;
        displayLayoutLayout.topMargin = params.displayLayoutRect.top;
        displayLayoutLayout.rightMargin = params.displayLayoutRect.right;
        displayLayoutLayout.bottomMargin = params.displayLayoutRect.bottom;
        displayLayout.setLayoutParams(displayLayoutLayout);

        MarginLayoutParams stickerBgLayout = (MarginLayoutParams)stickerBg.getLayoutParams();
        stickerBgLayout.width = params.stickerBgSize.getWidth();
        stickerBgLayout.height = params.stickerBgSize.getHeight();
        stickerBgLayout.leftMargin = params.stickerBgRect.left;
        stickerBgLayout.topMargin = params.stickerBgRect.top;
        stickerBgLayout.rightMargin = params.stickerBgRect.right;
        stickerBgLayout.bottomMargin = params.stickerBgRect.bottom;
        stickerBg.setLayoutParams(stickerBgLayout);

        MarginLayoutParams stickerImgLayout = (MarginLayoutParams)stickerImg.getLayoutParams();
        stickerImgLayout.width = params.stickerImgSize.getWidth();
        stickerImgLayout.height = params.stickerImgSize.getHeight();
        stickerImgLayout.leftMargin = params.stickerImgRect.left;
        stickerImgLayout.topMargin = params.stickerImgRect.top;
        stickerImgLayout.rightMargin = params.stickerImgRect.right;
        stickerImgLayout.bottomMargin = params.stickerImgRect.bottom;
        stickerImg.setLayoutParams(stickerImgLayout);

        // Must come before setText below: when isText is true, setIsText writes the placeholder
        // string, which the restored text then replaces.
        setIsText(params.isText);

        MarginLayoutParams textViewLayout = (MarginLayoutParams)textView.getLayoutParams();
        textViewLayout.width = params.textViewSize.getWidth();
        textViewLayout.height = params.textViewSize.getHeight();
        textViewLayout.leftMargin = params.textRect.left;
        textViewLayout.topMargin = params.textRect.top;
        textViewLayout.rightMargin = params.textRect.right;
        textViewLayout.bottomMargin = params.textRect.bottom;
        textView.setLayoutParams(textViewLayout);
        textView.setText(params.text);

        // Also marks the automatic layout as done.
        layoutApplied = true;

        // Renders the artwork at the restored image size; the half-growth check still applies.
        loadStickerImage();

    }

    /**
     * True after any touch or delete click since the last getStickerInfoParams call.
     */
    public boolean hasChange() {
        return hasChange;
    }

    /**
     * Takes a snapshot of the current layout for recover and clears the change flag. Sizes come
     * from getWidth and getHeight, so they are zero before the first layout; margins come from the
     * layout params.
     */
    public StickerInfoParams getStickerInfoParams() {
        hasChange = false;
        StickerInfoParams params = new StickerInfoParams();
        params.stickerBgSize = new TSize(stickerBg.getWidth(), stickerBg.getHeight());
        MarginLayoutParams mlp = (MarginLayoutParams)stickerBg.getLayoutParams();
        params.stickerBgRect = new Rect(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);

        mlp = (MarginLayoutParams)stickerImg.getLayoutParams();
        params.stickerImgSize = new TSize(stickerImg.getWidth(), stickerImg.getHeight());
        params.stickerImgRect = new Rect(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);

        mlp = (MarginLayoutParams)stickerLayout.getLayoutParams();
        params.stickerLayoutSize = new TSize(stickerLayout.getWidth(), stickerLayout.getHeight());
        params.stickerLayoutRect = new Rect(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);

        mlp = (MarginLayoutParams)displayLayout.getLayoutParams();
        params.displayLayoutSize = new TSize(displayLayout.getWidth(), displayLayout.getHeight());
        params.displayLayoutRect = new Rect(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);

        mlp = (MarginLayoutParams)textView.getLayoutParams();
        params.textViewSize = new TSize(textView.getWidth(), textView.getHeight());
        params.textRect = new Rect(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);

        params.isText = isText;
        // Saved already reduced modulo 360.
        params.stickerRotation = getStickerRotation();
        params.text = textView.getText().toString();
        return params;
    }

    /**
     * Screen offset of this page, captured on the first touch and reused by toLocalPoint.
     */
    int[] locationOnScreen = null;
    private OnControlClickListener controlClickListener;

    /**
     * Callbacks for the page's owner: a delete tap, the start of a touch on the body, the end of
     * each body gesture, a tap on the text, and every drag, zoom or rotate step.
     */
    public interface OnControlClickListener {
        void onDeleteClicked();
        void onImgTouched();
        void onImgClicked();
        void onTextClicked();
        void onStickerChanged();
    }

    /**
     * Receives WebP loads started by setInfo; the position argument is ignored. A failed load
     * stops any running animation and shows a light grey fill.
     */
    private ITarget<Drawable> webpTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int position) {
            applyDrawable(result, position);
        }

        // Placeholders are not shown.
        @Override
        public void loadPlaceholder(Drawable placeHolder, int position) {

        }

        @Override
        public void loadError(Drawable errorHolder, int position) {
            applyDrawable(null, position);
        }

        public void applyDrawable(Drawable result,int position){
            if (result != null){
                if (stickerImg != null){
                    stickerImg.setImageDrawable(result);
                }
            }else{
                if (stickerImg != null){
                    stopWebP();
                    stickerImg.setImageDrawable(new ColorDrawable(0xffebebeb));
                }
            }

        }
    };

    /**
     * Same as webpTarget, except that a failed load leaves the image transparent.
     */
    private ITarget<Drawable> pngTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int position) {
            applyDrawable(result, position);
        }

        @Override
        public void loadPlaceholder(Drawable placeHolder, int position) {

        }

        @Override
        public void loadError(Drawable errorHolder, int position) {
            applyDrawable(null, position);
        }

        public void applyDrawable(Drawable result,int position){
            if (result != null){
                if (stickerImg != null){
                    stickerImg.setImageDrawable(result);
                }
            }else{
                if (stickerImg != null){
                    stopWebP();
                    stickerImg.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            }

        }
    };

    /**
     * Handles touches on the sticker body: one finger drags, and a second finger added during a
     * drag switches to a pinch zoom around the sticker's center. mode tracks which gesture is
     * active, and both gestures write into the same cached layout params objects.
     */
    class StickerTouchListener implements OnTouchListener {

        int MODE_NONE = 0;
        int MODE_DRAG = 1;
        int MODE_ZOOM = 2;
        int mode = MODE_NONE;
        int pointerId1 = -1, pointerId2 = -1;

        /**
         * Cached on the first ACTION_DOWN. These are the views' own params objects, so edits take
         * effect on the next setLayoutParams.
         */
        FrameLayout.LayoutParams stickerParams;
        RelativeLayout.LayoutParams bgParams;
        RelativeLayout.LayoutParams displayParams;
        Point downPoint;
        int startLeft, startTop;
        int startDisplayWidth, startDisplayHeight;
        float startDistance;
        Point centerPoint;
        float downRawX, downRawY;
        /**
         * Snapshot of the text that zoomCover shows during a gesture; showTextAgain recycles it.
         */
        private Bitmap snapshotBitmap;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(disallowAllTouch) return false;
            // Every event counts as a change, even one that moves nothing.
            hasChange = true;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    mode = MODE_DRAG;
                    if (stickerParams == null) {
                        stickerParams = (FrameLayout.LayoutParams) stickerLayout.getLayoutParams();
                        bgParams = (RelativeLayout.LayoutParams) stickerBg.getLayoutParams();
                        displayParams = (RelativeLayout.LayoutParams) displayLayout.getLayoutParams();
                    }
                    // Captured at touch-down and used as the base size if a pinch starts later in
                    // the same gesture.
                    startDisplayWidth = displayLayout.getWidth();
                    startDisplayHeight = displayLayout.getHeight();
                    startLeft = stickerParams.leftMargin;
                    startTop = stickerParams.topMargin;
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    downPoint = toLocalPoint(event);
                    if (controlClickListener!=null) controlClickListener.onImgTouched();
                    // Text stickers swap the live text for a bitmap of it for the length of the
                    // gesture; showTextAgain undoes this on up or cancel.
                    if(isText) {
                        snapshotBitmap = BPViewUtils.getBitmapFromView(textView);
                        textView.setVisibility(GONE);
                        zoomCover.setImageBitmap(snapshotBitmap);
                        zoomCover.setVisibility(VISIBLE);
                    }
                    pointerId1 = event.getPointerId(0);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode == MODE_DRAG) {
                        Point point = toLocalPoint(event);
                        final float relativeX = point.x - downPoint.x;
                        final float relativeY = point.y - downPoint.y;
                        // Moves under 5 px on both axes are treated as jitter and leave the
                        // sticker in place.
                        if ( Math.abs(relativeX) < 5 && Math.abs(relativeY) < 5 ) {
                            break;
                        }
                        int width = getWidth();
                        int height = getHeight();
                        int left = (int)(startLeft + relativeX);
                        int top = (int)(startTop + relativeY);
                        // Clamps so that at least padding pixels of the sticker stay on the page:
                        // with a 260 px wide sticker, 40 px padding and a 1080 px page, leftMargin
                        // stays between -220 and 1040.
                        int padding = deleteTag.getMeasuredWidth();
                        if (left < padding - stickerParams.width) left = padding - stickerParams.width;
                        else if (left > width - padding) left = width - padding;
                        if (top < padding - stickerParams.height) top = padding - stickerParams.height;
                        else if (top > height - padding) top = height - padding;

                        stickerParams.leftMargin = left;
                        stickerParams.topMargin = top;
                        stickerLayout.setLayoutParams(stickerParams);
                        if (controlClickListener!=null) controlClickListener.onStickerChanged();
                    } else if (mode == MODE_ZOOM) {
                        // The scale is the current finger span divided by the span when the second
                        // finger went down: a change from 300 to 450 px gives 1.5, turning a 200 x
                        // 100 display into 300 x 150.
                        float distance = pinchSpan(event);
                        float ratio = distance / startDistance;
                        int newWidth = (int)(startDisplayWidth * ratio);
                        int newHeight = (int)(startDisplayHeight * ratio);
                        // Steps that would exceed the longer screen side, or bring the shorter
                        // side to 100 px or less, are dropped; a 0.9 step on 200 x 100 gives 180 x
                        // 90 and is ignored. A zero start span gives an infinite ratio, which
                        // fails the first test.
                        if (newWidth > Math.max(screenWidth, screenHeight)
                                || newHeight > Math.max(screenWidth, screenHeight)
                                || Math.min(newWidth, newHeight) <= 100) {
                            break;
                        }
                        displayParams.width = newWidth;
                        displayParams.height = newHeight;
                        displayLayout.setLayoutParams(displayParams);
                        newWidth += MARGIN_DISPLAY * 2;
                        newHeight += MARGIN_DISPLAY * 2;
                        bgParams.width = newWidth;
                        bgParams.height = newHeight;
                        stickerBg.setLayoutParams(bgParams);
                        newWidth += deleteTag.getMeasuredWidth();
                        newHeight += deleteTag.getMeasuredHeight();
                        // Recenters on the point captured when the second finger went down, so the
                        // sticker grows and shrinks around that center.
                        int left = centerPoint.x - newWidth / 2;
                        int top = centerPoint.y - newHeight / 2;
                        stickerParams.leftMargin = left;
                        stickerParams.topMargin = top;
                        stickerParams.width = newWidth;
                        stickerParams.height = newHeight;
                        stickerLayout.setLayoutParams(stickerParams);
                        // The text box follows the new display size.
                        layoutText();
                        if (controlClickListener!=null) controlClickListener.onStickerChanged();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    mode = MODE_NONE;
                    // A text tap is recognized only while the controls are shown, the finger moved
                    // less than 10 px, and the touch started inside the text view.
                    if(controlShown&&isText&&controlClickListener!=null) {
                        Point point = toLocalPoint(event);
                        if (Math.abs(point.x - downPoint.x) < 10 && Math.abs(point.y - downPoint.y) < 10 && ViewUtils.isTouchInView((int) downRawX, (int) downRawY, textView)) {
                            controlClickListener.onTextClicked();
                        }
                    }
                    // Called after every body gesture, whether a tap or a drag.
                    if (controlClickListener!=null) controlClickListener.onImgClicked();
                    if(isText) {
                        showTextAgain();
                        pointerId1 = pointerId2 = -1;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mode = MODE_NONE;
                    if(isText) {
                        showTextAgain();
                    }
                    pointerId1 = pointerId2 = -1;
                    break;
                // Lifting either tracked finger ends the gesture; the remaining finger does
                // nothing until a new ACTION_DOWN.
                case MotionEvent.ACTION_POINTER_UP:
                    int pid = event.getPointerId(event.getActionIndex());
                    if (pid == pointerId1) {
                        pointerId1 = -1;
                        mode = MODE_NONE;
                    } else if (pid == pointerId2) {
                        pointerId2 = -1;
                        mode = MODE_NONE;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Only a drag in progress can turn into a zoom, so a second finger after a
                    // finger has been lifted is ignored.
                    if (mode != MODE_NONE && mode != MODE_ZOOM) {
                        mode = MODE_ZOOM;
                        centerPoint = getStickerCenter();
                        startDistance = pinchSpan(event);
                        pointerId2 = event.getPointerId(1);
                    }
                    break;

            }
            // The auto-hide is cancelled on each event and restarted whenever mode is back to
            // none, which starts the three-second count from that point.
            VideoEditMgr.handler.removeCallbacks(hideControlTask);
            if (mode == MODE_NONE) {
                VideoEditMgr.handler.postDelayed(hideControlTask, 3 * 1000);
            }
            return true;
        }

        /**
         * Ends a text sticker's gesture: the text shows again in place of its snapshot.
         */
        private void showTextAgain() {
            textView.setVisibility(VISIBLE);
            zoomCover.setVisibility(GONE);
            if( snapshotBitmap != null && !snapshotBitmap.isRecycled()) {
                snapshotBitmap.recycle();
                snapshotBitmap = null;
            }
        }
    }

    /**
     * Handles drags of the zoom handle. The finger's distance from the sticker center scales the
     * sticker, and its angle around that center rotates it; both are measured against the
     * touch-down position.
     */
    class ZoomTagTouchListener implements OnTouchListener {

        FrameLayout.LayoutParams stickerParams;
        RelativeLayout.LayoutParams bgParams;
        RelativeLayout.LayoutParams displayParams;
        RelativeLayout.LayoutParams zoomParams;
        Point downPoint;
        int startWidth, startHeight;
        int startLeft, startTop;
        /**
         * Whole degrees at touch-down; the cast drops any fraction.
         */
        int startRotation;
        /**
         * Angle from the previous step, used only to resolve steps where acos yields NaN.
         */
        double lastAngle;
        int pointerId = -1;
        private Point centerPoint;
        private Bitmap snapshotBitmap;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(disallowAllTouch) return false;
            hasChange = true;
            // Auto-hide is cancelled on every event and rescheduled only when the gesture ends.
            VideoEditMgr.handler.removeCallbacks(hideControlTask);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (stickerParams == null) {
                        stickerParams = (FrameLayout.LayoutParams) stickerLayout.getLayoutParams();
                        displayParams = (RelativeLayout.LayoutParams) displayLayout.getLayoutParams();
                        bgParams = (RelativeLayout.LayoutParams) stickerBg.getLayoutParams();
                        zoomParams = (RelativeLayout.LayoutParams) zoomTag.getLayoutParams();
                    }
                    downPoint = toLocalPoint(event);
                    startWidth = displayParams.width;
                    startHeight = displayParams.height;
                    startLeft = stickerParams.leftMargin;
                    startTop = stickerParams.topMargin;
                    startRotation = (int) stickerLayout.getRotation();
                    centerPoint = getStickerCenter();
                    if(isText) {
                        snapshotBitmap = BPViewUtils.getBitmapFromView(textView);
                        textView.setVisibility(GONE);
                        zoomCover.setImageBitmap(snapshotBitmap);
                        zoomCover.setVisibility(VISIBLE);
                    }
                    pointerId = event.getPointerId(0);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only the first pointer drives the handle.
                    if (pointerId == event.getPointerId(0)) {
                        Point center = centerPoint;
                        Point start = downPoint;
                        Point now = toLocalPoint(event);
                        if (Math.abs(now.x - start.x) < 5 && Math.abs(now.y - start.y) < 5) {
                            break;
                        }
                        // Example: a touch-down 100 px from the center and a current distance of
                        // 150 px give a ratio of 1.5.
                        float startDistance = distanceBetween(center, start);
                        float distance = distanceBetween(center, now);
                        float ratio = distance / startDistance;
                        int newWidth = (int)(startWidth * ratio);
                        int newHeight = (int)(startHeight * ratio);
                        if (newWidth > Math.max(screenWidth, screenHeight)
                                || newHeight > Math.max(screenWidth, screenHeight)) {
                            break;
                        }
                        // The minimum for the shorter side is the handle's own layout width, or
                        // 100 px when that width is zero or negative, as it is for MATCH_PARENT or
                        // WRAP_CONTENT.
                        int width = zoomParams != null ? zoomParams.width : 0;
                        if (width <= 0) width = 100;
                        if ( Math.min(newWidth, newHeight) <= width ) {
                            break;
                        }
                        displayParams.width = newWidth;
                        displayParams.height = newHeight;
                        displayLayout.setLayoutParams(displayParams);
                        newWidth += MARGIN_DISPLAY * 2;
                        newHeight += MARGIN_DISPLAY * 2;
                        bgParams.width = newWidth;
                        bgParams.height = newHeight;
                        stickerBg.setLayoutParams(bgParams);
                        newWidth += deleteTag.getMeasuredWidth();
                        newHeight += deleteTag.getMeasuredHeight();
                        // The center is fixed for the whole drag, so the sticker scales around it.
                        int left = centerPoint.x - newWidth / 2;
                        int top = centerPoint.y - newHeight / 2;
                        stickerParams.leftMargin = left;
                        stickerParams.topMargin = top;
                        stickerParams.width = newWidth;
                        stickerParams.height = newHeight;
                        stickerLayout.setLayoutParams(stickerParams);

                        // 计算夹角
                        double angle = Math.acos(((start.x - center.x) * (now.x - center.x) + (start.y - center.y) * (now.y - center.y))
                                / (startDistance * distance));
                        angle = angle * 180 / Math.PI;
                        // acos of the normalized dot product gives the unsigned angle. NaN appears
                        // when the two-decimal truncation in distanceBetween pushes the quotient
                        // just past 1 or -1; in that case the angle snaps to 180 if the last angle
                        // lay between 90 and 270, and to 0 otherwise.
                        if (Double.isNaN(angle)) {
                            angle = lastAngle >= 90 && lastAngle <= 270 ? 180 : 0;
                        } else if ((now.y - center.y) * (start.x - center.x)
                                < (start.y - center.y) * (now.x - center.x)) {
                            // The cross-product sign picks the turning direction. With a start
                            // vector of (100, 0), a finger at (0, 100) keeps 90 degrees, which is
                            // clockwise on screen, while (0, -100) becomes 270.
                            angle = 360 - angle;
                        }
                        lastAngle = angle;

                        //叠加上初始角度
                        float rotation = (float) (startRotation + angle) % 360;
                        // Adds the angle to the touch-down rotation: 30 plus 270 gives 300, and
                        // 100 plus 300 wraps to 40.
                        stickerLayout.setRotation(rotation);
                        // Written directly rather than through setCustomRotation, with the same
                        // effect.
                        stickerRotation = rotation;
                        layoutText();
                        if (controlClickListener!=null) controlClickListener.onStickerChanged();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Restarts the three-second auto-hide and renders the artwork again;
                    // loadStickerImage skips the render unless the width has grown by half.
                    VideoEditMgr.handler.postDelayed(hideControlTask, 3 * 1000);
                    loadStickerImage();
                    if(isText) {
                        textView.setVisibility(VISIBLE);
                        zoomCover.setVisibility(GONE);
                        if( snapshotBitmap != null && !snapshotBitmap.isRecycled()) {
                            snapshotBitmap.recycle();
                            snapshotBitmap = null;
                        }
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * Converts raw screen coordinates to this page's coordinates. The page's screen position is
     * read on the first call and reused for all later events.
     */
    private Point toLocalPoint(MotionEvent event) {
        if ( locationOnScreen == null ) {
            locationOnScreen = new int[2];
            getLocationOnScreen(locationOnScreen);
        }
        int x = (int)(event.getRawX() - locationOnScreen[0]);
        int y = (int)(event.getRawY() - locationOnScreen[1]);
        return new Point(x, y);
    }

    /**
     * Center of the outer layout's box in page coordinates. The box comes from layout bounds,
     * which rotation does not change.
     */
    private Point getStickerCenter() {
        int width = stickerLayout.getWidth();
        int height = stickerLayout.getHeight();
        int centerX = stickerLayout.getLeft() + width / 2;
        int centerY = stickerLayout.getTop() + height / 2;
        return new Point(centerX, centerY);
    }

    /**
     * Euclidean distance truncated to two decimals: points (0, 0) and (1, 1) give 1.41.
     */
    private static float distanceBetween(Point a, Point b) {
        double distance = Math.sqrt( (float) ((a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y)) );
        return (int)(distance * 100) / 100.0f;
    }

    /**
     * Span between the first two pointers, or 0 when fewer than two are down.
     */
    private static float pinchSpan(MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            return 0;
        }
        float x = Math.abs(event.getX(0) - event.getX(1));
        float y = Math.abs(event.getY(0) - event.getY(1));
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Starts an asynchronous load of the item's resource through the image loader at the given
     * display size; an empty resource string loads nothing. WebP files bypass the memory cache and
     * go to webpTarget, and everything else goes to pngTarget.
     */
    public void setInfo(VideoStickerItem item, int displayWidth, int displayHeight) {
        if(!TextUtils.isEmpty(item.resources)){
            String resType= FileUtils.getFileType(item.resources);
            FileItem fileItem = new FileItem(0,0,item.key);
            fileItem.setData(item.resources);
            fileItem.displayWidth=displayWidth;
            fileItem.displayHeight = displayHeight;
            fileItem.isThumb=false;
            //webP
            if(".webp".equals(resType)) {
                fileItem.isSkipMemory=true;
                ImageLoaderUtil.loadImage(getContext(),fileItem,webpTarget);
            }else{
                ImageLoaderUtil.loadImage(getContext(),fileItem,pngTarget);
            }
        }
    }

    /**
     * Releases an animated drawable before it is replaced; other drawables are left alone.
     */
    public void stopWebP() {
        if( stickerImg != null && stickerImg.getDrawable() instanceof FrameSequenceDrawable) {
            ((FrameSequenceDrawable) stickerImg.getDrawable()).destroy();
        }
    }
}
