/*
 * Shows the settings screen for one IM conversation, keyed by the "uid" and "type" intent extras.
 * onCreate reads those extras and looks up the user in the IM manager, then builds the views and
 * fills the name and avatar through updateUserInfo and loadAvatar. The do-not-disturb toggle sends
 * each change to the IM manager. The receivers registered in onRegisterMessageReceiver reset the
 * toggle from the stored disturb value after a failed request or a successful fetch, and refresh
 * the user header on an update message. Clearing history goes through a list dialog and then a
 * waiting dialog, which the shared handler hides after a delay.
 */
package com.dw.btime.im;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.ToggleButtonH;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.im.IMUser;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.util.FileDataUtils;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.MD5Digest;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class UserOperActivity extends BaseActivity {
    private TitleBarV1 titleBar;
    private LinearLayout userLayout;
    private FrameLayout avatarLayout;
    private ImageView avatarView;
    private MonitorTextView nameView;
    private FrameLayout addLayout;
    private TextView msgQuietView;
    private TextView findContentView;
    private TextView clearRecordView;

    private int imageLoadState;
    private long userId;
    // 0: one-to-one chat, 2: service chat
    private int chatType;
    private Object placeholder = null;
    /**
     * Handler bound to the thread that creates the activity. It only carries the delayed hide of
     * the waiting dialog, and onDestroy empties its queue.
     */
    private Handler handler = new Handler();

    /**
     * Kept so that setAvatarDrawable can pick the gender default picture when a load returns
     * nothing.
     */
    private String gender;
    /**
     * Pixel size of the avatar slot, passed to getFitinImageUrl to choose a fitting image size.
     */
    private int avatarWidth;
    private int avatarHeight;
    private String avatarUrl;
    private ToggleButtonH msgQuietToggle; //消息免打扰


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras default to 0 for both values, so a missing type is handled as a
        // one-to-one chat.
        userId = getIntent().getLongExtra("uid", 0);
        chatType = getIntent().getIntExtra("type", 0);
        avatarWidth = getResources().getDimensionPixelSize(R.dimen.im_user_avatar_width);
        avatarHeight = getResources().getDimensionPixelSize(R.dimen.im_user_avatar_height);
        IMUser user = BTEngine.singleton().getImMgr().getIMUserById(userId);
        // A service chat may have no cached IMUser. Any other type without one closes the screen
        // before the layout is set, so no view is touched.
        if (user == null && this.chatType != 2) {
            this.finish();
            return;
        }
        setContentView(R.layout.im_user_oper);
        initViews();
        titleBar = findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                goBack();
            }
        });
        titleBar.setTitleText(R.string.str_im_user_oper_title);
        // The user can be null here only for a service chat, and updateUserInfo ignores the user
        // in that case.
        updateUserInfo(user);
        if (this.chatType != 2) {
            // Service chats have no disturb row, so only other types ask the server for the
            // current setting.
            BTEngine.singleton().getImMgr().requestUserDisturbGet(userId);
        }
        AliAnalytics.logUserMsgV3WithoutBhv(getPageNameWithId(), null);
    }

    private void initViews() {
        userLayout = findViewById(R.id.user_ll);
        avatarLayout = findViewById(R.id.avatar_ll);
        avatarView = findViewById(R.id.avatar_iv);
        nameView = findViewById(R.id.name_tv);
        addLayout = findViewById(R.id.add_ll);
        if (chatType == 2) {
            // Hidden, not removed. The click listener attached below stays set, but a GONE view
            // cannot be tapped.
            addLayout.setVisibility(View.GONE);
        }

        msgQuietView = findViewById(R.id.tv_msg_quiet);

        findContentView = findViewById(R.id.tv_find_content);
        findContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //查找聊天记录
                openSearch();
            }
        });

        clearRecordView = findViewById(R.id.tv_clear_record);
        clearRecordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearDialog();
            }
        });

        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreateRoom();
            }
        });
        userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatType != 2) {
                    openUserDetail();
                }
            }
        });

        RelativeLayout rlDisturb = findViewById(R.id.rl_disturb);
        ImageView ivDisturbTop = findViewById(R.id.iv_disturb_divider_top);
        ImageView ivDisturbBtm = findViewById(R.id.iv_disturb_divider_btm);
        // The disturb row and both of its dividers are shown or hidden together, so no stray
        // divider lines remain for service chats.
        if (chatType == 2) {
            rlDisturb.setVisibility(View.GONE);
            ivDisturbTop.setVisibility(View.GONE);
            ivDisturbBtm.setVisibility(View.GONE);
        } else {
            rlDisturb.setVisibility(View.VISIBLE);
            ivDisturbTop.setVisibility(View.VISIBLE);
            ivDisturbBtm.setVisibility(View.VISIBLE);
        }
        msgQuietToggle = findViewById(R.id.tg_msg_quiet);
        msgQuietToggle.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean isChecked) {
                // Only type 0 sends a request, with 1 for on and 0 for off. For other types the
                // toggle only changes on screen.
                if (chatType == 0) {
                    BTEngine.singleton().getImMgr().requestDisturbUser(userId, isChecked ? 1 : 0);
                }
            }
        });

        boolean isUserActive = false;
        // The toggle starts on only when the stored disturb value for (0, userId) is exactly 1.
        // Every other value, and every type other than 0, starts it off.
        if (chatType == 0) {
            int disturb = BTEngine.singleton().getImMgr().getIMDisturb(0, userId);
            if (disturb == 1) {
                isUserActive = true;
            }
        }
        msgQuietToggle.setChecked(isUserActive);
    }

    private void openSearch() {
        Intent intent = new Intent(UserOperActivity.this, SearchMsgListActivity.class);
        intent.putExtra("type", chatType);
        intent.putExtra("uid", userId);
        startActivity(intent);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/im/message/friend/disturb", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // By this point the toggle has already moved when tapped, so a failed reply puts
                // it back to the value the IM manager still holds. A successful reply leaves it
                // alone.
                if (!isMessageOK(msg)) {
                    // request failed: restore the stored state
                    boolean isChecked = false;
                    if (chatType == 0) {
                        int disturb = BTEngine.singleton().getImMgr().getIMDisturb(0, userId);
                        if (disturb == 1) {
                            isChecked = true;
                        }
                    }
                    msgQuietToggle.setChecked(isChecked);
                }
            }
        });
        registerMessageReceiver("/im/user/process/get/by/id", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    // After a successful fetch, the stored disturb value for the user decides the
                    // toggle, with 1 meaning on.
                    boolean isChecked = BTEngine.singleton().getImMgr().getIMDisturb(0, userId) == 1 ? true : false;
                    msgQuietToggle.setChecked(isChecked);
                }

            }
        });

        registerMessageReceiver("im_update_user_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The views are touched only on the UI thread, so the fresh user is read and
                // applied inside runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IMUser user = BTEngine.singleton().getImMgr().getIMUserById(userId);
                        updateUserInfo(user);
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops a pending hide-dialog runnable so that it cannot run after the activity is
            // gone.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void showClearDialog() {
        // Offers two entries, clear record and cancel. Only the clear-record type leads to any
        // action.
        final ListDialogConfig.Builder config = new ListDialogConfig.Builder()
                .withCanCancel(true)
                .withTitle(getString(R.string.str_operation))
                .withTypes(IListDialogConst.S_TYPE_IM_CLEAT_CHAT_RECORD, IListDialogConst.S_TYPE_CANCEL)
                .withValues(getResources().getStringArray(R.array.im_clear_msg_list));
        DWDialog.showListDialogV2(this, config.build(), new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                if (type == IListDialogConst.S_TYPE_IM_CLEAT_CHAT_RECORD) {
                    clearMessages();
                }
            }
        });
    }

    private void clearMessages() {
        // The clear calls run inline here, so timing them shows how long the waiting dialog has
        // already been up.
        long startTime = System.currentTimeMillis();
        showBTWaittingDialog();
        //清除记录
        if (chatType == 2) {
            // A service chat clears the whole service list with no user id. Other types clear only
            // this user's messages.
            BTEngine.singleton().getImMgr().clearIMServiceMessageList();
        } else {
            BTEngine.singleton().getImMgr().clearIMUserMessageList(userId);
        }
        long endTime = System.currentTimeMillis();
        // Example: if clearing takes 400 ms, the hide is posted 1100 ms later. If it takes 2000
        // ms, the dialog is hidden at once.
        long spendTime = endTime - startTime;
        // keep the waiting dialog visible for at least 1.5 seconds
        if (spendTime < 1500) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideBTWaittingDialog();
                }
            }, 1500 - spendTime);
        } else {
            hideBTWaittingDialog();
        }
    }

    private void openUserDetail() {
        Intent intent = new Intent(UserOperActivity.this, UserDetailActivity.class);
        intent.putExtra("uid", userId);
        intent.putExtra("im_from_p2p", true);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_IM_PERSONINFO);
    }

    private void openCreateRoom() {
        Intent intent = new Intent(UserOperActivity.this, CreateRoomActivity.class);
        ArrayList<String> ids = new ArrayList<>();
        // The current user goes in as the only preselected id, as a string.
        ids.add(String.valueOf(userId));
        intent.putStringArrayListExtra("im_selected_uid_list", ids);
        intent.putExtra("from_im_user_add", true);
        intent.putExtra("from_im_user_oper", true);
        startActivity(intent);
    }

    private void goBack() {
        finish();
    }

    private void updateUserInfo(IMUser user) {
        if (chatType == 2) {
            nameView.setText(getResources().getString(R.string.str_im_service));
            avatarView.setImageResource(R.drawable.ic_im_avatar_service);
        } else {
            if (user == null) {
                return;
            }
            // The nickname wins, and the screen name is used only when the nickname is empty. If
            // both are empty, the name is cleared.
            String txt = TextUtils.isEmpty(user.getNickname()) ? user.getScreenName() : user.getNickname();
            if (!TextUtils.isEmpty(txt)) {
                nameView.setBTTextSmall(txt);
            } else {
                nameView.setText("");
            }

            // The gender default is shown first so the view is not blank while loadAvatar works.
            // gender and avatarUrl are stored for later use by the loader callback.
            gender = user.getGender();
            avatarUrl = user.getAvatar();
            if (ConfigUtils.isMan(gender)) {
                avatarView.setImageResource(R.drawable.ic_relative_default_m);
            } else {
                avatarView.setImageResource(R.drawable.ic_relative_default_f);
            }
            loadAvatar(avatarUrl);
        }
    }

    private void loadAvatar(String avatar) {

        // An empty avatar leaves the default picture in place.
        if (TextUtils.isEmpty(avatar)) {
            return;
        }
        String remUrl = null;
        int width = 0;
        String path = null;
        String url = null;
        // There are two sources. A URL is cached in the thumbnail directory under the MD5 of
        // userId plus the avatar string. Anything else is parsed into FileData and sized by
        // getFitinImageUrl.
        if (FileItem.isUrlRes(avatar)) {
            String imagePath = null;
            try {
                imagePath = new MD5Digest().md5crypt(userId + avatar);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            // When MD5 is unavailable, the cache name falls back to the user id, for example
            // "<thumbnail dir>/42.jpg" for user 42.
            if (TextUtils.isEmpty(imagePath)) {
                imagePath = FileConfig.getThumbnailCacheDir() + File.separator + userId + ".jpg";
            } else {
                imagePath = FileConfig.getThumbnailCacheDir() + File.separator + imagePath + ".jpg";
            }
            url = avatar;
            path = imagePath;

        } else {
            FileData fileData = FileDataUtils.createFileData(avatar);
            if (fileData == null) {
                return;
            }
            long fid = 0;
            if (fileData.getFid() != null) {
                fid = fileData.getFid();
            }
            // The result is read by index: 0 is the url, 1 the local path, 2 the size level. Only
            // for level "larger" are index 4 (passed on as remUrl) and index 5 (a width parsed
            // with Integer.parseInt, which throws if it is not numeric) read.
            String[] files = ImageUrlUtil.getFitinImageUrl(fileData, avatarWidth, avatarHeight, true);
            if (files != null) {
                url = files[0];
                path = files[1];
                String level = files[2];
                if ("larger".equals(level)) {
                    remUrl = files[4];
                    width = Integer.parseInt(files[5]);
                }
            }
        }

        // The URL branch always sets a path, so path is null only when getFitinImageUrl returned
        // no array. In that case the gender default is shown.
        if (path != null) {
            imageLoadState = 1;
            int tag = RequestManager.generateRequestTag();
            // The same width fills all three size arguments and stays 0 unless the level was
            // "larger". The result arrives in avatarTarget.
            BTImageLoader.loadImage(this, url, remUrl, path, 2, width, width, width, avatarTarget, tag);
        } else {
            imageLoadState = 1;
            setAvatarDrawable(0, null);
        }
    }

    @Override
    public String getPageName() {
        return "IM_User_Oper";
    }

    /**
     * Callback for the avatar load. The flag is ignored, and whatever drawable arrives, null
     * included, goes to setAvatarDrawable.
     */
    private SimpleITarget<Drawable> avatarTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable resource, int flag) {
            onAvatarLoaded(resource, flag);
        }

        public void onAvatarLoaded(final Drawable db, int flag) {
            setAvatarDrawable(0, db);
        }
    };

    private void setAvatarDrawable(final int fromPos, final Drawable db) {
        // Returns early while the views are not bound. A null drawable, such as from a failed
        // load, falls back to the gender default.
        if (avatarView == null) {
            return;
        }
        if (db == null) {
            if (ConfigUtils.isMan(gender)) {
                avatarView.setImageResource(R.drawable.ic_relative_default_m);
            } else {
                avatarView.setImageResource(R.drawable.ic_relative_default_f);
            }
        } else {
            avatarView.setImageDrawable(db);
        }
    }
}
