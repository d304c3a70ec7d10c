/*
 * Pairs a FileClip with an image URL string in two public, mutable fields set by the constructor.
 */
package com.dranoria.bbstory.struct;

import com.dranoria.bbstory.dto.bbstory.FileClip;

public class FileClipWithUrl {
    public FileClipWithUrl(FileClip fileClip, String imgUrl) {
        this.fileClip = fileClip;
        this.imgUrl = imgUrl;
    }

    public FileClip fileClip;
    public String imgUrl;

}
