/*
 * Record card list item. It copies the card's texts, button titles, links and display options.
 * Each of the two photos is wrapped in a FileItem only when FileItem.isUrlRes does not accept it.
 */
package com.dw.btime.parent.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.parenting.PtRecordCard;
import com.dw.core.utils.V;

public class NewParentRecordItem extends BaseItem {
    public int completed;
    public String content;
    public String completedContent;
    public String uncompletedBtnTitle;
    public String completedBtnTitle;
    public String uncompletedUrl;
    public String completedUrl;
    public FileItem photoFileItem;
    public FileItem completePhotoFileItem;
    public Integer cardContentType;
    public int colorType;
    public String firstContent;
    public boolean offAllow;
    public String photo;
    public String completedPhoto;

    public NewParentRecordItem(int itemType, PtRecordCard recordCard) {
        super(itemType);
        // A null card leaves every field at its default: completed is 0 and both photo items are
        // null.
        if (recordCard == null) {
            return;
        }
        logTrackInfoV2 = recordCard.getLogTrackInfo();
        // completed stays 0 when the card omits it.
        if(recordCard.getCompleted() != null){
            completed = recordCard.getCompleted();
        }
        content = recordCard.getContent();
        completedContent = recordCard.getCompletedContent();
        uncompletedBtnTitle = recordCard.getUncompletedBtnTitle();
        completedBtnTitle = recordCard.getCompletedBtnTitle();
        uncompletedUrl = recordCard.getUncompletedUrl();
        completedUrl = recordCard.getCompletedUrl();
        cardContentType = recordCard.getCardContentType();
        colorType = V.ti(recordCard.getColorType(), 1);

        firstContent = recordCard.getFirstContent();
        offAllow = V.tb(recordCard.getOffAllow(), true);

        photo = recordCard.getPhoto();
        completedPhoto = recordCard.getCompletedPhoto();

        // When isUrlRes accepts the photo, photoFileItem stays null and only the raw string in
        // photo remains. The key passed here is whatever BaseItem holds, since this constructor
        // never sets it.
        if (!TextUtils.isEmpty(photo)) {
            if (!FileItem.isUrlRes(photo)) {
                photoFileItem = new FileItem(itemType, 0, 2, key);
                photoFileItem.setData(photo);
            }
        }

        // The completed photo follows the same rule as the photo above, independently.
        if (!TextUtils.isEmpty(completedPhoto)) {
            if (!FileItem.isUrlRes(completedPhoto)) {
                completePhotoFileItem = new FileItem(itemType, 0, 2, key);
                completePhotoFileItem.setData(completedPhoto);
            }
        }
    }
}
