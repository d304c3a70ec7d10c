/*
 * Static shortcuts over the engine's getSpMgr() store that track which bids are still mid-creation
 * as family members: read the list, add a bid, remove a bid.
 */
package com.dw.btime.fragment;

import com.dw.btime.engine.BTEngine;

import java.util.List;

public class BabyListUtils {

    /**
     * 尝试获取正在创建的家庭成员数据
     */
    public static List<Long> getCreatRelativeList() {
        return BTEngine.singleton().getSpMgr().getCreateRelativeList();
    }

    /**
     * 更新正在创建的家庭成员数据
     */
    public static void updateCreatRelativeList(long bid) {
        BTEngine.singleton().getSpMgr().updateCreateRelativeList(bid);
    }

    /**
     * 去掉这个创建过程的bid
     */
    public static void removeCreateRelativeBid(long bid) {
        BTEngine.singleton().getSpMgr().removeCreateRelativeBid(bid);
    }


}
