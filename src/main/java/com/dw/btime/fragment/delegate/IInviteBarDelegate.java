/*
 * Supplies invite bars with the page's current baby, its id, the invite tip id and the page name
 * used in logs.
 */
package com.dw.btime.fragment.delegate;

import com.dw.baby.dto.BabyData;

public interface IInviteBarDelegate {
    String getInviteTipId();
    String getPageNameWithId();
    long getCurBid();
    BabyData getCurrentBaby();
}
