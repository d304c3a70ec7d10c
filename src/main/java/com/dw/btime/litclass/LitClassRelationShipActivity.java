/*
 * Shows the class profile of one teacher or one parent, chosen by the intent's teacher flag, with
 * name, job or nickname, subject, phone and avatar, and offers editing, removal, leaving the class
 * and opening a chat. onCreate reads the ids from the intent and either binds records already
 * cached in LitClassMgr or, when opened from a message, binds only a cached record whose status is
 * 0 and always asks the server for a fresh copy. Server replies arrive in the receivers registered
 * by onRegisterMessageReceiver, which rebind the views, show an empty state, or finish after a
 * successful quit. The bind methods fill the shared fields teacher, parent, student, relationTitle
 * and nickName, which the dialogs and the chat contact later read. Avatar loads carry requestTag
 * so that only the newest load changes the image.
 */
package com.dw.btime.litclass;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.PersonInfo;
import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.im.IMUser;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.LitClassOptionData;
import com.dw.btime.dto.litclass.Parent;
import com.dw.btime.dto.litclass.ParentRes;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.dto.litclass.Teacher;
import com.dw.btime.dto.litclass.TeacherRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.im.ChatActivity;
import com.dw.btime.im.structv1.IMUsualContactV1;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.PhoneUtils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.MD5Digest;
import com.dw.uc.dto.UserData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class LitClassRelationShipActivity extends BaseActivity {
    private TitleBarV1 titleBar;
    private View phoneView;
    private MonitorTextView nameTextView;
    private MonitorTextView jobTextView;
    private MonitorTextView subjectTextView;
    private MonitorTextView phoneTextView;
    private ImageView avatarView;

    /**
     * Uid of the person shown. It is the cache key for teacher and parent lookups, is compared
     * with the current user's uid to decide the self case, and is used for the chat and the avatar
     * cache file name.
     */
    private long personId;
    private long litClassId;
    /**
     * May arrive as 0. On the cache-only path onCreate then replaces it with the cached parent's
     * sid before looking up the student.
     */
    private long studentId;

    /**
     * Latest parent, teacher and student records, taken from the cache or from server replies;
     * each may be null.
     */
    private Parent parent;
    private Teacher teacher;
    private Student student;

    /**
     * Raw JSON strings from the teacher record, parsed in bindTeacherInfo.
     */
    private String teacherJob;
    private String teacherSubject;
    /**
     * For a parent, the relationship title or custom name; for a teacher, the teacher's name. It
     * stays null until a bind method runs and is read by the quit dialogs and buildUsualContact.
     */
    private String relationTitle;
    private String nickName;

    /**
     * Avatar size in pixels, read from dimension resources and passed to both the fit-in URL
     * builder and the image loader.
     */
    private int avatarWidth;
    private int avatarHeight;

    /**
     * isTeacher selects the teacher or parent branch throughout; isKindergarten is computed once
     * in onCreate and can only be true for teachers.
     */
    private boolean isTeacher;
    private boolean isKindergarten;
    /**
     * Avatar last passed to loadAvatar; the profile-update receiver compares against it so an
     * unchanged avatar is not reloaded.
     */
    private String avatarUrl;

    /**
     * Tag of the newest avatar load; imageTarget ignores results carrying any other tag.
     */
    private int requestTag = 0;

    private View emptyView;
    private View progressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        boolean fromMsg = intent.getBooleanExtra("frommsg", false);
        isTeacher = intent.getBooleanExtra("lit_class_is_teacher", false);
        litClassId = intent.getLongExtra("lit_class_id", 0);
        personId = intent.getLongExtra("id", 0);
        studentId = intent.getLongExtra("lit_class_student_id", 0);

        avatarWidth = getResources().getDimensionPixelSize(R.dimen.lit_class_relation_ship_avatar_width);
        avatarHeight = getResources().getDimensionPixelSize(R.dimen.lit_class_relation_ship_avatar_height);
        setContentView(R.layout.lit_class_relation_ship);
        // Must be set before initViews, which hides the subject row using this flag.
        isKindergarten = isKindergartenClass();
        initViews();

        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        // Opened from a message: the cache may be missing or stale, so a server request follows in
        // both role branches.
        if (fromMsg) {
            if (isTeacher) {
                teacher = litClassMgr.getTeacher(litClassId, personId);
                // Only a status of exactly 0 counts as usable. A missing record, a null status or
                // a status of 1 shows the progress view and leaves the reply to decide what to
                // display.
                if (teacher == null || teacher.getStatus() == null || teacher.getStatus() != 0) {
                    showProgress(true);
                } else {
                    BTViewUtils.setEmptyViewVisible(emptyView, this, false, false, null);
                    bindTeacherInfo();
                }
                // Sent even when the cached record was bound; the "/litclass/class/teacher/get"
                // receiver rebinds with the reply, and only then is the right menu bound on this
                // path.
                litClassMgr.requestTeacher(litClassId, personId, 0);
            } else {
                parent = litClassMgr.getParent(litClassId, personId);
                if (parent == null || parent.getStatus() == null || parent.getStatus() != 0) {
                    showProgress(true);
                } else {
                    BTViewUtils.setEmptyViewVisible(emptyView, this, false, false, null);
                    bindParentInfo();
                }
                litClassMgr.requestParent(litClassId, personId, 0);
            }
        } else {
            // Cache-only path with no server request. Both records are looked up for the same
            // personId whatever the role, so isTeacherAdmin can read teacher on a parent page too.
            teacher = litClassMgr.getTeacher(litClassId, personId);
            parent = litClassMgr.getParent(litClassId, personId);
            // For example, an intent without a student id and a cached parent with sid 57 make the
            // student lookup use 57.
            if (studentId == 0 && parent != null && parent.getSid() != null) {
                studentId = parent.getSid();
            }
            student = litClassMgr.getStudent(litClassId, studentId);
            // A missing record for the chosen role closes the screen; the return keeps the rest of
            // setup from running against null.
            if (isTeacher) {
                if (teacher == null) {
                    finish();
                    return;
                }
            } else if (parent == null) {
                finish();
                return;
            }
            BTViewUtils.setEmptyViewVisible(emptyView, this, false, false, null);
            bindRightMenu();
            if (isTeacher) {
                bindTeacherInfo();
            } else {
                bindParentInfo();
            }
        }
    }

    /**
     * Menu shown when viewing someone else. Types and strings are paired by position, so each
     * string array resource must list its entries in the same order as its type array. When the
     * shown teacher has right 1 and the current class right is 2, only modify and cancel are
     * offered.
     */
    private void showMoreDialog() {
        String[] dlgStringArray = getResources().getStringArray(R.array.lit_class_baby_info_more_oper_list);
        boolean teacherAdmin = isTeacherAdmin() && hasParentRight();
        int[] dlgTypeArray = null;
        if (teacherAdmin) {
            //admin edit only
            dlgTypeArray = new int[]{IListDialogConst.S_TYPE_MODIFY, IListDialogConst.S_TYPE_CANCEL};
            dlgStringArray = getResources().getStringArray(R.array.relative_oper_modify_only);
        } else {
            dlgTypeArray = new int[]{IListDialogConst.S_TYPE_MODIFY, IListDialogConst.S_TYPE_REMOVE_FROM_CLASS, IListDialogConst.S_TYPE_CANCEL};
        }
        DWDialog.showListDialogV2(this, new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_prompt))
                .withCanCancel(true)
                .withTypes(dlgTypeArray)
                .withValues(dlgStringArray)
                .build(), new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                if (type == IListDialogConst.S_TYPE_MODIFY) {
                    // Opens the edit screen with the same ids and flags; saved edits come back
                    // through the "/litclass/.../info/update" receivers, which rebind this screen.
                    Intent intent = new Intent(LitClassRelationShipActivity.this, LitClassRelationShipEditActivity.class);
                    intent.putExtra("id", personId);
                    intent.putExtra("lit_class_id", litClassId);
                    intent.putExtra("lit_class_student_id", studentId);
                    intent.putExtra("lit_class_is_teacher", isTeacher);
                    intent.putExtra("lit_class_is_kindergarten", isKindergarten);
                    startActivity(intent);
                } else if (type == IListDialogConst.S_TYPE_REMOVE_FROM_CLASS) {
                    if (!teacherAdmin)
                        showQuitDialog();
                }
            }
        });
    }

    /**
     * Sends the quit request to the teacher or the parent flow, according to the role of the page.
     */
    private void showQuitDialog() {
        if (isTeacher) {
            showQuitTeacherDialog();
        } else {
            showQuitParentDialog();
        }
    }

    /**
     * Falls back to an empty string when the class is not in the cache, so format strings and chat
     * labels still receive a value.
     */
    private String getClassName() {
        String className = "";
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        LitClass litClass = litClassMgr.getLitClass(litClassId);
        if (litClass != null) {
            className = litClass.getName();
        }
        return className;
    }

    /**
     * The message names the class when the current user leaves, and names the teacher otherwise.
     * On confirm a waiting dialog is shown, and the "/litclass/teacher/quit" receiver hides it.
     * Note that the argument order here is person then class, unlike requestQuitParent.
     */
    private void showQuitTeacherDialog() {
        String dlgMsg;
        if (isSelf()) {
            dlgMsg = getResources().getString(R.string.str_lit_class_relationship_del_format_teacher_own,
                    getClassName());
        } else {
            dlgMsg = getResources().getString(R.string.str_lit_class_relationship_del_format_teacher,
                    relationTitle);
        }
        BTDialog.showCommonDialog(this,
                getResources().getString(R.string.str_prompt), dlgMsg,
                R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel),
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {

                        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                        showBTWaittingDialog();
                        litClassMgr.requestQuitTeacher(personId, litClassId);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * self is captured as final for the listener. The last request argument is !self: true when
     * removing another parent, false when the current user leaves.
     */
    private void showQuitParentDialog() {
        String dlgMsg;
        final boolean self = isSelf();
        if (self) {
            dlgMsg = getResources().getString(R.string.str_lit_class_relationship_del_format_parent_own,
                    getStudentName());
        } else {
            dlgMsg = getResources().getString(R.string.str_lit_class_relationship_del_format_parent,
                    getStudentName(), relationTitle);
        }
        BTDialog.showCommonDialog(this,
                getResources().getString(R.string.str_prompt), dlgMsg,
                R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel),
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {

                        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                        showBTWaittingDialog();
                        litClassMgr.requestQuitParent(litClassId, personId, studentId, !self);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Empty when no student record is held, for example when the cache had none for studentId.
     */
    private String getStudentName() {
        String studentName = "";
        if (student != null) {
            studentName = student.getName();
        }
        return studentName;
    }

    /**
     * Menu for the current user's own profile: edit, leave the class, or cancel. Leaving goes
     * through showQuitDialog, where isSelf selects the own-account message.
     */
    private void showMyselfOperDialog() {
        int[] typeArray = null;
        typeArray = new int[]{IListDialogConst.S_TYPE_MODIFY, IListDialogConst.S_TYPE_EXIT_CLASS, IListDialogConst.S_TYPE_CANCEL};
        DWDialog.showListDialogV2(this, new ListDialogConfig.Builder()
                .withCanCancel(true)
                .withTitle(getString(R.string.str_prompt))
                .withTypes(typeArray)
                .withValues(getResources().getStringArray(R.array.lit_class_baby_info_more_oper_myself))
                .build(), new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                if (type == IListDialogConst.S_TYPE_MODIFY) {
                    Intent intent = new Intent(LitClassRelationShipActivity.this, LitClassRelationShipEditActivity.class);
                    intent.putExtra("id", personId);
                    intent.putExtra("lit_class_id", litClassId);
                    intent.putExtra("lit_class_student_id", studentId);
                    intent.putExtra("lit_class_is_teacher", isTeacher);
                    intent.putExtra("lit_class_is_kindergarten", isKindergarten);
                    startActivity(intent);
                } else if (type == IListDialogConst.S_TYPE_EXIT_CLASS) {
                    showQuitDialog();
                }
            }
        });
    }

    /**
     * isSelf is checked on each click, not when the listener is set, so the chosen menu follows
     * the current uid.
     */
    private void bindRightItemClick() {
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                if (isSelf()) {
                    showMyselfOperDialog();
                } else {
                    showMoreDialog();
                }
            }
        });
    }

    /**
     * Compares the shown person with the logged-in uid; the same check decides the send button in
     * initViews.
     */
    private boolean isSelf() {
        long uid = BTEngine.singleton().getUserMgr().getUID();
        if (personId == uid) {
            return true;
        }
        return false;
    }

    /**
     * Both right checks reread the class from the cache on each call and compare the value from
     * LitClassUtils with 1 here and 2 in hasParentRight.
     */
    private boolean hasAdminRight() {
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        LitClass litClass = litClassMgr.getLitClass(litClassId);
        int right = LitClassUtils.getLitClassRight(litClass);
        return right == 1;
    }

    private boolean hasParentRight() {
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        LitClass litClass = litClassMgr.getLitClass(litClassId);
        int right = LitClassUtils.getLitClassRight(litClass);
        return right == 2;
    }

    /**
     * Reads the shown teacher's record, not the current user's; a null teacher or a null right
     * gives false.
     */
    private boolean isTeacherAdmin() {
        if (teacher != null && teacher.getRight() != null
                && teacher.getRight() == 1) {
            return true;
        }
        return false;
    }

    /**
     * True only when the cached class's own student record has a non-null sid equal to studentId.
     */
    private boolean isStudentOfClass() {
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        LitClass litClass = litClassMgr.getLitClass(litClassId);
        if (litClass != null && litClass.getStudent() != null
                && litClass.getStudent().getSid() != null
                && litClass.getStudent().getSid() == studentId) {
            return true;
        }
        return false;
    }

    /**
     * Runs before any record is bound, so it relies on isTeacher and isKindergarten only. Each row
     * reuses one layout, with a title view and a value view looked up inside the row.
     */
    private void initViews() {
        progressView = findViewById(R.id.progress);

        titleBar = (TitleBarV1)findViewById(R.id.title_bar);
        if (isTeacher) {
            titleBar.setTitleText(R.string.str_lit_class_teacher_info);
        } else {
            titleBar.setTitleText(R.string.str_lit_class_qin_info_title);
        }
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                closeActivity();
            }
        });
        View nameView = findViewById(R.id.name_view);
        ((MonitorTextView)nameView.findViewById(R.id.title_tv)).setText(isTeacher ?
                R.string.str_lit_class_baby_info_name : R.string.str_lit_class_baby_relationship);
        nameTextView = (MonitorTextView)nameView.findViewById(R.id.name_tv);

        View jobView = findViewById(R.id.job_view);
        ((MonitorTextView)jobView.findViewById(R.id.title_tv)).setText(isTeacher ?
                R.string.str_lit_class_teacher_job : R.string.str_lit_class_qin_nickname);
        jobTextView = (MonitorTextView)jobView.findViewById(R.id.name_tv);

        View subjectView = findViewById(R.id.sub_view);
        ((MonitorTextView)subjectView.findViewById(R.id.title_tv)).setText(R.string.str_lit_class_teacher_sub);
        subjectTextView = (MonitorTextView)subjectView.findViewById(R.id.name_tv);
        // The subject row appears only for teachers of classes that are not kindergartens.
        if (isTeacher && !isKindergarten) {
            subjectView.setVisibility(View.VISIBLE);
        } else {
            subjectView.setVisibility(View.GONE);
        }

        phoneView = findViewById(R.id.phone_view);
        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callParent();
            }
        });
        ((MonitorTextView)phoneView.findViewById(R.id.title_tv)).setText(R.string.str_lit_class_phone_title);
        // The phone row uses value_tv, while the other rows use name_tv.
        phoneTextView = (MonitorTextView)phoneView.findViewById(R.id.value_tv);
        // Parents' phone rows appear only for class rights 1 or 2 or for the class's own student.
        // bindParentInfo may later hide the row when no number is set, but it never shows it
        // again.
        if (isTeacher) {
            phoneView.setVisibility(View.GONE);
        } else {
            if (hasParentRight() || hasAdminRight() || isStudentOfClass()) {
                phoneView.setVisibility(View.VISIBLE);
            } else {
                phoneView.setVisibility(View.GONE);
            }
        }

        View infoView = findViewById(R.id.info_view);
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LitClassRelationShipActivity.this, PersonInfo.class);
                intent.putExtra("uid", personId);
                startActivity(intent);
            }
        });
        ((MonitorTextView)infoView.findViewById(R.id.title_tv)).setText(R.string.str_settings_person_info);
        avatarView = (ImageView)infoView.findViewById(R.id.avatar_iv);

        MonitorTextView sendBtn = (MonitorTextView)findViewById(R.id.send_btn);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChat();
            }
        });
        // Hidden for the user's own profile, since the chat button would target themselves.
        if (personId == BTEngine.singleton().getUserMgr().getUID()) {
            sendBtn.setVisibility(View.GONE);
        } else {
            sendBtn.setVisibility(View.VISIBLE);
        }

        // Looked up last; onCreate and the receivers toggle it after initViews returns.
        emptyView = findViewById(R.id.empty);
    }

    /**
     * Sets the title bar's right-item listener only when one of these conditions holds. On a
     * teacher page, a teacher with right 1 can be managed only by themselves or under class right
     * 2; any other teacher can be managed under class right 1 or 2. On a parent page, management
     * is allowed for the self case, either class right, or the class's own student.
     */
    private void bindRightMenu() {
        if (isTeacher) {
            if (isTeacherAdmin()) {
                if (isSelf() || hasParentRight()) {
                    bindRightItemClick();
                }
            } else if (hasParentRight() || hasAdminRight()) {
                bindRightItemClick();
            }
        } else {
            if (isSelf() || hasAdminRight() || hasParentRight() || isStudentOfClass()) {
                bindRightItemClick();
            }
        }
    }

    /**
     * Does nothing when there is no parent or the number is empty.
     */
    private void callParent() {
        if (parent != null && !TextUtils.isEmpty(parent.getPhoneNum()))
            PhoneUtils.call(this, parent.getPhoneNum());
    }

    /**
     * Starts the chat with the uid, an optional screen-name title, the contact as JSON and fixed
     * type and source extras. The two flags reuse a chat activity already on the stack, and this
     * screen finishes afterwards.
     */
    private void openChat() {
        Intent chatIntent = new Intent(LitClassRelationShipActivity.this, ChatActivity.class);
        chatIntent.putExtra("uid", personId);
        UserData userData = BTEngine.singleton().getUserMgr().getUserDataByUID(personId);
        if (userData != null)
            chatIntent.putExtra("im_chat_title", userData.getScreenName());
        chatIntent.putExtra("type", 0);
        chatIntent.putExtra("im_from_contact", true);
        IMUsualContactV1 usualContactV1 = buildUsualContact();
        if (usualContactV1 != null) {
            String json = GsonUtil.createGson().toJson(usualContactV1);
            chatIntent.putExtra("im_usual_contact", json);
        }
        chatIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        chatIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(chatIntent);
        finish();
    }

    /**
     * Nickname priority is the IM user's screen name, then the account screen name, then the
     * teacher's name or the parent's nickname. The relative label is the class name plus a teacher
     * suffix for teachers; for parents it is the class name, student name and relation title, or
     * the nickname when the title is empty or one of the two "other" strings. The method always
     * returns a new object.
     */
    private IMUsualContactV1 buildUsualContact() {
        IMUsualContactV1 contactV1 = new IMUsualContactV1();
        IMUser user = BTEngine.singleton().getImMgr().getIMUserById(personId);
        if (user != null && !TextUtils.isEmpty(user.getScreenName())) {
            contactV1.nickname = user.getScreenName();
        }
        if (isTeacher) {
            contactV1.relative = getClassName() + getResources().getString(R.string.str_teacher);
        } else {
            String studentName = getStudentName();
            // With no student name, a parent contact gets no relative label at all.
            if (!TextUtils.isEmpty(studentName)) {
                if (!TextUtils.isEmpty(relationTitle) && !relationTitle.equals(getResources().getString(R.string.str_other))
                        && !relationTitle.equals(getResources().getString(R.string.str_other_1))) {
                    // For example, class name "Sun", student "Amy" and title "Mom" give
                    // "SunAmyMom".
                    contactV1.relative = getClassName() + getStudentName() + relationTitle;
                } else {
                    if (!TextUtils.isEmpty(nickName))
                        contactV1.relative = getClassName() + getStudentName() + nickName;
                }
            }
        }
        if (TextUtils.isEmpty(contactV1.nickname)) {
            UserData userData = BTEngine.singleton().getUserMgr().getUserDataByUID(personId);
            if (userData != null && !TextUtils.isEmpty(userData.getScreenName())) {
                contactV1.nickname = userData.getScreenName();
            }
        }
        if (TextUtils.isEmpty(contactV1.nickname)) {
            if (isTeacher) {
                if (teacher != null) {
                    contactV1.nickname = teacher.getName();
                }
            } else {
                if (parent != null) {
                    contactV1.nickname = parent.getNickName();
                }
            }
        }
        // The uid is always set; the avatar comes from the role's record when that record exists.
        contactV1.uid = personId;
        if (isTeacher) {
            if (teacher != null) {
                contactV1.avatar = teacher.getAvatar();
            }
        } else {
            if (parent != null) {
                contactV1.avatar = parent.getAvatar();
            }
        }
        return contactV1;
    }

    /**
     * Fills the views and the shared fields from parent; a null parent leaves everything as it
     * was.
     */
    private void bindParentInfo() {
        if (parent != null) {
            int relation = 0;
            // A null relationship is treated as 0 before the title lookup.
            if (parent.getRelationShip() != null) {
                relation = parent.getRelationShip();
            }
            relationTitle = ConfigUtils.getTitleByRelationship(relation);
            // 1000: custom relationship, shown by its own name when set
            if (relation == 1000) {
                if (!TextUtils.isEmpty(parent.getRsName())) {
                    relationTitle = parent.getRsName();
                    nameTextView.setText(relationTitle);
                } else {
                    nameTextView.setText(relationTitle);
                }
            } else {
                nameTextView.setText(relationTitle);
            }
            if (phoneView != null) {
                if (TextUtils.isEmpty(parent.getPhoneNum())) {
                    phoneView.setVisibility(View.GONE);
                } else {
                    if (phoneTextView != null)
                        phoneTextView.setText(parent.getPhoneNum());
                }
            }
            // Stored for the chat label even when empty; an empty nickname clears the row.
            nickName = parent.getNickName();
            if (!TextUtils.isEmpty(nickName)) {
                jobTextView.setBTText(nickName);
            } else {
                jobTextView.setText("");
            }
            // Recorded before loading so the profile-update receiver can detect a changed avatar.
            avatarUrl = parent.getAvatar();
            loadAvatar(avatarUrl);
        }
    }

    /**
     * Fills the views from teacher; a null teacher leaves everything as it was. An empty name
     * keeps the previous text in the name row.
     */
    private void bindTeacherInfo() {
        if (teacher != null) {
            relationTitle = teacher.getName();
            if (!TextUtils.isEmpty(relationTitle))
                nameTextView.setText(relationTitle);
            teacherJob = teacher.getJob();
            Gson gson = GsonUtil.createGson();
            // The job is a JSON object. A parse failure is logged and leaves the row unchanged, as
            // does an empty content.
            if (!TextUtils.isEmpty(teacherJob)) {
                LitClassOptionData litClassOptionData = null;
                try {
                    litClassOptionData = gson.fromJson(teacherJob, LitClassOptionData.class);
                }catch (Exception e) {
                    e.printStackTrace();
                }
                if (litClassOptionData != null) {
                    String content = litClassOptionData.getContent();
                    if (!TextUtils.isEmpty(content))
                        jobTextView.setBTText(content);
                }
            }
            // The subject is a JSON list. Items that are null or have empty content are skipped
            // and the rest are joined with "、", so contents Math, empty and Art give "Math、Art".
            teacherSubject = teacher.getSubject();
            if (!TextUtils.isEmpty(teacherSubject)) {
                List<LitClassOptionData> list = null;
                Type listType = new TypeToken<List<LitClassOptionData>>(){}.getType();
                try {
                    list = gson.fromJson(teacherSubject, listType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (list != null) {
                    StringBuilder builder = new StringBuilder();
                    for (LitClassOptionData item : list) {
                        if (item == null || TextUtils.isEmpty(item.getContent()))
                            continue;
                        if (builder.length() > 0)
                            builder.append("、");
                        builder.append(item.getContent());
                    }
                    // When nothing is collected, the subject row keeps its previous text.
                    if (!TextUtils.isEmpty(builder))
                        subjectTextView.setBTText(builder);
                }
            }
            avatarUrl = teacher.getAvatar();
            loadAvatar(avatarUrl);
        }
    }

    /**
     * A new tag is taken before the empty check, so even an empty avatar makes any pending load's
     * result be dropped, while the current image stays.
     */
    private void loadAvatar(String avatar) {
        requestTag = RequestManager.generateRequestTag();

        if (TextUtils.isEmpty(avatar))
            return;

        String thumbFileName = null;
        String url = null;
        // URL avatars are cached under the thumbnail directory as the MD5 of personId followed by
        // the URL, plus ".jpg". If hashing fails, the name falls back to personId, for example
        // 42.jpg.
        if (FileItem.isUrlRes(avatar)) {
            url = avatar;
            String md5tmpFullUrl = null;
            MD5Digest md5 = new MD5Digest();
            try {
                md5tmpFullUrl = md5.md5crypt(personId + url);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(md5tmpFullUrl)) {
                thumbFileName = FileConfig.getThumbnailCacheDir() + File.separator + personId + ".jpg";
            } else {
                thumbFileName = FileConfig.getThumbnailCacheDir() + File.separator + md5tmpFullUrl + ".jpg";
            }
        } else {
            // Other avatars are parsed into FileData; a parse that yields null returns without
            // touching the image.
            FileData fileData = FileDataUtils.createFileData(avatar);
            if (fileData == null)
                return;
            // The first element is the download URL and the second the local thumbnail path; a
            // null result leaves both null and leads to the default image.
            String[] urls = ImageUrlUtil.getFitinImageUrl(fileData, avatarWidth, avatarHeight, true);
            if (urls != null) {
                url = urls[0];
                thumbFileName = urls[1];
            }
        }

        if (!TextUtils.isEmpty(thumbFileName)) {
            BTImageLoader.loadImage(this, url, thumbFileName,
                    2, avatarWidth, avatarHeight, imageTarget, requestTag);
        } else {
            showAvatar(null);
        }
    }

    /**
     * For example, when a load tagged for an older request finishes after a newer loadAvatar call,
     * its tag no longer matches requestTag and the drawable is dropped.
     */
    private ITarget<Drawable> imageTarget = new SimpleITarget() {

        @Override
        public void loadResult(Object res, int tag) {
            loadDrawableIfCurrent((Drawable) res, tag);
        }

        public void loadDrawableIfCurrent(Drawable drawable, int tag) {
            if (requestTag == tag) {
                showAvatar(drawable);
            }
        }

    };

    /**
     * A null drawable shows the default relative image; nothing happens before avatarView exists.
     */
    private void showAvatar(Drawable icon) {
        if (avatarView == null)
            return;
        if (icon == null) {
            avatarView.setImageResource(R.drawable.ic_relative_default_f);
        } else {
            avatarView.setImageDrawable(icon);
        }
    }

    private void closeActivity() {
        finish();
    }

    /**
     * The profile-update receiver acts only on the current user's own page, on a successful
     * message, and when the update type is 0. It reloads the avatar only when the new value
     * differs from avatarUrl.
     */
    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/user/profile/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (personId != BTEngine.singleton().getUserMgr().getUID())
                    return;
                if (!isMessageOK(msg))
                    return;
                if (msg.getData().getInt("user_update_type", -1) != 0)
                    return;
                UserData userData = BTEngine.singleton().getUserMgr().getUserData();
                if (userData != null && !TextUtils.isEmpty(userData.getAvatar())) {
                    if (!TextUtils.equals(avatarUrl, userData.getAvatar())) {
                        avatarUrl = userData.getAvatar();
                        loadAvatar(avatarUrl);
                    }
                }
            }
        });
        registerMessageReceiver("/litclass/class/teacher/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // Progress is hidden for every reply, including those for the other role, which
                // are otherwise ignored. A successful reply with a null body leaves the views
                // unchanged.
                showProgress(false);
                if (isMessageOK(message)) {
                    if (isTeacher) {
                        TeacherRes res = (TeacherRes) message.obj;
                        if (res != null) {
                            teacher = res.getTeacher();
                            // As in onCreate, only status 0 counts as present; any other status
                            // shows the "not exist" text instead of the profile.
                            if (teacher != null && teacher.getStatus() != null
                                    && teacher.getStatus() == 0) {
                                bindRightMenu();
                                bindTeacherInfo();
                                BTViewUtils.setEmptyViewVisible(emptyView, LitClassRelationShipActivity.this, false, false, null);
                            } else {
                                BTViewUtils.setEmptyViewVisible(emptyView, LitClassRelationShipActivity.this, true, false,
                                        getResources().getString(R.string.str_teacher_not_exist));
                            }
                        }
                    }
                } else {
                    // A failed request shows the empty view with the second flag set and no custom
                    // text.
                    BTViewUtils.setEmptyViewVisible(emptyView, LitClassRelationShipActivity.this, true, true, null);
                }
            }
        });
        registerMessageReceiver("/litclass/class/parent/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                showProgress(false);
                if (isMessageOK(message)) {
                    if (!isTeacher) {
                        ParentRes res = (ParentRes) message.obj;
                        if (res != null) {
                            parent = res.getParent();
                            // The reply also replaces the student, so quit texts and chat labels
                            // use the server's student name.
                            student = res.getStudent();
                            if (parent != null && parent.getStatus() != null
                                    && parent.getStatus() == 0) {
                                bindRightMenu();
                                bindParentInfo();
                                BTViewUtils.setEmptyViewVisible(emptyView, LitClassRelationShipActivity.this, false, false, null);
                            } else {
                                BTViewUtils.setEmptyViewVisible(emptyView, LitClassRelationShipActivity.this, true, false,
                                        getResources().getString(R.string.str_parent_not_exist));
                            }
                        }
                    }
                } else {
                    BTViewUtils.setEmptyViewVisible(emptyView, LitClassRelationShipActivity.this, true, true, null);
                }
            }
        });
        // After an edit, rereads the record from the cache and rebinds. The waiting dialog is
        // hidden first, whatever the result.
        registerMessageReceiver("/litclass/teacher/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                    teacher = litClassMgr.getTeacher(litClassId, personId);
                    bindTeacherInfo();
                }
            }
        });
        registerMessageReceiver("/litclass/parent/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                    parent = litClassMgr.getParent(litClassId, personId);
                    bindParentInfo();
                }
            }
        });
        // Both quit receivers hide the waiting dialog shown by the confirm buttons and close the
        // screen only on success; on failure the user stays here.
        registerMessageReceiver("/litclass/teacher/quit", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    finish();
                }
            }
        });
        registerMessageReceiver("/litclass/parent/quit", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    finish();
                }
            }
        });
    }

    /**
     * Changes visibility only when it differs from the requested state; the call does nothing
     * before the view is found.
     */
    private void showProgress(boolean isShow) {
        if (progressView != null) {
            if (isShow) {
                if (progressView.getVisibility() != View.VISIBLE) {
                    progressView.setVisibility(View.VISIBLE);
                }
            } else {
                if (progressView.getVisibility() == View.VISIBLE) {
                    progressView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Only teacher pages check. The class type is a JSON object whose content is compared with the
     * kindergarten string resource; an uncached class, an empty type or a parse failure gives
     * false.
     */
    private boolean isKindergartenClass() {
        if (isTeacher) {
            LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
            LitClass litClass = litClassMgr.getLitClass(litClassId);
            if (litClass != null && !TextUtils.isEmpty(litClass.getLitClassType())) {
                LitClassOptionData typeData = null;
                Gson gson = GsonUtil.createGson();
                try {
                    typeData = gson.fromJson(litClass.getLitClassType(), LitClassOptionData.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (typeData != null && !TextUtils.isEmpty(typeData.getContent())
                        && typeData.getContent().equals(getResources().getString(R.string.str_lit_class_type_kindergarten))) {
                    return true;
                }
            }
        }
        return false;
    }
}
