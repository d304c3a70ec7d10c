/*
 * Packs the options for opening the album picker into one Parcelable object so they can travel in
 * an Intent. The Parcel constructor reads every field in exactly the order writeToParcel writes
 * them, and CREATOR is what Android calls to rebuild an instance. Field initializers only affect
 * objects built with the no-arg constructor; after a parcel round trip every field holds the
 * written value.
 */
package com.dw.btime.mediapicker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AlbumIntentParam implements Parcelable {
    public int from;
    public long babyId;
    public long classId;
    //是否是贴纸遮罩图片选择
    public int stickerEditor;
    //是否是旋转/亮度图片选择
    public int singlePicEditor;
    //亮度视频选择宽
    public int displayWidth;
    //亮度视频选择高
    public int displayHeight;

    public String albumViewType;

    public int albumYear;
    public int albumMonth;
    //Q宝跳转到相册
    public int qbbJump;
    //默认进入相册页面后直接弹出选择照片或视频的dialog
    public int pick;
    //多选
    public int isMultSelect = 1;
//-------------最大允许选择数目相关-----------------
    //最多可选择的图片数目
    public int maxPhoto;
    //还可选择的图片数
    public int minPhoto;
    //选择的时候检查不超过最大张数
    public int checkMax;
    //多选的时候只选择当前babyid的照片或视频
    public int onlyOneBaby;
//-------------最大允许选择数目相关-------------------
    //头像选择
    public int chooseAvatar;
    public int showMallSelectDialog;

    /**
     * -1 is the fresh-instance default, kept apart from the 0 used by most other int fields.
     */
    public int mediaType = -1;
    public int lastStatusPos;
    public int lastAlbumPos;
    public int lastView;
    public int lastMediaType;
    public int lastYear;
    public int lastMonth;
    /**
     * Parcel writes a null list as absent and createStringArrayList reads it back as null, so
     * readers must handle null as well as empty.
     */
    public ArrayList<String> lastSelectedFile;


    //BB故事剪辑相关参数，start===========>
    public int bbstory;
    public int bbStorySingleReplace;
    /**
     * Starts at -1 so a fresh instance does not point at position 0.
     */
    public int bbstoryPhotoIndex = -1;
    public int bbstoryPreview;
    public int backBBStory = 0;

    public long templateId;
    public String fileClipJson;
    public int bbstoryType;
    //BB故事剪辑相关参数，end<===========

    public AlbumIntentParam() {
    }

    /**
     * Reads positionally: each read must match the type and position of its write in
     * writeToParcel, or every later field is misread. Here mediaType follows isMultSelect and
     * bbstoryType precedes templateId, unlike declaration order.
     */
    protected AlbumIntentParam(Parcel in) {
        from = in.readInt();
        babyId = in.readLong();
        classId = in.readLong();
        stickerEditor = in.readInt();
        singlePicEditor = in.readInt();
        displayWidth = in.readInt();
        displayHeight = in.readInt();
        albumViewType = in.readString();
        albumYear = in.readInt();
        albumMonth = in.readInt();
        qbbJump = in.readInt();
        pick = in.readInt();
        isMultSelect = in.readInt();
        mediaType = in.readInt();

        maxPhoto = in.readInt();
        minPhoto = in.readInt();
        checkMax = in.readInt();
        onlyOneBaby = in.readInt();
        chooseAvatar = in.readInt();
        showMallSelectDialog = in.readInt();

        lastStatusPos = in.readInt();
        lastAlbumPos = in.readInt();
        lastView = in.readInt();
        lastMediaType = in.readInt();
        lastYear = in.readInt();
        lastMonth = in.readInt();
        lastSelectedFile = in.createStringArrayList();

        bbstory = in.readInt();
        bbStorySingleReplace = in.readInt();
        bbstoryPhotoIndex = in.readInt();
        bbstoryPreview = in.readInt();
        backBBStory = in.readInt();
        bbstoryType = in.readInt();
        templateId = in.readLong();
        fileClipJson = in.readString();
    }

    /**
     * Adding a field means appending a write here and a read at the same position in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(from);
        dest.writeLong(babyId);
        dest.writeLong(classId);
        dest.writeInt(stickerEditor);
        dest.writeInt(singlePicEditor);
        dest.writeInt(displayWidth);
        dest.writeInt(displayHeight);
        dest.writeString(albumViewType);
        dest.writeInt(albumYear);
        dest.writeInt(albumMonth);
        dest.writeInt(qbbJump);
        dest.writeInt(pick);
        dest.writeInt(isMultSelect);
        dest.writeInt(mediaType);

        dest.writeInt(maxPhoto);
        dest.writeInt(minPhoto);
        dest.writeInt(checkMax);
        dest.writeInt(onlyOneBaby);
        dest.writeInt(chooseAvatar);
        dest.writeInt(showMallSelectDialog);

        dest.writeInt(lastStatusPos);
        dest.writeInt(lastAlbumPos);
        dest.writeInt(lastView);
        dest.writeInt(lastMediaType);
        dest.writeInt(lastYear);
        dest.writeInt(lastMonth);
        dest.writeStringList(lastSelectedFile);

        dest.writeInt(bbstory);
        dest.writeInt(bbStorySingleReplace);
        dest.writeInt(bbstoryPhotoIndex);
        dest.writeInt(bbstoryPreview);
        dest.writeInt(backBBStory);
        dest.writeInt(bbstoryType);
        dest.writeLong(templateId);
        dest.writeString(fileClipJson);
    }

    /**
     * 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlbumIntentParam> CREATOR = new Creator<AlbumIntentParam>() {
        @Override
        public AlbumIntentParam createFromParcel(Parcel in) {
            return new AlbumIntentParam(in);
        }

        @Override
        public AlbumIntentParam[] newArray(int size) {
            return new AlbumIntentParam[size];
        }
    };
}
