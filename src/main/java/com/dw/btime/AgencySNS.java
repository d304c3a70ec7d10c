// @@SKELETON
package com.dw.btime;

public class AgencySNS {
    public interface onSnsLoginListener {
    }
    public interface onWechatPersonInfoGetListener {
    }
    public interface onWechatTokenGetListener {
    }
}
