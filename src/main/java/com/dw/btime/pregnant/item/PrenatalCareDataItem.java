/*
 * Represents one prenatal check record in a list, copied from a PrenatalCareData. The constructor
 * and update use the same field mapping, so a row can be refreshed in place when newer data
 * arrives. Report entries with data become FileItems that carry the item key. Ids fall back to 0
 * when missing, while most other fields are set only from non-null values.
 */
package com.dw.btime.pregnant.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.pregnant.PrenatalCareData;
import com.dw.btime.dto.pregnant.PrenatalCareIndex;
import com.dw.btime.dto.pregnant.PrenatalCareItem;
import com.dw.btime.dto.pregnant.PrenatalCareReportItem;
import com.dw.btime.pregnant.PregnantMgr;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PrenatalCareDataItem extends BaseItem {
    public long dataid;
    public long lid;
    public long bid;
    public int status;
    public int local;
    public String name;
    public String selfName;
    public Date createTime;
    public Date examDate;
    public Date examEndDate;
    public Date examStartDate;
    public Date updateTime;
    public String remind;
    public String desUrl;
    public String impressStr;
    public List<PrenatalCareIndex> indexs;
    public List<PrenatalCareItem> items;
    public List<PrenatalCareItem> showItem;
    public List<PrenatalCareReportItem> reportList;
    /**
     * islast, timeStatus and isTvExpand are never set from the data; they stay at their defaults
     * until a caller changes them.
     */
    public boolean islast;
    public int timeStatus;
    public boolean isTvExpand;

    public static final int NORMAL = 0;
    public static final int CURRENT = 1;

    public PrenatalCareDataItem(int type, PrenatalCareData data) {
        super(type);
        if (data != null) {
            logTrackInfoV2 = data.getLogTrackInfo();
            // bid, dataid and lid always get a value, using 0 when the source is null.
            if (data.getBid() != null) {
                bid = data.getBid();
            } else {
                bid = 0;
            }
            if (data.getId() != null) {
                dataid = data.getId();
            } else {
                dataid = 0;
            }
            // The key is derived from dataid, so dataid must be set first; every report file item
            // carries this key.
            key = createKey(dataid);
            if (data.getLid() != null) {
                lid = data.getLid();
            } else {
                lid = 0;
            }
            // Status, dates, item lists, indexs and local are assigned only when non-null. In
            // update this keeps the previous value; in the constructor the field stays at its Java
            // default.
            if (data.getStatus() != null) {
                status = data.getStatus();
            }
            if (data.getCreateTime() != null) {
                createTime = data.getCreateTime();
            }
            if (data.getExamDate() != null) {
                examDate = data.getExamDate();
            }
            if (data.getExamEndDate() != null) {
                examEndDate = data.getExamEndDate();
            }
            if (data.getExamStartDate() != null) {
                examStartDate = data.getExamStartDate();
            }
            if (data.getUpdateTime() != null) {
                updateTime = data.getUpdateTime();
            }
            // These strings are copied directly, so they can be overwritten with null even during
            // update.
            name = data.getName();
            selfName = data.getSelfName();
            remind = data.getRemind();
            desUrl = data.getDesUrl();
            impressStr = data.getCheckImpression();
            if (data.getItems() != null) {
                items = data.getItems();
            }
            if (data.getShowItem() != null) {
                showItem = data.getShowItem();
            }
            if (data.getIndexs() != null) {
                indexs = data.getIndexs();
            }
            if (data.getLocal() != null) {
                local = data.getLocal();
            }
            // reportList is replaced even by null, but file items are built only when it is
            // non-null.
            reportList = data.getReportList();
            if (reportList != null) {
                // Report file items get descending negative ids starting at -100. An entry that is
                // null or has empty data is skipped and uses no id, yet its index i still counts.
                // For example, reports [a, empty, b] give indices 0 and 2 with ids -100 and -101.
                int id = -100;
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                }
                for (int i = 0; i < reportList.size(); i++) {
                    PrenatalCareReportItem reportData = reportList.get(i);
                    if (reportData != null && !TextUtils.isEmpty(reportData.getData())) {
                        FileItem fItem = new FileItem(itemType, i, key);
                        fItem.setData(reportData.getData());
                        // The local flag is decided per report by PregnantMgr.isLocal, and every
                        // report entry is marked as non-video.
                        fItem.local = PregnantMgr.isLocal(reportData);
                        fItem.id = id;
                        fItem.isVideo = false;
                        fileItemList.add(fItem);
                        id--;
                    }
                }
            }
        }
    }

    /**
     * Applies newer data with the constructor's mapping, except that key is not recomputed;
     * rebuilt file items keep the key set at construction.
     */
    public void update(PrenatalCareData data) {
        if (data != null) {
            logTrackInfoV2 = data.getLogTrackInfo();
            if (data.getBid() != null) {
                bid = data.getBid();
            } else {
                bid = 0;
            }
            if (data.getId() != null) {
                dataid = data.getId();
            } else {
                dataid = 0;
            }
            if (data.getLid() != null) {
                lid = data.getLid();
            } else {
                lid = 0;
            }
            if (data.getStatus() != null) {
                status = data.getStatus();
            }
            if (data.getCreateTime() != null) {
                createTime = data.getCreateTime();
            }
            if (data.getExamDate() != null) {
                examDate = data.getExamDate();
            }
            if (data.getExamEndDate() != null) {
                examEndDate = data.getExamEndDate();
            }
            if (data.getExamStartDate() != null) {
                examStartDate = data.getExamStartDate();
            }
            if (data.getUpdateTime() != null) {
                updateTime = data.getUpdateTime();
            }
            name = data.getName();
            selfName = data.getSelfName();
            remind = data.getRemind();
            desUrl = data.getDesUrl();
            impressStr = data.getCheckImpression();
            if (data.getItems() != null) {
                items = data.getItems();
            }
            if (data.getShowItem() != null) {
                showItem = data.getShowItem();
            }
            if (data.getIndexs() != null) {
                indexs = data.getIndexs();
            }
            if (data.getLocal() != null) {
                local = data.getLocal();
            }
            reportList = data.getReportList();
            if (reportList != null) {
                int id = -100;
                // Old file items are cleared before rebuilding so that reports from earlier data
                // do not remain. When reportList is null, this branch is skipped and the old file
                // items stay.
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                } else {
                    fileItemList.clear();
                }
                for (int i = 0; i < reportList.size(); i++) {
                    PrenatalCareReportItem reportData = reportList.get(i);
                    if (reportData != null && !TextUtils.isEmpty(reportData.getData())) {
                        FileItem fItem = new FileItem(itemType, i, key);
                        fItem.setData(reportData.getData());
                        fItem.local = PregnantMgr.isLocal(reportData);
                        fItem.id = id;
                        fItem.isVideo = false;
                        fileItemList.add(fItem);
                        id--;
                    }
                }
            }
        }
    }
}
