/*
 * A ConstraintLayout row that shows a title, a subtitle and up to three recommended goods, each
 * drawn by a ParentRecommendTagItemView. onFinishInflate finds the child views and gives the three
 * item views a rounded corner and a square image size. setInfo depends on that having run; it
 * binds the titles, the divider and the item slots from a PtMallBabySubRecommend. Each shown item
 * gets exposure monitoring and a click listener through bindTrackClick. A click opens the item's
 * inner URL through onQbb6Click and logs a click event, using the page name and level that setInfo
 * stored.
 */
package com.dw.btime.common.adapter.holder.necessary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.parenting.PtMallBabyRecommendDetail;
import com.dw.btime.dto.parenting.PtMallBabySubRecommend;
import com.dw.btime.parent.R;
import com.dw.btime.qbburl.Qbb6UrlHelper;

import java.util.HashMap;
import java.util.List;

public class ParentNecessaryItemView extends ConstraintLayout {
    private TextView mainTitleView;
    private TextView subTitleView;
    private ParentRecommendTagItemView firstItemView;
    private ParentRecommendTagItemView secondItemView;
    private ParentRecommendTagItemView thirdItemView;
    private View dividerView;

    private int goodImageSize;
    /**
     * Starts as the shared AliAnalytics.instance; setInfo swaps it only when given a non-null
     * instance, so a null argument keeps the previous one.
     */
    private AliAnalytics analytics = AliAnalytics.instance;

    /**
     * Set by setInfo and read later. handleInnerClick reads pageName when the click happens, while
     * pageLevel is copied into the tracking map when the item is bound.
     */
    private String pageName;
    private String pageLevel;

    public ParentNecessaryItemView(Context context) {
        super(context);
    }

    public ParentNecessaryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParentNecessaryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mainTitleView = findViewById(R.id.parent_necessary_cell_main_title);
        subTitleView = findViewById(R.id.parent_necessary_cell_subtitle);
        firstItemView = findViewById(R.id.parent_necessary_cell_item_1);
        secondItemView = findViewById(R.id.parent_necessary_cell_item_2);
        thirdItemView = findViewById(R.id.parent_necessary_cell_item_3);
        dividerView = findViewById(R.id.parent_necessary_cell_line);

        // Read once and used twice: for the on-screen image size and as the display width passed
        // to each item's setInfo.
        goodImageSize = getResources().getDimensionPixelOffset(R.dimen.parent_necessary_good_size);

        // Converts 4dp to pixels so the corner radius looks the same on every screen density.
        int corner = BTScreenUtils.dp2px(getContext(), 4F);
        firstItemView.setCorner(corner);
        secondItemView.setCorner(corner);
        thirdItemView.setCorner(corner);

        firstItemView.resizeImg(goodImageSize);
        secondItemView.resizeImg(goodImageSize);
        thirdItemView.resizeImg(goodImageSize);
    }

    /**
     * The page name, page level and analytics are stored before the null check, so even a call
     * with null data updates them. A null data leaves the previously bound titles and items on
     * screen.
     */
    public void setInfo(PtMallBabySubRecommend data, boolean isLastPos, String pageName, String pageLevel, AliAnalytics aliAnalytics) {
        if (aliAnalytics != null) {
            analytics = aliAnalytics;
        }
        this.pageName = pageName;
        this.pageLevel = pageLevel;
        if (data == null) {
            return;
        }

        // Only the last row in a list hides its divider, so there is no trailing line after the
        // final group.
        if (isLastPos) {
            DWViewUtils.setViewInVisible(dividerView);
        } else {
            DWViewUtils.setViewVisible(dividerView);
        }

        DWViewUtils.setTextView(mainTitleView, data.getTitle());
        DWViewUtils.setTextView(subTitleView, data.getSubTitle());
        List<PtMallBabyRecommendDetail> list = data.getBabyRecommendDetailDTOList();
        // A null list leaves the item slots exactly as the previous bind left them.
        if (list != null) {
            // The size decides how many slots are filled. With 2 entries, the first two are shown
            // and the third is hidden. With 5 entries, the default branch shows the first three
            // and ignores the rest.
            switch (list.size()){
                case 0:
                    DWViewUtils.setViewInVisible(firstItemView);
                    DWViewUtils.setViewInVisible(secondItemView);
                    DWViewUtils.setViewInVisible(thirdItemView);
                    break;
                case 1:
                    DWViewUtils.setViewVisible(firstItemView);
                    DWViewUtils.setViewInVisible(secondItemView);
                    DWViewUtils.setViewInVisible(thirdItemView);

                    firstItemView.setInfo(list.get(0), goodImageSize);
                    bindTrackClick(firstItemView, list.get(0), list.get(0).getLogTrackInfo());

                    break;
                case 2:

                    DWViewUtils.setViewVisible(firstItemView);
                    DWViewUtils.setViewVisible(secondItemView);
                    DWViewUtils.setViewInVisible(thirdItemView);

                    firstItemView.setInfo(list.get(0), goodImageSize);
                    secondItemView.setInfo(list.get(1), goodImageSize);

                    bindTrackClick(firstItemView, list.get(0), list.get(0).getLogTrackInfo());
                    bindTrackClick(secondItemView, list.get(1), list.get(1).getLogTrackInfo());

                    break;
                case 3:
                // Any size above three lands here, so only indexes 0 to 2 are ever read.
                default:

                    DWViewUtils.setViewVisible(firstItemView);
                    DWViewUtils.setViewVisible(secondItemView);
                    DWViewUtils.setViewVisible(thirdItemView);

                    firstItemView.setInfo(list.get(0), goodImageSize);
                    secondItemView.setInfo(list.get(1), goodImageSize);
                    thirdItemView.setInfo(list.get(2), goodImageSize);

                    bindTrackClick(firstItemView, list.get(0), list.get(0).getLogTrackInfo());
                    bindTrackClick(secondItemView, list.get(1), list.get(1).getLogTrackInfo());
                    bindTrackClick(thirdItemView, list.get(2), list.get(2).getLogTrackInfo());

                    break;
            }
        }
    }

    /**
     * A null detail returns early, so the view keeps any click listener and monitoring from an
     * earlier bind. The same map is given to the exposure monitor and captured by the click
     * lambda.
     */
    private void bindTrackClick(final View view, final PtMallBabyRecommendDetail data, final String logTrackInfo) {
        if (null == data) {
            return;
        }
        final HashMap<String, String> ut = new HashMap<>();
        ut.put("Page_Level", pageLevel);
        analytics.monitorMallView(view, pageName, logTrackInfo, ut);

        // The URL is captured when the item is bound, so the click opens this detail's link even
        // if the row is rebound to other data later.
        final String innerUrl =  data.getInnerUrl();
        view.setOnClickListener(v -> handleInnerClick(innerUrl, logTrackInfo, ut, v));
    }

    /**
     * Navigation runs first and the click is logged afterwards, tagged with the current pageName
     * and the level captured at bind time.
     */
    private void handleInnerClick(String url, String logTrackInfo, HashMap<String, String> ut, View view) {
        onQbb6Click(getContext(), url);
        AliAnalytics.logMallV3(pageName, "Click", logTrackInfo, ut);
    }


    /**
     * Static so that other code can reuse it. A BaseActivity context handles the URL itself; any
     * other context builds a Qbb6UrlHelper request with title type 0 and needToWeb set.
     */
    public static void onQbb6Click(Context context, String url) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).onQbb6Click(url);
        } else {
            Qbb6UrlHelper.getInstance().from(context).setUrl(url).setTitleType(0).needToWeb(true).start();
        }
    }
}
