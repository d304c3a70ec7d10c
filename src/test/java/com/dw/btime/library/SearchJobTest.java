package com.dw.btime.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.dw.btime.AppDriver;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.R;
import com.dw.btime.dto.library.ILibrary;
import com.dw.btime.search.controller.activity.SearchContainerActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import localserver.ApiServer;

/** Job 36: parenting search. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchJobTest {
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
    public void parentingSearchFindsTheServersItems() {
        server.lib.addArticle(1, "Sleep tips for toddlers", "http://127.0.0.1/s.html");
        server.lib.addArticle(1, "Potty training in a week", "http://127.0.0.1/p.html");
        server.lib.addAlbum(server.lib.addCategory(ILibrary.CONTENT_TYPE_AUDIOALBUM, "Songs"), "Sleepy songs");
        server.lib.addHotKey("potty");
        server.lib.defaultKey = "sleep";
        MainHomeTabActivity main = Screens.signIn(server);
        // the parenting tab's search button
        AppDriver.tab(main, R.id.parent_tab);
        AppDriver.await(() -> main.findViewById(R.id.img_parent_title_search) != null);
        AppDriver.tap(main.findViewById(R.id.img_parent_title_search));
        SearchContainerActivity search = AppDriver.follow(main, SearchContainerActivity.class);
        View screen = search.getWindow().getDecorView();
        // the hot keys, and the default key as the field's hint
        AppDriver.await(() -> AppDriver.find(screen, "potty") != null);
        assertTrue(AppDriver.look(search).containsAll(Arrays.asList("potty", "sleep")));
        EditText key = search.findViewById(R.id.key_et);
        assertEquals("sleep", key.getHint().toString());
        // a search finds the items whose title holds the key
        key.setText("Potty");
        AppDriver.tap(search.findViewById(R.id.search_tv));
        AppDriver.await(() -> AppDriver.find(screen, "Potty training in a week") != null);
        assertFalse(AppDriver.look(search).contains("Sleep tips for toddlers"));
        // an empty field searches the hint, the server's default key
        AppDriver.tap(search.findViewById(R.id.btn_clean));
        AppDriver.tap(search.findViewById(R.id.search_tv));
        AppDriver.await(() -> AppDriver.find(screen, "Sleep tips for toddlers") != null && AppDriver.find(screen, "Sleepy songs") != null);
        assertTrue(AppDriver.look(search).containsAll(Arrays.asList("Sleep tips for toddlers", "Sleepy songs")));
        assertEquals(Arrays.asList("Potty", "sleep"), server.lib.searches);
    }
}
