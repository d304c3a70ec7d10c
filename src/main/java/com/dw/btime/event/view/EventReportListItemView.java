/*
 * Renders one row of a report list. setInfo copies a report item's author name, birth/location
 * text, relative time, description, 1–5 star rating and up to four square photo thumbnails into
 * views that the constructor looks up once. setInfo also keeps the item's full file list and
 * report id in fields. The image loader later calls back through loadResult, loadPlaceholder and
 * loadError with a request tag, which is matched against that list to decide whether the avatar or
 * a thumbnail slot gets the drawable. Thumbnail taps report the report id and slot index to the
 * listener from setOnPhotoClickListener, so setInfo has to run before clicks or image callbacks
 * can carry current data.
 */
package com.dw.btime.event.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.event.R;
import com.dw.btime.event.item.EventReportItem;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.uc.dto.UserData;
import com.dw.uc.mgr.UserDataMgr;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Implementing ITarget<Drawable> lets one view receive the results of several image requests,
 * which are told apart only by their integer tag.
 */
public class EventReportListItemView extends RelativeLayout implements ITarget<Drawable> {
    private ImageView headIv;
    private ImageView meIv;
    private TextView nameTv;
    private TextView birthLocTv;
    private TextView timeTv;
    private TextView desTv;
    private View radioView;
    private ImageView star1Iv;
    private ImageView star2Iv;
    private ImageView star3Iv;
    private ImageView star4Iv;
    private ImageView star5Iv;

    private View thumbView;
    private ImageView thumb1Iv;
    private ImageView thumb2Iv;
    private ImageView thumb3Iv;
    private ImageView thumb4Iv;

    /**
     * Author of the current report; loadResult reads its gender when an avatar image arrives.
     */
    private UserData userData;
    /**
     * Files of the current report, searched by requestTag in loadResult; while it is null, every
     * image callback is ignored.
     */
    private List<FileItem> fileItems;
    /**
     * Passed back unchanged with every thumbnail tap.
     */
    private long reportId;
    private OnPhotoClickListener photoClickListener;

    /**
     * index is the thumbnail slot from 0 to 3, which matches the photo's position in the report's
     * fileItemList.
     */
    public interface OnPhotoClickListener {
        void onPhotoClick(long reportId, int index);
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.photoClickListener = listener;
    }

    /**
     * The inflate call attaches the layout to this view, so root is this view itself and every
     * child is looked up once here.
     */
    public EventReportListItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.event_report_list_item, this, true);

        headIv = root.findViewById(R.id.iv_head);
        meIv = root.findViewById(R.id.iv_me);
        nameTv = root.findViewById(R.id.tv_name);
        birthLocTv = root.findViewById(R.id.tv_brith_loc);
        timeTv = root.findViewById(R.id.tv_time);
        desTv = root.findViewById(R.id.tv_des);
        meIv = root.findViewById(R.id.iv_me);
        radioView = root.findViewById(R.id.radio_view);
        star1Iv = radioView.findViewById(R.id.iv_star1);
        star2Iv = radioView.findViewById(R.id.iv_star2);
        star3Iv = radioView.findViewById(R.id.iv_star3);
        star4Iv = radioView.findViewById(R.id.iv_star4);
        star5Iv = radioView.findViewById(R.id.iv_star5);
        thumbView = root.findViewById(R.id.thumb_view);
        thumb1Iv = thumbView.findViewById(R.id.iv_thumb1);
        thumb2Iv = thumbView.findViewById(R.id.iv_thumb2);
        thumb3Iv = thumbView.findViewById(R.id.iv_thumb3);
        thumb4Iv = thumbView.findViewById(R.id.iv_thumb4);

        // Each listener has a fixed slot index but reads reportId at tap time, so it always
        // reports the id from the latest setInfo call.
        thumb1Iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoClickListener != null)
                    photoClickListener.onPhotoClick(reportId, 0);
            }
        });

        thumb2Iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoClickListener != null)
                    photoClickListener.onPhotoClick(reportId, 1);
            }
        });

        thumb3Iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoClickListener != null)
                    photoClickListener.onPhotoClick(reportId, 2);
            }
        });

        thumb4Iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoClickListener != null)
                    photoClickListener.onPhotoClick(reportId, 3);
            }
        });
    }

    /**
     * width is the available row width in pixels and is used to size the thumbnails; isFirst and
     * isLast choose extra top or bottom padding. A null item returns at once and leaves the
     * earlier content and fields in place.
     */
    public void setInfo(EventReportItem vo, int width, boolean isFirst, boolean isLast) {
        if (vo == null) return;
        fileItems = vo.getAllFileList();
        reportId = vo.reportId;

        // The side-margin dimension also serves as the vertical gap: the first row gets it above,
        // the last row below and others none. A single row that is both first and last gets only
        // the top padding, because isFirst is checked first.
        int vertical = getResources().getDimensionPixelSize(R.dimen.event_report_margin_l_and_r);
        if (isFirst) {
            setPadding(0, vertical, 0, 0);
        } else if (isLast) {
            setPadding(0, 0, 0, vertical);
        } else {
            setPadding(0, 0, 0, 0);
        }

        userData = vo.userData;
        // Missing data sets an empty string, so a second setInfo call does not keep text from the
        // previous report.
        if (userData != null) {
            if (!TextUtils.isEmpty(userData.getScreenName())) {
                nameTv.setText(userData.getScreenName());
            } else {
                nameTv.setText("");
            }
        } else {
            nameTv.setText("");
        }

        if (!TextUtils.isEmpty(vo.birthAndLoc)) {
            birthLocTv.setText(vo.birthAndLoc);
        } else {
            birthLocTv.setText("");
        }

        Date time = vo.addTime;
        // A missing add time is treated as now, so the time span shows the current moment instead
        // of failing on null.
        if (time == null) {
            time = new Date();
        }
        CharSequence str = ConfigCommonUtils.getTimeSpan(getContext(), time);
        timeTv.setText(str);

        if (!TextUtils.isEmpty(vo.trialExperience)) {
            desTv.setText(vo.trialExperience);
        } else {
            desTv.setText("");
        }

        // The marker shows only when the report's uid equals the signed-in uid from UserDataMgr.
        long uid = UserDataMgr.getInstance().getUID();
        if (vo.uid == uid) {
            meIv.setVisibility(VISIBLE);
        } else {
            meIv.setVisibility(GONE);
        }

        // A rating of n from 1 to 5 shows stars 1 to n, and 0 or less hides the whole rating row.
        // Values above 5 match no branch, so the star visibility from the previous call stays.
        if (vo.radio > 0) {
            radioView.setVisibility(VISIBLE);
            int radio = vo.radio;
            if (radio == 1) {
                star1Iv.setVisibility(VISIBLE);
                star2Iv.setVisibility(GONE);
                star3Iv.setVisibility(GONE);
                star4Iv.setVisibility(GONE);
                star5Iv.setVisibility(GONE);
            } else if (radio == 2) {
                star1Iv.setVisibility(VISIBLE);
                star2Iv.setVisibility(VISIBLE);
                star3Iv.setVisibility(GONE);
                star4Iv.setVisibility(GONE);
                star5Iv.setVisibility(GONE);
            } else if (radio == 3) {
                star1Iv.setVisibility(VISIBLE);
                star2Iv.setVisibility(VISIBLE);
                star3Iv.setVisibility(VISIBLE);
                star4Iv.setVisibility(GONE);
                star5Iv.setVisibility(GONE);
            } else if (radio == 4) {
                star1Iv.setVisibility(VISIBLE);
                star2Iv.setVisibility(VISIBLE);
                star3Iv.setVisibility(VISIBLE);
                star4Iv.setVisibility(VISIBLE);
                star5Iv.setVisibility(GONE);
            } else if (radio == 5) {
                star1Iv.setVisibility(VISIBLE);
                star2Iv.setVisibility(VISIBLE);
                star3Iv.setVisibility(VISIBLE);
                star4Iv.setVisibility(VISIBLE);
                star5Iv.setVisibility(VISIBLE);
            }
        } else {
            radioView.setVisibility(GONE);
        }

        // Only fileItemList is counted here; fileItems, which image callbacks use, can also hold
        // avatar entries, since loadResult checks isAvatar.
        int photoCount = 0;
        if (vo.fileItemList != null && !vo.fileItemList.isEmpty()) {
            photoCount = vo.fileItemList.size();
        }
        if (photoCount > 0) {
            thumbView.setVisibility(VISIBLE);
            // Unused slots are INVISIBLE rather than GONE, so they keep their space and the shown
            // thumbnails stay at the same size and place as in a full row. Four or more photos
            // show all four slots.
            if (photoCount == 1) {
                thumb1Iv.setVisibility(VISIBLE);
                thumb2Iv.setVisibility(INVISIBLE);
                thumb3Iv.setVisibility(INVISIBLE);
                thumb4Iv.setVisibility(INVISIBLE);
            } else if (photoCount == 2) {
                thumb1Iv.setVisibility(VISIBLE);
                thumb2Iv.setVisibility(VISIBLE);
                thumb3Iv.setVisibility(INVISIBLE);
                thumb4Iv.setVisibility(INVISIBLE);
            } else if (photoCount == 3) {
                thumb1Iv.setVisibility(VISIBLE);
                thumb2Iv.setVisibility(VISIBLE);
                thumb3Iv.setVisibility(VISIBLE);
                thumb4Iv.setVisibility(INVISIBLE);
            } else if (photoCount >= 4) {
                thumb1Iv.setVisibility(VISIBLE);
                thumb2Iv.setVisibility(VISIBLE);
                thumb3Iv.setVisibility(VISIBLE);
                thumb4Iv.setVisibility(VISIBLE);
            }

            // Every slot gets one square size, which is computed for four slots whatever
            // photoCount is.
            int thumbWidth = calcThumbWidth(width, 4);
            // The loop visits every photo, but only indices 0 to 3 map to a view. Later items
            // still get fileData and a display size, and setThumbSize returns early on their null
            // view.
            for (int i = 0; i < photoCount; i++) {
                FileItem fileItem = vo.fileItemList.get(i);
                if (fileItem != null) {
                    // fileData is parsed from gsonData only when it is still null and is then kept
                    // on the item, so later calls reuse it.
                    if (fileItem.fileData == null) {
                        fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                    }
                    // The square size is stored on the shared FileItem as well as being applied to
                    // the slot's layout params.
                    fileItem.displayWidth = thumbWidth;
                    fileItem.displayHeight = thumbWidth;
                    ImageView iv = null;
                    if (i == 0) {
                        iv = thumb1Iv;
                    } else if (i == 1) {
                        iv = thumb2Iv;
                    } else if (i == 2) {
                        iv = thumb3Iv;
                    } else if (i == 3) {
                        iv = thumb4Iv;
                    }
                    setThumbSize(iv, fileItem.displayWidth, fileItem.displayHeight);
                }
            }
        } else {
            // With no photos, all four slots are reset to the placeholder color, so old images do
            // not show up if a later report makes the thumbnails visible again.
            thumbView.setVisibility(GONE);
            setThumb(null, 0);
            setThumb(null, 1);
            setThumb(null, 2);
            setThumb(null, 3);
        }
    }

    /**
     * Uses the maximum thumbnail width when four thumbnails plus five gaps fit in screenWidth;
     * otherwise the space left after the gaps is split into four. With a maximum of 80 px and 10
     * px gaps, the gaps total 50 and a full row needs 370. A width of 1080 then gives 80, and a
     * width of 300 gives (300 - 50) / 4 = 62.
     */
    private int calcThumbWidth(int screenWidth, int maxThumbCount) {
        int maxThumbW = getResources().getDimensionPixelSize(R.dimen.event_report_list_thumb_max_width);
        int margins = getResources().getDimensionPixelSize(R.dimen.event_report_margin_l_and_r) * (maxThumbCount + 1);
        int totalW = maxThumbW * maxThumbCount + margins;
        int thumbW;
        if (totalW > screenWidth) {
            thumbW = (screenWidth - margins) / 4;
        } else {
            thumbW = maxThumbW;
        }
        return thumbW;
    }

    /**
     * A null drawable, as sent for placeholders and errors, falls back to the male or female
     * default icon.
     */
    public void setHeadIcon(Drawable drawable, boolean isMan) {
        if (drawable != null) {
            headIv.setImageDrawable(drawable);
        } else if (isMan) {
            headIv.setImageResource(R.drawable.ic_relative_default_m);
        } else {
            headIv.setImageResource(R.drawable.ic_relative_default_f);
        }
    }

    /**
     * An index outside 0 to 3 leaves iv null, and nothing changes.
     */
    public void setThumb(Drawable drawable, int index) {
        ImageView iv = null;
        if (index == 0) {
            iv = thumb1Iv;
        } else if (index == 1) {
            iv = thumb2Iv;
        } else if (index == 2) {
            iv = thumb3Iv;
        } else if (index == 3) {
            iv = thumb4Iv;
        }
        setThumbDrawable(iv, drawable);
    }

    /**
     * A null drawable is replaced by the thumb_color color resource, which works as a flat
     * placeholder fill.
     */
    private void setThumbDrawable(ImageView iv, Drawable drawable) {
        if (iv == null) return;
        if (drawable != null) {
            iv.setImageDrawable(drawable);
        } else {
            Drawable drawableImg = getResources().getDrawable(R.color.thumb_color);
            iv.setImageDrawable(drawableImg);
        }
    }

    /**
     * The cast expects the thumbnail's layout params to be LinearLayout ones; if none are set yet,
     * new params of the given size are created.
     */
    private void setThumbSize(ImageView iv, int width, int height) {
        if (iv == null) return;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(width, height);
        } else {
            lp.width = width;
            lp.height = height;
        }
        iv.setLayoutParams(lp);
    }

    /**
     * Placeholders and errors go through loadResult with null, so the slot shows the default head
     * icon or the placeholder color instead of the loader's drawable.
     */
    @Override
    public void loadPlaceholder(Drawable drawable, int tag) {
        loadResult(null, tag);
    }

    @Override
    public void loadError(Drawable drawable, int tag) {
        loadResult(null, tag);
    }

    /**
     * Each file's requestTag is compared with the callback tag. Avatar entries update the head
     * icon, and other entries update the thumbnail slot at fileItem.index.
     */
    @Override
    public void loadResult(Drawable drawable, int tag) {
        if (fileItems == null) return;
        // only the first item with a matching request tag is updated
        Iterator<FileItem> iterator = fileItems.iterator();
        while (iterator.hasNext()) {
            FileItem fileItem = iterator.next();
            if (fileItem == null) continue;
            if (fileItem.requestTag != tag) continue;
            if (fileItem.isAvatar) {
                // Without userData the gender counts as not male, which picks the female default
                // icon when drawable is null.
                boolean isMan = userData != null ? ConfigUtils.isMan(userData.getGender()) : false;
                setHeadIcon(drawable, isMan);
                break;
            } else {
                setThumb(drawable, fileItem.index);
                break;
            }
        }
    }

}
