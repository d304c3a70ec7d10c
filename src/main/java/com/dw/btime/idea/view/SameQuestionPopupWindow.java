/*
 * Shows a list of question entries in an overlay panel that slides in and out with animations and
 * reports taps to one listener. show() turns each non-null QuestionData into a type-1
 * SameQuestionItem and hands the list to the inner adapter, then makes the view visible and starts
 * the show animation. hide() only starts the hide animation, whose end callback sets the view to
 * GONE. Child views and animations are looked up in onFinishInflate, so the view must be inflated
 * from a layout containing btn_add_des and list before show or hide is called. The adapter and
 * item list are dropped on detach and rebuilt by the next non-empty show.
 */
package com.dw.btime.idea.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.idea.QuestionData;
import com.dw.btime.idea.adapter.holder.SameQuestionHolder;
import com.dw.btime.idea.item.SameQuestionItem;
import com.dw.btime.parent.R;

import java.util.ArrayList;
import java.util.List;

public class SameQuestionPopupWindow extends RelativeLayout {
    /**
     * One list object is reused across shows: refreshItems clears and refills it, and detach sets
     * it to null.
     */
    private List<BaseItem> items;
    /**
     * Created on the first non-empty show; type 1 is the only view type it builds holders for.
     */
    private SameQuestionAdapter adapter;
    private RecyclerListView listView;
    private View addDesView;
    /**
     * Kept for the layout manager; cleared in onDetachedFromWindow.
     */
    private Context context;
    private Animation showAnimation;
    private Animation hideAnimation;
    /**
     * Passed to analytics for every bound row, so row exposure is logged against this page name.
     */
    private String pageNameWithId;

    /**
     * Typed as the nested OnClickListener declared below, which hides View.OnClickListener, so
     * setOnClickListener overloads rather than replaces View's own click setter; both callbacks
     * are skipped while it is null.
     */
    private OnClickListener listener;
    public SameQuestionPopupWindow(Context context) {
        super(context);
        this.context = context;
    }

    public SameQuestionPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SameQuestionPopupWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    public void setPageNameWithId(String pageNameWithId) {
        this.pageNameWithId = pageNameWithId;
    }

    public String getPageNameWithId() {
        return pageNameWithId;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The add-description button forwards straight to the listener; taps before a listener is
        // set are ignored.
        addDesView = findViewById(R.id.btn_add_des);
        addDesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddDesClick();
                }
            }
        });
        listView = findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int j) {
                if (adapter == null) return;
                // The index is checked against the adapter's current count before lookup, so a
                // click arriving after detach (adapter null) or after a shorter refresh does
                // nothing.
                if (j < 0 || j >= adapter.getItemCount()) return;
                BaseItem item = adapter.getItem(j);
                if (item == null) return;
                // Only type-1 rows react; the cast holds because refreshItems builds every type-1
                // item as a SameQuestionItem.
                switch (item.itemType) {
                    case 1:
                        SameQuestionItem sameQuestionItem = (SameQuestionItem) item;
                        if (sameQuestionItem != null && listener != null) {
                            listener.onJump(sameQuestionItem.qbb6Url, sameQuestionItem.logTrackInfoV2);
                        }
                        break;
                }
            }
        });
        showAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.idea_same_question_show);
        hideAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.idea_same_question_hide);
        // Visibility goes to GONE only when the hide animation ends, so the panel stays drawn
        // while it animates out and isShown still returns true during that time.
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void show(List<QuestionData> datas) {
        // Items are refreshed before the view becomes visible so the first animated frame already
        // shows the new list.
        refreshItems(datas);
        setVisibility(View.VISIBLE);
        startAnimation(showAnimation);
    }

    public void hide() {
        startAnimation(hideAnimation);
    }

    @Override
    public boolean isShown() {
        return getVisibility() == View.VISIBLE;
    }

    private void refreshItems(List<QuestionData> datas) {
        // Null or empty input returns without clearing anything, e.g. show(emptyList) after
        // showing three questions still lists those three.
        if (datas != null && !datas.isEmpty()) {
            if (items == null) {
                items = new ArrayList<BaseItem>();
            } else {
                items.clear();
            }

            for (int i = 0; i < datas.size(); i++) {
                QuestionData data = datas.get(i);
                // Null entries are skipped, so row positions can differ from indices in datas: [a,
                // null, b] yields two rows.
                if (data != null) {
                    SameQuestionItem item = new SameQuestionItem(1, data);
                    items.add(item);
                }
            }

            // The first refresh creates the adapter and attaches it to listView; later ones pass
            // the same list object again and redraw every row.
            if (adapter == null) {
                adapter = new SameQuestionAdapter(listView);
                adapter.setItems(items);
                listView.setAdapter(adapter);
            } else {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Nulling these lets the next show recreate the adapter and list; the layout manager built
        // from context stays on listView.
        adapter = null;
        items = null;
        context = null;
    }

    class SameQuestionAdapter extends BaseRecyclerAdapter {
        SameQuestionAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
            super.onViewAttachedToWindow(holder);
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseRecyclerHolder holder = null;
            // Only view type 1 gets a holder; any other type returns null.
            if (viewType == 1) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.idea_same_question_item, parent, false);
                holder = new SameQuestionHolder(v);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, final int position) {
            super.onBindViewHolder(holder, position);
            int type = getItemViewType(position);
            BaseItem item = getItem(position);
            if (type == 1) {
                SameQuestionItem sameQuestionItem = (SameQuestionItem) item;
                ((SameQuestionHolder) holder).setInfo(sameQuestionItem);
            }
            // Every bound row, whatever its type, is registered for exposure tracking with the
            // page name, the item's track info and its ad track list.
            String trackInfo = BaseItem.getLogTrackInfo(item);
            List<AdTrackApi> adTrackApiList = BaseItem.getAdTrackApiList(item);
            AliAnalytics.instance.monitorParentView(holder.itemView, getPageNameWithId(), trackInfo, adTrackApiList);
        }

    }

    /**
     * Callbacks for the add-description button and for a tapped question row, which passes its
     * qbb6Url and logTrackInfoV2.
     */
    public interface OnClickListener {
        void onAddDesClick();
        void onJump(String url, String logTrackInfoV2);
    }
}
