package com.dw.btime.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.AppDriver;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.OriginFileActivity;
import com.dw.btime.R;
import com.dw.btime.addrecorder.AddBabyRecorder;
import com.dw.btime.album.AlbumActivity;
import com.dw.btime.album.AlbumLinePhotoHolder;
import com.dw.btime.album.help.CellItem;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.fragment.holder.BabyListHolder;
import com.dw.btime.media.camera.CameraCompatActivity;
import com.dw.btime.mediapicker.AlbumIntentParam;
import com.dw.btime.mediapicker.MediaPickerHandler;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.dto.timelinetip.AuthoringVlogTip;
import com.dw.btime.dto.overlay.AdOverlayImg;
import com.dw.btime.dto.overlay.OptAdOverlay;
import com.dw.btime.dto.timelinetip.TipResourceData;
import com.dw.btime.timelinetip.TimeLineVLogActivity;
import localserver.Area;
import localserver.TimelineTipArea;
import com.dw.btime.media.largeview.AlbumAutoPlayLargeViewActivity;
import com.dw.btime.media.largeview.TimelineLargeViewActivity;
import com.dw.btime.module.baopai.photoeffect.PhotoEffectActivity;
import com.dw.btime.util.language.DateConverter;
import com.dw.core.utils.GsonUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import libcore.content.type.MimeMap;
import localserver.ApiServer;

/** Jobs 15-17 and 22: the cloud album, the large view and video play, the media picker and camera, timeline tips and face detection. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AlbumCameraJobsTest.SceneCamera.class)
public class AlbumCameraJobsTest {
    private static final long DAY = 24 * 3600000L;
    private static ApiServer server;
    private static long uid;
    private static long bid;
    /** a second baby, whose album only the album job fills */
    private static long albumBid;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer();
        uid = server.users.addUser(AppDriver.PHONE, AppDriver.PASSWORD, "Test parent");
        bid = server.babies.addBaby(uid, "Mia", new Date(System.currentTimeMillis() - 400 * DAY), "f");
        albumBid = server.babies.addBaby(uid, "Leo", new Date(System.currentTimeMillis() - 500 * DAY), "m");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** the screens a test leaves open are closed, as the system would */
    @After
    public void closeScreens() {
        AppDriver.closeAll();
    }

    /** the device: on Wi-Fi, its media store, its shared storage mounted with room to spare; the native runtime's classes made on the main thread */
    @Before
    public void device() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MimeMap mimes = MimeMap.getDefault().buildUpon().addMimeMapping("?image/jpg", "?jpg").build();
        MimeMap.setDefaultSupplier(() -> mimes); // a phone's media store takes the image/jpg the app saves photos as; Robolectric's takes only types its table knows
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
    }

    /** Job 15: the timeline's album shows the server's photo counts by month with covers from the file server; a month shows its photos. */
    @Test
    public void cloudAlbum() {
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.MONTH, -2);
        FileData red = server.files.put(jpeg(Color.RED), ".jpg");
        FileData blue = server.files.put(jpeg(Color.BLUE), ".jpg");
        server.actis.addMedia(albumBid, uid, "garden", new Date(), red, blue);
        server.actis.addMedia(albumBid, uid, "snow", earlier.getTime(), server.files.put(jpeg(Color.GREEN), ".jpg"));
        server.actis.addText(albumBid, uid, "no photos", new Date());

        MainHomeTabActivity main = (MainHomeTabActivity) openTimeline("Leo").getContext();
        AppDriver.await(() -> main.findViewById(R.id.album_view) != null);
        AppDriver.tap(main.findViewById(R.id.album_view));
        AlbumActivity album = AppDriver.follow(main, AlbumActivity.class);
        RecyclerView statis = album.findViewById(R.id.album_list_view);
        AppDriver.await(() -> rowOrNull(statis, h -> h.itemView.findViewById(R.id.month) != null) != null);
        View total = row(statis, h -> AppDriver.find(h.itemView, album.getString(R.string.album_all_photo)) != null);
        assertTrue(AppDriver.find(total, CellItem.getMediaInfo(album, 3, 0, 0)) != null);
        List<String> expected = Arrays.asList(DateConverter.formatMonth(Calendar.getInstance().get(Calendar.MONTH) + 1), CellItem.getMediaInfo(album, 2, 0, 0),
                DateConverter.formatMonth(earlier.get(Calendar.MONTH) + 1), CellItem.getMediaInfo(album, 1, 0, 0));
        List<String> months = new ArrayList<>(); // each month row's name and numbers, as read
        List<Integer> covers = new ArrayList<>();
        for (int i = 0; i < statis.getAdapter().getItemCount(); i++) {
            View month = rowOrNull(statis, i, h -> h.itemView.findViewById(R.id.month) != null);
            if (month != null) {
                for (String text : AppDriver.look(album)) {
                    if (expected.contains(text) && AppDriver.find(month, text) != null) {
                        months.add(text);
                    }
                }
                AppDriver.await(() -> color(month.findViewById(R.id.thumbnail)) != 0);
                covers.add(color(month.findViewById(R.id.thumbnail)));
            }
        }
        assertEquals(expected, months);
        assertEquals(Arrays.asList(Color.RED, Color.GREEN), covers);

        AppDriver.tap(row(statis, h -> h.itemView.findViewById(R.id.month) != null));
        RecyclerView grid = album.findViewById(R.id.album_recycler_view);
        AppDriver.await(() -> rowOrNull(grid, h -> h instanceof AlbumLinePhotoHolder) != null);
        View line = row(grid, h -> h instanceof AlbumLinePhotoHolder);
        AppDriver.await(() -> color(line.findViewById(R.id.line_photo).findViewById(R.id.thumbnail)) != 0
                && color(line.findViewById(R.id.line_photo1).findViewById(R.id.thumbnail)) != 0);
        assertEquals(Color.RED, color(line.findViewById(R.id.line_photo).findViewById(R.id.thumbnail)));
        assertEquals(Color.BLUE, color(line.findViewById(R.id.line_photo1).findViewById(R.id.thumbnail)));
        assertEquals(View.GONE, line.findViewById(R.id.line_photo2).getVisibility());
        AppDriver.look(album);
        album.finish();
    }

    /** the media picker's handler, made on a screen, opens the cloud album there to pick one video of the baby */
    @Test
    public void pickerHandlerOpensTheCloudAlbumForAVideo() {
        MainHomeTabActivity main = AppDriver.signIn(AppDriver.PHONE, AppDriver.PASSWORD);
        new MediaPickerHandler(main).selectVideoFromCloudAlbum(albumBid);
        Intent pick = AppDriver.nextStarted(main);
        AlbumIntentParam param = pick.getParcelableExtra(MediaPickerHandler.ALBUM_INTENT_PARAM);
        assertEquals(albumBid, param.babyId);
        assertEquals(2, param.mediaType);
        assertEquals(1, param.maxPhoto);
    }

    /** Job 16: a card's photo opens the large view from the file server and is saved to the media store; a video plays in the large view, its original is fetched (/file/org/get), saved and played in VideoPlayActivity. */
    @Test
    public void largeViewAndVideo() throws Exception {
        byte[] photo = jpeg(Color.YELLOW);
        byte[] video = mp4(25);
        server.actis.addMedia(bid, uid, "beach", new Date(), server.files.put(photo, ".jpg"));
        server.actis.addMedia(bid, uid, "swim", new Date(System.currentTimeMillis() - 3600000L), server.files.put(video, ".mp4"));
        RecyclerView timeline = openTimeline();
        MainHomeTabActivity main = (MainHomeTabActivity) timeline.getContext();
        AppDriver.await(() -> rowOrNull(timeline, h -> AppDriver.find(h.itemView, "swim") != null) != null);

        AppDriver.tap(row(timeline, h -> AppDriver.find(h.itemView, "beach") != null).findViewById(R.id.iv_thumb_0));
        TimelineLargeViewActivity large = AppDriver.follow(main, TimelineLargeViewActivity.class);
        ImageView shown = large.findViewById(R.id.image);
        AppDriver.await(() -> color(shown) == Color.YELLOW);
        AppDriver.look(large);
        AppDriver.tap(large.findViewById(R.id.btn_more));
        shareAction(large.getString(R.string.str_share_v2_action_download));
        AppDriver.await(() -> saved(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo));
        AppDriver.tap(large.findViewById(R.id.btn_more));
        shareAction(large.getString(R.string.str_share_v2_action_collect)); // the photo becomes one of the baby's favorites
        AppDriver.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.invite_btn) != null);
        View notice = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(AppDriver.look(notice, "FavoriteNotice").contains(large.getString(R.string.favorite_add)));
        AppDriver.tap(notice.findViewById(R.id.invite_btn));
        large.finish();
        String count = CellItem.getMediaInfo(main, 1, 0, 0);
        AppDriver.tap(row(timeline, h -> h.itemView.findViewById(R.id.album_view) != null).findViewById(R.id.album_view));
        AlbumActivity album = AppDriver.follow(main, AlbumActivity.class);
        RecyclerView statis = album.findViewById(R.id.album_list_view);
        Predicate<RecyclerView.ViewHolder> favorites = h -> AppDriver.find(h.itemView, main.getString(R.string.favorite)) != null;
        AppDriver.await(() -> rowOrNull(statis, favorites) != null); // the album's favorites row, with their number
        assertTrue(AppDriver.look(album).contains(count) && AppDriver.find(row(statis, favorites), count) != null);
        AppDriver.tap(row(statis, favorites)); // there the photo is taken out of the favorites again
        RecyclerView grid = album.findViewById(R.id.album_recycler_view);
        AppDriver.await(() -> rowOrNull(grid, h -> h instanceof AlbumLinePhotoHolder) != null);
        AppDriver.tap(row(grid, h -> h instanceof AlbumLinePhotoHolder).findViewById(R.id.line_photo));
        AlbumAutoPlayLargeViewActivity favorite = AppDriver.follow(album, AlbumAutoPlayLargeViewActivity.class);
        AppDriver.tap(favorite.findViewById(R.id.btn_more));
        shareAction(favorite.getString(R.string.str_share_v2_action_cancel_collect));
        AppDriver.await(() -> rowOrNull(grid, h -> h instanceof AlbumLinePhotoHolder) == null);
        AppDriver.look(album);
        AppDriver.close(favorite, album);

        View swim = row(timeline, h -> AppDriver.find(h.itemView, "swim") != null);
        AppDriver.look(main);
        Rect thumb = AppDriver.seenWhole(swim.findViewById(R.id.acti_image)), play = AppDriver.seenWhole(swim.findViewById(R.id.video_play_view));
        assertTrue(play.width() < thumb.width() && thumb.centerX() == play.centerX() && thumb.centerY() == play.centerY()); // the play button on the photo's middle
        AppDriver.tap(swim.findViewById(R.id.video_play_view));
        TimelineLargeViewActivity videoView = AppDriver.follow(main, TimelineLargeViewActivity.class);
        View played = videoView.findViewById(R.id.tv_current_time);
        AppDriver.await(() -> played.isShown() && AppDriver.find(played, "00:00") == null); // ExoPlayer plays the file from the farm
        AppDriver.look(videoView);
        AppDriver.tap(videoView.findViewById(R.id.btn_more));
        shareAction(videoView.getString(R.string.str_share_v2_action_origin_video));
        OriginFileActivity original = AppDriver.follow(videoView, OriginFileActivity.class);
        AppDriver.await(() -> original.findViewById(R.id.video_icon).getVisibility() == View.VISIBLE);
        AppDriver.look(original);
        AppDriver.tap(original.findViewById(R.id.tv_down));
        AppDriver.await(() -> saved(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video));

        AppDriver.tap(original.findViewById(R.id.video_icon));
        VideoPlayActivity player = AppDriver.follow(original, VideoPlayActivity.class);
        View position = player.findViewById(R.id.tv_current_time);
        AppDriver.await(() -> position.isShown() && AppDriver.find(position, "00:00") == null // playing: its times are set (they are empty before)
                && AppDriver.find(player.findViewById(R.id.tv_total_time), "00:03") != null);
        assertTrue(AppDriver.look(player).contains("00:03")); // the length: 2.5 s as the file says
        player.finish();
        original.finish();
        videoView.finish();
    }

    /** Job 17: the timeline's "take photos" opens the camera (the old camera path on the device's camera); the photo taken goes on to a new record. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void takePhotoToRecord() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
                ShadowCamcorderProfile.createProfile(10, CamcorderProfile.QUALITY_480P, MediaRecorder.OutputFormat.MPEG_4,
                        MediaRecorder.VideoEncoder.H264, 1000000, 30, 640, 480, MediaRecorder.AudioEncoder.AAC, 64000, 1, 44100));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MainHomeTabActivity main = (MainHomeTabActivity) openTimeline().getContext();
        AppDriver.tapTimelineCamera(main);
        AppDriver.idle();
        AppDriver.touch(main.findViewById(R.id.iv_take_photos));
        AppDriver.await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CameraCompatActivity.class.getName(), open.intent.getComponent().getClassName());
        CameraCompatActivity camera = Robolectric.buildActivity(CameraCompatActivity.class, open.intent).setup().get();
        AppDriver.await(() -> ShadowCamera.getLastOpenedCameraId() == 0 && camera.findViewById(R.id.shootview_camera).isShown());
        AppDriver.look(camera);
        tap(camera.findViewById(R.id.shootview_camera));
        AppDriver.await(() -> camera.findViewById(R.id.btn_camera_next).getVisibility() == View.VISIBLE);
        assertTrue(AppDriver.look(camera).contains("1/20")); // the photo's thumbnail and count, apart from Next
        assertFalse(Rect.intersects(AppDriver.seenWhole(camera.findViewById(R.id.layout_thumb)), AppDriver.seenWhole(camera.findViewById(R.id.btn_camera_next))));
        AppDriver.tap(camera.findViewById(R.id.btn_camera_next));
        Intent toEdit = AppDriver.nextStarted(camera); // a single photo goes through the photo editor first
        PhotoEffectActivity edit = Robolectric.buildActivity(PhotoEffectActivity.class, toEdit).setup().get();
        AppDriver.tap(edit.findViewById(R.id.tv_save_result));
        AppDriver.await(edit::isFinishing);
        shadowOf(camera).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        AppDriver.await(camera::isFinishing);
        shadowOf(main).receiveResult(open.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        AddBabyRecorder recorder = AppDriver.follow(main, AddBabyRecorder.class);
        ((EditText) recorder.findViewById(R.id.et_des)).setText("from the camera");
        AppDriver.look(recorder);
        AppDriver.tapText(recorder, recorder.getString(R.string.str_save));
        AppDriver.await(recorder::isFinishing);
        AppDriver.close(recorder); // as the system does: its onDestroy clears the text draft it keeps for the next record
        AppDriver.await(() -> server.actis.of(bid).stream().anyMatch(a -> "from the camera".equals(a.getDes())));
        Activity stored = server.actis.of(bid).stream().filter(a -> "from the camera".equals(a.getDes())).findFirst().get();
        assertEquals(1, stored.getItemList().size());
        FileData data = GsonUtil.createGson().fromJson(stored.getItemList().get(0).getData(), FileData.class);
        byte[] uploaded = server.files.files.get(data.getFid()).bytes;
        Bitmap photo = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        assertEquals(800 * 600, photo.getWidth() * photo.getHeight()); // the picture size the camera was set to
        int middle = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
        assertTrue(Color.red(middle) > 240 && Color.green(middle) < 16 && Color.blue(middle) > 240); // the scene
    }

    /** Job 22: the timeline shows the overlay and the vlog tip the server holds for the baby; the vlog plays and is saved (a copy of its file) as a new record. */
    @Test
    public void timelineVlogTip() {
        byte[] video = mp4(30);
        FileData vlogFile = server.files.put(video, ".mp4");
        AuthoringVlogTip vlog = new AuthoringVlogTip();
        vlog.setVlogId(Area.newId());
        vlog.setTitle("{babyName}'s week in a video");
        vlog.setButtonTitle("Watch");
        vlog.setDisplayPriority(90);
        vlog.setVlogType(1);
        TipResourceData resource = new TipResourceData();
        resource.setFid(vlogFile.getFid());
        resource.setSecret(vlogFile.getSecret());
        resource.setUrl(server.files.url(vlogFile));
        vlog.setResourceData(resource);
        server.tips.addTip(bid, TimelineTipArea.TYPE_VLOG, vlog, null);
        OptAdOverlay overlay = new OptAdOverlay(); // and a picture over the timeline
        overlay.setBid(bid);
        overlay.setAid(Area.newId());
        AdOverlayImg picture = new AdOverlayImg();
        picture.setImgData(server.files.url(server.files.put(jpeg(Color.CYAN), ".jpg")));
        picture.setWidth(200);
        picture.setHeight(150);
        overlay.setImgUrl(picture);
        server.tips.overlay = overlay;

        // the timeline asks for its tips and overlay as it opens: the overlay shows at once, the tips the next time
        MainHomeTabActivity first = (MainHomeTabActivity) openTimeline().getContext();
        AppDriver.await(() -> first.findViewById(R.id.iv_overlay) != null && first.findViewById(R.id.iv_overlay).isShown());
        assertEquals(Color.CYAN, color(first.findViewById(R.id.iv_overlay)));
        AppDriver.await(() -> BTEngine.singleton().getTimeLineTipMgr().getAuthoringVlogTip(bid) != null);
        MainHomeTabActivity main = (MainHomeTabActivity) openTimeline().getContext();
        AppDriver.await(() -> main.findViewById(R.id.tv_bbstory_invite_bar_title) != null
                && main.findViewById(R.id.tv_bbstory_invite_bar_title).isShown());
        assertTrue(AppDriver.look(main).containsAll(Arrays.asList("Mia's week in a video", "Watch")));
        AppDriver.tap(main.findViewById(R.id.img_bbstory_invite_bar_thumb));
        TimeLineVLogActivity player = AppDriver.follow(main, TimeLineVLogActivity.class);
        SeekBar played = player.findViewById(R.id.seek_bar);
        AppDriver.await(() -> played.getProgress() > 0); // ExoPlayer plays the vlog from the farm
        AppDriver.look(player);
        AppDriver.tap(player.findViewById(R.id.tv_save));
        AppDriver.await(player::isFinishing);
        // the record holds a copy of the vlog's file (then the vlog's type)
        Activity stored = server.actis.of(bid).stream().filter(a -> a.getItemList() != null && a.getItemList().stream().anyMatch(i -> i.getType() == 1002)).findFirst().get();
        FileData data = GsonUtil.createGson().fromJson(stored.getItemList().get(0).getData(), FileData.class);
        assertTrue(data.getFid() != vlogFile.getFid().longValue());
        assertTrue(Arrays.equals(video, server.files.files.get(data.getFid()).bytes));
    }

    /** the device's camera (Robolectric's, whose pictures are empty): it looks at a magenta scene and takes pictures at the size set */
    @Implements(Camera.class)
    public static class SceneCamera extends ShadowCamera {
        @RealObject
        private Camera real;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Camera.Size size = real.getParameters().getPictureSize();
            jpeg.onPictureTaken(jpeg(Color.MAGENTA, size.width, size.height), real);
        }
    }

    /** a tap in the middle of a view */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        AppDriver.idle();
    }

    /** whether a media store collection holds a file of these contents (written in full) */
    static boolean saved(Uri collection, byte[] content) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try (Cursor cursor = resolver.query(collection, new String[] {MediaStore.MediaColumns._ID}, null, null, null)) {
            while (cursor.moveToNext()) {
                try (InputStream in = resolver.openInputStream(ContentUris.withAppendedId(collection, cursor.getLong(0)))) {
                    if (Arrays.equals(content, in.readAllBytes())) {
                        return true;
                    }
                } catch (IOException e) {
                    // not written yet
                }
            }
        }
        return false;
    }

    /** taps the share bar's action that shows a title */
    static void shareAction(String title) {
        AppDriver.idle();
        View bar = ShadowDialog.getLatestDialog().findViewById(R.id.share_action_row_view);
        View action = (View) AppDriver.find(bar, title).getParent();
        bar.scrollTo(action.getLeft(), 0); // the row of actions scrolls sideways to it
        AppDriver.look(bar, "ShareBar");
        AppDriver.tap(action);
    }

    /** an MP4 as a camera leaves it: one H.263 video track, 176 x 144, of the given frames at 10 a second */
    static byte[] mp4(int frames) {
        byte[] frame = new byte[64];
        frame[2] = (byte) 0x80; // a picture start code
        byte[] ftyp = box("ftyp", "isom".getBytes(), ints(0x200), "isommp41".getBytes());
        int mdatStart = ftyp.length + 8;
        byte[] mdat = new byte[frames * frame.length];
        int[] sizes = new int[frames];
        for (int i = 0; i < frames; i++) {
            System.arraycopy(frame, 0, mdat, i * frame.length, frame.length);
            sizes[i] = frame.length;
        }
        byte[] matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);
        byte[] sampleEntry = box("s263", new byte[6], shorts(1, 0, 0), new byte[12], shorts(176, 144), ints(0x480000, 0x480000, 0),
                shorts(1), new byte[32], shorts(0x18, -1), box("d263", new byte[] {'q', 'b', 'b', '6', 0, 10, 0}));
        byte[] stbl = box("stbl", box("stsd", ints(0, 1), sampleEntry), box("stts", ints(0, 1, frames, 1)),
                box("stsc", ints(0, 1, 1, frames, 1)), box("stsz", ints(0, 0, frames), ints(sizes)), box("stco", ints(0, 1, mdatStart)));
        byte[] minf = box("minf", box("vmhd", ints(1), new byte[8]), box("dinf", box("dref", ints(0, 1), box("url ", ints(1)))), stbl);
        byte[] mdia = box("mdia", box("mdhd", ints(0, 0, 0, 10, frames), shorts(0x55c4, 0)),
                box("hdlr", ints(0, 0), "vide".getBytes(), new byte[13]), minf);
        byte[] trak = box("trak", box("tkhd", ints(7, 0, 0, 1, 0, frames * 100, 0, 0, 0, 0), matrix, ints(176 << 16, 144 << 16)), mdia);
        byte[] moov = box("moov", box("mvhd", ints(0, 0, 0, 1000, frames * 100, 0x10000), shorts(0x100, 0), new byte[8], matrix, new byte[24], ints(2)), trak);
        return concat(ftyp, box("mdat", mdat), moov);
    }

    static byte[] box(String type, byte[]... parts) {
        byte[] body = concat(parts);
        return concat(ints(body.length + 8), type.getBytes(), body);
    }

    static byte[] ints(int... values) {
        java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate(values.length * 4);
        for (int v : values) {
            buffer.putInt(v);
        }
        return buffer.array();
    }

    static byte[] shorts(int... values) {
        java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate(values.length * 2);
        for (int v : values) {
            buffer.putShort((short) v);
        }
        return buffer.array();
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /** a JPEG of one colour (200 x 150 unless given) */
    static byte[] jpeg(int color) {
        return jpeg(color, 200, 150);
    }

    static byte[] jpeg(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** the colour at the middle of the picture an image view shows (0: none yet) */
    static int color(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Signs in (or comes back to the main tabs) and opens Mia's timeline; gives its list. */
    static RecyclerView openTimeline() {
        return openTimeline("Mia");
    }

    /** Signs in (or comes back to the main tabs) and opens the timeline of the baby of that name from the baby list; gives its list. */
    static RecyclerView openTimeline(String baby) {
        MainHomeTabActivity main = AppDriver.signIn(server);
        AppDriver.await(() -> BabyDataMgr.getInstance().getBaby(bid) != null && BabyDataMgr.getInstance().getBaby(albumBid) != null);
        if (main.isTimeTab()) { // the title bar's baby button goes back to the baby list
            AppDriver.tapText(main, main.getString(R.string.str_baby));
            AppDriver.idle();
        }
        RecyclerView babies = main.findViewById(R.id.babylist);
        AppDriver.await(() -> rowOrNull(babies, h -> h instanceof BabyListHolder && AppDriver.find(h.itemView, baby) != null) != null);
        AppDriver.tap(row(babies, h -> h instanceof BabyListHolder && AppDriver.find(h.itemView, baby) != null));
        AppDriver.await(() -> main.findViewById(R.id.timeline_list) != null && main.isTimeTab());
        AppDriver.look(main);
        return main.findViewById(R.id.timeline_list);
    }

    /** the first row of a list that a user scrolls to and finds by its holder */
    static View row(RecyclerView list, Predicate<RecyclerView.ViewHolder> which) {
        View row = rowOrNull(list, which);
        assertTrue("no such row", row != null);
        return row;
    }

    static View rowOrNull(RecyclerView list, Predicate<RecyclerView.ViewHolder> which) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            View row = rowOrNull(list, i, which);
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    /** the row at a position (scrolled to) if it is such a row */
    static View rowOrNull(RecyclerView list, int position, Predicate<RecyclerView.ViewHolder> which) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder != null && which.test(holder) ? holder.itemView : null;
    }
}
