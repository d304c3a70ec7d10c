/*
 * Renders one editable book page from its layer list: a page background, a content frame of the
 * page content size, and inside it one view per picture or text layer placed by scaled
 * coordinates, plus optional delete buttons. updateBookPge() recycles the previous children into
 * three pools and clears the frame. It then rebuilds the frame through obtainTextView,
 * obtainImageView and obtainDeleteIcon, which take pooled views first. Each delete button carries
 * a PageIndex tag, which marks it for recycling and tells the click handler which page and layer
 * to report to OnLayerDeleteClickListener.
 */
package com.dw.btime.bbbook;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.img.ImgLayer;
import com.dw.btime.dto.img.PictureLayerData;
import com.dw.btime.dto.img.TextLayerData;
import com.dw.btime.dto.img.book.TextProperties;
import com.dw.btime.mall.bbbook.BBBookConfig;
import com.dw.btime.mall.bbbook.BookPageData;
import com.dw.btime.util.BTViewUtils;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

public class BookPageView extends FrameLayout {
    /**
     * Holds all layer views; its children keep FrameLayout's default top-start placement, so their
     * margins alone set each layer's position.
     */
    private FrameLayout contentLayout;
    /**
     * Views detached from contentLayout by the previous render are sorted into these pools and
     * taken front-first by the obtain methods.
     */
    private List<MonitorTextView> textViewPool;
    private List<ImageView> imageViewPool;
    private List<ImageView> deleteIconPool;
    private OnLayerDeleteClickListener layerDeleteListener;
    /**
     * Fonts for item types 1, 2 and 3; they default to Typeface.DEFAULT and are read each time a
     * text view is styled.
     */
    private Typeface dateTypeface;
    private Typeface ageTypeface;
    private Typeface desTypeface;
    /**
     * When false, updateBookPge adds no delete buttons; a change takes effect on the next render.
     */
    private boolean deleteEnabled = true;

    public BookPageView(Context context) {
        this(context, null);
    }

    public BookPageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        int webViewWidth, webViewHeight;
        ImageView bgImg = new ImageView(context);
        int padding = 0;
        int screenWidth = BTScreenUtils.getScreenWidth(context);
        // The frame is built from the static BBBookMakeEngine sizes at construction, so later
        // changes to them do not resize this view.
        if (BBBookMakeEngine.mFixHeight) {
            bgImg.setBackgroundResource(R.drawable.bg_book_page_fix_height);
            webViewHeight = BBBookMakeEngine.mPageContentHeight + BTScreenUtils.dp2px(context, 20) * 2;
            padding = BTScreenUtils.dp2px(context, 20);
            // In fixed-height mode the background is the content area plus 20 dp on each side, in
            // both width and height.
            screenWidth = BBBookMakeEngine.mPageContentWidth + padding * 2;
        } else {
            bgImg.setBackgroundResource(R.drawable.bg_book_page);
            webViewWidth = screenWidth - BTScreenUtils.dp2px(context, 12) * 2;
            // page height/width ratio
            webViewHeight = (int) (webViewWidth * 1.4187644F);
            // Example at density 3 on a 1080 px screen: (int)(1008 * 1.4187644) = 1430, plus 2 *
            // 180 gives a 1790 px tall, screen-wide background.
            padding = (BTScreenUtils.dp2px(context, 60));
            webViewHeight = webViewHeight + padding * 2;
        }

        LayoutParams bgParams = new LayoutParams(screenWidth, webViewHeight);
        bgParams.gravity = Gravity.CENTER;
        addView(bgImg, bgParams);

        contentLayout = new FrameLayout(context);
        // The content frame is exactly the page content size and is centred over the background.
        LayoutParams params = new LayoutParams(BBBookMakeEngine.mPageContentWidth, BBBookMakeEngine.mPageContentHeight);
        params.gravity = Gravity.CENTER;
        addView(contentLayout, params);

        textViewPool = new ArrayList<>();
        imageViewPool = new ArrayList<>();
        deleteIconPool = new ArrayList<>();
        dateTypeface = Typeface.DEFAULT;
        ageTypeface = Typeface.DEFAULT;
        desTypeface = Typeface.DEFAULT;
    }

    /**
     * 是否可以删除元素
     * @param enable
     */
    public void enableDelete(boolean enable) {
        deleteEnabled = enable;
    }

    /**
     * A font set here applies only to text views styled afterwards; visible text keeps its old
     * font until the next updateBookPge.
     */
    public void setDateFontFile(Typeface dateTypeface) {
        this.dateTypeface = dateTypeface;
    }

    public void setAgeFontFile(Typeface ageTypeface) {
        this.ageTypeface = ageTypeface;
    }

    public void setDesFontFile(Typeface desTypeface) {
        this.desTypeface = desTypeface;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Shrinking the bottom edge before layout lifts the centred background and content frame
        // by half the amount, 10 dp or 20 dp. Layer views inside contentLayout keep their margins.
        bottom = bottom - (BBBookMakeEngine.mFixHeight ? BTScreenUtils.dp2px(getContext(), 20) : BTScreenUtils.dp2px(getContext(), 40));
        super.onLayout(changed, left, top, right, bottom);
    }

    // 更新宝贝绘本页面渲染
    public void updateBookPge(BookPageData mCurPageData) {
        // Nothing is drawn while the content frame is null.
        if (contentLayout == null) {
            return;
        }
        // Children are sorted back into pools here. Delete buttons are told apart from layer
        // images only by their PageIndex tag, so an image view carrying that tag is reused as a
        // delete button.
        int childCount = contentLayout.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View childAt = contentLayout.getChildAt(i);
                if (childAt instanceof MonitorTextView) {
                    textViewPool.add((MonitorTextView) childAt);
                } else if (childAt instanceof ImageView) {
                    if (childAt.getTag() instanceof PageIndex) {
                        deleteIconPool.add((ImageView) childAt);
                    } else {
                        imageViewPool.add((ImageView) childAt);
                    }
                }
            }
        }
        // Detaching every child here lets the pooled views be added again below without a parent
        // conflict.
        contentLayout.removeAllViews();

        List<ImageView> deleteIcons = new ArrayList<>();
        if (mCurPageData == null ||
                mCurPageData.mImagePage == null) {
            // do nothing
        } else {
            ArrayList<ImgLayer> imgLayerList = mCurPageData.mImagePage.getImgLayerList();
            if (imgLayerList == null
                    || imgLayerList.isEmpty()) {
                // Returning here leaves the page blank, because the old views were already
                // removed.
                return;
            }
            // The loop index i becomes the layer index reported on delete, so skipped layers still
            // keep their positions in that numbering.
            for (int i = 0; i < imgLayerList.size(); i++) {
                ImgLayer imgLayer = imgLayerList.get(i);
                if (imgLayer == null ||
                        imgLayer.getBookItemType() == null) {
                    continue;
                }
                String data = imgLayer.getData();
                if (TextUtils.isEmpty(data)) {
                    continue;
                }
                // Layer geometry is in page units. mScale converts it to pixels and the cast
                // truncates, so a width of 201 at mScale 1.5 gives 301 px.
                int layerWidth = (int) (imgLayer.getWidth() * BBBookConfig.mScale);
                int layerHeight = (int) (imgLayer.getHeight() * BBBookConfig.mScale);
                int viewX = (int) (imgLayer.getPosX() * BBBookConfig.mScale);
                int viewY = (int) (imgLayer.getPosY() * BBBookConfig.mScale);
                int itemType = imgLayer.getBookItemType();
                FileItem fileItem = null;
                TextProperties textProperties = null;
                String textContent = null;
                boolean isText = false;
                // A continue inside this switch skips to the next layer. Malformed JSON also skips
                // just that layer; other exceptions are not caught here.
                try {
                    switch (itemType) {
                        case 4:
                            // 图片
                            PictureLayerData pictureLayerData = GsonUtil.createGson().fromJson(
                                    data, PictureLayerData.class);
                            if (pictureLayerData == null) {
                                continue;
                            }
                            // Only a source type of exactly 0 with a non-empty imgSrc yields a
                            // FileItem; any other picture layer gets no view.
                            if (pictureLayerData.getSrcType() != null && pictureLayerData.getSrcType() == 0) {
                                String imgSrc = pictureLayerData.getImgSrc();
                                if (!TextUtils.isEmpty(imgSrc)) {
                                    fileItem = new FileItem(0, 0, String.valueOf(System.currentTimeMillis()));
                                    fileItem.displayWidth = layerWidth;
                                    fileItem.displayHeight = layerHeight;
                                    fileItem.setData(imgSrc);
                                }
                            }
                            break;
                        case 1:
                        case 2:
                        case 3:
                            // 日期、年龄、描述
                            TextLayerData textLayerData = GsonUtil.createGson().fromJson(
                                    data, TextLayerData.class);
                            if (textLayerData == null) {
                                continue;
                            }
                            textProperties = textLayerData.getTextProperties();
                            textContent = textLayerData.getContent();
                            isText = true;
                            break;
                        default:
                            break;
                    }
                } catch (JsonSyntaxException ex) {
                    continue;
                }
                // Item types other than 1 to 4 leave isText false and fileItem null, so they
                // render nothing.
                if (isText) {
                    if (!TextUtils.isEmpty(textContent)) {
                        MonitorTextView textView = obtainTextView(layerWidth, layerHeight, viewX, viewY, textProperties, itemType);
                        // getTextSize() returns the pixel size obtainTextView just applied, so the
                        // text is set at the layer's scaled size.
                        textView.setBTText(textContent, (int) textView.getTextSize());
                        contentLayout.addView(textView);
                        // 设置固定高度内的最大行数
                        EllipseRunnable ellipseRunnable = null;
                        // A reused text view may still have an EllipseRunnable from an earlier
                        // render queued. Cancelling it and resetting maxLines keeps an old line
                        // limit off the new text.
                        Object tag = textView.getTag();
                        if (tag instanceof EllipseRunnable) {
                            ellipseRunnable = ((EllipseRunnable) tag);
                            textView.removeCallbacks(ellipseRunnable);
                        }
                        if (textView.getMaxLines() != Integer.MAX_VALUE) {
                            textView.setMaxLines(Integer.MAX_VALUE);
                        }
                        if (itemType == 3) {
                            // For full-height description layers the line limit is computed by the
                            // posted runnable after layout, once the view's height is known. The
                            // runnable stays in the tag, so later renders reuse and cancel that
                            // same object.
                            if (imgLayer.isFullHeight()) {
                                if (ellipseRunnable == null) {
                                    ellipseRunnable = new EllipseRunnable(textView);
                                    textView.setTag(ellipseRunnable);
                                }
                                textView.post(ellipseRunnable);
                            } else {
                                if (textView.getMaxLines() != Integer.MAX_VALUE) {
                                    textView.setMaxLines(Integer.MAX_VALUE);
                                }
                            }
                            // Only description text (type 3) gets a delete button; date and age
                            // layers never do.
                            if (deleteEnabled) {
                                // 增加删除按钮
                                int height = BTScreenUtils.dp2px(getContext(), 16);
                                // Centers the 16dp icon on the first text line. Example: size 20
                                // and lineSpace 8 give gapSize 24, which is 36 px at mScale 1.5.
                                // With a 48 px icon the icon sits 6 px above viewY.
                                // Without text properties the view's own text size is the line height.
                                int singleLineHeight = (int) textView.getTextSize();
                                if (textProperties != null) {
                                    float gapSize = textProperties.size + textProperties.lineSpace / 2.0F;
                                    singleLineHeight = (int) (gapSize * BBBookConfig.mScale);
                                }
                                // The button's left edge sits 20 dp inside the layer's right edge.
                                ImageView deleteIcon = obtainDeleteIcon(viewX + layerWidth - BTScreenUtils.dp2px(getContext(), 20),
                                        viewY - (height - singleLineHeight)/2);
                                // The tag feeds the click handler and also marks this view as a
                                // delete button when it is next recycled.
                                deleteIcon.setTag(new PageIndex(mCurPageData.pageNum, i));
                                deleteIcon.setOnClickListener(deleteClickListener);
                                deleteIcons.add(deleteIcon);
                            }
                        }
                    }
                } else {
                    if (fileItem != null) {
                        ImageView imageView = obtainImageView(layerWidth, layerHeight, viewX, viewY);
                        contentLayout.addView(imageView);
                        // Clearing the listener drops any click handler a pooled view may still
                        // carry.
                        imageView.setOnClickListener(null);
                        BTImageLoader.loadImage(fileItem, imageView);
                        if (deleteEnabled) {
                            // 增加删除按钮
                            ImageView deleteIcon = obtainDeleteIcon(viewX + layerWidth - BTScreenUtils.dp2px(getContext(), 20),
                                    viewY + BTScreenUtils.dp2px(getContext(), 4));
                            deleteIcon.setTag(new PageIndex(mCurPageData.pageNum, i));
                            deleteIcon.setOnClickListener(deleteClickListener);
                            deleteIcons.add(deleteIcon);
                        }
                    }
                }
            }
        }
        // 最后添加删除按钮，使其位于最上层
        if (!deleteIcons.isEmpty()) {
            for (ImageView deleteIcon : deleteIcons) {
                contentLayout.addView(deleteIcon);
            }
        }
    }

    /**
     * Returns a delete button whose icon starts at (x, y) in contentLayout. The 8 px padding on
     * every side widens the touch area, and the margins are moved back by the same 8 px so the
     * icon stays put; for example, x 500 gives leftMargin 492. Scale type and image are set only
     * on new views, because pooled ones already have them.
     */
    private ImageView obtainDeleteIcon(int x, int y) {
        ImageView imageView;
        if (deleteIconPool != null
                && !deleteIconPool.isEmpty()) {
            imageView = deleteIconPool.remove(0);
        } else {
            imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(R.drawable.icon_book_layer_delete);
        }
        // 设置点击区域
        imageView.setPadding(8, 8, 8, 8);
        LayoutParams params;
        if (imageView.getLayoutParams() == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        } else {
            // Pooled views came from contentLayout, so their params are already
            // FrameLayout.LayoutParams and are edited in place.
            params = (LayoutParams) imageView.getLayoutParams();
            params.width = LayoutParams.WRAP_CONTENT;
            params.height = LayoutParams.WRAP_CONTENT;
        }
        params.leftMargin = x - 8;
        params.topMargin = y - 8;
        imageView.setLayoutParams(params);
        return imageView;
    }

    /**
     * Uses the same pooling as obtainDeleteIcon, sized to the layer box. A reused view keeps its
     * old image until BTImageLoader replaces it.
     */
    private ImageView obtainImageView(int width, int height, int startX, int startY) {
        ImageView imageView;
        if (imageViewPool != null
                && !imageViewPool.isEmpty()) {
            imageView = imageViewPool.remove(0);
        } else {
            imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        LayoutParams params;
        if (imageView.getLayoutParams() == null) {
            params = new LayoutParams(width, height);
        } else {
            params = (LayoutParams) imageView.getLayoutParams();
            params.width = width;
            params.height = height;
        }
        params.leftMargin = startX;
        params.topMargin = startY;
        imageView.setLayoutParams(params);
        return imageView;
    }

    /**
     * Positions and styles a text view for one layer. When textProperties is null only size and
     * position are set, so a reused view keeps the colour, text size and font of its previous
     * layer.
     */
    private MonitorTextView obtainTextView(int width, int height, int startX, int startY,
                                           TextProperties textProperties, int itemType) {
        MonitorTextView monitorTextView;
        if (textViewPool != null
                && !textViewPool.isEmpty()) {
            monitorTextView = textViewPool.remove(0);
        } else {
            monitorTextView = new MonitorTextView(getContext());
        }
        LayoutParams params;
        if (monitorTextView.getLayoutParams() == null) {
            params = new LayoutParams(width, height);
        } else {
            params = (LayoutParams) monitorTextView.getLayoutParams();
            params.width = width;
            params.height = height;
        }
        params.leftMargin = startX;
        params.topMargin = startY;
        monitorTextView.setLayoutParams(params);
        monitorTextView.setIncludeFontPadding(false);
        monitorTextView.setEllipsize(TextUtils.TruncateAt.END);
        if (textProperties != null) {
            // #333333 is the fallback whenever textProperties.color fails to parse, because the
            // catch takes any exception.
            int textColor = Color.parseColor("#333333");
            try {
                textColor = Color.parseColor(textProperties.color);
            } catch (Exception e) {}
            monitorTextView.setTextColor(textColor);
            // Example: size 20 at mScale 1.5 gives 30 px text.
            monitorTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textProperties.size * BBBookConfig.mScale);
            // Alignment values other than 0, 1 and 2 leave the gravity unchanged, which on a
            // reused view is whatever the previous layer set.
            switch (textProperties.alignment) {
                case 0:
                    // 左
                    monitorTextView.setGravity(Gravity.START);
                    break;
                case 1:
                    // 右
                    monitorTextView.setGravity(Gravity.END);
                    break;
                case 2:
                    // 中
                    monitorTextView.setGravity(Gravity.CENTER);
                    break;
                default:
                    break;
            }
            Typeface fontTypeface;
            switch (itemType) {
                case 1:
                    // 日期
                    fontTypeface = dateTypeface;
                    break;
                case 2:
                    // 年龄
                    fontTypeface = ageTypeface;
                    break;
                case 3:
                    // 描述
                    fontTypeface = desTypeface;
                    break;
                default:
                    fontTypeface = Typeface.DEFAULT;
                    break;
            }
            // Fake bold is set alongside the bold style so bold still shows with fonts that lack a
            // bold face. The non-bold branches clear it because views are reused.
            if (textProperties.bold && textProperties.italic){
                // 粗体和斜体
                monitorTextView.setTypeface(Typeface.create(fontTypeface, Typeface.BOLD_ITALIC));
                monitorTextView.getPaint().setFakeBoldText(true);
            } else if (textProperties.bold){
                // 粗体
                monitorTextView.setTypeface(Typeface.create(fontTypeface, Typeface.BOLD));
                monitorTextView.getPaint().setFakeBoldText(true);
            } else if (textProperties.italic){
                // 斜体
                monitorTextView.setTypeface(Typeface.create(fontTypeface, Typeface.ITALIC));
                monitorTextView.getPaint().setFakeBoldText(false);
            } else {
                // 正常
                monitorTextView.setTypeface(Typeface.create(fontTypeface, Typeface.NORMAL));
                monitorTextView.getPaint().setFakeBoldText(false);
            }

            /**
             * 行间距
             */
            monitorTextView.setLineSpacing((float) Math.floor(textProperties.lineSpace * BBBookConfig.mScale - 1), 1);

            /**
             * 字间距
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && textProperties.size != 0) {
                // Letter spacing is measured in ems, hence the division by size. The size check
                // above keeps the divisor non-zero, and API level 21 is where setLetterSpacing
                // exists.
                monitorTextView.setLetterSpacing(textProperties.wordSpace / textProperties.size);
            }
        }
        return monitorTextView;
    }

    /**
     * The handler is wrapped by BTViewUtils.createInternalClickListener with 300. Clicks are
     * ignored when no listener is set or the view has no PageIndex tag; otherwise the tag's page
     * number and layer index are reported.
     */
    private View.OnClickListener deleteClickListener = BTViewUtils.createInternalClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (layerDeleteListener == null) {
                return;
            }
            if (v == null) {
                return;
            }
            Object tag = v.getTag();
            if (!(tag instanceof PageIndex)) {
                return;
            }
            layerDeleteListener.onLayerDeleteClick(((PageIndex) tag).pageNum, ((PageIndex) tag).layerIndex);
        }
    }, 300);

    public void setOnLayerDeleteClickListener(OnLayerDeleteClickListener listener) {
        this.layerDeleteListener = listener;
    }

    /**
     * pageLayerIndex is the position in the page's full layer list, counting layers that were
     * skipped while rendering.
     */
    public interface OnLayerDeleteClickListener {
        // 删除元素
        void onLayerDeleteClick(int pageNum, int pageLayerIndex);
    }

    /**
     * Caps a text view's lines to what fits its laid-out height: maxLines = round(height /
     * lineHeight), so 300 px over 42 px lines gives round(7.14) = 7. A result of 0, as with a zero
     * height, means no limit, and a zero line height leaves maxLines untouched.
     */
    public static class EllipseRunnable implements Runnable {

        private TextView textView;

        EllipseRunnable(TextView textView) {
            this.textView = textView;
        }

        @Override
        public void run() {
            int textHeight = textView.getHeight();
            int lineHeight = textView.getLineHeight();
            if(lineHeight != 0) {
                int maxLines = Math.round(textHeight / (lineHeight * 1.0f));
                if (maxLines <= 0) {
                    maxLines = Integer.MAX_VALUE;
                }
                textView.setMaxLines(maxLines);
            }
        }
    }

    /**
     * Tag for delete buttons, holding the page number from BookPageData and the layer's position
     * in that page's layer list.
     */
    public static class PageIndex {
        int pageNum;
        int layerIndex;

        PageIndex(int pageNum, int layerIndex) {
            this.pageNum = pageNum;
            this.layerIndex = layerIndex;
        }
    }
}
