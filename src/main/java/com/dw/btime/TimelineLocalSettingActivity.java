/*
 * Screen for editing two batch timeline settings: who can see the items (selected ids and a public
 * flag) and whether photos are merged by day. The starting LocalSetting comes in through the
 * intent and its values are kept as originals. Save and back both compare the current state with
 * those originals. Save returns a new LocalSetting with change bit flags only if something
 * changed, while back with changes asks before discarding them. Visibility is chosen in
 * SelectActPrivacyActivity under request code 100, and the returned ids are turned into uids to
 * build the label text.
 */
package com.dw.btime;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.ToggleButtonH;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.LocalSetting;
import com.dw.btime.dto.activity.ActivityViewRange;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.Utils;
import com.dw.btime.view.dialog.BTDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class TimelineLocalSettingActivity extends BaseActivity {

    public static final String LOCAL_SETTING = "local_setting";
    private TextView mVisibilityTv;
    private ToggleButtonH mMergeDayTg;
    private long mBabyId;
    private ArrayList<Long> mVisibleUids;
    /**
     * mSelectedIds starts as the same list object as mOriginalIds. It is only ever reassigned,
     * never modified in place, so mOriginalIds keeps the starting selection for comparison.
     */
    private ArrayList<String> mSelectedIds;
    private ArrayList<String> mOriginalIds;
    private boolean mIsPublic;
    private boolean mOriginalPublic;
    /**
     * The merge-day value as it arrived; the toggle holds the current choice, and isMergeChanged
     * compares the two.
     */
    private boolean mMergeDayOpen;

    /**
     * Starts the screen through the fragment so the result goes to that fragment's
     * onActivityResult under the given request code.
     */
    public static void start(Context context, Fragment fragment, long bid, LocalSetting localSetting,
                             int requestCode) {
        Intent intent = new Intent(context, TimelineLocalSettingActivity.class);
        intent.putExtra("bid", bid);
        intent.putExtra(LOCAL_SETTING, localSetting);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        LocalSetting localSetting = intent.getParcelableExtra(LOCAL_SETTING);
        if (localSetting != null) {
            mMergeDayOpen = localSetting.mergeDayOpen;
            mSelectedIds = localSetting.ids;
            mOriginalIds = localSetting.ids;
            if (mVisibleUids == null || mVisibleUids.isEmpty()) {
                mIsPublic = localSetting.isPublic;
                mOriginalPublic = localSetting.isPublic;
            }
        }

        // A missing bid extra gives 0, which is then passed on to the visibility picker and the
        // range lookups.
        mBabyId = intent.getLongExtra("bid", 0);
    }

    /**
     * OK closes the screen without setting a result, so all edits are dropped; Cancel leaves the
     * user on the screen.
     */
    private void showDiscardDialog() {
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_timeline_local_setting_change_tip,
                R.layout.bt_custom_hdialog,
                true, R.string.str_ok, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                    finish();
            }

            @Override
            public void onNegativeClick() {

            }
        });
    }

    /**
     * Asks the user to confirm a merge or unmerge. Confirming sets the toggle to the requested
     * state, and cancelling sets it back to the opposite state. A View event is logged as soon as
     * the dialog is requested, and Click or Cancel is logged when a button is pressed.
     */
    private void showMergeDayDialog(final boolean merge) {
        BTDialog.showCommonDialog(this, R.string.str_prompt, merge ? R.string.str_timeline_local_setting_merge_day_dialog_tip : R.string.str_timeline_local_setting_cancel_merge_day_dialog_tip,
                R.layout.bt_custom_hdialog,
                false, R.string.str_ok, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                if (mMergeDayTg != null) {
                    if (merge) {
                        mMergeDayTg.setChecked(true);
                    } else {
                        mMergeDayTg.setChecked(false);
                    }
                }
                HashMap<String, String> argus = new HashMap<>(2);
                argus.put("itemType", "Dialog");
                argus.put("itemId", merge ? "Merge_Photo" : "Cancel_Merge_Photo");
                AliAnalytics.logTimeLineV3(getPageNameWithId(), "Click", null, argus);
            }

            @Override
            public void onNegativeClick() {
                if (mMergeDayTg != null) {
                    if (merge) {
                        mMergeDayTg.setChecked(false);
                    } else {
                        mMergeDayTg.setChecked(true);
                    }
                }
                HashMap<String, String> argus = new HashMap<>(2);
                argus.put("itemType", "Dialog");
                argus.put("itemId", merge ? "Merge_Photo" : "Cancel_Merge_Photo");
                AliAnalytics.logTimeLineV3(getPageNameWithId(), "Cancel", null, argus);
            }
        });
        HashMap<String, String> argus = new HashMap<>(2);
        argus.put("itemType", "Dialog");
        argus.put("itemId", merge ? "Merge_Photo" : "Cancel_Merge_Photo");
        AliAnalytics.logTimeLineV3(getPageNameWithId(), "View", null, argus);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.timeline_local_setting_activity;
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        mBaseTitleBar = (TitleBarV1) findViewById(R.id.title_bar);
       mBaseTitleBar.setTitleTextColor(getResources().getColor(R.color.text_primary));
        mBaseTitleBar.setTitleText(R.string.str_timeline_local_bottom_bar_setting_all);
        mBaseTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                handleBack();
            }
        });
        mBaseTitleBar.addRightButton(R.string.str_save);
        mBaseTitleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                // With no change, the screen finishes without setResult, so the caller receives
                // Android's default RESULT_CANCELED and no data.
                boolean changedPrivacySetting = isPrivacyChanged();
                boolean changedMerge = isMergeChanged();
                if (!changedPrivacySetting && !changedMerge) {
                    finish();
                } else {
                    LocalSetting localSetting = buildLocalSetting(changedPrivacySetting, changedMerge);
                    finishWithResult(localSetting);
                }
            }
        });

        findViewById(R.id.visibility_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TimelineLocalSettingActivity.this, SelectActPrivacyActivity.class);
                intent.putExtra("bid", mBabyId);
                intent.putExtra("need_range_undefine", true);
                // The current selection is passed in so the picker opens with it already checked;
                // the result is handled in onActivityResult under the same code 100.
                intent.putExtra("ids", mSelectedIds);
                startActivityForResult(intent, 100);

                AliAnalytics.logTimeLineV3(getPageNameWithId(), "Click_Privacy", null, null);
            }
        });
        mVisibilityTv = (TextView) findViewById(R.id.visibility_tv);
        // On first layout, mIsPublic acts as the changed flag: if it is false and there is no
        // selection, the label is left as inflated.
        updateVisibleUids(mIsPublic);

        mMergeDayTg = (ToggleButtonH) findViewById(R.id.tg_merge_day);
        mMergeDayTg.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean isChecked) {
                HashMap<String, String> argus = new HashMap<>(2);
                argus.put("Type1", "Status");
                argus.put("Id1", isChecked ? "1" : "0");
                AliAnalytics.logTimeLineV3(getPageNameWithId(), "Switch", null, argus);

                // The dialog appears only when moving away from the original value and the
                // AddPhotoHelper check reports a difference. For example, turning on when the
                // original was off and isDiffInMergeDay is true asks first; any other toggle is
                // applied directly.
                if (!mMergeDayOpen && isChecked && AddPhotoHelper.isDiffInMergeDay()) {
                    showMergeDayDialog(true);
                } else if (mMergeDayOpen && !isChecked && AddPhotoHelper.isDiffInSplit()) {
                    showMergeDayDialog(false);
                } else {
                    mMergeDayTg.setChecked(isChecked);
                }
            }
        });
        mMergeDayTg.setChecked(mMergeDayOpen);
    }

    /**
     * The updated field collects bit flags: a privacy change alone gives 0x1, a merge change alone
     * gives 0x10, and both give 0x11 (17).
     */
    private LocalSetting buildLocalSetting(boolean updatePrivacySetting, boolean mergeChanged) {
        LocalSetting localSetting = new LocalSetting();
        localSetting.ids = mSelectedIds;
        localSetting.isPublic = mIsPublic;
        if (mMergeDayTg != null && mMergeDayTg.isChecked()) {
            localSetting.mergeDayOpen = true;
        } else {
            localSetting.mergeDayOpen = false;
        }
        // bit flags: 0x1 privacy changed, 0x10 merge-day changed
        if (updatePrivacySetting) {
            localSetting.updated |= 1;
        }
        if (mergeChanged) {
            localSetting.updated |= 0x10;
        }
        return localSetting;
    }

    private void handleBack() {
        boolean changedPrivacySetting = isPrivacyChanged();
        boolean changedMerge = isMergeChanged();
        if (!changedPrivacySetting && !changedMerge) {
            finish();
        } else {
            showDiscardDialog();
        }
    }

    private void finishWithResult(LocalSetting localSetting) {
        Intent data = new Intent();
        data.putExtra(LOCAL_SETTING, localSetting);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * A null toggle counts as unchecked, so the result is simply whether the original merge value
     * was true.
     */
    private boolean isMergeChanged() {
        boolean checked = false;
        if (mMergeDayTg != null && mMergeDayTg.isChecked()) {
            checked = true;
        }

        return checked != mMergeDayOpen;
    }

    /**
     * The lists are compared through their Gson JSON text, so order matters and a null list
     * ("null") differs from an empty one ("[]"). If serialization throws, the method reports no
     * change.
     */
    private boolean isPrivacyChanged() {
        boolean checked = true;
        try {
            Gson gson = GsonUtil.createGson();
            boolean idsChecked = TextUtils.equals(gson.toJson(mOriginalIds), gson.toJson(mSelectedIds));
            boolean visityChecked = mIsPublic == mOriginalPublic;
            checked = idsChecked && visityChecked;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return !checked;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // A null or empty selection means public; for example, ids ["12","34"] make
                    // mIsPublic false.
                    mSelectedIds = data.getStringArrayListExtra("selected_time");
                    mIsPublic = (mSelectedIds == null || mSelectedIds.isEmpty());
                    // true forces the label to refresh even when the selection came back null.
                    updateVisibleUids(true);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public String getPageName() {
        return "Activity_Batch_Setting";
    }

    @Override
    public void onBackPressed() {
            handleBack();
    }
    /**
     * The label depends on the range id from Utils.getActViewRangeId. In the undefined case, the
     * count excludes the current user once: uids [me, 5, 9] show 2, and an empty list shows the
     * private text.
     */
    private void updateVisibilityText() {
        if (mVisibilityTv != null) {
            long acid = Utils.getActViewRangeId(mVisibleUids, mBabyId);
            // -1002: undefined range, -1000: public, -1001: private
            if (acid == -1002L) {
                int count = 0;
                if (mVisibleUids != null) {
                    count = mVisibleUids.size();
                }
                if (count > 0) {
                    for(Long vs : mVisibleUids) {
                        // Long is unboxed here, so the values are compared by number, not by
                        // object identity.
                        if (vs != null && vs == BTEngine.singleton().getUserMgr().getUID()) {
                            count--;
                            break;
                        }
                    }
                    mVisibilityTv.setText(getResources().getString(R.string.str_add_new_privacy_unknow, count));
                } else {
                    mVisibilityTv.setText(R.string.str_add_new_privacy_privacy);
                }
            } else if (acid == -1000L){
                mVisibilityTv.setText(R.string.str_add_new_privacy_public);
            } else if (acid == -1001L){
                mVisibilityTv.setText(R.string.str_add_new_privacy_privacy);
            } else {
                // Any other id is looked up as a saved view range for this user and baby; if none
                // is found, the label keeps its previous text.
                long uid = BTEngine.singleton().getUserMgr().getUID();
                ActivityViewRange data = BTEngine.singleton().getActivityMgr()
                        .getActivityViewRange(uid, mBabyId, acid);
                if (data != null) {
                    mVisibilityTv.setText(data.getName());
                }
            }
        }
    }

    /**
     * Rebuilds mVisibleUids from the selected string ids, skipping empty strings. Each id must be
     * a decimal number, since Long.valueOf throws NumberFormatException otherwise. A null
     * selection clears the list.
     */
    private void updateVisibleUids(boolean changed) {
        if (mSelectedIds != null) {
            if (mVisibleUids == null) {
                mVisibleUids = new ArrayList<>();
            } else {
                mVisibleUids.clear();
            }
            for (int i = 0; i < mSelectedIds.size(); i++) {
                String s = mSelectedIds.get(i);
                if (!TextUtils.isEmpty(s)) {
                    mVisibleUids.add(Long.valueOf(s));
                }
            }
        } else {
            if (mVisibleUids != null) {
                mVisibleUids.clear();
            }
        }
        // The label is refreshed when the caller forces it or when a selection exists, so a null
        // selection with changed false leaves it untouched.
        if (changed) {
            updateVisibilityText();
        } else if (mSelectedIds != null){
            updateVisibilityText();
        }
    }
}
