/*
 * Drives the "mine" tab: a RecyclerView whose first row is a user-info card, followed by button
 * and divider rows built from the static groupDTOS list of button groups. groupDTOS starts from
 * locally built defaults. It is replaced when the button-group message arrives and
 * loadCloudButtonGroups reads the stored list from ConfigSp; the static query methods read the
 * same list. Row clicks go to handleLocalButtonClick for local buttons, or to per-type bookkeeping
 * then onQbb6Click for cloud buttons. The hardware button instead fetches bound devices, and the
 * "/hd/bind/devices/get" receiver picks the screen to open. profileRequestId and hdBindRequestId
 * block duplicate requests and filter responses, with zero meaning nothing pending.
 */
package com.dw.btime.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.CommonUI;
import com.dw.btime.FavoriteItemActivity;
import com.dw.btime.Feedback;
import com.dw.btime.Help;
import com.dw.btime.MainTabHelper;
import com.dw.btime.PersonInfo;
import com.dw.btime.R;
import com.dw.btime.Setting;
import com.dw.btime.ad.preview.AdPreViewActivity;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.dialog.BTWaittingDialog;
import com.dw.btime.base_library.helper.RefreshHelper;
import com.dw.btime.base_library.utils.BtBottomLineHelper;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.DividerItem;
import com.dw.btime.config.helper.BTMoreButtonItem;
import com.dw.btime.config.helper.BTMoreHelper;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.helper.MineHelper;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.config.life.MainTabBaseFragment;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.course.controller.activity.MyCourseActivity;
import com.dw.btime.dto.commons.SelfButtonDTO;
import com.dw.btime.dto.commons.SelfButtonGroupDTO;
import com.dw.btime.dto.hardware.bind.HDBindInfo;
import com.dw.btime.dto.hardware.bind.HDBindInfoDetailRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.SpMgr;
import com.dw.btime.engine.UserMgr;
import com.dw.btime.fragment.more.BTMoreItemAdapter;
import com.dw.btime.hd.config.IHDConst;
import com.dw.btime.hd.controller.activity.HdChooseDeviceActivity;
import com.dw.btime.hd.controller.activity.HdHomeActivity;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.helper.CreateOrAddBabyHelper;
import com.dw.btime.mall.controller.activity.MallCouponTabActivity;
import com.dw.btime.mall.controller.activity.MallMyOrderListActivity;
import com.dw.btime.mall.controller.activity.MallRecommListActivity;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mall.mgr.MallSp;
import com.dw.btime.qrcode.activity.QRCodeScanActivity;
import com.dw.btime.util.ApiCacheConfig;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.BtimeSwitcher;
import com.dw.btime.util.Utils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BTMoreFragment extends MainTabBaseFragment {
    private TitleBarV1 titleBar;
    private ImageView scanIcon;
    private View adPreviewLayout;
    private EditText aidEdit;

    private RecyclerListView listView;
    private BTMoreItemAdapter adapter;
    private List<BaseItem> items;
    private BTMoreHelper moreHelper;
    /**
     * Zero means no profile request in flight; set in onVisible, cleared by the matching response
     * or cancelled in onDestroy.
     */
    private int profileRequestId = 0;
    private View bottomLine;
    /**
     * Set after a type 1013 cloud button click so the next onVisible asks the server for the
     * button group list again.
     */
    private boolean needRefreshMineButtons = false;
    /**
     * Zero while idle; a hardware click only sends a request when it is zero, the response is
     * handled only when its id matches, and cancelling the dialog resets it.
     */
    private int hdBindRequestId;
    private BTWaittingDialog waittingDialog;

    private CreateOrAddBabyHelper createBabyHelper;

    /**
     * Static, so it is shared by every instance and by the static query methods below; null or
     * empty means no groups have been loaded yet.
     */
    public static List<SelfButtonGroupDTO> groupDTOS;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation; on reuse it is detached first, since
        // Android will not add a View that still has a parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.more_activity, container, false);

            titleBar = (TitleBarV1) findViewById(R.id.title_bar);
            BTStatusBarUtil.layoutTitleBarLinearParams(titleBar);
            bottomLine = findViewById(R.id.bottom_line_view);
            BtBottomLineHelper.initTitleBarBottomLineGone(bottomLine);
            titleBar.setTitleText(R.string.mine);
            scanIcon = titleBar.addRightImage(R.drawable.ic_titlebarv1_scan);
            titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                @Override
                public void onRightItemClick(View v) {
                    startActivity(new Intent(getActivity(), QRCodeScanActivity.class));
                    logClickEvent("Scan_Code");
                }
            });
        } else {
            removeRootViewParent();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (RecyclerListView) findViewById(R.id.more_list_view);
        // With no item animator, notifyItemChanged and notifyDataSetChanged redraw rows without
        // change animations.
        listView.setItemAnimator(null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(layoutManager);
        adPreviewLayout = findViewById(R.id.layout_ad_preview);
        aidEdit = (EditText) findViewById(R.id.edt_preview_aid);
        findViewById(R.id.btn_to_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String aid = aidEdit.getEditableText().toString();
                // An empty Aid shows an error and stops; otherwise the text is converted to a long
                // and handed to the ad preview screen.
                if (TextUtils.isEmpty(aid)) {
                    CommonUI.showError(getContext(), "请输入Aid");
                    return;
                }
                long aidValue = V.tl(aid);
                Intent intent = AdPreViewActivity.buildIntent(getContext(), aidValue);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The helper is attached before the adapter exists so onAddBabyClick can use it; the
        // callback is set only when the hosting activity implements the callback interface.
        createBabyHelper = new CreateOrAddBabyHelper();
        createBabyHelper.attach(this);
        FragmentActivity activity = getActivity();
        if (activity instanceof CreateOrAddBabyHelper.OnCreateBabyCallback) {
            createBabyHelper.setOnCreateBabyCallback((CreateOrAddBabyHelper.OnCreateBabyCallback) activity);
        }

        // Index 0 must hold the user-info item, because refreshUserInfoItem reads items.get(0) and
        // gives up if it is anything else.
        items = new ArrayList<>();
        BTMoreItemAdapter.UserInfoItem userInfoItem = new BTMoreItemAdapter.UserInfoItem(0, null);
        items.add(userInfoItem);

        adapter = new BTMoreItemAdapter(listView, getPageNameWithId()) {
            @Override
            public void onUserInfoClick() {
                Intent intent = new Intent(BTMoreFragment.this.getActivity(), PersonInfo.class);
                intent.putExtra("uid", BTEngine.singleton().getUserMgr().getUID());
                startActivityForResult(intent, CommonUI.REQUEST_CODE_PERSON_INFO);
                logClickEvent("user_info");
            }

            @Override
            public void onAddBabyClick() {
                if (createBabyHelper != null) {
                    createBabyHelper.toCreateBaby(true);
                }
                logClickEvent("add_baby");
            }

            @Override
            public void onFeedBackClick() {
                Intent fbIntent = new Intent(BTMoreFragment.this.getActivity(), Feedback.class);
                startActivity(fbIntent);
                logClickEvent("feed_back");
            }

            @Override
            public void onSettingClick() {
                Intent setting = new Intent(BTMoreFragment.this.getActivity(), Setting.class);
                startActivityForResult(setting, CommonUI.REQUEST_CODE_SETTING);
                logClickEvent("setting");
            }

            @Override
            public void onMemberTagClick() {
                BTUrl btUrl = BTUrl.parser("qbb6url://openwebview?webinfo=%257B%2522model%2522%253A%2522membership_center%2522%257D");
                // If the url parses it is loaded in place; otherwise the same raw string is passed
                // to the Help web screen as its url.
                if (btUrl != null) {
                    loadBTUrl(btUrl, null, 1, BTMoreFragment.this.getPageName());
                } else {
                    Intent helpIntent = new Intent(BTMoreFragment.this.getActivity(), Help.class);
                    helpIntent.putExtra("webview_url", "qbb6url://openwebview?webinfo=%257B%2522model%2522%253A%2522membership_center%2522%257D");
                    helpIntent.putExtra("webview_title_type", 1);
                    startActivity(helpIntent);
                }
                logClickEvent("vip_center");
            }
        };
        adapter.setItems(items);
        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Clicks on positions outside the list or on rows that are not buttons (the user
                // card, dividers) are ignored.
                if (!ArrayUtils.inRange(items, position)) {
                    return;
                }
                BaseItem item = items.get(position);
                if (!(item instanceof BTMoreButtonItem)) {
                    return;
                }
                BTMoreButtonItem buttonItem = (BTMoreButtonItem) item;
                int buttonType = buttonItem.buttonType;
                if (buttonItem.isLocal) {
                    handleLocalButtonClick(buttonType);
                } else {
                    // Cloud buttons: the type-specific branches copy the cloud update time into
                    // the local one, which marks the latest update as seen and clears its badge.
                    SpMgr spMgr = BTEngine.singleton().getSpMgr();
                    if (buttonType == 1008) {
                        spMgr.setMineRecommGiftLocaleTime(spMgr.getMineRecommGiftCloudTime());
                    } else if (buttonType == 1009) {
                        spMgr.setYouPinLocalTime(spMgr.getYouPinCloudTime());
                    } else if (buttonType == 1011) {
                        boolean state = false;
                        // State is logged as "1" only when the bind-share update had not been seen
                        // yet; it is then marked as seen.
                        if (Utils.isHDBindShareUpdated()) {
                            state = true;
                            spMgr.setHDBindShareLocalTime(spMgr.getHDBindShareCloudTime());
                        }
                        HashMap<String, String> trackArgs = new HashMap<>();
                        trackArgs.put("State", state ? "1" : "0");
                        AliAnalytics.logAiV3(getPageNameWithId(), "Click",
                                buttonItem.logTrackInfoV2, trackArgs);
                        // The url is kept in a static field because the device-list response
                        // handler opens it when no device is bound.
                        IHDConst.S_H5_GUIDE_QBB6_URL = buttonItem.url;
                        // Only one device request at a time: repeated taps while one is pending
                        // send nothing new and show no second dialog.
                        if (hdBindRequestId == 0) {
                            hdBindRequestId = HdMgr.getInstance().getBindDevices(false);
                            showWaittingDialog();
                        }
                        AliAnalytics.logEventV3("Mine", getPageNameWithId(), "Click",
                                buttonItem.logTrackInfoV2, null);
                        // Navigation for this button is left to the device-list response, so the
                        // common onQbb6Click path below is skipped.
                        return;
                    } else if (buttonType == 1012) {
                        BTEngine.singleton().getMsgMgr().resetUnreadCount("allowance");
                    } else {
                        // Other cloud types store their cloudUpdateTime as the local time, which
                        // hasUpdatedButton later compares against.
                        MineHelper.getInstance().putMineButtonLocalTime(buttonType, buttonItem.cloudUpdateTime);
                        if (buttonType == 1013) {
                            needRefreshMineButtons = true;
                        }
                    }
                    onQbb6Click(buttonItem.url);
                    AliAnalytics.logEventV3("Mine", getPageNameWithId(), "Click",
                            buttonItem.logTrackInfoV2, null);
                }
            }
        });
        listView.setAdapter(adapter);
        // On every scroll the title bar bottom line is shown or hidden according to the list
        // position.
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                BtBottomLineHelper.displayTitleBarBottomLine(recyclerView, bottomLine);
            }
        });
        // Builds rows from groupDTOS, which may already hold cloud groups loaded by an earlier
        // instance because the field is static.
        refreshButtonGroups();

        // The goods count is requested only when the stored cart count is zero or less; its
        // response reaches refreshMallCountItem through the registered receiver.
        if (MallSp.getInstance().getMallCartCount() <= 0) {
            MallMgr.getInstance().requestGoodsCount();
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // The ad preview input is shown only to operators.
        if (ConfigUtils.isOperator()) {
            BTViewUtils.setViewVisible(adPreviewLayout);
        } else {
            BTViewUtils.setViewGone(adPreviewLayout);
        }
        BTViewUtils.setViewVisible(scanIcon);
        // No notify here; the full notifyDataSetChanged at the end redraws the card when groups
        // are loaded.
        refreshUserInfoItem(false);
        updateButtonVisibility();

        UserMgr userMgr = BTEngine.singleton().getUserMgr();
        // The profile is fetched only when no request is pending, RefreshHelper asks for a refresh
        // and the cached profile response has expired.
        if (profileRequestId == 0 && RefreshHelper.needRefresh(getActivity())) {
            if (ApiCacheConfig.isCacheExpired("/user/profile/get", userMgr.getUID(), 1)) {
                profileRequestId = userMgr.getProfile(userMgr.getUID(), true);
            }
        }

        if (needRefreshMineButtons) {
            // The flag is cleared before requesting, so one set flag leads to exactly one group
            // list request.
            needRefreshMineButtons = false;
            BTEngine.singleton().getCommonMgr().requestMineButtonGroupList();
        }
        if (groupDTOS != null && items != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void refreshUserInfoItem(boolean notify) {
        // Requires an adapter, a non-empty list and a type-0 UserInfoItem at index 0; otherwise
        // nothing changes.
        if (adapter == null || !ArrayUtils.isNotEmpty(items)) {
            return;
        }
        BaseItem tmpItem = items.get(0);
        if (tmpItem.itemType != 0 || !(tmpItem instanceof BTMoreItemAdapter.UserInfoItem)) {
            return;
        }

        UserMgr userMgr = BTEngine.singleton().getUserMgr();
        BTMoreItemAdapter.UserInfoItem userInfoItem = (BTMoreItemAdapter.UserInfoItem) tmpItem;
        userInfoItem.mUserData = userMgr.getMyUserData();

        Config cfg = BTEngine.singleton().getConfig();
        // The tip shows when a new version exists, or when the phone is unbound, the bind prompt
        // is not configured and the user has come at least 7 times; e.g. unbound, not configured,
        // 7 visits gives true, while 6 visits leaves only the new-version check.
        userInfoItem.mSettingTipVisible = (Utils.hasNewVersion(getActivity())) ||
                (!(Utils.isPhoneBinded() || cfg.isConfigPhoneBindShow()) && cfg.getComeTimes() >= 7);
        if (notify) {
            adapter.notifyItemChanged(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is dropped, so createBabyHelper never sees cancelled
        // results.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (createBabyHelper != null) {
            createBabyHelper.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == CommonUI.REQUEST_CODE_PERSON_INFO) {
            refreshUserInfoItem(true);
        } else if (requestCode == CommonUI.REQUEST_CODE_SETTING) {
            refreshUserInfoItem(true);
        } else if (requestCode == CommonUI.REQUEST_CODE_TO_SCAN_QR_CODE && data != null) {
            // The scanned url (empty string if the key is missing) is shown in a toast and then
            // passed to decodeUrl.
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String url = bundle.getString("qrcode_result_url", "");
                Toast.makeText(getBTActivity(), url, Toast.LENGTH_SHORT).show();
                BTEngine.singleton().getCommonMgr().decodeUrl(url);
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        registerMessageReceiver("/mall/v4/goods/count", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseFragment.isMessageOK(msg)) {
                    // Only the mall count row is redrawn, not the whole list.
                    refreshMallCountItem();
                }
            }
        });
        registerMessageReceiver("/commons/self/button/group/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseFragment.isMessageOK(msg)) {
                    // A successful group response is not read from the message; the groups are
                    // reloaded from ConfigSp.
                    loadCloudButtonGroups();
                }
            }
        });
        registerMessageReceiver("/user/profile/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle b = msg.getData();
                int requestId = b.getInt("requestId", 0);
                // Responses without a request id are ignored; a matching id frees profileRequestId
                // so onVisible can ask again.
                if (requestId == 0) {
                    return;
                }
                if (requestId == profileRequestId) {
                    profileRequestId = 0;
                }
                // The card is refreshed only while resumed, and only for a successful response
                // about the current user's uid.
                if (isResumed()) {
                    long uid = b.getLong("uid", -1);
                    UserMgr userMgr = BTEngine.singleton().getUserMgr();
                    if (uid > 0 && uid == userMgr.getUID() && BaseFragment.isMessageOK(msg)) {
                        refreshUserInfoItem(true);
                    }
                }
            }
        });
        registerMessageReceiver("/hd/bind/devices/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The dialog is closed for every response on this path, before the request id is
                // checked.
                dismissWaittingDialog();
                int requestId = msg.getData().getInt("requestId", 0);
                // Only the response to the pending request is handled; clearing the id lets the
                // next tap send a new request.
                if (requestId == 0 || requestId != hdBindRequestId) {
                    return;
                }
                hdBindRequestId = 0;
                if (BaseFragment.isMessageError(msg)) {
                    CommonUI.showTipInfo(getActivity(), R.string.str_net_not_avaliable);
                    return;
                }
                HDBindInfoDetailRes detailRes = (HDBindInfoDetailRes) msg.obj;
                if (detailRes == null) {
                    return;
                }
                List<HDBindInfo> devices = detailRes.getList();
                // No devices: open the stored guide url, or the fixed web page when none is
                // stored; one device: open its home screen with its id; more than one: open the
                // chooser.
                if (devices == null || devices != null && devices.size() == 0) {
                    if (TextUtils.isEmpty(IHDConst.S_H5_GUIDE_QBB6_URL)) {
                        Intent guide = new Intent(getActivity(), Help.class);
                        guide.putExtra("webview_url", "https://www.app.example/common/staticPage/littleBuddy");
                        guide.putExtra("webview_title_type", 1);
                        guide.putExtra("allow_destroy", true);
                        startActivity(guide);
                    } else {
                        onQbb6Click(IHDConst.S_H5_GUIDE_QBB6_URL);
                    }
                } else if (devices.size() == 1) {
                    HDBindInfo info = devices.get(0);
                    if (info != null) {
                        HdHomeActivity.actionStartFromBtMore(getActivity(), info.getDeviceId());
                    }
                } else {
                    HdChooseDeviceActivity.startActivity(getActivity());
                }
            }
        });
    }

    private void refreshMallCountItem() {
        // Finds the first button of type 1010, notifies only that row and stops.
        if (!ArrayUtils.isNotEmpty(items)) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (item instanceof BTMoreButtonItem
                    && ((BTMoreButtonItem) item).buttonType == 1010) {
                if (adapter != null) {
                    adapter.notifyItemChanged(i);
                }
                break;
            }
        }
    }

    public void syncMoreCount() {
        // Full redraw, callable from outside to refresh counts shown in the rows.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void handleLocalButtonClick(int btnType) {
        // Returns when the fragment is detached; types without a case do nothing.
        if (getActivity() == null) {
            return;
        }
        Intent intent;
        SpMgr spMgr = BTEngine.singleton().getSpMgr();
        switch (btnType) {
            case 1001:
                BTUrl btUrl = BTUrl.parser("qbb6url://openwebview?webinfo=%257B%2522model%2522%253A%2522membership_center%2522%257D");
                if (btUrl != null) {
                    loadBTUrl(btUrl, null, 1, getPageName());
                } else {
                    intent = new Intent(getActivity(), Help.class);
                    intent.putExtra("webview_url", "qbb6url://openwebview?webinfo=%257B%2522model%2522%253A%2522membership_center%2522%257D");
                    intent.putExtra("webview_title_type", 1);
                    startActivity(intent);
                }
                logClickEvent("vip_center");
                break;
            case 1002:
                intent = new Intent(getActivity(), Help.class);
                intent.putExtra("webview_action", 1010);
                startActivity(intent);
                logClickEvent("my_bean");
                break;
            case 1003:
                intent = new Intent(getActivity(), MallRecommListActivity.class);
                startActivity(intent);
                logClickEvent("mamiyin");
                break;
            case 1004:
                intent = new Intent(getActivity(), MallMyOrderListActivity.class);
                startActivity(intent);
                logClickEvent("my_order");
                break;
            case 1005:
                intent = new Intent(getActivity(), MallCouponTabActivity.class);
                startActivity(intent);
                logClickEvent("coupon");
                break;
            case 1006:
                intent = new Intent(getActivity(), MyCourseActivity.class);
                startActivity(intent);
                logClickEvent("my_lesson");
                break;
            case 1007:
                intent = new Intent(getActivity(), FavoriteItemActivity.class);
                startActivity(intent);
                logClickEvent("collection");
                break;
            case 1008:
                BTUrl recommGiftUrl = BTUrl.parser("qbb6url://openwebview?webinfo=%257B%2522model%2522%253A%2522recommend_for_gift%2522%257D");
                if (recommGiftUrl != null) {
                    loadBTUrl(recommGiftUrl, null, 1, getPageName());
                } else {
                    intent = new Intent(getActivity(), Help.class);
                    intent.putExtra("webview_url", "qbb6url://openwebview?webinfo=%257B%2522model%2522%253A%2522recommend_for_gift%2522%257D");
                    intent.putExtra("webview_title_type", 1);
                    startActivity(intent);
                }
                // Opening this page also copies the cloud time to the local time, marking the
                // recommend update as seen.
                spMgr.setMineRecommGiftLocaleTime(spMgr.getMineRecommGiftCloudTime());
                logClickEvent("my_recommend");
                break;
        }
    }

    private void logClickEvent(String type) {
        // Every click is logged under the "Mine" event with the given label as Type.
        HashMap<String, String> trackInfo = new HashMap<>();
        trackInfo.put("Type", type);
        AliAnalytics.logEventV3("Mine", getPageNameWithId(), "Click", null, trackInfo);
    }

    private void updateButtonVisibility() {
        if (items == null) {
            return;
        }
        // Only local button rows (itemType 1) change: 1001 and 1008 are always hidden, 1002 and
        // 1003 follow their switches, -1000 is shown only to operators, and other types keep their
        // current state.
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (item.itemType != 1) {
                continue;
            }
            if (!(item instanceof BTMoreButtonItem)) {
                continue;
            }
            BTMoreButtonItem buttonItem = (BTMoreButtonItem) item;
            if (!buttonItem.isLocal) {
                continue;
            }
            int buttonType = buttonItem.buttonType;
            if (buttonType == 1001) {
                buttonItem.visible = false;
                setDividerVisible(items, i, false);
            } else if (buttonType == 1002) {
                boolean visible = BtimeSwitcher.isIntegralOpen();
                buttonItem.visible = visible;
                setDividerVisible(items, i, visible);
            } else if (buttonType == 1003) {
                boolean visible = BtimeSwitcher.isMallSaleOpen("mall.mamiyin.v4");
                buttonItem.visible = visible;
                setDividerVisible(items, i, visible);
            } else if (buttonType == -1000) {
                buttonItem.visible = Utils.isOperator();
                setDividerVisible(items, i, buttonItem.visible);
            } else if (buttonType == 1008) {
                buttonItem.visible = false;
                setDividerVisible(items, i, false);
            }
        }
    }

    // Updates the divider items around the button at pos after its visibility changed
    private void setDividerVisible(List<BaseItem> items, int pos, boolean visible) {
        if (ArrayUtils.isEmpty(items)) {
            return;
        }
        // The divider candidates are the rows directly before and after the button.
        int divider1Pos = pos - 1;
        int divider2Pos = pos + 1;
        // Showing: a previous row of type 2, 3 or 4 and a next row of type 2 or 3 are made
        // visible.
        if (visible) {
            if (ArrayUtils.inRange(items, divider1Pos)) {
                BaseItem tmpItem = items.get(divider1Pos);
                if (BaseItem.isAnyType(tmpItem, 2, 3, 4)) {
                    DividerItem dividerItem = (DividerItem) tmpItem;
                    dividerItem.visible = true;
                }
            }
            if (ArrayUtils.inRange(items, divider2Pos)) {
                BaseItem tmpItem = items.get(divider2Pos);
                if (BaseItem.isAnyType(tmpItem, 2, 3)) {
                    DividerItem dividerItem = (DividerItem) tmpItem;
                    dividerItem.visible = true;
                }
            }
        } else {
            // Hiding: a next row of type 3 is hidden and the previous row stays as is; a next row
            // of type 2 stays visible and a previous type-2 divider is hidden; any other next row
            // leaves both alone.
            boolean canHandleDivider1 = false;
            if (ArrayUtils.inRange(items, divider2Pos)) {
                canHandleDivider1 = true;
                BaseItem tmpItem = items.get(divider2Pos);
                if (tmpItem.itemType == 3) {
                    DividerItem dividerItem = (DividerItem) tmpItem;
                    dividerItem.visible = false;
                    canHandleDivider1 = false;
                } else if (tmpItem.itemType == 2) {
                    DividerItem dividerItem = (DividerItem) tmpItem;
                    dividerItem.visible = true;
                } else {
                    canHandleDivider1 = false;
                }
            }
            // E.g. rows [divider type 2 at 4, button at 5, divider type 2 at 6] with 5 hidden: row
            // 6 stays visible and row 4 is hidden.
            if (canHandleDivider1 && ArrayUtils.inRange(items, divider1Pos)) {
                BaseItem tmpItem = items.get(divider1Pos);
                if (tmpItem.itemType == 2 && tmpItem instanceof DividerItem) {
                    DividerItem dividerItem = (DividerItem) tmpItem;
                    dividerItem.visible = false;
                }
            }
        }
    }

    private void refreshButtonGroups() {
        Context context = getContext();
        // Falls back to the application context when the fragment is detached, so local defaults
        // can still be built.
        if (context == null) {
            context = LifeApplication.instance;
        }
        if (moreHelper == null) {
            moreHelper = new BTMoreHelper();
        }
        // Local default groups are built only when no groups are loaded, so cloud groups already
        // in the static list are kept.
        if (BTMoreFragment.groupDTOS == null || BTMoreFragment.groupDTOS.isEmpty()) {
            BTMoreFragment.groupDTOS = moreHelper.initLocalButtonDTOS(context);
        }
        // Recreates the list with a user-info item at index 0 when it does not exist yet, and
        // hands it to the adapter.
        if (items == null) {
            items = new ArrayList<>();
            BTMoreItemAdapter.UserInfoItem userInfoItem = new BTMoreItemAdapter.UserInfoItem(0, null);
            items.add(userInfoItem);
            if (adapter != null) {
                adapter.setItems(items);
            }
        }
        // The button rows are built from groupDTOS into the existing item list; the adapter is
        // then fully redrawn.
        moreHelper.buildCloudButtonGroups(items, BTMoreFragment.groupDTOS);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private BTMoreItemAdapter.UserInfoItem findUserInfoItem() {
        // Returns the first row whose itemType is 0, or null when the list is null or holds no
        // such row.
        if (items != null) {
            for (BaseItem item : items) {
                if (item.itemType == 0) {
                    return (BTMoreItemAdapter.UserInfoItem) item;
                }
            }
        }
        return null;
    }

    private void loadCloudButtonGroups() {
        List<SelfButtonGroupDTO> groupDTOList = ConfigSp.getInstance().getMineButtonGroupList();
        // An empty or missing stored list is ignored, so the current groups and rows stay as they
        // are.
        if (groupDTOList == null || groupDTOList.isEmpty()) {
            return;
        }
        BTMoreFragment.groupDTOS = groupDTOList;
        if (moreHelper == null) {
            moreHelper = new BTMoreHelper();
        }
        // Rows are built in a new list and swapped in only when complete, so the adapter never
        // gets a half-built list.
        List<BaseItem> tmpItems = new ArrayList<>();
        BTMoreItemAdapter.UserInfoItem userItem = findUserInfoItem();
        Config cfg = BTEngine.singleton().getConfig();
        // The existing user-info item is reused when present; its data and tip flag are recomputed
        // the same way refreshUserInfoItem does.
        if (userItem == null) {
            userItem = new BTMoreItemAdapter.UserInfoItem(0, null);
        }
        userItem.mUserData = BTEngine.singleton().getUserMgr().getMyUserData();
        userItem.mSettingTipVisible = (Utils.hasNewVersion(getActivity())) ||
                (!(Utils.isPhoneBinded() || cfg.isConfigPhoneBindShow()) && cfg.getComeTimes() >= 7);
        tmpItems.add(userItem);
        moreHelper.buildCloudButtonGroups(tmpItems, BTMoreFragment.groupDTOS);
        items = tmpItems;
        if (adapter != null) {
            adapter.setItems(tmpItems);
            adapter.notifyDataSetChanged();
        }
        // After the swap the hardware switch is checked against the new groups and the tab
        // activity's badge count is updated when that activity is found.
        HdMgr.getInstance().checkHdSwitch(BTMoreFragment.groupDTOS);
        if (MainTabHelper.getTabActivity(getContext()) != null) {
            MainTabHelper.getTabActivity(getContext()).setMoreCount();
        }
    }

    public static boolean hasButtonType(int buttonType) {
        // Scans every group and button, skipping null groups, empty button lists, null buttons and
        // null types; returns true at the first button of the given type.
        if (BTMoreFragment.groupDTOS == null || BTMoreFragment.groupDTOS.isEmpty()) {
            return false;
        }
        for (SelfButtonGroupDTO groupDTO : BTMoreFragment.groupDTOS) {
            if (groupDTO == null) {
                continue;
            }
            List<SelfButtonDTO> buttons = groupDTO.getButtonDTOS();
            if (buttons == null || buttons.isEmpty()) {
                continue;
            }
            for (SelfButtonDTO button : buttons) {
                if (button == null || button.getButtonType() == null) {
                    continue;
                }
                int type = button.getButtonType();
                if (type == buttonType) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasGroupButton() {
        // True once any groups have been loaded, whether local defaults or cloud groups.
        return BTMoreFragment.groupDTOS != null && !BTMoreFragment.groupDTOS.isEmpty();
    }

    @Override
    public String getPageName() {
        return "More";
    }

    private void showWaittingDialog() {
        // Any open dialog is hidden before a new one is shown, so only one is on screen.
        if (waittingDialog != null) {
            waittingDialog.hideWaittingDialog();
            waittingDialog = null;
        }
        waittingDialog = new BTWaittingDialog(getActivity(), true, null);
        waittingDialog.updateTitleVisible(View.GONE);
        waittingDialog.showWaittingDialog();
        waittingDialog.setOnBTCancelListener(new BTWaittingDialog.OnBTCancelListener() {
            @Override
            public void onCancel() {
                // Cancelling frees the id, so a later tap can send a new request and the response
                // to the cancelled one fails the id check.
                hdBindRequestId = 0;
            }
        });
    }

    private void dismissWaittingDialog() {
        if (waittingDialog != null) {
            waittingDialog.hideWaittingDialog();
            waittingDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A pending profile request is cancelled so its response no longer has this fragment
        // waiting for it.
        if (profileRequestId != 0) {
            BTEngine.singleton().getUserMgr().cancelRequest(profileRequestId);
            profileRequestId = 0;
        }
        if (createBabyHelper != null) {
            createBabyHelper.detach();
            createBabyHelper = null;
        }
    }

    public static boolean hasOtherButtonUpdated() {
        boolean updated = false;
        // Returns true as soon as any button in any group reports an update; both loops stop
        // there.
        if (ArrayUtils.isNotEmpty(BTMoreFragment.groupDTOS)) {
            for (SelfButtonGroupDTO groupDTO : BTMoreFragment.groupDTOS) {
                List<SelfButtonDTO> buttonDTOS = groupDTO.getButtonDTOS();
                if (buttonDTOS == null || buttonDTOS.isEmpty()) {
                    continue;
                }
                for (SelfButtonDTO buttonDTO : buttonDTOS) {
                    updated = hasUpdatedButton(buttonDTO);
                    if (updated) {
                        break;
                    }
                }
                if (updated) {
                    break;
                }
            }
        }
        return updated;
    }

    private static boolean hasUpdatedButton(SelfButtonDTO button) {
        if (button == null) {
            return false;
        }

        boolean updated = false;
        // A null type is treated as 0 and a null remind time as -1; buttons of the old types never
        // count as updated.
        int buttonType = button.getButtonType() == null ? 0 : button.getButtonType();
        boolean isOrigButton = BTMoreHelper.isOldButtonType(buttonType);
        if (isOrigButton) {
            return false;
        }
        long cloudTime = button.getRemindUpdateTime() == null ? -1 : button.getRemindUpdateTime();
        long localTime = MineHelper.getInstance().getMineButtonLocalTime(buttonType);
        // A negative local time stores the cloud time and returns false, so a button seen for the
        // first time is not badged; a local time of 0 also returns false.
        if (localTime < 0) {
            MineHelper.getInstance().putMineButtonLocalTime(buttonType, cloudTime);
        } else if (localTime <= 0) {
            // nop
        } else {
            // Otherwise a newer cloud time means an update, e.g. local 100 and cloud 150 gives
            // true, while cloud 100 gives false.
            updated = cloudTime > localTime;
        }
        return updated;
    }
}
