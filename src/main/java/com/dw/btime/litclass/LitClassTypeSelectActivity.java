/*
 * Lets the user pick one of three lists, chosen by the "type" extra: a class type or a teacher job
 * (each a single choice), or up to five teacher subjects (several choices). The caller's current
 * choice arrives as JSON in "data". Entries the manager lacks are inserted, so the cached list
 * shown at once includes them, and a server request then refreshes the rows through the message
 * receivers. Custom entries come back from the add screen, and custom rows can be removed after a
 * confirmation dialog. Every exit (back key, close button or tapping a single-choice row) ends
 * with RESULT_OK and Gson-serialized extras for the caller.
 */
package com.dw.btime.litclass;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.litclass.LitClassOptionData;
import com.dw.btime.dto.litclass.LitClassType;
import com.dw.btime.dto.litclass.TeacherJob;
import com.dw.btime.dto.litclass.TeacherSubject;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.litclass.view.LitClassBaseOptItem;
import com.dw.btime.litclass.view.ViewHolder;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.utils.BTMessageLooper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LitClassTypeSelectActivity extends BTListBaseActivity {
    /**
     * Request code for the add-entry screen; onActivityResult reads the returned text only when
     * this code comes back with RESULT_OK.
     */
    private final int REQUEST_ADD = 173;

    /**
     * Read from the "type" extra and compared against LitClassUtils.ISelect CLASS_TYPE, TEACH_JOB
     * and TEACH_SUB throughout; any other value leaves the title unset, builds no rows and sends
     * no request.
     */
    private int type;
    /**
     * Set in onPause and cleared in onResume; the failure branch of each receiver uses it to skip
     * error tips while the screen is not in front.
     */
    private boolean paused;
    /**
     * Raw JSON of the caller's current selection: a single object for class type and job, an array
     * for subjects.
     */
    private String data;
    /**
     * Class type chosen earlier, used by setItems to filter jobs and subjects; when it is null,
     * those two lists build no rows.
     */
    private LitClassOptionData litClassOption;
    /**
     * Selection passed in for the single-choice lists; removeFromCache compares a removed entry
     * against it.
     */
    private LitClassOptionData originalOption = null;
    /**
     * Subjects passed in, kept in step with removals; setItems marks a row selected when its
     * content is found here.
     */
    private List<LitClassOptionData> subjectList = null;
    /**
     * Set once the passed-in single choice is deleted; finishActivity then returns only a removal
     * flag instead of a selection.
     */
    private boolean dataRemoved = false;
    /**
     * Sent back as "lit_data_changed"; it is raised by a subject toggle, by a custom subject added
     * as selected, and by removing a passed-in subject.
     */
    private boolean dataChanged = false;
    private ItemAdapter adapter;
    /**
     * Pairs the back key's down and up events; see onKeyDown.
     */
    private boolean backPressed = false;

    /**
     * The extras are read before parseOriginalData and setItems run, because both depend on type,
     * data and litClassOption. initViews must run before any setItems call, since setItems sets
     * the adapter on mListView. A failed parse of "lit_class_type" is only printed and leaves
     * litClassOption null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paused = false;
        type = getIntent().getIntExtra("type", LitClassUtils.ISelect.NONE);
        data = getIntent().getStringExtra("data");
        String litClassTypeJson = getIntent().getStringExtra("lit_class_type");
        if (!TextUtils.isEmpty(litClassTypeJson)) {
            try {
                Gson gson = GsonUtil.createGson();
                litClassOption = gson.fromJson(litClassTypeJson, LitClassOptionData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        parseOriginalData();
        setContentView(R.layout.lit_class_select_list);
        initViews();
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        // This runs after parseOriginalData, so any passed-in entry it inserted is
        // already in the cached list read here. The cached list is shown at once; the request that
        // follows refreshes it, and the matching receiver rebuilds the rows.
        if (type == LitClassUtils.ISelect.CLASS_TYPE) {
            List<LitClassType> typeList = litClassMgr.getLitClassTypeList();
            // When nothing is cached, state 1 is set and the rows wait for the request's receiver;
            // otherwise state 0 is set and rows are built from the cache at once. The other two
            // branches follow the same pattern.
            if (typeList == null || typeList.isEmpty()) {
                setState(1, false, false, false);
            } else {
                setState(0, false, false, false);
                setItems(typeList, null, null);
            }
            litClassMgr.requestClassType();
        } else if (type == LitClassUtils.ISelect.TEACH_JOB) {
            List<TeacherJob> jobList = litClassMgr.getLitTeachJobList();
            if (jobList == null || jobList.isEmpty()) {
                setState(1, false, false, false);
            } else {
                setState(0, false, false, false);
                setItems(null, jobList, null);
            }
            litClassMgr.requestTeachJob();
        } else if (type == LitClassUtils.ISelect.TEACH_SUB) {
            List<TeacherSubject> teacherSubjectList = litClassMgr.getLitTeachSubList();
            if (teacherSubjectList == null || teacherSubjectList.isEmpty()) {
                setState(1, false, false, false);
            } else {
                setState(0, false, false, false);
                setItems(null, null, teacherSubjectList);
            }
            litClassMgr.requestTeachSub();
        }
    }

    /**
     * Only marks the pause; error tips in the receivers check this flag.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subjectList != null) {
            subjectList.clear();
            subjectList = null;
        }
    }

    /**
     * Custom text from the add screen is handled by type. For subjects it becomes a new row and
     * the screen stays open. For class type and job the screen ends at once with that text as a
     * custom choice.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_ADD && data != null) {
                String customContent = data.getStringExtra("data");
                if (!TextUtils.isEmpty(customContent)) {
                    if (type == LitClassUtils.ISelect.TEACH_SUB) {
                        addCustomItem(customContent);
                    } else {
                        returnCustomResult(customContent);
                    }
                }
            }
        }
    }

    /**
     * The back key is consumed on its down event and only flagged; onKeyUp finishes the screen
     * when the matching up arrives. An up event whose down went elsewhere falls through to default
     * handling. The default back handling never runs, so leaving by back always goes through
     * finishActivity and returns a result.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backPressed) {
            finishActivity();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Parses the passed-in selection and stores any entries the manager doesn't know yet.
     */
    private void parseOriginalData() {
        // Without passed-in data nothing is parsed, and originalOption and subjectList stay null.
        if (TextUtils.isEmpty(data))
            return;
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        Gson gson = GsonUtil.createGson();
        if (type == LitClassUtils.ISelect.CLASS_TYPE) {
            try {
                // A parse failure is printed and leaves originalOption null, so the check below
                // returns.
                originalOption = gson.fromJson(data, LitClassOptionData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (originalOption == null) {
                return;
            }
            // The passed-in entry is inserted when the manager can't find it by content. This
            // makes it appear in the list built in onCreate even if the server list lacks it.
            if (mgr.query(originalOption.getContent(), LitClassUtils.ISelect.CLASS_TYPE) == null) {
                LitClassType itemSub = new LitClassType();
                itemSub.setContent(originalOption.getContent());
                itemSub.setServerDefinate(originalOption.getServerDefinate());
                itemSub.setStatus(originalOption.getStatus());
                mgr.insertLitClassType(itemSub);
            }
        } else if (type == LitClassUtils.ISelect.TEACH_JOB) {
            try {
                originalOption = gson.fromJson(data, LitClassOptionData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (originalOption == null) {
                return;
            }
            if (mgr.query(originalOption.getContent(), LitClassUtils.ISelect.TEACH_JOB) == null) {
                TeacherJob itemSub = new TeacherJob();
                itemSub.setContent(originalOption.getContent());
                itemSub.setServerDefinate(originalOption.getServerDefinate());
                itemSub.setStatus(originalOption.getStatus());
                mgr.insertLitTeachJob(itemSub);
            }
        } else if (type == LitClassUtils.ISelect.TEACH_SUB) {
            // The TypeToken carries the generic list type, which Gson cannot read from a plain
            // class literal.
            Type jobType = new TypeToken<List<LitClassOptionData>>() {
            }.getType();
            try {
                subjectList = gson.fromJson(data, jobType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (subjectList == null) {
                return;
            }
            // Null entries in the parsed array are skipped, and each subject the manager can't
            // find by content is inserted one at a time.
            for (LitClassOptionData itemSub : subjectList) {
                if (itemSub != null) {
                    if (mgr.query(itemSub.getContent(), LitClassUtils.ISelect.TEACH_SUB) == null) {
                        TeacherSubject teacherSubject = new TeacherSubject();
                        teacherSubject.setContent(itemSub.getContent());
                        teacherSubject.setServerDefinate(itemSub.getServerDefinate());
                        teacherSubject.setStatus(itemSub.getStatus());
                        mgr.insertLitTeachSub(teacherSubject);
                    }
                }
            }
        }
    }

    /**
     * Returns true only for non-empty content equal to an entry of the passed-in subject list
     * field; setItems uses it to restore selection marks.
     */
    private boolean containsContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        if (subjectList == null) {
            return false;
        }
        for (LitClassOptionData item : subjectList) {
            if (item != null && TextUtils.equals(content, item.getContent())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts selected option rows (item type 0), skipping add and tip rows; the five-subject limit
     * in both addCustomItem and toggleSubject relies on this count.
     */
    private int getSelectedCount() {
        int selectedCount = 0;
        if (mItems != null && !mItems.isEmpty()) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 0) {
                    LitClassBaseOptItem optItem = (LitClassBaseOptItem) item;
                    if (optItem.selected) {
                        selectedCount++;
                    }
                }
            }
        }
        return selectedCount;
    }

    /**
     * The new custom subject is selected only while fewer than five are selected; with five
     * already selected it is added unselected. It goes just above the first add row (type 1); if
     * there is no add row the index stays 0 and it goes to the top. With mItems null nothing
     * happens. The row lives only in mItems, and is never passed to the manager or added to
     * subjectList.
     */
    private void addCustomItem(String content) {
        LitClassBaseOptItem customItem = new LitClassBaseOptItem(0, null);
        customItem.content = content;
        customItem.selected = getSelectedCount() < 5 ? true : false;
        customItem.litType = type;
        customItem.isCustom = true;
        if (mItems != null) {
            int insertIndex = 0;
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    insertIndex = i;
                    break;
                }
            }
            mItems.add(insertIndex, customItem);
            if (customItem.selected) {
                dataChanged = true;
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The close button goes through finishActivity just like the back key, so it returns a result
     * too. A double tap on the title scrolls the list to the top. The base class's progress, empty
     * and list view fields are assigned here.
     */
    private void initViews() {
        findViewById(R.id.root).setBackgroundResource(R.color.bg_card_item);
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        if (type == LitClassUtils.ISelect.CLASS_TYPE) {
            titleBar.setTitleText(R.string.str_lit_class_select_title_class_type);
        } else if (type == LitClassUtils.ISelect.TEACH_JOB) {
            titleBar.setTitleText(R.string.str_lit_class_select_title_teach_job);
        } else if (type == LitClassUtils.ISelect.TEACH_SUB) {
            titleBar.setTitleText(R.string.str_lit_class_select_title_teach_sub);
        }
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finishActivity();
            }
        });

        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mListView = (ListView) findViewById(R.id.list);
        // ColorDrawable(0) is fully transparent, so tapped rows show no pressed highlight.
        mListView.setSelector(new ColorDrawable(0));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                onListItemClick(position);
            }
        });
    }

    /**
     * For subjects, each selected row becomes an entry in a JSON array. For single types, only the
     * last selected row in list order is kept. serverDefinate is 2 for custom rows and 1 for the
     * rest. A subject result with nothing selected carries no "data" extra, and single types
     * always add "lit_select_job_back". Both paths send dataChanged and type with RESULT_OK.
     */
    private void finishWithResult() {
        List<LitClassOptionData> resultList = null;
        LitClassOptionData result = null;
        if (mItems != null && !mItems.isEmpty()) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 0) {
                    LitClassBaseOptItem optItem = (LitClassBaseOptItem) item;
                    if (optItem.selected) {
                        if (type == LitClassUtils.ISelect.TEACH_SUB) {
                            if (resultList == null) {
                                resultList = new ArrayList<LitClassOptionData>();
                            }
                            result = new LitClassOptionData();
                            result.setContent(optItem.content);
                            result.setServerDefinate(optItem.isCustom ? 2 : 1);
                            resultList.add(result);
                        } else {
                            result = new LitClassOptionData();
                            result.setContent(optItem.content);
                            result.setServerDefinate(optItem.isCustom ? 2 : 1);
                        }
                    }
                }
            }
        }
        Intent retIntent = new Intent();
        if (type == LitClassUtils.ISelect.TEACH_SUB) {
            if (resultList != null && !resultList.isEmpty()) {
                Gson gson = GsonUtil.createGson();
                retIntent.putExtra("data", gson.toJson(resultList));
            }
        } else {
            retIntent.putExtra("lit_select_job_back", true);
            if (result != null) {
                Gson gson = GsonUtil.createGson();
                retIntent.putExtra("data", gson.toJson(result));
            }
        }
        retIntent.putExtra("lit_data_changed", dataChanged);
        retIntent.putExtra("type", type);
        setResult(RESULT_OK, retIntent);
        finish();
    }

    /**
     * ListView positions count header views, so the header count is subtracted before indexing the
     * adapter, and taps on headers or past the end are ignored. An option row toggles for subjects
     * or ends the screen for single types. The add row opens the add screen, and the tip row (type
     * 2) does nothing.
     */
    private void onListItemClick(int position) {
        if (adapter == null || mListView == null) {
            return;
        }
        int index = position - mListView.getHeaderViewsCount();
        if (index < 0 || index >= adapter.getCount()) {
            return;
        }
        BaseItem item = (BaseItem) adapter.getItem(index);
        if (item == null) {
            return;
        }
        if (item.itemType == 0) {
            LitClassBaseOptItem optItem = (LitClassBaseOptItem) item;
            if (type == LitClassUtils.ISelect.TEACH_SUB) {
                toggleSubject(optItem);
            } else {
                returnSingleSelection(optItem);
            }
        } else if (item.itemType == 1) {
            openAddTypeActivity();
        }
    }

    /**
     * The row is flipped first and the count taken afterward, so the limit is checked against the
     * new state. For example, with five selected, tapping a sixth gives a count of six, which is
     * undone with a tip. Deselecting lowers the count and always passes. A rejected tap leaves
     * dataChanged alone and needs no redraw, since the row is back to its old state.
     */
    private void toggleSubject(LitClassBaseOptItem optItem) {
        if (optItem == null) {
            return;
        }
        optItem.selected = !optItem.selected;
        if (getSelectedCount() > 5) {
            optItem.selected = false;
            CommonUI.showTipInfo(this, R.string.str_lit_class_select_sub_tip);
            return;
        }
        dataChanged = true;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 授课类型，职位，单选
     */
    private void returnSingleSelection(LitClassBaseOptItem optItem) {
        if (optItem == null) {
            return;
        }
        // The tapped row is returned at once. Unlike finishWithResult, this path sends neither
        // "lit_data_changed" nor "lit_select_job_back".
        LitClassOptionData result = new LitClassOptionData();
        result.setContent(optItem.content);
        result.setServerDefinate(optItem.isCustom ? 2 : 1);
        Intent retIntent = new Intent();
        Gson gson = GsonUtil.createGson();
        retIntent.putExtra("data", gson.toJson(result));
        retIntent.putExtra("type", type);
        setResult(RESULT_OK, retIntent);
        finish();
    }

    /**
     * serverDefinate 2 marks the text as custom, the same value used for custom rows in the other
     * result paths.
     */
    private void returnCustomResult(String customContent) {
        LitClassOptionData result = new LitClassOptionData();
        result.setContent(customContent);
        result.setServerDefinate(2);
        Intent retIntent = new Intent();
        Gson gson = GsonUtil.createGson();
        retIntent.putExtra("data", gson.toJson(result));
        retIntent.putExtra("type", type);
        setResult(RESULT_OK, retIntent);
        finish();
    }

    private void openAddTypeActivity() {
        // The type is passed on so the add screen knows which list the text is for; its reply is
        // handled in onActivityResult.
        Intent addIntent = new Intent(this, LitClassAddTypeActivity.class);
        addIntent.putExtra("type", type);
        startActivityForResult(addIntent, REQUEST_ADD);
    }

    /**
     * Gives the label for the add row, or null for an unknown type.
     */
    private String getAddHint() {
        if (type == LitClassUtils.ISelect.CLASS_TYPE) {
            return getResources().getString(R.string.str_lit_class_type_add);
        } else if (type == LitClassUtils.ISelect.TEACH_JOB) {
            return getResources().getString(R.string.str_lit_class_teacher_job_add);
        } else if (type == LitClassUtils.ISelect.TEACH_SUB) {
            return getResources().getString(R.string.str_lit_class_teacher_sub_add);
        }
        return null;
    }

    /**
     * If the passed-in single choice was deleted, only the removal flag and type are returned, not
     * any selection. Otherwise the current selection is returned through finishWithResult.
     */
    private void finishActivity() {
        if (dataRemoved) {
            Intent intent = new Intent();
            intent.putExtra("lit_data_removed", dataRemoved);
            intent.putExtra("type", type);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            finishWithResult();
        }
    }

    /**
     * The subjectList parameter shadows the field, so in this method the name means the list
     * handed in by the caller, while containsContent still reads the passed-in selection field.
     * Only the first non-null list is used, checked in the order class type, job, subject. mItems
     * is replaced whole on every call.
     */
    private void setItems(List<LitClassType> list, List<TeacherJob> jobList, List<TeacherSubject> subjectList) {
        List<BaseItem> items = new ArrayList<BaseItem>();
        LitClassBaseOptItem temp = null;
        if (list != null) {
            LitClassUtils.sortLitClassTypes(list);
            for (int i = 0; i < list.size(); i++) {
                LitClassType item = list.get(i);
                if (item != null) {
                    temp = new LitClassBaseOptItem(0, item);
                    temp.litType = LitClassUtils.ISelect.CLASS_TYPE;
                    temp.isSingle = true;
                    items.add(temp);
                }
            }
        } else if (jobList != null) {
            if (litClassOption != null) {
                // Jobs are narrowed to those matching the chosen class type; without one the list
                // becomes null and no job rows are built.
                jobList = LitClassUtils.getJobByLitClassType(jobList, litClassOption);
            } else {
                jobList = null;
            }
            LitClassUtils.sortTeacherJobs(jobList);
            if (jobList != null) {
                for (int i = 0; i < jobList.size(); i++) {
                    TeacherJob item = jobList.get(i);
                    if (item != null) {
                        temp = new LitClassBaseOptItem(0, item);
                        temp.litType = LitClassUtils.ISelect.TEACH_JOB;
                        temp.isSingle = true;
                        items.add(temp);
                    }
                }
            }
        } else if (subjectList != null) {
            if (litClassOption != null) {
                // Subjects are narrowed the same way as jobs; with no class type there are no
                // subject rows.
                subjectList = LitClassUtils.getSubByLitClassType(subjectList, litClassOption);
            } else {
                subjectList = null;
            }
            LitClassUtils.sortTeacherSubjects(subjectList);
            if (subjectList != null) {
                for (int i = 0; i < subjectList.size(); i++) {
                    TeacherSubject item = subjectList.get(i);
                    if (item != null) {
                        temp = new LitClassBaseOptItem(0, item);
                        temp.litType = LitClassUtils.ISelect.TEACH_SUB;
                        // Selection marks come only from the subjectList field. Each rebuild, such
                        // as after the refresh receiver, therefore starts from the passed-in
                        // selection minus removals, not from taps made on the earlier rows.
                        if (containsContent(temp.content)) {
                            temp.selected = true;
                        }
                        temp.isSingle = false;
                        items.add(temp);
                    }
                }
            }
        }
        // The add row, and for subjects a tip row, are appended only after at least one option
        // row. An empty list shows the empty view with no add row.
        if (!items.isEmpty()) {
            items.add(new BaseItem(1));
            if (type == LitClassUtils.ISelect.TEACH_SUB) {
                items.add(new BaseItem(2));
            }
        }
        mItems = items;

        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        // The adapter is created on the first build and only notified afterward, since it reads
        // mItems directly on each call.
        if (adapter == null) {
            adapter = new ItemAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * An unknown type has no message, so no dialog is shown. Only the confirm button removes
     * anything; cancel does nothing.
     */
    private void confirmRemove(final String content) {
        String msg = null;
        if (type == LitClassUtils.ISelect.CLASS_TYPE) {
            msg = getResources().getString(R.string.str_lit_class_add_type_remove_tip);
        } else if (type == LitClassUtils.ISelect.TEACH_JOB) {
            msg = getResources().getString(R.string.str_lit_class_add_job_remove_tip);
        } else if (type == LitClassUtils.ISelect.TEACH_SUB) {
            msg = getResources().getString(R.string.str_lit_class_add_sub_remove_tip);
        }
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        DWDialog.OnDlgClickListener listener = new DWDialog.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                removeItem(content);
            }

            @Override
            public void onNegativeClick() {
            }
        };
        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt), msg,
                R.layout.bt_custom_hdialog, true, getResources().getString(R.string.str_confirm),
                getResources().getString(R.string.str_cancel), listener);
    }

    /**
     * For subjects, this drops the first passed-in entry with equal content and marks the data
     * changed. For single types, it only flags dataRemoved when the removed text equals the
     * passed-in choice. Either way it returns early when there is nothing to compare against.
     */
    private void removeFromCache(String content) {
        if (type == LitClassUtils.ISelect.TEACH_SUB) {
            if (subjectList == null || subjectList.isEmpty()) {
                return;
            }
            for (int i = 0; i < subjectList.size(); i++) {
                LitClassOptionData item = subjectList.get(i);
                if (item != null && TextUtils.equals(content, item.getContent())) {
                    subjectList.remove(i);
                    dataChanged = true;
                    break;
                }
            }
        } else {
            if (originalOption == null) {
                return;
            }
            if (TextUtils.equals(content, originalOption.getContent())) {
                dataRemoved = true;
            }
        }
    }

    /**
     * The three view types match item types 0 (option row), 1 (add row) and 2 (tip row).
     * getItemViewType returns itemType directly, so a new item type needs a larger count and its
     * own layout. A recycled view comes from the same type, so its holder matches the row.
     */
    class ItemAdapter extends BaseAdapter {
        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            return ((BaseItem) getItem(position)).itemType;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for an out-of-range position instead of throwing; onListItemClick and
            // getView both check for null.
            return mItems != null && position >= 0 && position < mItems.size() ? mItems.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are not used here; every row returns 0.
            return 0;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }
            if (v == null) {
                if (item.itemType == 0) {
                    v = LayoutInflater.from(LitClassTypeSelectActivity.this).inflate(R.layout.lit_class_select_item_view, parent, false);
                    ViewHolder viewHolder = new ViewHolder();
                    viewHolder.titleTv = (MonitorTextView) v.findViewById(R.id.title_tv);
                    viewHolder.selectedFlag = (ImageView) v.findViewById(R.id.select_flag);
                    viewHolder.cancelFlag = (ImageView) v.findViewById(R.id.cancel_iv);
                    v.setTag(viewHolder);
                } else if (item.itemType == 1) {
                    v = LayoutInflater.from(LitClassTypeSelectActivity.this).inflate(R.layout.lit_class_select_custom_item_view, parent, false);
                    ViewHolder viewHolder = new ViewHolder();
                    viewHolder.titleTv = (MonitorTextView) v.findViewById(R.id.title_tv);
                    v.setTag(viewHolder);
                } else if (item.itemType == 2) {
                    v = LayoutInflater.from(LitClassTypeSelectActivity.this).inflate(R.layout.lit_class_select_tip_item_view, parent, false);
                    ViewHolder viewHolder = new ViewHolder();
                    viewHolder.titleTv = (MonitorTextView) v.findViewById(R.id.tip_tv);
                    v.setTag(viewHolder);
                }
            }

            // Binding runs on every call, for both newly inflated and recycled views.
            if (item.itemType == 0) {
                LitClassBaseOptItem optItem = (LitClassBaseOptItem) item;
                initOptionItem(optItem, (ViewHolder) v.getTag());
            } else if (item.itemType == 1) {
                ViewHolder viewHolder = (ViewHolder) v.getTag();
                if (viewHolder != null && viewHolder.titleTv != null) {
                    viewHolder.titleTv.setText(getAddHint());
                }
            } else if (item.itemType == 2) {
                ViewHolder viewHolder = (ViewHolder) v.getTag();
                if (viewHolder != null && viewHolder.titleTv != null) {
                    viewHolder.titleTv.setText(R.string.str_lit_class_select_sub_tip);
                }
            }

            return v;
        }

        /**
         * The tick is hidden for single-choice rows and shows the selected state for subjects. The
         * remove icon is visible only on custom rows. Its listener is reattached on every bind;
         * otherwise a recycled view would remove the row it showed before.
         */
        private void initOptionItem(final LitClassBaseOptItem optItem, ViewHolder viewHolder) {
            if (optItem == null) {
                return ;
            }
            if (viewHolder != null) {
                if (viewHolder.titleTv != null) {
                    if (TextUtils.isEmpty(optItem.content)) {
                        viewHolder.titleTv.setText("");
                    } else {
                        viewHolder.titleTv.setBTText(optItem.content);
                    }
                }
                if (viewHolder.selectedFlag != null) {
                    viewHolder.selectedFlag.setVisibility(optItem.isSingle ? View.GONE : View.VISIBLE);
                    viewHolder.selectedFlag.setImageResource(optItem.selected ? R.drawable.ic_lit_class_selected : R.drawable.ic_lit_class_unselected);
                }
                if (viewHolder.cancelFlag != null) {
                    viewHolder.cancelFlag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            confirmRemove(optItem.content);
                        }
                    });
                    viewHolder.cancelFlag.setVisibility(optItem.isCustom ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * Empty content returns before anything changes. Otherwise the content is dropped from the
     * passed-in selection and from the manager, then the first option row with equal content is
     * deleted. The list is redrawn only when such a row was found.
     */
    private void removeItem(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }

        removeFromCache(content);
        removeFromManager(content);
        boolean removed = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 0) {
                    LitClassBaseOptItem optItem = (LitClassBaseOptItem) item;
                    if (TextUtils.equals(optItem.content, content)) {
                        mItems.remove(i);
                        removed = true;
                        break;
                    }
                }
            }
        }

        if (removed) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Each type removes by content from its own list in the manager; an unknown type removes
     * nothing.
     */
    private void removeFromManager(String content) {
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        if (type == LitClassUtils.ISelect.CLASS_TYPE) {
            mgr.removeLitClassType(content);
        } else if (type == LitClassUtils.ISelect.TEACH_JOB) {
            mgr.removeLitTeachJob(content);
        } else if (type == LitClassUtils.ISelect.TEACH_SUB) {
            mgr.removeLitTeachSub(content);
        }
    }

    /**
     * Each receiver answers one of the three list requests sent in onCreate. On success it
     * rebuilds the rows from the manager's refreshed cache. On failure it keeps any rows already
     * shown and shows the empty view only when there are none. Error tips are skipped while paused
     * or when BTNetWorkUtils reports a network error.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/litclass/class/type/list/get",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // State 0 is set whatever the result, ending the state 1 that onCreate
                        // sets when nothing was cached.
                        setState(0, false, false, false);
                        if (BaseActivity.isMessageOK(msg)) {
                            LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                            setItems(mgr.getLitClassTypeList(), null, null);
                        } else {
                            if (!paused && !BTNetWorkUtils.isNetworkError(msg.arg1)) {
                                CommonUI.showError(LitClassTypeSelectActivity.this, BaseActivity.getErrorInfo(msg));
                            }
                            if (mItems == null || mItems.isEmpty()) {
                                // Unlike the success path, the empty view here is shown with its
                                // second flag set.
                                setEmptyVisible(true, true, null);
                            }
                        }
                    }
                });
        registerMessageReceiver("/litclass/teacher/job/list/get",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        setState(0, false, false, false);
                        if (BaseActivity.isMessageOK(msg)) {
                            LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                            setItems(null, mgr.getLitTeachJobList(), null);
                        } else {
                            if (!paused && !BTNetWorkUtils.isNetworkError(msg.arg1)) {
                                CommonUI.showError(LitClassTypeSelectActivity.this, BaseActivity.getErrorInfo(msg));
                            }
                            if (mItems == null || mItems.isEmpty()) {
                                setEmptyVisible(true, true, null);
                            }
                        }
                    }
                });
        registerMessageReceiver("/litclass/teacher/subject/list/get",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        setState(0, false, false, false);
                        if (BaseActivity.isMessageOK(msg)) {
                            LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                            setItems(null, null, mgr.getLitTeachSubList());
                        } else {
                            if (!paused && !BTNetWorkUtils.isNetworkError(msg.arg1)) {
                                CommonUI.showError(LitClassTypeSelectActivity.this, BaseActivity.getErrorInfo(msg));
                            }
                            if (mItems == null || mItems.isEmpty()) {
                                setEmptyVisible(true, true, null);
                            }
                        }
                    }
                });
    }

    /**
     * Each list is built whole from the manager's cache and refreshed by a single request, and
     * onBTMore does nothing.
     */
    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    @Override
    public void onBTMore() {

    }
}
