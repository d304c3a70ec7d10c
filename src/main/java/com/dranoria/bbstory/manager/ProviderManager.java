package com.dranoria.bbstory.manager;

import android.app.Activity;
import android.content.Context;

import com.dw.baby.dto.BabyData;
import com.dw.router.QbbRouter;
import com.dw.router.obj.RouteUrl;
import com.dranoria.bbstory.dto.bbstory.FileClip;

import java.util.List;

public class ProviderManager {
    public static void sendVideoEditDone(Context context,String bbstoryPath,int resultType,int videoType){
        Integer result = QbbRouter
                .with(context)
                .build("qbb6url://app/provider/bbstroy")
                .forProvider()
                .callMethod(context,"sendVideoEditDone",Integer.class,bbstoryPath,resultType,videoType);

    }

    /**
     * Returns the provider's result as it comes, with no default put in its place.
     */
    public static BabyData getBabyData(Context context,long babyId){
        BabyData babyData = QbbRouter.with(context)
                .build("qbb6url://app/provider/bbstroy")
                .forProvider()
                .callMethod(context,"getBabyData",BabyData.class,babyId);
        return babyData;
    }

    /**
     * The activity goes both as the context of the call and as the second method argument, right
     * after isSetRelativeTime.
     */
    public static void jumpToTimeline(Activity activity,boolean isSetRelativeTime,long createTime){
        Integer result = QbbRouter
                .with(activity)
                .build("qbb6url://app/provider/bbstroy")
                .forProvider()
                .callMethod(activity,"jumpToTimeline",Integer.class,// 抽象方法对应的返回类型
                        isSetRelativeTime,activity,createTime);

    }

    /**
     * The activity is passed again as the first method argument, ahead of the twelve options. Only
     * a result of 0 gives true; null or any other value gives false.
     */
    public static boolean selectPhotosFromCloudAlbum(Activity activity, boolean showCamera, long fetchConditions,
                                                     int maxNumber, int minNumber, int selectType, boolean showVideo,
                                                     int maxSize, boolean isBbstory, int selectNum, long createTime,
                                                     boolean ignoreFileTypeCheck, int fromTimeLineOption){
        Integer result = QbbRouter
                .with(activity)
                .build("qbb6url://app/provider/bbstroy")
                .forProvider().callMethod(activity,"select_photo_from_cloud_album",Integer.class,
                        activity, showCamera,fetchConditions,maxNumber,minNumber,selectType,showVideo,
                        maxSize, isBbstory, selectNum, createTime,ignoreFileTypeCheck, fromTimeLineOption);

        if (result == null){
            return false;
        }
        return result.intValue() == 0;
    }

    /**
     * Calls the provider method named jumpToAlbum; as in the other overload, only a result of
     * exactly 0 gives true.
     */
    public static boolean selectPhotosFromCloudAlbum(Activity activity, int from, long createTime, int max_num, int max_num_per_photo, long album_timing,
                                   int album_bbstory4, List<FileClip> editPredata, int templateId){
        Integer result = QbbRouter.with(activity)
                .build("qbb6url://app/provider/bbstroy")
                .forProvider()
                .callMethod(activity,
                        "jumpToAlbum",
                        Integer.class,
                        activity,
                        from,createTime,max_num,max_num_per_photo,album_timing,album_bbstory4,editPredata,templateId);
        if (result == null){
            return false;
        }
        return result.intValue() == 0;
    }

    /**
     * Sets fixed extras: is_bbstory and from_bbstory_create are true, action_type is 1, video_mode
     * is 6, and the start and end positions are 0. content fills both file_name and ori_filename,
     * and filedate is the time of the call in milliseconds. Returns what go(from) reports.
     */
    public static boolean jumpToAddBabyRecorder(Context context,int from, long current_template_id, long bid, String bbstory_from, int MovieVideoW, int MovieVideoH,
                                                String content,int duration,int thumbNailPos,long startTime,int sBbstoryType,String logType) {
        RouteUrl.Builder builder = new RouteUrl.Builder("qbb6url://activity/baby/add/record");

        builder.withLong("current_template_id", current_template_id)
                .withLong("bid", bid)
                .withString("bbstory_from", bbstory_from)
                .withInt("width", MovieVideoW).withInt("height", MovieVideoH).withString("file_name", content)
                .withBoolean("is_bbstory", true).withBoolean("from_bbstory_create", true)
                .withString("ori_filename",content)
                .withLong("filedate", System.currentTimeMillis())
                .withInt("action_type", 1).withInt("video_mode", 6)
                .withInt("video_start_pos", 0)
                .withInt("video_end_pos", 0)
                .withInt("video_duration", duration)
                .withInt("video_thumb_pos", thumbNailPos)
                .withLong("bbstroy_timing", startTime)
                .withInt("bbstory_type", sBbstoryType)
                .withString("extra_bbstory_logtrack_info", logType);

        RouteUrl routeUrl = builder.build();
        return QbbRouter.with(context).setRouteUrl(routeUrl).go(from);

    }


    /**
     * The positional order name, bb, createTime, refer, masterId, type, content, flag,
     * singleEditControl must line up with the parameters of the provider method.
     */
    public static void newActivityDirect(Context context,String name,long bb,long createTime,String refer,long masterId,int type,String content,int flag, String singleEditControl){
        Integer result = QbbRouter
                .with(context)
                .build("qbb6url://app/provider/bbstroy")
                .forProvider()
                .callMethod(context,"newActivityDirect",Integer.class,// 抽象方法对应的返回类型
                        name,bb,createTime,refer,masterId,type,content,flag,singleEditControl);

    }

    /**
     * Passes no arguments beyond the activity and ignores the Integer result.
     */
    public static void pauseBBMusic(Activity activity){
        Integer result = QbbRouter
                .with(activity)
                .build("qbb6url://app/provider/bbstroy")
                .forProvider()
                .callMethod(activity,"pause_bbmusic",Integer.class);// 抽象方法对应的返回类型

    }
}
