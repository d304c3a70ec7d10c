/*
 * Shows one movable sticker, either a decoded image or an editable text box, that the user drags,
 * pinches, rotates, flips and deletes over a larger canvas. The page nests views: displayLayout
 * holds the content, stickerBg frames it with MARGIN_DISPLAY on each side, and stickerLayout adds
 * room for the corner control tags and is itself moved by margins and rotated. Sizing starts from
 * setImageInitDimen, then the first onMeasure calls layoutViews once; recover instead restores a
 * snapshot taken by getStickerInfoParams and skips that default sizing. Two touch listeners, one
 * on the whole sticker and one on the zoom tag, rewrite the same cached layout params and report
 * through OnControlClickListener. The image is decoded off the UI thread at the current on-screen
 * size and posted back with the current flip state applied.
 */
package com.dw.btime.module.baopai.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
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

import com.dw.bcap.base.TBitmap;
import com.dw.bcap.photoengine.TImageUtils;
import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.sticker.StickerInfoParams;
import com.dw.btime.module.baopai.utils.BPBitmapUtils;
import com.dw.btime.module.baopai.utils.BPViewUtils;
import com.dw.btime.module.baopai.utils.ScaleUtils;
import com.dw.btime.module.baopai.utils.Utils;
import com.dw.btve.common.TColorSpace;
import com.dw.btve.common.TException;
import com.dw.btve.common.TSize;
import com.dw.core.utils.BitmapUtils;
import com.dw.core.utils.ViewUtils;

public class StickerPage extends FrameLayout {
    View stickerBg;
    ImageView zoomCover;
    public ImageView deleteTag;
    public ImageView flipTagV;
    public ImageView flipTagH;
    public ImageView zoomTag;
    public RelativeLayout stickerLayout;
    public RelativeLayout displayLayout;
    public ImageView stickerImg;
    AutoResizeTextView textView;
    /**
     * Mirrors the last showControl call; a tap on the text only opens text editing while this is
     * true.
     */
    boolean controlShown;

    int screenWidth;
    int screenHeight;
    /**
     * Size the bitmap was last decoded for; loadStickerAsync decodes again only when this is unset
     * or the view has grown to at least 1.5 times this width.
     */
    int imageWidth;
    int imageHeight;
    /**
     * File path of the sticker source; its suffix picks the PNG or SVG decoder, and while it is
     * null nothing is decoded.
     */
    private String svgPath;
    /**
     * Rotation in degrees applied to stickerLayout, written by recover and by the zoom-tag
     * gesture.
     */
    private float stickerRotation;
    public boolean horiFlipped = false;
    public boolean vertFlipped = false;
    /**
     * Starts true, is set again by every touch and control click, and is cleared only when
     * getStickerInfoParams takes a snapshot.
     */
    private boolean changed = true;
    /**
     * When true, both touch listeners return false without handling the event; the delete and flip
     * click handlers still run.
     */
    public boolean disallowAllTouch = false;

    /**
     * Static and recomputed on every initViews; it is the gap added on each side of displayLayout
     * to get the stickerBg size.
     */
    public static int MARGIN_DISPLAY;
    private boolean centered = false;
    /**
     * Requested stickerLayout position used by layoutViews when not centered; zero or negative
     * values fall back to 0.
     */
    private int marginLeft = 0;
    private int marginTop = 0;
    private boolean isText;
    /**
     * Text box as fractions of the displayLayout size; for example left 0.1 and right 0.4 on a 200
     * px wide display give a box from 20 to 80 px.
     */
    private RectF textRect;
    private String stickerText;
    /**
     * Opaque colour from setTextColor; stays 0, fully transparent, until setTextColor is called,
     * and setStickerText applies it again.
     */
    private int textColor = 0;
    public boolean isStickerTextChanged = false;
    private OnControlClickListener controlClickListener;
    /**
     * Set by recover so onMeasure stops applying the default size over the restored layout.
     */
    private boolean layoutRestored;

    /**
     * One-shot guard so layoutViews runs only once, because it enlarges stickerBg's params in
     * place and a second run would grow them again.
     */
    private boolean sizeApplied;

    /**
     * Callbacks for the host: delete, any move, resize or flip, taps on the text, and the start
     * and end of a touch on the sticker.
     */
    public interface OnControlClickListener {
        void onDeleteClicked();

        void onStickerChanged();
        
        void onTextClicked();
        
        void onImgTouched();
        
        void onImgClicked();
    }

    public StickerPage(Context context) {
        this(context, null);
    }

    public StickerPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true must come before initViews, which looks up every child
        // by id.
        LayoutInflater.from(context).inflate(R.layout.bp_sticker_page, this, true);
        initViews();
    }

    void initViews() {
        deleteTag = (ImageView) findViewById(R.id.iv_delete_tag);
        flipTagV = (ImageView) findViewById(R.id.iv_flip_tag_vert);
        flipTagH = (ImageView) findViewById(R.id.iv_flip_tag_hori);
        zoomTag = (ImageView) findViewById(R.id.iv_zoom_tag);
        stickerLayout = (RelativeLayout) findViewById(R.id.stickerLayout);
        stickerBg = findViewById(R.id.stickerBg);
        displayLayout = (RelativeLayout) findViewById(R.id.displayLayout);
        stickerImg = (ImageView) findViewById(R.id.iv_tag);
        textView = (AutoResizeTextView) findViewById(R.id.resizeText);
        zoomCover = (ImageView) findViewById(R.id.zoom_cover);
        deleteTag.setOnClickListener(clickListener);
        flipTagV.setOnClickListener(clickListener);
        flipTagH.setOnClickListener(clickListener);

        // Assigned before any layout pass because layoutViews and both gestures read it.
        MARGIN_DISPLAY = ScaleUtils.scale(10);

        // The zoom tag gets its own listener, so one-finger scale and rotate from the corner never
        // reach the drag listener on stickerLayout.
        zoomTag.setOnTouchListener(new StickerZoomListener());
        stickerLayout.setOnTouchListener(new StickerDragListener());

    }
    
    public void setOnControlClickListener(OnControlClickListener listener) {
        controlClickListener = listener;
    }

	public void setDisallowAllTouch(boolean disallowAllTouch) {
		this.disallowAllTouch = disallowAllTouch;
	}

	/**
	 * Every click marks the page changed, even the delete click; the flip clicks flip first so the
	 * host is told about the sticker in its new state.
	 */
	private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            changed = true;
            if (id == R.id.iv_delete_tag) {
                if (controlClickListener != null) {
                    controlClickListener.onDeleteClicked();
                }
            } else if (id == R.id.iv_flip_tag_vert) {
                flipSticker(false);
                if (controlClickListener != null) {
                    controlClickListener.onStickerChanged();
                }
            } else if (id == R.id.iv_flip_tag_hori) {
                flipSticker(true);
                if (controlClickListener != null) {
                    controlClickListener.onStickerChanged();
                }
            }
        }
    };

    public boolean getIsText() {
        return isText;
    }

    /**
     * Only the true case does work: it shows the text view with the placeholder string, and
     * calling it with false does not hide a text view shown before.
     */
    public void setIsText(boolean isText) {
        this.isText = isText;
        if (!isText) {
            return;
        }
        textView.setVisibility(VISIBLE);
        textView.setText(R.string.sticker_input_text);
        // The text view has no measured size until the next frame, so recreateTextView, which pins
        // that size, waits for the next pre-draw.
        runOnPreDraw(textView, new Runnable() {

            @Override
            public void run() {
                recreateTextView();
            }
        });
    }

    public void setTextRect(RectF rect) {
        textRect = rect;
    }

    /**
     * Keeps only the low 24 RGB bits and forces alpha to 255; for example 0x80FF0000 becomes
     * 0xFFFF0000.
     */
    public void setTextColor(int color) {
        int r = (color & 0xff0000) >> 16;
        int g = (color & 0xff00) >> 8;
        int b = color & 0xff;
        textColor = Color.argb(255, r, g, b);
        textView.setTextColor(textColor);
    }

    // Forces the alpha to fully opaque.
    private int toOpaqueColor(int color) {
    	int r = (color & 0xff0000) >> 16;
        int g = (color & 0xff00) >> 8;
        int b = color & 0xff;
        return Color.argb(255, r, g, b);
    }
    
	/**
	 * Switches the text paint to stroke-only, so the glyphs are drawn as outlines of the given
	 * pixel width in the opaque colour instead of filled.
	 */
	public void setTextStroke(int width, int color) {
    	if (textView != null) {
			TextPaint paint = textView.getPaint();
			paint.setStrokeWidth(width);
			paint.setStyle(Paint.Style.STROKE);
			textView.setTextColor(toOpaqueColor(color));
		}
	}
    
	/**
	 * The shadow colour is made opaque first, so any alpha passed in is dropped.
	 */
	public void setTextShadow(int dx, int dy, int color, int radius) {
    	if (textView != null) {
    		textView.setShadowLayer(radius, dx, dy, toOpaqueColor(color));
    	}
    }

    /**
     * Stores and shows the text, then pins the text view's new size on the next pre-draw, just as
     * setIsText does, and flags the text as edited.
     */
    public void setStickerText(String text) {
        stickerText = text;
        textView.setVisibility(VISIBLE);
        textView.setTextColor(textColor);
        textView.setText(stickerText);
        runOnPreDraw(textView, new Runnable() {

            @Override
            public void run() {
                recreateTextView();
            }
        });
        isStickerTextChanged = true;
    }

    public String getStickerText() {
        return stickerText;
    }

    /**
     * Align 0 and any value other than 1 centre the text; 1 left-aligns it and centres it
     * vertically.
     */
    public void setTextGravity(int align) {
    	if (textView == null) {
    		return;
    	}
    	
        switch (align) {
            case 0:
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
    
    public void doTextClick() {
        if (controlClickListener != null) {
            controlClickListener.onTextClicked();
        }
    }
    
    public void setStickerImage(Bitmap bitmap) {
    	if (stickerImg != null) {
    		stickerImg.setImageBitmap(bitmap);
    	}
    }
    
    /**
     * Runs the action once, on the next pre-draw, and then removes itself; returning true lets
     * that frame draw as usual.
     */
    private static void runOnPreDraw(final View view, final Runnable action) {
        ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                action.run();
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        };
        view.getViewTreeObserver().addOnPreDrawListener(listener);
    }

    /**
     * Pins the text view's current measured size into its layout params, so later text changes
     * keep the box size, then sets the text size in pixels to the full box height with 10 scaled
     * px of side padding.
     */
    protected void recreateTextView() {
        int width = textView.getWidth();
        int height = textView.getHeight();
        textView.setEnableSizeCache(true);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        textView.setLayoutParams(lp);
        textView.setPadding(ScaleUtils.scale(10), 0, ScaleUtils.scale(10), 0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height);
    }

    /**
     * The parent measure runs first so child measured sizes, such as the delete tag width read by
     * layoutViews, are known before the default layout is applied.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!layoutRestored) {
            applyDefaultSize(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Resolves the page size once: -1 (MATCH_PARENT) takes the size from the measure spec, and any
     * other value is used as given. Nothing happens while the page has no layout params.
     */
    private void applyDefaultSize(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            if (sizeApplied) {
                return;
            }
            sizeApplied = true;
            int width, height;
            if (lp.width == -1) {
                width = MeasureSpec.getSize(widthMeasureSpec);
            } else {
                width = getLayoutParams().width;
            }
            if (lp.height == -1) {
                height = MeasureSpec.getSize(heightMeasureSpec);
            } else {
                height = getLayoutParams().height;
            }
            // Runs at most once per page, because sizeApplied is set above and recover also sets
            // it.
            layoutViews(width, height);
        }
    }

    public void setMargin(int left, int top) {
        marginLeft = left;
        marginTop = top;
    }

    /**
     * Builds the nested sizes from stickerBg's initial size. For example, an image of 200x100 with
     * a margin of 10 and a delete tag 40 wide gives display 200x100, background 220x120 and
     * stickerLayout 260x160.
     */
    private void layoutViews(final int parentWidth, final int parentHeight) {
        RelativeLayout.LayoutParams stickerBgLP = (RelativeLayout.LayoutParams) stickerBg.getLayoutParams();
        int delWidth = deleteTag.getMeasuredWidth();

        RelativeLayout.LayoutParams showLayoutLP = (RelativeLayout.LayoutParams) displayLayout.getLayoutParams();
        // displayLayout copies stickerBg's size before stickerBg is enlarged, so it keeps the bare
        // image size.
        showLayoutLP.width = stickerBgLP.width;
        showLayoutLP.height = stickerBgLP.height;

        stickerBgLP.width += MARGIN_DISPLAY * 2;
        stickerBgLP.height += MARGIN_DISPLAY * 2;

        LayoutParams stickerLayoutLP = (LayoutParams) stickerLayout.getLayoutParams();
        stickerLayoutLP.width = stickerBgLP.width + delWidth;
        stickerLayoutLP.height = stickerBgLP.height + delWidth;

        int marginLeft = 0;
        int marginTop = 0;
        if (centered) {
            // Centering uses the full stickerLayout size, including the room left for the tags.
            marginLeft = parentWidth / 2 - stickerLayoutLP.width / 2;
            marginTop = parentHeight / 2 - stickerLayoutLP.height / 2;
        } else {
            if (this.marginLeft > 0) {
                marginLeft = this.marginLeft;
            }
            if (this.marginTop > 0) {
                marginTop = this.marginTop;
            }
        }
        // Moves stickerLayout back by half a tag width, so the point delWidth/2 inside it lands on
        // the requested margin.
        stickerLayoutLP.leftMargin = marginLeft - delWidth / 2;
        stickerLayoutLP.topMargin = marginTop - delWidth / 2;

        stickerLayout.setLayoutParams(stickerLayoutLP);
        stickerBg.setLayoutParams(stickerBgLP);
        displayLayout.setLayoutParams(showLayoutLP);
        layoutText();
    }

    /**
     * Maps the fractional textRect onto the current display size. When a flip is active the box is
     * mirrored on that axis: with a width of 200 and the box at 20..80, a horizontal flip puts its
     * left at 200 - 80 = 120.
     */
    private void layoutText() {
        if (!isText || textRect == null) {
            return;
        }
        RelativeLayout.LayoutParams displayLayoutLP = (RelativeLayout.LayoutParams) displayLayout.getLayoutParams();
        RelativeLayout.LayoutParams textViewLP = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        RelativeLayout.LayoutParams zoomLP = (RelativeLayout.LayoutParams) zoomCover.getLayoutParams();
        int displayLayoutWidth = displayLayoutLP.width;
        int displayLayoutHeight = displayLayoutLP.height;

        // Fractions are truncated to whole pixels, so width and height come from the truncated
        // edges.
        int left = (int) (displayLayoutWidth * textRect.left);
        int top = (int) (displayLayoutHeight * textRect.top);
        int right = (int) (displayLayoutWidth * textRect.right);
        int bottom = (int) (displayLayoutHeight * textRect.bottom);

        int textLeft = horiFlipped ? displayLayoutWidth - right : left;
        int textTop = vertFlipped ? displayLayoutHeight - bottom : top;
        textViewLP.leftMargin = textLeft;
        textViewLP.topMargin = textTop;
        textViewLP.width = right - left;
        textViewLP.height = bottom - top;

        textView.setLayoutParams(textViewLP);
        textView.setPadding(ScaleUtils.scale(10), 0, ScaleUtils.scale(10), 0);

        // zoomCover takes the same box so the text snapshot shown during gestures sits exactly
        // where the text was.
        zoomLP.leftMargin = textViewLP.leftMargin;
        zoomLP.topMargin = textViewLP.topMargin;
        zoomLP.width = textViewLP.width;
        zoomLP.height = textViewLP.height;
        zoomCover.setLayoutParams(zoomLP);
    }

    /**
     * Toggles the flag first, then mirrors the bitmap on screen. If the drawable is not a
     * BitmapDrawable, the ClassCastException is caught and only the flag and the text position
     * change.
     */
    public void flipSticker(boolean horizontal) {
        if (horizontal) {
            horiFlipped = !horiFlipped;
        } else {
            vertFlipped = !vertFlipped;
        }
        if (stickerImg != null) {
            Drawable dw = stickerImg.getDrawable();
            if (dw != null) {
                try {
                    BitmapDrawable bd = (BitmapDrawable) dw;
                    Bitmap bitmap = bd.getBitmap();
                    if (bitmap != null) {
                        Bitmap flip = BPBitmapUtils.flip(bitmap, horizontal ? BitmapUtils.Direction.HORIZONTAL : BitmapUtils.Direction.VERTICAL);
                        if (flip != null) {
                            stickerImg.setImageBitmap(flip);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Called even when the bitmap flip failed, so the text box always follows the flag.
        layoutText();
    }
    
    public float getStickerRotation() {
        // Java's % keeps the sign, so 370 becomes 10 while -30 stays -30.
        return stickerRotation % 360; 
    }
    
    /**
     * Stores the value and applies it as a View rotation, which turns stickerLayout about its
     * pivot.
     */
    private void setCustomRotation(float rotation) {
        stickerRotation = rotation;
        stickerLayout.setRotation(rotation);
    }

    public boolean getControlShown() {
        return controlShown;
    }

    /**
     * Uses INVISIBLE rather than GONE so hidden controls keep their space and the nested sizes
     * stay valid.
     */
    public void showControl(boolean isShow) {
        controlShown = isShow;
        stickerBg.setVisibility(isShow ? VISIBLE : INVISIBLE);
        deleteTag.setVisibility(isShow ? VISIBLE : INVISIBLE);
        flipTagV.setVisibility(isShow ? VISIBLE : INVISIBLE);
        flipTagH.setVisibility(isShow ? VISIBLE : INVISIBLE);
        zoomTag.setVisibility(isShow ? VISIBLE : INVISIBLE);
    }

    public void setSVG(String path) {
        svgPath = path;
    }

    /**
     * Seeds stickerBg with the bare image size, which the first layoutViews copies to
     * displayLayout; it also becomes the base for the 1.5x redecode check.
     */
    public void setImageInitDimen(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) stickerBg.getLayoutParams();
        lp.width = width;
        lp.height = height;
        stickerBg.setLayoutParams(lp);
    }

    public void setScreenDimen(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }


    /**
     * Sizes strictly smaller than the screen on both axes are kept; otherwise the first two values
     * returned by Utils.getFitInSize are used.
     */
    private Point fitToScreen(int width, int height) {
        Point p = new Point();
        if (width < screenWidth && height < screenHeight) {
            p.x = width;
            p.y = height;
        } else {
            int[] dimen = Utils.getFitInSize(width, height, screenWidth, screenHeight);
            p.x = dimen[0];
            p.y = dimen[1];
        }
        return p;
    }

    /**
     * Starts a new thread on each call and decodes the source at the view's current size, then
     * hands the bitmap to showBitmap.
     */
    void loadStickerAsync() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (svgPath != null) {
                    // Before the first layout the view's width is 0, so the size falls back to its
                    // layout params, as after recover.
                    int safeWidth = stickerImg.getWidth(), safeHeight = stickerImg.getHeight();
                    if (safeWidth == 0 || safeHeight == 0) {
                        safeWidth = stickerImg.getLayoutParams().width;
                        safeHeight = stickerImg.getLayoutParams().height;
                    }

                    if (safeWidth > 0 && safeHeight > 0) {
                        // Redecodes only on first load or real growth; with a last decode width of
                        // 200, a width of 290 is skipped and 300 is decoded.
                        if (imageWidth <= 0 || safeWidth >= imageWidth * 1.5f) {
                            // The unfitted size is recorded, so the next 1.5x check compares
                            // against the view size and not the screen-fitted one.
                            imageWidth = safeWidth;
                            imageHeight = safeHeight;
                            Point point = fitToScreen(safeWidth, safeHeight);
                            safeWidth = point.x;
                            safeHeight = point.y;

                            try {
                                Bitmap bitmap = null;
                                // Any suffix other than png or svg leaves bitmap null, so nothing
                                // new is shown.
                                if (svgPath.endsWith("png")) {
                                    BitmapFactory.Options options = BPBitmapUtils.createNativeAllocOptions(true);
                                    options.outWidth = safeWidth;
                                    options.outHeight = safeHeight;
                                    bitmap = BitmapFactory.decodeFile(svgPath, options);
                                } else if (svgPath.endsWith("svg")) {
                                    TBitmap tBitmap = new TBitmap();
                                    try {
                                        // The native bitmap is allocated at the target size and in
                                        // the B8G8R8A8 layout before loading into it, and the
                                        // finally block frees it whether or not the load
                                        // succeeded.
                                        tBitmap.alloc(safeWidth, safeHeight, TColorSpace.TPAF_RGB32_B8G8R8A8);
                                        if (TImageUtils.loadFile2TBitmap(svgPath, tBitmap)) {
                                            bitmap = tBitmap.toAndroidBitmap();
                                        }
                                    } finally {
                                        tBitmap.free();
                                    }
                                }

                                if (bitmap != null) {
                                    showBitmap(bitmap);
                                }
                            } catch (TException e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (OutOfMemoryError e) {
                            }

                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Hands the decoded bitmap to the UI thread through post, because it arrives on the loader
     * thread.
     */
    void showBitmap(final Bitmap bitmap) {
        post(new Runnable() {

            @Override
            public void run() {
                // The file on disk is never flipped, so the flip state of the moment, read here on
                // the UI thread where it changes, is applied to every freshly decoded bitmap.
                Bitmap shown = bitmap;
                try {
                    if (horiFlipped) {
                        shown = BitmapUtils.flip(shown, BitmapUtils.Direction.HORIZONTAL);
                    }
                    if (vertFlipped) {
                        shown = BitmapUtils.flip(shown, BitmapUtils.Direction.VERTICAL);
                    }
                } catch (OutOfMemoryError e) {
                    return;
                }
                if (stickerImg != null && shown != null) {
                    stickerImg.setImageBitmap(shown);
                }
            }
        });
    }

    /**
     * Restores a snapshot from getStickerInfoParams, writing the saved size and four margins back
     * onto each view. Every size and rect field in params must be set.
     */
    public void recover(StickerInfoParams params) {
        if (params != null) {
            // Set before any layout params change so the next onMeasure does not apply the default
            // size over the restored one.
            layoutRestored = true;
            MarginLayoutParams lp = (MarginLayoutParams) stickerLayout.getLayoutParams();
            lp.width = params.stickerLayoutSize.getWidth();
            lp.height = params.stickerLayoutSize.getHeight();
            lp.leftMargin = params.stickerLayoutRect.left;
            lp.topMargin = params.stickerLayoutRect.top;
            lp.rightMargin = params.stickerLayoutRect.right;
            lp.bottomMargin = params.stickerLayoutRect.bottom;
            stickerLayout.setLayoutParams(lp);
            setCustomRotation(params.stickerRotation);
            lp = (MarginLayoutParams) displayLayout.getLayoutParams();
            lp.width = params.displayLayoutSize.getWidth();
            lp.height = params.displayLayoutSize.getHeight();
            lp.leftMargin = params.displayLayoutRect.left;
            lp.topMargin = params.displayLayoutRect.top;
            lp.rightMargin = params.displayLayoutRect.right;
            lp.bottomMargin = params.displayLayoutRect.bottom;
            displayLayout.setLayoutParams(lp);
            lp = (MarginLayoutParams) stickerBg.getLayoutParams();
            lp.width = params.stickerBgSize.getWidth();
            lp.height = params.stickerBgSize.getHeight();
            lp.leftMargin = params.stickerBgRect.left;
            lp.topMargin = params.stickerBgRect.top;
            lp.rightMargin = params.stickerBgRect.right;
            lp.bottomMargin = params.stickerBgRect.bottom;
            stickerBg.setLayoutParams(lp);
            lp = (MarginLayoutParams) stickerImg.getLayoutParams();
            lp.width = params.stickerImgSize.getWidth();
            lp.height = params.stickerImgSize.getHeight();
            lp.leftMargin = params.stickerImgRect.left;
            lp.topMargin = params.stickerImgRect.top;
            lp.rightMargin = params.stickerImgRect.right;
            lp.bottomMargin = params.stickerImgRect.bottom;
            stickerImg.setLayoutParams(lp);
            // setIsText shows the placeholder and queues a pre-draw resize, but the saved text set
            // below replaces the placeholder before that frame.
            setIsText(params.isText);
            lp = (MarginLayoutParams) textView.getLayoutParams();
            lp.width = params.textViewSize.getWidth();
            lp.height = params.textViewSize.getHeight();
            lp.leftMargin = params.textRect.left;
            lp.topMargin = params.textRect.top;
            lp.rightMargin = params.textRect.right;
            lp.bottomMargin = params.textRect.bottom;
            textView.setLayoutParams(lp);
            textView.setText(params.text);
            // Marks the one-shot default sizing as done even if onMeasure never ran it.
            sizeApplied = true;
            // Decodes the image at the restored view size.
            loadStickerAsync();
        }
    }

    public boolean hasChange() {
        return changed;
    }

    /**
     * Takes a snapshot for recover and clears the changed flag. Sizes are the views' laid-out
     * sizes, which are 0 before the first layout, and each Rect stores the four margins, not
     * coordinates.
     */
    public StickerInfoParams getStickerInfoParams() {
        changed = false;
        StickerInfoParams info = new StickerInfoParams();
        info.stickerBgSize = new TSize(stickerBg.getWidth(), stickerBg.getHeight());
        MarginLayoutParams lp = (MarginLayoutParams) stickerBg.getLayoutParams();
        info.stickerBgRect = new Rect(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
        lp = (MarginLayoutParams) stickerImg.getLayoutParams();
        info.stickerImgSize = new TSize(stickerImg.getWidth(), stickerImg.getHeight());
        info.stickerImgRect = new Rect(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
        lp = (MarginLayoutParams) stickerLayout.getLayoutParams();
        info.stickerLayoutSize = new TSize(stickerLayout.getWidth(), stickerLayout.getHeight());
        info.stickerLayoutRect = new Rect(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
        lp = (MarginLayoutParams) displayLayout.getLayoutParams();
        info.displayLayoutSize = new TSize(displayLayout.getWidth(), displayLayout.getHeight());
        info.displayLayoutRect = new Rect(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
        lp = (MarginLayoutParams) textView.getLayoutParams();
        info.textViewSize = new TSize(textView.getWidth(), textView.getHeight());
        info.textRect = new Rect(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
        info.isText = isText;
        // Saved reduced mod 360, and recover applies it as is.
        info.stickerRotation = getStickerRotation();
        info.text = textView.getText().toString();
        return info;
    }

    /**
     * Handles touches on the sticker body: one finger moves stickerLayout by its margins, and a
     * second finger switches to pinch resizing around the sticker centre.
     */
    class StickerDragListener implements OnTouchListener {
        int MODE_NONE = 0;
        int MODE_DRAG = 1;
        int MODE_ZOOM = 2;
        int mode = MODE_NONE;
        /**
         * Ids of the first and second fingers; lifting either one ends the gesture until the next
         * ACTION_DOWN.
         */
        int pointer1 = -1;
        int pointer2 = -1;

        Point downPoint;
        int startLeft;
        int startTop;
        Point centerPoint;
        float startSpacing;
        FrameLayout.LayoutParams stickerParams;
        RelativeLayout.LayoutParams displayParams;
        RelativeLayout.LayoutParams bgParams;
        private float downRawX;
        private float downRawY;
        int displayWidth;
        int displayHeight;
        private Bitmap dragBitmap;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
        	if (disallowAllTouch) {
    			return false;
    		}
            changed = true;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    mode = MODE_DRAG;
                    // Layout params are fetched once and then edited in place, so every later
                    // setLayoutParams passes back the same objects.
                    if (stickerParams == null) {
                        stickerParams = (FrameLayout.LayoutParams) stickerLayout.getLayoutParams();
                        bgParams = (RelativeLayout.LayoutParams) stickerBg.getLayoutParams();
                        displayParams = (RelativeLayout.LayoutParams) displayLayout.getLayoutParams();
                    }
                    // Display size at touch down is the base the pinch scale multiplies.
                    displayWidth = displayLayout.getWidth();
                    displayHeight = displayLayout.getHeight();
                    startLeft = stickerParams.leftMargin;
                    startTop = stickerParams.topMargin;
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    // Positions come from raw screen coordinates mapped into this page, because
                    // the event's own coordinates would follow stickerLayout's rotation.
                    downPoint = toLocalPoint(event);
                    pointer1 = event.getPointerId(0);
                    if (controlClickListener != null) {
                        controlClickListener.onImgTouched();
                    }
                    // A text sticker is replaced by a bitmap snapshot during the gesture, so
                    // resizing stretches the image instead of reflowing the text.
                    if (isText) {
                        dragBitmap = BPViewUtils.getBitmapFromView(textView);
                        textView.setVisibility(View.GONE);
                        zoomCover.setImageBitmap(dragBitmap);
                        zoomCover.setVisibility(View.VISIBLE);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Only a drag can turn into a zoom; a third finger, or a second finger after a
                    // lifted one, is ignored.
                    if (mode != MODE_NONE && mode != MODE_ZOOM) {
                        mode = MODE_ZOOM;
                        centerPoint = getStickerCenter();
                        // Pinch scale is measured against the spacing of the first two pointers at
                        // this moment.
                        startSpacing = spacing(event);
                        pointer2 = event.getPointerId(1);
                    }

                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting a tracked finger stops all movement; the remaining finger does
                    // nothing until a new ACTION_DOWN.
                    int index = event.getActionIndex();
                    int pointerId = event.getPointerId(index);
                    if (pointerId == pointer1) {
                        pointer1 = -1;
                        mode = MODE_NONE;
                    } else if (pointerId == pointer2) {
                        pointer2 = -1;
                        mode = MODE_NONE;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:

                    if (mode == MODE_DRAG) {
                        Point currentPoint = toLocalPoint(event);
                        float dx = currentPoint.x - downPoint.x;
                        float dy = currentPoint.y - downPoint.y;
                        // Moves under 5 px on both axes are ignored, so a tap does not nudge the
                        // sticker.
                        if (Math.abs(dx) < 5 && Math.abs(dy) < 5) {
                            // do nothing
                        } else {
                            int parentWidth = getWidth();
                            int parentHeight = getHeight();
                            int left = (int) (startLeft + dx);
                            int top = (int) (startTop + dy);
                            int delWidth = deleteTag.getMeasuredWidth();
                            // Keeps at least one tag width of stickerLayout inside the page on
                            // each edge; with a page 1080 wide, a sticker 300 wide and a tag 40
                            // wide, left stays within -260..1040.
                            if (left < delWidth - stickerParams.width) {
                                left = delWidth - stickerParams.width;
                            } else if (left > parentWidth - delWidth) {
                                left = parentWidth - delWidth;
                            }
                            if (top < delWidth - stickerParams.height) {
                                top = delWidth - stickerParams.height;
                            } else if (top > parentHeight - delWidth) {
                                top = parentHeight - delWidth;
                            }
                            stickerParams.leftMargin = left;
                            stickerParams.topMargin = top;
                            stickerLayout.setLayoutParams(stickerParams);
                            if (controlClickListener != null) {
                                controlClickListener.onStickerChanged();
                            }
                        }
                    } else if (mode == MODE_ZOOM) {

                        // Scale is current finger spacing over the starting spacing; a display of
                        // 200x100 with fingers going from 100 to 150 px apart becomes 300x150.
                        final float scale = spacing(event) / startSpacing;
                        int newWidth = (int) (displayWidth * scale);
                        int newHeight = (int) (displayHeight * scale);
                        // Resizes are dropped when either side would exceed the longer screen
                        // side, or when the shorter side would be 100 px or less.
                        if (newWidth > Math.max(screenWidth, screenHeight) || newHeight > Math.max(screenWidth, screenHeight) || Math.min(newWidth, newHeight) <= 100) {
                            // do nothing
                        } else {
                            displayParams.width = newWidth;
                            displayParams.height = newHeight;
                            displayLayout.setLayoutParams(displayParams);
                            // Rebuilds the same nesting as layoutViews: the background adds the
                            // margin on each side, then stickerLayout adds the delete tag's
                            // measured width and height.
                            newWidth += MARGIN_DISPLAY * 2;
                            newHeight += MARGIN_DISPLAY * 2;
                            bgParams.width = newWidth;
                            bgParams.height = newHeight;
                            stickerBg.setLayoutParams(bgParams);
                            newWidth += deleteTag.getMeasuredWidth();
                            newHeight += deleteTag.getMeasuredHeight();
                            // Places the new box around the centre captured when the second finger
                            // went down, so the sticker grows in place.
                            int left = centerPoint.x - newWidth / 2;
                            int top = centerPoint.y - newHeight / 2;
                            stickerParams.leftMargin = left;
                            stickerParams.topMargin = top;
                            stickerParams.width = newWidth;
                            stickerParams.height = newHeight;
                            stickerLayout.setLayoutParams(stickerParams);
                            layoutText();
                            if (controlClickListener != null) {
                                controlClickListener.onStickerChanged();
                            }
                        }

                    }
                    break;
                case MotionEvent.ACTION_UP:
                    mode = MODE_NONE;
                    // A release within 10 px of the touch-down point, whose starting screen
                    // position lies in the text view, counts as a tap on the text, but only while
                    // the controls are shown.
                    if (controlShown && isText && controlClickListener != null) {
                        Point currentPoint = toLocalPoint(event);
                        if (Math.abs(currentPoint.x - downPoint.x) < 10 && Math.abs(currentPoint.y - downPoint.y) < 10) {
                            if (ViewUtils.isTouchInView((int) downRawX, (int) downRawY, textView)) {
                                controlClickListener.onTextClicked();
                            }
                        }
                    }
                    // Reported on every release, whether or not the sticker moved.
                    if (controlClickListener != null) {
                        controlClickListener.onImgClicked();
                    }
                    // Pointer ids are reset only for text stickers here; ACTION_CANCEL resets them
                    // for any sticker.
                    if (isText) {
                        showTextAgain();
                        pointer1 = -1;
                        pointer2 = -1;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mode = MODE_NONE;
                    if (isText) {
                        showTextAgain();
                    }
                    pointer1 = -1;
                    pointer2 = -1;
                    break;
            }
            return true;
        }

        /**
         * Ends a text sticker's gesture: the text shows again in place of its snapshot.
         */
        private void showTextAgain() {
            textView.setVisibility(View.VISIBLE);
            zoomCover.setVisibility(View.GONE);
            if (dragBitmap != null && !dragBitmap.isRecycled()) {
                dragBitmap.recycle();
                dragBitmap = null;
            }
        }

    }

    /**
     * Handles one finger on the zoom tag: it scales the sticker by how far the finger is from the
     * sticker centre and rotates it by the angle swept around that centre, both measured against
     * the touch-down position.
     */
    class StickerZoomListener implements OnTouchListener {
        private FrameLayout.LayoutParams stickerParams;
        private RelativeLayout.LayoutParams displayParams;
        private RelativeLayout.LayoutParams bgParams;
        private RelativeLayout.LayoutParams zoomParams;
        int pointerId = -1;
        int startRotation;
        Point cornerPoint;
        private Point centerPoint;
        int startWidth;
        int startHeight;
        int startLeft;
        int startTop;
        double angle;
        private Bitmap zoomBitmap;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
        	if (disallowAllTouch) {
    			return false;
    		}
            changed = true;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (stickerParams == null) {
                        stickerParams = (FrameLayout.LayoutParams) stickerLayout.getLayoutParams();
                        displayParams = (RelativeLayout.LayoutParams) displayLayout.getLayoutParams();
                        bgParams = (RelativeLayout.LayoutParams) stickerBg.getLayoutParams();
                        zoomParams = (RelativeLayout.LayoutParams) zoomTag.getLayoutParams();
                    }
                    cornerPoint = toLocalPoint(event);
                    startWidth = displayParams.width;
                    startHeight = displayParams.height;
                    startLeft = stickerParams.leftMargin;
                    startTop = stickerParams.topMargin;
                    // The starting rotation is truncated to whole degrees.
                    startRotation = (int) stickerLayout.getRotation();
                    centerPoint = getStickerCenter();
                    if (isText) {
                        zoomBitmap = BPViewUtils.getBitmapFromView(textView);
                        textView.setVisibility(View.GONE);
                        zoomCover.setImageBitmap(zoomBitmap);
                        zoomCover.setVisibility(View.VISIBLE);
                    }
                    pointerId = event.getPointerId(0);

                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves are followed only while the finger that went down is still the first
                    // pointer.
                    if (pointerId != event.getPointerId(0)) {
                        break;
                    }
                    // scale and angle are measured against the corner point at touch down
                    Point currentCornerPoint = cornerPoint;
                    Point currentCornerPoint2 = toLocalPoint(event);
                    float dx = currentCornerPoint2.x - currentCornerPoint.x;
                    float dy = currentCornerPoint2.y - currentCornerPoint.y;
                    if (Math.abs(dx) < 5 && Math.abs(dy) < 5) {
                        // do nothing;
                        break;
                    }
                    // The scale ratio is the distance from the centre now over the distance at
                    // touch down; a corner 100 px away that is now 150 px away makes the sticker
                    // 1.5 times larger.
                    float len1 = distance(centerPoint, currentCornerPoint);
                    float len2 = distance(centerPoint, currentCornerPoint2);
                    int newWidth = (int) (startWidth * (len2 / len1));
                    int newHeight = (int) (startHeight * (len2 / len1));
                    // An oversize result stops the whole move, so rotation is not updated either.
                    if (newWidth > Math.max(screenWidth, screenHeight) || newHeight > Math.max(screenWidth, screenHeight)) {
                        //do nothing
                        break;
                    }
                    // The smallest allowed side is the zoom tag's layout width, or 100 when that
                    // width is not a positive pixel value, such as MATCH_PARENT or WRAP_CONTENT.
                    int minSize = zoomParams != null ? zoomParams.width : 0;
                    if (minSize <= 0) {
                        minSize = 100;
                    }
                    // A too-small result also skips the rotation below for this move.
                    if (Math.min(newWidth, newHeight) <= minSize) {
                        // do nothing
                        break;
                    } else {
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
                        int left = centerPoint.x - newWidth / 2;
                        int top = centerPoint.y - newHeight / 2;
                        stickerParams.leftMargin = left;
                        stickerParams.topMargin = top;
                        stickerParams.width = newWidth;
                        stickerParams.height = newHeight;
                        stickerLayout.setLayoutParams(stickerParams);
                    }

                    // rotation

                    double dotProduct = ((currentCornerPoint.x - centerPoint.x) * (currentCornerPoint2.x - centerPoint.x)
                            + (currentCornerPoint.y - centerPoint.y) * (currentCornerPoint2.y - centerPoint.y)) / (len1 * len2);
                    // acos gives 0..180 degrees. Because distance truncates to two decimals, a
                    // nearly straight line can push the cosine just past 1 or -1, and acos then
                    // returns NaN.
                    double newAngle = Math.acos(dotProduct) * 180 / Math.PI;
                    if (Double.isNaN(newAngle)) {
                        // fall back to the last known angle's half plane
                        newAngle = angle >= 90 && angle <= 270 ? 180 : 0;
                    } else if ((currentCornerPoint2.y - centerPoint.y) * (currentCornerPoint.x - centerPoint.x) < (currentCornerPoint.y - centerPoint.y)
                            * (currentCornerPoint2.x - centerPoint.x)) {
                        newAngle = (360f - newAngle);
                    }
                    angle = newAngle;
                    // The swept angle is added to the touch-down rotation; 30 plus 350 gives 380,
                    // which % 360 reduces to 20.
                    float totalRotation = (float) (startRotation + angle);
                    totalRotation %= 360;
                    stickerLayout.setRotation(totalRotation);
                    stickerRotation = totalRotation;

                    // Rotation and resize change the display size, so the text box is placed
                    // again.
                    layoutText();

                    if (controlClickListener != null) {
                        controlClickListener.onStickerChanged();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // On release the image is decoded again; loadStickerAsync only does so when
                    // the sticker grew to at least 1.5 times its last decoded width.
                    loadStickerAsync();
                    if (isText) {
                        textView.setVisibility(View.VISIBLE);
                        zoomCover.setVisibility(View.GONE);
                        if (zoomBitmap != null && !zoomBitmap.isRecycled()) {
                            zoomBitmap.recycle();
                            zoomBitmap = null;
                        }
                    }
                    break;
            }
            return true;
        }

    }

    /**
     * Maps a raw screen position into this page's coordinates, the same space as stickerLayout's
     * getLeft and getTop.
     */
    private Point toLocalPoint(MotionEvent event) {
        int x, y;
        if (location == null) {
            location = new int[2];
            // The page's screen position is read on first use and reused for every later event.
            getLocationOnScreen(location);
        }
        x = (int) (event.getRawX() - location[0]);
        y = (int) (event.getRawY() - location[1]);

        return new Point(x, y);
    }

    int[] location = null;

    /**
     * Uses the unrotated layout box; a rotation about the view centre does not move this point, so
     * it holds at any angle.
     */
    private Point getStickerCenter() {
        int x = stickerLayout.getLeft() + stickerLayout.getWidth() / 2;
        int y = stickerLayout.getTop() + stickerLayout.getHeight() / 2;
        return new Point(x, y);
    }

    /**
     * 两点距离
     */
    private static float distance(Point p1, Point p2) {
        // The result is truncated to two decimals; points 3 and 4 px apart on the axes give 5.0,
        // and points 1 px apart on each axis give 1.41.
        double distance = Math.sqrt((float) ((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y)));
        return ((int) (distance * 100)) / (float) 100;
    }

    /**
     * Distance between pointer indices 0 and 1 in the touched view's coordinates, or 0 when fewer
     * than two pointers are down.
     */
    private static float spacing(MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            return 0;
        }
        float x = Math.abs(event.getX(0) - event.getX(1));
        float y = Math.abs(event.getY(0) - event.getY(1));
        return (float) Math.sqrt(x * x + y * y);
    }

}
