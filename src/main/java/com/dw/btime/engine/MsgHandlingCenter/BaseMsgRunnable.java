// @@SKELETON
package com.dw.btime.engine.MsgHandlingCenter;

public class BaseMsgRunnable {
}
