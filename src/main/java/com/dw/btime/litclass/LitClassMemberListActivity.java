/*
 * Shows the teachers and students of one class as a grouped list, with a title row above each
 * group, and keeps it in step with the member lists cached by the class manager. onCreate reads
 * the class id, builds the views and calls loadMembers, which shows any cached members at once and
 * then asks the manager to refresh. Every broadcast about the member list, a member's info, or
 * someone quitting rebuilds the rows through showMembers. showMembers sorts copies of the lists,
 * reuses row objects from the previous mItems, then swaps in the new list that the adapter reads.
 * If the user's own membership ends, the screen finishes with RESULT_OK.
 */
package com.dw.btime.litclass;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.dto.litclass.Teacher;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.litclass.view.LitClassMemberItemView;
import com.dw.btime.litclass.view.StudentItem;
import com.dw.btime.litclass.view.TeacherItem;
import com.dw.btime.litclass.view.TitleItem;
import com.dw.btime.litclass.view.ViewHolder;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;
import com.dw.uc.dto.UserData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LitClassMemberListActivity extends BTListBaseActivity {
    /**
     * Created lazily on the first showMembers call and set on the list there; later rebuilds only
     * notify it.
     */
    private MemberAdapter adapter;
    /**
     * Read from the "id" extra, with 0 when it is absent; every manager lookup and every screen
     * launched from here is keyed on it.
     */
    private long litClassId;
    /**
     * True between onPause and onResume; it only suppresses the error toast while the screen is
     * not in front.
     */
    private boolean paused;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Must be set before initViews, because initViews calls isYunEduClass and hasManageRight
        // with this id.
        litClassId = intent.getLongExtra("id", 0);
        setContentView(R.layout.refresh_list);
        initViews();
        // Runs after initViews because showMembers sets the adapter on mListView, which initViews
        // assigns.
        loadMembers();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Finds the first teacher row whose uid equals the signed-in user and updates its avatar in
     * place. If the user has no teacher row in this class, nothing is requested or redrawn.
     */
    private void updateTeacherAvatar(String avatar) {
        boolean update = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                // item type 1: teacher
                if (item != null && item.itemType == 1) {
                    TeacherItem teacherItem = (TeacherItem) item;
                    if (teacherItem.uid == BTEngine.singleton().getUserMgr().getUID()) {
                        update = true;
                        teacherItem.updateAvatar(avatar);
                        break;
                    }
                }

            }
        }
        if (update) {
            // Refetches the user's own teacher record for this class so the manager's copy catches
            // up with the new avatar; the row already shows it after the notify below.
            BTEngine.singleton().getLitClassMgr().requestTeacher(litClassId, BTEngine.singleton().getUserMgr().getUID(), 0);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        // monitor own avatar update
        registerMessageReceiver("/user/profile/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    int type = msg.getData().getInt("user_update_type", -1);
                    //0:头像更新
                    if (type == 0) {
                        UserData info = BTEngine.singleton().getUserMgr().getUserData();
                        if (info != null &&
                                !TextUtils.isEmpty(info.getAvatar())) {
                            updateTeacherAvatar(info.getAvatar());
                        }
                    }
                }
            }
        });

        // Runs on both success and failure. The cached lists are shown either way, so a failed
        // refresh keeps whatever was there before.
        registerMessageReceiver("/litclass/class/member/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Same state that loadMembers sets when it has cached members; it ends the state
                // set by loadMembers (1) or onDoRefresh (2).
                setState(0, false, false, true);
                LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                List<Teacher> teachers = litClassMgr.getTeacherList(litClassId);
                List<Student> students = litClassMgr.getStudentList(litClassId);
                showMembers(teachers, students);

                if (!isMessageOK(msg)) {
                    if (!paused) {
                        // The error toast is skipped while paused, but the list is still rebuilt
                        // so it is current on return.
                        CommonUI.showError(LitClassMemberListActivity.this, msg.arg1);
                    }
                    if (mItems == null || mItems.isEmpty()) {
                        // Passes true as the second argument, unlike showMembers' false, only on
                        // this failure path with nothing to show.
                        setEmptyVisible(true, true, null);
                    }
                }

            }
        });

        // Reads both lists again from the manager rather than from the message, so the teacher and
        // student sections stay consistent.
        registerMessageReceiver("/litclass/student/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                    List<Teacher> teachers = litClassMgr.getTeacherList(litClassId);
                    List<Student> students = litClassMgr.getStudentList(litClassId);
                    showMembers(teachers, students);
                }
            }
        });

        // "lit_quit_own" true means the signed-in user left. The screen returns RESULT_OK and
        // closes instead of showing a list it no longer belongs to. Otherwise another member left
        // and the list is rebuilt from the cache.
        registerMessageReceiver("/litclass/parent/quit", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    boolean quitOwn = msg.getData().getBoolean("lit_quit_own", false);
                    if (quitOwn) {
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        LitClassMemberListActivity.this.finish();
                    } else {
                        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                        List<Teacher> teachers = litClassMgr.getTeacherList(litClassId);
                        List<Student> students = litClassMgr.getStudentList(litClassId);
                        showMembers(teachers, students);
                    }
                }
            }
        });

        // Teacher info changes rebuild both sections, since the teacher title count and sort order
        // may change.
        registerMessageReceiver("/litclass/teacher/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                    List<Teacher> teachers = litClassMgr.getTeacherList(litClassId);
                    List<Student> students = litClassMgr.getStudentList(litClassId);
                    showMembers(teachers, students);
                }
            }
        });

        // Same handling as a parent quitting: own quit closes with RESULT_OK, anyone else's quit
        // rebuilds the list.
        registerMessageReceiver("/litclass/teacher/quit", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    boolean quitOwn = msg.getData().getBoolean("lit_quit_own", false);
                    if (quitOwn) {
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        LitClassMemberListActivity.this.finish();
                    } else {
                        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                        List<Teacher> teachers = litClassMgr.getTeacherList(litClassId);
                        List<Student> students = litClassMgr.getStudentList(litClassId);
                        showMembers(teachers, students);
                    }
                }
            }
        });

        // Same own-quit versus other-quit split as the two quit handlers above.
        registerMessageReceiver("/litclass/student/quit", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    boolean quitOwn = msg.getData().getBoolean("lit_quit_own", false);
                    if (quitOwn) {
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        LitClassMemberListActivity.this.finish();
                    } else {
                        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                        List<Teacher> teachers = litClassMgr.getTeacherList(litClassId);
                        List<Student> students = litClassMgr.getStudentList(litClassId);
                        showMembers(teachers, students);
                    }
                }
            }
        });

    }

    /**
     * Looks the class up again on each call, so a role change is seen by later callers such as the
     * invite dialog.
     */
    private boolean hasManageRight() {
        LitClassMgr lmgr = BTEngine.singleton().getLitClassMgr();
        LitClass litClass = lmgr.getLitClass(litClassId);
        int role = LitClassUtils.getLitClassRight(litClass);
        // rights 2 and 1 may manage the class
        return role == 2 || role == 1;
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        super.onDoRefresh(view);
        // Marks the list as refreshing; the reply comes back through the member list handler,
        // which resets the state to 0.
        setState(2, false, false, true);
        BTEngine.singleton().getLitClassMgr().refreshMemberList(litClassId);
    }

    private void initViews() {
        findViewById(R.id.root).setBackgroundResource(R.color.bg_card_item);
        TitleBarV1 topBar = (TitleBarV1) findViewById(R.id.title_bar);
        topBar.setTitleText(R.string.str_lit_class_member_title);

        // The left text view returned by addLeftText gets the back arrow drawn at its start.
        topBar.addLeftText(R.string.str_lit_class, getResources().getColor(R.color.text_normal))
                .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_titlebarv1_back_b_small, 0, 0, 0);

        topBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                closeActivity();
            }
        });

        topBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });

        // Both values are computed once here; the click listener below uses this admin, not a
        // fresh lookup.
        final boolean isYunEduClass = Utils.isYunEduClass(litClassId);
        final boolean admin = hasManageRight();
        // Worked cases: a non-YunEdu admin gets the invite dialog, and any non-admin goes straight
        // to parent invitation with teacherAdmin false. A YunEdu admin gets no invite button at
        // all.
        if (!isYunEduClass || !admin) {
            topBar.addRightText(R.string.str_invite, getResources().getColor(R.color.text_Y1));
            topBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                @Override
                public void onRightItemClick(View v) {
                    if (admin) {
                        showInviteDialog();
                    } else {
                        startInviteActivity(false);
                    }
                }
            });
        }

        mEmpty = findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mProgress = findViewById(R.id.progress);

        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);

        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this),
                true, this));
        // Transparent zero-height dividers and a transparent selector; any row spacing comes from
        // the item layouts.
        mListView.setDivider(new ColorDrawable(0x00000000));
        mListView.setDividerHeight(0);
        mListView.setSelector(new ColorDrawable(0x00000000));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter == null || mListView == null)
                    return;
                // ListView positions count header views, so they are shifted to adapter indexes;
                // with one header, position 3 is item 2.
                int pos = position - mListView.getHeaderViewsCount();
                if (pos >= 0 && pos < adapter.getCount()) {
                    BaseItem item = (BaseItem) adapter.getItem(pos);
                    if (item == null) {
                        return;
                    }
                    // Type 2 rows open the student's info, type 1 rows open the teacher's
                    // relationship screen, and title rows (type 0) do nothing.
                    if (item.itemType == 2) {
                        StudentItem studentItem = (StudentItem) item;
                        startBabyInfoListActivity(studentItem.sid);
                    } else if (item.itemType == 1) {
                        TeacherItem teacherItem = (TeacherItem) item;
                        startRelationShipActivity(teacherItem.uid);
                    }
                }
            }
        });
    }

    /**
     * The values and withTypes lists are parallel, so each label index must match the type at the
     * same index.
     */
    private void showInviteDialog() {
        String[] items = new String[3];
        items[0] = getResources().getString(R.string.str_lit_class_invite_teacher);
        items[1] = getResources().getString(R.string.str_lit_class_invite_parent);
        items[2] = getResources().getString(R.string.str_cancel);

        // menu types: 1289 invite teacher, 1296 invite parent, 1 cancel
        DWDialog.showListDialogV2(this, new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_prompt))
                .withCanCancel(true)
                .withTypes(1289
                        , 1296
                        , 1)
                .withValues(items)
                .build(), new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                // Re-read at click time, unlike the admin flag captured in initViews.
                final boolean admin = hasManageRight();
                if (type == 1289) {
                    Intent intent = new Intent(LitClassMemberListActivity.this, LitClassInviteTeacherActivity.class);
                    intent.putExtra("id", litClassId);
                    startActivity(intent);
                } else if (type == 1296) {
                    // Type 1, cancel, matches neither branch, so choosing it only closes the
                    // dialog.
                    startInviteActivity(admin);
                }
            }
        });

    }

    /**
     * Passes the sid of the user's own student in this class, or 0 when the class, its student or
     * the sid is missing. teacherAdmin is sent as "lit_class_is_teacher".
     */
    private void startInviteActivity(boolean teacherAdmin) {
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        LitClass litClass = mgr.getLitClass(litClassId);
        long sid = 0;
        if (litClass != null && litClass.getStudent() != null
                && litClass.getStudent().getSid() != null)
            sid = litClass.getStudent().getSid();
        Intent intent = new Intent(LitClassMemberListActivity.this, LitClassInviteActivity.class);
        intent.putExtra("id", litClassId);
        intent.putExtra("lit_class_student_id", sid);
        intent.putExtra("lit_class_is_teacher", teacherAdmin);
        startActivity(intent);
    }

    private void startRelationShipActivity(long uid) {
        Intent intent = new Intent(this, LitClassRelationShipActivity.class);
        // Here "id" carries the teacher's user id; the class id goes under "lit_class_id".
        intent.putExtra("id", uid);
        intent.putExtra("lit_class_is_teacher", true);
        intent.putExtra("lit_class_id", litClassId);
        startActivity(intent);
    }

    /**
     * Gives the target screen both the class and the tapped student so it can look the student up
     * in that class.
     */
    private void startBabyInfoListActivity(long sid) {
        Intent intent = new Intent(this, LitClassBabyInfoListActivity.class);
        intent.putExtra("lit_class_id", litClassId);
        intent.putExtra("lit_class_student_id", sid);
        startActivity(intent);
    }

    /**
     * Cached members are shown first so the screen is not blank; state 1 is used only when both
     * lists are null or empty. The refresh always runs, and its result arrives through the member
     * list handler.
     */
    private void loadMembers() {
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        List<Teacher> teachers = mgr.getTeacherList(litClassId);
        List<Student> students = mgr.getStudentList(litClassId);
        if ((teachers == null || teachers.isEmpty())
                && (students == null || students.isEmpty())) {
            setState(1, false, false, true);
        } else {
            setState(0, false, false, true);
            showMembers(teachers, students);
        }
        mgr.refreshMemberList(litClassId);
    }

    /**
     * Returns null for a null or empty list; otherwise it sorts the list it is given in place,
     * which is why showMembers passes a copy. A null visit count sorts as 0. For example, visits
     * [5, null, 9] become [9, 5, null]. Collections.sort is stable, so equal counts keep the
     * manager's order.
     */
    private List<Teacher> sortTeachers(List<Teacher> teachers) {
        if (teachers == null || teachers.isEmpty()) {
            return null;
        }

        // most visits first
        Collections.sort(teachers, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareTeachers((Teacher) lhs, (Teacher) rhs);
            }

            public int compareTeachers(Teacher lhs, Teacher rhs) {
                if (lhs != null && rhs != null) {
                    int lVisitNum = lhs.getVisitNum() == null ? 0 : lhs.getVisitNum();
                    int rVisitNum = rhs.getVisitNum() == null ? 0 : rhs.getVisitNum();
                    if (lVisitNum > rVisitNum) {
                        return -1;
                    } else if (lVisitNum == rVisitNum) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
                return 0;
            }
        });

        // the current user goes to the top
        long uid = BTEngine.singleton().getUserMgr().getUID();
        int index = 0;
        for (int i = 0; i < teachers.size(); i++) {
            Teacher teacher = teachers.get(i);
            if (teacher != null && teacher.getUid() != null
                    && teacher.getUid() == uid) {
                index = i;
                break;
            }
        }
        // The index starts at 0, so "not found" and "already first" both skip the move. This is a
        // move, not a swap, so the others keep their order. For [A(9 visits), B(5), me(3)] the
        // result is [me, A, B].
        if (index > 0) {
            teachers.add(0, teachers.remove(index));
        }
        return teachers;
    }

    /**
     * Returns null for a null or empty list; otherwise it sorts in place by create time ascending.
     * A missing create time counts as 0 and sorts first. For example, times [300, null, 100]
     * become [null, 100, 300].
     */
    private List<Student> sortStudents(List<Student> students) {
        if (students == null || students.isEmpty()) {
            return null;
        }

        // oldest first
        Collections.sort(students, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareStudents((Student) lhs, (Student) rhs);
            }

            public int compareStudents(Student lhs, Student rhs) {
                if (lhs != null && rhs != null) {
                    long lTime = lhs.getCreateTime() != null ? lhs.getCreateTime().getTime() : 0;
                    long rTime = rhs.getCreateTime() != null ? rhs.getCreateTime().getTime() : 0;
                    if (lTime > rTime) {
                        return 1;
                    } else if (lTime == rTime) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
                return 0;
            }
        });
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        LitClass litClass = mgr.getLitClass(litClassId);
        // Stays 0 when the class or its own student is unknown, and the block below is then
        // skipped.
        long sid = 0;
        if (litClass != null && litClass.getStudent() != null
                && litClass.getStudent().getSid() != null)
            sid = litClass.getStudent().getSid();

        // the user's own student goes to the top
        if (sid > 0) {
            // Starts at -1 so "not found" and "already first" both skip the move, which keeps the
            // other students in date order.
            int index = -1;
            for (int i = 0; i < students.size(); i++) {
                Student student = students.get(i);
                if (student != null && student.getSid() != null
                        && student.getSid() == sid) {
                    index = i;
                    break;
                }
            }
            if (index > 0) {
                students.add(0, students.remove(index));
            }
        }
        return students;
    }

    /**
     * Copies protect the manager's cached lists from being reordered. Both add methods take
     * matched rows out of the old mItems, so they must run before mItems is replaced. Teacher rows
     * are added first, so that section always comes before the students.
     */
    private void showMembers(List<Teacher> teachers, List<Student> students) {
        teachers = sortTeachers(teachers == null ? null : new ArrayList<Teacher>(teachers));
        students = sortStudents(students == null ? null : new ArrayList<Student>(students));
        List<BaseItem> items = new ArrayList<>();
        addTeacherItems(teachers, students, items);
        addStudentItems(students, items);

        mItems = items;
        stopFileLoad();

        // Empty only when both sections are absent, since each section adds a title row whenever
        // it has members.
        if (ArrayUtils.isEmpty(mItems)) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        // The adapter reads mItems directly, so replacing mItems and then notifying is enough to
        // redraw.
        if (adapter == null) {
            adapter = new MemberAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Students are passed only to decide whether the last teacher row gets visible set.
     */
    private void addTeacherItems(List<Teacher> teachers, List<Student> students, List<BaseItem> items) {
        if (items == null) {
            return;
        }
        if (ArrayUtils.isNotEmpty(teachers)) {

            // item type 0: title
            TitleItem titleItem = new TitleItem(0);
            // The count in the title is teachers.size().
            titleItem.title = getResources().getString(R.string.str_lit_class_member_teacher_format, teachers.size());
            items.add(titleItem);

            TeacherItem item;
            for (int i = 0; i < teachers.size(); i++) {
                Teacher teacher = teachers.get(i);
                if (teacher != null) {
                    long tid = V.tl(teacher.getTid());
                    item = null;
                    // reuse an existing item for the same teacher
                    if (mItems != null) {
                        for (int j = 0; j < mItems.size(); j++) {
                            BaseItem item2 = mItems.get(j);
                            if (item2 != null && item2.itemType == 1) {
                                TeacherItem item3 = (TeacherItem) item2;
                                if (item3.tid == tid) {
                                    item = item3;
                                    item.update(teacher);
                                    mItems.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    if (item == null)
                        item = new TeacherItem(1, teacher);
                    // True only on the last teacher row, and only when a student section follows.
                    // With 3 teachers and 2 students only the third row is true; with no students
                    // all are false.
                    item.visible = (i == teachers.size() - 1 && ArrayUtils.isNotEmpty(students));
                    items.add(item);
                }

            }
        }
    }

    /**
     * Must run after addTeacherItems so the student section comes second; it has no visible flag
     * to set.
     */
    private void addStudentItems(List<Student> students, List<BaseItem> items) {
        if (items == null) {
            return;
        }
        if (ArrayUtils.isNotEmpty(students)) {

            TitleItem titleItem = new TitleItem(0);
            // Counts the sorted list's size, the same size that was passed in.
            titleItem.title = getResources().getString(R.string.str_lit_class_member_student_format, students.size());
            items.add(titleItem);

            StudentItem item;
            for (int i = 0; i < students.size(); i++) {
                Student student = students.get(i);
                if (student != null) {
                    long sid = V.tl(student.getSid());
                    item = null;
                    // reuse an existing item for the same student
                    if (mItems != null) {
                        for (int j = 0; j < mItems.size(); j++) {
                            BaseItem item2 = mItems.get(j);
                            if (item2 != null && item2.itemType == 2) {
                                StudentItem item3 = (StudentItem) item2;
                                if (item3.sid == sid) {
                                    item = item3;
                                    item.update(student);
                                    mItems.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    if (item == null)
                        item = new StudentItem(2, student);
                    items.add(item);
                }

            }
        }
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Reads mItems live instead of keeping its own copy, so it always reflects the latest
     * showMembers result once notified.
     */
    class MemberAdapter extends BaseAdapter {

        private MemberAdapter() {
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (position < 0 || mItems == null || position >= mItems.size()) {
                return null;
            }
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0; it is not used for click handling, which reads the item by position
            // instead.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Matches the three itemType values 0, 1 and 2. getItemViewType returns itemType
            // directly, so any new type must stay below this count.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }
            View v = convertView;

            // ListView only hands back a convertView of the same view type. A recycled title row
            // therefore already has its ViewHolder tag, and a recycled member row is already the
            // member layout.
            if (v == null) {
                if (item.itemType == 2 ||
                        item.itemType == 1) {
                    // Teacher and student rows share one layout, whose root must be a
                    // LitClassMemberItemView for the casts below.
                    v = LayoutInflater.from(LitClassMemberListActivity.this).inflate(R.layout.lit_class_member_item_view, parent, false);
                } else {
                    v = LayoutInflater.from(LitClassMemberListActivity.this).inflate(R.layout.lit_class_member_title_item_view, parent, false);
                    ViewHolder holder = new ViewHolder();
                    holder.titleTv = (MonitorTextView) v.findViewById(R.id.title_tv);

                    v.setTag(holder);
                }
            }

            if (item.itemType == 2) {
                StudentItem studentItem = (StudentItem) item;

                LitClassMemberItemView memberItemView = (LitClassMemberItemView) v;
                memberItemView.setInfo(studentItem);
                // Clears the recycled row's old picture before the loader fills in this member's
                // avatar, so a previous member's face is not shown meanwhile.
                memberItemView.setAvatar(null);
                BTImageLoader.loadImage(LitClassMemberListActivity.this, studentItem.avatarItem, memberItemView);
            } else if (item.itemType == 1) {
                TeacherItem teacherItem = (TeacherItem) item;

                LitClassMemberItemView memberItemView = (LitClassMemberItemView) v;
                memberItemView.setInfo(teacherItem);
                // Same clear-then-load order as the student branch, for the same reason.
                memberItemView.setAvatar(null);

                BTImageLoader.loadImage(LitClassMemberListActivity.this, teacherItem.avatarItem, memberItemView);
            } else {
                ViewHolder holder = (ViewHolder) v.getTag();
                TitleItem titleItem = (TitleItem) item;
                if (holder != null && holder.titleTv != null) {
                    // An empty title is set to "" so a recycled title row does not keep its
                    // previous text.
                    if (!TextUtils.isEmpty(titleItem.title)) {
                        holder.titleTv.setText(titleItem.title);
                    } else {
                        holder.titleTv.setText("");
                    }
                }

            }
            return v;
        }
    }

    /**
     * Type 0 is returned because the whole member list comes from the manager in one request.
     */
    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    @Override
    public void onBTMore() {

    }
}
