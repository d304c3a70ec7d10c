/*
 * Album card item built from a playlist DTO. It fills the inherited album fields (tracking info,
 * title, audio list and album id), makes the first audio the current one, and prepares a file item
 * for the cover picture when one is given. A null DTO leaves every field at its default.
 */
package com.dw.btime.common.item;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.audio.LibPlaylist;

public class NewParentSelectedAlbumCardItem extends ParentingAlbumBaseItem {

    public int cardIndex;//位置角标
    public String parentingAlbumDes;
    public String picture;
    public com.dw.btime.base_library.base.FileItem picFileItem;
    public String innerUrl;
    public boolean isFirst;
    public boolean isLast;

    public NewParentSelectedAlbumCardItem(int viewType, LibPlaylist dto) {
        super(viewType);
        if (dto != null) {
            logTrackInfoV2 = dto.getLogTrackInfo();
            parentingAlbumTitle = dto.getTitle();
            parentingAlbumDes = dto.getDes();
            audios = dto.getAudioList();
            if (audios != null && !audios.isEmpty()) {
                currentAudio = audios.get(0);
                if (currentAudio != null){
                    // A null audio id becomes 0, so updatePlayAudio can later match this audio
                    // only by its real non-null id.
                    playAudioId = currentAudio.getId() == null ? 0 : currentAudio.getId().intValue();
                }
            }
            if (dto.getLibAlbumId() != null){
                albumId = dto.getLibAlbumId();
            }
            innerUrl = dto.getUrl();
            picture = dto.getPicture();
            // Without a picture string picFileItem stays null, so views must check it before use.
            if (picture != null){
                picFileItem = new com.dw.btime.base_library.base.FileItem(viewType, 0, 2, key);
                picFileItem.isAvatar = false;
                picFileItem.isSquare = false;
                picFileItem.setData(picture);
            }
        }
    }
}
