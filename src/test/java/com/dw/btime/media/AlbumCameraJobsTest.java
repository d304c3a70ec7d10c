package com.dw.btime.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.AppDriver;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.R;
import com.dw.btime.album.AlbumActivity;
import com.dw.btime.album.AlbumLinePhotoHolder;
import com.dw.btime.album.help.CellItem;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.fragment.holder.BabyListHolder;
import com.dw.btime.util.language.DateConverter;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import localserver.ApiServer;

/** Jobs 15-17 and 22: the cloud album, the large view and video play, the media picker and camera, timeline tips and face detection. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumCameraJobsTest {
    private static final long DAY = 24 * 3600000L;
    private static ApiServer server;
    private static long uid;
    private static long bid;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer();
        uid = server.users.addUser(AppDriver.PHONE, AppDriver.PASSWORD, "Test parent");
        bid = server.babies.addBaby(uid, "Mia", new Date(System.currentTimeMillis() - 400 * DAY), "f");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** the device: its shared storage mounted with room to spare; the native runtime's classes made on the main thread */
    @Before
    public void device() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        File file = File.createTempFile("warm", ".bin");
        try (FileInputStream in = new FileInputStream(file)) {
            BitmapFactory.decodeFileDescriptor(in.getFD());
        }
    }

    /** Job 15: the timeline's album shows the server's photo counts by month with covers from the file server; a month shows its photos. */
    @Test
    public void cloudAlbum() {
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.MONTH, -2);
        FileData red = server.files.put(jpeg(Color.RED), ".jpg");
        FileData blue = server.files.put(jpeg(Color.BLUE), ".jpg");
        server.actis.addMedia(bid, uid, "garden", new Date(), red, blue);
        server.actis.addMedia(bid, uid, "snow", earlier.getTime(), server.files.put(jpeg(Color.GREEN), ".jpg"));
        server.actis.addText(bid, uid, "no photos", new Date());

        MainHomeTabActivity main = (MainHomeTabActivity) openTimeline().getContext();
        AppDriver.await(() -> main.findViewById(R.id.album_view) != null);
        main.findViewById(R.id.album_view).performClick();
        AlbumActivity album = AppDriver.follow(main, AlbumActivity.class);
        RecyclerView statis = album.findViewById(R.id.album_list_view);
        AppDriver.await(() -> rowOrNull(statis, h -> h.itemView.findViewById(R.id.month) != null) != null);
        View total = row(statis, h -> texts(h.itemView).contains(album.getString(R.string.album_all_photo)));
        assertTrue(texts(total).contains(CellItem.getMediaInfo(album, 3, 0, 0)));
        List<String> months = new ArrayList<>();
        List<Integer> covers = new ArrayList<>();
        for (int i = 0; i < statis.getAdapter().getItemCount(); i++) {
            View month = rowOrNull(statis, i, h -> h.itemView.findViewById(R.id.month) != null);
            if (month != null) {
                months.add(((TextView) month.findViewById(R.id.month)).getText() + " " + ((TextView) month.findViewById(R.id.statis)).getText());
                AppDriver.await(() -> color(month.findViewById(R.id.thumbnail)) != 0);
                covers.add(color(month.findViewById(R.id.thumbnail)));
            }
        }
        assertEquals(Arrays.asList(DateConverter.formatMonth(Calendar.getInstance().get(Calendar.MONTH) + 1) + " " + CellItem.getMediaInfo(album, 2, 0, 0),
                DateConverter.formatMonth(earlier.get(Calendar.MONTH) + 1) + " " + CellItem.getMediaInfo(album, 1, 0, 0)), months);
        assertEquals(Arrays.asList(Color.RED, Color.GREEN), covers);

        row(statis, h -> h.itemView.findViewById(R.id.month) != null).performClick();
        RecyclerView grid = album.findViewById(R.id.album_recycler_view);
        AppDriver.await(() -> rowOrNull(grid, h -> h instanceof AlbumLinePhotoHolder) != null);
        View line = row(grid, h -> h instanceof AlbumLinePhotoHolder);
        AppDriver.await(() -> color(line.findViewById(R.id.line_photo).findViewById(R.id.thumbnail)) != 0
                && color(line.findViewById(R.id.line_photo1).findViewById(R.id.thumbnail)) != 0);
        assertEquals(Color.RED, color(line.findViewById(R.id.line_photo).findViewById(R.id.thumbnail)));
        assertEquals(Color.BLUE, color(line.findViewById(R.id.line_photo1).findViewById(R.id.thumbnail)));
        assertEquals(View.GONE, line.findViewById(R.id.line_photo2).getVisibility());
        album.finish();
    }

    /** a 200 x 150 JPEG of one colour */
    static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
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

    /** Signs in (or comes back to the main tabs) and opens the baby's timeline; gives its list. */
    static RecyclerView openTimeline() {
        MainHomeTabActivity main = AppDriver.signIn(server);
        AppDriver.await(() -> BabyDataMgr.getInstance().getBaby(bid) != null);
        if (!main.isTimeTab()) {
            RecyclerView babies = main.findViewById(R.id.babylist);
            AppDriver.await(() -> rowOrNull(babies, h -> h instanceof BabyListHolder) != null);
            row(babies, h -> h instanceof BabyListHolder).performClick();
        }
        AppDriver.await(() -> main.findViewById(R.id.timeline_list) != null);
        return main.findViewById(R.id.timeline_list);
    }

    /** the texts a view shows (its own and its children's) */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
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
