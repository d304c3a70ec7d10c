/*
 * Runs the community search screen: a search box above a container that shows either a hot-search
 * fragment or a result fragment, tagged "hot" and "result". A search starts from the keyboard
 * search action, from the search text view, or from searchByKey with a preset label and content.
 * Each of these goes through doSearch, which takes the query from the text or the hint, stores it
 * through CommunityMgr, and on the first search logs it and switches to the result fragment. The
 * search key and the tag of the visible fragment survive recreation, and the fragments are found
 * again by tag so they are reused rather than added twice.
 */
package com.dw.btime.community.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dw.btime.base_library.view.MonitorEditText;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.bridge.utils.CommunityUtils;
import com.dw.btime.community.R;
import com.dw.btime.community.controller.fragment.CommunitySearchHotFragment;
import com.dw.btime.community.controller.fragment.CommunitySearchResultFragment;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.community.HotKey;
import com.dw.core.utils.KeyBoardUtils;

import java.util.HashMap;
import java.util.List;

public class CommunitySearchNewActivity extends BaseActivity {
    private ImageView backIv;
    private RelativeLayout editContentView;
    private ImageView cleanButton;
    private MonitorEditText keyEditText;
    private MonitorTextView searchTextView;

    private CommunitySearchHotFragment hotFragment;
    private CommunitySearchResultFragment resultFragment;
    /**
     * Last query accepted by doSearch; saved in onSaveInstanceState and handed to the result
     * fragment when it is created or refreshed.
     */
    private String searchKey;
    /**
     * Stays 0 until the first successful doSearch sets it to 1; only while it is 0 does doSearch
     * log, hide the keyboard and show the result fragment. setState is public, so code outside
     * this class can change it.
     */
    private int state = 0;
    /**
     * Label sent with the search log: "Input" for typed searches, or the label passed to
     * searchByKey.
     */
    private String sourceType = "Input";
    /**
     * Lets onWindowFocusChanged open the keyboard only the first time the window gains focus.
     */
    private boolean needAutoFocus = true;
    /**
     * Takes focus whenever the edit text loses it, so focus is parked here instead of moving to
     * another view.
     */
    private View focusView;
    private FragmentManager fragmentManager;

    /**
     * Filled after the first layout pass by measureSearchViews; both stay 0 until then.
     */
    private int editContentWidth;
    private int searchTextWidth;

    public static Intent buildIntent(Context context) {
        Intent intent = new Intent(context, CommunitySearchNewActivity.class);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(0x00ff0000);
        setContentView(R.layout.community_search_new_activity);
        initViews();
        // Set before showFragment because hideAllFragments flushes pending transactions through
        // this field.
        fragmentManager = getSupportFragmentManager();
        String lastVisibleFragment = "hot"; //默认展示热点搜索页面
        // After recreation the framework has already restored the fragments; looking them up by
        // tag stops showHotFragment and showResultFragment from adding a second copy. A missing
        // saved tag comes back as null, which showFragment turns into "hot".
        if (savedInstanceState != null) {
            lastVisibleFragment = savedInstanceState.getString("lastVisibleFragment");
            searchKey = savedInstanceState.getString("searchKey");
            hotFragment = (CommunitySearchHotFragment) fragmentManager.findFragmentByTag("hot");
            resultFragment = (CommunitySearchResultFragment) fragmentManager.findFragmentByTag("result");
        }
        showFragment(lastVisibleFragment);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("searchKey", searchKey);
        // Only the tag of the first visible fragment is stored; if none is visible the key is left
        // out and the restored screen falls back to the hot fragment.
        Fragment fragment = getVisibleFragment();
        if (fragment != null) {
            outState.putString("lastVisibleFragment", fragment.getTag());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CommunityUtils.checkNotification(this, getPageNameWithId(), 1);
    }

    private void initViews(){
        focusView = findViewById(R.id.focus_view);
        backIv = findViewById(R.id.back_iv);
        cleanButton = findViewById(R.id.btn_clean);
        editContentView = findViewById(R.id.edit_content_view);
        keyEditText = findViewById(R.id.key_et);
        searchTextView = findViewById(R.id.search_tv);

        // Widths are read inside a posted runnable because views have no size until layout has
        // run.
        measureSearchViews();

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitActivity();
            }
        });
        keyEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed; returning false for other actions leaves
                // them to the edit text's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    sourceType = "Input";
                    doDefaultSearch();
                    return true;
                }
                return false;
            }
        });
        keyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton(!TextUtils.isEmpty(s));
            }
        });
        keyEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the box loses focus, focus goes to focusView rather than to whatever view
                // is next.
                if (!hasFocus){
                    keyEditText.clearFocus();
                    focusView.requestFocus();
                }
            }
        });
        searchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sourceType = "Input";
                doDefaultSearch();
            }
        });
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the query returns to the hot fragment with the keyboard open, ready for
                // new input.
                if(keyEditText!=null){
                    keyEditText.setText("");
                    keyEditText.requestFocus();
                    KeyBoardUtils.showSoftKeyBoard(keyEditText);
                    showHotFragment();
                }
            }
        });
    }

    /**
     * Search with no fixAction, so the log call receives null for it.
     */
    private void doDefaultSearch(){
        doSearch(null);
    }

    private void measureSearchViews() {
        View root = findViewById(R.id.search_al);
        if(root != null){
            root.post(new Runnable() {
                @Override
                public void run() {
                    if (editContentView != null && searchTextView != null) {
                        editContentWidth = editContentView.getWidth();
                        searchTextWidth = searchTextView.getWidth();
                    }
                }
            });
        }
    }

    private void exitActivity(){
        hideKeyboard(keyEditText);
        finish();
    }

    /**
     * Visibility changes only when needed: INVISIBLE or GONE becomes VISIBLE when there is text,
     * VISIBLE becomes GONE when there is none. The local state here shadows the field and holds
     * only the button's visibility.
     */
    private void updateClearButton(boolean hasText){
        if(cleanButton != null ){
            int state = cleanButton.getVisibility();
            if (hasText) {
                if(state == View.INVISIBLE || state == View.GONE){
                    cleanButton.setVisibility(View.VISIBLE);
                }
            } else {
                if(state == View.VISIBLE){
                    cleanButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Empty or unknown tags fall back to the hot fragment, for example a null tag restored from a
     * bundle that had none.
     */
    private void showFragment(String tag) {
        if (TextUtils.isEmpty(tag)) {
            tag = "hot";
        }
        hideAllFragments();
        switch (tag) {
            case "hot":
                showHotFragment();
                break;
            case "result":
                showResultFragment();
                break;
            default:
                showHotFragment();
                break;
        }
    }

    /**
     * Hides both fragments in their own committed transaction first, then adds the hot fragment on
     * first use and shows it.
     */
    private void showHotFragment() {
        hideAllFragments();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (hotFragment == null) {
            hotFragment = new CommunitySearchHotFragment();
            ft.add(R.id.fl_content, hotFragment, "hot");
        }
        ft.show(hotFragment);
        ft.commit();
    }

    /**
     * On first use the fragment is created with searchKey. Later calls push the new key into the
     * existing instance and call startSearch before showing it.
     */
    private void showResultFragment() {
        hideAllFragments();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (resultFragment == null) {
            resultFragment = CommunitySearchResultFragment.newInstance(searchKey);
            ft.add(R.id.fl_content, resultFragment, "result");
        } else {
            resultFragment.setKey(searchKey);
            resultFragment.startSearch();
        }
        ft.show(resultFragment);
        ft.commit();
    }

    /**
     * Commits the hides and runs executePendingTransactions, so they are applied before the caller
     * builds its show transaction.
     */
    private void hideAllFragments() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (hotFragment != null) {
            ft.hide(hotFragment);
        }
        if (resultFragment != null) {
            ft.hide(resultFragment);
        }
        ft.commit();
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        fragmentManager.executePendingTransactions();
    }

    /**
     * Returns the first visible fragment in the manager's list, or null if none is visible; used
     * to record which tag to restore.
     */
    private Fragment getVisibleFragment(){
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for(Fragment f : fragmentList){
            if(f != null && f.isVisible())
                return f;
        }
        return null;
    }

    /**
     * Sets the hot key as the hint. doSearch falls back to the hint when the box is empty, so this
     * key becomes the query for an empty search unless it equals the default key string.
     */
    public void updateDefaultKey(HotKey key){
        if(keyEditText != null && key != null && !TextUtils.isEmpty(key.getKey())){
            keyEditText.setHint(key.getKey());
        }
    }

    /**
     * Entry for searches started elsewhere: sets the log label and the box text, then runs
     * doSearch with the given fixAction.
     */
    public void searchByKey(String label, String content, String fixAction) {
        sourceType = label;
        keyEditText.setText(content);
        doSearch(fixAction);
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * The query is the trimmed text, or the trimmed hint when the text is empty. A hint equal to
     * the default key resource counts as empty, so empty text with that hint shows the empty tip
     * and returns without searching.
     */
    private void doSearch(String fixAction){
        String inputText = keyEditText.getText().toString().trim();
        if(TextUtils.isEmpty(inputText) && keyEditText.getHint() != null){
            inputText = keyEditText.getHint().toString().trim();
            if(isDefaultSearchKey(inputText)){
                inputText = "";
            }
        }
        if(TextUtils.isEmpty(inputText)){
            ConfigCommonUtils.showTipInfo(this, R.string.str_community_search_empty_tip);
            return;
        }
        keyEditText.clearFocus();
        focusView.requestFocus();

        // The box is rewritten with the trimmed query and the cursor is moved to its end; for
        // example "  cat " becomes "cat" with the selection at 3.
        try{
            keyEditText.setText(inputText);
            keyEditText.setSelection(inputText.length());
        }catch (Exception e){
            e.printStackTrace();
        }
        searchKey = inputText;
        saveSearchKey();
        if (hotFragment != null) {
            hotFragment.updateSearchKeys();
        }
        // Only while state is 0 does a search log, set state to 1, hide the keyboard and switch
        // fragments. While state is 1, later calls still save the key and refresh the hot fragment
        // but do not reach showResultFragment.
        if (state == 0) {
            HashMap<String, String> extInfo = AliAnalytics.getLogExtInfo(null, null, sourceType, searchKey, null, null, null, null);
            AliAnalytics.logCommunityV3(getPageNameWithId(), "Search", fixAction,extInfo);
            setState(1);
            hideKeyboard(keyEditText);
            showResultFragment();
        }
    }

    /**
     * An empty string never counts as the default key.
     */
    private boolean isDefaultSearchKey(String str){
        if(TextUtils.isEmpty(str)){
            return false;
        }
        String defaultKey = getResources().getString(R.string.str_treasury_search_key);
        return TextUtils.equals(str, defaultKey);
    }


    /**
     * Tries to update an existing stored key first; only when updateSearchKey reports 0 or fewer
     * rows is the key saved as a new entry.
     */
    private void saveSearchKey() {
        if (TextUtils.isEmpty(searchKey)) {
            return;
        }
        CommunityMgr mgr = CommunityMgr.getInstance();
        int rows = mgr.updateSearchKey(searchKey);
        if (rows <= 0) {
            mgr.saveCommunitySearchKey(searchKey);
        }
    }

    private void hideKeyboard(EditText editText){
        KeyBoardUtils.hideSoftKeyBoard(CommunitySearchNewActivity.this, editText);
    }

    @Override
    public String getPageName() {
        return "Community_Search";
    }

    @Override
    public boolean needMonitorBack(){
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the search user cache held by the shared CommunityMgr when this screen is
        // destroyed.
        CommunityMgr.getInstance().clearSearchUserCache();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The first window focus opens the keyboard on the search box; the cleared flag keeps
        // later focus gains, such as returning from another screen, from reopening it.
        if (hasFocus && needAutoFocus) {
            needAutoFocus = false;
            if (keyEditText != null) {
                keyEditText.requestFocus();
                KeyBoardUtils.showSoftKeyBoard(keyEditText);
            }
        }
    }
}
