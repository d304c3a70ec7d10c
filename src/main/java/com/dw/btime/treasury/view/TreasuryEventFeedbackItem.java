/*
 * Holds one feedback entry, taking customer from the button title and feedback from the data of an
 * ad's extra info.
 */
package com.dw.btime.treasury.view;

import com.dw.ad.dto.ad.MultitypeHotkeyCommonAd;

public class TreasuryEventFeedbackItem {
    public TreasuryEventFeedbackItem(MultitypeHotkeyCommonAd.ExtraInfo extraInfo){
        customer = extraInfo.getBtnTitle();
        feedback = extraInfo.getData();
    }
    public String customer;
    public String feedback;
}
