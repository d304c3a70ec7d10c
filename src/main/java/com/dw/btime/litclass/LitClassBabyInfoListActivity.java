/*
 * Shows one class student's profile (avatar, name, birthday, gender) in a list header, above a
 * list of that student's parents with the current user's entry first. onCreate reads the class and
 * student ids from the intent, shows whatever LitClassMgr already holds, then always asks for a
 * fresh parent list. Each response arrives through a receiver registered in
 * onRegisterMessageReceiver, which reloads the student or the parents from the manager and calls
 * updateHeader or updateParentList. mItems is the shared row list read by ParentAdapter and
 * rewritten by updateParentList and updateParentAvatar. The title bar's menu leads to editing or
 * removal, and a successful student removal closes the screen.
 */
package com.dw.btime.litclass;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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

import com.dw.btime.AvatarLargeViewActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.Parent;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.litclass.view.LitClassParentItemView;
import com.dw.btime.litclass.view.ParentItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.BTMessageLooper;
import com.dw.uc.dto.UserData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class LitClassBabyInfoListActivity extends BTListBaseActivity {
    private Student student;
    private ParentAdapter adapter;
    /**
     * Pixel size read from dimens and copied into each new header avatar FileItem as its display
     * size.
     */
    private int avatarWidth;
    private int avatarHeight;
    /**
     * Both ids default to 0 when the intent lacks the extra, and every manager lookup and request
     * in this class is keyed on the pair.
     */
    private long studentId;
    private long classId;
    /**
     * Rebuilt only when the student's avatar URL changes, and set to null when the student has no
     * avatar; null is still passed to the image loader.
     */
    private FileItem avatarItem;
    private ImageView avatarImage;
    private MonitorTextView nameText;
    private MonitorTextView birthText;
    private MonitorTextView genderText;
    /**
     * URL of the avatar last prepared in updateHeader; compared there to skip rebuilding
     * avatarItem, and checked by showAvatar before opening the large view.
     */
    private String avatarUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(15);

        studentId = getIntent().getLongExtra("lit_class_student_id", 0);
        classId = getIntent().getLongExtra("lit_class_id", 0);
        avatarWidth = getResources().getDimensionPixelSize(R.dimen.lit_class_baby_info_avatar_width);
        avatarHeight = getResources().getDimensionPixelSize(R.dimen.lit_class_baby_info_avatar_height);

        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        // May be null when the manager has nothing cached yet; updateHeader then returns without
        // touching the header.
        student = litClassMgr.getStudent(classId, studentId);

        setContentView(R.layout.lit_baby_info_list);
        // Must run before updateHeader, because initViews creates the header text views and the
        // avatar image that updateHeader writes into.
        initViews();
        List<Parent> parents = litClassMgr.getParentList(classId, studentId);
        // Cached data is shown only when both the student and a non-empty parent list exist;
        // otherwise state 1 stays until the parent-list receiver calls setState(0, ...).
        if (student != null && parents != null && !parents.isEmpty()) {
            setState(0, false, false, false);
            updateHeader();
            updateParentList(parents);
        } else {
            setState(1, false, false, false);
        }
        // Sent even when cached data was shown, so the view is refreshed. Note the argument order
        // (studentId, classId) differs from the getters, which take (classId, studentId).
        litClassMgr.requestParentList(studentId, classId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Image loading is restarted only while the list is not being scrolled; the scroll
        // listener handles the scrolling case.
        if (!mIsScroll) {
            startFileLoad();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back closes the screen through exit(), but the method returns false in every case, so
        // the key event is reported as unhandled.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
        }
        return false;
    }

    /**
     * 按规则排序：自己的信息放到最前面，其余按照拜访数降序排
     */
    private List<Parent> sortParents(List<Parent> parents) {
        // Empty or null input yields null, which updateParentList treats as no rows. The list
        // passed in is sorted in place.
        if (parents == null || parents.isEmpty()) {
            return null;
        }

        class ParentComparator implements Comparator {
            @Override
            public int compare(Object o, Object o1) {
                return compareParents((Parent) o, (Parent) o1);
            }
            public int compareParents(Parent p, Parent p1) {
                // A null parent compares equal to anything, so it stays wherever the sort leaves
                // it.
                if (p == null || p1 == null) {
                    return 0;
                }
                // A missing visit count counts as 0.
                int vNum0 = p.getVisitNum() == null ? 0 : p.getVisitNum();
                int vNum1 = p1.getVisitNum() == null ? 0 : p1.getVisitNum();
                // Descending order: visits 2 against 7 returns 1, so the parent with 7 comes
                // first. Collections.sort is stable, so equal counts keep their input order.
                return vNum0 > vNum1 ? -1 : (vNum0 == vNum1 ? 0 : 1);
            }
        }
        Collections.sort(parents, new ParentComparator());

        // 找到自己的信息，排在第一个
        long uid = BTEngine.singleton().getUserMgr().getUID();
        // Stays 0 when the current user has no entry or is already first, and nothing is moved in
        // either case.
        int myIndex = 0;
        for (int i = 0; i < parents.size(); i++) {
            Parent p = parents.get(i);
            // Long uid is unboxed only after the null check, so entries without a uid are skipped.
            if (p != null && p.getUid() != null && p.getUid() == uid) {
                myIndex = i;
                break;
            }
        }
        // This shifts rather than swaps, so the other entries keep their order. With
        // visits [5, 3, 1] and the own entry last, the result is [1, 5, 3].
        if (myIndex > 0) {
            parents.add(0, parents.remove(myIndex));
        }
        return parents;
    }

    private void updateParentList(List<Parent> list) {
        // Sorting works on a copy, so the list returned by LitClassMgr is not reordered.
        List<Parent> sortedList = sortParents(new ArrayList<>(list));

        List<BaseItem> items = new ArrayList<>();
        if (sortedList != null && !sortedList.isEmpty()) {
            // The title row, type 0, is added whenever the sorted list is non-empty, even if every
            // entry later turns out to be null.
            BaseItem titleItem = new BaseItem(0);
            items.add(titleItem);

            for(int i = 0; i < sortedList.size(); i++) {
                Parent parent = sortedList.get(i);
                if(parent == null)
                    continue;
                // A missing pid becomes 0 and is matched against existing rows by that value.
                long pid = parent.getPid() != null ? parent.getPid() : 0;
                ParentItem parentItem = null;
                // An existing row with the same pid is reused and updated. It is removed from the
                // old list so that each old row is reused at most once; a duplicate pid in the new
                // data gets a fresh ParentItem.
                if(mItems != null) {
                    for(int j = 0; j < mItems.size(); j++) {
                        BaseItem item = mItems.get(j);
                        if(item == null || item.itemType != 1)
                            continue;
                        ParentItem oldItem = (ParentItem) item;
                        if(oldItem.pid == pid) {
                            parentItem = oldItem;
                            parentItem.update(parent);
                            mItems.remove(j);
                            break;
                        }
                    }
                }
                if(parentItem == null) {
                    parentItem = new ParentItem(1, parent);
                }
                items.add(parentItem);
            }
        }
        // The old list is replaced wholesale, so rows whose pid no longer appears are dropped.
        mItems = items;
        stopFileLoad();
        // mItems is empty only when the sorted list was null or empty.
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        // The adapter is created on the first data set and attached then; later calls only notify
        // it.
        if (adapter == null) {
            adapter = new ParentAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private boolean hasAdminRight() {
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        // Reads the cached class on every call, so a change to the class record shows up the next
        // time rights are checked.
        LitClass litClass = litClassMgr.getLitClass(classId);
        int right = LitClassUtils.getLitClassRight(litClass);
        return right == 1 || right == 2;
    }

    /* 判断是否是孩子本人信息 */
    private boolean isSelf() {
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        LitClass litClass = litClassMgr.getLitClass(classId);
        // True when the class record's own student has this screen's student id; the sid is
        // unboxed only after the null checks.
        return litClass != null && litClass.getStudent() != null
                && litClass.getStudent().getSid() != null
                && litClass.getStudent().getSid() == studentId;
    }

    private void initViews() {
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);
        titleBar.setTitleText(R.string.str_lit_class_baby_info);
        // The right button is decided once, when the views are built; later changes in rights do
        // not add or remove it.
        if (hasAdminRight() || isSelf()) {
            titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                @Override
                public void onRightItemClick(View v) {
                    showMoreDialog();
                }
            });
        } else {
            titleBar.removeRight();
        }
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                exit();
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
        mListView = (ListView)findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        // Color value 0 is transparent, so tapped rows show no selector highlight.
        mListView.setSelector(new ColorDrawable(0));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(adapter == null || mListView == null) {
                    return;
                }
                // ListView positions count header views, so they are shifted to index into the
                // adapter. With the one profile header, a tap at position 1 becomes 0, which is
                // the title row.
                int realPosition = position - mListView.getHeaderViewsCount();
                if(realPosition < 0 || realPosition >= adapter.getCount()) {
                    return;
                }
                BaseItem baseItem = (BaseItem) adapter.getItem(realPosition);
                if(baseItem == null) {
                    return;
                }
                // Only parent rows (type 1) react; the title row is ignored.
                if(baseItem.itemType == 1) {
                    ParentItem parentItem = (ParentItem) baseItem;
                    openRelationship(parentItem.uid);
                }
            }
        });

        initHeaderView();
    }

    private void showAvatar() {
        // Does nothing until updateHeader has recorded an avatar URL.
        if(TextUtils.isEmpty(avatarUrl))
            return;
        AvatarLargeViewActivity.start(this, avatarUrl, avatarImage);
    }

    private String getStudentName() {
        // Empty only when no student is loaded; a loaded student with no name returns null.
        String name = student != null ? student.getName() : "";
        return name;
    }

    private void openRelationship(long id) {
        Intent intent = new Intent(this, LitClassRelationShipActivity.class);
        // The parent's uid is sent as "id", and the screen is told the viewer is not a teacher.
        intent.putExtra("id",
                id);
        intent.putExtra("lit_class_is_teacher",
                false);
        intent.putExtra("lit_class_id",
                classId);
        intent.putExtra("lit_class_student_id",
                studentId);
        startActivity(intent);
    }

    private void showMoreDialog() {
        String[] itemStrings;
        int[] types;
        // Each types array lines up index by index with its string-array resource, so both must
        // keep the same length and order. The cancel entry falls through the listener and does
        // nothing.
        if (isSelf()) {
            itemStrings = getResources().getStringArray(
                    R.array.lit_class_baby_info_more_oper_myself);
            types = new int[]{IListDialogConst.S_TYPE_MODIFY, IListDialogConst.S_TYPE_EXIT_CLASS, IListDialogConst.S_TYPE_CANCEL};
        } else {
            itemStrings = getResources().getStringArray(
                    R.array.lit_class_baby_info_more_oper_list);
            types = new int[]{IListDialogConst.S_TYPE_MODIFY, IListDialogConst.S_TYPE_REMOVE_FROM_CLASS, IListDialogConst.S_TYPE_CANCEL};
        }
        DWDialog.showListDialogV2(this, new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_prompt))
                .withCanCancel(true)
                .withTypes(types)
                .withValues(itemStrings)
                .build(), new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                if (type == IListDialogConst.S_TYPE_MODIFY) {
                    openEditActivity();
                } else if (type == IListDialogConst.S_TYPE_EXIT_CLASS
                        || type == IListDialogConst.S_TYPE_REMOVE_FROM_CLASS) {
                    showQuitDialog();
                }
            }
        });
    }

    private void showQuitDialog() {
        // The admin flag is fixed when the dialog opens, but isSelf() is evaluated again at the
        // moment of confirmation.
        final boolean isAdmin = hasAdminRight();
        String message;
        if (isAdmin) {
            // The admin message is formatted with the student's name; the parent message takes no
            // argument.
            message = getResources().getString(R.string.str_lit_class_relationship_del_format_student_teacher, getStudentName());
        } else {
            message = getResources().getString(R.string.str_lit_class_relationship_del_format_student_parent);
        }
        BTDialog.showCommonDialog(this,
                getResources().getString(R.string.str_prompt),
                message,
                R.layout.bt_custom_hdialog,
                true,
                getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel),
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                        showBTWaittingDialog();
                        // The result comes back on "/litclass/student/quit", whose receiver hides
                        // the waiting dialog and finishes the screen on success.
                        litClassMgr.requestQuitStudent(classId, studentId, isAdmin, isSelf());
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    private void openEditActivity() {
        Intent intent = new Intent(this, LitClassBabyInfoEditActivity.class);
        intent.putExtra("lit_class_student_id", studentId);
        intent.putExtra("lit_class_id", classId);
        startActivity(intent);
    }
    private void initHeaderView() {

        // Inflated with the list as parent but not attached, so it gets list layout params and is
        // added only through addHeaderView.
        View headerView = LayoutInflater.from(this).inflate(R.layout.lit_class_baby_info_head, mListView, false);

        View avatarView = headerView.findViewById(R.id.avatar_view);
        // The header rows reuse the ids title_tv and value_tv, so each lookup is scoped to its row
        // view rather than to headerView.
        MonitorTextView titleText = (MonitorTextView) avatarView.findViewById(R.id.title_tv);
        titleText.setText(R.string.str_lit_class_baby_info_avatar);
        avatarImage = (ImageView) avatarView.findViewById(R.id.image);
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAvatar();
            }
        });

        View nameView = headerView.findViewById(R.id.name_view);
        titleText = (MonitorTextView) nameView.findViewById(R.id.title_tv);
        titleText.setText(R.string.str_lit_class_baby_info_name);
        nameText = (MonitorTextView) nameView.findViewById(R.id.value_tv);

        View birthView = headerView.findViewById(R.id.birth_view);
        titleText = (MonitorTextView) birthView.findViewById(R.id.title_tv);
        titleText.setText(R.string.str_lit_class_baby_birth);
        birthText = (MonitorTextView) birthView.findViewById(R.id.value_tv);

        View genderView = headerView.findViewById(R.id.gender_view);
        titleText = (MonitorTextView) genderView.findViewById(R.id.title_tv);
        titleText.setText(R.string.str_lit_class_baby_gender);
        genderText = (MonitorTextView) genderView.findViewById(R.id.value_tv);

        // The header is added here, before updateParentList sets the adapter, which older ListView
        // versions require.
        mListView.addHeaderView(headerView);
    }

    private void updateHeader() {
        // Without a student the header keeps whatever it showed before.
        if(student == null) {
            return;
        }

        if (!TextUtils.isEmpty(student.getName())) {
            nameText.setBTText(student.getName());
        } else {
            nameText.setBTText("");
        }

        Date birth = student.getBirthday();
        if (birth != null) {
            String birthString = DateUtils.getDateFormat(birth.getTime(),
                    getResources().getString(R.string.data_format_1));
            birthText.setText(birthString);
        } else {
            birthText.setText("");
        }

        if (!TextUtils.isEmpty(student.getGender())) {
            // Only "m" and "f" are recognized; any other non-empty value leaves the previous
            // gender text in place.
            if (student.getGender().equals("m")) {
                genderText.setText(R.string.str_lit_class_baby_male);
            } else if (student.getGender().equals("f")) {
                genderText.setText(R.string.str_lit_class_baby_female);
            }
        } else {
            genderText.setText("");
        }

        String avatar = student.getAvatar();
        if(!TextUtils.isEmpty(avatar)) {
            if(!TextUtils.equals(avatar, avatarUrl)) {
                avatarUrl = avatar;
                // A new item is built only for a changed URL; the same URL reuses the existing
                // item.
                avatarItem = new FileItem(0, 0, "small_avatar_tag");
                avatarItem.setData(avatarUrl);
                avatarItem.displayWidth = avatarWidth;
                avatarItem.displayHeight = avatarHeight;
            }
        } else {
            avatarItem = null;
        }
        // The placeholder is set before every load, so it stays visible while loading and when
        // avatarItem is null; avatarTarget swaps in the result.
        avatarImage.setImageResource(R.drawable.ic_default_avatar);
        BTImageLoader.loadImage(this, avatarItem, avatarTarget);
    }

    class ParentAdapter extends BaseAdapter {
        @Override
        public int getItemViewType(int position) {
            BaseItem baseItem = (BaseItem) getItem(position);
            // Item types are used directly as view types, so they must stay within 0 and 1 to fit
            // getViewTypeCount.
            return baseItem.itemType;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            return  mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return  mItems != null && position >= 0 && position < mItems.size() ? mItems.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return  0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }
            View view = convertView;
            // The list recycles only views of the same view type, so a reused view already has the
            // layout for this row's type.
            if (view == null) {
                if (item.itemType == 1) {
                    view = LayoutInflater.from(LitClassBabyInfoListActivity.this).inflate(R.layout.lit_class_baby_info_parent_item_view, parent, false);
                } else if (item.itemType == 0) {
                    view = LayoutInflater.from(LitClassBabyInfoListActivity.this).inflate(R.layout.lit_class_baby_info_title_item_view, parent, false);
                }
            }
            if (view != null && item.itemType == 1) {
                ParentItem parentItem = (ParentItem) item;
                LitClassParentItemView itemView = (LitClassParentItemView) view;
                itemView.setInfo(parentItem);

                // Clears the avatar first so a recycled row does not show the previous parent's
                // picture while the new one loads.
                itemView.setAvatar(null);
                BTImageLoader.loadImage(LitClassBabyInfoListActivity.this, parentItem.avatarItem, itemView);
            }
            return view;
        }
    }


    /**
     * Receives the header avatar load. A null drawable, such as a failed load, falls back to the
     * default avatar.
     */
    private SimpleITarget<Drawable> avatarTarget = new SimpleITarget() {
        @Override
        public void loadResult(Object model, int result) {
            Drawable drawable = (Drawable)model;
            showAvatarDrawable(drawable, result);
        }

        public void showAvatarDrawable(Drawable drawable, int result) {
            // Skipped when the header image has not been created.
            if(avatarImage == null) {
                return;
            }
            if (drawable != null) {
                avatarImage.setImageDrawable(drawable);
            } else {
                avatarImage.setImageResource(R.drawable.ic_default_avatar);
            }
        }
    };

    private void exit() {
        finish();
    }

    private void updateParentAvatar(String avatar) {
        // Finds the current user's own parent row. Only the first match is considered.
        long uid = BTEngine.singleton().getUserMgr().getUID();
        boolean hasUpdate = false;
        if(mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if(item == null || item.itemType != 1)
                    continue;
                ParentItem parentItem = (ParentItem) item;
                if(parentItem.uid == uid) {
                    // updateAvatar reports whether anything changed. The list is refreshed and
                    // re-requested only then, which avoids a request loop on repeated profile
                    // messages.
                    hasUpdate = parentItem.updateAvatar(avatar);
                    break;
                }
            }
        }
        if (hasUpdate) {
            BTEngine.singleton().getLitClassMgr().requestParentList(studentId, classId);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        //头像
        registerMessageReceiver("/user/profile/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    int type = bundle.getInt("user_update_type", -1);
                    if (type == 0) {
                        UserData userData = BTEngine.singleton().getUserMgr().getUserData();
                        if (userData != null && !TextUtils.isEmpty(userData.getAvatar())) {
                            updateParentAvatar(userData.getAvatar());
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/litclass/class/parent/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The loading state is cleared on both success and failure.
                setState(0, false, false, false);
                if(isMessageOK(msg)) {
                    LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                    List<Parent> list = litClassMgr.getParentList(classId, studentId);
                    // The student is reloaded together with the parents, so the header stays in
                    // step with the list.
                    student = litClassMgr.getStudent(classId, studentId);
                    updateHeader();
                    // A null list keeps the rows already shown.
                    if (list != null) {
                        updateParentList(list);
                    }
                } else {
                    // Network failures are reported by error code; other failures use the server's
                    // error text from getErrorInfo.
                    if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(LitClassBabyInfoListActivity.this, msg.arg1);
                    } else {
                        CommonUI.showError(LitClassBabyInfoListActivity.this, getErrorInfo(msg));
                    }
                    // Rows already on screen are kept after a failure, and the error empty view
                    // appears only when nothing is listed.
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });
        registerMessageReceiver("/litclass/student/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The waiting dialog is closed whatever the outcome, since it may have been opened
                // by an edit elsewhere.
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                    student = litClassMgr.getStudent(classId, studentId);
                    updateHeader();
                }
            }
        });
        registerMessageReceiver("/litclass/parent/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                    List<Parent> list = litClassMgr.getParentList(classId, studentId);
                    if (list != null) {
                        updateParentList(list);
                    }
                }
            }
        });

        registerMessageReceiver("/litclass/parent/quit", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    // True means the current user left the class, so this screen closes; otherwise
                    // another parent was removed and the list is rebuilt from the manager.
                    boolean quitOwn = msg.getData().getBoolean("lit_quit_own", false);
                    if (quitOwn) {
                        finish();
                    } else {
                        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                        List<Parent> list = litClassMgr.getParentList(classId, studentId);
                        if (list != null) {
                            updateParentList(list);
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/litclass/student/quit", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Any successful student removal closes the screen, since the student shown here
                // may no longer belong to the class.
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    finish();
                }
            }
        });
    }

    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    @Override
    public void onBTMore() {

    }
}
