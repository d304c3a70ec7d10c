/*
 * Turns a MultitypeHotkeyCommonAd into an event card item. It copies the display text, button
 * title, redirect link and banner, and wraps a non-empty banner as one FileItem. Each non-null
 * extra info becomes a TreasuryEventFeedbackItem in eventFeedbackList. A null ad leaves all fields
 * at their defaults.
 */
package com.dw.btime.treasury.item;

import android.text.TextUtils;

import com.dw.ad.dto.ad.MultitypeHotkeyCommonAd;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.treasury.view.TreasuryEventFeedbackItem;

import java.util.ArrayList;
import java.util.List;

public class TreasuryEventItem extends BaseItem {

    public String typeName;

    public String displayTitle;
    public String btnTitle;
    public String des;
    public String picture;
    public String redirectUrl;

    public List<TreasuryEventFeedbackItem> eventFeedbackList;

    public TreasuryEventItem(MultitypeHotkeyCommonAd common, int viewType) {
        super(viewType);
        if (common == null) return;


        logTrackInfoV2 = common.getLogTrackInfo();
        typeName = common.getTypeName();
        displayTitle = common.getDisplayTitle();
        btnTitle = common.getBtnTitle();
        des = common.getDes();
        redirectUrl = common.getRedirectUrl();
        picture = common.getBanner();

        // An empty banner creates no FileItem, leaving fileItemList null.
        if (!TextUtils.isEmpty(picture)) {
            FileItem fileItem = new FileItem(viewType, 0, key);
            fileItem.setData(picture);
            if (fileItemList == null) {
                fileItemList = new ArrayList<>();
            }
            fileItemList.add(fileItem);
        }

        // Without extra infos, eventFeedbackList stays null. With them, the list exists even if
        // every entry is null and so skipped.
        if (common.getExtraInfos() == null) return;

        if (eventFeedbackList == null) {
            eventFeedbackList = new ArrayList<>();
        }

        for (MultitypeHotkeyCommonAd.ExtraInfo item : common.getExtraInfos()) {
            if (item == null) continue;
            eventFeedbackList.add(new TreasuryEventFeedbackItem(item));
        }
    }
}
