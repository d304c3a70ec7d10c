/*
 * Defines dotted string keys, one per feature module, such as personal center points, the baby
 * tab, instant messaging, community posting, events, AI story binding, mall sections and growth
 * video. The class has no methods or state. Each key is compared as an exact string, so changing a
 * value changes every comparison made against it.
 */
package com.dw.btime.dto.commons;

/**
 *	服务模块；
 * 	用于标记某个功能模块的开启/关闭
 */
public class IModules {
	/**
	 * 模块类型，个人中心积分
	 */
	public static final String MODULE_MORE_INTEGRAL = "more.integral";
	/**
	 * 模块类型，个人中心推荐
	 */
	public static final String MODULE_MORE_RECOMMEND= "more.recommend";

	/**
	 * 模块类型，宝宝tab
	 */
	public static final String MODULE_PT_BABY_TAB = "pt.baby.tab";
	/**
	 * 模块类型，更多-应用
	 */
	public static final String MODULE_APPS = "more.apps";
	/**
	 * 模块；即时消息
	 */
	public static final String MODULE_IM = "im";
	/**
	 * 模块；随应用启动即时消息
	 */
	public static final String MODULE_IM_START_WITH_APP = "im.start.with.app";
	/**
	 * 模块；宝宝信息更新
	 */
	public static final String MODULE_BABY_UPDATE = "baby.update";
	/**
	 * 模块；宝宝合并
	 */
	public static final String MODULE_BABY_MERGE = "baby.merge";
	/**
	 * 模块；社区的发布功能
	 */
	public static final String MODULE_COMMUNITY_NEW_POST = "comm.new.post";
	/**
	 * 模块；育儿广告
	 */
	public static final String MODULE_YUER_AD = "yuer.ad";
	/**
	 * 模块；育儿活动
	 */
	public static final String MODULE_EVENT = "yuer.event";
	/**
	 * 模块；资源库搜索
	 */
	public static final String MODULE_LIB_SEARCH_ITEM = "lib.search.item";
    /**
     * 模块；主tab刷新
     */
    public static final String MODULE_MAIN_TAB_REFRESH = "main.tab.refresh";

	/**
	 * 模块；AI故事机绑定
	 */
	public static final String MODULE_AISTORY_BIND = "aistory.bind";
	/**
	 * 模块；AI故事机绑定分享
	 */
	public static final String MODULE_AISTORY_BIND_SHARE = "aistory.bind.share";
	/**
	 * These two keys have no doc comment; like most keys here they follow a prefix.name pattern,
	 * and both end in v1.
	 */
	public static final String MODULE_TG_DAZONGDP_V1 = "tg.dzdp.v1";
	public static final String MODULE_TL_BAOPAI_V1 = "tl.baipai.v1";
	/**
	 * 模块；麦麦
	 */
	public static final String MODULE_MAIMAI = "ml.maimai";
	/**
	 * 模块;商城精选
 	  */
   	public static final String MODULE_MALL_SALE_V4 = "mall.sale.v4";
	/**
	 * 模块;商城全球购
	 */
	public static final String MODULE_MALL_GOLABLE_V4 = "mall.golable.v4";
	/**
	 * A mall key with the same v4 suffix as the sale and global mall keys above.
	 */
	public static final String MODULE_MALL_MAMIYIN_V4 = "mall.mamiyin.v4";
	/**
	 * 模块;更多优品
	 */
	public static final String MODULE_TYPE_MORE_YOU_PIN = "more.youpin";
	/**
	 *模块；成长视频
	 */
	public final static String MODULE_VIDEO_CLIP = "video.clip";

}
