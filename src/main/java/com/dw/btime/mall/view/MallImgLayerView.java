/*
 * Renders one layer of a template page inside a frame: a picture layer (type 0) through a zoomable
 * TouchImageView or a static template ImageView, or a text layer (type 3) through one of two text
 * views. The long constructor stores the geometry and scales, then applyLayer sizes and places the
 * child views from the layer's bounding box and starts an image load; loadLayerImage resolves a
 * URL and cache path from the layer's JSON data and hands the delayed result to onImageLoaded and
 * applyDrawable. In edit mode (bit 2 of the layer's edit flags) all work is done on editLayer, a
 * field-by-field copy of previousImgLayer. saveImageCurrentLayer and saveTextCurrentLayer turn the
 * on-screen state back into layer fields and copy them onto previousImgLayer. The static helpers
 * fill a layer from a local file or a string without any view.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.AutoResizeTextView;
import com.dw.btime.base_library.view.TouchImageView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.img.BTRect;
import com.dw.btime.dto.img.ImgLayer;
import com.dw.btime.dto.img.PictureLayerData;
import com.dw.btime.dto.img.TextLayerData;
import com.dw.btime.dto.img.book.TextProperties;
import com.dw.btime.mall.R;
import com.dw.btime.mall.bbbook.BBBookConfig;
import com.dw.btime.mall.mgr.MallBroadcastUtils;
import com.dw.btime.mall.mgr.MallSp;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.FileUtils;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.V;
import com.dw.core.utils.ViewUtils;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Single taps on the picture view arrive through onImgTapUp and are passed on as the layer index
 * to the registered OnLayerSelectPhotoListener.
 */
public class MallImgLayerView extends LinearLayout implements TouchImageView.OnImgSingleTapUpListener {
    /**
     * Bit flags copied from the layer's edit field; only bit 2 (value 2) is tested here, so 3
     * counts as editable and 1 does not. It stays 0, which is read-only, when the layer has no
     * edit value.
     */
    private int editMode;
    /**
     * Compared with 10 only: that value draws text layers with the emoji-capable MonitorTextView
     * and also applies layout params when the layer is not editable.
     */
    private int layerViewType;
    /**
     * Layer size and offset in display pixels, derived in applyLayer from template units times
     * displayScale.
     */
    private int layerWidth = 0;
    private int layerHeight = 0;
    private int sourceWidth = 0;
    private int sourceHeight = 0;
    private int layerIndex;
    private int layerLeft = 0;
    private int layerTop = 0;
    /**
     * Converts template units to display pixels; every position and size read from or written to
     * an ImgLayer is multiplied or divided by it.
     */
    private float displayScale;
    /**
     * Multiplies the requested decode size in edit mode, so an editable 200x100 layer with
     * editScale 2 asks the loader for 400x200.
     */
    private float editScale;
    /**
     * Divides the placeholder-to-layer ratio when the maximum zoom is set in applyDrawable.
     */
    private float baseZoom;
    /**
     * Passed unchanged in the custom-prompt broadcast.
     */
    private int promptType;
    /**
     * Must be non-null before any image request, because both the success and error callbacks post
     * to it.
     */
    private Handler handler;
    private OnLayerSelectPhotoListener layerSelectListener;
    private View progressBar;
    private MallImgPageView pageView;
    private MonitorTextView emojiTextView;
    private AutoResizeTextView textView;
    private ImageView promptImageView;
    private ImageView templateImageView;
    private TouchImageView thumbImageView;
    /**
     * Layer as supplied by the caller; in edit mode it is only overwritten by the save methods.
     */
    private ImgLayer previousImgLayer;
    /**
     * Working copy used in edit mode; stays null when the layer is not editable, which makes the
     * getters that read it return false, 0 or an empty string.
     */
    private ImgLayer editLayer;
    /**
     * Set only when an editable layer receives a BitmapDrawable; saveImageCurrentLayer refuses to
     * save before that, and onPageSelected keeps reloading while it is false.
     */
    private boolean imageLoaded = false;
    /**
     * Created once and refilled on every getViewRect call, so callers share one instance.
     */
    private Rect viewRect = null;
    private boolean showProgressOnLoad = true;
    private boolean loadOnCreate = true;

    /**
     * Decoded bitmap size, kept so that saveImageCurrentLayer can turn the matrix scale back into
     * a layer width and height.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Original time of the picture in milliseconds, set while loading an editable picture layer.
     */
    private long origTime = 0;

    public MallImgLayerView(Context context) {
        super(context);
    }

    public MallImgLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MallImgLayerView(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
    }

    public MallImgLayerView(Context context, int layerViewType, ImgLayer layer, float editScale,
                            int index, int promptType, int sourceWidth, int sourceHeight,
                            float displayScale, float baseZoom, boolean loadOnInit,
                            boolean showProgressOnLoad, Handler handler, MallImgPageView pageView) {
        // The layer may be null; every step below, including applyLayer and loadLayerImage,
        // tolerates that.
        super(context);
        if (layer != null && layer.getEdit() != null) {
            this.editMode = layer.getEdit();
        }
        this.layerViewType = layerViewType;
        this.previousImgLayer = layer;
        this.handler = handler;

        this.editScale = editScale;
        this.layerIndex = index;
        this.promptType = promptType;
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
        this.displayScale = displayScale;
        this.pageView = pageView;
        this.baseZoom = baseZoom;
        this.showProgressOnLoad = showProgressOnLoad;
        this.loadOnCreate = loadOnInit;
        // Inflation must come first because the child lookups below read from the inflated layout.
        LayoutInflater.from(context).inflate(R.layout.mall_img_layer, this, true);
        promptImageView = (ImageView) findViewById(R.id.iv_prompt);
        progressBar = findViewById(R.id.progress_bar);
        thumbImageView = (TouchImageView) findViewById(R.id.img);
        textView = findViewById(R.id.tv_text);
        emojiTextView = findViewById(R.id.tv_emoji_text);
        templateImageView = (ImageView) findViewById(R.id.iv_template);
        // Editable layers get a copy so that drags and text edits do not touch the caller's layer
        // until a save method copies them back.
        if (isEditable(editMode)) {
            editLayer = new ImgLayer();
            copyLayerDataToLayer(previousImgLayer, editLayer);
            // applyLayer starts the image load for picture layers immediately, so the handler must
            // already be stored at this point.
            applyLayer(editLayer);
        } else {
            applyLayer(previousImgLayer);
        }
    }

    public int getLayerIndex() {
        return layerIndex;
    }

    /**
     * Sizes and places the child views for one layer, chooses which views are visible by layer
     * type, and for pictures starts loading. Positions come from bdBox times displayScale: a box
     * at (100, 50) of 300.4x200 with displayScale 0.5 gives left 50, top 25, width ceil(150.2) =
     * 151 and height 100. The size is rounded up so the view never ends up a pixel short of the
     * box.
     */
    private void applyLayer(ImgLayer layer) {
        BTRect bdRect = null;
        Integer type = -1;
        int posX = 0;
        int posY = 0;
        if (layer != null) {
            bdRect = layer.getBdBox();
            // A missing type reads as -1, which matches neither the picture nor the text branch,
            // so only the layout steps run.
            type = V.ti(layer.getType(), -1);
            posX = V.ti(layer.getPosX());
            posY = V.ti(layer.getPosY());
        }
        if (bdRect != null) {
            layerLeft = (int) (bdRect.getX() * displayScale);
            layerTop = (int) (bdRect.getY() * displayScale);
            layerWidth = (int) Math.ceil(bdRect.getWidth() * displayScale);
            layerHeight = (int) Math.ceil(bdRect.getHeight() * displayScale);
        } else {
            layerWidth = sourceWidth;
            if (layerWidth > 0) {
                layerHeight = (int) Math.ceil(sourceHeight * layerWidth / layerWidth);
            }
            layerLeft = (int) (posX * displayScale);
            layerTop = (int) (posY * displayScale);
        }

        // view type 10 shows the text layer with the emoji text view
        if (isEditable(editMode) || this.layerViewType == 10) {
            // Text layers get their layout params on whichever text view will be shown; every
            // other type positions the picture view.
            if (type == 3) {
                FrameLayout.LayoutParams textParams = null;
                if (this.layerViewType == 10) {
                    textParams = (FrameLayout.LayoutParams) (emojiTextView.getLayoutParams());
                } else {
                    textParams = (FrameLayout.LayoutParams) (textView.getLayoutParams());
                }
                if (textParams == null) {
                    textParams = new FrameLayout.LayoutParams(layerWidth, layerHeight);
                } else {
                    textParams.width = layerWidth;
                    textParams.height = layerHeight;
                }
                textParams.leftMargin = layerLeft;
                textParams.topMargin = layerTop;
                if (this.layerViewType == 10) {
                    emojiTextView.setGravity(Gravity.TOP | Gravity.LEFT);
                    // Text styling for view type 10 is read from the JSON of previousImgLayer;
                    // unparseable JSON leaves the view's current style in place.
                    String data = previousImgLayer.getData();
                    if (!TextUtils.isEmpty(data)) {
                        TextLayerData textLayerData = null;
                        try {
                            textLayerData = GsonUtil.createGson().fromJson(data, TextLayerData.class);
                            TextProperties textProperties = textLayerData.getTextProperties();
                            applyTextProperties(emojiTextView, textProperties);
                        } catch (Exception e) {

                        }
                    }
                    emojiTextView.setLayoutParams(textParams);
                } else {
                    textView.setLayoutParams(textParams);
                }
            } else {
                FrameLayout.LayoutParams imgParams = (FrameLayout.LayoutParams) (thumbImageView.getLayoutParams());
                if (imgParams == null) {
                    imgParams = new FrameLayout.LayoutParams(layerWidth, layerHeight);
                } else {
                    imgParams.width = layerWidth;
                    imgParams.height = layerHeight;
                }
                imgParams.leftMargin = layerLeft;
                imgParams.topMargin = layerTop;
                thumbImageView.setLayoutParams(imgParams);
            }
        }

        // The progress indicator is centred on the layer: with layerTop 25, layerHeight 100 and a
        // 40-pixel indicator, the top margin is 25 + 50 - 20 = 55.
        int progressWidth = getResources().getDimensionPixelSize(R.dimen.mall_layer_progress_width);
        int progressHeight = getResources().getDimensionPixelSize(R.dimen.mall_layer_progress_height);
        FrameLayout.LayoutParams progressParams = (FrameLayout.LayoutParams) (progressBar.getLayoutParams());
        if (progressParams == null) {
            progressParams = new FrameLayout.LayoutParams(progressWidth, progressHeight);
            progressParams.topMargin = layerTop + layerHeight / 2 - progressHeight / 2;
            progressParams.leftMargin = layerLeft + layerWidth / 2 - progressWidth / 2;
        } else {
            progressParams.width = progressWidth;
            progressParams.height = progressHeight;
            progressParams.topMargin = layerTop + layerHeight / 2 - progressHeight / 2;
            progressParams.leftMargin = layerLeft + layerWidth / 2 - progressWidth / 2;
        }
        progressBar.setLayoutParams(progressParams);

        // The add-photo prompt icon is centred on the layer the same way as the progress
        // indicator.
        int jiahaoWidth = getResources().getDimensionPixelSize(R.dimen.mall_layer_jiahao_width);
        int jiahaoHeight = getResources().getDimensionPixelSize(R.dimen.mall_layer_jiahao_height);
        FrameLayout.LayoutParams jiahaoParams = (FrameLayout.LayoutParams) (promptImageView.getLayoutParams());
        if (jiahaoParams == null) {
            jiahaoParams = new FrameLayout.LayoutParams(jiahaoWidth, jiahaoHeight);
            jiahaoParams.topMargin = layerTop + layerHeight / 2 - jiahaoHeight / 2;
            jiahaoParams.leftMargin = layerLeft + layerWidth / 2 - jiahaoWidth / 2;
        } else {
            jiahaoParams.width = jiahaoWidth;
            jiahaoParams.height = jiahaoHeight;
            jiahaoParams.topMargin = layerTop + layerHeight / 2 - jiahaoHeight / 2;
            jiahaoParams.leftMargin = layerLeft + layerWidth / 2 - jiahaoWidth / 2;
        }
        promptImageView.setLayoutParams(jiahaoParams);

        // Picture layer. When editable, the picture view is shown but its own gesture handling is
        // turned off and taps are routed to this view; otherwise the static template image is
        // shown instead.
        if (type == 0) {
            if ((editMode & 2) == 2) {
                thumbImageView.setOperatable(false);
                thumbImageView.setOnImgSingleTapUpListener(this);
                setPromptVisible(true);
                setThumbIvVisible(true);
                setTemplateIvVisible(false);
            } else {
                setProgressVisible(false);
                setPromptVisible(false);
                setThumbIvVisible(false);
                setTemplateIvVisible(true);
            }
            setTextVisible(false);

            loadLayerImage(layer);
        } else if (type == 3) {
            setProgressVisible(false);
            setPromptVisible(false);
            setThumbIvVisible(false);
            setTemplateIvVisible(false);
            if (this.layerViewType == 10) {
                ViewUtils.setViewGone(textView);
                ViewUtils.setViewVisible(emojiTextView);
                emojiTextView.setBTText(getTextureLayerStr(layer), (int) emojiTextView.getTextSize());
            } else {
                ViewUtils.setViewVisible(textView);
                ViewUtils.setViewGone(emojiTextView);
                setTextData(getTextureLayerStr(layer));
            }
        }
    }

    /**
     * Copies font style from TextProperties onto the text view. An unparseable colour falls back
     * to black. The size is set in raw pixels as size times BBBookConfig.mScale, so it is not
     * rescaled by the device density. Bold adds fake bold on the paint as well as asking for a
     * bold typeface, so the text looks bold even when the loaded font has no bold face. Line
     * spacing is an extra pixel amount with a multiplier of 1.
     */
    private void applyTextProperties(MonitorTextView emojiTextView, TextProperties textProperties) {
        emojiTextView.setIncludeFontPadding(false);
        emojiTextView.setEllipsize(TextUtils.TruncateAt.END);
        if (textProperties != null) {
            int color = Color.parseColor("#000000");
            try {
                color = Color.parseColor(textProperties.color);
            } catch (Exception e) {
            }
            emojiTextView.setTextColor(color);

            //字体的大小
            emojiTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textProperties.size * BBBookConfig.mScale);
            //字体资源
            Typeface typeface = BBBookConfig.getFont(textProperties.url);
            if (textProperties.bold && textProperties.italic) {
                emojiTextView.setTypeface(Typeface.create(typeface, Typeface.BOLD_ITALIC));
                emojiTextView.getPaint().setFakeBoldText(true);
            } else if (textProperties.bold) {
                emojiTextView.setTypeface(Typeface.create(typeface, Typeface.BOLD));
                emojiTextView.getPaint().setFakeBoldText(true);
            } else if (textProperties.italic) {
                emojiTextView.setTypeface(Typeface.create(typeface, Typeface.ITALIC));
                emojiTextView.getPaint().setFakeBoldText(false);
            } else {
                emojiTextView.setTypeface(Typeface.create(typeface, Typeface.NORMAL));
                emojiTextView.getPaint().setFakeBoldText(false);
            }

            //行间距
            emojiTextView.setLineSpacing(textProperties.lineSpace * BBBookConfig.mScale, 1.0f);
        }
    }

    /**
     * Loads the layer image lazily when its page comes into view. For non-editable layers
     * imageLoaded is never set, so every call starts another load.
     */
    public void onPageSelected() {
        if (!imageLoaded) {
            if (isEditable(editMode)) {
                loadLayerImage(editLayer);
            } else {
                loadLayerImage(previousImgLayer);
            }
        }
    }

    /**
     * Edit mode: only a BitmapDrawable is used. Its size is stored, the layer's matrix is applied,
     * and the maximum zoom is set from how much larger the source image is than the layer. For
     * example, a 2000x1500 source, displayScale 0.5, a 200x100 layer and baseZoom 2 give max(5 /
     * 2, 7.5 / 2) = 3.75. A placeholder size of 0, as for URL-list sources, gives 0, which
     * setMaxZoom raises to 1. Read-only mode just shows any non-null drawable on the template
     * view.
     */
    private void applyDrawable(Drawable result, boolean isEdit, boolean params,
                               int placeHolderWidth, int placeHolderHeight) {
        if (isEdit) {
            if (thumbImageView == null) {
                return;
            }

            if (result instanceof BitmapDrawable) {
                imageLoaded = true;

                if (isEdit) {
                    Bitmap bitmap = ((BitmapDrawable) result).getBitmap();
                    bitmapWidth = bitmap.getWidth();
                    bitmapHeight = bitmap.getHeight();
                    Matrix matrix = createLayerMatrix(editLayer, bitmapWidth, bitmapHeight);
                    // The matrix is set before the bitmap so that the first draw already uses the
                    // layer's stored position and scale.
                    thumbImageView.setImageCustomMatrix(matrix);
                    float widthScale = placeHolderWidth * displayScale / layerWidth;
                    setMaxZoom(Math.max(widthScale / baseZoom, placeHolderHeight * displayScale / layerHeight / baseZoom));
                    if (MallSp.getInstance().needMallCustomPrompt()) {
                        int[] location = new int[2];
                        thumbImageView.getLocationOnScreen(location);
                        // Broadcasts the screen centre of the picture view, with y passed before
                        // x, together with promptType.
                        MallBroadcastUtils.sendNeedMallCustomPrompt(location[1] + layerHeight / 2, location[0] + layerWidth / 2, promptType);
                    }
                    MallBroadcastUtils.sendNeedMallCustomTip();
                    thumbImageView.setImageCustomBitmap(bitmap);
                }
            }
        } else if (templateImageView != null && result != null) {
            templateImageView.setImageDrawable(result);
        }
    }


    /**
     * Returns the layer's area in screen coordinates, taking the top-left corner from the picture
     * view and the size from the layer size. If there is no picture view, the previous or an empty
     * rect is returned.
     */
    public Rect getViewRect() {
        if (viewRect == null) {
            viewRect = new Rect();
        }
        if (thumbImageView != null) {
            int location[] = new int[2];
            thumbImageView.getLocationOnScreen(location);
            viewRect.top = location[1];
            viewRect.left = location[0];
            viewRect.right = location[0] + layerWidth;
            viewRect.bottom = location[1] + layerHeight;
        }
        return viewRect;
    }


    /**
     * The zoom limit is never allowed below 1.
     */
    private void setMaxZoom(float maxZoom) {
        if (thumbImageView != null) {
            thumbImageView.setMaxZoom(Math.max(1, maxZoom));
        }
    }

    /**
     * Turns the picture view's own touch handling on or off.
     */
    public void setOperaable(boolean isOperatable) {
        if (thumbImageView != null) {
            thumbImageView.setOperatable(isOperatable);
        }
    }


    /**
     * 显示或隐藏进度条挺
     *
     * @param visible true为显示，否则为隐藏
     */
    private void setProgressVisible(boolean visible) {
        if (progressBar != null) {
            if (visible) {
                if (progressBar.getVisibility() == View.GONE
                        || progressBar.getVisibility() == View.INVISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            } else {
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setTextVisible(boolean visible) {
        if (textView != null) {
            if (visible) {
                if (textView.getVisibility() == View.GONE
                        || textView.getVisibility() == View.INVISIBLE) {
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                if (textView.getVisibility() == View.VISIBLE) {
                    textView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * An empty string hides the text view instead of showing blank text.
     */
    private void setTextData(String text) {
        if (textView != null) {
            if (!TextUtils.isEmpty(text)) {
                textView.setText(text);
                setTextVisible(true);
            } else {
                setTextVisible(false);
            }
        }

    }

    /**
     * 显示或者隐藏缩略图。
     *
     * @param visible 为true则显示
     */
    private void setThumbIvVisible(boolean visible) {
        if (thumbImageView != null) {
            if (visible) {
                if (thumbImageView.getVisibility() == View.GONE
                        || thumbImageView.getVisibility() == View.INVISIBLE) {
                    thumbImageView.setVisibility(View.VISIBLE);
                }
            } else {
                if (thumbImageView.getVisibility() == View.VISIBLE) {
                    thumbImageView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 显示或者隐藏模板上的缩略图。
     *
     * @param visible 为true则显示
     */
    private void setTemplateIvVisible(boolean visible) {
        if (templateImageView != null) {
            if (visible) {
                if (templateImageView.getVisibility() == View.GONE
                        || templateImageView.getVisibility() == View.INVISIBLE) {
                    templateImageView.setVisibility(View.VISIBLE);
                }
            } else {
                if (templateImageView.getVisibility() == View.VISIBLE) {
                    templateImageView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Unlike the other helpers, this one hides the prompt with INVISIBLE, so it keeps its place in
     * the layout.
     */
    private void setPromptVisible(boolean visible) {
        if (promptImageView != null) {
            if (visible) {
                if (promptImageView.getVisibility() == View.GONE
                        || promptImageView.getVisibility() == View.INVISIBLE) {
                    promptImageView.setVisibility(View.VISIBLE);
                }
            } else {
                if (promptImageView.getVisibility() == View.VISIBLE) {
                    promptImageView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * 根据图层类型返回编辑或者预览的图层
     */
    public ImgLayer getCurrentImgLayer() {
        // Edit mode returns the working copy, which holds unsaved changes.
        if (isEditable(editMode)) {
            return editLayer;
        }
        return previousImgLayer;
    }

    /**
     * Non-zero only for an editable picture layer after loadLayerImage has read its FileData.
     */
    public long getOriTime() {
        if (editLayer != null && editLayer.getType() != null
                && editLayer.getType() == 0) {
            return origTime;
        }
        return 0;
    }

    /**
     * True only for a text editLayer whose JSON parses and has non-empty content; bad JSON reads
     * as not visible.
     */
    public boolean isTextVisible() {
        if (editLayer != null && editLayer.getType() != null
                && editLayer.getType() == 3
                && !TextUtils.isEmpty(editLayer.getData())) {
            TextLayerData textLayerData = null;
            try {
                textLayerData = GsonUtil.createGson().fromJson(editLayer.getData(), TextLayerData.class);
            } catch (Exception e) {
            }
            if (textLayerData != null) {
                return !TextUtils.isEmpty(textLayerData.getContent());
            }
        }
        return false;
    }

    /**
     * Checks the working copy only, so it is false for read-only layers.
     */
    public boolean isTextlayer() {
        return editLayer != null && editLayer.getType() != null
                && editLayer.getType() == 3;
    }

    public ImgLayer getPreviousImgLayer() {
        return previousImgLayer;
    }

    /**
     * Image source string from editLayer's PictureLayerData; an empty string when there is no
     * editLayer or the JSON does not parse.
     */
    private String getCurrentLayerFile() {
        String localFile = "";
        if (editLayer != null) {
            String data = editLayer.getData();
            PictureLayerData pictureLayerData = null;
            try {
                pictureLayerData = GsonUtil.createGson().fromJson(data, PictureLayerData.class);
            } catch (Exception e) {
            }
            if (pictureLayerData != null) {
                localFile = pictureLayerData.getImgSrc();
            }
        }
        return localFile;
    }

    /**
     * Content string of a layer's TextLayerData, or null when the layer, its data or its JSON is
     * missing or invalid.
     */
    public String getTextureLayerStr(ImgLayer layer) {
        if (layer != null) {
            String data = layer.getData();
            TextLayerData textLayerData = null;
            try {
                textLayerData = GsonUtil.createGson().fromJson(data, TextLayerData.class);
            } catch (Exception e) {
            }
            if (textLayerData != null) {
                return textLayerData.getContent();
            }
        }
        return null;
    }

    /**
     * Starts a load of the layer image for the current mode.
     */
    public void loadImage() {
        if (isEditable(editMode)) {
            loadLayerImage(editLayer);
        } else {
            loadLayerImage(previousImgLayer);
        }
    }

    /**
     * Resolves where the layer image comes from and requests it at the layer size (times editScale
     * in edit mode). Every path ends in onImageLoaded, with null when nothing can be loaded, so
     * progress and prompt views are always updated. Text layers return early because they have no
     * image.
     */
    private void loadLayerImage(ImgLayer imgLayer) {
        if (imgLayer != null) {
            int type = V.ti(imgLayer.getType(), -1);
            if (type == 3) {
                //文字图层不用加载图片
                return;
            }
            PictureLayerData pictureLayerData = GsonUtil.convertJsonToObj(imgLayer.getData(), PictureLayerData.class);
            int width = 0;
            int height = 0;
            if (isEditable(editMode)) {
                showEditLoading();
                width = (int) (layerWidth * editScale);
                height = (int) (layerHeight * editScale);
            } else {
                width = layerWidth;
                height = layerHeight;
            }
            if (pictureLayerData != null) {
                int srcType = V.ti(pictureLayerData.getSrcType());
                String imgSrc = pictureLayerData.getImgSrc();
                String thumbPath = null;
                String imgPath = null;
                // These locals hide the fields of the same name; they carry the FileData size to
                // onImageLoaded as the placeholder size for the zoom limit, and stay 0 for
                // URL-list sources.
                int sourceWidth = 0;
                int sourceHeight = 0;

                // srcType 0: the image source string is turned into FileData, which provides the
                // size, the original time and a pair of fitted URLs, with the thumbnail first and
                // the full image second.
                if (srcType == 0) {
                    FileData fileData = FileDataUtils.createFileData(imgSrc);
                    if (fileData != null) {
                        sourceWidth = V.ti(fileData.getWidth());
                        sourceHeight = V.ti(fileData.getHeight());
                        if (isEditable(editMode) && type == 0) {
                            if (fileData.getOrigTime() != null) {
                                origTime = fileData.getOrigTime().getTime();
                            } else {
                                origTime = System.currentTimeMillis();
                            }
                        }

                        String[] playUrls = DWImageUrlUtil.getFitinImageUrl(fileData, width, height, true);
                        if (playUrls != null) {
                            thumbPath = playUrls[0];
                            imgPath = playUrls[1];
                        }
                    }
                } else if (srcType == 1) {
                    // a list of image urls of different sizes
                    ArrayList<String> urls = (ArrayList<String>) GsonUtil.convertJsonToObj(imgSrc,
                            new TypeToken<ArrayList<String>>() {
                            }.getType());
                    if (urls != null) {
                        sortByWidth(urls);
                        int maxWidth = layerWidth > 720 ? 720 : layerWidth;
                        String coverPicPath = null;
                        for (int i = urls.size() - 1; i >= 0; i--) {
                            int[] sizes = parseSizeFromUrl(urls.get(i));
                            if (sizes[0] <= maxWidth) {
                                coverPicPath = urls.get(i);
                                break;
                            }
                        }
                        if (TextUtils.isEmpty(coverPicPath) && !urls.isEmpty()) {
                            coverPicPath = urls.get(0);
                        }
                        thumbPath = coverPicPath;
                        if (!TextUtils.isEmpty(thumbPath)) {
                            // For URL lists, the second path is a local cache file named from the
                            // URL's MD5.
                            imgPath = getThumbnailPath(thumbPath);
                        }
                    }
                }

                if (!TextUtils.isEmpty(imgPath)) {
                    final int imageWidth = sourceWidth;
                    final int imageHeight = sourceHeight;
                    // Success and error both go through the same delayed handler post, so
                    // onImageLoaded runs on the handler's thread 200 ms after the result, with
                    // null on error.
                    ITarget target = new ITarget() {

                        @Override
                        public void loadResult(Object result, int requestId) {
                            applyLoadedDrawable((Drawable) result, requestId);
                        }

                        @Override
                        public void loadError(Drawable errorDrawable,
                                              int requestId) {
                            applyLoadedDrawable(null, requestId);
                        }

                        @Override
                        public void loadPlaceholder(
                                Drawable placeholderDrawable, int requestId) {
                        }

                        public void applyLoadedDrawable(final Drawable drawable, final int requestId) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onImageLoaded(drawable, isEditable(editMode), true, imageWidth, imageHeight);
                                }
                            }, 200);
                        }
                    };
                    ImageLoaderUtil.loadImage(getContext(), thumbPath, imgPath,
                            1, width, height, target,
                            RequestManager.generateRequestTag(), null);
                } else {
                    onImageLoaded(null, isEditable(editMode), true, sourceWidth, sourceHeight);
                }
            } else {
                onImageLoaded(null, isEditable(editMode), true, 0, 0);
            }
        } else {
            onImageLoaded(null, isEditable(editMode), true, 0, 0);
        }
    }

    /**
     * Builds a path in the thumbnail cache directory from the MD5 of the path plus its file type.
     * Anything from the first '?' in the type onward is dropped, and ".jpg" is used when no type
     * is found.
     */
    private String getThumbnailPath(String path) {
        String thumbPath = null;
        String thumbStr = null;
        try {
            MD5Digest digest = new MD5Digest();
            thumbStr = digest.md5crypt(path);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        String suffix = FileUtils.getFileType(path);
        if (TextUtils.isEmpty(suffix)) {
            thumbPath = FileConfig.getThumbnailCacheDir() + File.separator
                    + thumbStr + ".jpg";
        } else {
            int index = suffix.indexOf("?");
            if (index == -1) {
                thumbPath = FileConfig.getThumbnailCacheDir() + File.separator
                        + thumbStr + suffix;
            } else {
                thumbPath = FileConfig.getThumbnailCacheDir() + File.separator
                        + thumbStr + suffix.substring(0, index);
            }
        }
        return thumbPath;
    }

    /**
     * Sorts the URLs in place by ascending width, comparing each position with every later one and
     * swapping in the smaller, so position i holds the minimum after its pass. URLs without a size
     * marker count as width 0 and end up first. Sizes are parsed again for every comparison.
     */
    private void sortByWidth(ArrayList<String> list) {
        int length = list.size();
        for (int i = 0; i < length; i++) {
            int m = i + 1;
            for (int j = m; j < length; j++) {
                int[] first = parseSizeFromUrl(list.get(i));
                int[] last = parseSizeFromUrl(list.get(j));
                if (first[0] > last[0]) {
                    Collections.swap(list, i, j);
                }
            }
        }
    }

    /**
     * In edit mode the progress indicator is always hidden, and the add-photo prompt is shown
     * again only when no image arrived. In read-only mode the page-wide progress on the parent
     * page view is hidden instead.
     */
    private void onImageLoaded(Drawable result, boolean isEdit, boolean isThumb, int imgWidth, int imgHeight) {
        applyDrawable(result, isEdit, isThumb, imgWidth, imgHeight);
        if (isEdit) {
            if (result != null) {
                setProgressVisible(false);
                setPromptVisible(false);
            } else {
                setProgressVisible(false);
                setPromptVisible(true);
            }
        } else {
            hidePageProgress();
        }
    }

    /**
     * Extracts width and height from the first "w<digits>xh<digits>" in the URL. For
     * ".../w640xh480.jpg" the match is "w640xh480", "xh" sits at index 4, so the width is "640"
     * and the height is "480". Without a match both are 0. A number too large for int stops
     * parsing at that number, leaving it and any later value at 0.
     */
    private int[] parseSizeFromUrl(String url) {
        int[] result = new int[2];
        int width = 0;
        int height = 0;
        if (!TextUtils.isEmpty(url)) {
            Pattern p = Pattern.compile("w[0-9]+xh[0-9]+");
            Matcher m = p.matcher(url);
            if (m.find()) {
                String size = m.group();
                if (!TextUtils.isEmpty(size)) {
                    int index = size.lastIndexOf("xh");
                    String widthStr = size.substring(1, index);
                    String heightStr = size.substring(index + 2);
                    try {
                        width = Integer.valueOf(widthStr);
                        height = Integer.valueOf(heightStr);
                    } catch (Exception e) {

                    }
                }
            }
        }
        result[0] = width;
        result[1] = height;
        return result;
    }

    public void onDestroy() {
    }


    /**
     * Receives the index of a picture layer that was tapped in edit mode.
     */
    public interface OnLayerSelectPhotoListener {
        void onLayerSelect(int layerIndex);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public void setOnLayerSelectPhotoListener(
            OnLayerSelectPhotoListener listener) {
        layerSelectListener = listener;
    }

    private void hidePageProgress() {
        if (pageView != null) {
            pageView.setProgressVisible(false);
        }
    }

    /**
     * The progress indicator appears only when the constructor asked for it, but the prompt icon
     * is always hidden while a load runs.
     */
    private void showEditLoading() {
        if (showProgressOnLoad) {
            setProgressVisible(true);
        }
        setPromptVisible(false);
    }

    @Override
    public void onImgTapUp() {
        if (layerSelectListener != null) {
            layerSelectListener.onLayerSelect(layerIndex);
        }
    }

    /**
     * Builds a scale-and-translate matrix that places the bitmap inside the layer view. The scale
     * maps bitmap pixels to the layer's display size, and the translation is the layer position
     * relative to its bounding box. For example, a layer width of 400, displayScale 0.5 and an
     * 800-pixel bitmap give scale 0.25; posX 80 with box x 100 gives translation -10. Missing
     * layer values count as 0; the result is null for a null layer.
     */
    private Matrix createLayerMatrix(ImgLayer layer, int bitmapWidth, int bitmapHeight) {
        Matrix matrix = null;
        try {
            if (layer != null) {
                int layerWidth = 0;
                int layerHeight = 0;
                int posX = 0;
                int posY = 0;
                if (layer.getWidth() != null) {
                    layerWidth = layer.getWidth();
                }
                if (layer.getHeight() != null) {
                    layerHeight = layer.getHeight();
                }
                if (layer.getPosX() != null) {
                    posX = layer.getPosX();
                }
                if (layer.getPosY() != null) {
                    posY = layer.getPosY();
                }
                float startX = 0;
                float startY = 0;
                BTRect bdBox = layer.getBdBox();
                if (bdBox != null) {
                    startX = bdBox.getX();
                    startY = bdBox.getY();
                }
                float[] floatArray = new float[9];
                floatArray[0] = layerWidth * displayScale / bitmapWidth;
                floatArray[4] = layerHeight * displayScale / bitmapHeight;
                floatArray[2] = (posX - startX) * displayScale;
                floatArray[5] = (posY - startY) * displayScale;
                floatArray[8] = 1;

                matrix = new Matrix();
                matrix.setValues(floatArray);
            }
        } catch (Exception e) {
        }
        return matrix;
    }

    /**
     * Reverses createLayerMatrix using the picture view's current matrix: position = (layer offset
     * + translation) / displayScale, size = bitmap size * scale / displayScale. With layerLeft 50,
     * translation -10 and displayScale 0.5, posX is 80; an 800-pixel bitmap at scale 0.25 gives
     * width 400. It only runs once an editable image has loaded.
     */
    public void saveImageCurrentLayer() {
        if (thumbImageView != null && imageLoaded && getEditalbe()) {
            thumbImageView.savePreviousMatrix();
            Matrix matrix = thumbImageView.getCurrentMatrix();
            float[] floatArray = new float[9];
            matrix.getValues(floatArray);
            int posX = (int) ((layerLeft + floatArray[2]) / displayScale);
            int posY = (int) ((layerTop + floatArray[5]) / displayScale);
            int width = (int) (Math.ceil(bitmapWidth * floatArray[0] / displayScale));
            int height = (int) (Math.ceil(bitmapHeight * floatArray[4] / displayScale));
            if (editLayer != null) {
                editLayer.setWidth(width);
                editLayer.setHeight(height);
                editLayer.setPosX(posX);
                editLayer.setPosY(posY);
                // The data is rewritten with srcType 0 and the current image source, and then
                // every field of editLayer is copied onto the caller's layer.
                PictureLayerData pictureLayerData = new PictureLayerData();
                pictureLayerData.setImgSrc(getCurrentLayerFile());
                pictureLayerData.setSrcType(0);
                editLayer.setData(GsonUtil.createGson().toJson(pictureLayerData, PictureLayerData.class));
                copyLayerDataToLayer(editLayer, previousImgLayer);
            }
        }
    }

    /**
     * Only acts on editable text layers. An empty string clears the data to null instead of
     * storing empty content, and the view and the caller's layer are both updated.
     */
    public void saveTextCurrentLayer(String str) {
        if (textView != null && getEditalbe() && editLayer != null) {
            Integer type = editLayer.getType();
            int intType = type != null ? type : -1;
            if (intType == 3) {
                TextLayerData textLayerData = null;
                if (!TextUtils.isEmpty(str)) {
                    textLayerData = new TextLayerData();
                    textLayerData.setContent(str);
                    editLayer.setData(GsonUtil.createGson().toJson(textLayerData, TextLayerData.class));
                } else {
                    editLayer.setData(null);
                }
                setTextData(str);
                copyLayerDataToLayer(editLayer, previousImgLayer);
            }
        }
    }

    /**
     * Fills a layer from a local image so that the image covers its bounding box: the scale is the
     * larger of box/image per axis. For a 300x200 box at (10, 20) and a 600x600 image, the scale
     * is 0.5, the size 300x300 and the centred position (10, -30). If face detection returns a
     * rect, its left and top are used as fractions of the scaled size to place the image instead.
     * A zero image dimension leaves the scale at 0.
     */
    public static void setFileDataToLayer(ImgLayer layer, String localFile) {
        if (layer != null && !TextUtils.isEmpty(localFile)) {
            FileData fileData = FileDataUtils.createFileData(localFile);
            if (fileData != null) {
                BTRect rect = layer.getBdBox();
                int imgWidth = V.ti(fileData.getWidth());
                int imgHeight = V.ti(fileData.getHeight());
                float scale = 0;

                int rectWidth = 0;
                int rectHeight = 0;
                float rectX = 0;
                float rectY = 0;

                if (rect != null) {
                    rectWidth = (int) rect.getWidth();
                    rectHeight = (int) (rect.getHeight());
                    rectX = rect.getX();
                    rectY = rect.getY();
                }
                if (imgWidth != 0 && imgHeight != 0) {
                    float xScale = ((float) rectWidth / imgWidth);
                    float yScale = ((float) rectHeight / imgHeight);
                    try {
                        scale = Math.max(xScale, yScale);
                    } catch (Exception e) {
                    }
                }
                int width = (int) Math.ceil(imgWidth * scale);
                int height = (int) Math.ceil(imgHeight * scale);
                layer.setWidth(width);
                layer.setHeight(height);
                RectF rectF = DWBitmapUtils.checkFaces(localFile, rectWidth, rectHeight, imgWidth, imgHeight);
                // Integer division here, so an odd overflow is rounded toward zero before it is
                // subtracted.
                int posX = (int) (rectX - (width - rectWidth) / 2);
                int posY = (int) (rectY - (height - rectHeight) / 2);
                if (rectF != null) {
                    posX = (int) (rectX - width * rectF.left);
                    posY = (int) (rectY - height * rectF.top);
                }
                layer.setPosX(posX);
                layer.setPosY(posY);
                PictureLayerData pictureLayerData = new PictureLayerData();
                pictureLayerData.setImgSrc(localFile);
                pictureLayerData.setSrcType(0);
                layer.setData(GsonUtil.createGson().toJson(pictureLayerData, PictureLayerData.class));
            }
        }
    }

    /**
     * Works like saveTextCurrentLayer but on any layer and without touching a view; an empty
     * string clears the data.
     */
    public static void setTextDateToLayer(ImgLayer layer, String str) {
        if (layer != null ) {
            if (!TextUtils.isEmpty(str)) {
                TextLayerData textLayerData = new TextLayerData();
                textLayerData.setContent(str);
                layer.setData(GsonUtil.createGson().toJson(textLayerData, TextLayerData.class));
            } else {
                layer.setData(null);
            }
        }

    }

    /**
     * Same test as isEditable, applied to this view's mode.
     */
    public boolean getEditalbe() {
        return (editMode & 2) == 2;
    }

    /**
     * Copies every listed field from source to target one setter at a time; it does nothing if
     * either layer is null.
     */
    public void copyLayerDataToLayer(ImgLayer srcLayer, ImgLayer tarLayer) {
        if (srcLayer != null && tarLayer != null) {
            tarLayer.setAngle(srcLayer.getAngle());
            tarLayer.setBdBox(srcLayer.getBdBox());
            tarLayer.setBdType(srcLayer.getBdType());
            tarLayer.setData(srcLayer.getData());
            tarLayer.setEdit(srcLayer.getEdit());
            tarLayer.setHeight(srcLayer.getHeight());
            tarLayer.setPdType(srcLayer.getPdType());
            tarLayer.setPosX(srcLayer.getPosX());
            tarLayer.setPosY(srcLayer.getPosY());
            tarLayer.setTlId(srcLayer.getTlId());
            tarLayer.setType(srcLayer.getType());
            tarLayer.setWidth(srcLayer.getWidth());
            tarLayer.setZorder(srcLayer.getZorder());
        }
    }

    /**
     * Bit 2 of the edit flags marks a layer as editable by the user.
     */
    public static boolean isEditable(int editMode) {
        return (editMode & 2) == 2;
    }
}
