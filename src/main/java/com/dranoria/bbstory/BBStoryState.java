/*
 * Static record of where BBStory was opened from; community is 1.
 */
package com.dranoria.bbstory;

public class BBStoryState {
    public static int currentFrom;
    /*
     * BBStory打开页面来源
     */
    public static final int FROM_COMMUNITY = 1;
}
