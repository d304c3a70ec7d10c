package com.dw.btime.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Checkable;

import com.dw.btime.AppDriver;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.R;
import com.dw.btime.dto.authoring.api.AuthoringFilter;
import com.dw.btime.module.baopai.photoeffect.PhotoEffectActivity;
import com.dw.router.QbbRouter;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

import localserver.ApiServer;
import localserver.AuthoringArea;

/**
 * Jobs 23-27: story template videos, video editing, photo effects and stickers, posters, photo books;
 * each from the start through the app's own screens, against the server and engine stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaEditJobsTest {
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** the device: a mounted shared storage with room for downloads */
    @Before
    public void device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
    }

    /** Job 25: a photo opened in the photo editor through its link, edited and saved. */
    @Test
    public void photoEffectSavesEditedPhoto() throws Exception {
        MainHomeTabActivity home = AppDriver.signIn(server);
        File photo = photo("edit.jpg", 640, 480);
        server.authoring.addFilter(AuthoringArea.PURPOSE_PHOTO, filter("Warm"));
        assertTrue(QbbRouter.go(home, "qbb6url://bp/main?filename=" + photo.getAbsolutePath()));
        PhotoEffectActivity edit = AppDriver.follow(home, PhotoEffectActivity.class);
        // the filter tab lists the filters the server holds; the user picks one and confirms it
        edit.findViewById(R.id.tv_filter).performClick();
        RecyclerView filters = edit.findViewById(R.id.rv_filter);
        AppDriver.await(() -> filters.getAdapter().getItemCount() == 2 && filters.findViewHolderForAdapterPosition(1) != null);
        filters.findViewHolderForAdapterPosition(1).itemView.performClick();
        // the filter's file is downloaded, then the filter is applied and checked
        AppDriver.await(() -> ((Checkable) filters.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.ck_filter_mask)).isChecked());
        edit.findViewById(R.id.ll_bottom_bar).findViewById(R.id.iv_confirm).performClick();
        // saving renders the photo through the photo engine and hands back the saved file
        edit.findViewById(R.id.tv_save_result).performClick();
        AppDriver.await(edit::isFinishing);
        Intent result = shadowOf(edit).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        File saved = new File(result.getStringExtra("saved_path"));
        Bitmap savedPhoto = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(640, savedPhoto.getWidth());
        assertEquals(480, savedPhoto.getHeight());
        assertEquals(200, Color.red(savedPhoto.getPixel(320, 240)), 4);
        // and it is put in the system's photo library
        ContentValues row = shadowOf(edit.getContentResolver()).getInsertStatements().stream()
                .filter(insert -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(insert.getUri()))
                .findFirst().get().getContentValues();
        assertEquals(saved.length(), (long) row.getAsLong(MediaStore.MediaColumns.SIZE));
    }

    private static AuthoringFilter filter(String title) {
        AuthoringFilter filter = new AuthoringFilter();
        filter.setTitle(title);
        filter.setDefaultIntensity(80);
        filter.setFilterAlgId(3L);
        filter.setPropertyFile(server.authoring.addFile(title.getBytes(), ".json"));
        return filter;
    }

    /** a JPEG photo of the given size in the app's pictures folder */
    private static File photo(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.rgb(200, 120, 40));
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("Pictures");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
