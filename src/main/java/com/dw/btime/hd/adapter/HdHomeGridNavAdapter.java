/*
 * Feeds a grid of home navigation entries. getView inflates or reuses a cell and binds an
 * HdHomeNavItem through a NavItemViewHolder stored in the view's tag. It then registers the cell
 * with AliAnalytics under the given page name. Each holder sizes its cell from the screen width
 * once, when it is created. It loads the entry's first file as the icon through an image target
 * kept in the holder.
 */
package com.dw.btime.hd.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.CollectionUtils;
import com.dw.btime.hd.R;
import com.dw.btime.hd.item.HdHomeNavItem;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.SimpleITarget;

import java.util.List;

public class HdHomeGridNavAdapter extends BaseAdapter {

    /**
     * Held by reference as passed in; null counts as an empty grid.
     */
    private List<HdHomeNavItem> navItems;

    private Context context;
    private String trackPage;

    public HdHomeGridNavAdapter(List<HdHomeNavItem> navItems, Context context, String trackPage) {
        this.navItems = navItems;
        this.context = context;
        this.trackPage = trackPage;
    }

    @Override
    public int getCount() {
        return CollectionUtils.isNullOrEmpty(navItems) ? 0 : navItems.size();
    }

    @Override
    public BaseItem getItem(int position) {
        // Returns null for positions outside the list, and getView then produces no view.
        return (navItems != null && position >= 0 && position < navItems.size()) ? navItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseItem item = getItem(position);
        if (item instanceof HdHomeNavItem) {
            // A new cell gets a holder stored in its tag, and a recycled cell reuses that tag.
            // Every convertView passed back must therefore come from this adapter.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_hd_home_navigation, parent, false);
                NavItemViewHolder viewHolder = new NavItemViewHolder(convertView);
                viewHolder.bind((HdHomeNavItem) item);
                convertView.setTag(viewHolder);
            } else {
                NavItemViewHolder viewHolder = (NavItemViewHolder) convertView.getTag();
                viewHolder.bind((HdHomeNavItem) item);
            }
            // Tracking info comes from the same entry that was just bound.
            String trackInfo = BaseItem.getLogTrackInfo(navItems.get(position));
            AliAnalytics.instance.monitorHDView(convertView, trackPage, trackInfo);
            return convertView;
        } else {
            return null;
        }
    }

    /**
     * Caches the cell's views and sizes its root layout once per inflated cell.
     */
    static class NavItemViewHolder {
        private LinearLayout rootLayout;
        private TextView titleView;
        private ImageView iconView;

        public NavItemViewHolder(View view) {
            rootLayout = view.findViewById(R.id.ll_nav_root);
            iconView = view.findViewById(R.id.iv_hd_nav_icon);
            titleView = view.findViewById(R.id.tv_hd_nav_title);
            // Four cells share the screen width minus 62dp. For example, a 1080px screen where
            // 62dp is 186px gives (1080-186)/4 = 223 after integer division.
            int mWidth = ((BTScreenUtils.getScreenWidth(view.getContext()) - BTScreenUtils.dp2px(view.getContext(), 62.0f)) / 4);
            ViewGroup.LayoutParams layoutParams = rootLayout.getLayoutParams();
            layoutParams.width = mWidth;
            // Height is the width divided by 0.8666667, so a width of 223 gives about 257 after
            // truncation.
            layoutParams.height = (int) (mWidth / 0.8666667f);
            rootLayout.setLayoutParams(layoutParams);
        }

        public void bind(HdHomeNavItem item) {
            if (item != null) {
                titleView.setText(TextUtils.isEmpty(item.getTitle()) ? "" : item.getTitle());
                FileItem fileItem = null;
                // Only the first file is used, and it gets the icon dimension as both display
                // width and display height before loading.
                if (CollectionUtils.notEmpty(item.fileItemList)) {
                    fileItem = item.fileItemList.get(0);
                    Context mContext = iconView.getContext();
                    fileItem.displayWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.hd_home_nav_icon_wh);
                    fileItem.displayHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.hd_home_nav_icon_wh);
                }
                // Also called when the entry has no files, in which case fileItem is null.
                ImageLoaderUtil.loadImage(iconView.getContext(), fileItem, iconTarget);
            }

        }

        /**
         * Each holder has its own target, so a load result lands in that holder's icon view.
         */
        private SimpleITarget<Drawable> iconTarget = new SimpleITarget<Drawable>() {
            @Override
            public void loadResult(Drawable result, int method) {
                showIcon(result, method);
            }

            public void showIcon(Drawable showDrawable, int method) {
                // A null result sets a transparent drawable, so a recycled cell does not keep the
                // previous entry's image.
                if (showDrawable != null) {
                    iconView.setImageDrawable(showDrawable);
                } else {
                    iconView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            }
        };
    }
}
