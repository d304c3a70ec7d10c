/*
 * Turns a vaccine card into a list row. The row holds the card's texts, button title, link, color
 * type, vaccine record ids and whether the card may be turned off. It also holds a photo loader,
 * but only for photos that are not URL resources.
 */
package com.dw.btime.parent.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.parenting.PtVaccineCard;
import com.dw.core.utils.V;

import java.util.List;

public class NewParentVaccineItem extends BaseItem {
    public Integer cardContentType;
    public String content;
    public String firstContent;
    public int colorType;
    public String url;
    public String btnTitle;
    public String photo;
    public FileItem photoFileItem;
    public List<Long> vacRecordIdList;
    public boolean offAllow;

    public NewParentVaccineItem(int type, PtVaccineCard card) {
        super(type);
        // A null card leaves all fields at their Java defaults. In that case offAllow is false and
        // colorType is 0, since the conversion calls below are skipped.
        if (card == null) {
            return;
        }
        logTrackInfoV2 = card.getLogTrackInfo();
        content = card.getContent();
        btnTitle = card.getBtnTitle();
        url = card.getUrl();
        colorType = V.ti(card.getColorType(), 2);
        firstContent = card.getFirstContent();
        vacRecordIdList = card.getVacRecordIdList();
        offAllow = V.tb(card.getOffAllow(), true);
        photo = card.getPhoto();
        // The photo string is always stored. A FileItem is built only when the string is non-empty
        // and FileItem.isUrlRes returns false for it; otherwise photoFileItem stays null.
        if (!TextUtils.isEmpty(photo)) {
            if (!FileItem.isUrlRes(photo)) {
                photoFileItem = new FileItem(type, 0, 2, key);
                photoFileItem.setData(photo);
            }
        }
        // cardContentType stays a boxed Integer, so it is null when the card gives none.
        cardContentType = card.getCardContentType();
    }


}
