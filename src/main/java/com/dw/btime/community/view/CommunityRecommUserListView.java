/*
 * Shows recommended users as a list of three-user rows, lets the user toggle each one, and on the
 * enter button sends one follow request for all selected users. The List<User> constructor groups
 * users into CommunityRecommThreeItem rows held in the inherited mItems, while userItems keeps the
 * same CommunityUserItem objects in a flat list. Selection flags set through onSelectUser on a
 * row's view are therefore read back when the button is pressed. Each row bind sets up and loads
 * that row's avatar files, and closing and entering are reported through OnEnterCommunityListener.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.BTListBaseView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.R;
import com.dw.btime.community.item.CommunityRecommThreeItem;
import com.dw.btime.community.item.CommunityUserItem;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.community.User;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the row views' selection callback, so tapping a user tile toggles that user's
 * selected flag.
 */
public class CommunityRecommUserListView extends BTListBaseView implements CommunityRecommThreeItemView.OnSelectUserListener{
    private OnEnterCommunityListener enterListener;
    /**
     * Flat list of every user item in input order; each item is also referenced from one row in
     * mItems, so both views share the same isSelected state.
     */
    private List<CommunityUserItem> userItems;
    private MonitorTextView enterButton;
    private ImageView closeButton;
    public CommunityRecommUserListView(Context context) {
        super(context);
    }

    public CommunityRecommUserListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommunityRecommUserListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only this constructor builds items and wires the views and buttons; the other constructors
     * only call super. Items are built before the adapter is attached, so the first getCount
     * already sees all rows.
     */
    public CommunityRecommUserListView(Context context, List<User> recUsers, OnEnterCommunityListener listener){
        super(context);
        buildItems(recUsers);
        this.enterListener = listener;
        View rootView = LayoutInflater.from(context).inflate(R.layout.community_recomm_user_list, this, true);
        mListView = rootView.findViewById(R.id.lv_users);
        closeButton = rootView.findViewById(R.id.img_dlg_close);
        UserListAdapter adapter = new UserListAdapter();
        mListView.setAdapter(adapter);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        enterButton = rootView.findViewById(R.id.mtv_enter_community);
        enterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is notified before the follow request is sent, so it runs even when
                // nothing is selected.
                if(enterListener != null){
                    enterListener.onEnterCommunity(CommunityRecommUserListView.this);
                }
                // Collects the uid of each selected user and logs a view event carrying that
                // user's tracking info.
                ArrayList<Long> followList = new ArrayList<>();
                if(userItems != null && userItems.size() > 0){
                    for(CommunityUserItem item : userItems){
                        if(item != null && item.isSelected){
                            followList.add(item.uid);
                            logTrack(item.logTrackInfoV2);
                        }
                    }
                }
                // isVisitNumZero is cleared only when at least one user is followed; with no
                // selection it keeps its value.
                if(!followList.isEmpty()){
                    CommunityMgr.getInstance().isVisitNumZero = false;
                }
                // Called even with an empty list, so the request is issued whether or not any user
                // was selected.
                CommunityMgr.getInstance().requestUsersFollow(followList, true, true);
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(enterListener != null){
                    enterListener.onCloseClick();
                }
            }
        });
    }

    private void logTrack(String logTrackInfo) {
        logEvent(null, null, "Community_View_User", logTrackInfo);
    }
    /**
     * Every event goes to the same page name; eventName and eventValue, both null from logTrack,
     * only feed the extension info.
     */
    private void logEvent(String eventName, String eventValue, String clickId, String logTrackInfo) {
        AliAnalytics.logCommunityV3("Community_Batch_Follow_List_Overlay",
                clickId,
                logTrackInfo,
                AliAnalytics.getLogExtInfo(eventName, eventValue, null, null, null, null,null, null));
    }
    /**
     * Example: 7 users give steps 0 to 6; steps 0, 3 and 6 each open a new row with threeIds
     * -10000, -10001 and -10002, so the rows hold users 1-3, users 4-6, and user 7 alone with
     * item2 and item3 left null. A null list returns early and leaves both lists unassigned.
     */
    private void buildItems(List<User> users) {
        if(users == null){
            return;
        }
        userItems = new ArrayList<>(users.size());
        mItems = new ArrayList<>();
        // Row ids count down from -10000 so each row gets a distinct key from BaseItem.createKey.
        int threeId = -10000;
        CommunityRecommThreeItem threeItem = null;
        int step = 0;
        for(User user : users){
            CommunityUserItem userItem = new CommunityUserItem(0, user, "", false);
            userItems.add(userItem);
            switch (step%3){
                case 0:
                    threeItem = new CommunityRecommThreeItem(0);
                    threeItem.threeId = threeId;
                    threeItem.key = BaseItem.createKey(threeItem.threeId);
                    mItems.add(threeItem);
                    // Each user item shares its row's key, tying its avatar and selection state to
                    // that row.
                    userItem.key = threeItem.key;
                    threeItem.item1 = userItem;
                    threeId--;
                    break;
                case 1:
                    // Because step starts at 0, case 0 has always created threeItem before cases 1
                    // and 2 run.
                    if(threeItem != null){
                        userItem.key = threeItem.key;
                        threeItem.item2 = userItem;
                    }
                    break;
                case 2:
                    if(threeItem != null){
                        userItem.key = threeItem.key;
                        threeItem.item3 = userItem;
                    }
                    break;
            }
            step++;
        }

    }

    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    @Override
    public void onBTMore() {

    }

    public interface OnEnterCommunityListener{
        void onEnterCommunity(View v);
        void onCloseClick();
    }
    /**
     * Row views pass the tapped tile with its CommunityUserItem as the tag; any other view is
     * ignored. The flag is flipped, so a second tap deselects the user.
     */
    @Override
    public void onSelectUser(View v) {
        if(v == null || v.getTag() == null || !(v.getTag() instanceof CommunityUserItem)){
            return;
        }
        CommunityUserItem userItem = (CommunityUserItem) v.getTag();
        userItem.isSelected = !userItem.isSelected;
    }

    public class UserListAdapter extends BaseAdapter {
        protected UserListAdapter() {

        }

        @Override
        public int getCount() {
            return mItems != null ? mItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            if (mItems != null && mItems.size() > position) {
                return mItems.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(mItems == null){
                return null;
            }
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.community_recomm_user_row_item, parent, false);
            }
            // The row layout's root must be a CommunityRecommThreeItemView, since both new and
            // recycled views are cast to it.
            CommunityRecommThreeItemView threeItemView  = (CommunityRecommThreeItemView) convertView;
            threeItemView.setOnSelectUserListener(CommunityRecommUserListView.this);
            CommunityRecommThreeItem threeItem = (CommunityRecommThreeItem) mItems.get(position);
            if (threeItem == null) {
                threeItemView.item1.setVisibility(View.INVISIBLE);
                threeItemView.item2.setVisibility(View.INVISIBLE);
                threeItemView.item3.setVisibility(View.INVISIBLE);
            } else {
                // The first row hides empty slots with GONE while later rows use INVISIBLE, so a
                // partial last row keeps its tiles in the same columns as the full rows above.
                // Example: 2 users give a single row with item3 GONE; 5 users give a second row
                // whose item3 is INVISIBLE but still takes its space.
                if (0 == position) {
                    threeItemView.item1.setVisibility(null != threeItem.item1 ? VISIBLE : GONE);
                    threeItemView.item2.setVisibility(null != threeItem.item2 ? VISIBLE : GONE);
                    threeItemView.item3.setVisibility(null != threeItem.item3 ? VISIBLE : GONE);
                    userItems.size();
                } else {
                    threeItemView.item1.setVisibility(null != threeItem.item1 ? VISIBLE : INVISIBLE);
                    threeItemView.item2.setVisibility(null != threeItem.item2 ? VISIBLE : INVISIBLE);
                    threeItemView.item3.setVisibility(null != threeItem.item3 ? VISIBLE : INVISIBLE);
                }

                threeItemView.setInfo(threeItem);
                // Each file item is stamped with the row key and its slot index i, so the loader
                // can deliver each image to the right slot. setAvatar(null, i) clears a recycled
                // slot first, so an old image does not show while loading.
                List<FileItem> fileItemList = threeItem.getAllFileList();
                if (null != fileItemList) {
                    for (int i = 0; i < fileItemList.size(); i++) {
                        FileItem fileItem = fileItemList.get(i);
                        if (null != fileItem) {
                            fileItem.key = threeItem.key;
                            fileItem.isAvatar = false;
                            fileItem.index = i;
                            fileItem.fitType = 2;
                            // Both sizes come from dimension resources and are looked up again for
                            // every file item on each bind.
                            fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.grid_avatar_width);
                            fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.grid_avatar_height);
                        }
                        threeItemView.setAvatar(null, i);
                    }
                }
                ImageLoaderUtil.loadImages(getContext(), fileItemList, threeItemView);
            }
            return convertView;
        }
    }
}
