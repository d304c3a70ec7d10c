/*
 * Holds the shared constants of the file service: request paths for single, block and multipart
 * uploads and for file lookups, the status numbers a stored file moves through, and error codes in
 * the 6001–6023 range. Nothing here runs; other code reads these values, and the nested
 * FileDataStatus repeats the first three status numbers and adds two more deletion states.
 */
package com.dw.btime.dto.file;

public interface IFile {
    /**
     * Each String and int here is a compile-time constant, so Java copies its value into every
     * class that reads it; after a path or code changes, the classes that use it must be
     * recompiled too, or they keep the old value.
     */
    public static final String APIPATH_UPLOAD_SERVER_GET = "/file/upload/server/get"; // 上传文件的服务器
	public static final String APIPATH_UPLOAD = "/file/upload"; // 上传文件
    public static final String APIPATH_UPLOAD_RETURN_URL = "/file/upload/url"; // 上传文件，并返回文件URL
    public static final String APIPATH_ORG_FILE_GET = "/file/org/get"; // 获取organization 的文件信息
    public static final String APIPATH_COPY_FILE = "/file/copy/file";
    public static final String APIPATH_CONFIG_GET = "/file/config/get"; // 上传配置获取
    public static final String APIPATH_CONFIG_GET_BY_FARMID = "/file/config/get/by/farmId"; // 根据indexFarmId上传配置获取
    public static final String APIPATH_GET_FILETYPE = "/file/typeInfo/get";
    /**
     * The block-upload paths form a start, block and end group; the end comes in a plain form and
     * a syn form, each on its own path.
     */
    public static final String APIPATH_BLOCK_UPLOAD_START = "/file/block/upload/start"; // 文件分段上传开始
    public static final String APIPATH_BLOCK_UPLOAD = "/file/block/upload"; // 文件分段上传
    // 文件分段上传结束
    public static final String APIPATH_BLOCK_UPLOAD_END = "/file/block/upload/end";
    // 文件分段同步上传结束
    public static final String APIPATH_BLOCK_UPLOAD_SYN_END = "/file/block/upload/syn/end";

    /**
     * The multipart paths share no prefix: start is under /file/init/, parts go under
     * /file/multipart/, and the end is under /file/complete/, so a search by path prefix will not
     * find all three.
     */
    public static final String APIPATH_MULTIPART_BLOCK_UPLOAD_START = "/file/init/multipart/upload"; // 大文件上传开始
    public static final String APIPATH_MULTIPART_BLOCK_UPLOAD = "/file/multipart/upload/part"; // 大文件上传
    // 大文件上传结束
    public static final String APIPATH_MULTIPART_BLOCK_UPLOAD_END = "/file/complete/multipart/upload";

    /**
     * Values 0–2 match FileDataStatus.STATUS_CREATED, STATUS_UPLOADED and STATUS_DELETED; the
     * upload-failed value 3 has no match there.
     */
    public static final int FILE_STATUS_CREATED = 0; //文件已创建
    public static final int FILE_STATUS_UPLOADED = 1; //文件上传成功
    public static final int FILE_STATUS_DELETED = 2; //文件已删除
    public static final int FILE_STATUS_UPLOADFAILED = 3;

    /**
     * Error codes run without a gap from 6001 to 6023, so the next free code in this range is
     * 6024.
     */
    public static final int ERR_UPLOADFAILURE = 6001; // 上传文件失败
    public static final int ERR_CLOUDSPACE_FULL = 6002; // 云空间不足
    public static final int ERR_FILE_NOT_EXISTED = 6003; // 文件不存在
    public static final int ERR_UNSUPPORTED_FILETYPE = 6004; //不支持的文件类型
    public static final int ERR_FARM_NOT_EXISTED = 6005; //farm不存在
    public static final int ERR_UPLOAD_INVALID_FILE_TO_FARM = 6006; //无效的文件
    public static final int ERR_UPLOAD_FILE_TOO_SMALL = 6007; //上传文件太小
    public static final int ERR_UPLOAD_OSS_FAILURE = 6008; //oss的操作失败
    public static final int ERR_FILE_PARSE_IMAGE_ERROR = 6009; //解析图片文件错误
    public static final int ERR_BLOCK_FILE_NOT_EXISTED = 6010; // 分段上传的文件不存在
    public static final int ERR_BLOCK_FILE_ASSEMBL_FAILED = 6011; // 分段上传完毕时拼装异常
    public static final int ERR_THUMBNAIL_FILE_CREATE_FAILED = 6012; // 生成缩略图失败
    public static final int ERR_FILE_MD5_FAILURE = 6013; //文件MD5校验失败
    public static final int ERR_FILE_SIGN_FAILURE = 6014; //文件签名失败
    public static final int ERR_FILE_IVALID_DURATION = 6015; // 音频或者视频文件时长无效
    public static final int ERR_FILE_PARSE_VIDEO_ERROR = 6016; // 解析视频文件错误
    public static final int ERR_FILE_INVALID_LIVE_PHOTO = 6017; // 无效的大头贴文件
    public static final int ERR_MULTIPART_TRANS_FAILED = 6018; // 大文件托管失败
    public static final int ERR_FILE_UNZIP_FAILED = 6019; //解压文件失败
    public static final int ERR_FILE_SECRET_NOT_EQUAL = 6020; //续传失败
    public static final int ERR_FILE_PARSE_AUDIO_ERROR = 6021; //解析音频文件错误
    public static final int ERR_FILE_NEED_REGET_UPLOADER_SERVER = 6022; //需要重新获取上传服务器
    public static final int ERR_FILE_UPLOADER_AREA_INCORRECT = 6023; //端来源的的地区与上传接口地址所属的地区不同

    /**
     * Reuses 0, 1 and 2 from the outer status numbers and adds 10 and 12 for two further deletion
     * states, leaving 11 unused here.
     */
    public interface FileDataStatus {
        public static final int STATUS_CREATED = 0;
        public static final int STATUS_UPLOADED = 1;
        public static final int STATUS_DELETED = 2;
        public static final int STATUS_AC_DELETED = 10;
        public static final int STATUS_AUDIT_DELETED = 12;
    }
}
