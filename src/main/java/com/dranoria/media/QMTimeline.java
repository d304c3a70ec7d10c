/*
 * Collects a theme, a music string and, in insertion order, photo sources and text paths;
 * QMProducer.setDataSource passes the whole object to native code.
 */
package com.dranoria.media;

import java.util.ArrayList;

public class QMTimeline {
    private String mTheme = null;
    private String mMusic = null;
    private ArrayList<QMPhotoInfo> mSources = new ArrayList<QMPhotoInfo>();
    private ArrayList<String> mTextPath = new ArrayList<String>();

    public void setTheme(String theme) {
        mTheme = theme;
    }

    public void insertSources(QMPhotoInfo source) {
        mSources.add(source);
    }

    public void insertText(String text_path) {
        mTextPath.add(text_path);
    }

    public void setMusic(String music) {
        mMusic = music;
    }

}
