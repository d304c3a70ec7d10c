/*
 * Runs the first step of creating a class: the user picks a class type, enters a class name and a
 * school name, chooses a province/city/district, and can optionally take and upload an avatar.
 * Area lists come from MallMgr; when they are not cached yet, a background thread loads them and
 * posts message 1 to the main-thread handler. That handler builds the wheel data, resolves any
 * restored location text back into ids, creates the address dialog and hides the progress view. On
 * Next, the fields are validated in order and serialized into intent extras for
 * LitClassTeacherInfoActivity, whose OK result is passed back up before this page finishes.
 */
package com.dw.btime.litclass;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.SparseArrayCompat;

import com.dw.btime.BabyInfoBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.BTWheelView;
import com.dw.btime.base_library.view.MonitorEditText;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.dialog.BTAddressChoiceDialog;
import com.dw.btime.dto.AreaItem;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.litclass.LitClassOptionData;
import com.dw.btime.dto.litclass.Location;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives address picks through onSelected from the BTAddressChoiceDialog it creates once the
 * area data has been loaded.
 */
public class LitClassCreateActivity extends BabyInfoBaseActivity implements BTAddressChoiceDialog.OnAdderssSelectedListener {

    private TitleBarV1 titleBar;

    private View progressView;
    private View uploadPrompt;
    private ImageView avatarIv;
    private View typeView;
    private MonitorTextView typeTv;
    private MonitorEditText nameEt;
    private MonitorEditText schoolEt;
    private View areaView;
    private MonitorTextView areaTv;

    /**
     * The text fields below hold trimmed values captured only at certain points (avatar tap, Next
     * validation, type selection, address pick), not on every keystroke; they are what
     * onSaveInstanceState persists.
     */
    private String className;
    /**
     * Raw JSON of a LitClassOptionData, stored only when its content is non-empty; typeTv shows
     * that content.
     */
    private String litClassTypeData;
    private String schoolName;
    /**
     * JSON of a Location holding province, city and district titles, rebuilt on each address pick
     * and on Next.
     */
    private String locationData;

    /**
     * Titles resolved from the three ids by refreshAreaText; empty strings when an id has no
     * match.
     */
    private String province;
    private String city;
    private String district;
    /**
     * Despite the names, these hold AreaItem ids, not list positions; -1 means nothing chosen. The
     * city id is looked up under provinceIndex, and the district id under cityIndex, so they must
     * stay consistent with each other.
     */
    private int provinceIndex = -1;
    private int cityIndex = -1;
    private int districtIndex = -1;

    /**
     * Set to 2 by onAvatarReady; when it was 1 at that point, pendingAvatar is cleared.
     */
    private int avatarState = 0;
    private Object pendingAvatar = null;

    private Handler handler;

    /**
     * Background loader started by initAreaData when cached area data is missing; handleMessage
     * clears it.
     */
    private Thread loadThread;

    /**
     * Raw area data from MallMgr: cities are keyed by province id and areas are keyed by city id.
     */
    private ArrayList<AreaItem> provinces;
    private SparseArrayCompat<ArrayList<AreaItem>> cities;
    private SparseArrayCompat<ArrayList<AreaItem>> areas;

    /**
     * Wheel items fed to the address dialog, keyed the same way as the raw maps; filled by
     * loadWheelData.
     */
    private ArrayList<BTWheelView.WheelItem> provinceWheelItems;
    private HashMap<Integer, ArrayList<BTWheelView.WheelItem>> cityWheelItems;
    private HashMap<Integer, ArrayList<BTWheelView.WheelItem>> districtWheelItems;

    private BTAddressChoiceDialog addressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created on the main thread, so message 1 from the loader thread is handled there. The
        // order matters: the wheel data and provinces must be loaded before reapplyLocation can
        // map titles to ids, and the dialog is only created once data exists.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    loadWheelData();
                    reapplyLocation();
                    createAddressDialog();
                    setProgressVisible(false);
                    if (loadThread != null) {
                        loadThread.interrupt();
                        loadThread = null;
                    }
                }
            }
        };
        // The avatar size is read before loadAvatar can run, because it scales the bitmap to these
        // bounds.
        mAvatarWidth = getResources().getDimensionPixelOffset(R.dimen.lit_class_baby_avatar_width);
        mAvatarHeight = getResources().getDimensionPixelOffset(R.dimen.lit_class_baby_avatar_height);
        setContentView(R.layout.lit_class_create);
        initViews();
        // initAreaData posts message 1 in both of its branches instead of handling it inline, so
        // handleMessage always runs after restoreState has filled locationData.
        initAreaData();
        restoreState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops a pending message 1 so the wheel data is not built after destroy; nulling the
            // field also tells a still-running loader thread not to post.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (provinceWheelItems != null) {
            provinceWheelItems.clear();
            provinceWheelItems = null;
        }
        if (cityWheelItems != null) {
            cityWheelItems.clear();
            cityWheelItems = null;
        }
        if (districtWheelItems != null) {
            districtWheelItems.clear();
            districtWheelItems = null;
        }
        if (addressDialog != null) {
            addressDialog.destory();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A down touch outside all six listed views hides the keyboard, clears edit focus and
        // consumes the event, so no other view receives that touch sequence.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (!BTViewUtils.isTouchInView(ev, titleBar)
                    && !BTViewUtils.isTouchInView(ev, typeView)
                    && !BTViewUtils.isTouchInView(ev, nameEt)
                    && !BTViewUtils.isTouchInView(ev, schoolEt)
                    && !BTViewUtils.isTouchInView(ev, areaView)
                    && !BTViewUtils.isTouchInView(ev, avatarIv)) {
                hideKeyboard(nameEt);
                clearEditFocus();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as the user backing out, leaves the current state
        // untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == CommonUI.REQUEST_CODE_TO_LIT_CLASS_SELECT_TYPE) {
            if (data != null) {
                // The selector can report that the type was removed; this clears both the stored
                // JSON and the shown text.
                boolean isRemoved = data.getBooleanExtra("lit_data_removed", false);
                if (isRemoved) {
                    litClassTypeData = null;
                    setTextViewText(typeTv, "");
                } else {
                    String jsonData = data.getStringExtra("data");
                    if (!TextUtils.isEmpty(jsonData)) {
                        LitClassOptionData optionData = null;
                        try {
                            // If the JSON fails to parse or has empty content, the previous type
                            // stays selected.
                            optionData = GsonUtil.createGson().fromJson(jsonData, LitClassOptionData.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (optionData != null) {
                            String content = optionData.getContent();
                            if (!TextUtils.isEmpty(content)) {
                                litClassTypeData = jsonData;
                                setTextViewText(typeTv, content);
                            }
                        }
                    }
                }
            }
        } else if (requestCode == CommonUI.REQUEST_CODE_TO_LIT_CLASS_TEACHER_INFO) {
            // A successful teacher-info step ends creation; its data is relayed to whoever started
            // this page.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Runs from onCreate after initViews, so the views already exist. The location is applied
     * here, but it may resolve to -1 if the area data is not loaded yet; reapplyLocation retries
     * once the data arrives.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        className = savedInstanceState.getString("classname", null);
        litClassTypeData = savedInstanceState.getString("classtype", null);
        schoolName = savedInstanceState.getString("schoolname", null);
        locationData = savedInstanceState.getString("location", null);
        if (!TextUtils.isEmpty(className) && nameEt != null) {
            nameEt.setBTText(className);
        }
        if (!TextUtils.isEmpty(litClassTypeData)) {
            LitClassOptionData optionData = null;
            try {
                optionData = GsonUtil.createGson().fromJson(litClassTypeData, LitClassOptionData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (optionData != null) {
                String content = optionData.getContent();
                if (!TextUtils.isEmpty(content)) {
                    setTextViewText(typeTv, content);
                }
            }
        }
        if (!TextUtils.isEmpty(schoolName) && schoolEt != null) {
            schoolEt.setBTText(schoolName);
        }
        if (!TextUtils.isEmpty(locationData)) {
            applyLocation();
            refreshAreaText();
        }
    }

    /**
     * Retries only when the province is still unresolved and there is saved location JSON. For
     * example, restoring before the area data is cached leaves provinceIndex at -1; after loading,
     * this maps the saved titles to ids and refreshes areaTv.
     */
    private void reapplyLocation() {
        if (provinceIndex < 0 && !TextUtils.isEmpty(locationData) && applyLocation()) {
            refreshAreaText();
        }
    }

    /**
     * Turns locationData back into ids. Returns false, leaving the ids as they were, when the JSON
     * does not parse.
     */
    private boolean applyLocation() {
        Location location = null;
        try {
            location = GsonUtil.createGson().fromJson(locationData, Location.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (location == null) {
            return false;
        }
        // The order is required: findCityId searches under the provinceIndex just assigned, and
        // findDistrictId searches under the new cityIndex. A title that is not found yields -1 at
        // that level.
        provinceIndex = findProvinceId(location.getProvince());
        cityIndex = findCityId(location.getCity());
        districtIndex = findDistrictId(location.getDistrict());
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("classname", className);
        outState.putString("classtype", litClassTypeData);
        outState.putString("schoolname", schoolName);
        outState.putString("location", locationData);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restoration is done in onCreate through restoreState; this override adds nothing.
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void setTextViewText(MonitorTextView tv, String text) {
        if (tv == null) {
            return;
        }
        tv.setBTText(text);
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_lit_class_info_title);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                // Hides the keyboard before finishing so it does not stay open over the previous
                // screen.
                KeyBoardUtils.hideSoftKeyBoard(titleBar);
                closePage();
            }
        });
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                // Logs the Next tap before validation, so the event is recorded even when a check
                // fails.
                logLitClassEvent("Next", null, null);
                validateAndNext();
            }
        });

        progressView = findViewById(R.id.progress);
        uploadPrompt = findViewById(R.id.upload_prompt);
        TextView tvFavoriteState = findViewById(R.id.tv_favorite_state);
        tvFavoriteState.setText(R.string.uploading);
        View avatarView = findViewById(R.id.avatar_view);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures the trimmed name and school before the avatar flow takes over, so they
                // survive a save and restore. Blank or whitespace-only text keeps the earlier
                // value.
                String text = nameEt.getText().toString();
                if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim())) {
                    className = text.trim();
                }
                String schoolText = schoolEt.getText().toString();
                if (!TextUtils.isEmpty(schoolText) && !TextUtils.isEmpty(schoolText.trim())) {
                    schoolName = schoolText.trim();
                }
                showAvatarSelectionDlg();
            }
        });
        avatarIv = findViewById(R.id.avatar_iv);

        typeView = findViewById(R.id.lit_class_type);
        typeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTypeSelect();
            }
        });
        MonitorTextView typeTitleTv = typeView.findViewById(R.id.title_tv);
        typeTv = typeView.findViewById(R.id.name_tv);
        typeTitleTv.setText(R.string.str_lit_class_type);
        typeTv.setHint(R.string.str_lit_class_type_hint);

        View classView = findViewById(R.id.lit_class_name);
        MonitorTextView classTitleTv = classView.findViewById(R.id.title_tv);
        nameEt = classView.findViewById(R.id.name_et);
        classTitleTv.setText(R.string.str_lit_class_name);
        nameEt.setHint(R.string.str_lit_class_create_class_hint);
        bindFocusOnTouch(nameEt);
        addMaxLengthWatcher(nameEt);
        nameEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int action, KeyEvent event) {
                // Pressing the IME Next action moves focus from the class name to the school field
                // and consumes the action; any other action falls through to default handling.
                if (action == EditorInfo.IME_ACTION_NEXT && schoolEt != null) {
                    schoolEt.setCursorVisible(true);
                    schoolEt.requestFocus();
                    return true;
                }
                return false;
            }
        });

        View schoolView = findViewById(R.id.lit_school_name);
        MonitorTextView schoolTitleTv = schoolView.findViewById(R.id.title_tv);
        schoolEt = schoolView.findViewById(R.id.name_et_school);
        schoolTitleTv.setText(R.string.str_lit_school_name);
        schoolEt.setHint(R.string.str_lit_class_create_school_hint);
        bindFocusOnTouch(schoolEt);
        addMaxLengthWatcher(schoolEt);

        areaView = findViewById(R.id.lit_class_area);
        areaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAreaSelect();
            }
        });
        MonitorTextView areaTitleTv = areaView.findViewById(R.id.title_tv);
        areaTv = areaView.findViewById(R.id.name_tv);
        areaTitleTv.setText(R.string.str_lit_area);
        areaTv.setHint(R.string.str_lit_area_hint);
    }

    /**
     * Makes the cursor visible and grabs focus on touch down, undoing the hidden cursor left by
     * clearEditFocus paths. Returning false lets the EditText still process the touch normally.
     */
    private void bindFocusOnTouch(final MonitorEditText editText) {
        if (editText == null) {
            return;
        }
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (v.equals(editText)) {
                        editText.setCursorVisible(true);
                        editText.requestFocus();
                    }
                }
                return false;
            }
        });
    }

    private void addMaxLengthWatcher(final MonitorEditText editText) {
        if (editText == null) {
            return;
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Input longer than 10 characters is replaced with text computed by
                // Utils.afterBeyondMaxText from the cursor position. The cursor is moved to the
                // end and a limit tip is shown.
                int maxLength = 10;
                if (s.length() > maxLength) {
                    String newText = Utils.afterBeyondMaxText(editText.getSelectionStart(), maxLength, s.toString());
                    // setText fires this watcher again with the replaced text.
                    editText.setText(newText);
                    editText.setSelection(newText.length());
                    CommonUI.showTipInfo(LitClassCreateActivity.this, R.string.str_comment_text_count_limit);
                }
            }
        });
    }

    private void hideKeyboard(MonitorEditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(editText);
    }

    private void clearEditFocus() {
        // Clears focus only when both fields exist, so a half-initialized screen does nothing.
        if (nameEt != null && schoolEt != null) {
            if (nameEt.hasFocus()) {
                nameEt.clearFocus();
            }
            if (schoolEt.hasFocus()) {
                schoolEt.clearFocus();
            }
        }
    }

    private void closePage() {
        finish();
    }

    private void openTypeSelect() {
        Intent intent = new Intent(this, LitClassTypeSelectActivity.class);
        intent.putExtra("type", LitClassUtils.ISelect.CLASS_TYPE);
        // Passes the current selection, if any, so the selector can show it.
        if (!TextUtils.isEmpty(litClassTypeData)) {
            intent.putExtra("data", litClassTypeData);
        }
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_LIT_CLASS_SELECT_TYPE);
    }

    /**
     * Checks run in screen order (type, name, school, area), and the first failure shows its tip
     * and stops. Name and school are stored trimmed, so "  A  " becomes "A", while whitespace-only
     * text fails.
     */
    private void validateAndNext() {
        String typeText = typeTv.getText().toString();
        if (TextUtils.isEmpty(typeText)) {
            CommonUI.showTipInfo(LitClassCreateActivity.this, R.string.str_lit_class_into_type_empty_tip);
            return;
        }
        String name = nameEt.getText().toString();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
            CommonUI.showTipInfo(LitClassCreateActivity.this, R.string.str_lit_class_into_name_empty_tip);
            return;
        }
        className = name.trim();
        String schoolText = schoolEt.getText().toString();
        if (TextUtils.isEmpty(schoolText) || TextUtils.isEmpty(schoolText.trim())) {
            CommonUI.showTipInfo(LitClassCreateActivity.this, R.string.str_lit_class_into_school_empty_tip);
            return;
        }
        schoolName = schoolText.trim();
        String areaText = areaTv.getText().toString();
        // areaTv is empty only when refreshAreaText found no titles at all (see the example
        // there), so the area check relies on it.
        if (TextUtils.isEmpty(areaText)) {
            CommonUI.showTipInfo(LitClassCreateActivity.this, R.string.str_lit_class_into_location_empty_tip);
            return;
        }
        Location location = new Location();
        location.setProvince(province);
        location.setCity(city);
        location.setDistrict(district);
        // Rebuilt from the current titles so the JSON always matches what areaTv shows.
        locationData = GsonUtil.createGson().toJson(location);
        // An existing class with the same name does not block creation; the dialog only asks the
        // user to confirm before continuing.
        if (BTEngine.singleton().getLitClassMgr().isClassExsit(className)) {
            showDuplicateDialog();
        } else {
            goToTeacherInfo();
        }
    }

    private void goToTeacherInfo() {
        Intent intent = new Intent(this, LitClassTeacherInfoActivity.class);
        // The avatar extra is added only after a successful upload has set mAvatar; other fields
        // are always sent, even if null.
        if (!TextUtils.isEmpty(mAvatar)) {
            intent.putExtra("lit_avatar", mAvatar);
        }
        intent.putExtra("lit_class_type", litClassTypeData);
        intent.putExtra("lit_class_name", className);
        intent.putExtra("lit_school_name", schoolName);
        intent.putExtra("lit_location", locationData);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_LIT_CLASS_TEACHER_INFO);
    }

    private void openAreaSelect() {
        showAddressDialog();
    }

    private void showDuplicateDialog() {
        // Only the positive button continues; cancel leaves the user on this page to edit the
        // name.
        BTDialog.showCommonDialog(LitClassCreateActivity.this, getString(R.string.str_prompt),
                getString(R.string.str_lit_class_create_duplicate_tip, className),
                R.layout.bt_custom_hdialog, true, getString(R.string.str_ok), getString(R.string.str_cancel),
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        goToTeacherInfo();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    @Override
    public void onSelected(int provinceId, int cityId, int districtId) {
        // Negative ids mean the level was not changed
        if (provinceId >= 0) {
            provinceIndex = provinceId;
        }
        if (cityId >= 0) {
            cityIndex = cityId;
        }
        if (districtId >= 0) {
            districtIndex = districtId;
        }
        // refreshAreaText must run first so province, city and district hold the new titles before
        // they are serialized.
        refreshAreaText();
        Location location = new Location();
        location.setProvince(province);
        location.setCity(city);
        location.setDistrict(district);
        locationData = GsonUtil.createGson().toJson(location);
    }

    /**
     * Resolves the three ids into titles and shows them joined by spaces, leaving out the district
     * when it is empty. For example, province "P", city "C" and no district gives "P C". If
     * nothing resolves, " " trims to "", which validateAndNext treats as no area chosen.
     */
    private void refreshAreaText() {
        AreaItem provinceItem = findProvinceItem(provinceIndex);
        if (provinceItem != null) {
            province = provinceItem.getTitle();
        } else {
            province = "";
        }
        AreaItem cityItem = findCityItem(cityIndex);
        if (cityItem != null) {
            city = cityItem.getTitle();
        } else {
            city = "";
        }
        AreaItem districtItem = findDistrictItem(districtIndex);
        if (districtItem != null) {
            district = districtItem.getTitle();
        } else {
            district = "";
        }
        if (areaTv != null) {
            areaTv.setText((province + " " + city + (TextUtils.isEmpty(district) ? "" : (" " + district))).trim());
        }
    }

    private AreaItem findProvinceItem(int id) {
        if (provinces != null) {
            for (int i = 0; i < provinces.size(); i++) {
                AreaItem item = provinces.get(i);
                if (item != null && item.getId() != null) {
                    if (item.getId().intValue() == id) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    private AreaItem findCityItem(int id) {
        if (cities != null) {
            // Searches only the cities of the current provinceIndex, so a city id that belongs to
            // another province returns null.
            ArrayList<AreaItem> areaItems = cities.get(provinceIndex);
            if (areaItems != null) {
                for (int i = 0; i < areaItems.size(); i++) {
                    AreaItem item = areaItems.get(i);
                    if (item != null && item.getId() != null) {
                        if (item.getId().intValue() == id) {
                            return item;
                        }
                    }
                }
            }
        }
        return null;
    }

    private AreaItem findDistrictItem(int id) {
        if (areas != null) {
            // Like findCityItem, this is scoped by the cityIndex field, not by the id argument.
            ArrayList<AreaItem> areaItems = areas.get(cityIndex);
            if (areaItems != null) {
                for (int i = 0; i < areaItems.size(); i++) {
                    AreaItem item = areaItems.get(i);
                    if (item != null && item.getId() != null) {
                        if (item.getId().intValue() == id) {
                            return item;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Created once; later calls keep the existing dialog and its listener.
     */
    private void createAddressDialog() {
        if (addressDialog == null) {
            addressDialog = new BTAddressChoiceDialog(this, true);
            addressDialog.setOnAdderssSelectedListener(this);
        }
    }

    private void showAddressDialog() {
        // Before the area data is loaded, the dialog is null and tapping the area row does
        // nothing. Each show passes the current ids so the wheels start at the current selection.
        if (addressDialog != null) {
            addressDialog.setData(provinceWheelItems, cityWheelItems, districtWheelItems,
                    provinceIndex, cityIndex, districtIndex);
            addressDialog.show();
        }
    }

    private void loadWheelData() {
        try {
            MallMgr mallMgr = MallMgr.getInstance();

            // Reads the area data again, because on the loader path the fields set in initAreaData
            // were still empty.
            provinces = mallMgr.getProvinces();
            cities = mallMgr.getCities();
            areas = mallMgr.getAreas();

            BTLog.d("LitClassCreateActivity", "initWheelData: mProvinces : " + provinces
                    + ", mCities : " + cities
                    + ", mAreas : " + areas);
            // If any level is missing, the wheel collections stay unset and are passed to the
            // dialog as null.
            if (provinces == null || cities == null || areas == null) {
                return;
            }

            for (AreaItem item : provinces) {
                if (item != null) {
                    if (provinceWheelItems == null) {
                        provinceWheelItems = new ArrayList<>();
                    }

                    provinceWheelItems.add(new BTWheelView.WheelItem(item));

                    // City lists are looked up by province id and district lists by city id. For
                    // example, province 11 with cities 101 and 102 gives cityWheelItems {11: [101,
                    // 102]}, and each city's districts go under its own id in districtWheelItems.
                    int provinceId = V.ti(item.getId());
                    ArrayList<AreaItem> cityItems = cities.get(provinceId);
                    if (ArrayUtils.isNotEmpty(cityItems)) {
                        for (AreaItem cityItem : cityItems) {
                            if (cityItem != null) {
                                if (cityWheelItems == null) {
                                    cityWheelItems = new HashMap<>();
                                }

                                ArrayList<BTWheelView.WheelItem> wheelItems = cityWheelItems.get(provinceId);
                                if (wheelItems == null) {
                                    wheelItems = new ArrayList<>();
                                }

                                wheelItems.add(new BTWheelView.WheelItem(cityItem));

                                // Removing and then putting the same key simply stores the grown
                                // list again; the result equals a single put.
                                cityWheelItems.remove(provinceId);
                                cityWheelItems.put(provinceId, wheelItems);

                                int cityId = V.ti(cityItem.getId());
                                ArrayList<AreaItem> districtItems = areas.get(cityId);
                                if (ArrayUtils.isNotEmpty(districtItems)) {
                                    for (AreaItem districtItem : districtItems) {
                                        if (districtItem != null) {
                                            if (districtWheelItems == null) {
                                                districtWheelItems = new HashMap<>();
                                            }

                                            ArrayList<BTWheelView.WheelItem> districtWheelItems1
                                                    = districtWheelItems.get(cityId);
                                            if (districtWheelItems1 == null) {
                                                districtWheelItems1 = new ArrayList<>();
                                            }

                                            districtWheelItems1.add(new BTWheelView.WheelItem(districtItem));

                                            districtWheelItems.remove(cityId);
                                            districtWheelItems.put(cityId, districtWheelItems1);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches by exact title and returns the first hit's id. An empty title, missing data or no
     * match gives -1.
     */
    private int findProvinceId(String province) {
        if (TextUtils.isEmpty(province)) {
            return -1;
        }
        if (provinces == null) {
            return -1;
        }
        for (int i = 0; i < provinces.size(); i++) {
            AreaItem item = provinces.get(i);
            if (item != null && province.equals(item.getTitle()) && item.getId() != null) {
                return item.getId().intValue();
            }
        }
        return -1;
    }

    private int findCityId(String city) {
        if (TextUtils.isEmpty(city)) {
            return -1;
        }
        if (cities != null) {
            // Depends on provinceIndex already being set, which is why applyLocation resolves the
            // province first.
            ArrayList<AreaItem> areaItems = cities.get(provinceIndex);
            if (areaItems != null) {
                for (int i = 0; i < areaItems.size(); i++) {
                    AreaItem item = areaItems.get(i);
                    if (item != null && city.equals(item.getTitle()) && item.getId() != null) {
                        return item.getId().intValue();
                    }
                }
            }
        }
        return -1;
    }

    private int findDistrictId(String district) {
        if (TextUtils.isEmpty(district)) {
            return -1;
        }
        if (areas != null) {
            // Depends on cityIndex already being set by the preceding findCityId call.
            ArrayList<AreaItem> areaItems = areas.get(cityIndex);
            if (areaItems != null) {
                for (int i = 0; i < areaItems.size(); i++) {
                    AreaItem item = areaItems.get(i);
                    if (item != null && district.equals(item.getTitle()) && item.getId() != null) {
                        return item.getId().intValue();
                    }
                }
            }
        }
        return -1;
    }

    private void initAreaData() {
        MallMgr mallMgr = MallMgr.getInstance();
        provinces = mallMgr.getProvinces();
        cities = mallMgr.getCities();
        areas = mallMgr.getAreas();

        // An empty or missing level at any depth triggers a synchronous reload on a background
        // thread, so the main thread is not blocked.
        if (provinces == null || provinces.isEmpty()
                || cities == null || cities.size() == 0
                || areas == null || areas.size() == 0) {
            loadThread = new Thread() {
                @Override
                public void run() {
                    MallMgr.getInstance().initAreaItemsSync();
                    // Copies the field once so that onDestroy nulling it between the check and the
                    // send cannot cause a null dereference.
                    Handler h = handler;
                    if (h != null) {
                        Message message = h.obtainMessage(1);
                        h.sendMessage(message);
                    }
                }
            };
            loadThread.start();
        } else {
            // With cached data, the progress view is hidden at once and the same handler path
            // still runs, keeping the setup in one place.
            setProgressVisible(false);
            if (handler != null) {
                Message message = handler.obtainMessage(1);
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Changes visibility only when it differs from the requested state; INVISIBLE counts as
     * hidden, but hiding sets GONE.
     */
    private void setProgressVisible(boolean visible) {
        if (progressView != null) {
            if (visible) {
                if (progressView.getVisibility() == View.GONE
                        || progressView.getVisibility() == View.INVISIBLE) {
                    progressView.setVisibility(View.VISIBLE);
                }
            } else {
                if (progressView.getVisibility() == View.VISIBLE) {
                    progressView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void showAvatarSelectionDlg() {
        DWDialog.showListDialogV2(this, new ListDialogConfig.Builder()
                        .withCanCancel(true)
                        .withTitle(getString(R.string.str_lit_class_change_avatar))
                        .withTypes(mDlgTypes)
                        .withValues(mDlgItems)
                        .build(),
                new DWDialog.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int nType) {
                        // Type 513 starts a camera capture and 514 opens the gallery; any other
                        // type is ignored.
                        switch (nType) {
                            case 513:
                                takeAvatarFromCamera();
                                break;
                            case 514:
                                takeAvatarFromGallery();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    @Override
    public void takeAvatarDone() {
        // Without a network, an error is shown and the chosen avatar is not uploaded.
        if (!BTNetWorkUtils.networkIsAvailable(this)) {
            CommonUI.showError(this, 200);
            return;
        }
        // Resetting both fields forgets any earlier upload, so a new upload starts and an old
        // callback no longer matches its id.
        mUploadAvatarId = 0;
        mAvatar = null;
        uploadAvatarIfNeeded();
    }

    private void uploadAvatarIfNeeded() {
        // A non-zero mUploadAvatarId means an upload is in flight, which prevents starting a
        // second one.
        if (existAvatar() && mUploadAvatarId == 0) {
            setUploadPromptVisible(true);
            mUploadAvatarId = BTEngine.singleton().getLitClassMgr().uploadAvatar(mAvatarFile, new LitClassMgr.FileUploadListener() {
                @Override
                public void onFileUpload(final int result, final int uploadId, final FileData fileData) {
                    // The listener may be called off the main thread; the result is moved to the
                    // UI thread before views and fields are touched.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onAvatarUploaded(result, uploadId, fileData);
                        }
                    });
                }
            });
        }
    }

    private void onAvatarUploaded(int code, int uploadId, FileData fileData) {
        // Ignores callbacks from stale or cleared uploads. For example, an upload id of 5 arriving
        // after takeAvatarDone reset the field to 0 is dropped.
        if (uploadId == mUploadAvatarId && mUploadAvatarId != 0) {
            mUploadAvatarId = 0;
            if (ErrorCode.isOK(code)) {
                if (fileData != null) {
                    // mAvatar is set only when file data came back, so a successful upload without
                    // data still leaves goToTeacherInfo without an avatar extra.
                    mAvatar = GsonUtil.createGson().toJson(fileData);
                }
                setUploadPromptVisible(false);
                onAvatarReady();
            } else {
                setUploadPromptVisible(false);
                // The error is shown only while mCancelled is false, and setting it suppresses
                // later upload errors.
                if (ErrorCode.isError(code) && !mCancelled) {
                    CommonUI.showError(this, code);
                    mCancelled = true;
                }
            }
        }
    }

    private void setUploadPromptVisible(boolean upload) {
        if (uploadPrompt != null) {
            if (upload) {
                // Fades in only when the prompt is not already shown, and fades out only when it
                // is visible. Hiding uses INVISIBLE, so the prompt keeps its layout space.
                if (uploadPrompt.getVisibility() == View.INVISIBLE
                        || uploadPrompt.getVisibility() == View.GONE) {
                    uploadPrompt.setVisibility(View.VISIBLE);
                    Animation alphaIn =
                            AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
                    uploadPrompt.startAnimation(alphaIn);
                }
            } else {
                if (uploadPrompt.getVisibility() == View.VISIBLE) {
                    uploadPrompt.setVisibility(View.INVISIBLE);
                    Animation alphaOut =
                            AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
                    uploadPrompt.startAnimation(alphaOut);
                }
            }
        }
    }

    @Override
    public void loadAvatar() {
        if (avatarIv == null) return;
        // Scales the avatar file to the size read in onCreate. A null bitmap leaves the previous
        // image in place.
        Bitmap bmp = BTBitmapUtils.loadFitOutBitmap(mAvatarFile, mAvatarWidth, mAvatarHeight, true);
        if (bmp != null) {
            avatarIv.setImageBitmap(bmp);
        }
    }

    private void onAvatarReady() {
        // Runs after a successful upload; without an avatar file, the image and avatarState stay
        // unchanged.
        if (existAvatar()) {
            if (avatarState == 1) {
                pendingAvatar = null;
            }
            loadAvatar();
            avatarState = 2;
        }
    }

    @Override
    public String getPageName() {
        return "Class_Create";
    }

    private void logLitClassEvent(String object, String name, HashMap<String, String> params) {
        // Every event is tagged with the page name plus id, so events from this screen can be
        // grouped together.
        AliAnalytics.logLitClassV3(getPageNameWithId(), object, name, params);
    }
}
