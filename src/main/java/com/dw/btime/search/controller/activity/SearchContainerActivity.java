/*
 * Runs one search screen: a key field on top and a single container that holds one of three
 * fragments (hot keys, category search, results), switched by hiding the others and showing or
 * adding the target. currentFragment and currentFragmentType (0 hot key, 1 category, 2 result)
 * record what is shown, are saved with the instance state, and drive restoration in onCreate.
 * routerType from the launching intent (0 or 17) picks the first page and the back behaviour.
 * Hints are cached per type in hintArray from the hot-keys message and applied through updateHint,
 * while search() logs the query and opens the result page.
 */
package com.dw.btime.search.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dw.btime.base_library.view.MonitorEditText;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.library.LibSearchKeyListRes;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.search.controller.fragment.SearchCategoryFragment;
import com.dw.btime.search.controller.fragment.SearchHotKeyFragment;
import com.dw.btime.search.controller.fragment.SearchResultFragment;
import com.dw.btime.treasury.TreasuryMgr;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.core.utils.V;

import java.util.HashMap;
import java.util.List;

public class SearchContainerActivity extends BaseActivity {

    /**
     * Both the search button and the keyboard's search action call onSearchClick.
     */
    private View searchButton;
    /**
     * Takes focus in hideSearch and setSearchKey so that the key field gives it up.
     */
    private View focusView;
    private MonitorEditText keyEditText;
    private View clearButton;

    private SearchHotKeyFragment hotKeyFragment;
    private SearchCategoryFragment categoryFragment;
    private SearchResultFragment resultFragment;

    /**
     * Compared by identity with the three fragment fields, so the back log and the create-time
     * reset run only when the page really changes.
     */
    private BaseFragment currentFragment;
    /**
     * Values are 0 hot key, 1 category, 2 result; -1 until a page is shown. Saved under
     * "now_fragment".
     */
    private int currentFragmentType = -1; //保存当前状态
    /**
     * Is 0 while the hot-key page is shown. Otherwise it holds the type passed to
     * showCategoryFragment, which is used to look up hints, build results and record recent keys.
     */
    private int categoryType = 0;
    private long babyId;
    /**
     * Hint text keyed by hot-key type, filled by setSearchHint; the hot-key page reads key 0 and
     * the category page reads its categoryType.
     */
    private SparseArrayCompat<String> hintArray;

    /**
     * Passed to ConfigUtils.addMonitorLog with 1 each time the key field becomes empty.
     */
    private List<AdTrackApi> hotKeyTrackApiList;
    private int routerType; //标记从哪里跳转过来的，热搜or分类, 默认0热搜，17分类搜索

    private static final String KEY_ROUTER_TYPE = "extra_router";
    private static final String KEY_CATEGORY_TYPE = "extra_category_type";
    private static final String KEY_EXTRA_HINT = "EXTRA_HINT";

    /**
     * For this type and TYPE_SEARCH_QUESTION_ANSWER, showCategoryFragment clears the hint instead
     * of using a cached one.
     */
    public static final int TYPE_SEARCH_RECIPE = 4;//食谱
    public static final int TYPE_SEARCH_QUESTION_ANSWER = 0x100;//问答
    private String defaultHint;
    /**
     * Read from the intent; updateHint shows it only on the category route (17) when no earlier
     * branch chose a hint.
     */
    private String extraHint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_home);
        hintArray = new SparseArrayCompat<>();
        // Views are bound before the intent check, so the listeners exist even when the activity
        // finishes at once.
        initViews();
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // babyId may arrive as a long or as a string extra; the string is parsed with V.tl only
        // when the long read gives 0.
        babyId = intent.getLongExtra("babyId", 0L);
        routerType = intent.getIntExtra(KEY_ROUTER_TYPE, 0);
        extraHint =intent.getStringExtra(KEY_EXTRA_HINT);

        if (babyId == 0) {
            String babyIdStr = getIntent().getStringExtra("babyId");
            if (!TextUtils.isEmpty(babyIdStr)) {
                babyId = V.tl(babyIdStr);
            }
        }
        // Fresh start: route 0 opens hot keys and route 17 opens the category page; a missing
        // category type reaches showCategoryFragment as -1.
        if (savedInstanceState == null) {
            switch (routerType) {
                case 0:
                    showHotKeyFragment();
                    break;
                case 17:
                    int cType = intent.getIntExtra(KEY_CATEGORY_TYPE, -1);
                    showCategoryFragment(cType);
                    break;
            }
        } else {
            // After recreation, the fragment manager already holds the fragments. They are found
            // by the class-name tags used when they were added and put back into the fields, so
            // the show methods reuse them instead of adding copies.
            currentFragmentType = savedInstanceState.getInt("now_fragment");
            categoryType = savedInstanceState.getInt("category_type");
            Fragment fragment2 = getSupportFragmentManager().findFragmentByTag(SearchHotKeyFragment.class.getName());
            if (fragment2 instanceof SearchHotKeyFragment) {
                hotKeyFragment = (SearchHotKeyFragment) fragment2;
            }
            Fragment fragment3 = getSupportFragmentManager().findFragmentByTag(SearchCategoryFragment.class.getName());
            if (fragment3 instanceof SearchCategoryFragment) {
                categoryFragment = (SearchCategoryFragment) fragment3;
            }
            Fragment fragment4 = getSupportFragmentManager().findFragmentByTag(SearchResultFragment.class.getName());
            if (fragment4 instanceof SearchResultFragment) {
                resultFragment = (SearchResultFragment) fragment4;
            }
            // The result page goes through restoreResultFragment, which shows the kept fragment
            // without running its search again.
            if (currentFragmentType == 0) {
                showHotKeyFragment();
            } else if (currentFragmentType == 1) {
                showCategoryFragment(categoryType);
            } else if (currentFragmentType == 2) {
                restoreResultFragment();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (keyEditText != null) {
            // After 50 ms, opens the keyboard only if the key field still holds focus at that
            // moment.
            keyEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(keyEditText.hasFocus()) {
                        KeyBoardUtils.showSoftKeyBoard(keyEditText);
                    }
                }
            }, 50);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (keyEditText != null) {
            // Losing focus here makes the focus listener hide the clear button.
            keyEditText.clearFocus();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("now_fragment", currentFragmentType);
        outState.putInt("category_type", categoryType);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate and reads the same two keys again; a missing page type defaults to
        // -1.
        currentFragmentType = savedInstanceState.getInt("now_fragment", -1);
        categoryType = savedInstanceState.getInt("category_type");
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // The reply carries its hot-key type in the message data (-1 if absent). On success the
        // default key becomes a hint through setSearchHint, which does not cache negative types.
        registerMessageReceiver("/lib/search/hot/keys/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                final int type = msg.getData().getInt("type", -1);
                if(isMessageOK(msg)) {
                    LibSearchKeyListRes res = (LibSearchKeyListRes) msg.obj;
                    if(res!=null) {
                        String defaultHotKey = res.getDefaultKey();
                        setSearchHint(type, defaultHotKey);
                    }

                }
            }

        });
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    private void initViews() {
        searchButton = findViewById(R.id.search_tv);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchClick();
            }
        });
        focusView = findViewById(R.id.focus_view);
        keyEditText = findViewById(R.id.key_et);
        // The key field starts focused, so onResume can open the keyboard.
        keyEditText.requestFocus();

        ImageView backButton = findViewById(R.id.back_iv);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        keyEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME search key runs the same path as the search button, and returning true
                // consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onSearchClick();
                    KeyBoardUtils.hideSoftKeyBoard(SearchContainerActivity.this, keyEditText);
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
                // Emptying the field hides the clear button and logs the hot-key tracking list if
                // one was set.
                if (TextUtils.isEmpty(s)) {
                    IdeaViewUtils.setViewGone(clearButton);
                    if (hotKeyTrackApiList != null) {
                        ConfigUtils.addMonitorLog(SearchContainerActivity.this, hotKeyTrackApiList, 1);
                    }
                } else {
                    // The clear button appears for non-empty text only while the field is focused.
                    if (keyEditText.hasFocus()) {
                        IdeaViewUtils.setViewVisible(clearButton);
                    }
                }
            }
        });
        keyEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (keyEditText != null) {
                    if (!keyEditText.hasFocus()) {
                        IdeaViewUtils.setViewGone(clearButton);
                    } else {
                        if (!TextUtils.isEmpty(keyEditText.getEditableText())) {
                            IdeaViewUtils.setViewVisible(clearButton);
                        }
                    }
                }
            }
        });

        keyEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves touch handling to the edit text itself.
                return false;
            }
        });
        clearButton = findViewById(R.id.btn_clean);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null key clears the field, refocuses it and opens the keyboard; see
                // setSearchKey.
                setSearchKey(null);
            }
        });
    }

    /**
     * clearFocus fires the focus listener, which hides the clear button; the check below then
     * shows it again when text remains, so the button stays visible with text after a search.
     */
    public void hideSearch() {
        keyEditText.clearFocus();
        focusView.requestFocus();
        if (!TextUtils.isEmpty(keyEditText.getText())) {
            IdeaViewUtils.setViewVisible(clearButton);
        } else {
            IdeaViewUtils.setViewGone(clearButton);
        }
    }

    /**
     * With empty text the hint becomes the key (mode "Default_Key") unless it is one of the
     * placeholder strings, which shows a tip instead. Typed text is trimmed and sent as "Input";
     * text of only spaces shows the same tip after the field has already lost focus.
     */
    private void onSearchClick() {
        CharSequence editString = keyEditText.getText();
        if (TextUtils.isEmpty(editString)) {
            CharSequence hintString = keyEditText.getHint();
            if(isDefaultHint(hintString)) {
                ConfigCommonUtils.showTipInfo(this, getResources().getString(R.string.str_community_search_empty_tip));
                return;
            }
            keyEditText.setText(hintString);
            hideSearch();
            search("Default_Key", hintString);
        } else {
            hideSearch();
            String editText = editString.toString().trim();
            if (TextUtils.isEmpty(editText)) {
                ConfigCommonUtils.showTipInfo(this, getResources().getString(R.string.str_community_search_empty_tip));
                return;
            }
            search("Input", editText);
        }
    }

    /**
     * True when the hint equals one of the three placeholder strings that updateHint can set, so a
     * placeholder is never searched. A null hint is not matched here and reaches search() as an
     * empty key, which shows an error.
     */
    private boolean isDefaultHint(CharSequence hintString) {
        if(TextUtils.equals(hintString,getResources().getString(R.string.please_input_keyword))
                || TextUtils.equals(hintString,getResources().getString(R.string.str_search_food_default))
                || TextUtils.equals(hintString,getResources().getString(R.string.str_search_album_default))
        ){
            return true;
        }
        return false;
    }

    /**
     * 热搜入口返回时先回到热搜页，否则直接关闭
     */
    private void onBack() {
        // On the hot-key route, back from hot keys closes the screen; from any other page it
        // clears the key and returns to hot keys.
        if(routerType == 0) {
            if (currentFragment == hotKeyFragment) {
                KeyBoardUtils.hideSoftKeyBoard(keyEditText);
                finish();
            } else {
                keyEditText.requestFocus();
                setSearchKey(null);
                showHotKeyFragment();
            }
        } else if(routerType == 17) {
            KeyBoardUtils.hideSoftKeyBoard(keyEditText);
            finish();
        }
    }

    /**
     * Same as the three-argument form with a null analytics value.
     */
    public void search(String searchMode, CharSequence key) {
        search(searchMode, null, key);
    }
    /**
     * An empty or null key shows an error and changes nothing. Otherwise the query is logged under
     * the current page's name (skipped if no page is shown), the keyboard is hidden and the result
     * page is shown for categoryType.
     */
    public void search(String searchMode, String value, CharSequence key) {
        if (!TextUtils.isEmpty(key)) {
            if (currentFragment != null) {
                HashMap<String, String> param = new HashMap<>();
                param.put("Search_Mode", searchMode);
                param.put("Key_Words", key.toString());
                AliAnalytics.logParentingV3(currentFragment.getPageNameWithId(), "Search", value, param);
            }
            if(categoryType != 0) {//热搜词屏蔽
                // Recent keys are stored per category type.
                TreasuryMgr.getInstance().addRecentData(categoryType, key);
            }
            KeyBoardUtils.hideSoftKeyBoard(this, keyEditText);
            showSearchResultFragment(categoryType, key);
        } else {
            ConfigCommonUtils.showError(this, getString(R.string.please_input_keyword));
        }
    }

    /**
     * Type 0 is set before updateHint runs, so its hot-page branch applies. The previous page gets
     * a back log only if it differs from hot keys. The other pages are hidden, and the result page
     * is cleared so it does not keep the old query.
     */
    public void showHotKeyFragment() {
        categoryType = 0;
        currentFragmentType = 0;

        if (hintArray != null) {
            String hint = hintArray.get(0);
            updateHint(hint, false);
        }

        if (currentFragment != null && currentFragment != hotKeyFragment) {
            currentFragment.addBackLog();
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (categoryFragment != null) {
            fragmentTransaction.hide(categoryFragment);
        }
        if (resultFragment != null) {
            fragmentTransaction.hide(resultFragment);
            resultFragment.clearAll();
        }
        if (hotKeyFragment == null) {
            // Created once and then reused. It is added with its class-name tag, which the restore
            // path in onCreate looks up.
            hotKeyFragment = SearchHotKeyFragment.newInstance(babyId);
        }
        if (hotKeyFragment.isAdded()) {
            fragmentTransaction.show(hotKeyFragment).commitAllowingStateLoss();
        } else {
            fragmentTransaction.add(R.id.layout_search_fragment, hotKeyFragment, SearchHotKeyFragment.class.getName())
                    .commitAllowingStateLoss();
        }
        // currentFragment still names the previous page here; it is reassigned only after the
        // commit.
        if(currentFragment != null && currentFragment != hotKeyFragment) {
            hotKeyFragment.resetFragmentCreateTime();
        }
        currentFragment = hotKeyFragment;
    }

    /**
     * categoryType is set first because the hint lookup and the placeholder choice in updateHint
     * both read it.
     */
    public void showCategoryFragment(int cType) {
        categoryType = cType;

        String hintDefault = null;
        if (hintArray != null) {
            hintDefault = hintArray.get(categoryType);
            if (categoryType == SearchContainerActivity.TYPE_SEARCH_QUESTION_ANSWER
                    || categoryType == TYPE_SEARCH_RECIPE) {
                keyEditText.setHint(null);
            } else {
                updateHint(hintDefault, false);
            }
        }

        if (currentFragment != null && currentFragment != categoryFragment) {
            currentFragment.addBackLog();
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (hotKeyFragment != null) {
            fragmentTransaction.hide(hotKeyFragment);
        }
        if (resultFragment != null) {
            fragmentTransaction.hide(resultFragment);
            resultFragment.clearAll();
        }

        // A new fragment gets the type through newInstance. A reused one is told the new type
        // through onVisible and asked for a hint only when none is cached for that type.
        if (categoryFragment == null) {
            categoryFragment = SearchCategoryFragment.newInstance(cType, babyId);
        } else {
            categoryFragment.onVisible(categoryType);
            if(TextUtils.isEmpty(hintDefault)) {
                categoryFragment.requestHintText(cType);
            }
        }
        // Either check treats the fragment as already attached, so it is shown rather than added a
        // second time.
        if (categoryFragment.isAdded() || categoryFragment.getFragmentManager() != null) {
            fragmentTransaction.show(categoryFragment).commitAllowingStateLoss();
        } else {
            fragmentTransaction.add(R.id.layout_search_fragment, categoryFragment, SearchCategoryFragment.class.getName())
                    .commitAllowingStateLoss();
        }
        if(currentFragment != null && currentFragment != categoryFragment) {
            categoryFragment.resetFragmentCreateTime();
        }
        currentFragment = categoryFragment;
        // The page type is set last, so updateHint above still saw the previous page's type.
        currentFragmentType = 1;
    }

    /**
     * The result fragment is created once with the first type and key; later searches reuse it
     * through its search method.
     */
    private void showSearchResultFragment(int type, CharSequence key) {
        if (currentFragment != null && currentFragment != resultFragment) {
            currentFragment.addBackLog();
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (hotKeyFragment != null) {
            fragmentTransaction.hide(hotKeyFragment);
        }
        if (categoryFragment != null) {
            fragmentTransaction.hide(categoryFragment);
        }
        if (resultFragment == null) {
            resultFragment = SearchResultFragment.newInstance(type, key, babyId);
        } else {
            resultFragment.search(type, key);
        }
        // A failure while committing is printed and the method still records the result page as
        // current.
        try {
            if (resultFragment.isAdded() || resultFragment.getFragmentManager() != null) {
                fragmentTransaction.show(resultFragment).commitAllowingStateLoss();
            } else {
                fragmentTransaction.add(R.id.layout_search_fragment, resultFragment, SearchResultFragment.class.getName())
                        .commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(currentFragment != null && currentFragment != resultFragment) {
            resultFragment.resetFragmentCreateTime();
        }
        currentFragment = resultFragment;
        currentFragmentType = 2;
    }

    /**
     * Used only after recreation. If no result fragment was recovered, nothing is shown and
     * currentFragment stays null.
     */
    private void restoreResultFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (hotKeyFragment != null) {
            fragmentTransaction.hide(hotKeyFragment);
        }
        if (categoryFragment != null) {
            fragmentTransaction.hide(categoryFragment);
        }
        if (resultFragment != null) {
            if (!resultFragment.isAdded() && resultFragment.getFragmentManager() == null) {
                fragmentTransaction.add(R.id.layout_search_fragment, resultFragment, SearchResultFragment.class.getName())
                        .commitAllowingStateLoss();
            } else {
                fragmentTransaction.show(resultFragment).commitAllowingStateLoss();
            }
            currentFragment = resultFragment;
            currentFragmentType = 2;
        }
    }

    /**
     * Route 0 opens the hot-key page; babyId is stored as a long extra.
     */
    public static Intent buildIntentToHotKey(Context context, long babyId) {
        Intent intent = new Intent(context, SearchContainerActivity.class);
        intent.putExtra(KEY_ROUTER_TYPE, 0);
        intent.putExtra("babyId", babyId);
        return intent;
    }

    public static Intent buildIntentToHotKey(Context context) {
        // A babyId of 0 makes onCreate look for a string babyId extra, which this intent lacks, so
        // it stays 0.
        return buildIntentToHotKey(context, 0);
    }

    /**
     * Each category builder sets route 17 and the category type; onCreate reads the type with -1
     * as the default.
     */
    public static Intent buildIntentToCategorySearch(Context context, int cType, boolean fromAoiDi) {
        Intent intent = new Intent(context, SearchContainerActivity.class);
        intent.putExtra(KEY_ROUTER_TYPE, 17);
        intent.putExtra(KEY_CATEGORY_TYPE, cType);
        intent.putExtra("extra_from_hd", fromAoiDi);
        return intent;
    }
    /**
     * The hint stored here becomes extraHint, which updateHint prefers on this route over the
     * cached hint.
     */
    public static Intent buildIntentToCategorySearch(Context context, int cType, String hint){
        Intent intent = new Intent(context, SearchContainerActivity.class);
        intent.putExtra(KEY_ROUTER_TYPE, 17);
        intent.putExtra(KEY_CATEGORY_TYPE, cType);
        intent.putExtra(KEY_EXTRA_HINT, hint);
        return intent;
    }

    public static Intent buildIntentToCategorySearch(Context context, int cType) {
        Intent intent = new Intent(context, SearchContainerActivity.class);
        intent.putExtra(KEY_ROUTER_TYPE, 17);
        intent.putExtra(KEY_CATEGORY_TYPE, cType);
        return intent;
    }

    public static Intent buildIntentToCategorySearch(Context context, int cType, long babyId) {
        Intent intent = new Intent(context, SearchContainerActivity.class);
        intent.putExtra(KEY_ROUTER_TYPE, 17);
        intent.putExtra(KEY_CATEGORY_TYPE, cType);
        intent.putExtra("babyId", babyId);
        return intent;
    }


    @Override
    public boolean needPageReadLog() {
        return false;
    }


    /**
     * The reply's type is compared with the hot-key type mapped from categoryType, and the field
     * updates only when they match. The hint is still cached under its own type for a later
     * switch, unless the type is negative.
     */
    public void setSearchHint(int typeHint, String hint) {
        int factualType = SearchCategoryFragment.getHotKeyType(categoryType);
        if(factualType == typeHint) {
            updateHint(hint, true);
        }
        if(hintArray != null && typeHint >= 0) {
            hintArray.put(typeHint, hint);
        }
    }

    /**
     * @param hintDefault 系统默认
     */
    private void updateHint(String hintDefault, boolean notify) {
        if(keyEditText != null) {
            if(!TextUtils.isEmpty(defaultHint) && currentFragmentType == 0) {
                keyEditText.setHint(defaultHint);
            } else if(notify && TextUtils.isEmpty(hintDefault)) {
                if(categoryType == 32) {
                    keyEditText.setHint(R.string.str_search_food_default);
                } else if(categoryType == 16) {
                    keyEditText.setHint(R.string.str_search_album_default);
                } else {
                    keyEditText.setHint(R.string.please_input_keyword);
                }
            } else if(routerType == 17 && !TextUtils.isEmpty(extraHint)) {
                keyEditText.setHint(extraHint);
            } else {
                keyEditText.setHint(hintDefault);
            }
        }
    }

    /**
     * The text is set first and the cursor moved to its end. A non-empty key moves focus to
     * focusView, and the focus listener then hides the clear button that the text watcher had just
     * shown. A null key refocuses the field and opens the keyboard. An empty string clears the
     * text and leaves focus where it was.
     */
    public void setSearchKey(String key) {
        if (keyEditText != null) {
            keyEditText.setText(key);
            keyEditText.setSelection(keyEditText.getText().length());
            if (!TextUtils.isEmpty(key)) {
                focusView.requestFocus();
            }
        }
        if (key == null) {
            if (keyEditText != null)
                keyEditText.requestFocus();
            KeyBoardUtils.showSoftKeyBoard(this, keyEditText);
        }
    }

    public void setHotKeyTrackApiList(List<AdTrackApi> adTrackApiList) {
        hotKeyTrackApiList = adTrackApiList;
    }

    /**
     * Returns the key field typed as a plain View.
     */
    public View getTextView() {
        return keyEditText;
    }

    @Override
    public void resetBackTime() {
        if(currentFragment != null) {
            currentFragment.resetFragmentCreateTime();
        }
    }

    @Override
    public void addBackLog() {
        if(currentFragment != null) {
            currentFragment.addBackLog();
        }
    }

}
