/*
 * Wraps a list of community users as CommunityUserItem rows that all share this item's fixed key
 * built from -1001. The constructor builds the rows and update rebuilds them. getAllFileList
 * gathers the rows' avatar files, updateShip pushes a relation change into the rows with a given
 * uid, and getExtraLogInfos turns the first rows into analytics log records.
 */
package com.dw.btime.community.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.community.User;

import java.util.ArrayList;
import java.util.List;

public class CommunitySearchRecUserItem extends BaseItem {
    public String title;
    /**
     * Defaults to the same -1001 that the constructor passes to createKey for this item's key.
     */
    public long recUid = -1001L;
    public List<CommunityUserItem> userItemList;
    public CommunitySearchRecUserItem(int type, List<User> userList) {
        super(type);
        key = createKey(-1001L);
        buildUserItems(type, userList);
    }

    /**
     * A null userList leaves the current rows untouched; a non-null one clears them and keeps only
     * users with a non-null uid, each new row taking this item's key.
     */
    private void buildUserItems(int type, List<User> userList){
        if (userList != null) {
            if(userItemList == null) {
                userItemList = new ArrayList<>();
            }else{
                userItemList.clear();
            }
            for (int i = 0; i < userList.size(); i++) {
                User user = userList.get(i);
                if(user != null && user.getUid() != null) {
                    CommunityUserItem item = new CommunityUserItem(type, user, key);
                    userItemList.add(item);
                }
            }
        }
    }

    public void update(List<User> userList){
        buildUserItems(itemType, userList);
    }

    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> fileList = new ArrayList<>();
        if(userItemList != null){
            for (CommunityUserItem item : userItemList){
                if(item != null && item.avatarItem != null){
                    fileList.add(item.avatarItem);
                }
            }
        }
        return fileList;
    }

    /**
     * Every row with a matching uid is updated, not just the first; relations 1 and 2 count as
     * followed, and any other value, such as 0, clears isFollowed.
     */
    public void updateShip(long uid, int relation) {
        if(userItemList != null && !userItemList.isEmpty()){
            for (CommunityUserItem item : userItemList){
                if(item != null && item.uid == uid){
                    item.relation = relation;
                    item.isFollowed = relation == 2 || relation == 1;
                }
            }
        }
    }

    public List<AliAnalytics.LogCompose> getExtraLogInfos() {
        ArrayList<AliAnalytics.LogCompose> composeList = new ArrayList<>();
        if (userItemList != null) {
            // at most the first four users are logged
            int max = 4;
            // With two rows, max drops from 4 to 2, so the loop never indexes past the end of the
            // list.
            if (userItemList.size() < max) {
                max = userItemList.size();
            }
            for (int i = 0; i < max; i++) {
                // Each log record pairs a row's own tracking info with its ad track list.
                AliAnalytics.LogCompose logCompose = new AliAnalytics.LogCompose(userItemList.get(i).logTrackInfoV2, userItemList.get(i).adTrackApiListV2);
                composeList.add(logCompose);
            }
        }
        return composeList;
    }
}
