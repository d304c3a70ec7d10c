// @@SKELETON
package com.dw.btime.engine;

public class ImMgr {
}
