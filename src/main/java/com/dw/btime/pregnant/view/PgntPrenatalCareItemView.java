/*
 * Binds one prenatal check record into a list row showing its title, exam date, checked project
 * names, reminder, index values, impression text, report images and a bottom divider. setInfo does
 * all the binding: it fills its own text views and hands index rows to PgntPrenatalCareTextView
 * and reports to PgntPrenatalCareImgView. It also keeps the record's file items so that
 * image-loader callbacks (ITarget) can map a request tag back to an image slot. setListener passes
 * the check listener on to the image and text children, which the constructor has already looked
 * up.
 */
package com.dw.btime.pregnant.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.dto.pregnant.PrenatalCareIndex;
import com.dw.btime.dto.pregnant.PrenatalCareItem;
import com.dw.btime.parent.R;
import com.dw.btime.pregnant.interfaces.OnPgntCheckListener;
import com.dw.btime.pregnant.item.PrenatalCareDataItem;
import com.dw.core.imageloader.request.target.ITarget;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PgntPrenatalCareItemView extends RelativeLayout implements ITarget<Drawable> {
    /**
     * File items of the last bound record; loadResult searches them by requestTag, so callbacks
     * arriving after a rebind are matched against the new record.
     */
    private List<FileItem> fileItems;
    private SimpleDateFormat dateFormat;
    private TextView noticeView;
    private TextView timeView;
    private PgntPrenatalCareImgView imgView;
    private PgntPrenatalCareTextView textView;
    private PgntPrenatalCareImpressView impressView;
    private PgntPrenatalProjectView projectView;
    private TextView titleView;
    private View bottomDivider;
    private ImageView arrowView;

    private OnPgntCheckListener listener;

    public PgntPrenatalCareItemView(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.pgnt_check_list_item, this, true);
        // Pattern comes from a string resource and is used only to format examDate.
        dateFormat = new SimpleDateFormat(getResources().getString(R.string.data_format_1));
        titleView = (TextView) view.findViewById(R.id.title_tv);
        projectView = (PgntPrenatalProjectView) view.findViewById(R.id.check_project);
        imgView = (PgntPrenatalCareImgView) view.findViewById(R.id.check_img);
        textView = (PgntPrenatalCareTextView) view.findViewById(R.id.check_zhibiao_tv);
        impressView = (PgntPrenatalCareImpressView) view.findViewById(R.id.check_impress);
        arrowView = (ImageView) view.findViewById(R.id.iv_arrow_title);
        timeView = (TextView) view.findViewById(R.id.tv_time);
        noticeView = (TextView) view.findViewById(R.id.tv_notice);
        bottomDivider = view.findViewById(R.id.div_bottom);
    }

    public void setListener(OnPgntCheckListener listener) {
        this.listener = listener;
        if (imgView != null) {
            imgView.setOnPgntCheckListener(this.listener);
        }
        if (textView != null) {
            textView.setOnPgntCheckListener(this.listener);
        }
    }

    /**
     * A null item returns at once, leaving whatever the row showed before; itemIndex is passed to
     * the text view so its expand callback can report this row's position.
     */
    public void setInfo(PrenatalCareDataItem item,
                        PgntPrenatalCareImgView.OnToggleListener listener,
                        int itemIndex) {
        if (item == null)
            return;
        fileItems = item.fileItemList;
        DWViewUtils.setViewVisible(arrowView);
        String indexName = item.name;
        // With selfName present the title becomes name, the space resource, then selfName, e.g.
        // "A" and "B" give "A" + space + "B"; when name itself is empty the title is blanked even
        // if selfName is set.
        if (!TextUtils.isEmpty(item.selfName)) {
            String space = getResources().getString(R.string.str_pgnt_space);
            indexName = indexName + space + item.selfName;
        }
        if (!TextUtils.isEmpty(item.name)) {
            titleView.setText(indexName);
        } else {
            titleView.setText("");
        }
        // The date is shown only for status 1 or 2 with a non-null examDate; every other
        // combination hides the time view.
        if (item.examDate != null
                && (item.status == 1 || item.status == 2)) {
            String date = dateFormat.format(item.examDate);
            if (!TextUtils.isEmpty(date)) {
                timeView.setText(date);
                timeView.setVisibility(VISIBLE);
            } else {
                timeView.setText("");
                timeView.setVisibility(GONE);
            }
        } else {
            timeView.setText("");
            timeView.setVisibility(GONE);
        }

        setProjectText(item);

        if (TextUtils.isEmpty(item.remind)) {
            DWViewUtils.setViewGone(noticeView);
        } else {
            noticeView.setText(item.remind);
            DWViewUtils.setViewVisible(noticeView);
        }

        setTitleStatus(item.timeStatus);

        List<PrenatalCareIndex> values = item.indexs;
        // After filtering, a null result (no index with a value) hides the text view instead of
        // initialising it with nothing.
        values = filterIndexes(values);
        if (values != null && values.size() > 0) {
            textView.init(values, item.dataid, item.isTvExpand);
            textView.setListener(listener);
            textView.setIndex(itemIndex);
            textView.setVisibility(VISIBLE);
        } else {
            textView.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(item.impressStr)) {
            impressView.setVisibility(VISIBLE);
            impressView.setInfo(item.impressStr);
        } else {
            impressView.setVisibility(GONE);
        }

        // Each file item gets the image view's current dimensions before the image view is
        // initialised.
        updateDisplaySize(item.fileItemList);

        if (item.reportList != null && item.reportList.size() > 0) {
            imgView.init(item.reportList, item.dataid);
            imgView.setVisibility(VISIBLE);
        } else {
            imgView.setVisibility(GONE);
        }
        // Only the record flagged as last shows the bottom divider.
        if (item.islast) {
            DWViewUtils.setViewVisible(bottomDivider);
        } else {
            DWViewUtils.setViewGone(bottomDivider);
        }
    }

    /**
     * Joins the names of showItem entries whose status is 1, skipping null entries, empty names
     * and null statuses; the comma resource is added only once something is already in the
     * builder, so entries A(1), B(0), C(1) give "A" + comma + "C".
     */
    private void setProjectText(PrenatalCareDataItem item) {
        if (item == null || item.showItem == null) {
            projectView.setVisibility(GONE);
            return;
        }
        PrenatalCareItem item1;
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < item.showItem.size(); index++) {
            item1 = item.showItem.get(index);
            if (item1 == null
                    || TextUtils.isEmpty(item1.getName())
                    || item1.getStatus() == null) {
                continue;
            }
            if (item1.getStatus() == 1) {
                if (!TextUtils.isEmpty(builder.toString())) {
                    builder.append(getResources().getString(
                            R.string.str_dou_hao));
                }
                builder.append(item1.getName());
            }
        }
        // str stays null when no entry qualified, which hides the project view below.
        String str = null;
        if (builder.length() > 0) {
            str = builder.toString();
        }

        if (!TextUtils.isEmpty(str)) {
            projectView.setVisibility(VISIBLE);
            projectView.setInfo(str);
        } else {
            projectView.setVisibility(GONE);
        }
    }

    /**
     * Keeps entries that are non-null and have a non-empty value, in their original order; the
     * list is created lazily, so a null input or a list with nothing kept yields null rather than
     * an empty list.
     */
    private List<PrenatalCareIndex> filterIndexes(List<PrenatalCareIndex> values) {
        List<PrenatalCareIndex> retValues = null;
        if (values != null) {
            PrenatalCareIndex item;
            for (int i = 0; i < values.size(); i++) {
                item = values.get(i);
                if (item == null || TextUtils.isEmpty(item.getValue())) {
                    continue;
                }
                if (retValues == null) {
                    retValues = new ArrayList<>();
                }
                retValues.add(item);
            }
        }
        return retValues;
    }

    /**
     * Status 1 turns only the title to the warning color; any other value uses the normal color,
     * and the project, notice and time views always get the normal color.
     */
    private void setTitleStatus(int status) {
        if (titleView == null || projectView == null)
            return;
        int normalColor = getResources().getColor(R.color.text_normal);
        int warnColor = getResources().getColor(R.color.text_Y1);
        if (status == 1) {
            titleView.setTextColor(warnColor);
        } else {
            titleView.setTextColor(normalColor);
        }
        projectView.setTextColor(normalColor);
        noticeView.setTextColor(normalColor);
        timeView.setTextColor(normalColor);
    }

    /**
     * A null list does nothing and null entries are skipped; every file item receives the same
     * width and height.
     */
    private void updateDisplaySize(List<FileItem> items) {
        if (imgView == null)
            return;
        if (items != null) {
            int height = imgView.getImageHeight();
            int width = imgView.getImageWidth();
            for (FileItem item : items) {
                if (item != null) {
                    item.displayHeight = height;
                    item.displayWidth = width;
                }
            }
        }
    }

    /**
     * Uses the first file item whose requestTag matches and draws into the slot given by that
     * item's index; tags with no match, or no bound file items, are ignored.
     */
    @Override
    public void loadResult(Drawable result, int tag) {
        if (fileItems != null) {
            for (FileItem item : fileItems) {
                if (item.requestTag == tag) {
                    setImg(item.index, result);
                    return;
                }
            }
        }
    }

    public void setImg(int index, Drawable result) {
        if (imgView != null) {
            imgView.setImg(index, result);
        }
    }


    /**
     * Placeholders clear the slot: the supplied drawable is discarded and null is passed through
     * loadResult.
     */
    @Override
    public void loadPlaceholder(Drawable result, int tag) {
        loadResult(null, tag);
    }

    /**
     * Load errors also clear the matching slot by passing null instead of the supplied drawable.
     */
    @Override
    public void loadError(Drawable result, int tag) {
        loadResult(null, tag);
    }

}
