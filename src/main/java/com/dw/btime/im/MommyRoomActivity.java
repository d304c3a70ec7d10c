/*
 * Shows one mommy room (association), fetched by the id and secret from the launching intent, and
 * lets the user join it. onCreate wires the views and sends the fetch request. Its
 * "/association/get/by/id" receiver renders the title, a tag list parsed from JSON in the
 * description, and the avatar. The join button sends a join request; its "/association/join"
 * receiver opens the main home tab and then ChatActivity for the returned room. The two request id
 * fields are nonzero only while their request is pending, so broadcasts for other requests are
 * ignored.
 */
package com.dw.btime.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.CommonUI;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.im.IMRoom;
import com.dw.btime.dto.msg.association.Association;
import com.dw.btime.dto.msg.association.AssociationRes;
import com.dw.btime.dto.msg.association.UserAssociationRoomRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.core.utils.BTMessageLooper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class MommyRoomActivity extends BTListBaseActivity {
    private ImageView thumbView;
    private MonitorTextView roomNameView;
    private Button joinButton;
    private LinearLayout tagContainer;

    private long associationId;
    private String secret;
    /**
     * Nonzero while a join request is pending; the join handler resets it to 0 when the matching
     * reply arrives.
     */
    private int joinRequestId = 0;
    /**
     * Holds the id of the pending fetch; it is cleared after its reply so later broadcasts on the
     * same path are ignored.
     */
    private int associationRequestId = 0;
    private FileItem avatarItem;
    /**
     * True between onPause and onResume; join errors are not shown while it is set.
     */
    private boolean paused;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0. The id and secret are passed unchanged to both the fetch and
        // the join request.
        associationId = getIntent().getLongExtra("id", 0);
        secret = getIntent().getStringExtra("secret");
        setContentView(R.layout.im_mommy_room);
        TitleBarV1 mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.setTitleText(R.string.str_mommy_room_title);
        mTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                exitPage();
            }
        });
        thumbView = findViewById(R.id.thumb);
        roomNameView = findViewById(R.id.mommy_room_name);
        mEmpty = findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mProgress = findViewById(R.id.progress);
        joinButton = findViewById(R.id.join_btn);
        tagContainer = findViewById(R.id.tag_ll);

        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap while a join is pending does nothing, so only one join request is
                // in flight.
                if (joinRequestId == 0) {
                    showBTWaittingDialog();
                    joinRequestId = BTEngine.singleton().getAssociationMgr().
                            requestAssociationJoin(associationId, secret);
                }
            }
        });

        // Enters the loading state before the fetch is sent; the fetch reply handler calls
        // setState with 0 to leave it.
        setState(1, false, true, false);
        associationRequestId = BTEngine.singleton().getAssociationMgr().
                requestAssociation(associationId, secret);
    }

    private void exitPage() {
        finish();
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
        // showAssociation returns early once this is null, so a reply arriving after destroy adds
        // no tags.
        if (tagContainer != null) {
            tagContainer.removeAllViews();
            tagContainer = null;
        }
    }

    private void showAssociation(Association association) {
        // A successful reply that carries no association shows the empty view; a failed fetch is
        // handled in the receiver with a different second flag.
        if (association == null) {
            setEmptyVisible(true, false, null);
        } else {
            if (!TextUtils.isEmpty(association.getTitle())) {
                roomNameView.setBTText(association.getTitle());
            } else {
                roomNameView.setText("");
            }
            if (tagContainer == null) {
                return;
            }
            tagContainer.removeAllViews();
            // The description holds a JSON array of strings, e.g. ["a","b"] gives two tag views; a
            // parse failure leaves tages null, which showTags treats as no tags and hides the
            // container.
            if (!TextUtils.isEmpty(association.getDes())) {
                List<String> tages = null;
                try {
                    Type type = new TypeToken<List<String>>() {
                    }.getType();
                    tages = GsonUtil.createGson().fromJson(association.getDes(), type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showTags(tages);
            } else {
                tagContainer.setVisibility(View.GONE);
            }

            String thumbUrl = association.getAvatar();

            if (TextUtils.isEmpty(thumbUrl)) {
                thumbView.setImageResource(R.drawable.ic_mommy_room);
            } else {
                // A new item is built on each render, keyed by the current time in milliseconds,
                // and sized from the thumb dimensions; the default icon is set first so it stays
                // visible until the loader fills thumbView.
                avatarItem = new FileItem(0, 0, 1,
                        System.currentTimeMillis() + "");
                avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.mommy_room_thumb_width);
                avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.mommy_room_thumb_height);
                avatarItem.setData(thumbUrl);
                thumbView.setImageResource(R.drawable.ic_mommy_room);
                BTImageLoader.loadImage(MommyRoomActivity.this, avatarItem, thumbView);
            }
        }
    }

    private void showTags(List<String> tags) {
        // If every entry is an empty string, no views are added but the container is still made
        // visible.
        if (tags == null || tags.isEmpty()) {
            tagContainer.setVisibility(View.GONE);
        } else {
            for (String tag : tags) {
                if (TextUtils.isEmpty(tag)) {
                    continue;
                }
                View tagView = createTagView(tag);
                if (tagView != null) {
                    tagContainer.addView(tagView);
                }
            }
            tagContainer.setVisibility(View.VISIBLE);
        }
    }

    private View createTagView(String tag) {
        View view = LayoutInflater.from(this).inflate(
                R.layout.mommy_room_tag_item, null);
        MonitorTextView tv = view.findViewById(R.id.info_tv2);
        tv.setText(tag);
        return view;
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/association/get/by/id", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A missing requestId reads as 0, which never matches because the guard requires a
                // nonzero pending id.
                int requestId = msg.getData().getInt("requestId", 0);
                if (associationRequestId != 0 && (requestId == associationRequestId)) {
                    setState(0, false, false, false);
                    // A failed fetch shows the empty view with its second flag set to true, unlike
                    // the null-association case.
                    if (isMessageOK(msg)) {
                        AssociationRes res = (AssociationRes) msg.obj;
                        if (res != null) {
                            showAssociation(res.getAssociation());
                        }
                    } else {
                        setEmptyVisible(true, true, null);
                    }
                    associationRequestId = 0;
                }
            }
        });

        registerMessageReceiver("/association/join", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if (joinRequestId != 0 && (requestId == joinRequestId)) {
                    hideBTWaittingDialog();
                    if (isMessageOK(msg)) {
                        UserAssociationRoomRes res = (UserAssociationRoomRes) msg.obj;
                        if (res != null) {
                            // A success without a room makes enterChatRoom return without
                            // navigating.
                            enterChatRoom(res.getImRoom());
                        }
                    } else if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(MommyRoomActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(MommyRoomActivity.this, getErrorInfo(msg));
                        }
                    }
                    joinRequestId = 0;
                }
            }
        });
    }

    private void enterChatRoom(IMRoom info) {
        if (info == null) {
            return;
        }
        // getRoomId is boxed; a null room id becomes 0 instead of throwing on unboxing.
        long roomId = info.getRoomId() != null ? info.getRoomId() : 0;
        // With CLEAR_TOP and SINGLE_TOP, an existing MainHomeTabActivity in the task is brought
        // forward and the activities above it are finished; ChatActivity is then started on top of
        // it.
        openMainHomeTab();
        Intent pIntent = new Intent(this, ChatActivity.class);
        pIntent.putExtra("room_id", roomId);
        String title = TextUtils.isEmpty(info.getName()) ? getResources()
                .getString(R.string.str_im_room_name_default)
                : info.getName();
        pIntent.putExtra("im_chat_title", title);
        pIntent.putExtra("type", 1);
        startActivity(pIntent);
    }

    private void openMainHomeTab() {
        Intent intent = new Intent(this, MainHomeTabActivity.class);
        intent.putExtra("im_share", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    @Override
    public void onBTMore() {
    }
}
