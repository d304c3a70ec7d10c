package com.dw.btime.engine.uploadlog;

/**
 * Step keys for UploadLog, stored as strings because they become JSON keys. Underscores mark
 * sub-steps, e.g. "3_3_7_1" belongs to "3_3_7". Each value must be unique: two steps with the same
 * key would overwrite each other's entry in one log.
 */
public interface UploadStep {
    // 初始化
    String step_0 = "0";
    // 选图
    String step_1 = "1";
    // jpg 图片
    String step_1_1 = "1_1";
    // png 图片
    String step_1_2 = "1_2";
    // gif 图片
    String step_1_3 = "1_3";
    // webp 图片
    String step_1_4 = "1_4";
    // live 图片
    String step_1_5 = "1_5";
    // 视频
    String step_1_6 = "1_6";
    // 选图后处理
    String step_2 = "2";
    // tag 协议上传
    String step_2_1 = "2_1";
    // 加水印
    String step_2_2 = "2_2";
    String step_2_3 = "2_3";
    // JPG 转 JPEG
    String step_2_4 = "2_4";
    // 生成阿里裁剪链接
    String step_2_5 = "2_5";
    // 复制图片到指定目录
    String step_2_6 = "2_6";
    // 保存图片的尺寸信息
    String step_2_7 = "2_7";
    // 图片裁剪
    String step_2_8 = "2_8";
    // 校验视频
    String step_2_9 = "2_9";
    /**
     * Steps 2_10 to 2_15 continue the step 2 numbering without their own notes.
     */
    String step_2_10 = "2_10";
    String step_2_11 = "2_11";
    String step_2_12 = "2_12";
    String step_2_13 = "2_13";
    String step_2_14 = "2_14";
    String step_2_15 = "2_15";
    // picUrl 上传
    String step_3 = "3";
    // 上传文件
    String step_3_1 = "3_1";
    // 提取预览链接
    String step_3_2 = "3_2";
    // 大小尺寸
    String step_3_3 = "3_3";
    // 匹配指定尺寸图片
    String step_3_3_1 = "3_3_1";
    /**
     * Sub-steps of step_3_3. They share its "3_3_" prefix.
     */
    String step_3_3_2 = "3_3_2";
    String step_3_3_3 = "3_3_3";
    String step_3_3_4 = "3_3_4";
    String step_3_3_5 = "3_3_5";
    String step_3_3_6 = "3_3_6";
    String step_3_3_7 = "3_3_7";
    // 获取阿里裁剪链接失败，取原图
    String step_3_3_7_1 = "3_3_7_1";
    // 成功获取到阿里裁剪链接
    String step_3_3_7_2 = "3_3_7_2";
    // 前端生成缩略图
    String step_3_3_8 = "3_3_8";
    // 匹配
    String step_3_3_9 = "3_3_9";
    // 提取jpegUrl
    String step_3_4 = "3_4";
    // 提取本地preJpgPath
    String step_3_5 = "3_5";
    // 上传 preJpg
    String step_3_6 = "3_6";
    // 提取 preJpegUrl
    String step_3_7 = "3_7";
    // 上传 preWebp
    String step_3_8 = "3_8";
    // 提取 preWebpUrl
    String step_3_9 = "3_9";
    // 上传 gifUrl
    String step_3_10 = "3_10";
    // 上传 webpUrl
    String step_3_11 = "3_11";
    // 上传 preGifUrl
    String step_3_12 = "3_12";
    // 老视频转码获取新视频
    String step_3_13 = "3_13";
    // 完成老视频转码
    String step_3_14 = "3_14";
    // 上传老视频
    String step_3_15 = "3_15";
    // 提取老视频url
    String step_3_16 = "3_16";
    // 上传新视频
    String step_3_17 = "3_17";
    // 获取新视频url
    String step_3_18 = "3_18";
    // 生成新的jpg预览图
    String step_3_19 = "3_19";
    // 上传预览图
    String step_3_20 = "3_20";
    // 获取预览图url
    String step_3_21 = "3_21";
    // 生成小的预览图
    String step_3_22 = "3_22";
    // 上传小预览图
    String step_3_23 = "3_23";
    // 提取小预览图url
    String step_3_24 = "3_24";
    // 读取视频信息
    String step_3_25 = "3_25";
    // 读取视频宽，高，是否有音频，时长
    String step_3_26 = "3_26";
    /**
     * These keys continue the step 3 numbering.
     */
    String step_3_27 = "3_27";
    String step_3_28 = "3_28";
    String step_3_29 = "3_29";
    // 编辑刷新后写信息保存到本地，等待处理动作，如加水印
    String step_3_30 = "3_30";
    // 上传视频时，同时上传视频大小，大小尺寸信息和预览图
    String step_3_31 = "3_31";
    // 再次处理someUrl
    String step_3_32 = "3_32";
    // ueditor : removeQueue 删除待上传队列任务
    String step_3_33 = "3_33";
    // 判断上传是否成功
    String step_3_34 = "3_34";
    // 步骤3内，某一任务失败
    String step_3_35 = "3_35";
    // ueditor : width 判断不支持的图片 （webp， avif）
    String step_3_1000 = "3_1000";
    // ueditor : timeout 普通图片上传立即失败
    String step_3_1001 = "3_1001";
    // ueditor : queueSizeLimit 图片待上传队列数超过限定值
    String step_3_1002 = "3_1002";
    // ueditor : expect 没有读取到有效数据
    String step_3_1003 = "3_1003";
    // 创建Activity. 上传完成后
    String step_4 = "4";
    // fileId。 json.fileId fid 为空
    String step_4_1 = "4_1";
    // activityFrom。 activityData 为空； 调用 CommunityUtils.toActivityOrShare 失败， activityFrom notCreateSuccess :1 成功为1；
    String step_4_2 = "4_2";
    // Activity not null。 创建Activity失败等类型，返回null
    String step_4_3 = "4_3";
    // 创建Activity正常接口返回，result 不为 0
    String step_4_4 = "4_4";
    // 创建Activity异常
    String step_4_5 = "4_5";
}
