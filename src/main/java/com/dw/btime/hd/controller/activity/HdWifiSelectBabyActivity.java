/*
 * Lets the user choose the baby a device is bound to once Wi-Fi credentials are known, then opens
 * the bind result page. initIntent reads the SSID, password, device id, from and device type, and
 * they are passed on unchanged. loadBabyList, called at the end of initViewsV1, shows a single
 * baby in a fixed card or several babies in a two-column grid, keeping the shown BabyItem rows in
 * mItems. Taps on the card and on grid cells both go through onBabyClick, which checks Wi-Fi
 * status, broadcasts "s_message_destroy_activity" and starts HdWifiBindBabyResultActivity. That
 * same message also closes this page through exitPage.
 */
package com.dw.btime.hd.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.dw.baby.dto.BabyData;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.item.BabyItem;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.hd.R;
import com.dw.btime.hd.adapter.HdWifiRelateBabyAdapter;
import com.dw.btime.hd.adapter.holder.HdWifiBabyViewHolder;
import com.dw.btime.hd.connect.wifi.HDWifiConnectUtils;
import com.dw.btime.hd.utils.HDUtils;
import com.dw.btime.hd.view.HdCircleImageView;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HdWifiSelectBabyActivity extends BTListBaseActivity {
    /**
     * Credentials from the earlier steps, held only to forward to the bind result page.
     */
    private String ssid;
    private String password;

    private View babyItemView;
    private HdCircleImageView avatarView;
    private TextView nameView;
    private TextView birthView;
    private HdWifiRelateBabyAdapter babyAdapter;
    private int from;
    private String deviceId;
    private int deviceType;

    public static void actionStart(Context context, String ssid, String password, String deviceId, int from, int deviceType){
        Intent intent = new Intent(context, HdWifiSelectBabyActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("ssid", ssid);
        intent.putExtra("password", password);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceType", deviceType);
        context.startActivity(intent);
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        ssid = intent.getStringExtra("ssid");
        password = intent.getStringExtra("password");
        from = intent.getIntExtra("from", 0);
        deviceId = intent.getStringExtra("deviceId");
        // When extras are missing, deviceType defaults to 2 and from to 0, the same defaults as
        // HdWifiListActivity.
        deviceType = intent.getIntExtra("deviceType", 2);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_bind_select_baby;
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        TitleBarV1 titleBarV1=findViewById(R.id.title_bar);
        mRecyclerView=findViewById(R.id.listview);
        babyItemView=findViewById(R.id.baby_item_view);
        avatarView=findViewById(R.id.iv_avatar);
        nameView=findViewById(R.id.tv_baby_name);
        birthView=findViewById(R.id.tv_baby_birth);
        titleBarV1.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                exitPage();
            }
        });
        // Two cells per row for the multi-baby grid; loadBabyList hides the grid when there is
        // only one baby.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,2));
        babyAdapter=new HdWifiRelateBabyAdapter(mRecyclerView);
        mRecyclerView.setAdapter(babyAdapter);
        mRecyclerView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder baseRecyclerHolder, int position) {
                // Only taps on baby cells are handled; taps on any other holder type in the grid
                // are ignored.
                if (baseRecyclerHolder instanceof HdWifiBabyViewHolder) {
                    onBabyClick(position);
                }
            }
        });
        babyItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The single card always maps to index 0 because, in the one-baby case,
                // loadBabyList puts that baby first in mItems.
                onBabyClick(0);
            }
        });
        // Loading runs here, after the views and the adapter exist, because both display branches
        // use them.
        loadBabyList();
    }
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("s_message_destroy_activity", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The listener may be called off the main thread; exitPage is then posted to the
                // main handler so finish runs on the UI thread.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    exitPage();
                } else {
                    LifeApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            exitPage();
                        }
                    });
                }
            }
        });
    }
    @Override
    public String getPageName() {
        return "Ai_Baby_List";
    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    private void exitPage() {
        // The title bar, the back key and the destroy message all close the page through here.
        finish();
    }

    /**
     * 加载宝宝列表，只有一个宝宝时直接显示该宝宝信息
     */
    private void loadBabyList() {
        List<BabyData> baby = HDUtils.getBabyList();
        if(baby!=null && baby.size()>0){
            // Exactly one entry selects the card view and hides the grid.
            if(baby.size()==1){
                DWViewUtils.setViewVisible(babyItemView);
                DWViewUtils.setViewGone(mRecyclerView);
                BabyData babyData=baby.get(0);
                if (babyData == null)
                    return;
                // A null BID becomes -1 and fails the check below, so only babies with an id of 0
                // or more are shown; e.g. BID null gives -1 and the method returns before the card
                // is filled.
                long bid= babyData.getBID()==null?-1:babyData.getBID();
                if (bid<0)
                    return;
                if(mItems==null){
                    mItems=new ArrayList<>(1);
                }
                BabyItem item=new BabyItem(babyData,1);
                mItems.add(item);
                setInfo(item);
            }else {
                DWViewUtils.setViewGone(babyItemView);
                DWViewUtils.setViewVisible(mRecyclerView);
                List<BaseItem> babyItems = new ArrayList<>();
                for (int i=0;i<baby.size();i++) {
                    BabyData babyData=baby.get(i);
                    if (babyData == null)
                        continue;
                    // Invalid entries are skipped instead of ending the load, so one bad record
                    // does not hide the rest; e.g. BIDs [3, null, 7] give two cells.
                    long bid= babyData.getBID()==null?-1:babyData.getBID();
                    if (bid<0)
                        continue;
                    babyItems.add(new BabyItem(babyData,1));
                }
                // mItems becomes the sorted result; because every entry may have been filtered
                // out, it can still be empty, and then the empty state is shown.
                mItems= HDUtils.getSortBabyList(babyItems,1);
                if (mItems.isEmpty()) {
                    setEmptyVisible(true, false, null);
                } else {
                    // The adapter gets the new list before the redraw, because mItems was just
                    // replaced.
                    babyAdapter.setItems(mItems);
                    babyAdapter.notifyDataSetChanged();
                    setEmptyVisible(false, false, null);
                }
            }
        }else {
            // Null or empty baby data shows the empty state and leaves the visibility of the card
            // and the grid unchanged.
            setEmptyVisible(true, false, null);
        }


    }

    public void setInfo(BabyItem info) {
        FileItem fileItem=info.getAvatarItem();
        if(avatarView!=null){
            if(fileItem==null){
                avatarView.setImageResource(R.drawable.ic_default_avatar);
            }else{
                // Sets an 80dp square display size on the file item before the load request is
                // made.
                fileItem.displayWidth=BTScreenUtils.dp2px(HdWifiSelectBabyActivity.this,80.0F);
                fileItem.displayHeight=BTScreenUtils.dp2px(HdWifiSelectBabyActivity.this,80.0F);
                ImageLoaderUtil.loadImage(this,
                        fileItem, new ITarget<Drawable>() {
                            @Override
                            public void loadPlaceholder(Drawable placeholder, int loadFrom) {
                                setHeadIcon(avatarView, null);
                            }
                            @Override
                            public void loadError(Drawable errorDrawable, int loadFrom) {
                                setHeadIcon(avatarView, null);
                            }
                            @Override
                            public void loadResult(Drawable result, int loadFrom) {
                                setHeadIcon(avatarView, result);
                            }
                        });
            }
        }
        if (nameView != null) {
            nameView.setText(info.nickName);
        }
        if (birthView!=null){
            // The age line always uses text_prompt_1, whichever age format is chosen below.
            birthView.setTextColor(getResources().getColor(R.color.text_prompt_1));
            // Pregnancy records get the pregnancy age text and other babies the baby age text;
            // both are computed from the item's birthday.
            if (BabyDataUtils.isPregnancy(info.babyData))
                birthView.setText(HDUtils.getHdPgntBabyAge(this,info.birthday));
            else
                birthView.setText( HDUtils.getHdBabyAge(this,info.birthday));
        }
    }

    /**
     * A null view is ignored, and a null drawable falls back to the default avatar.
     */
    public void setHeadIcon(final ImageView view, final Drawable icon) {
        if (view != null) {
            if (icon != null) {
                view.setImageDrawable(icon);
            } else {
                view.setImageResource(R.drawable.ic_default_avatar);
            }
        }
    }

    private void onBabyClick(int position) {
        // The Wi-Fi status check runs first, so a failure leaves the page as it is and logs
        // nothing.
        if(!HDWifiConnectUtils.checkWifiStatus(HdWifiSelectBabyActivity.this, deviceType, from)) {
            return;
        }
        if(mItems != null && position >= 0 && position < mItems.size()
            && mItems.get(position)!= null && mItems.get(position) instanceof BabyItem){
            BabyItem info = (BabyItem) mItems.get(position);
            // Sent before the result page starts, so pages registered for this message, this one
            // and HdWifiListActivity included, close as the bind result page opens.
            DWMessageLoopMgr.getMessageLooper().sendMessage("s_message_destroy_activity", Message.obtain());
            HdWifiBindBabyResultActivity.actionStart(HdWifiSelectBabyActivity.this, ssid, password, info.babyId, info.avatar, deviceId, from, deviceType);
            HashMap<String, String> param= HDWifiConnectUtils.getWifiExtInfo(String.valueOf(deviceType), String.valueOf(from));
            param.put("bid", String.valueOf(info.babyId));
            // babyCount is the number of shown rows after filtering, e.g. 1 in the single-card
            // layout.
            param.put("babyCount", String.valueOf(mItems.size()));
            AliAnalytics.logAiV3(getPageNameWithId(), "Click_Baby", null, param);
        }
    }
}
