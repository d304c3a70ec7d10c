// Part of the stand-in for the app's servers (see ApiServer): the user's favourite news
// (/news/favorite/get). A news item is an article of the library that is in the parenting news
// (LibArea.addNews); it is a favourite of the users who like it (/lib/item/like, type article), so
// the list is worked out from LibArea's store: the liked news articles by id, after the id the app
// gives as its start.
package localserver;

import com.dw.btime.dto.news.LibArticle;
import com.dw.btime.dto.news.LibNewsDataListRes;
import com.dw.btime.dto.news.NewsData;
import com.dw.core.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class NewsArea extends Area {
    NewsArea(ApiServer server) {
        super(server, "/news/favorite/");
    }

    @Override
    protected Object answer(Call call) {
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
            page.add(GsonUtil.createGson().fromJson(GsonUtil.createGson().toJson(article), NewsData.class));
        }
        LibNewsDataListRes res = new LibNewsDataListRes();
        res.setList(page);
        return res;
    }
}
