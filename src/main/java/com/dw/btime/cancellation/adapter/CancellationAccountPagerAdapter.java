/*
 * Builds ViewPager pages from WarningItemInfo entries. Each page is inflated from one layout and
 * added to the container, and destroyItem removes it again. Type 2 pages show a confirm button and
 * an HTML title, type 1 pages show save and delete buttons, and other types keep the bare layout.
 * Button taps reach the OperateListener only if one is set. When type 2 text is long, the page's
 * views are hidden and adjustWarningLayout waits for layout passes, caps the title's line count
 * and then shows them again.
 */
package com.dw.btime.cancellation.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.dw.btime.R;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.dto.cancellation.WarningItemInfo;

import java.util.List;

public class CancellationAccountPagerAdapter extends PagerAdapter {
    private Context context;
    private List<WarningItemInfo> items;
    private final String logTag = "CancellationAccountPagerAdapter";
    private OperateListener listener;

    public CancellationAccountPagerAdapter(Context c, List<WarningItemInfo> items) {
        this.context = c;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page is keyed by its own root view, which instantiateItem returns.
        return view == o;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = View.inflate(context, R.layout.cancellaction_account_satement_view, null);

        final WarningItemInfo item = (WarningItemInfo) getItem(position);
        if(item.getType()==2) {
            final Button button = view.findViewById(R.id.btn_save);
            button.setText(context.getString(R.string.str_cancellation_confirm));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   if(listener!=null){
                       listener.confirmOnClickLister();
                   }
                }
            });
            final MonitorTextView titleView = (MonitorTextView) view.findViewById(R.id.tv_title);
            // The length test counts the characters of the raw HTML source, tags included, not the
            // rendered text. A 201-character source therefore triggers the adjustment even when
            // much of it is markup.
            if (!TextUtils.isEmpty(item.getContent())) {

                titleView.setBTText(Html.fromHtml(item.getContent()));
                final int count = item.getContent().length();

                if (count > 200) {
                    BTLog.d(logTag, "the text count :" + count);
                    final ImageView warningView = (ImageView) view.findViewById(R.id.iv_warning);
                    // INVISIBLE is used rather than GONE so that these views still take part in
                    // layout and get measured, while the title stays hidden until its line limit
                    // is set.
                    warningView.setVisibility(View.INVISIBLE);
                    button.setVisibility(View.INVISIBLE);
                    titleView.setVisibility(View.INVISIBLE);
                    adjustWarningLayout(view, button, titleView,warningView);
                }
            }
        }else if(item.getType()==1){
            final Button button = view.findViewById(R.id.btn_save);
            final Button deleteButton = view.findViewById(R.id.btn_delete);
            deleteButton.setVisibility(View.VISIBLE);
            final MonitorTextView titleView = (MonitorTextView) view.findViewById(R.id.tv_title);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.saveOnClickLister();
                    }
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.deleteOnClickLister();
                    }
                }
            });
            // Null or empty content leaves the title as the layout defines it.
            if (!TextUtils.isEmpty(item.getContent())) {
                titleView.setBTText(Html.fromHtml(item.getContent()));
            }
        }
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public Object getItem(int position) {
        // A null list or a position out of range returns null instead of throwing.
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }
    /**
     * Only the list reference is replaced here. The pager shows the new pages after
     * notifyDataSetChanged is called.
     */
    public void setItems(List<WarningItemInfo> infos) {
        BTLog.d(logTag,"infos is null :"+(infos==null));
        this.items=infos;
    }

    public interface OperateListener{
        public void saveOnClickLister();
        public void deleteOnClickLister();
        public void confirmOnClickLister();
    }

    public void setListener(OperateListener listener) {
        this.listener = listener;
    }
    /**
     * Works in two posted steps. The first step runs after a layout pass, records the container's
     * measured height and caps the title at 12 lines if the button has measured 0. It then posts
     * the second step, which caps the title at 10 lines when the stored height minus 180dp minus
     * the title's height leaves less than 45dp. After that the three views are made visible.
     */
    private  void adjustWarningLayout(final View container, final View button, final View titleView, final View warningView){
        container.post(new Runnable() {
            @Override
            public void run() {
                try {
                    final int measuredHeight = container.getMeasuredHeight();
                    final int b = button.getMeasuredHeight();
                    if (b == 0) {
                        TextView contentTV = (TextView) titleView;
                        contentTV.setMaxLines(12);
                    }
                    button.post(new Runnable() {
                        @Override
                        public void run() {
                            int btnHeight = button.getMeasuredHeight();
                            BTLog.d(logTag, "after button:" + btnHeight);
                            // Worked example: a 600dp container with a 390dp title gives 600 − 180
                            // − 390 = 30dp, which is under 45dp, so the title is cut to 10 lines.
                            // measuredHeight is the value captured in the first step.
                            if ((measuredHeight - BTScreenUtils.dp2px(context, 180) - titleView.getMeasuredHeight()) < BTScreenUtils.dp2px(context, 45)) {
                                TextView contentTV = (TextView) titleView;
                                contentTV.setMaxLines(10);
                            }
                            button.setVisibility(View.VISIBLE);
                            titleView.setVisibility(View.VISIBLE);
                            warningView.setVisibility(View.VISIBLE);
                        }
                    });
                }catch (Exception e){
                    BTLog.e(logTag, e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }
}
