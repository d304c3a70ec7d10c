/*
 * RecyclerView adapter with two row types of its own: a load-more footer (TYPE_MORE) and a user
 * row (TYPE_USER); any other type goes to the base adapter. On bind, the footer is put in its
 * loading state. A user row gets the follow listener and user info, and its avatar is loaded at a
 * fixed size read from dimension resources. Each bound row whose item is non-null is also passed
 * to AliAnalytics.monitorCommunityView with the page name and the item's track info.
 */
package com.dw.btime.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.holder.CommunityUserViewHolder;
import com.dw.btime.community.item.CommunityUserItem;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;

import java.util.List;

public class CommunityUserListAdapter extends BaseRecyclerAdapter {
    public static final int TYPE_MORE                      = 0;
    public static final int TYPE_USER                      = 1;

    private Context context;
    private int avatarWidth;
    private int avatarHeight;
    private String pageName;
    private CommunityUserViewHolder.OnFollowListener followListener;

    /**
     * This constructor leaves context null, pageName null and the avatar sizes at 0. Only the
     * three-argument constructor sets context, which onCreateViewHolder needs to inflate layouts.
     */
    public CommunityUserListAdapter(RecyclerView rv) {
        super(rv);
    }

    public CommunityUserListAdapter(RecyclerView rv, Context context, String pageName) {
        this(rv);
        this.context = context;
        // The avatar size is read once here and written onto each avatar item before it is loaded.
        avatarWidth = getResources().getDimensionPixelSize(R.dimen.community_recomm_follow_user_avatar_width);
        avatarHeight = getResources().getDimensionPixelSize(R.dimen.community_recomm_follow_user_avatar_height);
        this.pageName = pageName;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_MORE) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_more, parent, false);
            return new RecyclerMoreHolder(view);
        }else if (viewType == TYPE_USER) {
            View view = LayoutInflater.from(context).inflate(R.layout.community_recommend_user, parent, false);
            return new CommunityUserViewHolder(view);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, final int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        int type = getItemViewType(position);
        BaseItem item = getItem(position);
        if (type == TYPE_MORE) {
            if (holder instanceof RecyclerMoreHolder) {
                RecyclerMoreHolder recyclerMoreHolder = (RecyclerMoreHolder) holder;
                // The footer is shown loading every time it is bound.
                recyclerMoreHolder.setLoading(true);
            }
        }else if (type == TYPE_USER) {
            if (holder instanceof CommunityUserViewHolder && item instanceof CommunityUserItem) {
                final CommunityUserItem userItem = (CommunityUserItem) getItem(position);
                CommunityUserViewHolder userViewHolder = (CommunityUserViewHolder) holder;
                userViewHolder.setOnFollowListener(followListener);
                userViewHolder.setInfo(userItem, context);
                FileItem timg = userItem.avatarItem;
                // A user with no avatar item starts no image load on this bind.
                if (timg != null) {
                    timg.displayWidth = avatarWidth;
                    timg.displayHeight = avatarHeight;
                    timg.isAvatar = true;
                    ImageLoaderUtil.loadImage(context, timg, userViewHolder);
                }
            }
        }

        // Monitoring runs for every row type, the footer included, whenever getItem returns
        // non-null.
        if (item != null) {
            String trackInfo = BaseItem.getLogTrackInfo(item);
            List<AdTrackApi> adTrackApiList = BaseItem.getAdTrackApiList(item);
            AliAnalytics.instance.monitorCommunityView(holder.itemView, pageName,trackInfo,adTrackApiList);
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    public void setOnFollowListener(CommunityUserViewHolder.OnFollowListener followListener) {
        this.followListener = followListener;
    }

}
