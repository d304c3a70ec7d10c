/*
 * Shows one Relative as a list row with an avatar, a two-colour title, a visit summary, a guardian
 * badge and a marker for the current user. There are two binding modes. setInfo is for a plain
 * list and shows an arrow. setSelectInfo is for a checkable list, where the avatar size depends on
 * the item's transfer flag and the check image comes from setSelectImage or from built-in
 * defaults. Both modes store the relative, so that when the image loader calls back through the
 * ITarget methods with no image, a male or female default avatar can be chosen. The add button
 * reports its position from setPosition, but both binding methods hide it.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.Utils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.V;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RelaListItemView extends RelativeLayout implements ITarget<Drawable> {
    private TextView titleView;
    private TextView visitView;
    private ImageView headIcon;
    private ImageView guardianIcon;
    private ImageView bottomDivider;
    private ImageView topDivider;
    private ImageView selectIcon;
    /**
     * Index 0 is the selected image and index 1 the unselected one. It stays null until
     * setSelectImage runs, and until then setSelectInfo uses its built-in check drawables.
     */
    private int[] selectImageIds;
    private ImageView arrowIcon;
    private Button addButton;
    private View avatarView;

    /**
     * The row index that is handed to OnAddClickListener when the add button is tapped.
     */
    private int position;
    public interface OnAddClickListener {
        void onAdd(int position);
    }
    private OnAddClickListener addClickListener;

    /**
     * Index 0 colours the relationship prefix and every plain title, and index 1 colours the
     * relative's own title after the prefix. buildTitleSpan reads only these two indices.
     */
    private ForegroundColorSpan[] titleColorSpans = new ForegroundColorSpan[3];
    /**
     * The relative from the last bind, possibly null. loadResult reads it to choose the male or
     * female fallback avatar.
     */
    private Relative relative;
    public RelaListItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.relationship_item, this, true);
        bottomDivider = (ImageView)view.findViewById(R.id.item_bottom_divider);
        topDivider = (ImageView)view.findViewById(R.id.item_top_divider);
        headIcon = (ImageView)view.findViewById(R.id.head_icon);
        titleView = (TextView)view.findViewById(R.id.tv_title_name);
        visitView = (TextView)view.findViewById(R.id.tv_count_visite);
        guardianIcon = (ImageView)view.findViewById(R.id.ic_guardian);
        arrowIcon = (ImageView)view.findViewById(R.id.arrow);
        selectIcon = (ImageView)view.findViewById(R.id.iv_select);
        addButton = (Button)view.findViewById(R.id.btn_add);
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addClickListener != null) {
                    addClickListener.onAdd(position);
                }
            }
        });
        avatarView = view.findViewById(R.id.view_avatar);
        // The colours are resolved once here and the same span objects are reused for every title
        // this row builds.
        titleColorSpans[0] = new ForegroundColorSpan(getResources().getColor(R.color.text_normal));
        titleColorSpans[1] = new ForegroundColorSpan(getResources().getColor(R.color.text_desc));
    }

    public void setTopDividerVisible(boolean visible) {
        if (topDivider != null) {
            if (visible) {
                // Visibility is changed only when it actually differs. When hidden, the divider
                // uses GONE, so it stops taking up space.
                if (topDivider.getVisibility() == View.INVISIBLE || topDivider.getVisibility() == View.GONE) {
                    topDivider.setVisibility(View.VISIBLE);
                }
            } else {
                if (topDivider.getVisibility() == View.VISIBLE) {
                    topDivider.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setBottomPadding(int padding) {
        if (bottomDivider != null) {
            // Only the left padding is set, which indents the divider from the start while the
            // rest of its padding is zeroed.
            bottomDivider.setPadding(padding, 0, 0, 0);
        }
    }

    private void setAvatarLayout(int width, int height, int leftMargin) {
        if (avatarView != null) {
            LayoutParams layout = (LayoutParams) avatarView.getLayoutParams();
            // Params are created only when none exist. Either way, all three values are then
            // applied, so a reused row always ends up with the requested size.
            if (layout == null) {
                layout = new LayoutParams(width, height);
                layout.leftMargin = leftMargin;
            }
            layout.width = width;
            layout.height = height;
            layout.leftMargin = leftMargin;
            avatarView.setLayoutParams(layout);
        }
    }

    public void setInfo(RelaListItem.RelaListRelItem item) {
        // Resets the controls that setSelectInfo may have changed, because the same row can be
        // rebound in a different mode.
        arrowIcon.setVisibility(View.VISIBLE);
        selectIcon.setVisibility(View.GONE);
        addButton.setVisibility(View.GONE);
        int w = getResources().getDimensionPixelSize(R.dimen.relative_item_head_width);
        int h = getResources().getDimensionPixelSize(R.dimen.relative_item_head_height);
        // Converts 17dp to pixels and truncates the result; at a density of 2.0 this gives 34px.
        int l = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17,
                getResources().getDisplayMetrics());
        setAvatarLayout(w, h, l);

        // Stored even when null, so that a later image callback does not use a stale relative from
        // an earlier bind.
        relative = item.relative;
        if (item.relative != null) {
            bindTitle(item);
            int num = V.toInt(item.relative.getVisitNum());
            // A relative whose UID equals the user manager's UID gets the "me" drawable to the
            // right of the title; any other relative has that drawable cleared.
            boolean isMe = item.relative.getUID() != null
                    && item.relative.getUID() == BTEngine.singleton().getUserMgr().getUID();
            if (isMe) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_relative_me, 0);
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            long id = 0;
            if (item.relative.getID() != null) {
                id = item.relative.getID();
            }
            // The summary appears only when the relative has a nonzero ID and at least one visit;
            // otherwise the "not arrived" invite text is shown. For the current user the visit
            // time shown is the current time rather than the stored visit time.
            if (id != 0 && num > 0) {
                Date tmpDate = null;
                if (isMe) {
                    tmpDate = new Date();
                } else {
                    tmpDate = item.relative.getVisitTime();
                }
                SimpleDateFormat sdf;
                String visiteTime = null;
                if (tmpDate != null) {
                    // Dates outside the current year use the format that includes the year; dates
                    // within it use the shorter format.
                    boolean isDiffYear = DateUtils.isDifferentYear(tmpDate);
                    if (isDiffYear) {
                        sdf = new SimpleDateFormat(getResources().getString(R.string.data_format_last_year));
                    } else {
                        sdf = new SimpleDateFormat(getResources().getString(R.string.data_format_cur_year));
                    }
                    visiteTime = getResources().getString(R.string.str_relationshiplist_visite_time, sdf.format(tmpDate));
                }

                // checkPlurals picks the plural quantity, and num is also passed as the format
                // argument, so the count appears in the text.
                String strExtraNum = getResources().getQuantityString(R.plurals.str_add_relationship_visitnum, ConfigCommonUtils.checkPlurals(num), num);

                if (!TextUtils.isEmpty(visiteTime)) {
                    // Two spaces separate the count from the time. With no visit date, only the
                    // count is shown.
                    strExtraNum = strExtraNum + "  " + visiteTime;
                }
                visitView.setText(strExtraNum);
            } else {
                visitView.setText(R.string.invite_parent_not_arrival);
            }
            int right = Utils.getRelativeRight(item.relative);
            // The guardian badge appears only when the relative's right value is exactly 1.
            if (right == 1) {
                guardianIcon.setVisibility(View.VISIBLE);
            } else {
                guardianIcon.setVisibility(View.GONE);
            }
        }
    }

    public void setSelectInfo(RelaListItem.RelaListRelItem item) {
        arrowIcon.setVisibility(View.GONE);
        selectIcon.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.GONE);
        // The transfer flag chooses between the transfer avatar size and the normal select-list
        // size. Both use a 10dp left margin.
        if (item.transfer) {
            int w = getResources().getDimensionPixelSize(R.dimen.relative_list_transfer_head_width);
            int h = getResources().getDimensionPixelSize(R.dimen.relative_list_transfer_head_height);
            int l = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    getResources().getDisplayMetrics());
            setAvatarLayout(w, h, l);
        } else {
            int w = getResources().getDimensionPixelSize(R.dimen.relative_list_item_head_width);
            int h = getResources().getDimensionPixelSize(R.dimen.relative_list_item_head_height);
            int l = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    getResources().getDisplayMetrics());
            setAvatarLayout(w, h, l);
        }

        relative = item.relative;
        if (item.relative != null) {
            bindTitle(item);
            int num = V.toInt(item.relative.getVisitNum());
            boolean isMe = item.relative.getUID() != null
                    && item.relative.getUID() == BTEngine.singleton().getUserMgr().getUID();
            if (isMe) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_relative_me, 0);
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            // This follows the same rule as setInfo: a summary needs a nonzero ID and a positive
            // visit count.
            if (V.toLong(item.relative.getID()) != 0 && num > 0) {
                Date tmpDate = null;
                if (isMe) {
                    tmpDate = new Date();
                } else {
                    tmpDate = item.relative.getVisitTime();
                }
                SimpleDateFormat sdf;
                String visiteTime = null;
                if (tmpDate != null) {
                    boolean isDiffYear = DateUtils.isDifferentYear(tmpDate);
                    if (isDiffYear) {
                        sdf = new SimpleDateFormat(getResources().getString(R.string.data_format_last_year));
                    } else {
                        sdf = new SimpleDateFormat(getResources().getString(R.string.data_format_cur_year));
                    }
                    visiteTime = getResources().getString(R.string.str_relationshiplist_visite_time, sdf.format(tmpDate));
                }
                String strExtraNum = getResources().getQuantityString(R.plurals.str_add_relationship_visitnum, ConfigCommonUtils.checkPlurals(num), num);

                if (!TextUtils.isEmpty(visiteTime)) {
                    strExtraNum = strExtraNum + "  " + visiteTime;
                }
                visitView.setText(strExtraNum);
            } else {
                visitView.setText(R.string.invite_parent_not_arrival);
            }
            int right = Utils.getRelativeRight(item.relative);
            if (right == 1) {
                guardianIcon.setVisibility(View.VISIBLE);
            } else {
                guardianIcon.setVisibility(View.GONE);
            }

            // setSelectImage always creates a two-element array, so the default check drawables
            // are used only when it has never been called.
            if (selectImageIds != null && selectImageIds.length == 2) {
                if (item.isSelected) {
                    selectIcon.setImageResource(selectImageIds[0]);
                } else {
                    selectIcon.setImageResource(selectImageIds[1]);
                }
            } else {
                if (item.isSelected) {
                    selectIcon.setImageResource(R.drawable.ic_addnew_privacy_check_sel);
                } else {
                    selectIcon.setImageResource(R.drawable.ic_addnew_privacy_check_nor);
                }
            }
        }
    }

    private void bindTitle(RelaListItem.RelaListRelItem item) {
        if (item.relative == null) {
            return;
        }
        String rsTitleString = item.relative.getTitle();
        String relationshipString = "";
        if (item.relative.getRelationship() != null) {
            // 1000 marks a custom relationship whose name is stored in rsName
            if (item.relative.getRelationship() != 1000) {
                relationshipString = ConfigUtils.getTitleByRelationship(item.relative.getRelationship());
            } else {
                if (!TextUtils.isEmpty(item.relative.getRsName())) {
                    relationshipString = item.relative.getRsName();
                }
            }
        }

        // The two-part title is built only when a relationship name exists and differs from the
        // relative's title. For example, relationship "A" with title "B" becomes "A  B", with "A"
        // in colour 0 and "B" in colour 1. Otherwise the plain title is shown in colour 0.
        if (!TextUtils.isEmpty(relationshipString) && !relationshipString.equals(rsTitleString)) {
            titleView.setText(buildTitleSpan(relationshipString.trim(), !TextUtils.isEmpty(rsTitleString) ? rsTitleString.trim() : ""));
        } else {
            if (!TextUtils.isEmpty(rsTitleString)) {
                titleView.setText(rsTitleString.trim());
            } else {
                titleView.setText("");
            }
            // Sets the colour for the whole view, so a plain title matches the prefix colour used
            // by the spanned form.
            titleView.setTextColor(titleColorSpans[0].getForegroundColor());
        }
    }

    public void setSelectImage(int selectedImgId, int nomalImgId) {
        selectImageIds = new int[2];
        selectImageIds[0] = selectedImgId;
        selectImageIds[1] = nomalImgId;
    }

    public void setSelectTvVisible(boolean visible) {
        if (selectIcon != null) {
            if (visible) {
                if (selectIcon.getVisibility() == View.INVISIBLE || selectIcon.getVisibility() == View.GONE) {
                    selectIcon.setVisibility(View.VISIBLE);
                }
            } else {
                if (selectIcon.getVisibility() == View.VISIBLE) {
                    selectIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A null drawable falls back to a gendered default avatar, which is how the placeholder and
     * error callbacks show something.
     */
    public void setHeadIcon(Drawable drawable, boolean isMen) {
        if (drawable != null) {
            headIcon.setImageDrawable(drawable);
        } else {
            if (isMen) {
                headIcon.setImageResource(R.drawable.ic_relative_default_m);
            } else {
                headIcon.setImageResource(R.drawable.ic_relative_default_f);
            }
        }
    }

    /**
     * planType becomes the prefix and content the tail. The prefix is cut to 6 characters when the
     * language is Chinese and to 10 otherwise, followed by "..."; for example, an 8-character name
     * under the Chinese setting keeps its first 6 characters plus "...". Span 0 covers the prefix
     * and two spaces, and span 1 covers the content. An empty prefix gives span 0 a zero length at
     * index 0.
     */
    private CharSequence buildTitleSpan(String planType, String content) {
        int[] starts = new int[2];
        int[] ends = new int[2];
        SpannableString spanString;
        int endIndex = 0;
        // This initial value is always overwritten by the language check that follows.
        int max_relationship = 6;
        if (LanguageConfig.isChinese()) {
            max_relationship = 6;
        } else {
            max_relationship = 10;
        }
        if (!TextUtils.isEmpty(planType) && planType.length() > max_relationship) {
            planType = planType.substring(0, max_relationship) + "...";
        }
        StringBuilder sb;
        if (TextUtils.isEmpty(planType)) {
            sb = new StringBuilder("");
            starts[0] = 0;
            ends[0] = 0;
        } else {
            sb = new StringBuilder(planType + "  ");
            starts[0] = 0;
            ends[0] = sb.length();
        }

        starts[1] = sb.length();
        sb.append(content);
        ends[1] = sb.length();
        spanString = new SpannableString(sb.toString());
        // endIndex is 0, so both spans are applied.
        for (int i = endIndex; i < starts.length; i++) {
            spanString.setSpan(titleColorSpans[i],
                    starts[i],
                    ends[i],
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return spanString;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setOnAddClickListener(OnAddClickListener addClickListener) {
        this.addClickListener = addClickListener;
    }

    @Override
    public void loadPlaceholder(Drawable placeHolderDrawable, int res) {
        // Placeholder and error states both go to loadResult with a null drawable, so the row
        // shows the gendered default avatar.
        loadResult(null, res);
    }

    @Override
    public void loadError(Drawable errorDrawable, int res) {
        loadResult(null, res);
    }

    @Override
    public void loadResult(Drawable result, int res) {
        setHeadIcon(result, Utils.isMan(relative));
    }

}
