/*
 * Draws one poster layer inside a page frame. init keeps the given layer, copies its fields into a
 * separate currentLayer and then calls layoutLayer, which turns page units into pixels with the
 * page scale, places the child views with margins and either starts an image load or fills in the
 * text. Photo layers show a zoomable TouchImageViewV1 with loading and error overlays, background
 * layers a plain ImageView and text layers a MonitorTextView. Image results come back through an
 * ITarget into displayResult, which sets loadSuccess and the overlays, and a tap on the photo
 * reaches the listener as the layer index.
 */
package com.dw.btime.imagepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.img.BTRect;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.V;
import com.dw.core.utils.ViewUtils;
import com.example.photoposter_edit.R;

/**
 * Registers itself as the tap listener of its photo view, so taps come back through onImgTapUp.
 */
public class ImageLayerView extends LinearLayout implements TouchImageViewV1.OnImgSingleTapUpListener {

    private TouchImageViewV1        thumbView;
    private MonitorTextView         textView;
    private ImageView               templateView;

    private OnLayerSelectPhotoListener layerSelectListener;

    /**
     * Page-units-to-pixels factor from init; every bdBox, position and size value of the layer is
     * multiplied by it before use.
     */
    private float   scale;
    /**
     * Pixel size of the last bitmap shown in the photo view, set in applyBitmap.
     */
    private int     bitmapWidth;
    private int     bitmapHeight;

    /**
     * Pixel geometry computed by layoutLayer: the size of the layer views, the size of the page
     * frame and the top-left margins inside it.
     */
    private int     viewWidth               = 0;
    private int     viewHeight              = 0;
    private int     containerWidth          = 0;
    private int     containerHeight         = 0;
    private int     leftPos                 = 0;
    private int     topPos                  = 0;
    /**
     * Position of the layer in its page's list, handed to the listener on tap.
     */
    private int     layerIndex;

    /**
     * True once a bitmap has arrived or text has been set; updateLoadingState clears it when a new
     * load starts.
     */
    private boolean loadSuccess             = false;
    /**
     * Type taken from the layer given to init and used for every editable check; it keeps its
     * default 0, the background code, if init gets null.
     */
    private int     layerType;

    /**
     * baseLayer is the layer as passed in and is never written here; currentLayer is the working
     * copy that layout, loading and getCurrentImgLayer use. The copy shares objects such as bdBox
     * and textProperties with the base.
     */
    private ImageLayer          baseLayer;
    private ImageLayer          currentLayer;


    private LinearLayout        loadingView;
    private LinearLayout        loadErrorView;
    private TextView            retryView;


    /**
     * Inflates view_image_layer into this view and finds its children; nothing shows until init is
     * called.
     */
    public ImageLayerView(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.view_image_layer, this, true);
        thumbView = view.findViewById(R.id.img);
        textView = view.findViewById(R.id.tv_emoji_text);
        templateView = view.findViewById(R.id.iv_template);
        loadingView = view.findViewById(R.id.ll_load);
        loadErrorView = view.findViewById(R.id.ll_load_error);
        retryView = view.findViewById(R.id.tv_retry);
    }

    /**
     * The container size and scale must be stored before layoutLayer runs, since it reads them.
     * With a null layer, currentLayer stays an empty layer of type 0, so layoutLayer treats it as
     * a background spanning the page with no data and hides both overlays.
     */
    public void init(ImageLayer layer, int layerIndex, int page_w, int page_h, float s) {
        if (layer != null) {
            this.layerType = layer.type;
        }
        this.baseLayer = layer;
        this.layerIndex = layerIndex;
        this.containerWidth = page_w;
        this.containerHeight = page_h;
        this.scale = s;

        currentLayer = new ImageLayer();
        copyLayerDataToLayer(baseLayer, currentLayer);
        layoutLayer(currentLayer);
    }

    /**
     * Places the views of one layer. With a bdBox the views sit at the box scaled to pixels,
     * positions cut down and sizes rounded up: box (100, 50, 300x200) at scale 0.5 gives margins
     * 50, 25 and size 150x100. Without one they take the page size and the layer's posX and posY
     * times the scale.
     */
    private void layoutLayer(ImageLayer layer) {
        BTRect rect = null;
        int layerType = -1;
        int layerX = 0;
        int layerY = 0;
        if (layer != null) {
            rect = layer.bdBox;
            layerType = layer.type;
            layerX = layer.posX;
            layerY = layer.posY;
        }

        if (rect != null) {
            leftPos = (int) (rect.getX() * scale);
            topPos = (int) (rect.getY() * scale);
            viewWidth = (int) Math.ceil(rect.getWidth() * scale);
            viewHeight = (int) Math.ceil(rect.getHeight() * scale);

        } else {
            viewWidth = containerWidth;
            if (viewWidth > 0) {
                viewHeight = (int) Math.ceil((containerHeight * viewWidth / containerWidth));
            }
            leftPos = (int) (layerX * scale);
            topPos = (int) (layerY * scale);
        }

        // Text layers place only the text view. The TOP|LEFT gravity set here stays unless
        // applyTextStyle finds text properties, whose alignment then replaces it.
        if (layerType == ImageLayer.POSTER_LAYER_TEXT) {

            FrameLayout.LayoutParams txtParams = (FrameLayout.LayoutParams) textView.getLayoutParams();
            if (txtParams == null) {
                txtParams = new FrameLayout.LayoutParams(viewWidth, viewHeight);
            } else {
                txtParams.width = viewWidth;
                txtParams.height = viewHeight;
            }
            txtParams.leftMargin = leftPos;
            txtParams.topMargin = topPos;
            textView.setLayoutParams(txtParams);
            textView.setGravity(Gravity.TOP | Gravity.LEFT);
            applyTextStyle(textView, layer.textProperties);
        }

        // Uses the type stored by init, so only photo layers size the photo view and its loading
        // and error overlays; all three get the same box.
        if (ImageLayerView.isEditable(this.layerType)) {
            FrameLayout.LayoutParams thumbParams = (FrameLayout.LayoutParams) thumbView.getLayoutParams();
            if (thumbParams == null) {
                thumbParams = new FrameLayout.LayoutParams(viewWidth, viewHeight);
            } else {
                thumbParams.width = viewWidth;
                thumbParams.height = viewHeight;
            }
            thumbParams.leftMargin = leftPos;
            thumbParams.topMargin = topPos;
            thumbView.setLayoutParams(thumbParams);

            // Measures the photo view at its exact pixel size at once, without waiting for a
            // layout pass; failures are printed and ignored.
            try {
                int measureWidth = View.MeasureSpec.makeMeasureSpec(viewWidth,
                        View.MeasureSpec.EXACTLY);
                int measureHeight = View.MeasureSpec.makeMeasureSpec(viewHeight,
                        View.MeasureSpec.EXACTLY);
                thumbView.measure(measureWidth, measureHeight);
            } catch (Exception e) {
                e.printStackTrace();
            }

            FrameLayout.LayoutParams loadParams = (FrameLayout.LayoutParams) loadingView.getLayoutParams();
            if (loadParams == null) {
                loadParams = new FrameLayout.LayoutParams(viewWidth, viewHeight);
            } else {
                loadParams.width = viewWidth;
                loadParams.height = viewHeight;
            }
            loadParams.leftMargin = leftPos;
            loadParams.topMargin = topPos;
            loadingView.setLayoutParams(loadParams);

            FrameLayout.LayoutParams loadErrorViewParams = (FrameLayout.LayoutParams) loadErrorView.getLayoutParams();
            if (loadErrorViewParams == null) {
                loadErrorViewParams = new FrameLayout.LayoutParams(viewWidth, viewHeight);
            } else {
                loadErrorViewParams.width = viewWidth;
                loadErrorViewParams.height = viewHeight;
            }
            loadErrorViewParams.leftMargin = leftPos;
            loadErrorViewParams.topMargin = topPos;
            loadErrorView.setLayoutParams(loadErrorViewParams);
        }

        // Branches on the type of the layer being laid out. Photo layers enable touch and tap
        // forwarding and show the photo view; background layers show the template view instead.
        // Both then start the image load.
        if (layerType == ImageLayer.POSTER_LAYER_PHOTO ||
                layerType == ImageLayer.POSTER_LAYER_BG) {
            if (!getEditable()) {
                setThumbIvVisible(false);
                setTemplateIvVisible(true);
            } else {
                thumbView.setOperatable(true);
                thumbView.setOnImgSingleTapUpListener(this);
                setThumbIvVisible(true);
                setTemplateIvVisible(false);
            }
            loadLayerImage(layer);
        } else if (layerType == ImageLayer.POSTER_LAYER_TEXT) {
            setThumbIvVisible(false);
            setTemplateIvVisible(false);
            ViewUtils.setViewVisible(textView);
            loadText(layer);
            // Text needs no load, so the layer counts as loaded as soon as the text is set.
            loadSuccess = true;
        }


        // Retry reloads currentLayer; each call to layoutLayer installs a fresh listener in place
        // of the old one.
        retryView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImage();
            }
        });
    }

    /**
     * Forwards a tap on the photo as this layer's index; without a listener it does nothing.
     */
    @Override
    public void onImgTapUp() {
        if (layerSelectListener != null) {
            layerSelectListener.onLayerSelect(layerIndex);
        }
    }

    public boolean getEditable() {
        return isEditable(layerType);
    }


    /**
     * Only photo layers are editable; background and text layers are not.
     */
    public static boolean isEditable(int layerType) {
        return layerType == ImageLayer.POSTER_LAYER_PHOTO;
    }

    public ImageLayer getCurrentImgLayer() {
        return this.currentLayer;
    }

    public int getLayerIndex() {
        return layerIndex;
    }

    /**
     * Returns the layer's content string, which loadText shows as the text of a text layer; null
     * for a null layer.
     */
    public String getTextureLayerStr(ImageLayer layer) {
        if (layer != null) {
            return layer.data;
        }
        return null;
    }

    /**
     * Text size from textProperties, truncated to int (18.7 gives 18); 0 when the layer or its
     * properties are missing.
     */
    public int getTextureLayerSize(ImageLayer layer) {
        if (layer != null) {
            if (layer.textProperties != null) {
                return (int) layer.textProperties.size;
            }
        }
        return 0;
    }

    /**
     * Retry entry point: reloads the working copy, not the base layer.
     */
    public void loadImage() {
        loadLayerImage(currentLayer);
    }

    public void loadText() {
        loadText(currentLayer);
    }

    /**
     * A size of 0 falls back to the view's current text size, as getTextSize reports it in pixels.
     */
    public void loadText(ImageLayer layer) {
        int textSize = getTextureLayerSize(layer);
        textView.setBTText(getTextureLayerStr(layer),
                textSize == 0 ? (int) textView.getTextSize() : textSize);
    }

    /**
     * Starts an asynchronous image load for photo and background layers. Empty data or a null
     * layer goes straight to displayResult with no bitmap, which shows the error view of a photo
     * layer and hides both overlays otherwise. The data string is read as a string
     * FileDataUtils.isFileData accepts, whose parsed width and height are kept, as one
     * FileItem.isUrlRes accepts, or otherwise as a local item whose size comes from fileDataStr.
     * That width and height travel to displayResult to set the photo view's max zoom and stay 0 in
     * the isUrlRes case.
     */
    private void loadLayerImage(final ImageLayer layer) {
        if (layer != null) {
            int layerType = V.ti(layer.type, -1);
            if (layerType == ImageLayer.POSTER_LAYER_TEXT) {
                //文字部分不需要Load图片
                return;
            }
            String itemData = layer.data;
            if (TextUtils.isEmpty(itemData)) {
                displayResult(null, isEditable(this.layerType), 0, 0);
                return;
            }
            // Clears loadSuccess and shows the loading overlay of a photo layer before the data
            // string is examined.
            updateLoadingState();

            FileItem fileItem;
            int itemWidth = 0;
            int itemHeight = 0;
            if (FileDataUtils.isFileData(itemData)) {
                fileItem = new FileItem(0, 1);
                fileItem.setData(itemData);
                FileData fileData = FileDataUtils.createFileData(itemData);
                if (fileData != null) {
                    itemWidth = V.ti(fileData.getWidth());
                    itemHeight = V.ti(fileData.getHeight());
                }
            } else if (FileItem.isUrlRes(itemData)) {
                fileItem = new FileItem(0, 1);
                fileItem.setData(itemData);
            } else {
                fileItem = new FileItem(0, 1);
                fileItem.local = true;
                fileItem.setData(itemData);
                if (!TextUtils.isEmpty(layer.fileDataStr)) {
                    FileData fileData = FileDataUtils.createFileData(layer.fileDataStr);
                    if (fileData != null) {
                        itemWidth = V.ti(fileData.getWidth());
                        itemHeight = V.ti(fileData.getHeight());
                    }
                }
            }
            // Photo layers ask the loader for a 1600x1600 display size; other layers leave these
            // fields as the FileItem constructor set them.
            if (getEditable()) {
                fileItem.displayWidth = 1600;
                fileItem.displayHeight = 1600;
            }

            // Removes the previous bitmap from the photo view before the new request goes out.
            clearThumbBitmap();
            updateLoadingState();

            // Copied to finals so the callback can pass the source size on to displayResult.
            final int w = itemWidth;
            final int h = itemHeight;
            ITarget iTarget = new ITarget() {
                @Override
                public void loadResult(Object result, int state) {
                    showDrawable((Drawable) result, state);
                }

                @Override
                public void loadError(Drawable errorHolder, int state) {
                    showDrawable(null, state);
                }

                @Override
                public void loadPlaceholder(Drawable placeHolder, int state) {
                }

                // Only a BitmapDrawable gives displayResult a bitmap. Any other result, and the
                // null passed from loadError, reaches it with none, which ends the loading view and
                // shows the error view of a photo layer.
                public void showDrawable(Drawable drawable, int state) {
                    if (drawable instanceof BitmapDrawable) {
                        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                        displayResult(bitmap, isEditable(ImageLayerView.this.layerType), w, h);
                    } else {
                        displayResult(null, isEditable(ImageLayerView.this.layerType), w, h);
                    }
                }
            };
            ImageLoaderUtil.loadImage(getContext(), fileItem, iTarget);
        } else {
            displayResult(null, isEditable(this.layerType), 0, 0);
        }
    }

    /**
     * Only photo layers clear their image; the template view keeps its bitmap until a new one
     * arrives.
     */
    private void clearThumbBitmap() {
        if (thumbView != null && getEditable()) {
            thumbView.setImageCustomBitmap(null);
        }
    }

    /**
     * Resets loadSuccess, shows the loading overlay only for photo layers and always hides the
     * error view.
     */
    private void updateLoadingState() {
        loadSuccess = false;
        if (getEditable()) {
            DWViewUtils.setViewVisible(loadingView);
        } else {
            DWViewUtils.setViewGone(loadingView);
        }
        DWViewUtils.setViewGone(loadErrorView);
    }

    /**
     * isThumb is the editable flag, so it chooses between the photo view and the template view. A
     * photo layer always hides the loading overlay and shows the error view only when no bitmap
     * came; other layers hide both. loadSuccess is only ever raised here, never lowered.
     */
    private void displayResult(Bitmap bmp, boolean isThumb, int firstItemWidth, int firstItemHeight) {
        applyBitmap(bmp, isThumb, firstItemWidth, firstItemHeight);
        if (bmp != null) {
            loadSuccess = true;
        }
        if (isThumb) {
            DWViewUtils.setViewGone(loadingView);
            if (bmp != null) {
                DWViewUtils.setViewGone(loadErrorView);
            } else {
                DWViewUtils.setViewVisible(loadErrorView);
            }
        } else {
            DWViewUtils.setViewGone(loadingView);
            DWViewUtils.setViewGone(loadErrorView);
        }
    }

    /**
     * For a photo, the matrix from currentLayer is set before the bitmap, and the max zoom is the
     * larger ratio of scaled source size to view size: a 2000x1500 source at scale 0.5 in a
     * 250x250 view gives max(4, 3) = 4. A null bitmap leaves both views untouched.
     */
    private void applyBitmap(Bitmap bitmap, boolean isThumb, int firstItemWidth, int firstItemHeight) {
        if (isThumb) {
            if (thumbView != null && bitmap != null) {
                bitmapWidth = bitmap.getWidth();
                bitmapHeight = bitmap.getHeight();
                Matrix matrix = createLayerMatrix(currentLayer, bitmapWidth, bitmapHeight);
                thumbView.setImageCustomMatrix(matrix);

                float maxZoom = Math.max(firstItemWidth * scale / viewWidth,
                        firstItemHeight * scale / viewHeight);
                setMaxZoom(maxZoom);
                thumbView.setImageCustomBitmap(bitmap);
            }
        } else {
            if (templateView != null && bitmap != null) {
                templateView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Builds an affine matrix that scales the bitmap to the layer's width and height in pixels and
     * shifts it by the layer position relative to the box origin, because the photo view itself
     * already sits at the box origin. Example: layer width 400, scale 0.5 and a 1600-wide bitmap
     * give an x scale of 0.125; posX 80 with box x 100 gives an x shift of -10. Without a bdBox
     * the shift is measured from the page origin; a null layer gives null.
     */
    private Matrix createLayerMatrix(ImageLayer layer, int w, int h) {
        Matrix matrix = null;
        if (layer != null) {
            float corp_x = 0.0f;
            float corp_y = 0.0f;
            BTRect bdBox = layer.bdBox;
            if (bdBox != null) {
                corp_x = bdBox.getX();
                corp_y = bdBox.getY();
            }

            float[] values = new float[9];
            try {
                values[0] = layer.width * scale / w;
                values[4] = layer.height * scale / h;
                values[2] = (layer.posX - corp_x) * scale;
                values[5] = (layer.posY - corp_y) * scale;
                values[8] = 1f;
            } catch (Exception e) {
            }

            matrix = new Matrix();
            matrix.setValues(values);
        }
        return matrix;
    }

    /**
     * Never lets the max zoom fall below 1, so a source size of 0 still yields a limit of 1.
     */
    private void setMaxZoom(float zoom) {
        if (thumbView != null) {
            thumbView.setMaxZoom(Math.max(1.0f, zoom));
        }
    }

    private void setThumbIvVisible(boolean visible) {
        if (visible) {
            DWViewUtils.setViewVisible(thumbView);
        } else {
            DWViewUtils.setViewGone(thumbView);
        }
    }

    private void setTemplateIvVisible(boolean visible) {
        if (visible) {
            DWViewUtils.setViewVisible(templateView);
        } else {
            DWViewUtils.setViewGone(templateView);
        }
    }

    /**
     * Always turns off font padding and ends overlong text with an ellipsis. With properties, a
     * colour that Color.parseColor rejects stays black, and the size goes through scale and
     * scaleFontSize and is set in dip: size 60 at scale 0.5 becomes 30, then 10. Any alignment
     * other than right or center lays out as start.
     */
    private void applyTextStyle(MonitorTextView textView, TextProperties textProperties) {
        textView.setIncludeFontPadding(false);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        if (textProperties != null) {
            int color = Color.parseColor("#000000");
            try {
                color = Color.parseColor(textProperties.color);
            } catch (Exception e) {
            }
            textView.setTextColor(color);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scaleFontSize(textProperties.size * scale));
            switch (textProperties.alignment) {
                case TextProperties.RIGHT_ALIGNMENT:
                    textView.setGravity(Gravity.END);
                    break;

                case TextProperties.CENTER_ALIGNMENT:
                    textView.setGravity(Gravity.CENTER);
                    break;

                case TextProperties.LEFT_ALIGNMENT:
                default:
                    textView.setGravity(Gravity.START);
                    break;
            }
        }
    }

    /**
     * Divides by 3 and rounds to a whole number: 25 becomes 8.33 and then 8.
     */
    private float scaleFontSize(float f) {
        return (float) Math.round((f / 3f));
    }



    /**
     * Copies every field except layerId from source to destination; object fields such as bdBox,
     * textProperties and photoPosterFileItemData are shared, not cloned. Does nothing if either
     * side is null.
     */
    public void copyLayerDataToLayer(ImageLayer srcLayer, ImageLayer dstLayer) {
        if (srcLayer != null && dstLayer != null) {
            dstLayer.bdBox = srcLayer.bdBox;
            dstLayer.data = srcLayer.data;
            dstLayer.height = srcLayer.height;
            dstLayer.posX = srcLayer.posX;
            dstLayer.posY = srcLayer.posY;
            dstLayer.type = srcLayer.type;
            dstLayer.width = srcLayer.width;
            dstLayer.zorder = srcLayer.zorder;
            dstLayer.loadStatus = srcLayer.loadStatus;
            dstLayer.photoPosterFileItemData = srcLayer.photoPosterFileItemData;
            dstLayer.compositionId = srcLayer.compositionId;
            dstLayer.originContent = srcLayer.originContent;
            dstLayer.textProperties = srcLayer.textProperties;
            dstLayer.bid = srcLayer.bid;
            dstLayer.fileDataStr = srcLayer.fileDataStr;
        }
    }

    /**
     * Fits an image described by file JSON into the layer's bdBox so that it covers the box. The
     * scale is the larger of box/image width and box/image height, the scaled size is rounded up
     * and the image is centred: a 300x200 box at (100, 50) with a 600x200 image gives scale 1,
     * size 600x200 and position (-50, 50). A null layer or empty JSON changes nothing; JSON that
     * createFileData cannot parse only sets fileDataStr.
     */
    public static void setFileDataToLayer(ImageLayer layer, String fileJson) {
        if (layer != null && !TextUtils.isEmpty(fileJson)) {
            layer.fileDataStr = fileJson;
            FileData fileData = FileDataUtils.createFileData(fileJson);
            if (fileData != null) {
                int bdWidth = 0;
                int bdHeight = 0;
                float startX = 0f;
                float startY = 0f;
                BTRect bdBox = layer.bdBox;
                int fdWidth = V.ti(fileData.getWidth());
                int fdHeight = V.ti(fileData.getHeight());
                if (bdBox != null) {
                    bdWidth = (int) bdBox.getWidth();
                    bdHeight = (int) bdBox.getHeight();
                    startX = bdBox.getX();
                    startY = bdBox.getY();
                }
                float scale = 0f;
                // A zero image side leaves scale at 0, giving a 0x0 layer at the box centre.
                if (fdWidth != 0 && fdHeight != 0) {
                    float scale_w = (float) bdWidth / (float) fdWidth;
                    float scale_h = (float) bdHeight / (float) fdHeight;
                    try {
                        scale = Math.max(scale_w, scale_h);

                    } catch (Exception e) {
                    }
                }
                int imgWidth = (int) Math.ceil(fdWidth * scale);
                int imgHeight = (int) Math.ceil(fdHeight * scale);

                layer.width = imgWidth;
                layer.height = imgHeight;

                int posX = (int) (startX - (imgWidth - bdWidth) / 2);
                int posY = (int) (startY - (imgHeight - bdHeight) / 2);

                // When checkFaces returns a rect, its left and top are taken as fractions of the
                // scaled image and that point is placed at the box origin instead of centring.
                RectF rect = DWBitmapUtils.checkFaces(fileJson, bdWidth, bdHeight, fdWidth, fdHeight);
                if (rect != null) {
                    posX = (int) (startX - imgWidth * rect.left);
                    posY = (int) (startY - imgHeight * rect.top);
                }

                layer.posX = posX;
                layer.posY = posY;
                // data now holds the same JSON, which loadLayerImage reads on the next load.
                layer.data = fileJson;
            }
        }
    }

    public void setOnLayerSelectPhotoListener(OnLayerSelectPhotoListener listener) {
        this.layerSelectListener = listener;
    }


    /**
     * True after a bitmap or text has been shown since the last load started.
     */
    public boolean isLoadSuccess() {
        return loadSuccess;
    }

    /**
     * Receives the list index of the layer whose photo was tapped.
     */
    public interface OnLayerSelectPhotoListener {
        void onLayerSelect(int position);
    }


}
