/*
 * Builds an item from PkData holding its tid, its subject as the title, a caller-given tag and the
 * first two arguments as left and right sides. With null data, every field, tag included, stays
 * null.
 */
package com.dw.btime.community.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.community.PkArgument;
import com.dw.btime.dto.community.PkData;
import com.dw.core.utils.V;

public class CommunityPkDataItem extends BaseItem {
    public Long tid;
    public String title;
    public String tag;
    public PkArgument argumentLeft;
    public PkArgument argumentRight;

    public CommunityPkDataItem(int service, PkData data, String tag) {
        super(service);
        if (data != null) {
            tid = V.tl(data.getTid());
            if (data.getSubject() != null) {
                title = data.getSubject();
            } else {
                title = "";
            }

            // A null or empty tag is stored as an empty string.
            if (!TextUtils.isEmpty(tag)) {
                this.tag = tag;
            } else {
                this.tag = "";
            }

            // Arguments are read only when the list has at least two entries: index 0 becomes left
            // and index 1 right, and extra entries are ignored. With one entry, both sides stay
            // null.
            if (data.getArguments() != null && data.getArguments().size() > 1) {
                if (data.getArguments().get(0) != null) {
                    argumentLeft = data.getArguments().get(0);
                }
                if (data.getArguments().get(1) != null) {
                    argumentRight = data.getArguments().get(1);
                }
            }

        }
    }

}
