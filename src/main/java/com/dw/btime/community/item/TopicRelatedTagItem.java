/*
 * Turns a related-tag summary into display fields. Title and URL become empty strings when
 * missing, and a non-empty icon is added to fileItemList. When PK data is present, it fills the
 * subject and left and right arguments.
 */
package com.dw.btime.community.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.community.CategoryPkArgument;
import com.dw.btime.dto.community.CategoryPkData;
import com.dw.btime.dto.community.PostTagDetailSimple;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.List;

public class TopicRelatedTagItem extends BaseItem {
    public long readNum;
    public long talkNum;
    public String title;
    public String url;
    public boolean showPK = false;
    public String subject;
    public CategoryPkArgument argumentLeft;
    public CategoryPkArgument argumentRight;
    public List<CategoryPkArgument> arguments;
    public boolean ignoreTopDivider;

    public TopicRelatedTagItem(int itemType, PostTagDetailSimple detailSimple) {
        super(itemType);

        if (detailSimple != null) {
            logTrackInfoV2 = detailSimple.getLogTrackInfo();
            this.title = TextUtils.isEmpty(detailSimple.getTitle()) ? "" : detailSimple.getTitle();
            this.readNum = V.tl(detailSimple.getReadNum());
            this.talkNum = V.tl(detailSimple.getTalkNum());
            this.url = TextUtils.isEmpty(detailSimple.getUrl()) ? "" : detailSimple.getUrl();
            if (!TextUtils.isEmpty(detailSimple.getIcon())) {
                FileItem cover = new FileItem(itemType, 0, key);
                cover.setData(detailSimple.getIcon());

                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                }
                fileItemList.add(cover);
            }

            // showPK follows only whether PK data exists; sides are filled only when there are at
            // least two arguments. With a single argument both sides stay null, yet showPK is
            // still true.
            if (detailSimple.getPkData() != null) {
                showPK = true;
                CategoryPkData info = detailSimple.getPkData();
                subject = info.getSubject();
                if (info.getArguments() != null && info.getArguments().size() > 1) {
                    // Only the first two arguments are used, and a null one leaves its side null.
                    if (info.getArguments().get(0) != null) {
                        this.argumentLeft = info.getArguments().get(0);
                    }
                    if (info.getArguments().get(1) != null) {
                        this.argumentRight = info.getArguments().get(1);
                    }
                }
            } else {
                showPK = false;
            }
        }
    }
}
