// @@SKELETON
package com.dw.btime;

public class BabyListOverlayHelper {
    public interface MergeBabyCallback {
    }
}
