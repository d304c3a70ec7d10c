package com.dw.btime.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dw.btime.AppDriver;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.dto.audio.LibAlbum;
import com.dw.btime.treasury.controller.activity.TreasuryPageActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import localserver.ApiServer;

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

    /** a push link opens a qbb6url in the main tabs, as a notification tap does */
    static void openLink(MainHomeTabActivity main, String url) {
        Intent intent = new Intent(main, MainHomeTabActivity.class);
        intent.putExtra("fromnotification", true);
        intent.putExtra("notification_qbb6url", url);
        main.onNewIntent(intent);
    }

    static String texts(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** clicks the row of the activity's list that shows the text */
    static void clickRow(Activity activity, String text) {
        android.widget.ListView list = find(activity.getWindow().getDecorView(), android.widget.ListView.class, text);
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder sb = new StringBuilder();
            collect(list.getChildAt(i), sb);
            if (sb.toString().contains(text)) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View view, Class<T> cls, String text) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        if (cls.isInstance(view) && view.isShown() && sb.toString().contains(text)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void dump(View v, String ind) {
        System.out.println("DUMP " + ind + v.getClass().getSimpleName() + " " + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight()
                + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "")
                + (v instanceof androidx.recyclerview.widget.RecyclerView && ((androidx.recyclerview.widget.RecyclerView) v).getAdapter() != null ? " items=" + ((androidx.recyclerview.widget.RecyclerView) v).getAdapter().getItemCount() : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }

    @Test
    public void library() {
        int cat = server.lib.addCategory(5, "Bedtime");
        LibAlbum album = server.lib.addAlbum(cat, "Lullabies");
        server.lib.addAudio(album.getId(), "Twinkle", 30, new byte[] {1, 2, 3});
        MainHomeTabActivity main = AppDriver.signIn(server);
        openLink(main, "qbb6url://module?module=audio&sub_module=home");
        TreasuryPageActivity page = AppDriver.follow(main, TreasuryPageActivity.class);
        AppDriver.await(() -> texts(page).contains("Lullabies"));
        page.findViewById(com.dw.btime.R.id.ll_album_left).performClick();
        com.dw.btime.treasury.controller.activity.TreasuryAlbumActivity albumPage = AppDriver.follow(page, com.dw.btime.treasury.controller.activity.TreasuryAlbumActivity.class);
        AppDriver.idle();
        dump(albumPage.getWindow().getDecorView(), "");
        AppDriver.await(() -> texts(albumPage).contains("Twinkle"));
        albumPage.findViewById(com.dw.btime.R.id.tv_album_fav).performClick();
        long uid = server.users.byPhone(AppDriver.PHONE).getUID();
        AppDriver.await(() -> server.lib.liked(uid, 5, album.getId()));

        server.lib.addCategory(0, com.dw.btime.dto.library.ILibrary.CATEGORIES_ARTICLE_PARENTING, "Parenting");
        com.dw.btime.dto.news.LibArticle article = server.lib.addArticle(com.dw.btime.dto.library.ILibrary.CATEGORIES_ARTICLE_PARENTING, "Sleep tips", "http://127.0.0.1/a.html");
        server.lib.addNews(article);
        openLink(main, "qbb6url://module?module=lib&type=0");
        TreasuryPageActivity articlePage = AppDriver.follow(main, TreasuryPageActivity.class);
        AppDriver.idle();
        dump(articlePage.getWindow().getDecorView(), "");
        AppDriver.await(() -> texts(articlePage).contains("Sleep tips"));
        clickRow(articlePage, "Sleep tips");
        com.dw.btime.treasury.controller.activity.TreasuryWebActivity web = AppDriver.follow(articlePage, com.dw.btime.treasury.controller.activity.TreasuryWebActivity.class);
        AppDriver.await(() -> web.findViewById(com.dw.btime.R.id.view_comment) != null);
        dump(web.getWindow().getDecorView(), "");
        web.findViewById(com.dw.btime.R.id.view_comment).performClick();
        com.dw.btime.treasury.controller.activity.TreasuryAddCommentActivity add = AppDriver.follow(web, com.dw.btime.treasury.controller.activity.TreasuryAddCommentActivity.class);
        ((android.widget.EditText) add.findViewById(com.dw.btime.R.id.content_et)).setText("Very helpful");
        add.findViewById(com.dw.btime.R.id.title_bar_right).performClick();
        AppDriver.await(() -> !server.lib.comments.isEmpty());
        AppDriver.idle();
        dump(web.getWindow().getDecorView(), "");
    }
}
