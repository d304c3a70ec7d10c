/*
 * Lets the user pick a relationship and returns its title and id to the caller. The list from
 * RelationShipUtils is trimmed according to intent flags, by matching titles against string
 * resources; if neither flag is set, it instead gets a custom entry with id 100000. Choosing that
 * entry opens a free-text input screen, whose typed title is returned with id -1; any other choice
 * returns at once. The adapter reads the activity's relationshipCodes directly, so the list is
 * final before the adapter is attached.
 */
package com.dw.btime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.baby.RelationshipCode;
import com.dw.btime.relationship.RelationShipUtils;

import java.util.List;

public class RelativeCodeList extends BaseActivity {
    /**
     * The caller reads the id under this key and the title under "select_relative_code".
     */
    public static final String RESULT_DATA_RELATION_SHIP_ID = "result_data_relation_ship_id";

    private ListView listView;
    private RelativeCodeAdapter adapter;
    private List<RelationshipCode> relationshipCodes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If both flags are set, the create-baby filter applies and the other-relative filter is
        // skipped.
        boolean fromCreateBaby = getIntent().getBooleanExtra("from_create_baby", false);
        boolean fromOtherRelation = getIntent().getBooleanExtra("from_other_relative", false);
        String rsName = getIntent().getStringExtra("relative_code_rsname");

        setContentView(R.layout.relative_code_list);

        TitleBarV1 titleBar =  findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                RelativeCodeList.this.finish();
            }
        });
        titleBar.setTitleText(R.string.str_babyinfo_relative);

        // A null list skips all filtering and the custom entry, and the adapter then shows no
        // rows.
        relationshipCodes = RelationShipUtils.getFilteredRelationship();
        if (relationshipCodes != null){
            if (fromCreateBaby) {
                // Walking backwards keeps each remaining index valid after a removal; entries are
                // matched by their displayed title, so only titles equal to the localized mom and
                // dad strings are dropped.
                for (int i = relationshipCodes.size() - 1; i >= 0; i--) {
                    RelationshipCode relationship = relationshipCodes.get(i);
                    if (relationship != null) {
                        String key = relationship.getTitle();
                        if (getResources().getString(R.string.str_mom).equals(key)
                                || getResources().getString(R.string.str_dad).equals(key)) {
                            relationshipCodes.remove(relationship);
                        }
                    }
                }
            }else  if (fromOtherRelation) {
                // Beyond mom and dad, this flow also drops both grandparent pairs and "other",
                // since a further relative is being added.
                for (int i = relationshipCodes.size() - 1; i >= 0; i--) {
                    RelationshipCode relationship = relationshipCodes.get(i);
                    if (relationship != null) {
                        String key = relationship.getTitle();
                        if (getResources().getString(R.string.str_mom).equals(key)
                                || getResources().getString(R.string.str_dad).equals(key)
                                || getResources().getString(R.string.str_grandpa).equals(key)
                                || getResources().getString(R.string.str_grandma).equals(key)
                                ||getResources().getString(R.string.str_grandfather).equals(key)
                                ||getResources().getString(R.string.str_grandmather).equals(key)
                                || getResources().getString(R.string.str_other).equals(key)) {
                            relationshipCodes.remove(relationship);
                        }
                    }
                }
            }
            else {
                //自定义 相当于其他，100000
                RelationshipCode customRelationship = new RelationshipCode();
                // 100000 is the sentinel the click handler checks to open free-text input instead
                // of returning.
                customRelationship.setId(100000);
                customRelationship.setTitle(getResources().getString(R.string.str_babyinfo_customize_relative));
                relationshipCodes.add(customRelationship);
            }

        }

        listView = (ListView)findViewById(R.id.list);
        adapter = new RelativeCodeAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (adapter != null) {
                    int pos = i ;
                    // No header views are added here, so pos equals the row index; getItem returns
                    // null for out-of-range positions, and such taps do nothing.
                    pos -= listView.getHeaderViewsCount();

                    RelationshipCode relationshipCode = (RelationshipCode)adapter.getItem(pos);
                    if (relationshipCode != null) {
                        // getId can be null, so it is checked before the numeric comparison to
                        // avoid unboxing a null.
                        if (relationshipCode.getId() != null
                                && relationshipCode.getId() == 100000) {
                            Intent intent = new Intent(RelativeCodeList.this, RelativeInfoInput.class);
                            intent.putExtra("relative_code_rsname", rsName);
                            // The incoming rsName is passed on so the input screen receives it;
                            // its result returns under REQUEST_CODE_TO_RELATIVE_INFO_INPUT.
                            startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_RELATIVE_INFO_INPUT);
                        }else {
                            // 返回选择的关系
                            Intent data = new Intent();
                            data.putExtra("select_relative_code", relationshipCode.getTitle());
                            data.putExtra(RESULT_DATA_RELATION_SHIP_ID, relationshipCode.getId());
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    }
                }
            }
        });
    }

    @Override
    public String getPageName() {
        return "Qbb_Relative_List_Choose";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled input screen leaves this list open for another choice.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == CommonUI.REQUEST_CODE_TO_RELATIVE_INFO_INPUT) {
            if (data != null) {
                String title = data.getStringExtra("select_custom_relative_title");
                // An empty typed title is ignored and the list stays open.
                if (!TextUtils.isEmpty(title)) {
                    Intent resultData = new Intent();
                    resultData.putExtra("select_relative_code", title);
                    // A negative id marks a typed title; the caller saves it as 1000 with rsName.
                    resultData.putExtra(RESULT_DATA_RELATION_SHIP_ID, -1);
                    setResult(RESULT_OK, resultData);
                    finish();
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is detached before the list is cleared, so a later layout pass finds no
        // rows.
        if(listView != null){
            listView.setAdapter(null);
            listView = null;
        }
        adapter = null;
        if(relationshipCodes != null){
            relationshipCodes.clear();
            relationshipCodes = null;
        }
    }

    /**
     * Reads the outer relationshipCodes on every call instead of keeping its own copy.
     */
    class RelativeCodeAdapter extends BaseAdapter {
        private class ViewHolder {
            TextView nameView;
            View dividerView;
        }

        private Context context;

        public RelativeCodeAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Reports zero rows once the list is null, for example after onDestroy.
            return relationshipCodes == null ? 0 : relationshipCodes.size();
        }

        @Override
        public Object getItem(int i) {
            // Out-of-range and negative positions give null instead of throwing.
            if (relationshipCodes == null || i < 0 || i >= relationshipCodes.size()) {
                return null;
            }
            return relationshipCodes.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so callers identify rows by position or by the
            // RelationshipCode itself.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // New rows are inflated once and tagged with their holder; recycled rows reuse the
            // holder and skip the findViewById lookups.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.relative_code_list_item, viewGroup, false);
                holder.nameView = view.findViewById(R.id.name);
                holder.dividerView = view.findViewById(R.id.item_bottom_divider);
                view.setTag(holder);
            }else {
                holder = (ViewHolder)(view.getTag());
            }

            RelationshipCode item = (RelationshipCode)getItem(i);
            // 底部分割线只在最后一项显示
            holder.dividerView.setVisibility(getCount() - 1 != i ? View.GONE : View.VISIBLE);
            // item is non-null for the positions the list view asks for, because they are always
            // below getCount.
            holder.nameView.setText(item.getTitle());
            return view;
        }
    }
}
