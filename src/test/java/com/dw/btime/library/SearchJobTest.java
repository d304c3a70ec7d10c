package com.dw.btime.library;

import static com.dw.btime.library.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
        Screens.tab(main, R.id.parent_tab);
        AppDriver.await(() -> main.findViewById(R.id.img_parent_title_search) != null);
        main.findViewById(R.id.img_parent_title_search).performClick();
        SearchContainerActivity search = AppDriver.follow(main, SearchContainerActivity.class);
        // the hot keys, and the default key as the field's hint
        AppDriver.await(() -> texts(search).contains("potty"));
        EditText key = search.findViewById(R.id.key_et);
        assertEquals("sleep", key.getHint().toString());
        // a search finds the items whose title holds the key
        key.setText("Potty");
        search.findViewById(R.id.search_tv).performClick();
        AppDriver.await(() -> texts(search).contains("Potty training in a week"));
        assertFalse(texts(search).contains("Sleep tips for toddlers"));
        // an empty field searches the hint, the server's default key
        search.findViewById(R.id.btn_clean).performClick();
        search.findViewById(R.id.search_tv).performClick();
        AppDriver.await(() -> texts(search).contains("Sleep tips for toddlers") && texts(search).contains("Sleepy songs"));
        assertEquals(Arrays.asList("Potty", "sleep"), server.lib.searches);
    }
}
