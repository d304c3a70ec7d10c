// Part of the stand-in for the app's servers (see ApiServer): the news list (/news/get) and the user's
// favourite news (/news/favorite/get). A news item is an article of the library that is in the parenting
// news (LibArea.addNews); it is a favourite of the users who like it (/lib/item/like, type article), so
// both lists are worked out from LibArea's store: the news articles newest first, from the id the app
// gives as its start down; the liked news articles by id, after the id the app gives as its start.
package localserver;

import com.dw.btime.dto.news.LibArticle;
import com.dw.btime.dto.news.LibNewsDataListRes;
import com.dw.btime.dto.news.NewsData;

import java.util.ArrayList;
import java.util.List;

public class NewsArea extends Area {
    NewsArea(ApiServer server) {
        super(server, "/news/favorite/", "/news/get");
    }

    @Override
    protected Object answer(Call call) {
        if ("/news/get".equals(call.path)) {
            return news(call);
        }
        if (!"/news/favorite/get".equals(call.path)) {
            return null;
        }
        long after = call.param("start", 0L);
        int count = call.param("count", Integer.MAX_VALUE);
        List<LibArticle> liked = new ArrayList<>();
        for (LibArticle article : server.lib.articles.values()) {
            if (Boolean.TRUE.equals(article.getNews()) && article.getId() > after
                    && server.lib.liked(call.uid, LibArea.TYPE_ARTICLE, article.getId())) {
                liked.add(article);
            }
        }
        liked.sort((a, b) -> Integer.compare(a.getId(), b.getId()));
        List<NewsData> page = new ArrayList<>();
        for (LibArticle article : liked.subList(0, Math.min(count, liked.size()))) {
            // the news item carries the article's own fields
            page.add(copy(article, NewsData.class));
        }
        LibNewsDataListRes res = new LibNewsDataListRes();
        res.setList(page);
        return res;
    }

    /** the news articles, newest (highest id) first, from the id the app gives as start down */
    private LibNewsDataListRes news(Call call) {
        long from = call.param("start", 0L);
        List<LibArticle> news = new ArrayList<>();
        for (LibArticle article : server.lib.articles.values()) {
            if (Boolean.TRUE.equals(article.getNews()) && (from <= 0 || article.getId() <= from)) {
                news.add(article);
            }
        }
        news.sort((a, b) -> Integer.compare(b.getId(), a.getId()));
        List<NewsData> page = new ArrayList<>();
        for (LibArticle article : news.subList(0, Math.min(call.param("count", news.size()), news.size()))) {
            page.add(copy(article, NewsData.class));
        }
        LibNewsDataListRes res = new LibNewsDataListRes();
        res.setList(page);
        return res;
    }
}
