/*
 * Shows a list of title buttons in a popup, reports the tapped button's target URL to a listener,
 * and then closes. initData must run after construction and before the popup is shown. It filters
 * the buttons and builds both the visible titles and a parallel list of buttons that maps a tap
 * back to its URL. The listener should be set before any tap, since onItemClick calls it directly.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.dto.msg.MsgTitleButtonItem;
import com.dw.core.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class B4PopWindow extends PopupWindow {

    private View contentView;
    private Context context;
    private ListViewAdaptWidth listView;
    private List<String> menuItems;
    private ScriptionB4ItemView.OnB4ClickListener clickListener;

    private int offsetX;
    private int offsetY;

    public B4PopWindow(Context context) {
        this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Focusable and outside-touchable, so the popup takes input and closes on taps outside it. A
     * background drawable is set because PopupWindow relies on one to handle outside touches on
     * older Android versions.
     */
    public B4PopWindow(Context context, int width, int height) {
        this.context = context;
        this.setWidth(width);
        this.setHeight(height);
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
        contentView = LayoutInflater.from(context).inflate(R.layout.popwindow_b4_menu_layout, null);
        this.setContentView(contentView);
        offsetX = ScreenUtils.dp2px(context, 20.0F);
        offsetY = ScreenUtils.dp2px(context, 40.0F);
    }

    public void setB4MenuItemClickListener(ScriptionB4ItemView.OnB4ClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Null entries are dropped from both lists, so menuItems and shownButtons keep the same length
     * and index i in one matches index i in the other. Example: buttons [A, null, B] give titles
     * [A, B], and tapping position 1 sends B's target URL. A null or empty array gives an empty
     * menu.
     */
    public void initData(final MsgTitleButtonItem[] buttons) {

        listView = (ListViewAdaptWidth) contentView.findViewById(R.id.title_list);

        menuItems = new ArrayList<String>();
        final List<MsgTitleButtonItem> shownButtons = new ArrayList<MsgTitleButtonItem>();
        if (buttons != null && buttons.length > 0) {
            for (int i = 0; i < buttons.length; i++) {
                if (buttons[i] == null) {
                    continue;
                }
                menuItems.add(buttons[i].getTitle());
                shownButtons.add(buttons[i]);
            }
        }

        MenuItemAdapter adapter = new MenuItemAdapter(menuItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is bounds-checked against the shown buttons before it is
                // used. Null buttons were left out of the menu, so they cannot be tapped.
                final int count=shownButtons.size();
                if(count>0 && position<count && position>=0){
                    String targetUrl = shownButtons.get(position).getTargetQbb6url();
                    clickListener.onB4OperationItemViewClick(targetUrl);
                }
                // The popup closes after every tap, including one outside the checked range.
                dismiss();
            }
        });
    }


    class MenuItemViewHolder {
        public TextView menuText;

        private MenuItemViewHolder() {}
    }


    /**
     * items is the list handed in by initData, the same object as menuItems, so getItem and
     * getView read the same data.
     */
    class MenuItemAdapter extends BaseAdapter {
        List<String> items;

        public MenuItemAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return menuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            MenuItemViewHolder viewHolder = null;
            if (contentView == null) {
                contentView = LayoutInflater.from(context).inflate(R.layout.item_b4_popwindow_layout, null);
                viewHolder = new MenuItemViewHolder();
                viewHolder.menuText = (TextView) contentView.findViewById(R.id.tvMenu);
                contentView.setTag(viewHolder);
            } else {
                viewHolder = (MenuItemViewHolder) contentView.getTag();
            }
            viewHolder.menuText.setText(items.get(position));
            return contentView;
        }
    }
}
