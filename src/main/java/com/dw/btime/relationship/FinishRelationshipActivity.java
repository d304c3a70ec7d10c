/*
 * Lets the user pick their relationship to a baby from a grid, then either saves it here or passes
 * it to the nickname step. initIntent reads the baby id, the QR flag and the QR code; initDataV1
 * resolves the baby nickname and builds the grid; a tap selects a code, and the title-bar button
 * runs nextStep. A code that ConfigUtils.isOlder accepts is saved here by saveRelative, which
 * sends either a QR-scan add request or a relative-update request and keeps its id. The receiver
 * for that path acts only on the reply carrying that id. Any other code opens
 * FinishRelationshipStep2Activity with the same extras.
 */
package com.dw.btime.relationship;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.cloudcommand.CloudCommandHelper;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.notify.DWNotificationDialog;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.baby.InvitationRelative;
import com.dw.btime.dto.baby.RelationshipCode;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.relationship.adapter.FinishRelationshipAdapter;
import com.dw.btime.relationship.item.FinishRelationshipItem;
import com.dw.btime.relationship.item.FinishRelationshipTitleItem;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.uc.dto.UserData;
import com.dw.uc.mgr.UserDataMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FinishRelationshipActivity extends BaseActivity {
    private TitleBarV1 titleBar;
    private RecyclerListView recyclerView;
    /**
     * Stays 0 when the intent has no "bid" extra.
     */
    private long bid = 0;
    private String from;
    private boolean fromQrcode;
    private String qrcode;
    private String babyNickname;
    /**
     * -1 means nothing is selected yet; nextStep refuses to go on while it is -1.
     */
    private int relationshipId = -1;
    /**
     * Title sent with the save. It is taken from a selected item only when that item's isCr flag
     * is set, or from the result in onActivityResult.
     */
    private String nickname;
    /**
     * 0 means no QR-scan request is pending; the receiver resets it to 0 on the matching reply, so
     * a repeated reply is ignored.
     */
    private long qrRequestId = 0;
    /**
     * Same rule as qrRequestId, for the relative-update request.
     */
    private long updateRequestId = 0;

    private FinishRelationshipAdapter adapter;
    private List<BaseItem> items;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_finish_relationship;
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        if (intent != null) {
            bid = intent.getLongExtra("bid", 0);
            from = intent.getStringExtra("from");
            fromQrcode = intent.getBooleanExtra("from_qrcode", false);
            qrcode = intent.getStringExtra("qrcode");
            babyNickname = intent.getStringExtra("baby_nickname");
        }
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        titleBar = findViewById(R.id.title_bar);
        recyclerView = findViewById(R.id.rv_content);
        setupTitleBar();
        setupRecyclerView();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // The wait dialog is hidden for any message on this path, before the id check. On success
        // the user goes to the main tab; on failure the server's error text is shown, or the arg1
        // code when that text is empty.
        registerMessageReceiver("/baby/relative/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideWaitDialog();
                int requestId = message.getData().getInt("requestId", 0);
                if (updateRequestId != 0 && updateRequestId == requestId) {
                    updateRequestId = 0;
                    if (isMessageOK(message)) {
                        RelationShipUtils.toMainTabFinishRelative(FinishRelationshipActivity.this, bid, fromQrcode);
                        DWNotificationDialog.setFrom(DWNotificationDialog.FROM_COMPLETE_RELATION);
                    } else {
                        if (!TextUtils.isEmpty(getErrorInfo(message))) {
                            CommonUI.showError(FinishRelationshipActivity.this, getErrorInfo(message));
                        } else {
                            CommonUI.showError(FinishRelationshipActivity.this, message.arg1);
                        }
                    }
                }
            }
        });
        // Matches replies by id like the update path, but on success it also finishes this page,
        // and on failure it shows only the error text.
        registerMessageReceiver("/baby/scan/qr/code/add/relative", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideWaitDialog();
                int requestId = message.getData().getInt("requestId", 0);
                if (qrRequestId != 0 && qrRequestId == requestId) {
                    qrRequestId = 0;
                    if (isMessageOK(message)) {
                        RelationShipUtils.toMainTabFinishRelative(FinishRelationshipActivity.this, bid, fromQrcode);
                        DWNotificationDialog.setFrom(DWNotificationDialog.FROM_COMPLETE_RELATION);
                        finish();
                    } else {
                        CommonUI.showError(FinishRelationshipActivity.this, getErrorInfo(message));
                    }
                }
            }
        });
    }

    private void setupRecyclerView() {
        // Two columns: position 0, the title item, spans both, and every other item takes one. For
        // example, the title plus 8 codes gives one full-width row and then 4 rows of two.
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) {
                    return 2;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(manager);
        // With no item animator, the notifyItemChanged calls in selectItem redraw cells without a
        // change animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // A tap on the expand item rebuilds the list unfolded instead of selecting it; a
                // tap on any other relationship item selects it.
                if (items != null && !items.isEmpty() && position >= 0 && position < items.size()) {
                    BaseItem item = items.get(position);
                    if (item instanceof FinishRelationshipItem) {
                        FinishRelationshipItem relationshipItem = (FinishRelationshipItem) item;
                        if (relationshipItem.expend) {
                            buildItems(false);
                            AliAnalytics.logTimeLineV3(getPageNameWithId(), "Click_Spread", null, null);
                        } else {
                            selectItem(position);
                        }
                    }
                }
            }
        });
    }

    private void setupTitleBar() {
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        Button button = titleBar.addRightButton(R.string.select_next_step);
        if (button != null) {
            button.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nextStep();
                }
            }));
        }
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        // A nickname passed in the intent wins; the stored baby's nickname is used only when none
        // was passed.
        BabyData baby = BabyDataMgr.getInstance().getBaby(bid);
        if (baby != null && TextUtils.isEmpty(babyNickname)) {
            babyNickname = baby.getNickName();
        }
        buildItems(true);
    }

    /**
     * Clears and refills the same items list rather than replacing it, and only tells an existing
     * adapter to refresh. When all is true, a long list is folded.
     */
    private void buildItems(boolean all) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.clear();
        items.add(new FinishRelationshipTitleItem(1001, babyNickname));
        UserData user = UserDataMgr.getInstance().getUser();
        String gender = null;
        if (user != null) {
            gender = user.getGender();
        }
        // The gender "n" counts as unknown here, so no gender filtering happens.
        if (TextUtils.equals("n", gender)) {
            gender = null;
        }

        // Server codes for this baby are used as they are. When there are none, a dev event is
        // logged and the local filtered list is used instead, dropping codes whose gender differs
        // from the user's unless the code's gender is "n". The loop runs backwards so that a
        // removal does not shift indexes it has yet to visit.
        List<RelationshipCode> rList = BTEngine.singleton().getBabyMgr().getRelationshipCodeListByBid(bid);
        if (ArrayUtils.isEmpty(rList)) {
            HashMap<String, String> prop = new HashMap<>();
            prop.put("bid", String.valueOf(bid));
            prop.put("lang", CloudCommandHelper.getInstance().getLangUrlParam());
            AliAnalytics.logDev(getPageName(),
                    "Server_Relationship_Code_Empty", prop);

            rList = RelationShipUtils.getFilteredRelationship();
            if (!TextUtils.isEmpty(gender)) {
                for (int i = rList.size() - 1; i >= 0; i--) {
                    RelationshipCode code = rList.get(i);
                    if (code != null) {
                        if (!TextUtils.equals(gender, code.getGender()) && !TextUtils.equals("n", code.getGender())) {
                            rList.remove(i);
                        }
                    }
                }
            }
        }

        // With more than 8 codes, show 7 and an expand item
        int size = 0;
        // For example, with 12 codes and all true, 7 code items plus the expand item follow the
        // title; with all false, all 12 appear. Exactly 8 codes never fold.
        boolean fold = false;
        if (rList.size() > 8 && all) {
            size = 7;
            fold = true;
        } else {
            size = rList.size();
        }

        for (int i = 0; i < size; i++) {
            RelationshipCode code = rList.get(i);
            // Null codes are skipped, so fewer than size items may be added.
            if (code != null) {
                FinishRelationshipItem item = new FinishRelationshipItem(1002, code, false);
                items.add(item);
            }
        }

        if (fold) {
            // The expand item has a null code and expend set to true; the click handler recognises
            // it by that flag.
            FinishRelationshipItem item = new FinishRelationshipItem(1002, null, true);
            items.add(item);
        }

        // The adapter is created on the first build; later builds reuse it.
        if (adapter == null) {
            adapter = new FinishRelationshipAdapter(recyclerView);
            adapter.setItems(items);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * At most one item stays selected: the loop clears the first selected item it finds and stops.
     * It then marks the tapped item and records its relationship id, and its title too when isCr
     * is set. Positions are indexes into items, which include the title at 0.
     */
    private void selectItem(int position) {
        if (items != null && !items.isEmpty() && position >= 0 && position < items.size()) {
            for (BaseItem item : items) {
                if (item instanceof FinishRelationshipItem) {
                    FinishRelationshipItem relationshipItem = (FinishRelationshipItem) item;
                    if (relationshipItem.selected) {
                        relationshipItem.selected = false;
                        if (adapter != null) {
                            adapter.notifyItemChanged(items.indexOf(item));
                        }
                        break;
                    }
                }
            }
            BaseItem item = items.get(position);
            if (item instanceof FinishRelationshipItem) {
                FinishRelationshipItem relationshipItem = (FinishRelationshipItem) item;
                relationshipItem.selected = true;
                if (relationshipItem.isCr) {
                    nickname = relationshipItem.title;
                }
                relationshipId = relationshipItem.relationshipId;
                if (adapter != null) {
                    adapter.notifyItemChanged(position);
                }
            }
        }
    }

    /**
     * Logs whether a choice had been made ("0" or "1"), then shows a tip if none was, saves
     * directly for a code that ConfigUtils.isOlder accepts, or else opens the nickname step.
     */
    private void nextStep() {
        HashMap<String, String> prop = new HashMap<>();
        prop.put("Type1", "Status");
        prop.put("Id1", relationshipId == -1 ? "0" : "1");
        AliAnalytics.logTimeLineV3(getPageNameWithId(), "Next", null, prop);
        if (relationshipId == -1) {
            CommonUI.showTipInfo(this, R.string.str_finish_relationship_relative_tip);
        } else {
            if (ConfigUtils.isOlder(relationshipId)) {
                saveRelative();
            } else {
                Intent intent = new Intent(this, FinishRelationshipStep2Activity.class);
                intent.putExtra("baby_nickname", babyNickname);
                intent.putExtra("relationship", relationshipId);
                intent.putExtra("bid", bid);
                intent.putExtra("from_qrcode", fromQrcode);
                intent.putExtra("qrcode", qrcode);
                startActivity(intent);
            }
        }
    }

    /**
     * The wait dialog shown here is hidden by the message receivers. The QR path sends the scanned
     * code with the title and relationship; the other path updates this user's relative record for
     * bid. The returned id is stored so that its receiver can recognise the reply.
     */
    private void saveRelative() {
        showWaitDialog();
        if (fromQrcode) {
            InvitationRelative relative = new InvitationRelative();
            relative.setTitle(nickname);
            relative.setRelationship(relationshipId);
            relative.setQrCode(qrcode);
            qrRequestId = BTEngine.singleton().getBabyMgr().qrCodeScanAddRelative(relative);
        } else {
            Relative relative = new Relative();
            relative.setBID(bid);
            relative.setRelationship(relationshipId);
            relative.setTitle(nickname);
            relative.setUID(UserDataMgr.getInstance().getUID());
            updateRequestId = BTEngine.singleton().getBabyMgr().updateRelativeInfo(relative, true, false, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AliAnalytics.logTimeLineV3(getPageNameWithId(), "pageView", null, null);
    }

    /**
     * Only request code 1001 with RESULT_OK is handled. finish() only schedules closing, so the
     * nickname is still read from the result, falling back to the user's screen name, and
     * saveRelative still runs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1001) {
            finish();
            if (data != null) {
                nickname = data.getStringExtra("nickname");
            }
            if (TextUtils.isEmpty(nickname)) {
                UserData user = UserDataMgr.getInstance().getUser();
                if (user != null) {
                    nickname = user.getScreenName();
                }
            }
            saveRelative();
        }
    }

    /**
     * The extra keys here must match the ones initIntent reads.
     */
    public static Intent buildIntent(Context context, long bid, String from, boolean fromQrcode, String qrcode, String babyNickname) {
        Intent intent = new Intent(context, FinishRelationshipActivity.class);
        intent.putExtra("bid", bid);
        intent.putExtra("from", from);
        intent.putExtra("from_qrcode", fromQrcode);
        intent.putExtra("qrcode", qrcode);
        intent.putExtra("baby_nickname", babyNickname);
        return intent;
    }

    @Override
    public String getPageName() {
        return "Finish_RelationShip_Optimize";
    }
}
