package com.dw.btime.share;

/**
 * Plain holder with no defaults: all strings start null and isMinPro false. showIcon is a String,
 * not a boolean.
 */
public class ShareItem {
    public String title;//标题
    public String summary;//摘要
    public String imgurl;//图片地址
    public String weburl;//跳转地址
    public String extInfo;//附加字段
    public String dstImgUrl;//社区分享用的图片
    public String from;//跳转入口
    public String shareTo;//分享去路
    public String shareFrom;//分享入口
    public String type;//应用类型
    public String minProUserName;//小程序 username
    public String minProPath;//小程序path
    public boolean isMinPro;//是否是小程序
    public String trackid;//统计id
    public String cbfun;//回调接口
    public String module;
    public String scene;
    public String showIcon;//是否展示图标
    public String innerTitle;//分享给站内亲友标题
    public String innerUrl; //分享给站内亲友链接
    public String textcontent;


}
