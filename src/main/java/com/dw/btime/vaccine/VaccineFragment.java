/*
 * Shows a baby's vaccine schedule as a list of group titles, each followed by that group's vaccine
 * entries. It first shows the vaccine manager's cached response, then the result of a refresh that
 * arrives as a "/vaccine/list/v2" message. buildItems flattens the groups into the shared items
 * list that the adapter holds, and on first load picks a row to scroll to. Tapping an entry hands
 * it to the manager and opens the detail screen. A successful detail result or a fresh server list
 * sets dataChanged, which on exit sends an update tip and RESULT_OK. The arguments are read in
 * onActivityCreated before any list is built, because bid keys the cache, the refresh and the
 * refresh messages.
 */
package com.dw.btime.vaccine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.BabyInfoActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseListFragment;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.vaccine.BabyVaccineListRes;
import com.dw.btime.dto.vaccine.VaccineDetail;
import com.dw.btime.dto.vaccine.VaccineGroup;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.VaccUtils;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.vaccine.adapter.VaccineAdapter;
import com.dw.btime.vaccine.item.VaccineItem;
import com.dw.btime.vaccine.item.VaccineTitleItem;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class VaccineFragment extends BaseListFragment {
    /**
     * Values for resumeFrom: CLOUD_RES and PROMPT each make onResume show a different delay prompt
     * once, and ACTIVITY shows none.
     */
    public static final int RESUME_FROM_CLOUD_RES = 0;
    public static final int RESUME_FROM_PROMPT = 1;
    public static final int RESUME_FROM_ACTIVITY = -1;
    private RecyclerListView recyclerView;
    private VaccineAdapter adapter;
    /**
     * Stays 0 when no arguments are given, so the cache lookup, refresh and message matching then
     * use bid 0.
     */
    private long bid = 0;
    /**
     * The same list instance is given to the adapter, and buildItems clears and refills it in
     * place, so notifyDataSetChanged alone is enough to show a rebuilt list.
     */
    private List<BaseItem> items;
    private Date birthDate;
    /**
     * Set by a successful detail-screen result or by any server list being built; exitWithResult
     * reads it to decide whether to report RESULT_OK.
     */
    private boolean dataChanged = false;

    private BabyData baby = null;
    private LinearLayoutManager layoutManager;
    /**
     * Reset to RESUME_FROM_ACTIVITY once its prompt is shown, so later resumes show nothing.
     */
    private int resumeFrom = RESUME_FROM_ACTIVITY;
    /**
     * Entry whose group title should be scrolled to; it is cleared only after a server list has
     * matched it, so a cache build and the following server build both scroll there.
     */
    private long itemId = 0;
    /**
     * Scroll positioning happens only while this is true; only a server list clears it, so the
     * cached list and the first server list are both positioned.
     */
    private boolean firstLoad = true;

    /**
     * The resume source is stored under "from_vacc_prompt" and read back under that key in
     * onActivityCreated.
     */
    public static VaccineFragment newInstance(long bid, int resumeFrom, long itemId) {
        Bundle args = new Bundle();
        args.putLong("bid", bid);
        args.putInt("from_vacc_prompt", resumeFrom);
        args.putLong("itemId", itemId);
        VaccineFragment fragment = new VaccineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getPageName() {
        return "Qbb_Vaccin";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vaccine, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        recyclerView = (RecyclerListView) findViewById(R.id.rv_content);
        // Turns off item animations, so rows change without animation when the list is refreshed.
        recyclerView.setItemAnimator(null);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {
            bid = getArguments().getLong("bid", 0L);
            resumeFrom = getArguments().getInt("from_vacc_prompt", RESUME_FROM_ACTIVITY);
            itemId = getArguments().getLong("itemId", 0L);
        }
        // baby is null when the manager does not know this bid; birthDate then stays null.
        baby = BabyDataMgr.getInstance().getBaby(bid);
        if (baby != null) {
            birthDate = baby.getBirthday();
        }
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_vaccine_title);
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View titleBar) {
                BTViewUtils.moveRecyclerListViewToTop(recyclerView);
            }
        });
        titleBar.addLeftImage(R.drawable.ic_titlebarv1_back_b);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View itemView) {
                exitWithResult();
            }
        });

        // The add button appears only when ConfigUtils.closeRelative accepts this baby, so other
        // viewers cannot add vaccines.
        if (baby != null && ConfigUtils.closeRelative(baby)) {
            titleBar.addRightText(R.string.str_vacci_title_right_add, ContextCompat.getColor(titleBar.getContext(), R.color.text_primary));
            titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                @Override
                public void onRightItemClick(View itemView) {
                    // When BTDateUtils.isDueDate says the birth date is still a due date, the user
                    // is asked to fix the birthday instead of adding a vaccine.
                    if (BTDateUtils.isDueDate(birthDate)) {
                        showDueDateDialog();
                    } else {
                        openChooseActivity();
                        logVaccineEvent("Click_Add", null, null);
                    }
                }
            });
        }

        recyclerView.setItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                openVaccineCell(position);
            }
        });

        // The cached list shows at once without a loading state; without a cache, state 1 shows
        // loading. A refresh is requested in both cases, and its result comes back through the
        // "/vaccine/list/v2" receiver.
        BabyVaccineListRes cacheRes = BTEngine.singleton().getVaccineMgr().getVaccineListResByBid(bid);
        if (cacheRes != null) {
            showVaccineList(cacheRes.getList(), false);
        } else {
            setState(1, false, true, true);
        }
        BTEngine.singleton().getVaccineMgr().refreshVaccineListByBid(bid, true, true);
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // Refreshes only from the idle state 0, so a pull during a running request does not start
        // a second one.
        if (getState() == 0) {
            BTEngine.singleton().getVaccineMgr().refreshVaccineListByBid(bid, true, true);
            setState(2, true, false, true);
        }
    }

    @Override
    public boolean onBackPressed() {
        exitWithResult();
        return true;
    }

    private void exitWithResult() {
        // The update tip and RESULT_OK are sent only when something changed; the fragment is
        // finished in every case.
        if (dataChanged) {
            VaccUtils.sendUpdateVaccTip();
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.setResult(Activity.RESULT_OK);
            }
        }
        finish();
    }

    private void showDueDateDialog() {

        // The birth date is shown in the date format from the user's configuration.
        SimpleDateFormat sdf = new SimpleDateFormat(ConfigCommonUtils.getDataFormat(getContext()));
        BTDialog.showCommonDialog(getContext(), getString(R.string.str_prompt),
                getString(R.string.str_baby_due_date, sdf.format(birthDate)),
                R.layout.bt_custom_hdialog,
                true,
                getString(R.string.str_baby_change_birth),
                getString(R.string.str_ok),
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        Intent intent = new Intent(getContext(), BabyInfoActivity.class);
                        intent.putExtra("bid", bid);
                        // Request code 23 is matched in onActivityResult, which reloads the baby
                        // and birthDate after the birthday is edited.
                        startActivityForResult(intent, 23);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitWithResult();
            return true;
        }
        return false;
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Only messages carrying vacc_call_back=true are handled; others on this channel are
        // ignored.
        registerMessageReceiver("/vaccine/list/v2", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                boolean isHttpReq = data.getBoolean("vacc_call_back", false);
                if (isHttpReq) {
                    handleListMessage(msg);
                }
            }
        });

        // Lets other screens ask for a reload: only a matching bid in idle state triggers a
        // refresh. No loading state is set here, and the result arrives through the list receiver
        // above.
        registerMessageReceiver("action_refresh_vaccine_list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                long msgBid = data.getLong("bid", 0);
                if (msgBid == bid && getState() == 0) {
                    BTEngine.singleton().getVaccineMgr().refreshVaccineListByBid(bid, true, true);
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        showDelayPrompt();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    // A successful return from the detail screen marks the data as changed for
                    // exitWithResult.
                    case CommonUI.REQUEST_CODE_VACCINE_CELL: {
                        dataChanged = true;
                    }
                    break;
                    // Reloads baby and birthDate after the birthday edit; the list itself is not
                    // rebuilt here, but buildItems reads the birthday afresh on its next run.
                    case 23:
                        BabyData baby = BabyDataMgr.getInstance().getBaby(bid);
                        this.baby = baby;
                        if (baby != null) {
                            birthDate = baby.getBirthday();
                        }
                        break;
                    default:
                        break;
                }
                break;
            case Activity.RESULT_CANCELED:
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the adapter from the list view and drops the references when the fragment is
        // destroyed.
        if (mListView != null) {
            mListView.setAdapter(null);
            mListView = null;
        }
        if (adapter != null) {
            adapter = null;
        }
    }

    /**
     * 疫苗延后提示弹窗
     */
    private void showDelayPrompt() {
        // resumeFrom is reset before the dialog is shown, so the prompt appears at most once per
        // fragment instance. The dialog has only an OK button, since 0 is passed for the second
        // button text.
        int prompt;
        switch (resumeFrom) {
            case RESUME_FROM_PROMPT: {
                prompt = R.string.str_vaccine_delay_prompt_2;
                resumeFrom = RESUME_FROM_ACTIVITY;
                break;
            }
            case RESUME_FROM_CLOUD_RES: {
                prompt = R.string.str_vaccine_delay_prompt_1;
                resumeFrom = RESUME_FROM_ACTIVITY;
                break;
            }
            case RESUME_FROM_ACTIVITY:
            default: {
                return;
            }
        }

        BTDialog.showCommonDialog(getContext(), R.string.str_prompt,
                prompt, R.layout.bt_custom_hdialog,
                true, R.string.str_ok, 0,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {

                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }


    private void openChooseActivity() {
        VaccineListChooseActivity.openVaccineChooseActivity(getContext(), bid);
    }

    private void handleListMessage(Message msg) {
        // The state returns to idle first, whatever the outcome, so that onDoRefresh and the
        // refresh receiver accept new requests again.
        setState(0, false, false, true);
        if (isMessageOK(msg)) {
            BabyVaccineListRes vaccineListRes = (BabyVaccineListRes) msg.obj;
            // A successful response with a null body keeps any list already shown and shows the
            // empty view only when nothing is shown.
            if (vaccineListRes != null) {
                showVaccineList(vaccineListRes.getList(), true);
                setEmptyVisible(false, false, null);
            } else {
                if (items == null || items.size() == 0) {
                    setEmptyVisible(true, false, null);
                }
            }
        } else {
            // On failure the current list is kept; the empty view, with a different second flag,
            // appears only when no rows exist.
            if (items == null || items.size() == 0) {
                setEmptyVisible(true, true, null);
            }
        }
    }

    private void showVaccineList(List<VaccineGroup> groups, boolean isHttpReq) {
        // The list is built before the adapter is touched, because the adapter shares the items
        // list.
        int startPosition = buildItems(groups, isHttpReq);
        if (items == null || items.isEmpty()) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            setEmptyVisible(true, false, null);
            return;
        }

        // The adapter is created once, on the first non-empty build, and bound to items; later
        // builds only notify it.
        if (adapter == null) {
            adapter = new VaccineAdapter(recyclerView);
            adapter.setItems(items);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        setEmptyVisible(false, false, null);
        // Scrolls only for an in-range row, so a NO_POSITION (-1) result leaves the scroll
        // position alone.
        if (startPosition >= 0 && startPosition < items.size() && layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(startPosition, 0);
        }

    }

    private int buildItems(List<VaccineGroup> groups, boolean isHttpReq) {

        int startPosition = RecyclerView.NO_POSITION;
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }

        // The birthday is reloaded from the manager on each build. Without one, start is 0, and
        // group end times are then computed from time 0.
        BabyData babyData = BabyDataMgr.getInstance().getBaby(bid);
        Date birthday = null;
        long current = 0;
        if (babyData != null) {
            birthday = babyData.getBirthday();
        }
        long start;
        if (birthday != null) {
            start = birthday.getTime();
        } else {
            start = 0;
        }
        if (ArrayUtils.isNotEmpty(groups)) {
            for (VaccineGroup group : groups) {
                // Null groups and groups with no vaccines add no rows at all.
                if (group == null || ArrayUtils.isEmpty(group.getVaccineList())) {
                    continue;
                }
                VaccineTitleItem item = new VaccineTitleItem(1001, group.getTitle());


                // "Now" comes from DateUtils.getCustomTimeInMillis and is taken again for each
                // group.
                current = DateUtils.getCustomTimeInMillis(new Date());
                long age = V.ti(group.getTime());

                // The group's end is one millisecond before the start of the next age step. For
                // example, if age + 1 starts at time T, the group counts as current while now is
                // at most T − 1.
                long nextGroupTime = VaccUtils.getVaccineStartTime(start, (int) (age + 1)) - 1;

                List<VaccineDetail> vaccineList = group.getVaccineList();
                boolean isTitleAdd = false;
                for (int i = 0; i < vaccineList.size(); i++) {
                    VaccineDetail vaccineDetail = vaccineList.get(i);
                    if (vaccineDetail == null) continue;
                    VaccineItem vaccineItem = new VaccineItem(1002, vaccineDetail, bid);
                    // The title is added just before the first non-null entry, so a group whose
                    // entries are all null shows no title.
                    if (!isTitleAdd) {
                        items.add(item);
                        isTitleAdd = true;
                    }
                    if (firstLoad) {
                        // On first load the first group that has not yet ended becomes the scroll
                        // target; later groups do not replace it.
                        if (startPosition == RecyclerView.NO_POSITION && nextGroupTime >= current) {
                            startPosition = items.indexOf(item);
                        }
                        // A match on the requested itemId overrides any earlier target. indexOf
                        // finds the group title added just above, so the title row is shown first.
                        if (itemId > 0 && itemId == V.tl(vaccineDetail.getItemId())) {
                            if (isHttpReq) {
                                itemId = 0;
                            }
                            startPosition = items.indexOf(item);
                        }
                    }


                    // The divider is left off only for the group's last index, so if that entry is
                    // null, the entry before it keeps its divider.
                    vaccineItem.needLine = (i != (vaccineList.size() - 1));
                    items.add(vaccineItem);
                }
            }
        }
        // Building a server list ends first-load positioning and marks the data as changed, so
        // leaving after any successful load reports RESULT_OK.
        if (isHttpReq) {
            firstLoad = false;
            dataChanged = true;
        }
        if (ArrayUtils.isNotEmpty(items)) {
            // Only a VaccineItem in the last row gets the bottom decoration.
            BaseItem baseItem = items.get(items.size() - 1);
            if (baseItem instanceof VaccineItem) {
                VaccineItem vaccineItem = (VaccineItem) baseItem;
                vaccineItem.showBottom = true;
            }
        }
        return startPosition;
    }

    private void openVaccineCell(int position) {
        if (ArrayUtils.isEmpty(items)) {
            return;
        }
        // Out-of-range positions and title rows are ignored; only VaccineItem rows open the detail
        // screen.
        if (position < 0 || position >= items.size()) {
            return;
        }

        BaseItem baseItem = items.get(position);
        if (baseItem instanceof VaccineItem) {
            try {
                VaccineItem vaccineItem = (VaccineItem) baseItem;
                // The item is handed to the vaccine manager, and its vaccId and the bid go in the
                // intent, before the detail screen is started. Any exception is printed and the
                // tap is dropped.
                BTEngine.singleton().getVaccineMgr().setVaccineItemInDetail(vaccineItem);
                Intent intent = new Intent(getContext(), VaccineCellActivity.class);
                intent.putExtra("vaccine_id", vaccineItem.vaccId);
                intent.putExtra("bid", bid);
                startActivityForResult(intent, CommonUI.REQUEST_CODE_VACCINE_CELL);
                logVaccineEvent("Click", vaccineItem.logTrackInfoV2, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Events are logged under this page's name with its id.
     */
    private void logVaccineEvent(String action, String trackInfo, HashMap<String, String> extras) {
        AliAnalytics.logTimeLineV3(getPageNameWithId(), action, trackInfo, extras);
    }
}
