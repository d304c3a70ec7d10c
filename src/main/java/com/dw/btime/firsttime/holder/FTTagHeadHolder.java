/*
 * Lays out a wrapped set of tag chips in a FlowLayout, capped at a given number of lines, and adds
 * a trailing more chip when tags are cut or more tags exist. setInfo measures each chip and stores
 * its width plus margin as the view's tag. It fills lines up to the cap, then drops chips from the
 * end until the more chip fits on the last line. Tapping the more chip calls appendRemainingTags,
 * which replaces that chip with up to 20 further chips; update instead lays out the whole list
 * again using the current line count as the cap. Tapping a tag chip opens the tag's link or the
 * tag list screen, and logs the click.
 */
package com.dw.btime.firsttime.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.FlowLayout;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.dto.activity.ActivityTag;
import com.dw.btime.firsttime.item.FTTagItem;
import com.dw.btime.fragment.container.ActiListContainerActivity;
import com.dw.btime.util.BTViewUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class FTTagHeadHolder extends BaseRecyclerHolder {
    /**
     * Holds every chip. It stays null if the item view has no header_flow_layout, and then each
     * method that uses it returns without doing any work.
     */
    private FlowLayout flowLayout;
    /**
     * Kept so that chip click listeners can open the tag list for this baby.
     */
    private long babyId;
    private Activity activity;
    private String analyticsPage;
    //更多按钮的标记，用来识别更多按钮
    private Object moreMarker = new Object();

    /**
     * The last bound item, which appendRemainingTags reads when the more chip is tapped. Only
     * setInfo sets it.
     */
    private FTTagItem tagItem;

    public FTTagHeadHolder(View itemView, Activity activity) {
        super(itemView);
        this.activity = activity;
        flowLayout = itemView.findViewById(R.id.header_flow_layout);
    }

    /**
     * Rebuilds the chips for tagItem. A null item or a missing layout leaves the current views as
     * they are. The fields are stored before layout so that later taps use the new values.
     */
    public void setInfo(FTTagItem tagItem, long babyId, String analyticsPage) {
        if (tagItem == null || flowLayout == null) {
            return;
        }
        this.babyId = babyId;
        this.tagItem = tagItem;
        this.analyticsPage = analyticsPage;
        List<ActivityTag> tagList = tagItem.tagList;
        int marginLeft = ScreenUtils.dp2px(getContext(), 4);
        int padding = ScreenUtils.dp2px(getContext(), 16);
        int mathLineWidthMargin = BTScreenUtils.dp2px(getContext(), 12);
        // Usable line width is the screen width minus 4dp and 16dp. For example, a 1080px screen
        // at 3px per dp gives 1080 - 12 - 48 = 1020px.
        int mathLineWidth = ScreenUtils.getScreenWidth(getContext(), true) - marginLeft - padding;

        // Counts lines as chips are placed. It goes past maxLine only when the loop below stops
        // early with a more chip.
        int lineCount = 1;
        if (ArrayUtils.isNotEmpty(tagList)) {
            // Children are cleared only when there are tags. An empty or null list just hides the
            // layout and keeps the old children.
            flowLayout.removeAllViews();
            int currLineWidth = 0;
            for (int i = 0; i < tagList.size(); i++) {
                ActivityTag tag = tagList.get(i);
                // A null or unnamed tag gets no chip and takes no width. appendRemainingTags uses
                // the same skip rule when it counts shown chips.
                if (tag == null || TextUtils.isEmpty(tag.getTagName())) {
                    continue;
                }

                TextView tagView = createTagView(tag);
                int tagWidth = BTViewUtils.measureTextViewWidth(tagView);
                // The extra 12dp matches the left margin set in createTagView, so each stored
                // width is the full space the chip takes on its line.
                tagWidth += mathLineWidthMargin;
                // The width is stored as the view's tag so that removeLastViewWidth can return it
                // when this chip is dropped.
                tagView.setTag(tagWidth);
                currLineWidth += tagWidth;

                //计算后判断是否需要换行
                //需要添加最后更多标记位置
                boolean isNeedAddMoreView = false;
                // On overflow a new line starts. Within maxLine the overflowing chip opens that
                // line on its own; past the cap this chip is not added and a more chip ends the
                // layout.
                if (currLineWidth > mathLineWidth) {
                    lineCount++;
                    if (lineCount > tagItem.maxLine) {
                        isNeedAddMoreView = true;
                    } else {
                        currLineWidth = tagWidth;
                    }
                }

                if (isNeedAddMoreView) {
                    TextView moreView = createMoreView();
                    // Example with a 1020px line, 336px chips and a 150px more chip: a fourth chip
                    // brings the line to 1344, dropping it gives 1008, and adding 36 + 150 gives
                    // 1194, which is too wide.
                    currLineWidth -= tagWidth;
                    currLineWidth += mathLineWidthMargin;
                    currLineWidth += BTViewUtils.measureTextViewWidth(moreView);
                    if (currLineWidth > mathLineWidth) {
                        int total = 0;
                        //最多尝试20多次
                        do {
                            if (currLineWidth <= mathLineWidth) {
                                break;
                            }
                            // In that example, removing one 336px chip brings the line to 858, so
                            // the loop stops. A return of -1 (no children, or a tag that is not a
                            // width) changes nothing, so only the 20-step cap ends the loop.
                            int width = removeLastViewWidth();
                            if (width > 0) {
                                currLineWidth -= width;
                            }
                            total++;
                            // The count is checked after each removal, so up to 21 views can be
                            // removed.
                            if (total > 20) {
                                break;
                            }
                        } while (true);
                    }
                    flowLayout.addView(moreView);
                    // The more chip is monitored with the track info of the tag that did not fit.
                    AliAnalytics.instance.monitorTimelineView(moreView, analyticsPage, tag.getLogTrackInfo());
                    // Once the cap is hit, the remaining tags are not examined.
                    break;
                } else {
                    //普通添加标签
                    AliAnalytics.instance.monitorTimelineView(tagView, analyticsPage, tag.getLogTrackInfo());
                    flowLayout.addView(tagView);
                }
            }
            //全部扫描添加后判断是否需要加更多按钮
            //更多按钮添加逻辑：
            //1. 未达到最大行数时直接显示
            //2. 已到最大行数时要看宽度是否够。不够的话要从后面移除标签，最多尝试20多次
            if (tagItem.hasMore) {
                TextView moreView = createMoreView();
                // When the loop broke early, lineCount is above maxLine, so neither branch runs
                // and no second more chip is added. Below the cap the more chip can go on a later
                // line, so its width is not checked.
                if (lineCount < tagItem.maxLine) {
                    flowLayout.addView(moreView);
                } else {
                    if (lineCount == tagItem.maxLine) {
                        // At the cap, currLineWidth still holds the last line's chips, so the more
                        // chip's margin and width are added to test whether it fits there.
                        currLineWidth += mathLineWidthMargin;
                        currLineWidth += BTViewUtils.measureTextViewWidth(moreView);
                        if (currLineWidth > mathLineWidth) {
                            int total = 0;
                            //最多尝试20多次
                            do {
                                if (currLineWidth <= mathLineWidth) {
                                    break;
                                }
                                int width = removeLastViewWidth();
                                if (width > 0) {
                                    currLineWidth -= width;
                                }
                                total++;
                                if (total > 20) {
                                    break;
                                }
                            } while (true);
                            flowLayout.addView(moreView);
                        } else {
                            flowLayout.addView(moreView);
                        }
                    }
                }
            }
            BTViewUtils.setViewVisible(flowLayout);
        } else {
            // Without tags the whole header is hidden.
            BTViewUtils.setViewGone(flowLayout);
        }
    }

    /**
     * Expands in place by relaying out with moreTagList appended after tagList. The FlowLayout's
     * current line becomes the new maxLine, and hasMore stays true only if a more view is showing
     * now. This mutates tagItem, moving moreTagList into tagList and clearing moreTagList.
     */
    public void update(FTTagItem tagItem, long babyId, String analyticsPage) {
        if (tagItem != null && tagItem.tagList != null && flowLayout != null) {
            // Read from the current layout before setInfo clears and rebuilds the children.
            int currentLine = flowLayout.getCurrentLine();
            boolean hasMore = false;
            int childCount = flowLayout.getChildCount();
            if (childCount > 0) {
                View view = flowLayout.getChildAt(childCount - 1);
                if (view != null) {
                    // An identity check against moreMarker. Tag chips hold Integer widths as their
                    // tags, so only a more chip matches.
                    if (view.getTag() == moreMarker) {
                        hasMore = true;
                    }
                }
            }
            // A new list is built, so the previous tagList object is not appended to.
            List<ActivityTag> tagAllList = new ArrayList<>(tagItem.tagList);
            if (tagItem.moreTagList != null) {
                tagAllList.addAll(tagItem.moreTagList);
            }
            tagItem.tagList = tagAllList;
            tagItem.moreTagList = null;
            tagItem.maxLine = currentLine;
            tagItem.hasMore = hasMore;
            setInfo(tagItem, babyId, analyticsPage);
        }
    }


    /**
     * 新增标签和更多逻辑
     */
    private TextView createTagView(ActivityTag activityTag) {
        int margin = BTScreenUtils.dp2px(getContext(), 12);
        MonitorTextView tagView = (MonitorTextView) LayoutInflater.from(getContext()).inflate(R.layout.timeline_tag_item_view, flowLayout, false);
        tagView.setText(activityTag.getTagName());
        tagView.setOnClickListener(new TagClickListener(false, activityTag));
        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 12dp left and top margins are the spacing that setInfo's width math accounts for.
        layoutParams.leftMargin = margin;
        layoutParams.topMargin = margin;
        tagView.setLayoutParams(layoutParams);
        return tagView;
    }

    private TextView createMoreView() {
        int margin = BTScreenUtils.dp2px(getContext(), 12);
        MonitorTextView moreView = (MonitorTextView) LayoutInflater.from(getContext()).inflate(R.layout.timeline_tag_item_view, flowLayout, false);
        moreView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_timeline_tag_down_arrow, 0);
        moreView.setBTText(getResources().getString(R.string.str_timeline_tag_more));
        moreView.setTag(moreMarker);
        moreView.setOnClickListener(new TagClickListener(true, null));
        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = margin;
        layoutParams.topMargin = margin;
        moreView.setLayoutParams(layoutParams);
        return moreView;
    }

    /**
     * Removes the last child and returns the width stored in its tag. It returns -1 when there are
     * no children or the tag is not an Integer, such as a more chip's marker; that failed cast is
     * caught and printed, and the view is still removed.
     */
    private int removeLastViewWidth() {
        if (flowLayout.getChildCount() > 0) {
            int lastLine = flowLayout.getChildCount() - 1;
            View lastLineView = flowLayout.getChildAt(lastLine);
            if (lastLineView != null) {
                flowLayout.removeView(lastLineView);
                try {
                    int lastWidth = (int) lastLineView.getTag();
                    return lastWidth;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }

    /**
     * Tap handler for the more view. It drops the last child, then appends up to 20 named tags
     * from tagList plus moreTagList, starting after the named tags already shown. If named tags
     * remain after that, it adds a new more view.
     */
    private void appendRemainingTags() {
        if (flowLayout == null) {
            return;
        }
        if (tagItem.tagList == null || tagItem.tagList.isEmpty()) {
            return;
        }
        int childCount = flowLayout.getChildCount();
        if (childCount > 0) {
            // The last child removed here is taken to be the tapped more chip.
            flowLayout.removeViewAt(childCount - 1);

            List<ActivityTag> allTagList = new ArrayList<>(tagItem.tagList);
            if (tagItem.moreTagList != null) {
                allTagList.addAll(tagItem.moreTagList);
            }

            //从已显示的标签之后开始追加
            int shownCount = childCount - 1;
            int startIndex = 0;
            while (startIndex < allTagList.size() && shownCount > 0) {
                ActivityTag shownTag = allTagList.get(startIndex);
                if (shownTag != null && !TextUtils.isEmpty(shownTag.getTagName())) {
                    shownCount--;
                }
                startIndex++;
            }
            int sectionSize = 0;
            int nextIndex = startIndex;
            // The do-while(false) body runs once. The break leaves only the for loop, with
            // nextIndex pointing just past the twentieth tag added.
            do {
                // With 30 named tags and 5 shown, the tags at indexes 5 to 24 are added and
                // nextIndex becomes 25. Indexes 25 to 29 then cause a new more chip to be added.
                for (int i = startIndex; i < allTagList.size(); i++) {
                    nextIndex = i + 1;
                    ActivityTag activityTag = allTagList.get(i);
                    if (activityTag != null && !TextUtils.isEmpty(activityTag.getTagName())) {
                        addTagView(activityTag);
                        sectionSize++;
                        //一次取20条更多tag
                        if (sectionSize >= 20) {
                            break;
                        }
                    }
                }
            } while (false);

            //如果没有全部加载完，则加一个更多按钮
            boolean hasRemaining = false;
            // Only named tags count as remaining, so trailing null or unnamed entries do not bring
            // back a more chip.
            for (int i = nextIndex; i < allTagList.size(); i++) {
                ActivityTag restTag = allTagList.get(i);
                if (restTag != null && !TextUtils.isEmpty(restTag.getTagName())) {
                    hasRemaining = true;
                    break;
                }
            }
            if (hasRemaining) {
                addMoreView();
            }
        }
    }

    /**
     * Builds the same chip as createTagView, but stores no width tag and does not register the
     * analytics monitor. The layout params are passed through addView.
     */
    private void addTagView(ActivityTag activityTag) {
        if (flowLayout != null) {
            int margin = BTScreenUtils.dp2px(getContext(), 12);
            MonitorTextView tagView = (MonitorTextView) LayoutInflater.from(getContext()).inflate(R.layout.timeline_tag_item_view, flowLayout, false);
            tagView.setText(activityTag.getTagName());
            tagView.setOnClickListener(new TagClickListener(false, activityTag));
            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = margin;
            layoutParams.topMargin = margin;
            flowLayout.addView(tagView, layoutParams);
        }
    }

    /**
     * Builds the same chip as createMoreView, including the moreMarker tag, and adds it to the
     * layout directly.
     */
    private void addMoreView() {
        if (flowLayout != null) {
            int margin = BTScreenUtils.dp2px(getContext(), 12);
            MonitorTextView moreView = (MonitorTextView) LayoutInflater.from(getContext()).inflate(R.layout.timeline_tag_item_view, flowLayout, false);
            moreView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_timeline_tag_down_arrow, 0);
            moreView.setBTText(getResources().getString(R.string.str_timeline_tag_more));
            moreView.setTag(moreMarker);
            moreView.setOnClickListener(new TagClickListener(true, null));
            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = margin;
            layoutParams.topMargin = margin;
            flowLayout.addView(moreView, layoutParams);
        }
    }

    /**
     * Logs a Click event under the page given to the last setInfo call.
     */
    private void logClick(String logTrackInfo) {
        AliAnalytics.logActivityV3(analyticsPage, "Click", logTrackInfo, null);
    }

    /**
     * One listener type serves both chip kinds. For a tag chip it reads the tag's URL, name, id
     * and track info once, when it is built.
     */
    class TagClickListener implements View.OnClickListener {
        private boolean isMoreButton;
        private String qbb6Url;
        private String tagName;
        private long tagId;
        private String logTrackInfo;

        TagClickListener(boolean isMoreButton, ActivityTag activityTag) {
            this.isMoreButton = isMoreButton;
            if (activityTag != null) {
                qbb6Url = activityTag.getQbb6Url();
                tagName = activityTag.getTagName();
                // A null tag id becomes 0.
                tagId = activityTag.getTagId() == null ? 0 : activityTag.getTagId();
                logTrackInfo = activityTag.getLogTrackInfo();
            }
        }

        @Override
        public void onClick(View v) {
            if (isMoreButton) {
                appendRemainingTags();
            } else {
                // Navigation needs a BTListBaseActivity host. With any other host, the tap is only
                // logged.
                if (activity instanceof BTListBaseActivity) {
                    // A non-empty qbb6Url takes priority over opening the tag list.
                    if (!TextUtils.isEmpty(qbb6Url)) {
                        ((BTListBaseActivity) activity).onQbb6Click(qbb6Url);
                    } else {
                        ActiListContainerActivity.startTimelineTagActivityList(activity,
                                babyId, tagId, tagName);
                    }
                }
                logClick(logTrackInfo);
            }
        }
    }
}
