/*
 * Copies a note card's title, content, link and button title for display. A null card leaves every
 * field at its default.
 */
package com.dw.btime.parent.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.parenting.ParentingNoteCard;

public class PTParentNoteItem extends BaseItem {
    public String noteTitle;
    public String content;
    public String url;
    public String buttonTitle;
    public long noteId;

    public PTParentNoteItem(int itemType, ParentingNoteCard noteCard) {
        super(itemType);
        if (noteCard == null) {
            return;
        }
        this.logTrackInfoV2 = noteCard.getLogTrackInfo();
        this.noteTitle = noteCard.getNoteTitle();
        this.content = noteCard.getContent();
        this.url = noteCard.getUrl();
        this.buttonTitle = noteCard.getButtonTitle();
        // noteId stays 0 when the card carries no id.
        if (noteCard.getNoteId() != null) {
            this.noteId = noteCard.getNoteId();
        }
    }
}
