/*
 * Hosts a search bar above a container that holds either a category fragment or a result fragment,
 * switching between them with hide/show transactions. Submitting a keyword from the search button
 * or the keyboard's search action goes through onSearchClick, then search, then
 * showResultFragment. That path also records the keyword in HdMgr's recent list and logs it once a
 * fragment is current. nowFragment records which fragment is showing and is saved with the
 * instance state. On recreation the fragments are found again by their class-name tags and the
 * recorded one is shown again. The clean button is shown only while the field has text, and the
 * focus listeners keep it in step.
 */
package com.dw.btime.hd.controller.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.MonitorEditText;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.hd.R;
import com.dw.btime.hd.controller.fragment.HdSearchCategoryFragment;
import com.dw.btime.hd.controller.fragment.HdSearchResultFragment;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.core.utils.KeyBoardUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HdSearchContainerActivity extends BaseActivity {
    /**
     * Each show method moves the shown fragment's simple class name to the end of this list, so
     * each name appears at most once, with the most recent last.
     */
    private List<String> fragmentStack;
    private static final int FRAGMENT_CATEGORY = 1;
    private static final int FRAGMENT_RESULT = 2;
    /**
     * Starts at -1 while nothing is shown; otherwise it is FRAGMENT_CATEGORY or FRAGMENT_RESULT,
     * and it is saved under "now_fragment".
     */
    private int nowFragment = -1;
    private HdSearchCategoryFragment categoryFragment;
    private HdSearchResultFragment resultFragment;
    /**
     * Null until a fragment is first shown; search logs analytics only when it is set.
     */
    private BaseFragment currentFragment;
    private MonitorEditText searchEdit;
    private View cleanBtn;
    private View searchBtn;
    private View focusView;
    private View editContentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hd_search_home);
        fragmentStack = new ArrayList<>();
        initSearchBar();
        // A fresh start always begins on the category fragment.
        if (savedInstanceState == null) {
            showCategoryFragment();
        } else {
            // getInt without a default gives 0 when the key is missing, and 0 matches neither
            // branch below, so in that case nothing is shown.
            nowFragment = savedInstanceState.getInt("now_fragment");
            // Looks the fragments up by their full class names, which are the same tags used when
            // they are added, so restored instances are reused instead of duplicated.
            Fragment searchCategoryFragment = getSupportFragmentManager().findFragmentByTag(HdSearchCategoryFragment.class.getName());
            if (searchCategoryFragment instanceof HdSearchCategoryFragment) {
                categoryFragment = (HdSearchCategoryFragment) searchCategoryFragment;
            }
            Fragment searchResultFragment = getSupportFragmentManager().findFragmentByTag(HdSearchResultFragment.class.getName());
            if (searchResultFragment instanceof HdSearchResultFragment) {
                resultFragment = (HdSearchResultFragment) searchResultFragment;
            }
            if (nowFragment == FRAGMENT_CATEGORY) {
                showCategoryFragment();
            } else if (nowFragment == FRAGMENT_RESULT) {
                // Shows the restored result fragment without running a new search; if no result
                // fragment was found, nothing is shown.
                restoreResultFragment();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (searchEdit != null) {
            // The keyboard opens after a 50 ms delay, and only if the field still has focus at
            // that moment; onPause clears focus, so the keyboard reopens only when focus has been
            // regained.
            searchEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (searchEdit.hasFocus()) {
                        KeyBoardUtils.showSoftKeyBoard(searchEdit);
                    }
                }
            }, 50);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (searchEdit != null) {
            // Clearing focus also triggers the focus listener, which hides the clean button.
            searchEdit.clearFocus();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("now_fragment", nowFragment);
    }

    @Override
    public void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        // This reads the same key as onCreate, but with -1 as the default for a missing value.
        nowFragment = inState.getInt("now_fragment", -1);
    }

    @Override
    public void onBackPressed() {
        // Back always closes the whole screen; it never returns from the results to the
        // categories.
        hideKeyboardAndFinish();
    }

    private void initSearchBar() {
        editContentView = findViewById(R.id.edit_content_view);
        searchBtn = findViewById(R.id.search_tv);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSearchClick();
            }
        });
        focusView = findViewById(R.id.focus_view);
        searchEdit = findViewById(R.id.key_et);
        // Focus is requested at start so that onResume opens the keyboard on first show.
        searchEdit.requestFocus();

        ImageView backBtnIv = findViewById(R.id.back_iv);
        backBtnIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardAndFinish();
            }
        });
        // Only the search action is consumed; any other editor action returns false and keeps its
        // default handling.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onSearchClick();
                    KeyBoardUtils.hideSoftKeyBoard(HdSearchContainerActivity.this, searchEdit);
                    return true;
                }
                return false;
            }
        });
        // Keeps the clean button visible only while the field has text and focus; cleanBtn is
        // assigned further down in this method, before any user typing can fire the listener.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    DWViewUtils.setViewGone(cleanBtn);
                } else {
                    if (searchEdit.hasFocus()) {
                        DWViewUtils.setViewVisible(cleanBtn);
                    }
                }
            }
        });
        // Applies the same rule when focus changes: the button is hidden when focus is lost and
        // shown again when focus returns with text present.
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (searchEdit != null) {
                    if (!searchEdit.hasFocus()) {
                        DWViewUtils.setViewGone(cleanBtn);
                    } else {
                        if (!TextUtils.isEmpty(searchEdit.getEditableText())) {
                            DWViewUtils.setViewVisible(cleanBtn);
                        }
                    }
                }
            }
        });
        // Returning false leaves touch handling to the field itself.
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return false;
            }
        });

        cleanBtn = findViewById(R.id.btn_clean);
        cleanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null empties the field, puts focus back on it and opens the keyboard;
                // see setSearchKey.
                setSearchKey(null);
            }
        });
    }

    /**
     * clearFocus fires the focus listener, which hides the clean button, and the lines below then
     * show it again if text remains, so after a search the button stays visible even though the
     * field has no focus.
     */
    public void hideSearch() {
        searchEdit.clearFocus();
        focusView.requestFocus();
        if (!TextUtils.isEmpty(searchEdit.getText())) {
            DWViewUtils.setViewVisible(cleanBtn);
        } else {
            DWViewUtils.setViewGone(cleanBtn);
        }
    }

    /**
     * With an empty field the current hint becomes the keyword, unless it is one of the two
     * default hints. showCategoryFragment sets str_search_album_default, so in that state an empty
     * submit only shows the empty tip. Typed text is trimmed first; for example "  " hides the
     * search focus and then shows the empty tip.
     */
    private void onSearchClick() {
        CharSequence keyWordTxt = searchEdit.getText();
        if (TextUtils.isEmpty(keyWordTxt)) {
            CharSequence defaultTxt = searchEdit.getHint();
            if (!isDefaultHint(defaultTxt)) {
                searchEdit.setText(defaultTxt);
                hideSearch();
                // The hint is copied into the field before searching and is logged with the mode
                // "Default_Key".
                search("Default_Key", defaultTxt);
            } else {
                ConfigCommonUtils.showTipInfo(HdSearchContainerActivity.this, getResources().getString(R.string.str_community_search_empty_tip));
            }
        } else {
            hideSearch();
            // Only the search uses the trimmed key; the field keeps the text exactly as typed.
            String key = keyWordTxt.toString().trim();
            if (TextUtils.isEmpty(key)) {
                ConfigCommonUtils.showTipInfo(HdSearchContainerActivity.this, getResources().getString(R.string.str_community_search_empty_tip));
                return;
            }
            search("Input", key);
        }
    }

    /**
     * A hint counts as a default when it equals either of these two string resources.
     */
    private boolean isDefaultHint(CharSequence defaultTxt) {
        return TextUtils.equals(defaultTxt, getResources().getString(R.string.please_input_keyword)) || TextUtils.equals(defaultTxt, getResources().getString(R.string.str_search_album_default));
    }

    private void hideKeyboardAndFinish() {
        KeyBoardUtils.hideSoftKeyBoard(searchEdit);
        finish();
    }

    public void search(String from, CharSequence keyWords) {
        search(from, null, keyWords);
    }

    /**
     * Empty keywords show an error and change nothing else. Otherwise the search is logged with
     * the mode, keywords and type, the keywords are added to the recent list, the keyboard is
     * hidden and the result fragment is shown.
     */
    public void search(String from, String type, CharSequence keyWords) {
        if (!TextUtils.isEmpty(keyWords)) {
            if (currentFragment != null) {
                HashMap<String, String> exConfigs = new HashMap<>();
                exConfigs.put("Search_Mode", from);
                exConfigs.put("Key_Words", keyWords.toString());
                AliAnalytics.logAiV3("Ai_Search_List", "Search", type, exConfigs);
            }
            HdMgr.getInstance().addRecentData(keyWords);
            KeyBoardUtils.hideSoftKeyBoard(HdSearchContainerActivity.this, searchEdit);
            showResultFragment(keyWords);
        } else {
            ConfigCommonUtils.showError(HdSearchContainerActivity.this, getString(R.string.please_input_keyword));
        }
    }

    /**
     * Resets the hint, then hides and clears the result fragment so old results are not kept. The
     * category fragment is created, or has onVisible called if it already exists, and is then
     * added under its class-name tag or shown. commitAllowingStateLoss lets this commit even after
     * state has been saved, but such a change can be lost on restore.
     */
    public void showCategoryFragment() {
        if (searchEdit != null) {
            searchEdit.setHint(R.string.str_search_album_default);
        }
        if (fragmentStack != null) {
            String category = HdSearchCategoryFragment.class.getSimpleName();
            fragmentStack.remove(category);
            fragmentStack.add(category);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (resultFragment != null) {
            transaction.hide(resultFragment);
            resultFragment.clearAll();
        }
        if (categoryFragment == null) {
            categoryFragment = HdSearchCategoryFragment.newInstance();
        } else {
            categoryFragment.onVisible();
        }
        if (categoryFragment.isAdded()) {
            transaction.show(categoryFragment).commitAllowingStateLoss();
        } else {
            transaction.add(R.id.layout_search_fragment, categoryFragment, HdSearchCategoryFragment.class.getName()).commitAllowingStateLoss();
        }
        currentFragment = categoryFragment;
        nowFragment = FRAGMENT_CATEGORY;
    }

    /**
     * A new result fragment gets the keywords at creation, while an existing one receives them
     * through search; after that it is added under its class-name tag or shown.
     */
    private void showResultFragment(CharSequence keyWords) {
        if (fragmentStack != null) {
            String result = HdSearchResultFragment.class.getSimpleName();
            fragmentStack.remove(result);
            fragmentStack.add(result);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (categoryFragment != null) {
            transaction.hide(categoryFragment);
        }
        if (resultFragment == null) {
            resultFragment = HdSearchResultFragment.newInstance(keyWords);
        } else {
            resultFragment.search(keyWords);
        }
        if (resultFragment.isAdded()) {
            transaction.show(resultFragment).commitAllowingStateLoss();
        } else {
            transaction.add(R.id.layout_search_fragment, resultFragment, HdSearchResultFragment.class.getName()).commitAllowingStateLoss();
        }
        currentFragment = resultFragment;
        nowFragment = FRAGMENT_RESULT;
    }

    /**
     * Shows the existing result fragment without searching again; when resultFragment is null the
     * transaction is never committed and nowFragment keeps its restored value.
     */
    private void restoreResultFragment() {
        if (fragmentStack != null) {
            String result = HdSearchResultFragment.class.getSimpleName();
            fragmentStack.remove(result);
            fragmentStack.add(result);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (categoryFragment != null) {
            transaction.hide(categoryFragment);
        }
        if (resultFragment != null) {
            if (resultFragment.isAdded()) {
                transaction.show(resultFragment).commitAllowingStateLoss();
            } else {
                transaction.add(R.id.layout_search_fragment, resultFragment, HdSearchResultFragment.class.getName()).commitAllowingStateLoss();
            }
            currentFragment = resultFragment;
            nowFragment = FRAGMENT_RESULT;
        }
    }

    /**
     * A non-empty key moves focus to focusView; the focus listener then hides the clean button
     * that afterTextChanged had just shown. A null key empties the field, restores focus and opens
     * the keyboard, while an empty string does neither. The cursor is always placed at the end of
     * the text.
     */
    public void setSearchKey(String key) {
        if (searchEdit != null) {
            searchEdit.setText(key);
            searchEdit.setSelection(searchEdit.getText().length());
            if (!TextUtils.isEmpty(key)) {
                focusView.requestFocus();
            }
        }
        if (key == null) {
            if (searchEdit != null) {
                searchEdit.requestFocus();
            }
            KeyBoardUtils.showSoftKeyBoard(this, searchEdit);
        }
    }

    public View getTextView() {
        return searchEdit;
    }
}
