/*
 * Exercises the app's library screens end to end under Robolectric, against a local API server
 * that all tests in the class share. Two short tests call activity entry points directly: a
 * comment photo whose edited upload fails is dropped, and a news article's more-hot-comments row
 * keeps the article id. The long test seeds audio categories, albums and tracks, an article with a
 * served page, and a news entry, then goes through the screens: it likes an album, checks the
 * title bar's colours by reading drawn pixels, opens an empty album, comments on the article,
 * likes the comment and finds the article in the messages' parenting news. Each step checks both
 * what the screens show and what the server has recorded.
 */
package com.dw.btime.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.AppDriver;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.IConfig;
import com.dw.btime.config.view.AutoFixedImgItem;
import com.dw.btime.dto.audio.LibAlbum;
import com.dw.btime.dto.library.ILibrary;
import com.dw.btime.dto.news.LibArticle;
import com.dw.btime.dto.news.LibraryComment;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.treasury.controller.activity.LitNewsActivity;
import com.dw.btime.treasury.controller.activity.TreasuryAddCommentActivity;
import com.dw.btime.treasury.controller.activity.TreasuryAlbumActivity;
import com.dw.btime.treasury.controller.activity.TreasuryCommentListActivity;
import com.dw.btime.treasury.controller.activity.TreasuryPageActivity;
import com.dw.btime.treasury.controller.activity.TreasuryWebActivity;

import androidx.core.graphics.ColorUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import localserver.ApiServer;

/** Job 32: the library, from the start through the app's screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryJobsTest {
    /**
     * Created before the first test and stopped after the last, so data seeded by one test stays
     * on the server for the rest.
     */
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** in an article's comment, the photo edited whose upload fails is no longer shown, so another can be added */
    @Test
    public void editedCommentPhotoThatFailsToUploadIsDropped() throws Exception {
        // A signed-in home activity provides the files directory and the starting point for the
        // comment screen's intent.
        MainHomeTabActivity main = Screens.signIn(server);
        File photo = new File(main.getFilesDir(), "nap.png");
        Files.write(photo.toPath(), AppDriver.png(Color.BLUE));
        AutoFixedImgItem attached = new AutoFixedImgItem();
        attached.path = photo.getPath();
        Bundle saved = new Bundle();
        // Put under "addFiles" and passed to setup(saved), which Robolectric hands to onCreate and
        // onRestoreInstanceState, so the screen opens as if restored with one photo already
        // attached.
        saved.putSerializable("addFiles", new ArrayList<>(Collections.singletonList(attached)));
        Intent open = new Intent(main, TreasuryAddCommentActivity.class).putExtra("community_from_comment", true)
                .putExtra("treasury_content_type", 0).putExtra("treasury_item_id", 1);
        TreasuryAddCommentActivity comment = Robolectric.buildActivity(TreasuryAddCommentActivity.class, open).setup(saved).get();
        // The photo zone is shown at first because of the restored attachment, which is the
        // starting point the test needs.
        assertTrue(comment.findViewById(R.id.photo_zone).isShown());
        // the large view hands the photo back edited; the edited file can't be read, so its upload fails
        LargeViewParam edited = new LargeViewParam();
        // Only a path is set, in the same directory as the real photo; no file is written there.
        edited.filePath = new File(photo.getParent(), "edited.png").getPath();
        Intent result = new Intent().putExtra("is_edited", true)
                .putExtra("extra_large_view_params", new LargeViewParams(new ArrayList<>(Collections.singletonList(edited))));
        // Called directly with the large-view request code and RESULT_OK, which is what the large
        // view would return.
        comment.onActivityResult(DWCommonUtils.REQUEST_CODE_LARGE_VIEW, Activity.RESULT_OK, result);
        // The upload prompt disappearing marks the end of the failed upload; the zone is checked
        // only after that.
        AppDriver.await(() -> !comment.findViewById(R.id.upload_prompt).isShown());
        assertFalse(comment.findViewById(R.id.photo_zone).isShown());
        // Both activities are closed so later tests in the class start from fresh screens.
        AppDriver.close(comment, main);
    }

    /** the more-hot-comments row of a news article's (type 1008) comment list opens the hot comments of that article */
    @Test
    public void moreHotCommentsOfNewsArticleNameTheArticle() throws Exception {
        MainHomeTabActivity main = Screens.signIn(server);
        // Content type 1008 and item id 7. The assertion at the end expects this same id in the
        // intent for the next screen.
        Intent open = new Intent(main, TreasuryCommentListActivity.class).putExtra("treasury_content_type", 1008).putExtra("treasury_item_id", 7);
        TreasuryCommentListActivity list = Robolectric.buildActivity(TreasuryCommentListActivity.class, open).setup().get();
        // Runs work queued during setup before the item list is replaced, so that this work cannot
        // overwrite the replacement.
        AppDriver.idle();
        // Position 0 is now the more-hot-comments row, so the click below has no other row to hit.
        list.mItems = new ArrayList<>(Collections.singletonList(new BaseItem(5))); // the row under the hot comments
        // Reached through reflection and made accessible, so the row's click logic runs without
        // laying out a list row.
        Method click = TreasuryCommentListActivity.class.getDeclaredMethod("onItemClicked", int.class);
        click.setAccessible(true);
        click.invoke(list, 0);
        // A default of -1 would show up if the extra were missing; 7 proves the article's id was
        // carried over.
        assertEquals(7, AppDriver.nextStarted(list).getIntExtra("treasury_item_id", -1));
        AppDriver.close(list, main);
    }

    @Test
    public void libraryShowsTheServersContentAndTakesLikesAndComments() throws Exception {
        // The id of the first audio category, under which both albums are added.
        int bedtime = server.lib.addCategory(ILibrary.CONTENT_TYPE_AUDIOALBUM, "Bedtime");
        server.lib.addCategory(ILibrary.CONTENT_TYPE_AUDIOALBUM, "Songs");
        LibAlbum album = server.lib.addAlbum(bedtime, "Lullabies");
        server.lib.addAudio(album.getId(), "Twinkle", 30, new byte[] {1, 2, 3});
        // With Twinkle this makes 18 tracks (Twinkle plus tracks 2 to 18), enough for the list to
        // scroll past the album's head.
        for (int i = 2; i <= 18; i++) { // enough tracks to scroll
            server.lib.addAudio(album.getId(), "Track " + i, 30, new byte[] {1, 2, 3});
        }
        // An album with no tracks, used later to check the empty-list prompt.
        server.lib.addAlbum(bedtime, "Lullaby set 2"); // no tracks yet
        server.lib.addCategory(ILibrary.CONTENT_TYPE_ARTICLE, ILibrary.CATEGORIES_ARTICLE_PARENTING, "Parenting");
        // The returned address is where the article's web page is served; the web screen must load
        // it.
        String url = server.web.addPage("<html><body>Sleep tips: a dark, quiet room</body></html>"); // the article's page
        // Filed under the parenting category so that the article library link lists it.
        LibArticle article = server.lib.addArticle(ILibrary.CATEGORIES_ARTICLE_PARENTING, "Sleep tips", url);
        // Also added as news, which the messages' parenting news group lists at the end.
        server.lib.addNews(article);
        MainHomeTabActivity main = Screens.signIn(server);
        // The signed-in user's id, used to check the likes and comments the server records.
        long uid = server.users.byPhone(AppDriver.PHONE).getUID();

        // the audio library: the categories as tabs, a category's albums, an album's tracks; the album is liked
        AppDriver.openLink(main, "qbb6url://module?module=audio&sub_module=home");
        // The audio home page is expected to list the categories as tabs and the first category's
        // albums.
        TreasuryPageActivity audioPage = AppDriver.follow(main, TreasuryPageActivity.class);
        AppDriver.await(() -> AppDriver.find(audioPage.getWindow().getDecorView(), "Lullabies") != null);
        assertTrue(AppDriver.look(audioPage).containsAll(Arrays.asList("Bedtime", "Songs", "Lullabies")));
        AppDriver.tapText(audioPage, "Lullabies");
        TreasuryAlbumActivity albumPage = AppDriver.follow(audioPage, TreasuryAlbumActivity.class);
        AppDriver.await(() -> AppDriver.find(albumPage.getWindow().getDecorView(), "Twinkle") != null);
        assertTrue(AppDriver.look(albumPage).containsAll(Arrays.asList("Lullabies", "Twinkle")));
        AppDriver.tap(albumPage.findViewById(R.id.tv_album_fav));
        // The like is awaited on the server before the on-screen confirmation is checked.
        AppDriver.await(() -> server.lib.liked(uid, ILibrary.CONTENT_TYPE_AUDIOALBUM, album.getId()));
        String liked = albumPage.getString(R.string.str_article_favorite_succeed);
        AppDriver.await(() -> AppDriver.find(albumPage.getWindow().getDecorView(), liked) != null);
        assertTrue(AppDriver.look(albumPage).contains(liked));
        // Read from the same album object the server holds, so the server's update shows here.
        assertEquals(1, (int) album.getLikeNum());
        // the tracks scrolled down go under the filled bar (and status bar strip), its title readable; at the top both are clear over the album's head
        ListView tracks = albumPage.findViewById(R.id.list);
        // Its position in the window fixes where pixels are sampled.
        View bar = albumPage.findViewById(R.id.title_bar);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // Sampled 12 px in from the bar's right edge: at the middle of the bar (for example, a bar
        // at y=50 and 100 px tall gives barY=100) and at y=1 in the status-bar strip. filled is
        // the colour the bar takes on once the list is scrolled under it.
        int x = bar.getWidth() - 12, barY = at[1] + bar.getHeight() / 2, filled = albumPage.getColor(R.color.bg_card_item);
        // Half the list's height per scroll, done twice, moves the list past the album's head.
        tracks.scrollListBy(tracks.getHeight() / 2); // two swipes down, past the album's head
        tracks.scrollListBy(tracks.getHeight() / 2);
        AppDriver.idle();
        // The album title must still be readable after scrolling.
        assertTrue(AppDriver.look(albumPage).contains("Lullabies"));
        Bitmap screen = AppDriver.draw(albumPage.getWindow().getDecorView());
        // Both sample points must be the solid bar colour when the tracks lie under the bar.
        assertEquals(filled, screen.getPixel(x, 1));
        assertEquals(filled, screen.getPixel(x, barY));
        tracks.scrollListBy(-tracks.getHeight() / 2); // and back up
        tracks.scrollListBy(-tracks.getHeight() / 2);
        AppDriver.idle();
        screen = AppDriver.draw(albumPage.getWindow().getDecorView());
        // Sampled 2 px below the bar's bottom, where the album's head shows once the list is back
        // at the top.
        int head = screen.getPixel(x, at[1] + bar.getHeight() + 2); // the album's head under the bar
        // At the top, the strip and the bar must match the head's colour, so neither draws its own
        // background there.
        assertEquals(head, screen.getPixel(x, 1));
        assertEquals(head, screen.getPixel(x, barY));
        // an album with no tracks says so; its title reads on what is drawn behind the bar
        AppDriver.close(albumPage);
        // Opened from the same audio page, which stays open while the first album is closed.
        AppDriver.tapText(audioPage, "Lullaby set 2");
        TreasuryAlbumActivity emptyAlbum = AppDriver.follow(audioPage, TreasuryAlbumActivity.class);
        String nothing = emptyAlbum.getString(R.string.empty_prompt_no_data);
        AppDriver.await(() -> AppDriver.find(emptyAlbum.getWindow().getDecorView(), nothing) != null);
        assertTrue(AppDriver.look(emptyAlbum).containsAll(Arrays.asList("Lullaby set 2", nothing)));
        int behind = AppDriver.draw(emptyAlbum.getWindow().getDecorView()).getPixel(x, barY);
        // A contrast ratio of 4.5 or more (the WCAG minimum for normal text) between the title
        // colour and the pixel drawn behind the bar.
        assertTrue(ColorUtils.calculateContrast(((TitleBarV1) emptyAlbum.findViewById(R.id.title_bar)).getTitleView().getCurrentTextColor(), behind) >= 4.5);
        AppDriver.close(emptyAlbum);

        // the article library: the parenting news; an article opens and is commented on
        AppDriver.openLink(main, "qbb6url://module?module=lib&type=0");
        TreasuryPageActivity articlePage = AppDriver.follow(main, TreasuryPageActivity.class);
        AppDriver.await(() -> AppDriver.find(articlePage.getWindow().getDecorView(), "Sleep tips") != null);
        assertTrue(AppDriver.look(articlePage).contains("Sleep tips"));
        AppDriver.tapText(articlePage, "Sleep tips");
        TreasuryWebActivity web = AppDriver.follow(articlePage, TreasuryWebActivity.class);
        // The comment entry appears in the web screen only once the page is set up, so it is
        // awaited before the WebView is inspected.
        AppDriver.await(() -> web.findViewById(R.id.view_comment) != null);
        WebView page = AppDriver.find(web.getWindow().getDecorView(), WebView.class); // the page loads the article's address
        // Checks the last address the WebView loaded. The prefix test allows extra query
        // parameters to be appended.
        AppDriver.await(() -> shadowOf(page).getLastLoadedUrl() != null && shadowOf(page).getLastLoadedUrl().startsWith(url));
        assertFalse(AppDriver.look(web).contains(web.getString(R.string.empty_prompt_no_data)));
        // The WebView's content is not read; the test fetches the same address directly and checks
        // the served page.
        try (InputStream served = new URL(url).openStream()) { // what the page's address serves
            assertTrue(new String(served.readAllBytes(), StandardCharsets.UTF_8).contains("Sleep tips: a dark, quiet room"));
        }
        AppDriver.tap(web.findViewById(R.id.view_comment));
        TreasuryAddCommentActivity add = AppDriver.follow(web, TreasuryAddCommentActivity.class);
        ((EditText) add.findViewById(R.id.content_et)).setText("Very helpful");
        AppDriver.look(add);
        AppDriver.tap(add.findViewById(R.id.title_bar_right));
        // The comment entry shows a count of 1 after the post, the first comment on this article.
        AppDriver.await(() -> AppDriver.find(web.findViewById(R.id.view_comment), "1") != null);
        assertTrue(AppDriver.look(web).contains("1"));
        // The first comment on the server's list is taken, since it is the only one this class
        // posts.
        LibraryComment comment = server.lib.comments.get(0);
        assertEquals(article.getId(), comment.getItemId());
        assertEquals(uid, (long) comment.getUid());
        assertTrue(comment.getData().contains("Very helpful"));
        // The article object the server holds has its comment count raised as well.
        assertEquals(1, (int) article.getCommentNum());

        // the comment list shows the comment; the user likes it, and the list opened again shows the like
        AppDriver.tap(web.findViewById(R.id.view_comment));
        TreasuryCommentListActivity comments = AppDriver.follow(web, TreasuryCommentListActivity.class);
        AppDriver.await(() -> AppDriver.find(comments.getWindow().getDecorView(), "Very helpful") != null);
        // The like button is found within the comment's row, so a like on another row cannot
        // satisfy the check.
        AppDriver.tap(AppDriver.row(comments.findViewById(R.id.list), "Very helpful").findViewById(R.id.btn_zan));
        AppDriver.await(() -> AppDriver.find(AppDriver.row(comments.findViewById(R.id.list), "Very helpful").findViewById(R.id.zan_tv), "1") != null); // the page's answer, before it is left
        // Likes are stored as "uid/commentId" strings; for example, user 12 liking comment 3
        // stores "12/3".
        assertTrue(server.lib.commentLikes.contains(uid + "/" + comment.getId()));
        assertEquals(1, (int) comment.getLikeNum());
        // Going back through the title bar makes the list set its result, which is then passed to
        // the web screen before the list is closed.
        AppDriver.tap(comments.findViewById(R.id.title_bar_left));
        AppDriver.returnResult(comments, web);
        AppDriver.close(comments);
        AppDriver.tap(web.findViewById(R.id.view_comment));
        // A freshly opened list has to read the like from the server rather than from the earlier
        // screen.
        TreasuryCommentListActivity again = AppDriver.follow(web, TreasuryCommentListActivity.class);
        AppDriver.await(() -> AppDriver.find(again.getWindow().getDecorView(), "Very helpful") != null);
        View row = AppDriver.row(again.findViewById(R.id.list), "Very helpful");
        assertEquals("1", ((TextView) row.findViewById(R.id.zan_tv)).getText().toString());
        assertTrue(AppDriver.look(again).containsAll(Arrays.asList("Very helpful", "1")));

        // the messages' parenting news lists the news article: its title and its time read, its picture under them
        server.msg.addGroup(uid, 5, IConfig.ReservedMsgGroup.NEWS, "Parenting news");
        AppDriver.tab(main, R.id.msg_tab);
        // The group list is built when the messages tab loads, so it is awaited before the search
        // for the group.
        AppDriver.await(() -> main.findViewById(R.id.group_list) != null && AppDriver.find(main.findViewById(R.id.group_list), "Parenting news") != null);
        AppDriver.tap(AppDriver.row(main.findViewById(R.id.group_list), "Parenting news"));
        LitNewsActivity news = AppDriver.follow(main, LitNewsActivity.class);
        AppDriver.await(() -> AppDriver.find(news.findViewById(R.id.list), "Sleep tips") != null);
        // The time text is read from the article's row and must also appear among the screen's
        // visible texts.
        String time = ((TextView) AppDriver.row(news.findViewById(R.id.list), "Sleep tips").findViewById(R.id.tv_article_time)).getText().toString();
        assertTrue(AppDriver.look(news).containsAll(Arrays.asList("Sleep tips", time)));
    }
}
