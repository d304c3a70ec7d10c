/*
 * Integer error codes grouped by numeric range, as the inline comments show: 2000s for accounts,
 * passwords and SNS binding, 3000s for group operations, 7000s for relationships and invitations,
 * 9000s for community replies, favorites and moderation, 14000s for goods, orders, addresses,
 * coupons and logistics, and 15000s for posts and topics. Each name stands for one distinct number
 * in this class, and several codes have Chinese comments with near-identical meanings but
 * different values.
 */
package com.dw.btime.config;

import com.dw.btime.engine.ErrorCode;

/**
 * The constants are not in numeric order: 3003 comes before 3002, 14104 before 14103, and the
 * 2000s appear as two separate runs. Search by value rather than by position when adding a code,
 * so that a new value does not collide with an existing one.
 */
public class ConfigErrorCode extends ErrorCode{

    //电子邮件已存在
    public static final int ERR_EMAIL_EXISTED = 2009;
    //手机号码已存在
    public static final int ERR_PHONENUMBER_EXISTED = 2012;
    //发送重置密码邮件失败
    public static final int ERR_SEND_RESET_PWD_EMAIL_FAILED = 2013;
    //重置密码发送手机验证码失败
    public static final int ERR_RESET_PWD_PHONE_FAILED = 2014;
    //帐号必填
    public static final int ERR_REQUIRED_ACCOUNT = 2015;
    //没有密码
    public static final int ERR_NO_PASSWORD = 2016;
    //账号已绑定
    public static final int ERR_SNS_HASBIND = 2017;
    //用户已绑定SNS
    public static final int ERR_USER_HASBIND_SNS = 2018;
    //尝试解绑唯一SNS
    public static final int ERR_TRY_UNBIND_UNIGUE_ACCOUNT = 2019;
    // 不是当前用户
    public static final int ERR_NOT_CURRENT_USER = 2020;
    //无效的Id
    public static final int ERR_INVALID_ACTID = 3003;
    //必须由群主进行操作
    public static final int ERR_MUST_OPERATED_BY_OWNER = 3002;
    //评论不能为空
    public static final int ERR_REPLY_IS_NOT_EMPTY = 9003;
    //已收藏
    public static final int ERR_ALREADY_IS_FAVORITE = 9004;
    //用户在黑名单中，流程中止
    public static final int ERR_USER_IS_BLACKED = 9005;
    /**
     * ERR_TOPIC_CANNOT_DELETE (9006) has no comment. It belongs to the 9000 block with the reply,
     * favorite, blacklist and silence codes, and it differs from ERR_POST_CANNOT_DELETE (15005) in
     * the posts block.
     */
    public static final int ERR_TOPIC_CANNOT_DELETE = 9006;
    //不能加入已经设置为精华的内容
    public static final int ERR_TOPIC_IS_SELECTED = 9007;
    //加入小组-该话题已经被加入
    public static final int ERR_TOPIC_IS_TOPED = 9008;
    //已经加入了最大数量的小组
    public static final int ERR_GROUP_HAS_ADDED = 9009;
    //禁言中
    public static final int ERR_USER_IS_SILENCED = 9010;
    //关系绑定已存在
    public static final int ERR_RELATIONSHIP_EXISTED = 7001;
    //关系绑定不存在
    public static final int ERR_RELATIONSHIP_NOT_EXISTED = 7002;
    //关系已绑定
    public static final int ERR_RELATIONSHIP_BINDED = 7003;
    // 密钥错误
    public static final int ERR_SECRET_INVALID = 7005;
    // 邀请码失效
    public static final int ERR_INVITATION_INVALID = 7006;
    //用户名错误
    public static final int ERR_INVALID_USERNAME = 2001;
    //密码错误
    public static final int ERR_INVALID_PASSWORD = 2002;
    //用户已存在
    public static final int ERR_USER_EXISTED = 2003;
    //Email地址错误
    public static final int ERR_INVALID_EMAIL = 2004;
    //手机号码错误
    public static final int ERR_INVALID_PHONENUMBER = 2005;
    //帐号错误
    public static final int ERR_INVALID_ACCOUNT = 2006;
    //用户名已存在
    public static final int ERR_USERNAME_EXISTED = 2007;
    //用户名违反规定
    public static final int ERR_USERNAME_ILLICIT = 2008;
    // 密码不正确
    public static final int ERR_PASSWORD_INCORRECT = 2011;
    // 商品不存在
    public static final int ERR_GOODS_IS_NOT_EXIT = 14001;
    // 订单不存在
    public static final int ERR_ORDER_IS_NOT_EXIT = 14002;
    // 交易不存在
    public static final int ERR_TRADE_IS_NOT_EXIT = 14003;
    // 交易无任何订单(额、商品)
    public static final int ERR_TRADE_NOT_HAS_ORDERS = 14004;
    // 地址不存在
    public static final int ERR_ADRESS_IS_NOT_EXIT = 14005;
    /**
     * ERR_PLACE_ORDER_ERROR (14006) has no comment. It sits between the missing-address code 14005
     * and the already-paid code 14007, and it is a different value from ERR_ORDER_PLACE_ERROR
     * (14012), whose name is nearly the same.
     */
    public static final int ERR_PLACE_ORDER_ERROR = 14006;
    // 订单已支付
    public static final int ERR_ORDER_HAS_PAY = 14007;
    // 订单追踪错误
    public static final int ERR_ORDER_TRACK_ERROR = 14008;
    // 订单收货错误
    public static final int ERR_ORDER_CONFIRM_ERROR = 14009;
    //没有查到订单详情
    public static final int ERR_ITEM_DETAIL_IS_NOT_EXIT = 14010;
    //收货地址已达上限
    public static final int ERR_ADRESS_LIST_HAS_FULL = 14011;
    //没有查到下单信息
    public static final int ERR_ORDER_PLACE_ERROR = 14012;
    //物品无效
    public static final int ERR_INVALID_GOODS = 14013;
    //操作物品时已经过期
    public static final int ERR_REJECT_EXPIRE = 14014;
    //物品无效
    public static final int ERR_INVALID_ITEM = 14015;
    //秒杀活动尚未开始
    public static final int ERR_SECKILL_IS_NOT_START = 14016;
    //秒杀活动已经结束
    public static final int ERR_SECKILL_IS_END = 14017;
    //订单已付款,不能删除
    public static final int ERR_ORDER_CANNOT_DELETED = 14018;
    //订单状态不能操作(订单正在去发货、发货中、已发货、已签收但是状态下)
    public static final int ERR_OEDER_SEND_GOODS_IN_OPERATE = 14019;
    //优惠券已经使用
    public static final int ERR_COUPON_HAS_USED = 14020;
    //优惠券不属于该用户
    public static final int ERR_COUPON_IS_NOT_OWNED = 14021;
    //优惠券已经领取
    public static final int ERR_COUPON_MODEL_HAS_ADDED = 14022;
    //领取优惠券失败
    public static final int ERR_COUPON_MODEL_ADD_ERROR = 14023;
    //优惠券库存不足
    public static final int ERR_COUPON_MODEL_IS_LACK = 14024;
    //优惠券找不到
    public static final int ERR_COUPON_MODEL_NOT_EXIT = 14025;
    //优惠券已结束使用
    public static final int ERR_COUPON_MODEL_HAS_OVERDUE = 14026;
    //优惠券还未到使用日期
    public static final int ERR_COUPON_MODEL_IS_EARLY = 14027;
    // 优惠券不允许领取
    public static final int ERR_COUPON_MODEL_NOT_ALLOWED = 14028;

    /**
     * 14040 opens a gap after the coupon codes that end at 14028. The logistics code 14050 and the
     * ID-card codes 14060 and 14061 follow at steps of about ten, so these values do not form a
     * continuous run.
     */
    public static final int ERR_FULL_REBATE_NOT_ALLOWED = 14040;
    //所传物流单号不存在
    public static final int ERR_LOGISTICS_CODE_NOT_EXIT = 14050;
    //shenfenzheng bu 存在
    public static final int ERR_IDCARD_NOT_EXIT = 14060;
    //shenfenzheng  错误
    public static final int ERR_IDCARD_IS_ERROR = 14061;
    //含有非法字符
    public static final int ERR_ADRESS_INFO_HAS_UNICODE = 14104;
    //订单商品数数量超出最大数量
    public static final int ERR_CART_GOODS_OVER = 14103;
    //商品已经评论
    public static final int ERR_ITEM_IS_LIKED = 14101;
    //物品已经评论
    public static final int ERR_GOODS_IS_COMMENTED = 14102;
    //已发表的帖子不能删除
    public static final int ERR_POST_CANNOT_DELETE = 15005;
    //所接的话题已经被关闭
    public static final int ERR_TOPIC_IS_CLOSE = 15006;

}
