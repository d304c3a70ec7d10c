/*
 * Two stateless static helpers for timeline prompts. One shows a plain notice that a temporary
 * file could not be created. The other looks up a baby id in the cached list from BabyDataMgr. If
 * the id is missing from that list, it shows a prompt whose confirm button sends the tab activity
 * back to its baby view, and it logs a dev event under the fragment's page name.
 */
package com.dw.btime.fragment;

import android.content.Context;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.MainTabHelper;
import com.dw.btime.R;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.view.dialog.BTDialog;

import java.util.List;

public class TimeLineDialogHelper {
    public static void showCreateTempFileFailDlg(Context context) {
        BTDialog.showCommonDialog(context, R.string.str_prompt,
                R.string.str_act_create_temp_file_fail,
                R.layout.bt_custom_hdialog, true, R.string.str_ok, 0, null);
    }

    /**
     * Nothing is shown when the cached list is null or empty, so a missing id is reported only
     * while at least one baby is cached.
     */
    public static void checkBabyExist(BaseFragment fragment, final long bid){
        List<BabyData> babyDatas = BabyDataMgr.getInstance().getBabyList();
        boolean exist = false;
        if(babyDatas != null && !babyDatas.isEmpty()){
            for(BabyData babyData : babyDatas){
                // getBID() is null-checked before the == compare because it is unboxed; for
                // example, bid 42 matches only an entry whose id is 42, and the loop stops at the
                // first match.
                if(babyData != null && babyData.getBID() != null && babyData.getBID() == bid){
                    exist = true;
                    break;
                }
            }
            if(!exist){
                DWDialog.OnDlgClickListener onDlgClickListener = new DWDialog.OnDlgClickListener() {

                    @Override
                    public void onPositiveClick() {
                        // If the fragment's context no longer maps to a tab activity, confirming
                        // just closes the prompt with no navigation.
                        if (MainTabHelper.getTabActivity(fragment.getContext()) != null) {
                            MainTabHelper.getTabActivity(fragment.getContext()).backToBaby();
                        }
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                };
                BTDialog.showCommonDialog(fragment.getContext(), fragment.getResources().getString(R.string.str_prompt),
                        fragment.getResources().getString(R.string.str_baby_not_in_babylist_error), R.layout.bt_custom_hdialog,
                        false, fragment.getResources().getString(R.string.str_ok), null, onDlgClickListener);

                // Logged each time the missing-baby prompt is built, whether or not the user
                // presses confirm.
                AliAnalytics.logDev(fragment.getPageNameWithId(), "Timeline_Baby_NotExit_Dialog", null);
            }
        }
    }
}
