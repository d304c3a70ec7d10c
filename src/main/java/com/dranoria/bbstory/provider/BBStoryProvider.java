/*
 * Reads the BBStory version once from the BBStoryModule singleton when the class initializes.
 */
package com.dranoria.bbstory.provider;

import com.dranoria.bbstory.manager.BBStoryModule;

public class BBStoryProvider {
    private static final int bbStoryVersion = BBStoryModule.getInstance().getBBStroyVersion();
}
