/*
 * Response that adds one poster page to the common fields of CommonRes; posterPage stays null
 * until it is set.
 */
package com.dw.btime.dto;

import com.dw.btime.dto.commons.CommonRes;

public class PhotoPosterDataRes extends CommonRes {
    public PhotoPosterPage getPosterPage() {
        return posterPage;
    }

    public void setPosterPage(PhotoPosterPage posterPage) {
        this.posterPage = posterPage;
    }

    private PhotoPosterPage posterPage;
}
