package com.dw.btime.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranoria.bbstory.BBStoryMainActivity;
import com.dranoria.bbstory.dto.bbstory.FileClip;
import com.dranoria.bbstory.dto.bbstory.BBStoryTextInfoAndroid;
import com.dranoria.bbstory.dto.bbstory.TemplateInfo;
import com.dranoria.bbstory.struct.FileClipWithUrl;
import com.dranoria.bbstory.themestore.BBStoryThemeStoreActivity;
import com.dranoria.videoedit.VideoEditActivity;
import com.dranoria.videoedit.VideoEditModule;
import com.dranoria.videoedit.dto.authoring.api.AuthoringMusic;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.AppDriver;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.R;
import com.dw.btime.SelectBabyActivity;
import com.dw.btime.addrecorder.AddBabyRecorder;
import com.dw.btime.bbbook.BBBookDateSelectActivity;
import com.dw.btime.bbbook.BBBookMakeActivity;
import com.dw.btime.bbbook.BBBookMakeEngine;
import com.dw.btime.album.AlbumActivity;
import com.dw.btime.bbstory.BBStoryAlbumHelper;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.community.controller.CommunityNewTopicActivity;
import com.dw.btime.dto.PhotoPosterLayer;
import com.dw.btime.dto.PhotoPosterPage;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.IActivity;
import com.dw.btime.dto.authoring.api.AuthoringFilter;
import com.dw.btime.dto.authoring.api.AuthoringRecommendStickerCategory;
import com.dw.btime.dto.authoring.api.AuthoringSticker;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.img.BTRect;
import com.dw.btime.dto.img.ImgLayer;
import com.dw.btime.dto.img.ImgPage;
import com.dw.btime.dto.img.ImgPageSet;
import com.dw.btime.dto.img.TextLayerData;
import com.dw.btime.dto.img.book.GrowthBookInfo;
import com.dw.btime.dto.img.book.TextProperties;
import com.dw.btime.dto.mall.Location;
import com.dw.btime.dto.mall.MallItemData;
import com.dw.btime.dto.mall.MallItemModel;
import com.dw.btime.dto.mall.MallOrder;
import com.dw.btime.dto.mall.sale.ISale;
import com.dw.btime.dto.timelinetip.PhotoPosterThumbItem;
import com.dw.btime.dto.timelinetip.PhotoPosterV1Tip;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.timelinetip.PhotoPosterTipHelper;
import com.dw.btime.imagepage.ImageLayer;
import com.dw.btime.imagepage.ImageLayerView;
import com.dw.btime.mall.controller.activity.MallItemDetailActivity;
import com.dw.btime.mall.controller.activity.MallOrderConfirmActivity;
import com.dw.btime.mall.controller.activity.MallPayResultActivity;
import com.dw.btime.media.camera.CameraCompatActivity;
import com.dw.btime.media.largeview.PhotoView;
import com.dw.btime.media.largeview.SingleLargeViewActivity;
import com.dw.btime.module.baopai.photoeffect.PhotoEffectActivity;
import com.dw.btime.module.baopai.view.photoeditview.PhotoEditSeekBar;
import com.dw.btime.ppt.PPTEditActivity;
import com.dw.btime.util.language.DateConverter;
import com.dw.core.utils.GsonUtil;
import com.dw.ffwrapper.TMediaInfo;
import com.dw.router.QbbRouter;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import localserver.ApiServer;
import unnamed.BabyStoryTextBuilder;
import localserver.Area;
import localserver.AuthoringArea;
import localserver.TimelineTipArea;

/**
 * Jobs 23-27: story template videos, video editing, photo effects and stickers, posters, photo books;
 * each from the start through the app's own screens, against the server and engine stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaEditJobsTest {
    private static ApiServer server;
    /** the baby of the driver's account */
    private static long bid;
    private static long uid;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer();
        uid = server.users.addUser(AppDriver.PHONE, AppDriver.PASSWORD, "Test parent");
        bid = server.babies.addBaby(uid, "Mia", new Date(System.currentTimeMillis() - 86400000L * 400), "f");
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

    /**
     * the device: a mounted shared storage with room for downloads; the native runtime's classes made
     * on the main thread (a file descriptor decoded first on a worker thread aborts the process)
     */
    @Before
    public void device() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
    }

    /**
     * Job 23: a story template of the server's store, picked through the store's link, made into a
     * video from photos of two months picked in the cloud album, saved to the media store and added
     * as a record with the video uploaded.
     */
    @Test
    public void storyTemplateMadeIntoVideo() throws Exception {
        MainHomeTabActivity home = AppDriver.signIn(server);
        byte[] garden = jpeg(Color.rgb(200, 60, 60), 640, 480);
        server.actis.addMedia(bid, uid, "In the garden", new Date(), server.files.put(garden, ".jpg"));
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        server.actis.addMedia(bid, uid, "At the beach", lastMonth.getTime(), server.files.put(jpeg(Color.BLUE, 640, 480), ".jpg"));
        TemplateInfo tooNew = new TemplateInfo();
        tooNew.setName("Next year's");
        tooNew.setVersion(27);
        server.authoring.addTemplate(tooNew);
        // with no template this story version plays, the store says it has nothing yet
        BTUrl.parser("qbb6url://module?module=bbstory&sub_module=bbstory_theme_store&bid=" + bid)
                .startIntent(home, null, null, null);
        BBStoryThemeStoreActivity none = AppDriver.follow(home, BBStoryThemeStoreActivity.class);
        AppDriver.await(() -> none.findViewById(R.id.empty).isShown());
        assertTrue(AppDriver.look(none).contains(none.getString(R.string.empty_prompt_no_data)));
        none.finish();
        TemplateInfo template = new TemplateInfo();
        template.setName("Spring");
        template.setVersion(26);
        template.setMinFileCount(1);
        template.setMaxFileCount(5);
        template.setTemplateUrl(server.authoring.addFile(zip("spring/story.json", "{}"), ".zip"));
        template.setMusicUrl(server.authoring.addFile(new byte[] {1, 2, 3}, ".mp3"));
        // a text of the photos' month, with none for photos of two months
        BBStoryTextInfoAndroid month = new BBStoryTextInfoAndroid();
        month.setContent("{sameMonth}");
        template.setTextInfoAndroidList(Arrays.asList(month));
        server.authoring.addTemplate(template);
        BTUrl.parser("qbb6url://module?module=bbstory&sub_module=bbstory_theme_store&bid=" + bid)
                .startIntent(home, null, null, null);
        BBStoryThemeStoreActivity store = AppDriver.follow(home, BBStoryThemeStoreActivity.class);
        RecyclerView themes = store.findViewById(R.id.list_view);
        AppDriver.await(() -> themes.getAdapter().getItemCount() == 1);
        AppDriver.look(store);
        AppDriver.tap(store.findViewById(R.id.tv_bbstory_theme_store_make));
        // the cloud album: a photo of each of the baby's two months checked for the story
        AlbumActivity album = AppDriver.follow(store, AlbumActivity.class);
        RecyclerView months = album.findViewById(R.id.album_list_view);
        AppDriver.await(() -> row(months, R.id.month) != null);
        AppDriver.tap(row(months, R.id.month));
        RecyclerView grid = album.findViewById(R.id.album_recycler_view);
        AppDriver.await(() -> row(grid, R.id.line_photo) != null);
        View thumb = row(grid, R.id.line_photo).findViewById(R.id.line_photo).findViewById(R.id.thumbnail);
        AppDriver.touch(thumb, thumb.getWidth() * 9 / 10, thumb.getHeight() / 10);
        AppDriver.look(album);
        AppDriver.tap(album.findViewById(R.id.title_bar_left));
        AppDriver.tapText(album, DateConverter.formatMonth(lastMonth.get(Calendar.MONTH) + 1));
        AppDriver.await(() -> row(grid, R.id.line_photo) != null);
        View beach = row(grid, R.id.line_photo).findViewById(R.id.line_photo).findViewById(R.id.thumbnail);
        AppDriver.touch(beach, beach.getWidth() * 9 / 10, beach.getHeight() / 10);
        AppDriver.tap(album.findViewById(R.id.tv_album_bb_story_make_btn));
        BBStoryMainActivity story = AppDriver.follow(album, BBStoryMainActivity.class);
        // the story is made from the photos; "next" saves the video and opens the new record with it
        AppDriver.await(() -> story.findViewById(R.id.pb_bbstory_main) != null && !story.findViewById(R.id.pb_bbstory_main).isShown());
        AppDriver.look(story);
        TextView addPhotos = AppDriver.find(story.getWindow().getDecorView(), story.getString(R.string.str_tv_temp_text_add));
        assertTrue(addPhotos.getLineCount() <= addPhotos.getMaxLines()); // the add item shows its words whole
        AppDriver.tapText(story, story.getString(R.string.str_title_bar_rbtn_next));
        AddBabyRecorder recorder = AppDriver.follow(story, AddBabyRecorder.class);
        // the video is in the system's video library
        ContentValues row = shadowOf(story.getContentResolver()).getInsertStatements().stream()
                .filter(insert -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI.equals(insert.getUri()))
                .findFirst().get().getContentValues();
        assertEquals("video/mp4", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals(6000, (long) row.getAsLong(MediaStore.Video.Media.DURATION)); // the stand-in shows each photo 3 s
        // saved as the baby's record, the video uploaded: the engine stand-in's video holds the photo as it is
        ((EditText) recorder.findViewById(R.id.et_des)).setText("Our spring story");
        AppDriver.tap(recorder.findViewById(R.id.title_bar_right));
        AppDriver.await(recorder::isFinishing);
        AppDriver.await(() -> server.actis.of(bid).stream().anyMatch(act -> "Our spring story".equals(act.getDes())));
        ActivityItem video = server.actis.of(bid).stream().filter(act -> "Our spring story".equals(act.getDes()))
                .findFirst().get().getItemList().get(0);
        assertEquals(IActivity.ITEM_TYPE_VIDEO, (int) video.getType());
        byte[] uploaded = server.files.files.get(GsonUtil.createGson().fromJson(video.getData(), FileData.class).getFid()).bytes;
        assertTrue(Arrays.equals(garden, Arrays.copyOfRange(uploaded, uploaded.length - garden.length, uploaded.length)));
    }

    /** Job 23: a story pick that names no file adds nothing, so the first frame stays as picked */
    @Test
    public void storyPickOfNoFileAddsNothing() {
        AppDriver.signIn(server);
        BBStoryAlbumHelper picks = new BBStoryAlbumHelper();
        FileClip garden = new FileClip();
        garden.setFile("{\"fid\":1}");
        picks.setPhotoFileDataList(Arrays.asList(garden), false);
        picks.addPhotoFileData(new FileClip());
        assertEquals(1, picks.getAllFileClips().size());
        assertFalse(picks.isFirstFrameChanged());
    }

    /** Job 23: a tap on a story pick that is no longer in the list removes nothing and leaves the first frame */
    @Test
    public void storyPickTapOutOfListLeavesFirstFrame() {
        AppDriver.signIn(server);
        BBStoryAlbumHelper picks = new BBStoryAlbumHelper();
        picks.setPhotoFileDataList(new ArrayList<FileClip>(), false);
        assertEquals(null, picks.removePhotoByIndex(0));
        assertFalse(picks.isFirstFrameChanged());
    }

    /** Job 23: with an intro in the story's first slot, a month picture bound to a photo starts with that photo, as texts do */
    @Test
    public void storyMonthPictureAfterIntroStartsWithItsPhoto() {
        MainHomeTabActivity home = AppDriver.signIn(server);
        FileClip photo = new FileClip();
        photo.setFile("{\"fid\":1}");
        photo.setFileDate(new Date(System.currentTimeMillis() - 86400000L * 300)); // the baby some 3 months old
        BBStoryTextInfoAndroid month = new BBStoryTextInfoAndroid();
        month.setSource(1);
        month.setFromPhotoIndex(0);
        List<BBStoryTextInfoAndroid> built = BabyStoryTextBuilder.buildTextInfoList(home,
                new ArrayList<>(Arrays.asList(new FileClipWithUrl(photo, null))), Arrays.asList(month), 26, bid, 0, null, 1, false, false);
        assertEquals(1, built.size());
        assertFalse(built.get(0).isSpaceItem());
        assertEquals(1, (int) built.get(0).getText_fileStartIndex()); // slot 0 is the intro
    }

    /** the first row of a list that holds a view of this id (scrolled to) */
    private static View row(RecyclerView list, int id) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppDriver.idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && holder.itemView.findViewById(id) != null) {
                return holder.itemView;
            }
        }
        return null;
    }

    /**
     * Job 27: a photo book of the mall, made from the baby's records of the months the user picks,
     * ordered through the mall (the order waits for its payment).
     */
    @Test
    public void photoBookMadeForOrder() throws Exception {
        MainHomeTabActivity home = AppDriver.signIn(server);
        long numIId = server.mall.addItem(photoBook());
        long day = 86400000L;
        server.actis.addText(bid, uid, "Too old for the book", new Date(System.currentTimeMillis() - 200 * day));
        server.actis.addText(bid, uid, "First steps in the park", new Date(System.currentTimeMillis() - 30 * day));
        server.actis.addText(bid, uid, "A walk by the river", new Date(System.currentTimeMillis() - 10 * day));
        Location address = new Location();
        address.setName("Li Lei");
        address.setPhone("13800000001");
        address.setProvince("Beijing");
        address.setCity("Beijing");
        address.setDistrict("Haidian");
        address.setAddress("1 Garden Road");
        server.mall.addAddress(uid, address);
        BBBookMakeActivity make = openBookMaker(home, numIId);
        // the maker lays out the baby's records of those months on the book's pages
        View pages = make.findViewById(R.id.vp_book_make);
        AppDriver.await(() -> AppDriver.find(pages, "First steps in the park") != null);
        AppDriver.await(() -> make.findViewById(R.id.layout_book_make_progress).getVisibility() == View.GONE);
        AppDriver.look(make);
        AppDriver.tap(make.findViewById(R.id.btn_book_make_complete));
        // the book is ordered through the mall, to the user's address, and waits for its payment
        MallOrderConfirmActivity confirm = AppDriver.follow(make, MallOrderConfirmActivity.class);
        View confirmRoot = confirm.getWindow().getDecorView();
        AppDriver.await(() -> AppDriver.find(confirmRoot, "Photo book") != null);
        AppDriver.tapText(confirm, confirm.getString(R.string.str_mall_order_to_pay));
        AppDriver.follow(confirm, MallPayResultActivity.class);
        MallOrder order = server.mall.ordersOf(uid).get(0);
        assertEquals(ISale.ORDER_STATUS_WAIT_BUYER_PAY, (int) order.getStatus());
        assertEquals(3900, (long) order.getPayment());
        // the order's book: the template's pages around the pages laid out from the records
        ImgPageSet book = GsonUtil.createGson().fromJson(order.getGoodsList().get(0).getCustomData(), ImgPageSet.class);
        ArrayList<ImgPage> covers = server.mall.items.get(numIId).getModels().get(0).getTemplates().get(0).getImgPageList();
        ArrayList<ImgPage> printed = book.getRetPageList();
        assertEquals(covers.get(0).getId(), printed.get(0).getId());
        assertEquals(covers.get(2).getId(), printed.get(printed.size() - 1).getId());
        TextLayerData name = GsonUtil.createGson().fromJson(printed.get(1).getImgLayerList().get(1).getData(), TextLayerData.class);
        assertEquals(make.getString(R.string.whos_growth_book, "Mia"), name.getContent());
        String text = GsonUtil.createGson().toJson(printed.subList(2, printed.size() - 1));
        assertTrue(text.indexOf("First steps in the park") < text.indexOf("A walk by the river"));
        assertTrue(text.contains("First steps in the park") && !text.contains("Too old for the book"));
    }

    /** Job 27: a template of two pages (cover and first page, no back page) shows the records from its first data page on. */
    @Test
    public void photoBookOfTwoTemplatePages() throws Exception {
        MainHomeTabActivity home = AppDriver.signIn(server);
        MallItemData twoPages = photoBook();
        twoPages.getModels().get(0).getTemplates().get(0).getImgPageList().remove(2);
        long numIId = server.mall.addItem(twoPages);
        server.actis.addText(bid, uid, "Our first book", new Date(System.currentTimeMillis() - 20 * 86400000L));
        BBBookMakeActivity make = openBookMaker(home, numIId);
        AppDriver.await(() -> AppDriver.find(make.findViewById(R.id.vp_book_make), "Our first book") != null);
        AppDriver.look(make);
    }

    /** the mall's photo book link (its banners and pushes open custom goods this way) to the maker, for Mia's records from two months ago to this month */
    private static BBBookMakeActivity openBookMaker(MainHomeTabActivity home, long numIId) {
        BTUrl.parser("qbb6url://module?module=mall&sub_module=detail&custom=1&numIId=" + numIId)
                .startIntent(home, null, null, null);
        MallItemDetailActivity detail = AppDriver.follow(home, MallItemDetailActivity.class);
        // the detail's template makes its button "make the book"
        AppDriver.await(() -> AppDriver.find(detail.getWindow().getDecorView(), detail.getString(R.string.start_to_make_book)) != null);
        AppDriver.tapText(detail, detail.getString(R.string.start_to_make_book));
        SelectBabyActivity select = AppDriver.follow(detail, SelectBabyActivity.class);
        AppDriver.await(() -> AppDriver.find(select.getWindow().getDecorView(), "Mia") != null);
        AppDriver.look(select);
        AppDriver.tapText(select, "Mia");
        BBBookDateSelectActivity dates = AppDriver.follow(select, BBBookDateSelectActivity.class);
        Calendar from = Calendar.getInstance();
        from.add(Calendar.MONTH, -2);
        pickDate(dates.findViewById(R.id.tv_book_date_start_time), from);
        pickDate(dates.findViewById(R.id.tv_book_date_end_time), Calendar.getInstance());
        AppDriver.look(dates);
        AppDriver.tap(dates.findViewById(R.id.btn_book_date_make));
        return AppDriver.follow(dates, BBBookMakeActivity.class);
    }

    /** opens the view's date picker and sets the day, as the user does */
    private static void pickDate(View view, Calendar day) {
        AppDriver.tap(view);
        AppDriver.idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        AppDriver.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        AppDriver.idle();
    }

    /**
     * a photo book for sale: one model, custom ("tl" prop), with a growth book template: three pages
     * (cover, first, back) and two columns per page that the records fill
     */
    private static MallItemData photoBook() {
        GrowthBookInfo book = new GrowthBookInfo();
        book.minPrintPages = 1;
        book.maxPrintPages = 20;
        book.maxRequestPages = 20;
        book.leftFrame = rect(100, 150);
        book.rightFrame = rect(924, 150);
        TextProperties font = new TextProperties();
        font.size = 40;
        font.lineSpace = 10;
        font.color = "#333333";
        book.dateFont = font;
        book.ageFont = font;
        book.desFont = font;
        ImgPageSet template = new ImgPageSet();
        template.setType(10);
        template.setTlsId(Area.newId());
        template.setMinPages(1);
        template.setMaxPages(20);
        template.setTitle("Growth book");
        template.setData(GsonUtil.createGson().toJson(book));
        ArrayList<ImgPage> covers = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ImgPage page = new ImgPage();
            page.setId(Area.newId());
            page.setWidth(BBBookMakeEngine.PRINT_PAGE_WIDTH);
            page.setHeight(BBBookMakeEngine.PRINT_PAGE_HEIGHT);
            page.setImgLayerList(new ArrayList<>());
            covers.add(page);
        }
        // the first page's texts: a title, the baby's name and the book's months (the maker fills them)
        for (int i = 0; i < 3; i++) {
            TextLayerData text = new TextLayerData();
            text.setTextProperties(font);
            text.setContent("Growth book");
            ImgLayer layer = new ImgLayer();
            layer.setType(3);
            layer.setBookItemType(3);
            layer.setPosX(100);
            layer.setPosY(300 + 200 * i);
            layer.setWidth(1548);
            layer.setHeight(100);
            layer.setData(GsonUtil.createGson().toJson(text));
            covers.get(1).getImgLayerList().add(layer);
        }
        template.setImgPageList(covers);
        MallItemModel model = new MallItemModel();
        model.setPrice(3900L);
        model.setQuantity(10);
        model.setPropSet("[{\"name\":\"tl\",\"value\":\"Growth book\"}]");
        model.setTemplates(new ArrayList<>(Arrays.asList(template)));
        MallItemData item = new MallItemData();
        item.setTitle("Photo book");
        item.setModels(new ArrayList<>(Arrays.asList(model)));
        return item;
    }

    /** a column of a book page, at (x, y) */
    private static BTRect rect(float x, float y) {
        BTRect rect = new BTRect();
        rect.setX(x);
        rect.setY(y);
        rect.setWidth(724);
        rect.setHeight(2180);
        return rect;
    }

    /** a zip file of one entry */
    private static byte[] zip(String name, String content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content.getBytes());
        }
        return bytes.toByteArray();
    }

    /** Job 25: a photo opened in the photo editor through its link, edited and saved. */
    @Test
    public void photoEffectSavesEditedPhoto() throws Exception {
        MainHomeTabActivity home = AppDriver.signIn(server);
        File photo = photo("edit.jpg", 640, 480);
        server.authoring.addFilter(AuthoringArea.PURPOSE_PHOTO, filter("Warm"));
        AuthoringSticker heart = new AuthoringSticker();
        heart.setSid(Area.newId());
        heart.setPicture(server.authoring.addFile(png(), ".png"));
        AuthoringRecommendStickerCategory loved = new AuthoringRecommendStickerCategory();
        loved.setRecoScId(Area.newId());
        loved.setTitle("Loved");
        loved.setStickers(new ArrayList<>(Arrays.asList(heart)));
        server.authoring.recommendCategories.add(loved);
        assertTrue(QbbRouter.go(home, "qbb6url://bp/main?filename=" + photo.getAbsolutePath()));
        PhotoEffectActivity edit = AppDriver.follow(home, PhotoEffectActivity.class);
        // the filter tab lists the filters the server holds; the user picks one and confirms it
        AppDriver.look(edit);
        AppDriver.tap(edit.findViewById(R.id.tv_filter));
        RecyclerView filters = edit.findViewById(R.id.rv_filter);
        AppDriver.await(() -> filters.getAdapter().getItemCount() == 2 && filters.findViewHolderForAdapterPosition(1) != null);
        AppDriver.tap(filters.findViewHolderForAdapterPosition(1).itemView);
        // the filter's file is downloaded, then the filter is applied and checked
        AppDriver.await(() -> ((Checkable) filters.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.ck_filter_mask)).isChecked());
        AppDriver.seenWhole(edit.findViewById(R.id.seek_bar_filter)); // the chosen filter's intensity bar
        AppDriver.look(edit);
        AppDriver.tap(edit.findViewById(R.id.ll_bottom_bar).findViewById(R.id.iv_confirm));
        // Adjust shows its four tools in a row: the fourth, touched, is chosen and its seek bar shows
        AppDriver.tap(edit.findViewById(R.id.tv_adjust));
        String fourth = edit.getString(R.string.str_temperature);
        AppDriver.tapText(edit, fourth);
        assertEquals(edit.getColor(R.color.text_Y1), AppDriver.find(edit.getWindow().getDecorView(), fourth).getCurrentTextColor());
        AppDriver.seenWhole(AppDriver.find(edit.getWindow().getDecorView(), PhotoEditSeekBar.class));
        AppDriver.look(edit);
        View adjustBar = AppDriver.shown(edit.getWindow().getDecorView(), R.id.ll_bottom_bar); // its close and confirm bar, whole
        AppDriver.seenWhole(adjustBar.findViewById(R.id.iv_close));
        AppDriver.seenWhole(adjustBar.findViewById(R.id.iv_confirm));
        AppDriver.tap(adjustBar.findViewById(R.id.iv_confirm));
        // the sticker tab lists the server's recommended stickers; the user adds one to the photo
        AppDriver.tap(edit.findViewById(R.id.tv_sticker));
        RecyclerView stickers = edit.findViewById(R.id.lst_stickers);
        AppDriver.await(() -> stickers.getAdapter() != null && stickers.findViewHolderForAdapterPosition(0) != null);
        AppDriver.look(edit);
        AppDriver.tap(stickers.findViewHolderForAdapterPosition(0).itemView);
        ViewGroup onPhoto = edit.findViewById(R.id.sticker_add_page);
        AppDriver.await(() -> onPhoto.getChildCount() == 1);
        // its picture shows whole on the photo, inside the photo's page
        Rect page = AppDriver.seenWhole(onPhoto.getChildAt(0));
        Rect tag = AppDriver.seenWhole(onPhoto.getChildAt(0).findViewById(R.id.iv_tag));
        assertTrue(tag + " is empty or outside the photo's page " + page, !tag.isEmpty() && page.contains(tag));
        // the sticker bar's confirm keeps the sticker; saving renders the photo through the photo engine and hands back the saved file
        AppDriver.tap(AppDriver.shown(edit.getWindow().getDecorView(), R.id.iv_confirm));
        AppDriver.look(edit);
        AppDriver.tap(edit.findViewById(R.id.tv_save_result));
        AppDriver.await(edit::isFinishing);
        Intent result = shadowOf(edit).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        File saved = new File(result.getStringExtra("saved_path"));
        Bitmap savedPhoto = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(640, savedPhoto.getWidth());
        assertEquals(480, savedPhoto.getHeight());
        assertEquals(200, Color.red(savedPhoto.getPixel(320, 240)), 4);
        // and it is put in the system's photo library
        ContentValues row = shadowOf(edit.getContentResolver()).getInsertStatements().stream()
                .filter(insert -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(insert.getUri()))
                .findFirst().get().getContentValues();
        assertEquals(saved.length(), (long) row.getAsLong(MediaStore.MediaColumns.SIZE));
    }

    private static AuthoringFilter filter(String title) {
        AuthoringFilter filter = new AuthoringFilter();
        filter.setTitle(title);
        filter.setDefaultIntensity(80);
        filter.setFilterAlgId(3L);
        filter.setPropertyFile(server.authoring.addFile(title.getBytes(), ".json"));
        return filter;
    }

    /**
     * Job 24: two clips of the community's "make MV" camera go to the video editor, which lists the
     * server's music, stickers and filters; a sticker is added, a filter applied; the edit is produced on the
     * new-topic screen the editor's save opens.
     */
    @Test
    public void videoEditProducesEditedClipForNewTopic() throws Exception {
        MainHomeTabActivity home = AppDriver.signIn(server);
        server.authoring.addFilter(AuthoringArea.PURPOSE_VIDEO, filter("Cool"));
        AuthoringMusic song = new AuthoringMusic();
        song.setMid(Area.newId());
        song.setTitle("Lullaby");
        song.setPropertyFile(server.authoring.addFile(new byte[] {1, 2, 3}, ".mp3"));
        server.authoring.music.add(song);
        com.dranoria.videoedit.dto.authoring.api.AuthoringSticker star = new com.dranoria.videoedit.dto.authoring.api.AuthoringSticker();
        star.setSid(Area.newId());
        star.setPicture(server.authoring.addFile(png(), ".png"));
        star.setThumbnail(star.getPicture());
        server.authoring.videoStickers.add(star);
        // the community's add popup: "video" starts the camera in make-MV mode
        QbbRouter.with().build("qbb6url://app/provider/bt").forProvider()
                .callMethod(null, "startCameraActivityForMakeMV", Void.class, home, 0);
        CameraCompatActivity camera = AppDriver.follow(home, CameraCompatActivity.class);
        // The camera stand-in records nothing: the recorded clips are
        // handed to the editor as the camera's "next" does with what it recorded.
        ArrayList<String> clips = new ArrayList<>(Arrays.asList(clip("a.mp4", 640, 360, 3000).getPath(),
                clip("b.mp4", 640, 360, 2000).getPath()));
        VideoEditModule.startVideoEdit(camera, clips, 0);
        VideoEditActivity edit = AppDriver.follow(camera, VideoEditActivity.class);
        surface(edit.findViewById(R.id.texture_view));
        // the music and sticker tabs list the server's music (after "no music") and stickers
        AppDriver.look(edit);
        AppDriver.tap(edit.findViewById(R.id.music_tv));
        RecyclerView songs = edit.findViewById(R.id.listen_list);
        AppDriver.await(() -> songs.getAdapter() != null && songs.getAdapter().getItemCount() == 2);
        edit.findViewById(R.id.pop_view).performClick();
        AppDriver.tap(edit.findViewById(R.id.sticker_tv));
        RecyclerView stickers = edit.findViewById(R.id.video_sticker_bar);
        AppDriver.await(() -> stickers.getAdapter() != null && stickers.getAdapter().getItemCount() == 3 // between 2 spacers
                && stickers.findViewHolderForAdapterPosition(1) != null);
        // the user adds the sticker: its picture shows whole on the video, inside the video's page
        AppDriver.tap(stickers.findViewHolderForAdapterPosition(1).itemView);
        ViewGroup onVideo = edit.findViewById(R.id.video_sticker_add_page);
        AppDriver.await(() -> onVideo.getChildCount() == 1
                && ((ImageView) onVideo.getChildAt(0).findViewById(R.id.ve_iv_tag)).getDrawable() != null);
        Rect page = AppDriver.seenWhole(onVideo);
        Rect tag = AppDriver.seenWhole(onVideo.getChildAt(0).findViewById(R.id.ve_iv_tag));
        assertTrue(tag + " is empty or outside the video's page " + page, !tag.isEmpty() && page.contains(tag));
        // the filter tab lists the server's video filters; the user picks one, it is downloaded
        AppDriver.tap(edit.findViewById(R.id.filter_tv));
        RecyclerView filters = edit.findViewById(R.id.filter_list);
        AppDriver.await(() -> filters.getAdapter().getItemCount() == 2 && filters.findViewHolderForAdapterPosition(1) != null);
        View cool = filters.findViewHolderForAdapterPosition(1).itemView;
        AppDriver.look(edit);
        AppDriver.tap(cool);
        AppDriver.await(() -> ((Checkable) cool.findViewById(R.id.ck_mask)).isChecked()
                && cool.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        AppDriver.tap(edit.findViewById(R.id.next_tv));
        // the camera takes the save broadcast: it closes and opens the new-topic screen with the video
        AppDriver.await(camera::isFinishing);
        // the new-topic screen produces the edit
        CommunityNewTopicActivity topic = AppDriver.follow(camera, CommunityNewTopicActivity.class);
        assertEquals(View.VISIBLE, topic.findViewById(R.id.produce_mask).getVisibility());
        ViewGroup root = topic.findViewById(R.id.root);
        surface((TextureView) root.getChildAt(root.getChildCount() - 1));
        AppDriver.await(() -> topic.findViewById(R.id.video_flag).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, topic.findViewById(R.id.produce_mask).getVisibility());
        // the produced video (the engine stand-in copies the first clip) is in the app's video folder
        File[] made = new File(FileConfig.getVideoCacheDir()).listFiles((dir, name) -> name.endsWith(".mp4"));
        assertEquals(1, made.length);
        assertEquals(3000, TMediaInfo.getMediaInfo(made[0].getPath()).mDuration);
    }

    /**
     * Job 24's clips without edits: the editor joins them (TFFWrapper.concat) into one video of
     * their whole length, which the new-topic screen gets, and puts it in the media store.
     */
    @Test
    public void videoEditJoinsClips() throws Exception {
        MainHomeTabActivity home = AppDriver.signIn(server);
        QbbRouter.with().build("qbb6url://app/provider/bt").forProvider()
                .callMethod(null, "startCameraActivityForMakeMV", Void.class, home, 0);
        CameraCompatActivity camera = AppDriver.follow(home, CameraCompatActivity.class);
        File first = clip("c.mp4", 640, 360, 3000);
        File second = clip("d.mp4", 640, 360, 2000);
        VideoEditModule.startVideoEdit(camera, new ArrayList<>(Arrays.asList(first.getPath(), second.getPath())), 0);
        VideoEditActivity edit = AppDriver.follow(camera, VideoEditActivity.class);
        surface(edit.findViewById(R.id.texture_view));
        AppDriver.look(edit);
        AppDriver.tap(edit.findViewById(R.id.next_tv));
        AppDriver.await(camera::isFinishing);
        Intent topic = AppDriver.nextStarted(camera);
        assertEquals(5000, topic.getIntExtra("_extra_duration", 0));
        File joined = new File(topic.getStringExtra("_extra_video_file"));
        assertEquals(5000, TMediaInfo.getMediaInfo(joined.getPath()).mDuration);
        assertEquals(640, TMediaInfo.getMediaInfo(joined.getPath()).mVideoWidth);
        assertTrue(joined.length() > first.length() + second.length());
        AppDriver.await(() -> shadowOf(edit.getContentResolver()).getInsertStatements().stream()
                .anyMatch(insert -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI.equals(insert.getUri())));
    }

    /** job 26's poster: a photo layer whose picture cannot be had stops its spinner and offers the retry */
    @Test
    public void posterPhotoThatFailsOffersRetry() {
        AppDriver.start(); // the app's start readies its image loader; the user stays signed out for the class's other tests
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageLayer photo = new ImageLayer();
        photo.type = ImageLayer.POSTER_LAYER_PHOTO;
        photo.data = new File(host.getCacheDir(), "gone.jpg").getPath(); // no such file
        ImageLayerView layer = new ImageLayerView(host);
        host.setContentView(layer);
        layer.init(photo, 0, 400, 400, 1f);
        AppDriver.await(() -> layer.findViewById(R.id.ll_load_error).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, layer.findViewById(R.id.ll_load).getVisibility());
    }

    /** job 26's poster: a photo layer with no picture chosen yet shows its retry at once, with no spinner */
    @Test
    public void posterPhotoWithNoPictureOffersRetry() {
        AppDriver.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageLayer photo = new ImageLayer();
        photo.type = ImageLayer.POSTER_LAYER_PHOTO; // its data left empty
        ImageLayerView layer = new ImageLayerView(host);
        host.setContentView(layer);
        layer.init(photo, 0, 400, 400, 1f);
        assertEquals(View.VISIBLE, layer.findViewById(R.id.ll_load_error).getVisibility());
        assertEquals(View.GONE, layer.findViewById(R.id.ll_load).getVisibility());
    }

    /**
     * Job 26: the baby's poster the server holds, opened from the timeline's poster bar (a tip of the
     * server's), its photo swapped for one picked in the cloud album, saved as a new record with the
     * drawn page uploaded.
     */
    @Test
    public void posterSavedAsRecord() throws Exception {
        MainHomeTabActivity home = AppDriver.signIn(server);
        server.actis.addMedia(bid, uid, "At the lake", new Date(), server.files.put(jpeg(LAKE, 640, 480), ".jpg"));
        FileData photo = server.files.put(jpeg(Color.rgb(40, 160, 90), 320, 240), ".jpg");
        PhotoPosterPage page = new PhotoPosterPage();
        page.setWidth(1000);
        page.setHeight(1600);
        page.setReleaseContent("Our poster");
        // the editors' text layer: its words in a dark red, centered in its box
        PhotoPosterLayer words = layer(2, 2, 0.1f, 0.75f, 0.8f, 0.1f, "Mia, eleven months");
        com.dw.btime.imagepage.TextProperties font = new com.dw.btime.imagepage.TextProperties();
        font.size = 150;
        font.color = "#B01030";
        font.alignment = com.dw.btime.imagepage.TextProperties.CENTER_ALIGNMENT;
        words.setFontProperties(font);
        page.setLayerList(new ArrayList<>(Arrays.asList(
                layer(1, 1, 0.1f, 0.1f, 0.8f, 0.6f, GsonUtil.createGson().toJson(photo)), words)));
        server.authoring.addPoster(page);
        PhotoPosterV1Tip tip = new PhotoPosterV1Tip();
        tip.setPptId(page.getPpid());
        tip.setTitle("A poster of Mia");
        tip.setButtonTitle("Look");
        tip.setDisplayPriority(90);
        tip.setStartTime(new Date(System.currentTimeMillis() - 86400000L));
        tip.setEndTime(new Date(System.currentTimeMillis() + 86400000L));
        PhotoPosterThumbItem thumb = new PhotoPosterThumbItem();
        thumb.setTitle("Mia at one");
        thumb.setPhoto(GsonUtil.createGson().toJson(photo));
        tip.setThumbItemList(new ArrayList<>(Arrays.asList(thumb)));
        server.tips.addTip(bid, TimelineTipArea.TYPE_PHOTO_POSTER, tip, null);
        // the timeline gets the server's tips as it opens and shows the poster bar the next time
        openTimeline(home);
        AppDriver.await(() -> BTEngine.singleton().getTimeLineTipMgr().getPhotoPosterV1Tip(bid) != null);
        MainHomeTabActivity main = openTimeline(AppDriver.signIn(server));
        AppDriver.await(() -> main.findViewById(R.id.ppt_look) != null && main.findViewById(R.id.ppt_look).isShown());
        AppDriver.tap(main.findViewById(R.id.ppt_look));
        PPTEditActivity ppt = AppDriver.follow(main, PPTEditActivity.class);
        AppDriver.await(() -> ppt.findViewById(R.id.rl_content).getVisibility() == View.VISIBLE);
        AppDriver.idle();
        assertTrue(AppDriver.look(ppt).containsAll(Arrays.asList("Mia, eleven months", ppt.getString(R.string.str_ppt_tv_tip))));
        // the poster's frame lies whole on the screen, the tip below it, its line whole
        ViewGroup content = ppt.findViewById(R.id.rl_content);
        Rect frameSeen = AppDriver.seenWhole(content.getChildAt(1));
        Rect tipSeen = new Rect();
        TextView tipText = ppt.findViewById(R.id.tv_tip);
        assertTrue(tipText.getGlobalVisibleRect(tipSeen) && tipSeen.top >= frameSeen.bottom && tipSeen.height() >= tipText.getLayout().getHeight());
        // the user taps the middle of the photo and picks another of the baby's photos in the cloud album (its month shown) instead
        View onPoster = ppt.findViewById(R.id.img);
        Rect photoSeen = new Rect();
        assertTrue(onPoster.getGlobalVisibleRect(photoSeen));
        AppDriver.touch(onPoster, photoSeen.width() / 2f, photoSeen.height() / 2f);
        Intent pick = AppDriver.nextStarted(ppt);
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, pick).setup().get();
        RecyclerView grid = album.findViewById(R.id.album_recycler_view);
        AppDriver.await(() -> lakeThumb(grid) != null);
        AppDriver.tap(lakeThumb(grid));
        Intent look = AppDriver.nextStarted(album);
        SingleLargeViewActivity large = Robolectric.buildActivity(SingleLargeViewActivity.class, look).setup().get();
        PhotoView looked = (PhotoView) ((ViewGroup) large.findViewById(R.id.root)).getChildAt(0);
        // the photo downloaded: its spinner gone (the album's thumbnail, over 200 px wide, shows under it until then)
        AppDriver.await(() -> !looked.findViewById(R.id.progressbar).isShown()
                && looked.getImageView().getDrawable() instanceof BitmapDrawable);
        AppDriver.tap(large.findViewById(R.id.large_view_selected_photo_ok));
        AppDriver.await(large::isFinishing);
        shadowOf(album).receiveResult(look, shadowOf(large).getResultCode(), shadowOf(large).getResultIntent());
        AppDriver.await(album::isFinishing);
        shadowOf(ppt).receiveResult(pick, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        AppDriver.idle();
        assertTrue(AppDriver.look(ppt).contains("Mia, eleven months"));
        // the picked photo fills its frame on the screen, to the frame's far corner
        Bitmap screen = AppDriver.draw(ppt.getWindow().getDecorView());
        int corner = screen.getPixel(photoSeen.right - 3, photoSeen.bottom - 3);
        assertEquals(200, Color.blue(corner), 8);
        assertEquals(90, Color.green(corner), 8);
        AppDriver.tapText(ppt, ppt.getString(R.string.str_title_bar_rbtn_save));
        AppDriver.await(ppt::isFinishing);
        // the record with the drawn page reaches the server, its photo uploaded to the file store
        AppDriver.await(() -> server.actis.of(bid).stream().anyMatch(act -> "Our poster".equals(act.getDes())));
        ActivityItem item = server.actis.of(bid).get(0).getItemList().get(0);
        byte[] drawn = server.files.files.get(GsonUtil.createGson().fromJson(item.getData(), FileData.class).getFid()).bytes;
        Bitmap poster = BitmapFactory.decodeByteArray(drawn, 0, drawn.length);
        // the drawn page: the poster's shape, the photo picked in its layer
        assertEquals(PhotoPosterTipHelper.BITMAP_HEIGHT * poster.getWidth(), PhotoPosterTipHelper.BITMAP_WIDTH * poster.getHeight());
        int shown = poster.getPixel(poster.getWidth() / 2, poster.getHeight() * 2 / 5);
        assertEquals(200, Color.blue(shown), 8);
        assertEquals(90, Color.green(shown), 8);
        // and the text layer's words, in its colour, in its box
        int inColour = 0;
        for (int y = poster.getHeight() * 3 / 4; y < poster.getHeight() * 17 / 20; y++) {
            for (int x = poster.getWidth() / 10; x < poster.getWidth() * 9 / 10; x++) {
                int p = poster.getPixel(x, y);
                inColour += Math.abs(Color.red(p) - 0xB0) + Math.abs(Color.green(p) - 0x10) + Math.abs(Color.blue(p) - 0x30) < 40 ? 1 : 0;
            }
        }
        assertTrue(inColour + " pixels of the words", inColour > 200);
    }

    /** the colour of the photo the poster's user picks */
    private static final int LAKE = Color.rgb(40, 90, 200);

    /** the album's photo showing the lake, once its thumbnail is loaded */
    private static View lakeThumb(RecyclerView grid) {
        View line = row(grid, R.id.line_photo);
        for (int id : line == null ? new int[0] : new int[] {R.id.line_photo, R.id.line_photo1, R.id.line_photo2, R.id.line_photo3}) {
            ImageView thumb = line.findViewById(id).findViewById(R.id.thumbnail);
            Drawable shown = thumb.getDrawable();
            if (shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap() != null) {
                Bitmap bitmap = ((BitmapDrawable) shown).getBitmap();
                if (Math.abs(Color.blue(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2)) - 200) < 8) {
                    return line.findViewById(id);
                }
            }
        }
        return null;
    }

    /** the baby's timeline, from the baby list of the main tabs */
    private static MainHomeTabActivity openTimeline(MainHomeTabActivity main) {
        AppDriver.await(() -> BabyDataMgr.getInstance().getBaby(bid) != null);
        if (!main.isTimeTab()) {
            RecyclerView babies = main.findViewById(R.id.babylist);
            AppDriver.await(() -> row(babies, R.id.iv_triangle) != null);
            AppDriver.tap(row(babies, R.id.iv_triangle));
        }
        AppDriver.await(() -> main.findViewById(R.id.timeline_list) != null);
        return main;
    }

    private static PhotoPosterLayer layer(long id, int type, float x, float y, float width, float height, String data) {
        PhotoPosterLayer layer = new PhotoPosterLayer();
        layer.setLayerId(id);
        layer.setType(type);
        layer.setBid(bid);
        layer.setPosX(x);
        layer.setPosY(y);
        layer.setWidth(width);
        layer.setHeight(height);
        layer.setData(data);
        return layer;
    }

    /** PNG bytes of a small sticker */
    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** JPEG bytes of a photo of one colour */
    private static byte[] jpeg(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** hands the view a surface of its own size, as the device's renderer does when it first draws a TextureView */
    private static void surface(TextureView view) {
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), view.getWidth(), view.getHeight());
    }

    /** an MP4 file of one H.264 video track: the header (moov) of the given size and length, no frames */
    private static File clip(String name, int width, int height, int millis) throws Exception {
        byte[] matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);
        byte[] mvhd = box("mvhd", ints(0, 0, 0, 1000, millis, 0x10000), shorts(0x100, 0), new byte[8], matrix,
                new byte[24], ints(2));
        byte[] tkhd = box("tkhd", ints(3, 0, 0, 1, 0, millis, 0, 0, 0, 0), matrix, ints(width << 16, height << 16));
        byte[] mdhd = box("mdhd", ints(0, 0, 0, 30000, millis * 30), shorts(0x55c4, 0));
        byte[] hdlr = box("hdlr", ints(0, 0), "vide".getBytes(), new byte[13]);
        byte[] avc1 = box("avc1", new byte[6], shorts(1, 0, 0), new byte[12], shorts(width, height),
                ints(0x480000, 0x480000, 0), shorts(1), new byte[32], shorts(0x18, -1));
        byte[] stbl = box("stbl", box("stsd", ints(0, 1), avc1), box("stts", ints(0, 1, millis * 30 / 1000, 1000)));
        byte[] moov = box("moov", mvhd, box("trak", tkhd, box("mdia", mdhd, hdlr, box("minf", stbl))));
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("Movies");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(box("ftyp", "isom".getBytes(), ints(0x200), "isomavc1".getBytes()));
            out.write(moov);
            out.write(box("mdat"));
        }
        return file;
    }

    private static byte[] box(String type, byte[]... parts) {
        ByteBuffer buffer = ByteBuffer.allocate(8 + Arrays.stream(parts).mapToInt(p -> p.length).sum());
        buffer.putInt(buffer.capacity()).put(type.getBytes());
        Arrays.stream(parts).forEach(buffer::put);
        return buffer.array();
    }

    private static byte[] ints(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(4 * values.length);
        Arrays.stream(values).forEach(buffer::putInt);
        return buffer.array();
    }

    private static byte[] shorts(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(2 * values.length);
        Arrays.stream(values).forEach(v -> buffer.putShort((short) v));
        return buffer.array();
    }

    /** a JPEG photo of the given size in the app's pictures folder */
    private static File photo(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.rgb(200, 120, 40));
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("Pictures");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
