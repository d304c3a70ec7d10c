// Part of the stand-in for the app's servers (see ApiServer): the share tag (/share/tag/get), the title
// and in-app link that a post shared to the community carries, made from the item the server holds: a
// mall item (shareFrom 1000), an event topic (1) or sign-up post (2: the user's own, 3: another's) and
// a parenting article (2000), each found by its id (and secret, where it has one).
package localserver;

import com.dw.btime.dto.event.EventPost;
import com.dw.btime.dto.event.EventTopic;
import com.dw.btime.dto.mall.MallItemData;
import com.dw.btime.dto.news.LibArticle;
import com.dw.btime.dto.share.ShareTag;
import com.dw.btime.dto.share.ShareTagRes;

import java.util.List;
import java.util.Objects;

public class ShareArea extends Area {
    ShareArea(ApiServer server) {
        super(server, "/share/");
    }

    @Override
    protected Object answer(Call call) {
        if (!call.path.equals("/share/tag/get")) {
            return null;
        }
        long id = call.param("itemId", 0L);
        String secret = call.param("secret");
        int from = call.param("shareFrom", 0);
        ShareTag tag = new ShareTag();
        if (from == 1000) {
            MallItemData item = server.mall.items.get(id);
            if (item != null && (item.getSecret() == null || item.getSecret().equals(secret))) {
                tag.setTitle(item.getTitle());
                tag.setInnerUrl(item.getInnerUrl() != null ? item.getInnerUrl() : "qbb6url://module?module=mall&sub_module=detail&numIId=" + id);
            }
        } else if (from == 1) {
            for (EventTopic topic : server.events.topics) {
                if (topic.getTid() == id && Objects.equals(topic.getSecret(), secret)) {
                    tag.setTitle(topic.getTitle());
                    tag.setInnerUrl("qbb6url://module?module=event&tid=" + id + "&secret=" + secret);
                }
            }
        } else if (from == 2 || from == 3) {
            for (EventTopic topic : server.events.topics) {
                for (EventPost post : server.events.posts.getOrDefault(topic.getTid(), List.of())) {
                    if (post.getPid() == id && Objects.equals(post.getSecret(), secret)) {
                        tag.setTitle(topic.getTitle());
                        tag.setInnerUrl("qbb6url://module?module=event&sub_module=post&pid=" + id + "&secret=" + secret);
                    }
                }
            }
        } else if (from == 2000) {
            LibArticle article = server.lib.articles.get((int) id);
            if (article != null) {
                tag.setTitle(article.getTitle());
                tag.setInnerUrl(article.getInnerUrl());
            }
        }
        if (tag.getTitle() == null) {
            return Call.error(404);
        }
        tag.setShareFrom(from);
        tag.setShareTo(call.param("shareTo", 0));
        ShareTagRes res = new ShareTagRes();
        res.setShareTag(tag);
        return res;
    }
}
