/*
 * Response wrapping one HDThemeAlbumListData object with the fields inherited from CommonRes.
 */
package com.dw.btime.dto.hardware.theme;

import com.dw.btime.dto.commons.CommonRes;

public class HDThemeAlbumListRes extends CommonRes {

    /**
     * Fixed serialVersionUID for Java serialization of this response.
     */
    private static final long serialVersionUID = -5642751913025805261L;
    private HDThemeAlbumListData data;

    public HDThemeAlbumListData getData() {
        return data;
    }

    public void setData(HDThemeAlbumListData data) {
        this.data = data;
    }
}
