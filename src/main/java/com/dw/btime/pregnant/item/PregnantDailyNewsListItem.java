/*
 * Builds a daily-news list row from a PregnantDailyNewsItem plus the puId, planId and relative
 * supplied by the caller. Missing numbers become 0 and missing strings become empty. Photo URLs
 * become file items tied to the news id. purpose is inferred when the server omits it. A null item
 * leaves only the view type set.
 */
package com.dw.btime.pregnant.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.pregnant.PregnantDailyNewsItem;

import java.util.ArrayList;
import java.util.List;

public class PregnantDailyNewsListItem extends BaseItem {
    public boolean isLast = false;
    public long puId;
    public long planId;
    public long dnId;
    public long pid;
    public long aid;
    public int planType;
    public int purpose;
    public long dubboId;
    public int read;
    public String recoString;
    public long lastLogTime;
    public String title;
    public List<String> photoList;
    public int style;
    public String attendCountStr;
    public String url;
    public String suffix;
    public Relative relative;

    public PregnantDailyNewsListItem(int type, PregnantDailyNewsItem item, long puId, long planId, Relative relative) {
        super(type);
        if (item != null) {
            // Each new item starts with lastLogTime at 0.
            lastLogTime = 0;
            logTrackInfoV2 = item.getLogTrackInfo();
            adTrackApiListV2 = item.getTrackApiList();
            this.puId = puId;
            this.planId = planId;
            this.relative = relative;
            recoString = item.getRecoString();
            planType = item.getPlanType() == null ? 0 : item.getPlanType();
            pid = item.getPid() == null ? 0 : item.getPid();
            aid = item.getAid() == null ? 0 : item.getAid();
            dnId = item.getDnId() == null ? 0 : item.getDnId();
            read = item.getRead() == null ? 0 : item.getRead();
            // key is built from dnId, so it must come after dnId is resolved; the photo file items
            // below reuse this key.
            key = createKey(dnId);
            dubboId = item.getDubboId() == null ? 0 : item.getDubboId();
            title = item.getTitle() == null ? "" : item.getTitle();
            style = item.getStyle() == null ? 0 : item.getStyle();
            attendCountStr = item.getAttendCountStr() == null ? "" : item.getAttendCountStr();
            url = item.getUrl() == null ? "" : item.getUrl();
            suffix = item.getSuffix() == null ? "" : item.getSuffix();
            photoList = item.getPhotoList();
            // Each photo becomes one FileItem holding its list index and the item key. An empty
            // list gives an empty fileItemList, while a null list leaves fileItemList unset.
            if (photoList != null) {
                fileItemList = new ArrayList<>();
                for (int i = 0; i < photoList.size(); i++) {
                    String photo = photoList.get(i);
                    FileItem fileItem = new FileItem(type, i, 2, key);
                    fileItem.setData(photo);
                    fileItemList.add(fileItem);
                }
            }
            // When the server sends no purpose, it is inferred from aid: aid 123 gives purpose 1
            // and aid 0 gives purpose 0. A purpose sent by the server is always used as is.
            if(item.getPurpose() == null){
                if(aid > 0){
                    purpose = 1;
                }else {
                    purpose = 0;
                }
            }else {
                purpose = item.getPurpose();
            }
        }
    }
}
