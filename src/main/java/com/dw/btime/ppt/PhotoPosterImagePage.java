/*
 * ImagePage plus a tracking-log string, thumbnail content list and release text.
 */
package com.dw.btime.ppt;

import com.dw.btime.imagepage.ImagePage;

import java.util.List;

public class PhotoPosterImagePage extends ImagePage {
    public String logTrackInfo;
    public List<String> thumbContentList;
    public String releaseContent;
}
