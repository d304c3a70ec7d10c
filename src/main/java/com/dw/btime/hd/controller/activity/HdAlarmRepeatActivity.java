/*
 * Shows the seven weekdays as selectable rows so the user can choose which days an alarm repeats
 * on, and returns the choice as an int of flags. The flags arrive in the "alarm_repeat" extra, and
 * each row's initial selection is read from them through the HdAisAlarmItem day checks. Each tap
 * flips a row's selection and then writes that new state back into repeatFlags through the
 * matching HdAisAlarmItem add-or-remove call. Pressing back, from the system or the title bar,
 * hands the current repeatFlags back to the caller under the same extra key.
 */
package com.dw.btime.hd.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.hd.R;
import com.dw.btime.hd.adapter.HdAlarmRepeatAdapter;
import com.dw.btime.hd.item.HdRepeatItem;
import com.dw.btime.hd.item.ai.HdAisAlarmItem;
import com.dw.core.utils.ArrayUtils;

import java.util.ArrayList;

/**
 * Holds the working flags in repeatFlags from initIntent until onBackPressed; the list rows only
 * mirror them for display.
 */
public class HdAlarmRepeatActivity extends HdBaseActivity implements OnItemClickListener {
    public static final int S_TYPE_REPEAT = 0;
    public static final int S_TYPE_DIVIDER = 1;

    RecyclerListView recyclerView;
    HdAlarmRepeatAdapter adapter;
    private int repeatFlags;

    /**
     * The caller gets the edited flags in onActivityResult under "alarm_repeat", matched by
     * requestCode.
     */
    public static void startActivity(Activity activity, int _repeat, int requestCode){
        Intent intent = new Intent(activity, HdAlarmRepeatActivity.class);
        intent.putExtra("alarm_repeat", _repeat);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_alarm_repeat;
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        // Falls back to 128 when the caller passed no "alarm_repeat" extra.
        repeatFlags = intent.getIntExtra("alarm_repeat", 128);
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        mBaseTitleBar = findViewById(R.id.title_bar);
        mBaseTitleBar.setTitleText(R.string.str_hd_alarm_repeat);
        mBaseTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemClickListener(this);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * Builds exactly seven rows, indexed 0 for Sunday through 6 for Saturday; onItemClick and
     * applyRepeatSelection rely on this same position-to-day order.
     */
    @Override
    public void initDataV1() {
        super.initDataV1();
        mItems = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            String title = null;
            boolean select = false;
            // Every weekday row keeps its bottom divider except Saturday, the last row, which sets
            // this to false.
            boolean isShowLine = true;
            switch (i) {
                case 0://Sunday
                {
                    title = getString(R.string.str_hd_alarm_every_sunday);
                    select = HdAisAlarmItem.isSundayRepeat(repeatFlags);
                    isShowLine = true;
                    break;
                }
                case 1://Monday
                {
                    title = getString(R.string.str_hd_alarm_every_monday);
                    select = HdAisAlarmItem.isMondayRepeat(repeatFlags);
                    isShowLine = true;
                    break;
                }
                case 2://Tuesday
                {
                    title = getString(R.string.str_hd_alarm_every_tuesday);
                    select = HdAisAlarmItem.isTuesdayRepeat(repeatFlags);
                    isShowLine = true;
                    break;
                }
                case 3://Wednesday
                {
                    title = getString(R.string.str_hd_alarm_every_wednesday);
                    select = HdAisAlarmItem.isWednesdayRepeat(repeatFlags);
                    isShowLine = true;
                    break;
                }
                case 4://Thursday
                {
                    title = getString(R.string.str_hd_alarm_every_thursday);
                    select = HdAisAlarmItem.isThursdayRepeat(repeatFlags);
                    isShowLine = true;
                    break;
                }
                case 5://Friday
                {
                    title = getString(R.string.str_hd_alarm_every_friday);
                    select = HdAisAlarmItem.isFridayRepeat(repeatFlags);
                    isShowLine = true;
                    break;
                }
                case 6://Saturday
                {
                    title = getString(R.string.str_hd_alarm_every_saturday);
                    select = HdAisAlarmItem.isSaturdayRepeat(repeatFlags);
                    isShowLine = false;
                    break;
                }
            }

            // All rows use S_TYPE_REPEAT, which is the only type onItemClick acts on.
            HdRepeatItem repeatItem = new HdRepeatItem(S_TYPE_REPEAT);
            repeatItem.setTitle(title);
            repeatItem.setSelect(select);
            repeatItem.setHasBottomLine(isShowLine);
            mItems.add(repeatItem);
        }

        adapter = new HdAlarmRepeatAdapter(recyclerView);
        adapter.setItems(mItems);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(BaseRecyclerHolder holder, int position) {
        if (ArrayUtils.inRange(mItems, position)) {
            BaseItem item = mItems.get(position);
            if (item != null) {
                if (item.itemType == S_TYPE_REPEAT) {
                    HdRepeatItem rItem = (HdRepeatItem) item;
                    try {
                        // A weekday row just flips its own selection; the other weekdays keep
                        // theirs, so several days can be selected at once.
                        if (position < 7) {
                            rItem.setSelect(!rItem.isSelect());
                            HdRepeatItem onlyOne = ArrayUtils.inRange(mItems, 8) ? (HdRepeatItem) mItems.get(8) : null;
                            if (onlyOne != null && onlyOne.isSelect()) {
                                onlyOne.setSelect(false);
                            }
                        }else if (position == 8) {
                            //Select 'only once', reset the weekday states
                            for (int i = 0; i < 7; i++) {
                                BaseItem setType = mItems.get(i);
                                if (setType != null && setType.itemType == S_TYPE_REPEAT) {
                                    HdRepeatItem repeat = (HdRepeatItem) setType;
                                    repeat.setSelect(false);
                                }
                            }
                            rItem.setSelect(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    adapter.notifyDataSetChanged();
                    // This must come after the toggle above, because it passes the row's new
                    // state. For example, tapping an unselected Monday row sets it selected, and
                    // then addOrRemoveMondayRepeat(true, repeatFlags) replaces repeatFlags with
                    // its result.
                    applyRepeatSelection(position, rItem);
                }

            }
        }
    }

    /**
     * Maps a row position to the matching HdAisAlarmItem call and stores the returned flags. A
     * position with no case leaves repeatFlags as it was.
     */
    private void applyRepeatSelection(int position, HdRepeatItem rItem) {
        switch (position) {
            case 0://Sunday
                repeatFlags = HdAisAlarmItem.addOrRemoveSundayRepeat(rItem.isSelect(), repeatFlags);
                break;
            case 1://Monday
                repeatFlags = HdAisAlarmItem.addOrRemoveMondayRepeat(rItem.isSelect(), repeatFlags);
                break;
            case 2://Tuesday
                repeatFlags = HdAisAlarmItem.addOrRemoveTuesdayRepeat(rItem.isSelect(), repeatFlags);
                break;
            case 3://Wednesday
                repeatFlags = HdAisAlarmItem.addOrRemoveWednesdayRepeat(rItem.isSelect(), repeatFlags);
                break;
            case 4://Thursday
                repeatFlags = HdAisAlarmItem.addOrRemoveThursdayRepeat(rItem.isSelect(), repeatFlags);
                break;
            case 5://Friday
                repeatFlags = HdAisAlarmItem.addOrRemoveFridayRepeat(rItem.isSelect(), repeatFlags);
                break;
            case 6://Saturday
                repeatFlags = HdAisAlarmItem.addOrRemoveSaturdayRepeat(rItem.isSelect(), repeatFlags);
                break;
            case 8://OnlyOne
                repeatFlags = HdAisAlarmItem.removeOnlyOneRepeat(repeatFlags);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        intent.putExtra("alarm_repeat", repeatFlags);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
