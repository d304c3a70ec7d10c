package com.dw.btime.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dw.btime.AppDriver;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.R;
import com.dw.btime.SelectBabyActivity;
import com.dw.btime.album.AlbumActivity;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.img.ImgPage;
import com.dw.btime.dto.img.ImgPageSet;
import com.dw.btime.dto.AreaItem;
import com.dw.btime.dto.mall.ItemImgInfo;
import com.dw.btime.dto.mall.Location;
import com.dw.btime.dto.mall.MallBanner;
import com.dw.btime.dto.mall.MallFloatedBanner;
import com.dw.btime.dto.mall.MallItemData;
import com.dw.btime.dto.mall.MallItemImg;
import com.dw.btime.dto.mall.MallItemModel;
import com.dw.btime.dto.mall.MallItemPropData;
import com.dw.btime.dto.mall.MallOrder;
import com.dw.btime.dto.mall.MallTrade;
import com.dw.btime.dto.mall.afterSale.AfterSaleApply;
import com.dw.btime.dto.mall.cart.CartGoods;
import com.dw.btime.dto.mall.sale.ISale;
import com.dw.btime.fragment.LifeFragment;
import com.dw.btime.mall.controller.MallHomepageFragmentV3;
import com.dw.btime.mall.controller.activity.MallApplyReturnActivity;
import com.dw.btime.mall.controller.activity.MallApplyReturnEnterActivity;
import com.dw.btime.mall.controller.activity.MallApplySaleActivity;
import com.dw.btime.mall.controller.activity.MallCategoryActivity;
import com.dw.btime.mall.controller.activity.MallCouponSelectActivity;
import com.dw.btime.mall.controller.activity.MallCouponTabActivity;
import com.dw.btime.mall.controller.activity.MallCreateAddressActivity;
import com.dw.btime.mall.controller.activity.MallCrazyBuySearchActivity;
import com.dw.btime.mall.controller.activity.MallCustomizeActivity;
import com.dw.btime.mall.controller.activity.MallGetCouponActivity;
import com.dw.btime.mall.controller.activity.MallGoodsCartActivity;
import com.dw.btime.mall.controller.activity.MallGoodsDetailActivity;
import com.dw.btime.mall.controller.activity.MallItemDetailActivity;
import com.dw.btime.mall.controller.activity.MallMyOrderListActivity;
import com.dw.btime.mall.controller.activity.MallOrderConfirmActivity;
import com.dw.btime.mall.controller.activity.MallOrderDetailListActivity;
import com.dw.btime.mall.controller.activity.MallPayResultActivity;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mall.view.MallCouponItemView;
import com.dw.btime.mall.view.MallImgPageView;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.core.utils.GsonUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import localserver.ApiServer;
import localserver.Area;

/** Jobs 39 (mall browsing) and 40 (cart, orders, payment, after-sale), from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MallJobsTest {
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer();
        // the areas addresses are made of (editors' content), which the app fetches as it starts
        server.mall.areaItems.addAll(Arrays.asList(area(1, 1, 0, "Beijing"), area(101, 2, 1, "Beijing"), area(10108, 3, 101, "Haidian")));
    }

    /** the device: its shared storage mounted with room to spare */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** the screens a test leaves open are closed, as the system would */
    @After
    public void closeScreens() {
        AppDriver.closeAll();
    }

    @Test
    public void browseMallAndAddToCart() {
        long numIId = server.mall.addItem("Baby stroller", 19900, 5);
        MallItemData stroller = server.mall.items.get(numIId); // a second size, sold out
        MallItemPropData large = new MallItemPropData();
        large.setId(Area.newId());
        large.setName("Large");
        stroller.getProps().get(0).getList().add(large);
        MallItemModel soldOut = new MallItemModel();
        soldOut.setKey(String.valueOf(large.getId()));
        soldOut.setQuantity(0);
        stroller.getModels().add(soldOut);
        server.mall.addItem(stroller);
        // the home's editors' content: a categories row, a banner card of two banners and a zone card
        // of the stroller (with its picture), the search page's word and a floating banner
        stroller.setItemImgs(photos(Color.DKGRAY));
        ItemImgInfo details = new ItemImgInfo(); // the pictures of the good's details, below its head
        details.setUrl(server.files.url(photo(Color.LTGRAY, 200, 400)));
        server.mall.detailImages.put(numIId, Arrays.asList(details));
        long strollers = server.mall.addHomeCategory("Strollers", picture(Color.BLUE));
        server.mall.addCategory(strollers, "City strollers", numIId);
        server.mall.addHomeCategory("Feeding", picture(Color.GREEN));
        server.mall.addBannerCard(banner(Color.RED, numIId), banner(Color.YELLOW, numIId));
        server.mall.addZoneCard("Weekend picks", new Date(System.currentTimeMillis() - 3600000L), new Date(System.currentTimeMillis() + 86400000L), numIId, numIId);
        server.mall.searchWord = "Pram";
        MallFloatedBanner floating = new MallFloatedBanner();
        floating.setType(2);
        floating.setImg(picture(Color.MAGENTA));
        floating.setUrl("qbb6url://module?module=mall&sub_module=detail&numIId=" + numIId);
        server.mall.floatedBanner = floating;
        MainHomeTabActivity tabs = signIn();
        View home = mallHome(tabs);

        // the banners turn with their dots, the shown banner's dot told apart
        AppDriver.await(() -> shows(tabs, "Strollers") && shows(tabs, "Weekend picks") && ((ViewPager) home.findViewById(R.id.mall_viewpager)).getAdapter() != null);
        ViewPager banners = (ViewPager) home.findViewById(R.id.mall_viewpager);
        AppDriver.seenWhole(banners);
        AppDriver.await(() -> {
            AppDriver.frames(tabs); // the window drawn frame by frame, as the banners slide
            return shownBanner(banners) != 0;
        });
        int first = banners.getCurrentItem() % 2; // the banners' pages go round, banner 0 first
        assertEquals(first, currentDot(banners));
        // the next banner slides in and its dot becomes the current one
        AppDriver.await(() -> {
            AppDriver.frames(tabs);
            return shownBanner(banners) != 0 && banners.getCurrentItem() % 2 != first;
        });
        assertEquals(1 - first, currentDot(banners));
        // a finger's touch on the banner opens its good's detail
        AppDriver.touch(banners);
        AppDriver.follow(tabs, MallGoodsDetailActivity.class).finish();
        // the floating banner shows its picture
        AppDriver.await(() -> AppDriver.shown(home, R.id.float_banner_iv) != null && ((ImageView) home.findViewById(R.id.float_banner_iv)).getDrawable() != null);
        AppDriver.seenWhole(home.findViewById(R.id.float_banner_iv));
        assertTrue(AppDriver.look(tabs).containsAll(Arrays.asList("Strollers", "Feeding", "Weekend picks")));
        for (int goods : new int[] {R.id.mall_event_goods_left, R.id.mall_event_goods_right}) { // the zone's prices read whole under its title
            TextView price = AppDriver.shown(home, goods).findViewById(R.id.mall_home_page_navigation_tag_price);
            AppDriver.seenWhole(price);
            assertTrue(price.getText() + " is " + price.getHeight() + " px high", price.getHeight() >= price.getLineHeight());
        }
        // the zone card's good opens its detail, which recommends the other goods: a bottle warmer whose page shows home and share
        long warmer = server.mall.addItem("Bottle warmer", 5900, 3);
        server.mall.items.get(warmer).setShowHomeButton(true);
        server.mall.items.get(warmer).setShareUrl("http://localhost/share/warmer");
        server.mall.items.get(warmer).setItemImgs(photos(Color.CYAN));
        for (String title : new String[] {"Bath tub", "High chair", "Baby bottle"}) {
            server.mall.addItem(title, 990, 9);
        }
        AppDriver.tap(AppDriver.shown(home, R.id.mall_event_goods_left));
        MallGoodsDetailActivity fromZone = AppDriver.follow(tabs, MallGoodsDetailActivity.class);
        AppDriver.await(() -> shows(fromZone, "Baby stroller"));
        // scrolled down, the bar fills and shows its tabs beside back
        AppDriver.await(() -> fromZone.findViewById(R.id.tab_parent).getAlpha() >= 1f || scrollDown(root(fromZone)));
        AppDriver.look(fromZone);
        tabsBetweenButtons(fromZone);
        // a tab touched brings its part's head just under the bar (the goods' photo to the list's top, under the clear bar),
        // that tab underlined and each tab's word whole
        RecyclerView list = fromZone.findViewById(R.id.mall_goods_detail_recycler_view);
        int barBottom = AppDriver.seenWhole(fromZone.findViewById(R.id.mall_title_bar)).bottom;
        int[] tabIds = {R.id.tab_01, R.id.tab_02, R.id.tab_03, R.id.tab_04};
        for (int id : new int[] {R.id.tab_02, R.id.tab_03, R.id.tab_04, R.id.tab_01}) {
            AppDriver.touch(fromZone.findViewById(id));
            AppDriver.look(fromZone);
            View head = id == R.id.tab_02 ? AppDriver.find(list, "No reviews yet") : id == R.id.tab_03 ? list.findViewById(R.id.mall_detail_img)
                    : id == R.id.tab_04 ? AppDriver.find(list, "You may also like") : list.getChildAt(0);
            while (head.getParent() != list) {
                head = (View) head.getParent(); // the head's row
            }
            int[] at = new int[2];
            head.getLocationInWindow(at);
            String tabWord = ((TextView) fromZone.findViewById(id).findViewById(R.id.tab_text)).getText().toString();
            assertTrue(tabWord + "'s part starts at " + at[1] + " px, the bar ends at " + barBottom, id == R.id.tab_01
                    ? !list.canScrollVertically(-1) : at[1] >= barBottom && at[1] <= barBottom + 2 * fromZone.getResources().getDisplayMetrics().density);
            for (int tab : tabIds) {
                TextView word = fromZone.findViewById(tab).findViewById(R.id.tab_text);
                assertEquals(word.getText() + " underlined after a touch on " + tabWord, tab == id, fromZone.findViewById(tab).findViewById(R.id.tab_line).isShown());
                assertTrue(word.getText() + " is cut", word.getWidth() >= word.getPaint().measureText(word.getText().toString()));
            }
        }
        // the warmer's page, scrolled down, shows its tabs between back and home; a finger on back closes it
        tapText(fromZone, "Bottle warmer");
        MallGoodsDetailActivity withHome = AppDriver.follow(fromZone, MallGoodsDetailActivity.class);
        AppDriver.await(() -> shows(withHome, "Bottle warmer"));
        AppDriver.await(() -> withHome.findViewById(R.id.tab_parent).getAlpha() >= 1f || scrollDown(root(withHome)));
        AppDriver.look(withHome);
        AppDriver.seenWhole(withHome.findViewById(R.id.mall_detail_home));
        tabsBetweenButtons(withHome);
        AppDriver.touch(withHome.findViewById(R.id.mall_detail_back));
        assertTrue("a finger on back leaves the page open", withHome.isFinishing());
        // as on the stroller's page
        AppDriver.touch(fromZone.findViewById(R.id.mall_detail_back));
        assertTrue("a finger on back leaves the page open", fromZone.isFinishing());
        // a category of the row opens its page, with its subcategory's goods
        AppDriver.touch(AppDriver.find(home, "Strollers"));
        MallCategoryActivity category = AppDriver.follow(tabs, MallCategoryActivity.class);
        AppDriver.await(() -> shows(category, "City strollers") && shows(category, "Baby stroller"));
        AppDriver.await(() -> showsPicture(root(category), "Baby stroller", Color.DKGRAY)); // seen through the card's overlay
        AppDriver.look(category);
        category.finish();
        // the search page opens with the editors' word
        AppDriver.tap(home.findViewById(R.id.mall_main_title_bar_v1).findViewById(R.id.title_bar_right));
        MallCrazyBuySearchActivity search = AppDriver.follow(tabs, MallCrazyBuySearchActivity.class);
        AppDriver.await(() -> AppDriver.look(search).contains("Pram"));
        search.finish();

        MallGoodsDetailActivity detail = addToCart(home, "Baby stroller");
        assertEquals(1, (int) cartLine(numIId).getNum());
        AppDriver.await(() -> AppDriver.shown(root(detail), R.id.tv_card_tip_1) != null);
        assertTrue(AppDriver.look(detail).contains("1")); // the cart's badge

        // the good favourited on its detail: the server keeps it, and the detail opened again shows it liked
        assertEquals(R.drawable.ic_mall_mommy_buy_collection_normal, likeIcon(detail));
        AppDriver.tap(AppDriver.shown(root(detail), R.id.collection_rl));
        AppDriver.await(() -> detail.getString(R.string.favorite_add).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList(numIId), server.mall.likes.get(uid()));
        detail.finish();
        AppDriver.await(() -> showsPicture(home, "Baby stroller", Color.DKGRAY)); // the home list's card, scrolled to
        tapText(home, "Baby stroller");
        MallGoodsDetailActivity again = AppDriver.follow(tabs, MallGoodsDetailActivity.class);
        AppDriver.await(() -> shows(again, "Baby stroller"));
        assertEquals(R.drawable.ic_mall_mommy_buy_collection_selected, likeIcon(again));
        // a finger's touch on the good's photo, below the clear bar that lies over its top, opens it large
        View photo = AppDriver.shown(root(again), R.id.viewpager);
        AppDriver.touch(photo, photo.getWidth() / 2f, (AppDriver.seenWhole(again.findViewById(R.id.mall_title_bar)).bottom + photo.getHeight()) / 2f);
        BaseLargeViewActivity largeView = AppDriver.follow(again, BaseLargeViewActivity.class);
        // the photo, smaller than the screen, is drawn fitted to the screen and in its middle
        AppDriver.await(() -> {
            ImageView image = (ImageView) AppDriver.shown(root(largeView), R.id.image);
            return image != null && image.getDrawable() != null && image.getScaleType() == ImageView.ScaleType.FIT_CENTER;
        });
        AppDriver.look(largeView);
        ImageView big = (ImageView) AppDriver.shown(root(largeView), R.id.image);
        RectF drawn = new RectF(big.getDrawable().getBounds());
        big.getImageMatrix().mapRect(drawn);
        int[] at = new int[2];
        big.getLocationInWindow(at);
        drawn.offset(at[0], at[1]);
        int width = root(largeView).getWidth(), height = root(largeView).getHeight();
        assertTrue("the photo is drawn at " + drawn.toShortString() + " on a " + width + "x" + height + " screen",
                (Math.abs(drawn.width() - width) < 1 || Math.abs(drawn.height() - height) < 1)
                        && Math.abs(drawn.centerX() - width / 2f) < 1 && Math.abs(drawn.centerY() - height / 2f) < 1);
    }

    /**
     * Job 39, a template good: prints of the editors' template (type 9, copies of each photo) made of two of
     * the baby's photos chosen in the cloud album, one from the detail and one from the editor's add page;
     * Done shows the print on the detail's head, the good goes into the cart with its pages, and the cart
     * row's detail opens them again through Edit, where a count past 99 copies is refused and the changed count is stored.
     */
    @Test
    public void templatePrintsCustomizedAndEdited() {
        MainHomeTabActivity tabs = signIn();
        long bid = server.babies.babiesOf(uid()).get(0).getBID();
        server.actis.addMedia(bid, uid(), "At the lake", new Date(), photo(Color.BLUE, 1500, 1000), photo(Color.RED, 1500, 1000)); // large enough to print
        // the editors' template: prints (type 9) of one 600x400 page whose photo place leaves a margin
        ImgPageSet template = GsonUtil.createGson().fromJson("{type:9,dpi:1,maxPages:10,imgPageList:[{width:600,height:400,"
                + "imgLayerList:[{tlId:1,type:0,edit:2,bdBox:{x:20,y:20,width:560,height:360}}]}]}", ImgPageSet.class);
        template.setTlsId(Area.newId());
        MallItemModel model = new MallItemModel();
        model.setPropSet("[{\"name\":\"" + MallMgr.PROP_CUSTOM_NAME + "\",\"value\":\"6 inch\"}]");
        model.setTemplates(new ArrayList<>(Arrays.asList(template)));
        model.setPrice(990L);
        model.setQuantity(999);
        MallItemData prints = new MallItemData();
        prints.setTitle("Photo prints");
        prints.setPostFee(1200L); // numbers of some size: the head's row still holds each on one line
        prints.setSaleVolume(12580);
        prints.setCustom(1);
        prints.setModels(new ArrayList<>(Arrays.asList(model)));
        long numIId = server.mall.addItem(prints);

        tapText(mallHome(tabs), "Photo prints");
        MallItemDetailActivity detail = AppDriver.follow(tabs, MallItemDetailActivity.class);
        AppDriver.await(() -> shows(detail, detail.getString(R.string.select_photo)));
        AppDriver.look(detail);
        tapText(detail, detail.getString(R.string.select_photo));
        pickPhotos(detail, R.id.line_photo);
        MallCustomizeActivity editor = AppDriver.follow(detail, MallCustomizeActivity.class);
        AppDriver.await(() -> shownPhoto(editor) != 0 && editor.findViewById(R.id.tip_bar).isShown());
        int first = shownPhoto(editor);
        AppDriver.touch(editor.findViewById(R.id.prompt_bar)); // the first photo's hint, gone at a touch
        assertTrue(AppDriver.look(editor).containsAll(Arrays.asList(editor.getString(R.string.str_mall_customize_photo_print_1),
                editor.getString(R.string.str_mall_custom_num_input, 1), editor.getString(R.string.str_click_to_photo_shop_pic))));
        AppDriver.tap(editor.findViewById(R.id.btn_ok));
        // the second photo from the add page after the print
        AppDriver.swipeLeft(editor.findViewById(R.id.viewpager));
        tapText(editor, editor.getString(R.string.select_photo));
        pickPhotos(editor, R.id.line_photo1);
        AppDriver.await(() -> shownPhoto(editor) != 0 && shownPhoto(editor) != first);
        assertTrue(AppDriver.look(editor).contains(editor.getString(R.string.str_mall_customize_photo_print, 2, 2)));
        tapText(editor, editor.getString(R.string.str_title_bar_rbtn_done));
        AppDriver.returnResult(editor, detail);
        // the head shows the first print, counting both
        AppDriver.await(() -> shownPhoto(detail.findViewById(R.id.page)) == first);
        AppDriver.look(detail);
        String count = detail.getString(R.string.str_mall_detail_photo_count, 2); // below the print, and the price of two
        AppDriver.await(() -> AppDriver.seenFullHeight(AppDriver.find(root(detail), count)) || scrollDown(root(detail)));
        // the head names its postage, sold count and stock, each word left of its number, on one line, the pairs apart
        String[] row = {detail.getString(R.string.str_mall_detail_post_fee_label), detail.getString(R.string.str_mall_price, "12.00"),
                detail.getString(R.string.str_mall_detail_sale_volume_label), detail.getString(R.string.str_mall_unit, 12580),
                detail.getString(R.string.str_mall_detail_quantity_label), detail.getString(R.string.str_mall_unit, 999)};
        List<String> read = AppDriver.look(detail);
        assertTrue(read.toString(), Collections.indexOfSubList(read, Arrays.asList(row)) >= 0);
        for (int i = 1; i < row.length; i++) {
            TextView before = AppDriver.find(root(detail), row[i - 1]);
            Rect left = AppDriver.seenWhole(before), right = AppDriver.seenWhole(AppDriver.find(root(detail), row[i]));
            assertTrue(row[i - 1] + " " + left.toShortString() + ", " + row[i] + " " + right.toShortString(), left.top == right.top && left.right <= right.left);
            // a pair's value's words end apart from the next label
            assertTrue(row[i - 1] + " touches " + row[i], i % 2 == 1 || left.left + before.getTotalPaddingLeft()
                    + before.getLayout().getLineWidth(0) + 4 * detail.getResources().getDisplayMetrics().density <= right.left);
        }
        for (String text : row) {
            assertEquals(text + " wraps", 1, AppDriver.find(root(detail), text).getLineCount());
        }
        assertTrue(read.containsAll(Arrays.asList(detail.getString(R.string.str_mall_detail_head_tag_my_photo), count,
                detail.getString(R.string.str_mall_price, "19.80"))));
        tapText(detail, detail.getString(R.string.str_mall_add_goods_cart));
        AppDriver.await(() -> cartLine(numIId) != null);
        assertEquals(2, pagesOf(server.mall.customData.get(cartLine(numIId).getGid())).size());

        // the cart row opens its detail, whose Edit opens both prints again
        AppDriver.tap(AppDriver.shown(root(detail), R.id.rl_card1));
        MallGoodsCartActivity cart = AppDriver.follow(detail, MallGoodsCartActivity.class);
        AppDriver.await(() -> shows(cart, "Photo prints"));
        assertTrue(AppDriver.look(cart).contains(cart.getString(R.string.str_mall_price, "19.80"))); // two prints
        tapText(cart, "Photo prints");
        MallItemDetailActivity inCart = AppDriver.follow(cart, MallItemDetailActivity.class);
        AppDriver.await(() -> shows(inCart, inCart.getString(R.string.str_mall_detail_titlebar_modify)));
        tapText(inCart, inCart.getString(R.string.str_mall_detail_titlebar_modify));
        MallCustomizeActivity again = AppDriver.follow(inCart, MallCustomizeActivity.class);
        AppDriver.await(() -> shownPhoto(again) == first);
        AppDriver.swipeLeft(again.findViewById(R.id.viewpager));
        AppDriver.await(() -> shownPhoto(again) != 0 && shownPhoto(again) != first);
        AppDriver.look(again);
        // 99 copies at most: the hundredth is refused
        for (int copies = 1; copies < 99; copies++) {
            AppDriver.tap(again.findViewById(R.id.btn_plus));
        }
        AppDriver.tap(again.findViewById(R.id.btn_plus));
        assertEquals(again.getString(R.string.str_mall_custom_num_error), ShadowToast.getTextOfLatestToast());
        assertTrue(AppDriver.look(again).contains(again.getString(R.string.str_mall_custom_num_input, 99)));
        tapText(again, again.getString(R.string.str_title_bar_rbtn_done));
        AppDriver.await(() -> pagesOf(server.mall.customData.get(cartLine(numIId).getGid())).get(1).getPrintNum() == 99);
        assertEquals(990L * (1 + 99), (long) cartLine(numIId).getAmount()); // priced by the new count
    }

    /** Job 39: a print's Edit whose changed count is cancelled and the restore confirmed puts the print in the cart as it was */
    @Test
    public void cancelledPrintEditKeepsItsCount() {
        MainHomeTabActivity tabs = signIn();
        long bid = server.babies.babiesOf(uid()).get(0).getBID();
        server.actis.addMedia(bid, uid(), "In the garden", new Date(), photo(Color.BLUE, 1500, 1000));
        ImgPageSet template = GsonUtil.createGson().fromJson("{type:9,dpi:1,maxPages:10,imgPageList:[{width:600,height:400,"
                + "imgLayerList:[{tlId:1,type:0,edit:2,bdBox:{x:20,y:20,width:560,height:360}}]}]}", ImgPageSet.class);
        template.setTlsId(Area.newId());
        MallItemModel model = new MallItemModel();
        model.setPropSet("[{\"name\":\"" + MallMgr.PROP_CUSTOM_NAME + "\",\"value\":\"6 inch\"}]");
        model.setTemplates(new ArrayList<>(Arrays.asList(template)));
        model.setPrice(990L);
        model.setQuantity(999);
        MallItemData prints = new MallItemData();
        prints.setTitle("Garden prints");
        prints.setCustom(1);
        prints.setModels(new ArrayList<>(Arrays.asList(model)));
        long numIId = server.mall.addItem(prints);

        tapText(mallHome(tabs), "Garden prints");
        MallItemDetailActivity detail = AppDriver.follow(tabs, MallItemDetailActivity.class);
        AppDriver.await(() -> shows(detail, detail.getString(R.string.select_photo)));
        tapText(detail, detail.getString(R.string.select_photo));
        pickPhotos(detail, R.id.line_photo);
        MallCustomizeActivity editor = AppDriver.follow(detail, MallCustomizeActivity.class);
        AppDriver.await(() -> shownPhoto(editor) != 0 && editor.findViewById(R.id.tip_bar).isShown());
        if (editor.findViewById(R.id.prompt_bar).isShown()) {
            AppDriver.touch(editor.findViewById(R.id.prompt_bar)); // the first photo's hint, shown once
        }
        AppDriver.tap(editor.findViewById(R.id.btn_ok));
        tapText(editor, editor.getString(R.string.str_title_bar_rbtn_done));
        AppDriver.returnResult(editor, detail);
        AppDriver.await(() -> shows(detail, detail.getString(R.string.str_mall_detail_titlebar_modify)));
        // Edit: two copies, then Cancel and the restore confirmed
        tapText(detail, detail.getString(R.string.str_mall_detail_titlebar_modify));
        MallCustomizeActivity again = AppDriver.follow(detail, MallCustomizeActivity.class);
        AppDriver.await(() -> shownPhoto(again) != 0);
        AppDriver.tap(again.findViewById(R.id.btn_plus));
        assertTrue(AppDriver.look(again).contains(again.getString(R.string.str_mall_custom_num_input, 2)));
        tapText(again, again.getString(R.string.str_cancel));
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), again.getString(R.string.str_ok));
        assertTrue(again.isFinishing());
        tapText(detail, detail.getString(R.string.str_mall_add_goods_cart));
        AppDriver.await(() -> cartLine(numIId) != null);
        assertEquals(1, (int) pagesOf(server.mall.customData.get(cartLine(numIId).getGid())).get(0).getPrintNum());
    }

    /** the cloud album the mall opens: the baby (asked the first time), her month, and the photos in these cells checked */
    static void pickPhotos(Activity from, int... cells) {
        AlbumActivity album = AppDriver.follow(from, AlbumActivity.class);
        Intent next = shadowOf(album).peekNextStartedActivity();
        if (next != null && next.getComponent().getClassName().equals(SelectBabyActivity.class.getName())) {
            SelectBabyActivity select = AppDriver.follow(album, SelectBabyActivity.class);
            AppDriver.await(() -> shows(select, "Mia"));
            tapText(select, "Mia");
            AppDriver.returnResult(select, album);
        }
        RecyclerView months = album.findViewById(R.id.album_list_view);
        if (months.isShown()) {
            AppDriver.await(() -> AppDriver.shown(months, R.id.month) != null);
            View month = AppDriver.shown(months, R.id.month);
            while (month.getParent() != months) {
                month = (View) month.getParent();
            }
            AppDriver.tap(month);
        }
        RecyclerView grid = album.findViewById(R.id.album_recycler_view);
        AppDriver.await(() -> AppDriver.shown(grid, R.id.line_photo) != null);
        for (int cell : cells) {
            View thumb = AppDriver.shown(grid, cell).findViewById(R.id.thumbnail);
            AppDriver.touch(thumb, thumb.getWidth() * 9 / 10f, thumb.getHeight() / 10f);
        }
        AppDriver.look(album);
        AppDriver.tap(album.findViewById(R.id.selected_photo_ok));
        AppDriver.returnResult(album, from);
    }

    /** the colour (blue or red) of the photo the print on the screen shows, or 0 */
    static int shownPhoto(Activity editor) {
        ViewPager pager = editor.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX() && page instanceof MallImgPageView) {
                return shownPhoto(page);
            }
        }
        return 0;
    }

    /** the colour (blue or red) drawn in the middle of the page's photo place, or 0 */
    static int shownPhoto(View page) {
        View photo = AppDriver.shown(page, R.id.img);
        if (photo == null || photo.getWidth() == 0) {
            return 0;
        }
        int seen = AppDriver.draw(photo).getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
        return Color.blue(seen) > 200 && Color.red(seen) < 60 ? Color.BLUE : Color.red(seen) > 200 && Color.blue(seen) < 60 ? Color.RED : 0;
    }

    /** the pages of a good's custom data */
    static List<ImgPage> pagesOf(String customData) {
        return GsonUtil.createGson().fromJson(customData, ImgPageSet.class).getRetPageList();
    }

    /** checks that no tab of a goods detail's bar lies over back or, where shown, home */
    static void tabsBetweenButtons(Activity detail) {
        for (int button : new int[] {R.id.mall_detail_back, R.id.mall_detail_home}) {
            if (detail.findViewById(button).isShown()) {
                Rect place = AppDriver.seenWhole(detail.findViewById(button));
                for (int id : new int[] {R.id.tab_01, R.id.tab_02, R.id.tab_03, R.id.tab_04}) {
                    Rect tab = AppDriver.seenWhole(detail.findViewById(id));
                    assertFalse("tab " + tab.toShortString() + " lies over " + detail.getResources().getResourceEntryName(button) + " " + place.toShortString(), Rect.intersects(tab, place));
                }
            }
        }
    }

    /** a good's pictures: its main photo (type 0, on top of its detail), of one colour */
    static ArrayList<MallItemImg> photos(int color) {
        MallItemImg photo = new MallItemImg();
        photo.setUrl(picture(color));
        photo.setType(0);
        return new ArrayList<>(Arrays.asList(photo));
    }

    /** a picture of one colour in the server's file farm; its URL */
    static String picture(int color) {
        return server.files.url(photo(color, 200, 120));
    }

    /** a photo of one colour, width by height, in the server's file store */
    static FileData photo(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return server.files.put(out.toByteArray(), ".jpg");
    }

    /** a banner of one colour that opens the item's detail */
    static MallBanner banner(int color, long numIId) {
        MallBanner banner = new MallBanner();
        banner.setImg(picture(color));
        banner.setData("qbb6url://module?module=mall&sub_module=detail&numIId=" + numIId);
        return banner;
    }

    /** the colour (red or yellow) of the banner picture the card shows whole, at rest, now, or 0 */
    static int shownBanner(ViewPager banners) {
        for (int i = 0; i < banners.getChildCount(); i++) {
            View page = banners.getChildAt(i);
            Drawable picture = ((ImageView) page.findViewById(R.id.img_view)).getDrawable();
            if (page.getLeft() == banners.getScrollX() && picture instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) picture).getBitmap();
                int middle = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2); // a JPEG's colours are near
                if (Color.red(middle) > 128 && Color.blue(middle) < 128) {
                    return Color.green(middle) > 128 ? Color.YELLOW : Color.RED;
                }
            }
        }
        return 0;
    }

    /** whether the good's picture on the card showing the title is drawn in the colour, under what lies over it (a JPEG's colours are near) */
    static boolean showsPicture(View screen, String title, int color) {
        return showsPicture(screen, title, R.id.iv_mall_home_good, color);
    }

    /** the same, for a row whose picture is the view with this id */
    static boolean showsPicture(View screen, String title, int pictureId, int color) {
        ImageView picture = ((View) AppDriver.find(screen, title).getParent().getParent()).findViewById(pictureId);
        View frame = (View) picture.getParent();
        int seen = AppDriver.draw(frame).getPixel(picture.getLeft() + picture.getWidth() / 2, picture.getTop() + picture.getHeight() / 2);
        return Math.abs(Color.red(seen) - Color.red(color)) + Math.abs(Color.green(seen) - Color.green(color)) + Math.abs(Color.blue(seen) - Color.blue(color)) < 30;
    }

    /** which of the banner card's dots is drawn as the current one (one dot only) */
    static int currentDot(ViewPager banners) {
        ViewGroup dots = ((View) banners.getParent()).findViewById(R.id.page_indicator); // the card holds its dots
        int current = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            ImageView dot = (ImageView) dots.getChildAt(i);
            AppDriver.seenWhole(dot);
            int res = shadowOf(dot.getDrawable()).getCreatedFromResId();
            if (res == R.drawable.ic_mall_home_banner_indicator_focused_v3) {
                assertEquals("two current dots", -1, current);
                current = i;
            } else {
                assertEquals(R.drawable.ic_mall_home_banner_indicator_unfocused_v3, res);
            }
        }
        assertEquals(2, dots.getChildCount());
        return current;
    }

    /** the picture of the detail's like button */
    static int likeIcon(MallGoodsDetailActivity detail) {
        return shadowOf(((ImageView) detail.findViewById(R.id.collection_tv)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void cartOrderPayAndAfterSale() {
        server.mall.items.get(server.mall.addItem("Feeding bottle", 4500, 10)).setItemImgs(photos(Color.LTGRAY)); // its detail's head, under the clear bar
        server.mall.items.get(server.mall.addItem("Cotton bib", 1250, 10)).setItemImgs(photos(Color.DKGRAY)); // the bib's photo
        MainHomeTabActivity tabs = signIn();
        // two coupons of different values, typed in on My coupons, each row reading its amount
        List<Long> codes = Arrays.asList(server.mall.addCoupon("Bottle coupon", 500, 3300), server.mall.addCoupon("Bib coupon", 1250, 5000));
        AppDriver.tab(tabs, R.id.more_tab);
        tapText(tabs, tabs.getString(R.string.str_mall_coupon));
        MallCouponTabActivity coupons = AppDriver.follow(tabs, MallCouponTabActivity.class);
        for (long code : codes) {
            tapText(coupons, coupons.getString(R.string.str_title_coupon_tab_title));
            MallGetCouponActivity add = AppDriver.follow(coupons, MallGetCouponActivity.class);
            ((EditText) add.findViewById(R.id.et_code)).setText(String.valueOf(code));
            AppDriver.tap(add.findViewById(R.id.act_btn));
            AppDriver.returnResult(add, coupons);
        }
        AppDriver.await(() -> "¥5".equals(couponValue(root(coupons), "Bottle coupon")) && "¥12.5".equals(couponValue(root(coupons), "Bib coupon")));
        AppDriver.look(coupons);
        coupons.finish();
        View home = mallHome(tabs);
        addToCart(home, "Feeding bottle").finish();
        addToCart(home, "Cotton bib").finish();
        AppDriver.tap(AppDriver.shown(home, R.id.cart_view));
        MallGoodsCartActivity cart = AppDriver.follow(tabs, MallGoodsCartActivity.class);
        AppDriver.await(() -> shows(cart, "Feeding bottle") && shows(cart, "Cotton bib"));
        AppDriver.await(() -> showsPicture(root(cart), "Cotton bib", R.id.iv_thumb, Color.DKGRAY)); // the cart row shows the good's picture
        long total = 0;
        for (CartGoods line : server.mall.cartOf(uid())) {
            total += line.getAmount() * line.getNum();
        }
        String totalText = String.format(Locale.getDefault(), "%.2f", total / 100f);
        AppDriver.await(() -> String.join(" ", AppDriver.look(cart)).contains(totalText));

        // the order, to an address the user adds on the confirm page
        AppDriver.tap(cart.findViewById(R.id.tv_oper));
        MallOrderConfirmActivity confirm = AppDriver.follow(cart, MallOrderConfirmActivity.class);
        AppDriver.await(() -> shows(confirm, "Feeding bottle") && shows(confirm, "Cotton bib"));
        tapText(confirm, confirm.getString(R.string.str_mall_order_address_add));
        MallCreateAddressActivity form = AppDriver.follow(confirm, MallCreateAddressActivity.class);
        AppDriver.await(() -> MallMgr.getInstance().getProvinces() != null && MallMgr.getInstance().getProvinces().stream().anyMatch(p -> "Beijing".equals(p.getTitle())));
        ((EditText) form.findViewById(R.id.et_name)).setText("Li Lei");
        ((EditText) form.findViewById(R.id.et_phone)).setText("1380000000"); // a digit short
        AppDriver.tap(form.findViewById(R.id.et_district));
        View areas = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // the wheels show the province, city and district picked, each name whole
        List<String> picked = AppDriver.look(areas, "areas");
        assertEquals(Arrays.asList("Beijing", "Beijing", "Haidian"), picked.subList(picked.size() - 3, picked.size()));
        for (String name : Arrays.asList("Beijing", "Haidian")) {
            assertEquals(name + " is cut short", 0, AppDriver.find(areas, name).getLayout().getEllipsisCount(0));
        }
        tapText(areas, form.getString(R.string.str_ok));
        ((EditText) form.findViewById(R.id.et_address)).setText("1 Garden Road");
        assertTrue(AppDriver.look(form).containsAll(Arrays.asList("Li Lei", "1380000000", "Beijing Beijing Haidian", "1 Garden Road", form.getString(R.string.str_save))));
        tapText(form, form.getString(R.string.str_save));
        AppDriver.await(() -> form.getString(R.string.str_mall_create_address_phone_tip_1).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.mall.addresses.getOrDefault(uid(), new ArrayList<>()).isEmpty());
        AppDriver.idle(); // the user types the number again (the title bar takes one tap per 400 ms)
        ((EditText) form.findViewById(R.id.et_phone)).setText("13800000001");
        tapText(form, form.getString(R.string.str_save));
        AppDriver.await(() -> !server.mall.addresses.getOrDefault(uid(), new ArrayList<>()).isEmpty());
        Location stored = GsonUtil.createGson().fromJson(server.mall.addresses.get(uid()).get(0).getJsonData(), Location.class);
        assertEquals(Arrays.asList("Li Lei", "13800000001", "Beijing", "Beijing", "Haidian", "1 Garden Road"), Arrays.asList(stored.getName(),
                stored.getPhone(), stored.getProvince(), stored.getCity(), stored.getDistrict(), stored.getAddress()));
        AppDriver.returnResult(form, confirm);
        AppDriver.await(() -> shows(confirm, "Buyer: Li Lei"));
        assertTrue(AppDriver.look(confirm).contains("13800000001"));
        tapText(confirm, confirm.getString(R.string.str_mall_coupon_use_not)); // the order's coupon choice reads the same amounts
        MallCouponSelectActivity choice = AppDriver.follow(confirm, MallCouponSelectActivity.class);
        AppDriver.await(() -> "¥5".equals(couponValue(root(choice), "Bottle coupon")) && "¥12.5".equals(couponValue(root(choice), "Bib coupon")));
        AppDriver.look(choice);
        choice.finish();
        tapText(confirm, confirm.getString(R.string.str_mall_order_to_pay));
        // Alipay (the served SDK) answers unpaid here; the server holds the trade unpaid
        MallPayResultActivity result = AppDriver.follow(confirm, MallPayResultActivity.class);
        MallTrade trade = server.mall.trades.values().iterator().next();
        assertEquals(5750, (long) trade.getPayment());
        assertEquals(1, (int) server.mall.reportedPayStatus.get(trade.getTid()));
        AppDriver.await(() -> shows(result, result.getString(R.string.str_mall_pay_result_failed)));
        assertTrue(AppDriver.look(result).contains(result.getString(R.string.str_mall_pay_failed)));
        // paying again fetches the trade's pay info and goes to Alipay, which answers unpaid again
        server.mall.reportedPayStatus.clear();
        tapText(result, result.getString(R.string.str_mall_pay_result_pay));
        AppDriver.await(() -> server.mall.reportedPayStatus.get(trade.getTid()) != null);
        assertEquals(1, (int) server.mall.reportedPayStatus.get(trade.getTid()));
        MallPayResultActivity again = AppDriver.follow(result, MallPayResultActivity.class);
        AppDriver.await(() -> shows(again, again.getString(R.string.str_mall_pay_result_failed)));

        // the orders: an order the server holds as paid, and the one just made, unpaid
        MallOrder paid = server.mall.addOrder(uid(), server.mall.addItem("Baby carrier", 29900, 3), 1, true);
        tapText(again, again.getString(R.string.str_mall_pay_result_order));
        MallMyOrderListActivity orderList = AppDriver.follow(again, MallMyOrderListActivity.class);
        // under the order list the main tabs come to the front
        assertEquals(MainHomeTabActivity.class.getName(), AppDriver.nextStarted(again).getComponent().getClassName());
        AppDriver.await(() -> shows(orderList, "Baby carrier")); // the paid orders' tab first
        AppDriver.look(orderList);
        tapText(orderList, orderList.getString(R.string.str_mall_order_tab_wait_pay));
        AppDriver.await(() -> shows(orderList, "Cotton bib") && !shows(orderList, "Baby carrier"));
        AppDriver.await(() -> showsPicture(root(orderList), "Cotton bib", R.id.iv_thumb, Color.DKGRAY)); // and so do the unpaid order's goods
        assertEquals(ISale.ORDER_STATUS_WAIT_BUYER_PAY, (int) server.mall.orders.get(trade.getOrders().get(0).getOid()).getStatus());

        // an after-sale request for the paid goods, from the order's detail
        server.mall.addAfterSaleReason(2, "Not as described");
        tapText(orderList, orderList.getString(R.string.str_mall_order_tab_wait_send));
        AppDriver.await(() -> !shows(orderList, "Cotton bib"));
        tapText(orderList, "Baby carrier");
        MallOrderDetailListActivity detail = AppDriver.follow(orderList, MallOrderDetailListActivity.class);
        AppDriver.await(() -> shows(detail, "Baby carrier"));
        AppDriver.look(detail);
        tapText(detail, detail.getString(R.string.str_return_apply_status1));
        MallApplyReturnEnterActivity enter = AppDriver.follow(detail, MallApplyReturnEnterActivity.class);
        AppDriver.await(() -> shows(enter, "Baby carrier"));
        AppDriver.look(enter);
        tapText(enter, enter.getString(R.string.str_mall_return_enter_refund_only));
        MallApplyReturnActivity apply = AppDriver.follow(enter, MallApplyReturnActivity.class);
        AppDriver.await(() -> shows(apply, "299.00"));
        AppDriver.look(apply);
        AppDriver.tap(apply.findViewById(R.id.choose_ll));
        View reasons = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppDriver.look(reasons, "reasons");
        tapText(reasons, "Not as described");
        EditText money = apply.findViewById(R.id.return_money);
        String full = money.getText().toString();
        money.setText("."); // a lone decimal point gets the money's tip
        tapText(apply, apply.getString(R.string.str_return_submit));
        assertEquals(apply.getString(R.string.str_return_money_error), ShadowToast.getTextOfLatestToast());
        money.setText(full);
        tapText(apply, apply.getString(R.string.str_return_submit));
        MallApplySaleActivity sale = AppDriver.follow(apply, MallApplySaleActivity.class);
        AfterSaleApply request = server.mall.afterSales.get(paid.getGoodsList().get(0).getGid());
        assertEquals(29900, (long) request.getRefundAmount());
        assertEquals(2, (int) request.getAfterSaleType());
        tapText(sale, sale.getString(R.string.str_return_read_records));
        AppDriver.await(() -> shows(sale, "Not as described 299.00"));
        assertTrue(AppDriver.look(sale).contains("Not as described 299.00"));
        assertEquals(ISale.AFTER_SALE_GOODS_AUDIT, (int) paid.getGoodsList().get(0).getAfterSaleStatus());

        // the unpaid order canceled from its detail with a reason; the order list shows it canceled after a refresh
        server.mall.cancelReasons.addAll(Arrays.asList("Bought by mistake", "Found it cheaper"));
        tapText(orderList, orderList.getString(R.string.str_mall_order_tab_wait_pay));
        AppDriver.await(() -> shows(orderList, "Cotton bib"));
        tapText(orderList, "Cotton bib");
        MallOrderDetailListActivity unpaid = AppDriver.follow(orderList, MallOrderDetailListActivity.class);
        AppDriver.await(() -> shows(unpaid, "Cotton bib"));
        tapText(unpaid, unpaid.getString(R.string.str_mall_order_detail_delete));
        View cancelReasons = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppDriver.look(cancelReasons, "cancel reasons");
        tapText(cancelReasons, "Found it cheaper");
        MallOrder canceled = server.mall.orders.get(trade.getOrders().get(0).getOid());
        AppDriver.await(() -> shows(unpaid, "Canceled"));
        assertFalse(AppDriver.look(unpaid).contains(unpaid.getString(R.string.str_mall_modify_address_title))); // its address no longer changes
        assertEquals(ISale.ORDER_STATUS_CANCEL, (int) canceled.getStatus());
        assertEquals("Found it cheaper", server.mall.cancelRemarks.get(canceled.getOid()));
        unpaid.finish();
        long rattle = server.mall.addItem("Rattle", 900, 30); // 21 orders more: the canceled one, the oldest of 23, is on the second page
        for (int i = 0; i < 21; i++) {
            server.mall.addOrder(uid(), rattle, 1, true);
        }
        tapText(orderList, orderList.getString(R.string.str_mall_order_tab_all));
        AppDriver.await(() -> shows(orderList, "Canceled") || scrollDown(root(orderList)));
        assertTrue(AppDriver.look(orderList).contains("Canceled"));

        // the paid order sent: its row's three buttons read whole, each on one line
        server.mall.sendOrder(paid.getOid(), "SF Express", "SF1001");
        tapText(orderList, orderList.getString(R.string.str_mall_order_tab_sended));
        AppDriver.await(() -> shows(orderList, orderList.getString(R.string.str_mall_confirm_order)));
        assertTrue(AppDriver.look(orderList).containsAll(Arrays.asList(orderList.getString(R.string.str_mall_order_view_logistics),
                orderList.getString(R.string.str_mall_confirm_order), orderList.getString(R.string.str_mall_order_rebuy))));
        ViewGroup buttons = (ViewGroup) AppDriver.find(root(orderList), orderList.getString(R.string.str_mall_confirm_order)).getParent();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            TextView button = (TextView) buttons.getChildAt(i);
            assertTrue(button.getText() + " is cut", !button.isShown() || button.getLineCount() == 1);
        }
    }

    /** the driver's account, a parent with a baby (the main tabs show once the app has the user's babies) */
    static MainHomeTabActivity signIn() {
        if (server.users.byPhone(AppDriver.PHONE) == null) {
            long uid = server.users.addUser(AppDriver.PHONE, AppDriver.PASSWORD, "Test parent");
            server.babies.addBaby(uid, "Mia", new Date(System.currentTimeMillis() - 300 * 86400000L), "f");
        }
        return AppDriver.signIn(server);
    }

    /** the mall tab (tab 6) once it shows the server's goods */
    static View mallHome(MainHomeTabActivity tabs) {
        AppDriver.tab(tabs, R.id.buy_tab);
        LifeFragment life = (LifeFragment) tabs.getSupportFragmentManager().findFragmentByTag("tab_life");
        MallHomepageFragmentV3 home = (MallHomepageFragmentV3) life.getChildFragmentManager().getFragments().get(0);
        AppDriver.look(tabs);
        return home.getView();
    }

    /** opens the goods from the mall's list and adds it to the cart in its detail screen */
    static MallGoodsDetailActivity addToCart(View home, String title) {
        tapText(home, title);
        MallGoodsDetailActivity detail = AppDriver.follow((Activity) home.getContext(), MallGoodsDetailActivity.class);
        AppDriver.await(() -> shows(detail, title));
        assertTrue(AppDriver.look(detail).contains(title));
        int lines = server.mall.cartOf(uid()).size();
        tapText(detail, detail.getString(R.string.str_mall_add_goods_cart));
        AppDriver.look(detail);
        TextView soldOut = AppDriver.find(root(detail), "Large"); // a sold-out size reads on its box and takes no tap
        if (soldOut != null) {
            assertTrue(!soldOut.isEnabled() && contrast(soldOut) >= 4.5);
            tapText(detail, "Standard");
            AppDriver.look(detail);
        } // else the only spec is picked already
        assertTrue(contrast(AppDriver.find(root(detail), "Standard")) >= 4.5); // the picked spec's words read on its box
        tapText(detail, detail.getString(R.string.str_ok));
        AppDriver.await(() -> AppDriver.find(AppDriver.shown(root(detail), R.id.tv_card_tip_1), String.valueOf(lines + 1)) != null); // the cart's badge counts it: the page's answer, before it is left
        assertEquals(lines + 1, server.mall.cartOf(uid()).size());
        return detail;
    }

    /** the sign and amount a coupon's row shows, found by its title; null with no such row */
    static String couponValue(View root, String title) {
        View row = AppDriver.find(root, title);
        while (row != null && !(row instanceof MallCouponItemView)) {
            row = (View) row.getParent();
        }
        TextView unit = row == null ? null : (TextView) AppDriver.shown(row, R.id.tv_value_unit);
        return row == null ? null : (unit == null ? "" : unit.getText()) + "" + ((TextView) row.findViewById(R.id.tv_value)).getText();
    }

    /** the contrast of the text's words on its box */
    static double contrast(TextView text) {
        return ColorUtils.calculateContrast(text.getCurrentTextColor(), ((GradientDrawable) text.getBackground()).getColor().getDefaultColor());
    }

    /** an area of the server's list (province, city or district) */
    static AreaItem area(int id, int level, int parent, String title) {
        AreaItem item = new AreaItem();
        item.setId(id);
        item.setLevel(level);
        item.setSupperId(parent);
        item.setTitle(title);
        return item;
    }

    static CartGoods cartLine(long numIId) {
        List<CartGoods> cart = server.mall.cartOf(uid());
        for (CartGoods line : cart) {
            if (line.getNumIId() == numIId) {
                return line;
            }
        }
        return null;
    }

    /** a user's tap on the text, after scrolling the screen's lists until it shows */
    static void tapText(Activity activity, String text) {
        tapText(root(activity), text);
    }

    static void tapText(View root, String text) {
        AppDriver.await(() -> AppDriver.seenFullHeight(AppDriver.find(root, text)) || scrollDown(root));
        AppDriver.tapText(root, text);
    }

    /** scrolls the lists on the screen on by half their height, as a user's swipe does; false */
    static boolean scrollDown(View view) {
        if (view instanceof RecyclerView && view.isShown()) {
            view.scrollBy(0, view.getHeight() / 2);
        } else if (view instanceof AbsListView && view.isShown()) {
            ((AbsListView) view).scrollListBy(view.getHeight() / 2);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scrollDown(((ViewGroup) view).getChildAt(i));
            }
        }
        return false;
    }

    static boolean shows(Activity activity, String text) {
        return AppDriver.find(root(activity), text) != null;
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    static long uid() {
        return server.users.byPhone(AppDriver.PHONE).getUID();
    }
}
