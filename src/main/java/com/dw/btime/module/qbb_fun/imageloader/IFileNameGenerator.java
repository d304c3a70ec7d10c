package com.dw.btime.module.qbb_fun.imageloader;

/**
 * Maps an image URI to a cache file name. Equal URIs should give equal names.
 */
public interface IFileNameGenerator {
    /**
     * Generates unique file name for image defined by {@code imageUri}
     *
     * @param imageUri main uri
     * @return Unique file name
     */
    String generator(String imageUri);
}
