package com.dw.babystory;

/**
 * story music info
 *
 <ul>
 <li>musicPath: music file path</li>
 <li>repeat: set true, story will auto repeat</li>
 </ul>
 */
public class TMusicInfo {
    /**
     * Used by both TStory.setMusic and TVEdit.setMusic, unchecked in Java.
     */
    public String musicPath;
    public boolean repeat;
}
