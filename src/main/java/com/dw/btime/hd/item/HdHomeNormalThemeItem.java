/*
 * Groups up to three theme items into one row item. getAllFileList collects the first file of each
 * slot, in order item1, item2, item3, and getExtraLogInfos builds one analytics entry per slot,
 * all tagged with the row position. Each list holds zero to three entries. A slot is skipped in
 * the file list when it is null or has no files, but in the log list only when it is null, so the
 * two lists need not line up by index.
 */
package com.dw.btime.hd.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HdHomeNormalThemeItem extends BaseItem {
    public HdHomeThemeItem item1;
    public HdHomeThemeItem item2;
    public HdHomeThemeItem item3;

    public HdHomeNormalThemeItem(int type) {
        super(type);
    }

    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> fileItemList = new ArrayList<>();
        if (item1 != null && CollectionUtils.notEmpty(item1.getFileItemList())) {
            // Only the first file of each slot is taken; for items built by HdHomeThemeItem's
            // constructor that file is the cover.
            fileItemList.add(item1.getFileItemList().get(0));
        }
        if (item2 != null && CollectionUtils.notEmpty(item2.getFileItemList())) {
            fileItemList.add(item2.getFileItemList().get(0));
        }
        if (item3 != null && CollectionUtils.notEmpty(item3.getFileItemList())) {
            fileItemList.add(item3.getFileItemList().get(0));
        }
        return fileItemList;
    }

    public List<AliAnalytics.LogCompose> getExtraLogInfos(int position) {
        List<AliAnalytics.LogCompose> composeList = new ArrayList<>();
        HashMap<String, String> extInfo = new HashMap<>();
        // One map instance is shared by every LogCompose built below, so a later change to it
        // shows up in all of them; position 3, for example, tags each slot with Cid "3".
        extInfo.put("Cid", String.valueOf(position));
        if (item1 != null) {
            // Inclusion depends only on the slot being non-null, unlike getAllFileList, which also
            // requires a non-empty file list.
            AliAnalytics.LogCompose logCompose1 = new AliAnalytics.LogCompose(item1.logTrackInfoV2, null);
            logCompose1.setExtInfo(extInfo);
            composeList.add(logCompose1);
        }
        if (item2 != null) {
            AliAnalytics.LogCompose logCompose2 = new AliAnalytics.LogCompose(item2.logTrackInfoV2, null);
            logCompose2.setExtInfo(extInfo);
            composeList.add(logCompose2);
        }
        if (item3 != null) {
            AliAnalytics.LogCompose logCompose3 = new AliAnalytics.LogCompose(item3.logTrackInfoV2, null);
            logCompose3.setExtInfo(extInfo);
            composeList.add(logCompose3);
        }
        return composeList;
    }
}
