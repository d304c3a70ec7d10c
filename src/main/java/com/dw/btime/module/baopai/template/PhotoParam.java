/*
 * Holds a photo's preview and original paths plus its filter and frame themes.
 */
package com.dw.btime.module.baopai.template;

public class PhotoParam {

    public String previewFile;
    public String originalFile;
    public ThemeDataNew filterData;
    public ThemeDataNew frameData;

}
