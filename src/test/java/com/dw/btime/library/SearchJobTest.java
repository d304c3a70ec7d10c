/*
 * Drives the signed-in app under Robolectric against one local ApiServer, which is started before
 * the class's tests and stopped after them. The test first stocks the server's library with two
 * articles, an album, a hot key and a default key. It then opens the parenting search, checks the
 * hot keys and the hint, searches a typed key and then an empty field, and reads the keys the
 * server logged. After that it moves to the community search, where it checks the hot words'
 * layout, builds a history and deletes one entry from it, and finally taps a hot word to search
 * it.
 */
package com.dw.btime.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dw.btime.AppDriver;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.R;
import com.dw.btime.community.controller.CommunitySearchNewActivity;
import com.dw.btime.community.mgr.CommunityMgr;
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

/** Job 36: parenting search, the community's hot words (apart; a tap searches one) and its search history. */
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
        // The album goes in a new audio-album category, so an empty-field search for "sleep" can
        // find both an article and an album.
        server.lib.addAlbum(server.lib.addCategory(ILibrary.CONTENT_TYPE_AUDIOALBUM, "Songs"), "Sleepy songs");
        server.lib.addHotKey("potty");
        server.lib.defaultKey = "sleep";
        // Screens.signIn adds the driver's user and a baby only when the phone has no user yet, so
        // a repeated sign-in on this shared server adds no duplicates.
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
        // Both items must be found before the assertions run, because the results may show up in
        // more than one pass.
        AppDriver.await(() -> AppDriver.find(screen, "Sleep tips for toddlers") != null && AppDriver.find(screen, "Sleepy songs") != null);
        assertTrue(AppDriver.look(search).containsAll(Arrays.asList("Sleep tips for toddlers", "Sleepy songs")));
        // The server logs the keys in order: "Potty" is logged just as it was typed, and "sleep"
        // comes from the hint because the field was cleared.
        assertEquals(Arrays.asList("Potty", "sleep"), server.lib.searches);
        // the community's search (tab 2's second title): no history yet, so no history heading or clear
        AppDriver.close(search);
        server.community.addHotKey("rash");
        server.community.addHotKey("naps");
        server.community.addPost(server.users.addUser("13900000002", "secret2", "Ann"), server.community.addCategory("Sleep"), "Short naps after lunch");
        AppDriver.touch(main.findViewById(R.id.tv_tab_2)); // the two-tab title takes a finger's touch
        // Idling and then drawing frames lets the tab switch finish, so the title's search button
        // that is tapped next leads to the community search page, as follow expects.
        AppDriver.idle();
        AppDriver.frames(main);
        AppDriver.tap(main.findViewById(R.id.img_parent_title_search));
        CommunitySearchNewActivity community = AppDriver.follow(main, CommunitySearchNewActivity.class);
        AppDriver.await(() -> AppDriver.find(community.getWindow().getDecorView(), "rash") != null);
        assertTrue(AppDriver.look(community).containsAll(Arrays.asList("Popular searches", "rash")));
        assertFalse(AppDriver.look(community).contains("Recent searches"));
        assertFalse("clear history shows with no history", community.findViewById(R.id.iv_clear_history).isShown());
        // the hot words stand apart (the field's hint is the first, "rash")
        View hotWords = community.findViewById(R.id.flow_hot_keys);
        Rect rash = AppDriver.seenWhole(AppDriver.find(hotWords, "rash"));
        Rect naps = AppDriver.seenWhole(AppDriver.find(hotWords, "naps"));
        // Grows the "naps" rectangle by one pixel on every side, because Rect.intersects is false
        // for rectangles that only share an edge. For example, if "rash" ends at x=100 and "naps"
        // starts at x=100, they would pass without this step, but with "naps" starting at 99 they
        // overlap and the assertion fails.
        naps.inset(-1, -1);
        assertFalse("the hot words touch: " + rash + ", " + naps, Rect.intersects(rash, naps));
        // two searches make the history; "teething" goes by the delete on its own line, "stroller" stays
        for (String word : new String[] {"stroller", "teething"}) {
            ((EditText) community.findViewById(R.id.key_et)).setText(word);
            AppDriver.tap(community.findViewById(R.id.search_tv));
        }
        AppDriver.tap(community.findViewById(R.id.btn_clean));
        ViewGroup history = community.findViewById(R.id.rv_content);
        Rect word = AppDriver.seenWhole(AppDriver.find(history, "teething"));
        View delete = null;
        // Picks the row whose delete icon's vertical span holds the centre of the word. For
        // example, a word centred at y=250 matches an icon spanning 220 to 280. If more than one
        // row matches, the last one wins.
        for (int i = 0; i < history.getChildCount(); i++) {
            Rect place = AppDriver.seenWhole(history.getChildAt(i).findViewById(R.id.del_iv));
            delete = place.top < word.centerY() && word.centerY() < place.bottom ? history.getChildAt(i).findViewById(R.id.del_iv) : delete;
        }
        assertNotNull("no delete on the line of \"teething\"", delete);
        AppDriver.tap(delete);
        AppDriver.frames(community);
        assertTrue(AppDriver.look(community).containsAll(Arrays.asList("Recent searches", "stroller")));
        assertFalse(AppDriver.look(community).contains("teething"));
        // Besides the screen, the local history kept by CommunityMgr's singleton must now hold
        // only the key that was not deleted.
        assertEquals(Arrays.asList("stroller"), CommunityMgr.getInstance().getCommunitySearchKeys());
        // a hot word's tap searches it: the post that holds it shows
        AppDriver.tapText(hotWords, "naps");
        AppDriver.await(() -> AppDriver.find(community.getWindow().getDecorView(), "Short naps after lunch") != null);
        assertTrue(AppDriver.look(community).contains("Short naps after lunch"));
    }
}
