/*
 * Shows a three-row list of permission levels, lets the user pick one, and returns the pick to the
 * caller. onCreate reads the starting choice from the "code" extra into selectedItem, builds
 * options from string resources and binds the inner adapter, which reads both fields straight from
 * the enclosing activity. A row tap replaces selectedItem and refreshes the list so the check icon
 * moves. The title bar's left item and the back key both finish with RESULT_OK and put
 * selectedItem under "select_guardian_item", even when the user changed nothing.
 */
package com.dw.btime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.life.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class GuardianList extends BaseActivity {
    private ListView listView;
    private GuardianAdapter adapter;
    private List<String> options;
    private String selectedItem;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This may be null when the caller sends no extra; then no row shows the check icon until
        // the user taps one.
        selectedItem = getIntent().getStringExtra("code");
        setContentView(R.layout.guadian_list);
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("select_guardian_item", selectedItem);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        titleBar.setTitleText(R.string.str_relationshiplist_authority);

        // The order here fixes the row order, and getView compares each row's text with these same
        // resources to pick its explanation, so both places must name the same strings.
        options = new ArrayList<>();
        options.add(getResources().getString(R.string.str_relationshiplist_right_all));
        options.add(getResources().getString(R.string.str_relationshiplist_right_write));
        options.add(getResources().getString(R.string.str_relationshiplist_right_read_only));

        listView = (ListView) findViewById(R.id.list);
        adapter = new GuardianAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (adapter == null){
                    return;
                }
                // The position the ListView passes counts header views, so they are subtracted to
                // get the options index; getItem returns null outside 0..size-1, and the isEmpty
                // check then ignores the tap.
                String option = (String) adapter.getItem(position - listView.getHeaderViewsCount());
                if (!TextUtils.isEmpty(option)){
                    selectedItem = option;
                   if (null != adapter){
                       // Refreshing rebinds every visible row, so the icon leaves the old choice
                       // and appears on the new one.
                       adapter.notifyDataSetChanged();
                   }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // This gives the same result as the title bar's left item, so either way out hands back
        // the current choice.
        Intent intent = new Intent();
        intent.putExtra("select_guardian_item", selectedItem);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the adapter and dropping the list releases the views and strings with the
        // activity; getCount and getItem treat a null options as empty.
        if (listView != null) {
            listView.setAdapter(null);
            listView = null;
        }
        adapter = null;
        if (options != null) {
            options.clear();
            options = null;
        }
    }

    @Override
    public String getPageName() {
        return "Guardian_List";
    }

    class ViewHolder2 {
        TextView nameView;
        View    divider;
        TextView explainView;
        ImageView selectIcon;
    }

    class GuardianAdapter extends BaseAdapter {
        private Context context;

        GuardianAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return options == null ? 0 : options.size();
        }

        @Override
        public Object getItem(int position) {
            if (options != null && position >= 0 && position < options.size()) {
                return options.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows are told apart only by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder;
            // A new row is inflated once and its child views are cached in the tag; a recycled row
            // reuses that holder.
            if (convertView == null) {
                holder = new ViewHolder2();
                convertView = LayoutInflater.from(context).inflate(R.layout.guardian_list_item, parent, false);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.divider = convertView.findViewById(R.id.bottom_divider);
                holder.explainView = (TextView) convertView.findViewById(R.id.explain);
                holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_select);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }
            String option = (String) getItem(position);
            // Only the last row shows the bottom divider: with three options, getCount() - 1 is 2,
            // so only position 2 gets VISIBLE.
            holder.divider.setVisibility(getCount() - 1 == position ? View.VISIBLE : View.GONE);
            boolean isVisible = (TextUtils.isEmpty(selectedItem) ? false : selectedItem.equals(option));
            // INVISIBLE rather than GONE keeps the icon's space in the row's layout.
            holder.selectIcon.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
            if (!TextUtils.isEmpty(option)) {
                holder.nameView.setText(option);
                // The explanation is chosen by comparing the row's label with the three option
                // strings in turn; the first match decides.
                if (getResources().getString(R.string.str_relationshiplist_right_all).equals(option)) {
                    holder.explainView.setText(R.string.str_relationshiplist_authority_guardian_explain);
                } else if (getResources().getString(R.string.str_relationshiplist_right_write).equals(option)) {
                    holder.explainView.setText(R.string.str_relationshiplist_authority_add_activity_explain);
                } else if (getResources().getString(R.string.str_relationshiplist_right_read_only).equals(option)) {
                    holder.explainView.setText(R.string.str_relationshiplist_authority_visit_explain);
                }
            }
            return convertView;
        }
    }
}
