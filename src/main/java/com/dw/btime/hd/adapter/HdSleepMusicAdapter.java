/*
 * Lists the audio tracks of one sleep album inside HdSleepAlbumFragment. Rows of type S_TYPE_AUDIO
 * use HdSleepThemeMusicHolder and are bound from HdSleepAudioItem. On every bind, any row whose
 * item is present has its view registered for exposure monitoring under the fragment's page name,
 * with the item's log track info and ad track list. Attaching a row to the window also calls the
 * holder's addViewLog.
 */
package com.dw.btime.hd.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.hd.adapter.holder.HdSleepThemeMusicHolder;
import com.dw.btime.hd.controller.fragment.HdSleepAlbumFragment;
import com.dw.btime.hd.item.HdSleepAudioItem;

import java.util.List;

public class HdSleepMusicAdapter extends BaseRecyclerAdapter {

    public static final int S_TYPE_AUDIO = 1;
    /**
     * Used only for its page name during monitoring; when it is null, binding skips monitoring.
     */
    private HdSleepAlbumFragment albumFragment;

    public HdSleepMusicAdapter(RecyclerView mRecyclerView, HdSleepAlbumFragment fragment) {
        super(mRecyclerView);
        albumFragment = fragment;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            case S_TYPE_AUDIO:
                view = inflater.inflate(HdSleepThemeMusicHolder.getLayoutId(), parent, false);
                return new HdSleepThemeMusicHolder(view);
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (getItemViewType(position) == S_TYPE_AUDIO) {
            HdSleepAudioItem item = (HdSleepAudioItem) getItem(position);
            ((HdSleepThemeMusicHolder) holder).setInfo(item);
        }
        // Monitoring runs for every item type, not only audio, and again on each rebind of the
        // same row.
        BaseItem item = getItem(position);
        if (item != null) {
            String logTrackInfo = BaseItem.getLogTrackInfo(item);
            List<AdTrackApi> adTrackApiList = BaseItem.getAdTrackApiList(item);
            if (albumFragment != null) {
                AliAnalytics.instance.monitorHDView(holder.itemView, albumFragment.getPageNameWithId(),
                        logTrackInfo, adTrackApiList);
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Runs on every attach, so a row scrolled back into view logs again.
        holder.addViewLog();
    }
}
