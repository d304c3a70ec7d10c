/*
 * Shows an empty parenting page with an add-baby button. The button opens the multi-baby add route
 * through QbbRouter, using a request code from ParentExInfo. It does so only when a main-tab
 * delegate can be found for the fragment's context.
 */
package com.dw.btime.parent.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.common.config.ParentExInfo;
import com.dw.btime.config.helper.DWMainTabHelper;
import com.dw.btime.config.helper.MainTabDelegate;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.parent.R;
import com.dw.router.QbbRouter;

public class ParentNoBabyFragment extends BaseFragment {

    /**
     * Arguments are an empty Bundle, so the fragment carries no state.
     */
    public static ParentNoBabyFragment newInstance() {
        Bundle args = new Bundle();
        ParentNoBabyFragment fragment = new ParentNoBabyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.clickable_empty_parenting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.tv_parenting_add_baby).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddBaby();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public String getPageName() {
        return "Parent";
    }

    private void openAddBaby() {
        // Navigation happens only when DWMainTabHelper returns a delegate for this context.
        // Otherwise the click does nothing.
        if (getTabDelegate() != null) {
            try {
                QbbRouter.with(getActivity())
                        .build("qbb6url://baby/add/mult", ParentExInfo.REQUEST_CODE_TO_CREATE_BABY_IN_PARENT)
                        .go();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up the delegate on each call instead of caching it.
     */
    public MainTabDelegate getTabDelegate() {
        return DWMainTabHelper.getTabDelegate(getContext());
    }
}
