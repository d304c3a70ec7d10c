package com.dw.btime.library;

import static com.dw.btime.library.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.dw.btime.AppDriver;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.R;
import com.dw.btime.dto.audio.LibAlbum;
import com.dw.btime.dto.library.ILibrary;
import com.dw.btime.dto.news.LibArticle;
import com.dw.btime.dto.news.LibraryComment;
import com.dw.btime.treasury.controller.activity.TreasuryAddCommentActivity;
import com.dw.btime.treasury.controller.activity.TreasuryAlbumActivity;
import com.dw.btime.treasury.controller.activity.TreasuryPageActivity;
import com.dw.btime.treasury.controller.activity.TreasuryWebActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import localserver.ApiServer;

/** Job 32: the library, from the start through the app's screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryJobsTest {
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
    public void libraryShowsTheServersContentAndTakesLikesAndComments() {
        int bedtime = server.lib.addCategory(ILibrary.CONTENT_TYPE_AUDIOALBUM, "Bedtime");
        server.lib.addCategory(ILibrary.CONTENT_TYPE_AUDIOALBUM, "Songs");
        LibAlbum album = server.lib.addAlbum(bedtime, "Lullabies");
        server.lib.addAudio(album.getId(), "Twinkle", 30, new byte[] {1, 2, 3});
        server.lib.addCategory(ILibrary.CONTENT_TYPE_ARTICLE, ILibrary.CATEGORIES_ARTICLE_PARENTING, "Parenting");
        LibArticle article = server.lib.addArticle(ILibrary.CATEGORIES_ARTICLE_PARENTING, "Sleep tips", "http://127.0.0.1/a.html");
        server.lib.addNews(article);
        MainHomeTabActivity main = Screens.signIn(server);
        long uid = server.users.byPhone(AppDriver.PHONE).getUID();

        // the audio library: the categories as tabs, a category's albums, an album's tracks; the album is liked
        Screens.openLink(main, "qbb6url://module?module=audio&sub_module=home");
        TreasuryPageActivity audioPage = AppDriver.follow(main, TreasuryPageActivity.class);
        AppDriver.await(() -> texts(audioPage).contains("Lullabies"));
        assertTrue(texts(audioPage).contains("Bedtime") && texts(audioPage).contains("Songs"));
        audioPage.findViewById(R.id.ll_album_left).performClick();
        TreasuryAlbumActivity albumPage = AppDriver.follow(audioPage, TreasuryAlbumActivity.class);
        AppDriver.await(() -> texts(albumPage).contains("Twinkle"));
        albumPage.findViewById(R.id.tv_album_fav).performClick();
        AppDriver.await(() -> server.lib.liked(uid, ILibrary.CONTENT_TYPE_AUDIOALBUM, album.getId()));
        AppDriver.await(() -> texts(albumPage).contains(albumPage.getString(R.string.str_article_favorite_succeed)));
        assertEquals(1, (int) album.getLikeNum());

        // the article library: the parenting news; an article opens and is commented on
        Screens.openLink(main, "qbb6url://module?module=lib&type=0");
        TreasuryPageActivity articlePage = AppDriver.follow(main, TreasuryPageActivity.class);
        AppDriver.await(() -> texts(articlePage).contains("Sleep tips"));
        Screens.clickRow(articlePage, "Sleep tips");
        TreasuryWebActivity web = AppDriver.follow(articlePage, TreasuryWebActivity.class);
        AppDriver.await(() -> web.findViewById(R.id.view_comment) != null);
        web.findViewById(R.id.view_comment).performClick();
        TreasuryAddCommentActivity add = AppDriver.follow(web, TreasuryAddCommentActivity.class);
        ((EditText) add.findViewById(R.id.content_et)).setText("Very helpful");
        add.findViewById(R.id.title_bar_right).performClick();
        AppDriver.await(() -> "1".equals(((TextView) web.findViewById(R.id.tv_tool_comment)).getText().toString()));
        LibraryComment comment = server.lib.comments.get(0);
        assertEquals(article.getId(), comment.getItemId());
        assertEquals(uid, (long) comment.getUid());
        assertTrue(comment.getData().contains("Very helpful"));
        assertEquals(1, (int) article.getCommentNum());
    }
}
