package com.dw.btime.hd.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.hd.adapter.holder.HdAddNewDeviceViewHolder;
import com.dw.btime.hd.adapter.holder.HdChooseDeviceHolder;
import com.dw.btime.hd.adapter.holder.HdDividerViewHolder;
import com.dw.btime.hd.adapter.holder.HdManagerDeviceHolder;
import com.dw.btime.hd.item.HDBindInfoItem;
import com.dw.btime.hd.item.HdDividerItem;

import java.util.List;

/**
 * Abstract adapter for picking or managing bound devices. Type 2 is a selectable device row, type
 * 3 a divider, type 4 an add-new-device row with nothing to bind, and type 6 a managed-device row
 * whose unbind taps go to onClickUnbind in a subclass. After a full bind, every non-null item is
 * registered for view tracking under the page name. A bind with a non-empty payload only refreshes
 * device rows through notifyItem.
 */
public abstract class HdChooseDeviceAdapter extends BaseRecyclerAdapter {
    /**
     * Given to device holders at bind time and used as the page key for view tracking.
     */
    private String pageName;
    public boolean isResume = true;

    public abstract void onClickUnbind(HDBindInfoItem HdDevice);

    public HdChooseDeviceAdapter(RecyclerListView recyclerView, String pageName) {
        super(recyclerView);
        this.pageName = pageName;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 2) {
            View view = inflater.inflate(HdChooseDeviceHolder.getLayoutId(), parent, false);
            return new HdChooseDeviceHolder(view);
        } else if (viewType == 3) {
            View view = inflater.inflate(HdDividerViewHolder.getLayoutId(), parent, false);
            return new HdDividerViewHolder(view);
        } else if (viewType == 4) {
            View view = inflater.inflate(HdAddNewDeviceViewHolder.getLayoutId(), parent, false);
            return new HdAddNewDeviceViewHolder(view);
        } else if (viewType == 6) {
            View view = inflater.inflate(HdManagerDeviceHolder.getLayoutId(), parent, false);
            return new HdManagerDeviceHolder(view);
        }
        // Unknown types get an empty View so creating a holder never fails.
        return new BaseRecyclerHolder(new View(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        BaseItem baseItem = getItem(position);
        int itemType = getItemViewType(position);
        switch (itemType) {
            case 2:
                HdChooseDeviceHolder hdChooseDeviceHolder = (HdChooseDeviceHolder) holder;
                hdChooseDeviceHolder.setInfo((HDBindInfoItem) baseItem, pageName);
                break;
            case 3:
                HdDividerViewHolder dividerViewHolder = (HdDividerViewHolder) holder;
                dividerViewHolder.setInfo((HdDividerItem) baseItem);
                break;
            case 4:
                // The add-device row has a fixed layout, so nothing is bound; it still reaches the
                // tracking step below.
                break;
            case 6:
                final HdManagerDeviceHolder hdManagerDeviceHolder = (HdManagerDeviceHolder) holder;
                hdManagerDeviceHolder.setInfo((HDBindInfoItem) baseItem, pageName);
                // A new listener is made on each bind. It forwards to this adapter's abstract
                // onClickUnbind, so the subclass handles every unbind whichever holder it came
                // from.
                hdManagerDeviceHolder.setListener(new HdManagerDeviceHolder.OnUnbindListener() {
                    @Override
                    public void onClickUnbind(HDBindInfoItem info) {
                        HdChooseDeviceAdapter.this.onClickUnbind(info);
                    }
                });
                break;
        }

        // This runs for every type, including dividers and the add row, whenever there is an item.
        // It sends the item's log info and ad track list to monitorHDView for this row's view.
        if (baseItem != null) {
            String logInfo = BaseItem.getLogTrackInfo(baseItem);
            List<AdTrackApi> trackApiList = BaseItem.getAdTrackApiList(baseItem);
            AliAnalytics.instance.monitorHDView(holder.itemView, pageName, logInfo, trackApiList);
        }
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position, List<Object> payloads) {
        // Payload binds update only the device state through notifyItem and skip the tracking
        // step; other types go to the base adapter.
        if (payloads != null && payloads.size() > 0) {
            int itemType = getItemViewType(position);
            switch (itemType) {
                case 2:
                    ((HdChooseDeviceHolder) holder).notifyItem((HDBindInfoItem) getItem(position));
                    break;
                case 6:
                    ((HdManagerDeviceHolder) holder).notifyItem((HDBindInfoItem) getItem(position));
                    break;
                default:
                    super.onBindViewHolder(holder, position, payloads);
                    break;
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

}
