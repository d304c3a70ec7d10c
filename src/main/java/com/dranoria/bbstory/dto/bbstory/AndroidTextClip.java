/*
 * Groups the AndroidText blocks of one clip with a type code, a start offset and a length. The
 * field comments describe the offset as a position within a larger set of files and texts. Offset
 * and length are independent boxed Integers with no range check, and no serialVersionUID is
 * declared.
 */
package com.dranoria.bbstory.dto.bbstory;

import java.io.Serializable;
import java.util.List;

public class AndroidTextClip implements Serializable{
    //    type                                        视频的类型
    private Integer type;
    //    file_startIndex : 这里指的是 文字集从CG所有图片的偏移量
    //    <text_fileStartIndex> 指的是 文字集从CG所有文字的偏移量
    private Integer fileStartIndex;
    /**
     * Together with fileStartIndex this marks a span. Read as a count, start 4 and length 3 covers
     * indexes 4, 5 and 6.
     */
    private Integer fileLength;
    //    text_splits                             需要配文的块
    private List<AndroidText> textList;

    public List<AndroidText> getTextList() {
        return textList;
    }

    public void setTextList(List<AndroidText> textList) {
        this.textList = textList;
    }

    public Integer getFileStartIndex() {
        return fileStartIndex;
    }

    public void setFileStartIndex(Integer fileStartIndex) {
        this.fileStartIndex = fileStartIndex;
    }

    public Integer getFileLength() {
        return fileLength;
    }

    public void setFileLength(Integer fileLength) {
        this.fileLength = fileLength;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
