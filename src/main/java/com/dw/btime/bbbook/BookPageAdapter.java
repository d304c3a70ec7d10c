/*
 * Pager adapter for a book made of up to three fixed pages from an ImgPageSet plus a list of
 * BookPageData pages. The first fixed page goes at position 0, the second at 1 and the third at
 * the last position, with the data pages between them. specialPageCount counts the fixed pages
 * present and is added to the data list size in getCount. setBabyName and setStartTimeAndEndTime
 * rewrite JSON text layers of the second fixed page. Destroyed BookPageViews are kept in a recycle
 * list and reused, and POSITION_NONE makes the pager rebuild every page on a data change.
 */
package com.dw.btime.bbbook;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.viewpager.widget.PagerAdapter;

import com.dw.btime.R;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.img.ImgLayer;
import com.dw.btime.dto.img.ImgPage;
import com.dw.btime.dto.img.ImgPageSet;
import com.dw.btime.dto.img.TextLayerData;
import com.dw.btime.mall.bbbook.BookPageData;
import com.dw.core.utils.TimeUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public abstract class BookPageAdapter extends PagerAdapter implements BookPageView.OnLayerDeleteClickListener {

    /**
     * Fixed pages taken in order from the page set; each stays null when the set has fewer pages.
     */
    private ImgPage firstPage, secondPage, thirdPage;
    private List<BookPageData> pageDataList;
    private Context context;
    private BBBookMakeEngine makeEngine;
    private List<BookPageView> recycledViews;
    private BookSpecialView frontSpecialView, secondSpecialView, lastSpecialView;
    /**
     * Number of fixed pages present, from 0 to 3.
     */
    private int specialPageCount = 0;
    private boolean deletable;
    private boolean readOnly;

    BookPageAdapter(Context context, ImgPageSet imgPageSet, BBBookMakeEngine engine, boolean readOnly) {
        this.context = context;
        this.makeEngine = engine;
        recycledViews = new ArrayList<>();
        this.readOnly = readOnly;
        this.deletable = !readOnly;
        if (imgPageSet != null) {
            ArrayList<ImgPage> pages = imgPageSet.getImgPageList();
            // E.g. a set of two pages fills firstPage and secondPage and gives a count of 2, so
            // there is no trailing fixed page.
            if (pages != null && !pages.isEmpty()) {
                int size = pages.size();
                firstPage = pages.get(0);
                ++specialPageCount;
                if (size > 1) {
                    secondPage = pages.get(1);
                    ++specialPageCount;
                }
                if (size > 2) {
                    thirdPage = pages.get(2);
                    ++specialPageCount;
                }
            }
        }
    }


    /**
     * Layer index 1 of the second page holds TextLayerData JSON; its content is replaced with the
     * formatted growth book title and serialized back into the layer.
     */
    public void setBabyName(String babyName) {
        if (secondPage != null) {
            ArrayList<ImgLayer> layers = secondPage.getImgLayerList();
            if (layers.size() > 1) {
                ImgLayer layer = layers.get(1);
                String data = layer.getData();
                if (!TextUtils.isEmpty(data)) {
                    TextLayerData textData = null;
                    try {
                        Gson gson = GsonUtil.createGson();
                        textData = gson.fromJson(data, TextLayerData.class);
                    } catch (Exception e) {
                    }
                    if (textData != null) {
                        textData.setContent(context.getString(R.string.whos_growth_book, babyName));
                    }
                    layer.setData(GsonUtil.createGson().toJson(textData));

                }
            }
        }
    }

    /**
     * Layer index 2 of the second page gets the period text, with both times formatted as
     * "yyyy.MM".
     */
    public void setStartTimeAndEndTime(long startTime, long endTime) {
        if (secondPage != null) {
            ArrayList<ImgLayer> layers = secondPage.getImgLayerList();
            if (layers.size() > 2) {
                ImgLayer layer = layers.get(2);
                String data = layer.getData();
                if (!TextUtils.isEmpty(data)) {
                    TextLayerData textData = null;
                    try {
                        Gson gson = GsonUtil.createGson();
                        textData = gson.fromJson(data, TextLayerData.class);
                    } catch (Exception e) {
                    }
                    if (textData != null) {
                        String startTimeFormat = TimeUtils.getDateFormat(startTime, "yyyy.MM");
                        String endTimeFormat = TimeUtils.getDateFormat(endTime, "yyyy.MM");
                        textData.setContent(context.getString(R.string.growth_book_period, startTimeFormat, endTimeFormat));
                    }
                    layer.setData(GsonUtil.createGson().toJson(textData));

                }
            }
        }
    }

    public int getAddCount() {
        return specialPageCount;
    }

    void setPageData(List<BookPageData> pageDataList) {
        this.pageDataList = pageDataList;
    }

    @Override
    public int getCount() {
        return pageDataList == null ? specialPageCount : pageDataList.size() + specialPageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object returned by instantiateItem is the view itself.
        return view.equals(object);
    }


    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        int count = getCount();
        // Fixed pages are checked first: position 0, then 1, then the last position. The three
        // special views are cached in fields and re-rendered each time.
        if (position == 0 && firstPage != null) {
            if (frontSpecialView == null) {
                frontSpecialView = new BookSpecialView(context);
            }

            frontSpecialView.setTag(0);
            frontSpecialView.render(firstPage);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(frontSpecialView, lp);
            return frontSpecialView;
        } else if (position == 1 && secondPage != null) {
            if (secondSpecialView == null) {
                secondSpecialView = new BookSpecialView(context);
            }
            secondSpecialView.setTag(1);
            secondSpecialView.render(secondPage);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(secondSpecialView, lp);
            return secondSpecialView;
        } else if (position == count - 1 && thirdPage != null) {
            if (lastSpecialView == null) {
                lastSpecialView = new BookSpecialView(context);
            }
            lastSpecialView.setTag(position);
            lastSpecialView.render(thirdPage);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(lastSpecialView, lp);
            return lastSpecialView;
        }
        // Data pages follow at most two leading fixed pages. E.g. 3 fixed pages and 5 data pages
        // give a count of 8: position 2 maps to index 0, position 6 to index 4, and position 7 is
        // the third page.
        int index = position - Math.min(specialPageCount, 2);
        BookPageView view;
        // The delete flag and fonts are set only on new views; recycled views keep the ones they
        // were created with.
        if (recycledViews != null && !recycledViews.isEmpty()) {
            view = recycledViews.remove(0);
        } else {
            view = new BookPageView(context);
            view.enableDelete(deletable);
            view.setDateFontFile(makeEngine.getDateFont());
            view.setAgeFontFile(makeEngine.getAgeFont());
            view.setDesFontFile(makeEngine.getDesFont());
        }
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setTag(position);
        view.updateBookPge(pageDataList.get(index));
        // Read-only books get no delete listener, so deletes never reach this adapter.
        if (!readOnly) {
            view.setOnLayerDeleteClickListener(this);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only views still attached are removed. Only BookPageViews go back to the recycle list,
        // since the fixed-page views are already kept in fields.
        if (object instanceof View) {
            View view = (View) object;
            ViewParent parent = view.getParent();
            if (parent != null) {
                container.removeView(view);
                if (recycledViews != null) {
                    if (object instanceof BookPageView)
                        recycledViews.add((BookPageView) object);
                }
            }
        }
    }

}
