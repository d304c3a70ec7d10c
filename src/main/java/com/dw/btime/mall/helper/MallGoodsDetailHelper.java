/*
 * Turns a goods detail response into the ordered list of display items for the detail page. It
 * writes into a list the caller passes in at construction. onItemDetailReturn clears that list and
 * appends sections in a fixed order: banner, sec-kill, belt image, belt, goods info, event tip,
 * base info, event banner, comments, seeding recommendations, and finally two empty items for
 * image detail and bottom recommendations. Divider items tagged with a module number separate the
 * sections. The helper also keeps a banner holder supplied from outside and forwards pause,
 * resume, destroy and scroll events to that holder's banner view.
 */
package com.dw.btime.mall.helper;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.mall.ItemDetailMixVO;
import com.dw.btime.dto.mall.MallComment;
import com.dw.btime.dto.mall.MallGoods;
import com.dw.btime.dto.mall.MallItemComment;
import com.dw.btime.dto.mall.MallItemData;
import com.dw.btime.dto.mall.MallItemEventBanner;
import com.dw.btime.dto.mall.MallItemImg;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.dw.btime.mall.R;
import com.dw.btime.mall.adapter.holder.goodsdetail.MallDetailBannerHolder;
import com.dw.btime.mall.item.CommentTitleItem;
import com.dw.btime.mall.item.MallBannerItem;
import com.dw.btime.mall.item.MallClothesComboItem;
import com.dw.btime.mall.item.MallDetailBeltItem;
import com.dw.btime.mall.item.MallDetailCommentListItem;
import com.dw.btime.mall.item.MallDetailGoodsInfoItem;
import com.dw.btime.mall.item.MallDetailRecommItem;
import com.dw.btime.mall.item.MallEventBannerItem;
import com.dw.btime.mall.item.MallEventTipItem;
import com.dw.btime.mall.item.MallGoodDetailSecKillItem;
import com.dw.btime.mall.item.MallGoodsDetailBeltImgItem;
import com.dw.btime.mall.item.MallGoodsDetailDivItem;
import com.dw.btime.mall.item.MallGoodsDetailEmptyItem;
import com.dw.btime.mall.item.MallMommyBuyCommentItem;
import com.dw.btime.mall.item.MallMommyBuyItemBaseInfoItem;
import com.dw.btime.mall.item.RecommItem;
import com.dw.btime.mall.utils.MallUtils;
import com.dw.btime.mall.view.MallBannerView;
import com.dw.core.utils.ArrayUtils;
import com.dw.uc.dto.UserData;

import java.util.ArrayList;
import java.util.List;

public class MallGoodsDetailHelper {

    private Context context;
    /**
     * The caller's list itself, not a copy; every section builder appends into it, so the caller
     * sees the rebuilt content once onItemDetailReturn returns.
     */
    private List<BaseItem> items;

    public static final int TYPE_BASE_INFO = 0;
    public static final int TYPE_HEAD_BANNER = 1;
    public static final int TYPE_GOODS_INFO = 2;
    public static final int TYPE_SEC_KILL = 3;

    public static final int TYPE_EVENT_TIP = 4;
    public static final int TYPE_EVENT_BANNER = 5;
    public static final int TYPE_BELT = 6;
    public static final int TYPE_BELT_IMG = 7;


    public static final int TYPE_COMMENT_TITLE = 20;
    public static final int TYPE_COMMENT_LIST = 21;
    public static final int TYPE_RECOMM_NEW = 22;


    public static final int TYPE_DETAIL_IMG = 40;
    public static final int TYPE_DETAIL_IMG_EMPTY = 41;
    public static final int TYPE_DETAIL_RECOMMEND_BOTTOM = 60;
    public static final int TYPE_DETAIL_RECOMMEND_BOTTOM_EMPTY = 61;
    public static final int TYPE_DETAIL_RECOMMEND_BOTTOM_TITLE = 62;
    public static final int TYPE_MORE = 63;
    public static final int TYPE_DIVIDER = 80;

    /**
     * Instance lists, filled by the initializer block below, that group the type constants by page
     * section: goods header, comments, image detail and bottom recommendations.
     */
    public final ArrayList<Integer> GOODS_TYPE_LIST = new ArrayList<>();
    public final ArrayList<Integer> COMMENT_TYPE_LIST = new ArrayList<>();
    public final ArrayList<Integer> DETAIL_TYPE_LIST = new ArrayList<>();
    public final ArrayList<Integer> RECOMMEND_TYPE_LIST = new ArrayList<>();

    {
        GOODS_TYPE_LIST.add(TYPE_BASE_INFO);
        GOODS_TYPE_LIST.add(TYPE_HEAD_BANNER);
        GOODS_TYPE_LIST.add(TYPE_GOODS_INFO);
        GOODS_TYPE_LIST.add(TYPE_SEC_KILL);
        GOODS_TYPE_LIST.add(TYPE_EVENT_TIP);
        GOODS_TYPE_LIST.add(TYPE_EVENT_BANNER);
        GOODS_TYPE_LIST.add(TYPE_BELT);
        GOODS_TYPE_LIST.add(TYPE_BELT_IMG);

        COMMENT_TYPE_LIST.add(TYPE_COMMENT_TITLE);
        COMMENT_TYPE_LIST.add(TYPE_COMMENT_LIST);
        COMMENT_TYPE_LIST.add(TYPE_RECOMM_NEW);

        DETAIL_TYPE_LIST.add(TYPE_DETAIL_IMG);
        DETAIL_TYPE_LIST.add(TYPE_DETAIL_IMG_EMPTY);

        RECOMMEND_TYPE_LIST.add(TYPE_DETAIL_RECOMMEND_BOTTOM);
        RECOMMEND_TYPE_LIST.add(TYPE_DETAIL_RECOMMEND_BOTTOM_EMPTY);
        RECOMMEND_TYPE_LIST.add(TYPE_DETAIL_RECOMMEND_BOTTOM_TITLE);
        RECOMMEND_TYPE_LIST.add(TYPE_MORE);
    }

    /**
     * Keeps both references as given; a null list makes onItemDetailReturn do nothing, and a null
     * context breaks createDivider and the comment default title.
     */
    public MallGoodsDetailHelper(Context baseContext, List<BaseItem> allItems) {
        items = allItems;
        context = baseContext;
    }

    /**
     * A null response or null list leaves the list untouched. The order of the calls below is the
     * on-screen order. Some sections also choose their trailing divider from what the next section
     * will add, so reordering calls changes which dividers appear.
     */
    public void onItemDetailReturn(MallItemData data) {
        if (data != null && items != null) {
            items.clear();
            // Defaults to an empty string, so the banner slogan is empty rather than null when the
            // response has no item tip.
            String imgTip = "";
            if (data.getItemTip() != null) {
                imgTip = data.getItemTip().getDes();
            }

            //banner
            addBannerSection(data.getItemImgs(), imgTip, data.getItemMix());

            //秒杀
            addSecKillSection(data);

            //腰带图
            addBeltImgSection(data);

            addBeltSection(data);

            //goods info
            addGoodsInfoSection(data);

            //event tip
            addEventTipSection(data);

            //mommy buy info
            addMommyBuyInfoSection(data);

            //活动广告
            addEventBannerSection(data);

            //comment
            addCommentSection(data);

            //recommend
            addRecommendSection(data);


            //图文详情
            MallGoodsDetailEmptyItem detailImgItem = new MallGoodsDetailEmptyItem(TYPE_DETAIL_IMG_EMPTY);
            // Both trailing empty items get status 1 and a string resource for their text, with a
            // module 4 divider between them.
            detailImgItem.status = 1;
            detailImgItem.contentId = R.string.str_mall_goods_img_empty_text;
            items.add(detailImgItem);
            items.add(createDivider(4));

            MallGoodsDetailEmptyItem emptyItem = new MallGoodsDetailEmptyItem(TYPE_DETAIL_RECOMMEND_BOTTOM_EMPTY);
            emptyItem.status = 1;
            emptyItem.contentId = R.string.str_mall_goods_recommend_empty_text;
            items.add(emptyItem);
        }
    }

    /**
     * Uses type 0 images as banner pictures and the first type 9 image as the video. No banner
     * item is added unless at least one type 0 image has a non-empty URL, even when a video
     * exists.
     */
    private void addBannerSection(List<MallItemImg> imgList, String imgTip, ItemDetailMixVO mixVO) {
        if (imgList == null || imgList.isEmpty()) {
            return;
        }
        List<MallItemImg> bannerImgs = MallUtils.getItemImgByType(imgList, 0);
        List<MallItemImg> videoList = MallUtils.getItemImgByType(imgList, 9);
        MallItemImg videoImg = null;
        if (ArrayUtils.isNotEmpty(videoList)) {
            videoImg = videoList.get(0);
        }
        // Both sources absent means no banner; this return runs before any URL filtering.
        if (bannerImgs.isEmpty() && videoImg == null) {
            return;
        }
        ArrayList<String> imgUrls = new ArrayList<>();
        for (MallItemImg itemImg : bannerImgs) {
            String url = itemImg.getUrl();
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            imgUrls.add(url);
        }
        String videoData = videoImg == null ? null : videoImg.getUrl();

        // Reached when every type 0 image had an empty URL, or when there were only video entries.
        if (imgUrls.isEmpty()) { //主图全为空
            return;
        }
        MallBannerItem item = new MallBannerItem(TYPE_HEAD_BANNER);
        item.mBanners = imgUrls;
        item.videoData = videoData;
        // The count includes the video when it has a URL. For example, three banner images, one
        // with an empty URL, plus a video with a URL give two URLs and a totalImgCount of 3.
        item.totalImgCount = imgUrls.size();
        item.sloganStr = imgTip;
        if (!TextUtils.isEmpty(videoData)) {
            item.totalImgCount += 1;
        }
        // The combo item is attached only when the mix response carries at least one mix item.
        if (mixVO != null && ArrayUtils.isNotEmpty(mixVO.getMixItems())) {
            item.comboItem = new MallClothesComboItem(mixVO);
        }
        items.add(item);
    }


    private void addSecKillSection(MallItemData data) {
        // The sec-kill card is suppressed when a belt exists, because addBeltSection then adds the
        // belt item instead.
        if (MallUtils.hasSecData(data) && !MallUtils.hasBelt(data)) {
            MallGoodDetailSecKillItem item = new MallGoodDetailSecKillItem(TYPE_SEC_KILL, data);
            items.add(item);
        }
    }

    private void addBeltImgSection(MallItemData data) {
        if (MallUtils.hasNewBelt(data)) {
            MallGoodsDetailBeltImgItem beltImgItem = new MallGoodsDetailBeltImgItem(TYPE_BELT_IMG, data.getBannerTag());
            items.add(beltImgItem);
        }
    }

    /**
     * Builds a belt image item from the banner tag without the hasNewBelt check used by
     * addBeltImgSection, and does not add it to the list. It returns null when the data or its
     * banner tag is null.
     */
    public MallGoodsDetailBeltImgItem getBeltImgItem(MallItemData data) {
        MallGoodsDetailBeltImgItem item = null;
        if (data != null && data.getBannerTag() != null) {
            item = new MallGoodsDetailBeltImgItem(TYPE_BELT_IMG, data.getBannerTag());
        }
        return item;
    }

    private void addBeltSection(MallItemData data) {
        if (MallUtils.hasBelt(data)) {
            MallDetailBeltItem item = new MallDetailBeltItem(TYPE_BELT, data);
            items.add(item);
        }
    }

    private void addGoodsInfoSection(MallItemData data) {
        // The goods info item is always added, followed by a module 1 divider; data is non-null
        // here because onItemDetailReturn checked it.
        MallDetailGoodsInfoItem goodsInfoItem = new MallDetailGoodsInfoItem(TYPE_GOODS_INFO, data);
        items.add(goodsInfoItem);
        items.add(createDivider(1));
    }

    private void addEventTipSection(MallItemData data) {
        // A tip with a null or empty description is skipped along with its divider.
        if (data.getItemEventTip() != null && !TextUtils.isEmpty(data.getItemEventTip().getDes())) {
            MallEventTipItem item = new MallEventTipItem(TYPE_EVENT_TIP, data.getItemEventTip());
            items.add(item);
            items.add(createDivider(1));
        }
    }

    private void addMommyBuyInfoSection(MallItemData data) {
        MallMommyBuyItemBaseInfoItem baseInfoItem = null;
        // Reuses a base-info item already in the list by updating it, otherwise creates one.
        // Because onItemDetailReturn cleared the list, the scan only sees items added earlier in
        // the same call.
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem baseItem = items.get(i);
                if (baseItem != null && baseItem.itemType == TYPE_BASE_INFO) {
                    baseInfoItem = (MallMommyBuyItemBaseInfoItem) baseItem;
                    baseInfoItem.update(data);
                    break;
                }
            }
        }
        if (baseInfoItem == null) {
            baseInfoItem = new MallMommyBuyItemBaseInfoItem(TYPE_BASE_INFO, data);
            items.add(baseInfoItem);
        }
        MallItemEventBanner eventBanner = data.getItemEventBanner();
        // Uses a module 2 divider when no event banner follows. When a banner image exists, a
        // module 1 divider is used and the banner section adds its own module 2 divider after the
        // banner.
        if (eventBanner == null || TextUtils.isEmpty(eventBanner.getImg())) {
            items.add(createDivider(2));
        } else {
            items.add(createDivider(1));
        }
    }

    private void addEventBannerSection(MallItemData data) {
        // The same condition as the divider choice in addMommyBuyInfoSection, so the two stay
        // consistent.
        if (data.getItemEventBanner() != null && !TextUtils.isEmpty(data.getItemEventBanner().getImg())) {
            MallEventBannerItem item = new MallEventBannerItem(TYPE_EVENT_BANNER, data.getItemEventBanner());
            items.add(item);
            items.add(createDivider(2));
        }
    }

    private void addCommentSection(MallItemData data) {
        if (data == null) {
            return;
        }

        List<MallComment> commentList = null;
        ArrayList<UserData> userList = null;
        long commentCount = 0;
        MallItemComment itemComment = data.getComment();
        if (itemComment != null) {
            commentList = itemComment.getComments();
            userList = itemComment.getUserList();
            // A null comment count is treated as 0.
            commentCount = itemComment.getCommentCount() == null ? 0 : itemComment.getCommentCount();
        }
        CommentTitleItem titleItem = new CommentTitleItem(TYPE_COMMENT_TITLE);
        // With a positive count the title carries the count and comments. Otherwise it shows the
        // default title string with a count of 0 and no comments.
        if (commentCount > 0) {
            titleItem.mCommentCount = commentCount;
            titleItem.mComments = commentList;
        } else {
            titleItem.mCommentCount = 0L;
            titleItem.mComments = null;
            titleItem.defaultStr = context.getResources().getString(R.string.str_mall_goods_comment_default_title);
        }
        items.add(titleItem);

        // The list item depends only on the comments list, not on the count, so a zero count with
        // comments present still shows them under the default title.
        if (commentList != null && !commentList.isEmpty()) {
            MallDetailCommentListItem commentListItem = new MallDetailCommentListItem(TYPE_COMMENT_LIST);
            List<MallMommyBuyCommentItem> commentItems = new ArrayList<MallMommyBuyCommentItem>();
            // At most six comments are shown. Null entries are skipped but still use up one of the
            // six slots.
            int commentLen = Math.min(commentList.size(), 6);
            MallComment comment;
            MallMommyBuyCommentItem commentItem;
            for (int i = 0; i < commentLen; i++) {
                comment = commentList.get(i);
                if (comment != null) {
                    commentItem = buildCommentItem(comment, userList);
                    // Marks the bottom only when the entry is the last of the whole list. With 4
                    // comments the fourth is marked; with 10 comments none of the six shown are
                    // marked.
                    commentItem.bottom = (i == commentList.size() - 1);
                    commentItems.add(commentItem);
                }
            }
            commentListItem.commentList = commentItems;
            items.add(commentListItem);
            // Module 2 when a recommendation section follows, which ends with its own module 3
            // divider; otherwise the comment section ends with module 3.
            if (hasSeedingRecommends(data)) { //种草推荐
                items.add(createDivider(2));
            } else {
                items.add(createDivider(3));
            }
        } else {
            if (hasSeedingRecommends(data)) { //种草推荐
                items.add(createDivider(2));
            } else {
                items.add(createDivider(3));
            }
        }
    }

    private void addRecommendSection(MallItemData data) {
        // Only runs when the seeding recommendation list is non-null and non-empty, so
        // buildRecommendItems never receives null or an empty list from here.
        if (!hasSeedingRecommends(data)) {
            return;
        }
        List<MallItemRecommend> recommends = data.getSeedingRecommends();
        RecommItem item = new RecommItem(TYPE_RECOMM_NEW);
        // The title is set only when it is non-empty, so the item keeps its own default otherwise.
        if (!TextUtils.isEmpty(data.getSeedingTitle())) {
            item.recommendNewTitle = data.getSeedingTitle();
        }
        item.mRecommendsNew = buildRecommendItems(recommends);
        items.add(item);
        items.add(createDivider(3));
    }

    private boolean hasSeedingRecommends(MallItemData data) {
        if (data == null) {
            return false;
        }
        List<MallItemRecommend> recommends = data.getSeedingRecommends();
        return recommends != null && !recommends.isEmpty();
    }

    private List<BaseItem> buildRecommendItems(List<MallItemRecommend> recommends) {
        // This local list shadows the field, so recommend items go into the RecommItem and not
        // into the page list. At most six are built, and null entries are skipped.
        List<BaseItem> items = new ArrayList<BaseItem>();
        int commonLen = Math.min(recommends.size(), 6);
        MallDetailRecommItem recommItem;
        MallItemRecommend itemRecommend;
        for (int i = 0; i < commonLen; i++) {
            itemRecommend = recommends.get(i);
            if (itemRecommend != null) {
                recommItem = new MallDetailRecommItem(TYPE_RECOMM_NEW, itemRecommend);
                items.add(recommItem);
            }
        }
        return items;
    }

    /**
     * Returns null only for a null comment. addCommentSection filters nulls first, so its bottom
     * assignment always gets an item.
     */
    private MallMommyBuyCommentItem buildCommentItem(MallComment comment, List<UserData> userList) {
        MallMommyBuyCommentItem commentItem = null;
        if (comment == null) {
            return commentItem;
        }
        commentItem = new MallMommyBuyCommentItem(0, comment, userList);
        return commentItem;
    }


    /**
     * Every divider uses the page background color and the same dimension resource. belongModule
     * tags which section it closes; this class uses values 1 to 4.
     */
    private MallGoodsDetailDivItem createDivider(int moduleType) {
        MallGoodsDetailDivItem div = new MallGoodsDetailDivItem(TYPE_DIVIDER);
        div.color_2 = context.getResources().getColor(R.color.bg_page);
        div.height = context.getResources().getDimensionPixelSize(R.dimen.mall_order_list_divider_height);
        div.belongModule = moduleType;
        return div;
    }

    /* head banner handle */

    public ArrayList<String> getBanners() {
        // Returns the URL list of the first head banner item, or null when the list is null, empty
        // or has no banner.
        if (items != null && !items.isEmpty()) {
            for (BaseItem item : items) {
                if (item.itemType == MallGoodsDetailHelper.TYPE_HEAD_BANNER) {
                    return ((MallBannerItem) item).mBanners;
                }
            }
        }
        return null;
    }

    public String getFirstImageFile() {
        // Returns null until setMallBannerHolder supplies a holder whose banner view is set.
        if (bannerHolder != null && bannerHolder.mBannerView != null) {
            return bannerHolder.mBannerView.getFirstImageFile();
        }
        return null;
    }

    public String getFirstImageUrl() {
        if (bannerHolder != null && bannerHolder.mBannerView != null) {
            return bannerHolder.mBannerView.getFirstImageUrl();
        }
        return null;
    }

    /**
     * Set only through setMallBannerHolder; every banner lifecycle call below does nothing while
     * it or its view is null.
     */
    private MallDetailBannerHolder bannerHolder;

    /**
     * Destroys the banner view but keeps the holder reference, so later resume or pause calls
     * still reach that destroyed view.
     */
    public void detachHeadBanner() {
        if (bannerHolder != null && bannerHolder.mBannerView != null) {
            bannerHolder.mBannerView.onDestroy();
        }
    }

    private void resumeBanner() {
        if (bannerHolder != null && bannerHolder.mBannerView != null) {
            bannerHolder.mBannerView.onResume();
        }
    }

    private void pauseBanner() {
        if (bannerHolder != null && bannerHolder.mBannerView != null) {
            bannerHolder.mBannerView.onPause();
        }
    }

    public void onResume() {
        resumeBanner();
    }

    public void onPause() {
        pauseBanner();
    }

    /**
     * Any first fully visible position above 0 pauses the banner video; position 0 or below leaves
     * it alone.
     */
    public void onScrolled(int firstCompletePosition) {
        if (bannerHolder != null) {
            MallBannerView bannerView = bannerHolder.mBannerView;
            if (firstCompletePosition > 0 && bannerView != null) {
                bannerView.pauseVideo();
            }
        }
    }

    public void setMallBannerHolder(MallDetailBannerHolder holder) {
        bannerHolder = holder;
    }

    /**
     * Maps sku to num, numIid to the item id, and skuId to modelId on a new goods object.
     */
    public MallGoods makeGoods(int sku, long numIid, long skuId) {
        MallGoods mallGoods = new MallGoods();
        mallGoods.setNum(sku);
        mallGoods.setNumIId(numIid);
        mallGoods.setModelId(skuId);
        return mallGoods;
    }


}
