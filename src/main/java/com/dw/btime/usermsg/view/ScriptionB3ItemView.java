/*
 * Renders an article card: a full-width cover image with a title, plus a list of attachment rows,
 * each with a small icon, separated by dividers. The view is its own image-loader target. setInfo
 * sizes the file items, shows placeholders, rebuilds the rows from attachList, then loads all
 * files into this view. Load callbacks find the file with the matching requestTag among fileItems
 * and route by fileItem.index: 0 goes to the cover and n goes to the row tagged n - 1. Clicks go
 * to OnB3ContentClickListener, with subIndex -1 for the cover area and the attachment position for
 * a row.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.msg.MsgAttach;
import com.dw.btime.util.FileDataUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;

import java.util.List;

public class ScriptionB3ItemView extends FrameLayout implements ITarget<Drawable> {
    private FrameLayout topLl;
    private ImageView thumbIv;
    private MonitorTextView titleTv;
    private LinearLayout subItems;

    /**
     * Cover width in pixels: the screen width minus twice the outer padding and twice the image
     * padding.
     */
    private int contentWidth;
    private int thumbPadding;
    /**
     * The item's full file list, used only to match load callbacks by requestTag. Each setInfo
     * call replaces it.
     */
    private List<FileItem> fileItems;

    /**
     * url and mid are stored so the click listeners read the values of the latest bound item.
     */
    private String url;
    private long mid;

    public ScriptionB3ItemView(Context context) {
        super(context);
    }

    public ScriptionB3ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScriptionB3ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        topLl = (FrameLayout)findViewById(R.id.top_ll);
        thumbIv = (ImageView) findViewById(R.id.thumb);
        titleTv = (MonitorTextView) findViewById(R.id.title_tv);
        subItems = (LinearLayout) findViewById(R.id.sub_items);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int padding = getResources().getDimensionPixelSize(R.dimen.scription_ll_padding);
        thumbPadding = getResources().getDimensionPixelSize(R.dimen.scription_thumb_padding);
        contentWidth = metrics.widthPixels - padding * 2 - thumbPadding * 2;


    }

    private void setViewVisible(View view, boolean visible) {
        if (view == null) {
            return;
        }
        int oldVisibility = view.getVisibility();
        if (visible) {
            if (oldVisibility == View.GONE || oldVisibility == View.INVISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (oldVisibility == View.VISIBLE) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Before the first layout, getWidth returns 0, so the params are always set then. Afterwards
     * they change only when the measured size differs.
     */
    private void updateThumbHeight(int height) {
        if (thumbIv == null) {
            return;
        }
        if (thumbIv.getWidth() != contentWidth || thumbIv.getHeight() != height) {
            // need update width and height here
            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) thumbIv.getLayoutParams();
            if (flp == null) {
                flp = new FrameLayout.LayoutParams(contentWidth, height);
            } else {
                flp.width = contentWidth;
                flp.height = height;
            }
            thumbIv.setLayoutParams(flp);
        }
    }

    private OnB3ContentClickListener contentClickListener;
     public  void setB3Listener(OnB3ContentClickListener listener){
         contentClickListener = listener;
     }
    /**
     * A null item leaves the previous content and listeners in place.
     */
    public void setInfo(final ScriptionItem item) {
        if (item == null) {
            return;
        }
        // A new listener is set on each bind. It captures this item's track info, while url and
        // mid are read from the fields at click time.
        topLl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentClickListener != null){
                    contentClickListener.onB3Click(url, -1, mid, item.logTrackInfoV2);
                }
            }
        });
        fileItems = item.getAllFileList();
        this.url = item.url;
        this.mid = item.mid;

        if (!TextUtils.isEmpty(item.title)) {
            setViewVisible(titleTv, true);
            titleTv.setBTText(item.title);
        } else {
            titleTv.setBTText("");
            setViewVisible(titleTv, false);
        }

        // The first file is sized as the cover, contentWidth by the computed height, and the
        // others as square icons. A null entry at position 0 means no file gets cover sizing in
        // this loop.
        if (ArrayUtils.isNotEmpty(item.fileItemList)) {
            int len = item.fileItemList.size();
            for (int i = 0; i < len; i++) {
                FileItem fi = item.fileItemList.get(i);
                if(fi == null){
                    continue;
                }
                if(i == 0){
                    int h = calcThumbHeight(fi);
                    fi.displayWidth = contentWidth;
                    fi.displayHeight = h;
                    updateThumbHeight(h);
                } else{
                    fi.displayWidth = getResources().getDimensionPixelSize(R.dimen.msg_b3_thumb_size);
                    fi.displayHeight = getResources().getDimensionPixelSize(R.dimen.msg_b3_thumb_size);
                }
                // Placeholders are routed by fi.index, the same key that load callbacks use, not
                // by the loop position.
                setThumb(null, fi.index);
            }
        }

        addSubItems(item.attachList);

        // This view is the target, so each result comes back through loadResult and is matched by
        // requestTag.
        BTImageLoader.loadImages(getContext(), item.fileItemList, this);
    }

    /**
     * Defaults to a 150:351 ratio and uses the picture's own ratio when its size parses. Example:
     * contentWidth 990 and an 800x600 picture give 600 * 990 / 800 = 742.
     */
    private int calcThumbHeight(FileItem fileItem){
        int h = 150 * contentWidth / 351;
        if (fileItem != null && !TextUtils.isEmpty(fileItem.gsonData)) {
            FileData fileData = FileDataUtils.createFileData(fileItem.gsonData);
            if (fileData != null) {
                int width = V.ti(fileData.getWidth());
                int height = V.ti(fileData.getHeight());
                if (width > 0 && height > 0) {
                    h = height * contentWidth / width;
                }
            }
        }
        return h;
    }

    /**
     * Index 0 is the cover; any other index k goes to the row whose tag index is k - 1. So index 2
     * updates the row built from attachment 1.
     */
    public void setThumb(Drawable thumb, int index) {
        if(index == 0){
            setThumb(thumb);
        } else{
            ImageView imageView = findSubItemImage(index -1);
            if (imageView == null) {
                return;
            }
            if (thumb == null) {
                imageView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
            } else {
                imageView.setImageDrawable(thumb);
            }
        }
    }

    private void setThumb(Drawable thumbDrawable) {
        if (thumbIv == null) {
            return;
        }
        if (thumbDrawable == null) {
            thumbIv.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        } else {
            thumbIv.setImageDrawable(thumbDrawable);
        }
    }

    /**
     * Plain ImageView children are the dividers and are skipped. A row matches when its tag index
     * equals the attachment's position in attachList. Returns null when no row matches.
     */
    private ImageView findSubItemImage(int index) {
        ImageView imageView = null;
        if (subItems == null) {
            return imageView;
        }
        int count = subItems.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View v = subItems.getChildAt(i);
                if (v == null || v instanceof ImageView) {
                    continue;
                }
                SubItemTag tag = null;
                // The try keeps a child with some other tag type from breaking the search. Such a
                // tag is only logged.
                try {
                    tag = (SubItemTag) v.getTag();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (tag != null && tag.index == index) {
                    imageView = tag.icon;
                    break;
                }
            }
        }
        return imageView;
    }

    /**
     * Rows are removed and rebuilt on every bind. A null list leaves the section empty.
     */
    private void addSubItems(List<MsgAttach> attachList) {
        if (subItems == null) {
            return;
        }
        subItems.removeAllViews();
        if (attachList == null) {
            return;
        }
        int count = attachList.size();
        for (int i = 0; i < count; i++) {
            MsgAttach attach = attachList.get(i);
            if (attach == null) {
                continue;
            }
            // The loop position i is kept as the row index even when earlier attachments are
            // skipped, so indices match attachList positions.
            View v = createSubItemView(attach, i, attach.getLogTrackInfo());
            if (v != null) {
                // dividers go only between rows, so none is left under the last row even when
                // later attachments are skipped
                if (subItems.getChildCount() > 0) {
                    addDivider();
                }
                subItems.addView(v);
            }
        }
    }

    /**
     * Attachments without a title get no row. The row is inflated without a parent, and its tag
     * holds the views and index that findSubItemImage uses.
     */
    private View createSubItemView(MsgAttach attach, int index, String logTrackInfo) {
        if (TextUtils.isEmpty(attach.getTitle())) {
            return null;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.scription_b3_sub_item_view, null);
        SubItemTag tag = new SubItemTag();
        tag.title = (MonitorTextView) v.findViewById(R.id.sub_title);
        tag.icon = (ImageView) v.findViewById(R.id.iv_sub_icon);
        tag.index = index;
        tag.logTrackInfo = logTrackInfo;
        v.setTag(tag);
        tag.title.setBTText(attach.getTitle());
        v.setOnClickListener(new SubItemClickListener(attach.getUrl(), index, logTrackInfo));
        return v;
    }

    /**
     * Adds a 1-pixel full-width line with a resource left margin and an 86 dp right margin.
     */
    private void addDivider() {
        if (subItems == null) {
            return;
        }
        ImageView imageView = new ImageView(getContext());
        LinearLayout.LayoutParams lp
                = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        int rightPadding = BTScreenUtils.dp2px(getContext(), 86.0f);
        lp.setMargins(
                getResources().getDimensionPixelSize(R.dimen.litnews_list_item_padding_offset),
                0,
                rightPadding, 0);
        imageView.setBackgroundColor(getResources().getColor(R.color.divider));
        subItems.addView(imageView, lp);
    }

    /**
     * Holds the url, index and track info of one attachment. mid is read from the outer view at
     * click time.
     */
    class SubItemClickListener implements OnClickListener {
        private String url;
        private int index;
        private String logTrackInfo;

        SubItemClickListener(String url, int index, String logTrackInfo) {
            this.url = url;
            this.index = index;
            this.logTrackInfo = logTrackInfo;
        }

        @Override
        public void onClick(View v) {
            if (contentClickListener != null){
                contentClickListener.onB3Click(this.url, this.index, mid, logTrackInfo);
            }
        }
    }

    /**
     * Stored as the row view's tag so a row's icon and index can be found later without another
     * lookup.
     */
    static class SubItemTag {
        public ImageView icon;
        public MonitorTextView title;
        public int index;
        public String logTrackInfo;

        private SubItemTag() {}
    }


    /**
     * Placeholder and error both become null results, so the slot shows the thumb_color fill.
     */
    @Override
    public void loadPlaceholder(Drawable drawable, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadError(Drawable drawable, int requestTag) {
        loadResult(null, requestTag);
    }

    /**
     * Only the first file with a matching requestTag is updated. An unknown tag, or a null
     * fileItems, changes nothing.
     */
    @Override
    public void loadResult(Drawable drawable, int requestTag) {
        if(fileItems != null){
            for(FileItem fileItem : fileItems){
                if(fileItem != null && fileItem.requestTag == requestTag){
                    setThumb(drawable, fileItem.index);
                    break;
                }
            }
        }
    }

    /**
     * subIndex is -1 for the cover area, otherwise the position of the attachment in attachList.
     */
    public interface OnB3ContentClickListener{
        void onB3Click(String url, int subIndex, long mid, String logTrackInfo);
    }
}
