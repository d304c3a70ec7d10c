/*
 * Home-page response that adds share info, a list of cards and play-duration statistics to what
 * CommonRes carries. The cards are held in list order. Each part is set on its own, so any of them
 * is null when the response is built without it.
 */
package com.dw.btime.dto.hardware.home;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.hardware.bind.HDShareInfo;

import java.util.List;

public class HDHomePageRes extends CommonRes {
    private static final long serialVersionUID = 464934699558159625L;

    private HDShareInfo shareInfo;

    private List<HDHomeCard> cards;

    private HDHomeStatisInfo statisInfo;

    public List<HDHomeCard> getCards() {
        return cards;
    }

    public void setCards(List<HDHomeCard> cards) {
        this.cards = cards;
    }

    public HDShareInfo getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(HDShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    public HDHomeStatisInfo getStatisInfo() {
        return statisInfo;
    }

    public void setStatisInfo(HDHomeStatisInfo statisInfo) {
        this.statisInfo = statisInfo;
    }
}
