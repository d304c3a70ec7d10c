/*
 * Builds a homework-submission row model from HomeWorkSubmitData. Scalar fields get defaults when
 * null, and the description gets smiley spans. Attached items are split by their type into a
 * single audio payload or into image and video FileItems in the inherited fileItemList.
 */
package com.dw.btime.litclass.view;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.dto.litclass.HomeWorkSubmitData;
import com.dw.btime.dto.litclass.HomeWorkSubmitDataItem;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.util.FileDataUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeWorkItem extends BaseItem {
    public boolean isDesExpand;
    public CharSequence des;
    public long actId;
    public long sid;
    public long hid;
    public long cid;
    public int isEdit;
    public int workState;
    public Date createTime;
    public int workType;

    public int days;
    public Object audioData;
    public boolean localAudio;
    public int audioProgress;
    public HomeWorkItem(int type, HomeWorkSubmitData item, Context context) {
        super(type);
        if (item != null) {
            // A missing isEdit defaults to 1, while a missing local and missing ids default to 0.
            isEdit = item.getIsEdit() == null ? 1 : item.getIsEdit();
            if (item.getLocal() != null) {
                workState = item.getLocal();
            } else {
                workState = 0;
            }
            if (!TextUtils.isEmpty(item.getDes())) {
                des = SmileyParser.getInstance().addSmileySpans(context, item.getDes().trim(), false);
            } else {
                des = "";
            }
            actId = item.getActid() == null ? 0 : item.getActid();
            hid = item.getHid() == null ? 0 : item.getHid();
            cid = item.getCid() == null ? 0 : item.getCid();
            sid = item.getSid() == null ? 0 : item.getSid();
            createTime = item.getCreateTime();
            // Created even when there are no items, so callers see an empty list rather than null.
            if (this.fileItemList == null) {
                this.fileItemList = new ArrayList<>();
            }
            List<HomeWorkSubmitDataItem> itemList = item.getItemList();
            if (itemList != null) {
                // negative placeholder ids for items that have no server id yet
                long tempId = -100;
                // Declared outside the loop, so an item with a null type reuses the previous
                // item's type, and a first item with a null type counts as 0.
                int dataType = 0;
                // Each item without an itemid takes the next negative id; e.g. an image with id 5,
                // then an image and a video without ids, get 5, -100 and -101.
                for (int i = 0; i < itemList.size(); i++) {
                    HomeWorkSubmitDataItem litItem = itemList.get(i);
                    // Items with empty data are skipped, but i still advances, so each FileItem's
                    // position follows the source list index.
                    if (litItem != null && !TextUtils.isEmpty(litItem.getData())) {
                        if (litItem.getType() != null) {
                            dataType = litItem.getType();
                        }
                        // Type 2 is audio; only one audioData is kept, so a later audio item
                        // overwrites an earlier one. isLocal chooses between local and remote file
                        // data.
                        if (dataType == 2) {
                            String url = litItem.getData();
                            localAudio = LitClassUtils.isLocal(litItem);
                            if (localAudio) {
                                audioData = FileDataUtils.createLocalFileData(url);
                            } else  {
                                audioData = FileDataUtils.createFileData(url);
                            }
                        } else if (dataType == 0) {
                            FileItem fileItem = new FileItem(type, i, 1, this.key);
                            fileItem.local = LitClassUtils.isLocal(litItem);
                            fileItem.isVideo = false;
                            fileItem.setData(litItem.getData());
                            if (litItem.getItemid() != null) {
                                fileItem.id = litItem.getItemid();
                            } else {
                                fileItem.id = tempId;
                                tempId--;
                            }
                            // fitType becomes 2 only when FileDataUtils reports a long image.
                            if (FileDataUtils.isLongImage(fileItem.gsonData, fileItem.local)) {
                                fileItem.fitType = 2;
                            }
                            fileItemList.add(fileItem);
                        } else if (dataType == 1) {
                            FileItem fileItem = new FileItem(type, i, this.key);
                            fileItem.local = LitClassUtils.isLocal(litItem);
                            fileItem.isVideo = true;
                            fileItem.setData(litItem.getData());
                            if (litItem.getItemid() != null) {
                                fileItem.id = litItem.getItemid();
                            } else {
                                fileItem.id = tempId;
                                tempId--;
                            }
                            // Any video item sets workType to 1; otherwise it stays 0. Types other
                            // than 0, 1 and 2 are ignored.
                            workType = 1;
                            if (FileDataUtils.isLongImage(fileItem.gsonData, fileItem.local)) {
                                fileItem.fitType = 2;
                            }
                            fileItemList.add(fileItem);
                        }
                    }
                }
            }
        }
    }
}
