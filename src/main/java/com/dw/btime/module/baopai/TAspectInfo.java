package com.dw.btime.module.baopai;

import java.util.List;

/**
 * The photo windows of a theme's frame (see {@link TMediaWindow}).
 */
public class TAspectInfo {
    public List<TMediaWindow> windowList;
}
