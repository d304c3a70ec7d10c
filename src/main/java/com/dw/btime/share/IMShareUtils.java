/*
 * Keeps the latest IM share data in one static field: each setShareParams call builds a fresh
 * IMShareDataV1 and replaces the earlier one, so a reader sees only the most recent call.
 */
package com.dw.btime.share;

public class IMShareUtils {
    /**
     * Null until the first call; shareThumbId and mallExtInfo stay null because setShareParams
     * never sets them.
     */
    public static IMShareV1.IMShareDataV1 shareDataV1;

    public static void setShareParams(String shareTitle,
                                      String shareThumb,
                                      String shareDescription,
                                      String shareQBBData,
                                      int shareType,
                                      int shareMediaType,
                                      String mallPrice) {
        shareDataV1 = new IMShareV1.IMShareDataV1();
        shareDataV1.mallPrice = mallPrice;
        shareDataV1.shareTitle = shareTitle;
        shareDataV1.shareThumb = shareThumb;
        shareDataV1.shareDescription = shareDescription;
        shareDataV1.shareQBBData = shareQBBData;
        shareDataV1.shareType = shareType;
        shareDataV1.shareMediaType = shareMediaType;
    }
}
