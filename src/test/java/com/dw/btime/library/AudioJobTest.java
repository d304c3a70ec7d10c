package com.dw.btime.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.AppDriver;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.R;
import com.dw.btime.config.music.BBMusicHelper;
import com.dw.btime.config.music.BBMusicService;
import com.dw.btime.config.music.BBState;
import com.dw.btime.config.music.CacheableMediaPlayer;
import com.dw.btime.dto.audio.LibAlbum;
import com.dw.btime.dto.audio.LibAudio;
import com.dw.btime.dto.library.ILibrary;
import com.dw.btime.parent.controller.activity.FavAudioActivity;
import com.dw.btime.treasury.controller.activity.TreasuryAlbumActivity;
import com.dw.btime.treasury.controller.activity.TreasuryAudioPlayActivity;
import com.dw.btime.treasury.controller.activity.TreasuryPageActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import localserver.ApiServer;

/** Job 33: an album's tracks play in the background through BBMusicService. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioJobTest {
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void albumTracksPlayInTheBackground() throws Exception {
        int category = server.lib.addCategory(ILibrary.CONTENT_TYPE_AUDIOALBUM, "Bedtime");
        LibAlbum album = server.lib.addAlbum(category, "Lullabies");
        LibAudio twinkle = server.lib.addAudio(album.getId(), "Twinkle", 30, new byte[] {1, 2, 3});
        LibAudio rock = server.lib.addAudio(album.getId(), "Rock a bye", 40, new byte[] {4, 5, 6, 7});
        // the media player knows the files the server serves, and nothing else
        for (LibAudio audio : new LibAudio[] {twinkle, rock}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.lib.fileUrl(audio.getId())),
                    new ShadowMediaPlayer.MediaInfo(audio.getDuration(), 0));
        }
        BBMusicService service = Screens.hostMusicService();
        MainHomeTabActivity main = Screens.signIn(server);
        AppDriver.openLink(main, "qbb6url://module?module=audio&sub_module=home");
        TreasuryPageActivity page = AppDriver.follow(main, TreasuryPageActivity.class);
        AppDriver.await(() -> AppDriver.find(page.getWindow().getDecorView(), "Lullabies") != null);
        AppDriver.tapText(page, "Lullabies");
        ActivityController<TreasuryAlbumActivity> albumScreen =
                Robolectric.buildActivity(TreasuryAlbumActivity.class, AppDriver.nextStarted(page)).setup();
        TreasuryAlbumActivity albumPage = albumScreen.get();
        AppDriver.await(() -> AppDriver.find(albumPage.getWindow().getDecorView(), "Rock a bye") != null);
        assertTrue(AppDriver.look(albumPage).containsAll(Arrays.asList("Twinkle", "Rock a bye")));

        // a tap on a track plays it and the music bar slides in with its title; the bar's next plays the
        // other track; a tap on the bar opens the player, and back from it the bar is still there
        AppDriver.tap(AppDriver.row(albumPage.findViewById(R.id.list), "Twinkle"));
        View bar = albumPage.findViewById(R.id.music_play_bar);
        AppDriver.await(() -> service.isPlaying() && AppDriver.find(bar, "Twinkle") != null);
        AppDriver.frames(albumPage);
        AppDriver.look(albumPage); // the bar's words are drawn over none of the page's
        AppDriver.seenWhole(AppDriver.find(bar, "Twinkle"));
        AppDriver.seenWhole(bar.findViewById(R.id.play_iv));
        AppDriver.tap(bar.findViewById(R.id.next_iv));
        AppDriver.await(() -> AppDriver.find(bar, "Rock a bye") != null && rock.getPlayNum() == 1 && twinkle.getPlayNum() == 1);
        AppDriver.tap(bar.findViewById(R.id.playbar_rl));
        albumScreen.pause();
        AppDriver.close(AppDriver.follow(albumPage, TreasuryAudioPlayActivity.class));
        albumScreen.resume();
        AppDriver.seenWhole(AppDriver.find(bar, "Rock a bye"));
        // paused, the bar's close stops the music and hides the bar
        AppDriver.tap(bar.findViewById(R.id.play_iv));
        AppDriver.await(() -> BBMusicHelper.getBBState() == BBState.Paused);
        AppDriver.frames(albumPage);
        AppDriver.tap(bar.findViewById(R.id.close_iv));
        AppDriver.frames(albumPage);
        assertFalse(bar.findViewById(R.id.playbar_rl).isShown());

        AppDriver.tap(albumPage.findViewById(R.id.tv_play)); // plays the album in random order
        albumScreen.pause();
        ActivityController<TreasuryAudioPlayActivity> player =
                Robolectric.buildActivity(TreasuryAudioPlayActivity.class, AppDriver.nextStarted(albumPage)).setup();
        AppDriver.await(() -> service.isPlaying());
        String first = BBMusicHelper.getBBCurMusicItem().musicName;
        String second = first.equals("Twinkle") ? "Rock a bye" : "Twinkle";
        View screen = player.get().getWindow().getDecorView();
        AppDriver.await(() -> AppDriver.find(screen, first) != null);
        assertTrue(AppDriver.look(player.get()).contains(first));
        LibAudio secondAudio = first.equals("Twinkle") ? rock : twinkle;
        assertTrue((first.equals("Twinkle") ? twinkle : rock).getPlayNum() > 1); // the server counts the plays
        assertEquals(1, (int) secondAudio.getPlayNum());

        AppDriver.tap(player.get().findViewById(R.id.btn_play));
        AppDriver.await(() -> BBMusicHelper.getBBState() == BBState.Paused && !service.isPlaying());
        AppDriver.tap(player.get().findViewById(R.id.btn_next));
        AppDriver.await(() -> service.isPlaying() && AppDriver.find(screen, second) != null);
        assertTrue(AppDriver.look(player.get()).contains(second));
        assertTrue(secondAudio.getPlayNum() > 1);
        AppDriver.tap(player.get().findViewById(R.id.btn_prev));
        AppDriver.await(() -> service.isPlaying() && AppDriver.find(screen, first) != null);
        // back on the album, its music bar shows the playing track, though the player started it
        AppDriver.close(player.get());
        albumScreen.resume();
        AppDriver.frames(albumPage); // drawn, as a person sees it: the bar's title has changed since its last layout
        AppDriver.seenWhole(bar.findViewById(R.id.title_tv));
        assertEquals(first, ((TextView) bar.findViewById(R.id.title_tv)).getText().toString());

        // the user leaves the app: playback goes on in the foreground service, with its notification
        shadowOf((ActivityManager) albumPage.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
        albumScreen.pause().stop();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        View shown = notification.contentView.apply(RuntimeEnvironment.getApplication(), null);
        assertEquals(first, ((TextView) shown.findViewById(R.id.tv_status_bar_music_title)).getText().toString());
        assertTrue(service.isPlaying());
        // the notification's next button (its pending intent, as the system sends it) plays the other track
        service.getControlMusicIntent("com.dw.btime.musicplayer.action.NEXT").send();
        AppDriver.idle();
        Screens.deliverToMusicService(service);
        AppDriver.await(() -> service.isPlaying() && second.equals(BBMusicHelper.getBBCurMusicItem().musicName));
    }

    /** a track played the first time through the caching proxy is in its cache file afterwards */
    @Test
    public void firstPlayOfATrackIsCached() throws Exception {
        byte[] song = {1, 2, 3, 4, 5, 6, 7, 8};
        String url = server.files.url(server.files.put(song, ".mp3"));
        Screens.signIn(server);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 16, 1 << 16, 1 << 16);
        String[] proxied = new String[1]; // where the player is pointed: the proxy
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            proxied[0] = ReflectionHelpers.getField(source, "dataSource");
            return new ShadowMediaPlayer.MediaInfo(20000, 0);
        });
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "nap.mp3");
        CacheableMediaPlayer player = new CacheableMediaPlayer();
        player.setDataSource(url, cache.getPath());
        player.prepareAsync();
        File temp = new File(cache.getPath() + ".mp-tmp");
        for (int i = 0; i < 500 && !temp.exists(); i++) {
            Thread.sleep(10); // the proxy makes its temp file before the length is known
        }
        AppDriver.await(() -> proxied[0] != null);
        try (InputStream in = new URL(proxied[0]).openStream()) {
            assertArrayEquals(song, in.readAllBytes());
        }
        AppDriver.await(cache::exists);
        assertArrayEquals(song, Files.readAllBytes(cache.toPath()));
        player.release();
    }

    /** a track whose earlier download ended complete in its temp file plays from that file */
    @Test
    public void trackWhoseDownloadEndedCompletePlays() throws Exception {
        byte[] song = {1, 2, 3, 4, 5, 6, 7, 8};
        String url = server.files.url(server.files.put(song, ".mp3"));
        Screens.signIn(server);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lull.mp3");
        Files.write(new File(cache.getPath() + ".mp-tmp").toPath(), song);
        boolean[] prepared = new boolean[1];
        CacheableMediaPlayer player = new CacheableMediaPlayer();
        player.setOnPreparedListener(mp -> prepared[0] = true);
        player.setDataSource(url, cache.getPath());
        player.prepareAsync();
        AppDriver.await(() -> prepared[0]);
        assertArrayEquals(song, Files.readAllBytes(cache.toPath()));
        player.release();
    }

    /** two tracks liked in the same second show in the favourite audios as the server lists them, the last liked first */
    @Test
    public void favouriteTracksLikedInOneSecondKeepTheServersOrder() {
        int category = server.lib.addCategory(ILibrary.CONTENT_TYPE_AUDIOALBUM, "Rhymes");
        LibAlbum album = server.lib.addAlbum(category, "Nursery rhymes");
        LibAudio rain = server.lib.addAudio(album.getId(), "Rain rain", 30, new byte[] {1, 2});
        LibAudio hush = server.lib.addAudio(album.getId(), "Hush little", 30, new byte[] {3, 4});
        MainHomeTabActivity main = Screens.signIn(server);
        long uid = server.users.byPhone(AppDriver.PHONE).getUID();
        long second = System.currentTimeMillis() / 1000 * 1000; // the server's like time, to the second
        server.lib.likes.put(uid + "/" + ILibrary.CONTENT_TYPE_AUIDO + "/" + rain.getId(), second);
        server.lib.likes.put(uid + "/" + ILibrary.CONTENT_TYPE_AUIDO + "/" + hush.getId(), second + 1);
        rain.setLikeTime(second);
        hush.setLikeTime(second);
        FavAudioActivity liked = Robolectric.buildActivity(FavAudioActivity.class,
                new Intent(main, FavAudioActivity.class).putExtra("treasury_album_title", "Liked")).setup().get();
        View list = liked.findViewById(R.id.list);
        AppDriver.await(() -> AppDriver.find(list, "Rain rain") != null && AppDriver.find(list, "Hush little") != null);
        assertTrue(AppDriver.row(list, "Hush little").getTop() < AppDriver.row(list, "Rain rain").getTop());
    }
}
