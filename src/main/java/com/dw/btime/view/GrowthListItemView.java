/*
 * Renders one row of a growth-record list. setInfo copies a record's height, weight and head
 * measurement, plus the item's reference bounds, into fields; the bind methods then fill the
 * value, date/age and evaluation labels in a fixed order. Each measurement bind first shows the
 * stored value, then rescales the field in place (height and head by ten, weight by a thousand)
 * before comparing it with the rounded bounds to pick a highlight colour. setInfo builds the
 * GrowthState only after all three binds have run, so outside the uncorrected-preterm case the
 * state and bindState see the rescaled values. For an uncorrected preterm item, server text
 * replaces the computed evaluation and nothing is highlighted.
 */
package com.dw.btime.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.engine.GrowthMgr;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTViewUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class GrowthListItemView extends RelativeLayout {
    private TextView heightView;
    private TextView weightView;
    private TextView headWidthView;
    private TextView timeView;
    private TextView stateView;
    /**
     * The pattern comes from the growth_record_data_format string and uses the device's default
     * locale; it is built once per view and reused by bindTime.
     */
    private SimpleDateFormat dateFormat;
    private View headWidthBar;
    /**
     * These fields are overwritten on each setInfo call, and zero means the record has no value
     * for that measurement. Max and Min drive the highlight colour, while the P15 and P85 values
     * are only forwarded to GrowthState.
     */
    float height;
    float heightMax;
    float heightMin;
    float heightP15;
    float heightP85;
    float weight;
    float weightMax;
    float weightMin;
    float weightP15;
    float weightP85;
    float headWidth;
    float headWidthMax;
    float headWidthMin;
    float headWidthP15;
    float headWidthP85;

    public GrowthListItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.growth_list_item, this, true);
        heightView = (TextView) v.findViewById(R.id.growth_hpj_value);
        weightView = (TextView) v.findViewById(R.id.growth_wpj_value);
        headWidthView = (TextView) v.findViewById(R.id.growth_headw_value);
        headWidthBar = v.findViewById(R.id.view_hwidth);
        timeView = (TextView) v.findViewById(R.id.tv_time);
        stateView = (TextView) v.findViewById(R.id.tv_state);
        dateFormat = new SimpleDateFormat(
                context.getResources().
                        getString(R.string.growth_record_data_format), Locale.getDefault());
    }

    /**
     * Returns without touching any label when the item or its data is null, so a reused view keeps
     * its previous contents in that case.
     */
    public void setInfo(GrowthListItem item) {
        if (item == null || item.growthData == null) {
            return;
        }
        GrowthData gData = item.growthData;
        if (item.growthData.getHeight() != null)
            height = item.growthData.getHeight();
        else
            height = 0;
        // Height bounds are rounded to whole numbers by adding 0.5 and truncating, e.g. 76.4
        // becomes 76 and 76.6 becomes 77.
        heightMax = (int) ((item.hMaxValue * 1) + 0.5);
        heightMin = (int) ((item.hMinValue * 1) + 0.5);
        heightP15 = (int) ((item.hP15Value * 1) + 0.5);
        heightP85 = (int) ((item.hP85Value * 1) + 0.5);
        bindHeight(item);

        if (item.growthData.getWeight() != null)
            weight = item.growthData.getWeight();
        else
            weight = 0;
        // Weight bounds keep one decimal: 9.26 becomes (int)(92.6 + 0.5) = 93, then 9.3.
        weightMax = (int) ((item.wMaxValue * 10) + 0.5) / 10.0f;
        weightMin = (int) ((item.wMinValue * 10) + 0.5) / 10.0f;
        weightP15 = (int) ((item.wP15Value * 10) + 0.5) / 10.0f;
        weightP85 = (int) ((item.wP85Value * 10) + 0.5) / 10.0f;

        bindWeight(item);
        if (item.growthData.getHead() != null)
            headWidth = item.growthData.getHead();
        else
            headWidth = 0;
        headWidthMax = (int) ((item.hwMaxValue * 1) + 0.5);
        headWidthMin = (int) ((item.hwMinValue * 1) + 0.5);
        headWidthP15 = (int) ((item.hwP15Value * 1) + 0.5);
        headWidthP85 = (int) ((item.hwP85Value * 1) + 0.5);
        bindHeadWidth(item);

        bindTime(item, gData);

        // Only measurements above zero are copied, so a missing one leaves its GrowthState fields
        // at their defaults. By this point the binds have already divided the values, unless the
        // item is an uncorrected preterm record.
        GrowthState state = new GrowthState();
        if (height > 0) {
            state.height = height;
            state.hMax = heightMax;
            state.hMin = heightMin;
            state.hP15 = heightP15;
            state.hP85 = heightP85;
        }
        if (weight > 0) {
            state.weight = weight;
            state.wMax = weightMax;
            state.wMin = weightMin;
            state.wP15 = weightP15;
            state.wP85 = weightP85;
        }
        if (headWidth > 0) {
            state.hwidth = headWidth;
            state.hwMax = headWidthMax;
            state.hwMin = headWidthMin;
            state.hwP15 = headWidthP15;
            state.hwP85 = headWidthP85;
        }
        bindState(item, gData, state);
    }

    private void bindState(GrowthListItem item, GrowthData gData, GrowthState state) {
        if (item == null || gData == null || state == null) {
            return;
        }
        if (item.preterm && !item.pretermStage) {
            //早产特殊情况，校正前直接显示或者gData 服务器返回的评价
            if (TextUtils.isEmpty(gData.getInterpretation()))
                stateView.setText("");
            else
                stateView.setText(gData.getInterpretation());
            stateView.setTextColor(getResources().getColor(R.color.growthlist_text_normal_color));
        } else {
            //非早产/早产校正后评价生成
            Integer resId = GrowthMgr.babyGrowthState(state);
            // A null or zero resource id from GrowthMgr.babyGrowthState leaves the label text
            // null, which shows as empty.
            String s = null;
            if (resId != null && resId != 0) {
                s = getResources().getString(resId);
            }
            stateView.setText(s);
            // The label turns text_Y1 when any recorded measurement falls outside its bounds,
            // checked in the order height, weight, head. A zero measurement never triggers it.
            if ((height > heightMax || height < heightMin) && height > 0) {
                stateView.setTextColor(getResources().getColor(R.color.text_Y1));
            } else if ((weight > weightMax || weight < weightMin) && weight > 0) {
                stateView.setTextColor(getResources().getColor(R.color.text_Y1));
            } else if ((headWidth > headWidthMax || headWidth < headWidthMin) && headWidth > 0) {
                stateView.setTextColor(getResources().getColor(R.color.text_Y1));
            } else {
                stateView.setTextColor(getResources().getColor(R.color.growthlist_text_normal_color));
            }
            // When LanguageConfig.isChinese() is false, the evaluation label is hidden after its
            // text and colour were set.
            if (!LanguageConfig.isChinese()) {
                BTViewUtils.setViewGone(stateView);
            }
        }
    }

    private void bindTime(GrowthListItem item, GrowthData gData) {
        if (item == null || gData == null) {
            return;
        }
        // Builds "date, two spaces, age, space, preterm description", skipping each part whose
        // source is missing.
        StringBuffer timeBuffer = new StringBuffer();
        if (gData.getRecordTime() != null) {
            timeBuffer.append(dateFormat.format(gData.getRecordTime()));
            timeBuffer.append("  ");
        }

        if (gData.getRecordTime() != null && item.baby != null) {
            // Fallback age in months: the milliseconds since birth are divided by 1000 and then by
            // 2628028.8 seconds (about 30.4 days). A record 61 days after birth gives 5270400 /
            // 2628028.8 ≈ 2.0.
            float monthAge = (gData.getRecordTime().getTime() - item.baby.getBirthday().getTime()) / 1000L / 2628028.8f;
            String s = BTDateUtils.getTimeString(gData.getRecordTime().getTime(),
                    item.baby.getBirthday().getTime(), getContext(), true);
            // The fallback is used only when BTDateUtils.getTimeString returns null. The %.1f
            // format follows the default locale for its decimal separator, and the
            // growth_cell_geyue string is appended after it.
            if (s == null) {
                s = String.format("%.1f", monthAge);
                s += getResources().getString(R.string.growth_cell_geyue);
            }
            timeBuffer.append(s);
        }
        if (!TextUtils.isEmpty(gData.getPretermDes())) {
            timeBuffer.append(" ");
            timeBuffer.append(gData.getPretermDes());
        }
        timeView.setText(timeBuffer);
    }

    private void bindHeadWidth(GrowthListItem item) {
        if (item == null) return;
        if (headWidth > 0) {
            // The head bar row is shown only when a head value exists and is removed from the
            // layout otherwise.
            headWidthBar.setVisibility(VISIBLE);
            headWidthView.setText(ConfigUtils.height2String(headWidth));
        } else {
            headWidthView.setText("-");
            headWidthBar.setVisibility(GONE);
        }

        if (item.preterm && !item.pretermStage) {
            //早产校正前，不标黄
            headWidthView.setTextColor(getResources().getColor(R.color.growthlist_text_normal_color));
        } else {
            // The stored head value is divided by ten before the range checks, e.g. 452 becomes
            // 45.2, and is compared against the whole-number bounds from setInfo. This changes the
            // field that bindState later reads.
            headWidth = headWidth / 10.0f;
            if (headWidth <= 0) {
                headWidthView.setTextColor(getResources().getColor(R.color.text_normal));
            } else {
                if (headWidth > headWidthMax || headWidth < headWidthMin) {
                    headWidthView.setTextColor(getResources().getColor(R.color.text_Y1));
                } else {
                    headWidthView.setTextColor(getResources().getColor(R.color.growthlist_text_normal_color));
                }
            }
        }
    }

    private void bindWeight(GrowthListItem item) {
        if (item == null) return;
        if (weight > 0) {
            weightView.setText(ConfigUtils.weight2String(weight));
        } else {
            weightView.setText("-");
        }
        if (item.preterm && !item.pretermStage) {
            //早产校正前，不标黄
            weightView.setTextColor(getResources().getColor(R.color.growthlist_text_normal_color));
        } else {
            // Weight is divided by a thousand, so a stored 9300 compares as 9.3 against weightMin
            // and weightMax. The label above was already set from the undivided value through
            // ConfigUtils.weight2String.
            weight = weight / 1000.0f;
            // A missing (zero) value gets text_normal rather than the list colour.
            if (weight <= 0) {
                weightView.setTextColor(getResources().getColor(R.color.text_normal));
            } else {
                if (weight > weightMax || weight < weightMin) {
                    weightView.setTextColor(getResources().getColor(R.color.text_Y1));
                } else {
                    weightView.setTextColor(getResources().getColor(R.color.growthlist_text_normal_color));
                }
            }
        }
    }

    private void bindHeight(GrowthListItem item) {
        if (item == null) return;
        if (height > 0) {
            heightView.setText(ConfigUtils.height2String(height));
        } else {
            heightView.setText("-");
        }
        if (item.preterm && !item.pretermStage) {
            //早产校正前，不标黄
            heightView.setTextColor(getResources().getColor(R.color.growthlist_text_normal_color));
        } else {
            // Same scaling as the head value: a stored 755 compares as 75.5, so with a rounded
            // heightMax of 76 it stays in the list colour.
            height = height / 10.0f;
            if (height <= 0) {
                heightView.setTextColor(getResources().getColor(R.color.text_normal));
            } else {
                if (height > heightMax || height < heightMin) {
                    heightView.setTextColor(getResources().getColor(R.color.text_Y1));
                } else {
                    heightView.setTextColor(getResources().getColor(R.color.growthlist_text_normal_color));
                }
            }
        }
    }
}
