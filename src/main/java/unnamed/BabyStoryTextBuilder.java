/*
 * Turns a story template's text items into per-clip text overlays for a baby video story.
 * buildTextInfoList fills placeholders such as baby name, dates, age, month and city from the clip
 * list and baby data. It also gives each item a start clip index and a length, merging or dropping
 * repeats according to the item type. buildTextClips then takes such a list and, for each item,
 * either finds ready-made PNGs next to the template script or draws the text into two bitmaps
 * saved as PNG under the text cache directory. The static displayMode is written at the start of
 * each buildTextInfoList call and read later in that same call, so every call shares it.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;

import com.dw.baby.dto.BabyData;
import com.dw.babystory.TTextInfo;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.utils.TimeUtils;
import com.dranoria.bbstory.R;
import com.dranoria.bbstory.dto.bbstory.BBStoryFontDataAndroid;
import com.dranoria.bbstory.dto.bbstory.BBStoryShadowAndroid;
import com.dranoria.bbstory.dto.bbstory.BBStoryTextInfoAndroid;
import com.dranoria.bbstory.dto.bbstory.FileClip;
import com.dranoria.bbstory.manager.BBStoryModule;
import com.dranoria.bbstory.manager.ProviderManager;
import com.dranoria.bbstory.struct.FileClipWithUrl;
import com.dranoria.bbstory.utils.BTDateUtils;
import com.dranoria.bbstory.utils.SortUtils;
import com.dranoria.bbstory.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Every member is static; the nested TextInfoPair is the only type this code creates to return
 * results.
 */
public class BabyStoryTextBuilder {
    /**
     * 构建文字片段，生成png
     * @return 文字片段成功，则返回 text片段，失败则返回null
     */
    public static TextInfoPair buildTextClips(String templateJsPath, String textJsName, List<BBStoryTextInfoAndroid> infoAndroidList,
                                              long babyId, long clipId, String specCode, int clipWidth, int clipHeight, float aspectRatio) {
        // A null result means nothing was built: an empty or null item list, an empty template
        // path or script name, or a script name whose title from FileUtils.getTitleByFilename is
        // empty.
        if(infoAndroidList == null || infoAndroidList.isEmpty()
                || TextUtils.isEmpty(templateJsPath) || TextUtils.isEmpty(textJsName)
                || TextUtils.isEmpty(FileUtils.getTitleByFilename(textJsName))) {
            return null;
        }
        // The returned pair holds two parallel lists, Chinese and English, built in the same loop.
        TextInfoPair imagePair = new TextInfoPair();
        // Each non-null input item adds exactly one entry to both lists, in input order, so
        // position i in cnInfos and enInfos refers to the same item. Null items are skipped, so
        // list positions can fall behind input positions.
        List<TTextInfo> cnTextInfos =  new ArrayList<>(infoAndroidList.size());
        List<TTextInfo> enTextInfos =  new ArrayList<>(infoAndroidList.size());
        for(int index = 0; index < infoAndroidList.size(); index++) {
            BBStoryTextInfoAndroid infoAndroid = infoAndroidList.get(index);
            if(infoAndroid == null) {
                continue;
            }
            // 占位text
            if (infoAndroid.isSpaceItem()) {
                // Placeholder items get only a start index and the duration sentinel below; their
                // texts field is not set here, and no bitmap is rendered for them.
                TTextInfo tTextInfo = new TTextInfo();
                TTextInfo tTextInfo_cn = new TTextInfo();
                int startIndex = infoAndroid.getText_fileStartIndex() == null ? 0: infoAndroid.getText_fileStartIndex();//videoclip默认首帧
                tTextInfo.startIndex = startIndex;
                tTextInfo_cn.startIndex = startIndex;
                tTextInfo.duration = -999987;//占位的duration传下去
                tTextInfo_cn.duration = -999987;//占位的duration传下去
                cnTextInfos.add(tTextInfo_cn);
                enTextInfos.add(tTextInfo);
                continue;
            }
            TTextInfo tTextInfo = new TTextInfo();
            TTextInfo tTextInfo_cn = new TTextInfo();
            // A missing length defaults to 1 clip and a missing start to 0, for both the Chinese
            // and the English entry.
            int duration = infoAndroid.getText_fileLength() == null ? 1 : infoAndroid.getText_fileLength();
            tTextInfo_cn.duration = duration;//cn text 默认
            int startIndex = infoAndroid.getText_fileStartIndex() == null ? 0: infoAndroid.getText_fileStartIndex();//videoclip默认首帧
            tTextInfo.startIndex = startIndex;
            tTextInfo_cn.startIndex = startIndex;

            // The English entry re-reads the same two values, so its duration and start index
            // always equal the Chinese entry's.
            tTextInfo.duration = infoAndroid.getText_fileLength() == null ? 1 : infoAndroid.getText_fileLength();//默认1
            tTextInfo.startIndex = infoAndroid.getText_fileStartIndex() == null ? 0 : infoAndroid.getText_fileStartIndex();//默认0

            // These lists are sized by the whole input only as capacity; each ends up holding
            // zero, one or two paths.
            ArrayList<String> textInfos_cn = new ArrayList<>(infoAndroidList.size());
            ArrayList<String> textInfos = new ArrayList<>(infoAndroidList.size());

            Integer source = infoAndroid.getSource();
            // Source 1 items are not drawn. Their content and second content name image files that
            // must sit in the same directory as the template script.
            if (source!= null && source == 1) {
                File templateJsFile = new File(templateJsPath);
                if (templateJsFile.exists()) {
                    // 在模板目录下按文件名查找图片
                    File[] files = templateJsFile.getParentFile().listFiles();
                    String imagePath = infoAndroid.getContent();
                    String path = "";
                    if(!TextUtils.isEmpty(imagePath)) {
                        for (File file : files) {
                            if (imagePath.equals(file.getName())) {
                                path = file.getAbsolutePath();
                                break;
                            }
                        }
                    }
                    // Found paths go into both lists, so for source 1 the Chinese and English
                    // entries point at the same files.
                    if (!TextUtils.isEmpty(path)) {
                        textInfos_cn.add(path);
                        textInfos.add(path);
                    }

                    // The second name, for example "3-en.png" as set by buildTextInfoList, is
                    // looked up the same way and appended after the first.
                    imagePath = infoAndroid.getSecondContent();
                    path = "";
                    if(!TextUtils.isEmpty(imagePath)) {
                        for (File file : files) {
                            if (imagePath.equals(file.getName())) {
                                path = file.getAbsolutePath();
                                break;
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(path)) {
                        textInfos_cn.add(path);
                        textInfos.add(path);
                    }
                }

            } else {
                // cn text
                String textPath = getTextClipPath(babyId, specCode, clipId, index);
                // The Chinese bitmap is drawn at the clip's size, with the font scaled by
                // aspectRatio, and saved as textclip_<index>.png. The index is the input position,
                // null items included, so repeated calls for the same baby, spec code and clip
                // overwrite the same files. A null bitmap or a failed save just leaves that path
                // out.
                Bitmap bitmap = renderTextBitmap(infoAndroid, clipWidth, clipHeight, aspectRatio, false);
                if (saveBitmap(bitmap, textPath)) {
                    textInfos_cn.add(textPath);
                }
                //english text
                String textPath_en = getSaveTextClipPath(babyId, specCode, clipId, index);
                // The English bitmap always uses a 640x640 canvas and the fixed 16:9 font scale,
                // saved as save_textclip_<index>.png. For example, font width 0.5 and height 0.1
                // give a 320x64 bitmap, and font size 30 starts at about 26.67.
                Bitmap bitmap_en = renderTextBitmap(infoAndroid, 640, 640, aspectRatio, true);
                if (saveBitmap(bitmap_en, textPath_en)) {
                    textInfos.add(textPath_en);
                }
            }

            // Entries are added even when rendering failed and a texts list is empty.
            tTextInfo_cn.texts = textInfos_cn;
            tTextInfo.texts = textInfos;
            cnTextInfos.add(tTextInfo_cn);
            enTextInfos.add(tTextInfo);
        }
        imagePair.cnInfos = cnTextInfos;
        imagePair.enInfos = enTextInfos;
        return imagePair;
    }

    /**
     * A null bitmap or empty path writes nothing and leaves the bitmap untouched. Missing parent
     * directories are created, and an existing file is deleted first, so the new PNG replaces it.
     * Returns whether the file exists afterwards; a failed write deletes it.
     */
    private static boolean saveBitmap(Bitmap bitmap, String path) {
        // Returns false without writing and without recycling when there is nothing to write.
        if(bitmap == null || TextUtils.isEmpty(path)) {
            return false;
        }
        File file =new File(path);
        try {
            // An IOException from createNewFile is only printed. Writing still goes ahead, because
            // FileOutputStream creates the file itself.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if(file.exists()) {
                file.delete();
            } else {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileOutputStream out = null;
        try{
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 does not change the output. A false return
            // from compress deletes the partial file.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        } finally{
            try{
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The bitmap is recycled in finally, whatever the outcome, so callers must not touch
            // it after passing it in.
            bitmap.recycle();
        }
        // The result is simply whether the file exists now; a write that failed and was deleted
        // gives false.
        return file.exists();
    }

    /**
     * Returns null for empty content, a missing font, or a missing or non-positive relative width
     * or height. Font width and height are fractions of the clip size. The text is drawn once with
     * the background shadow if one is set, then again with the text shadow or with none, so the
     * second draw lies on top of the first.
     */
    private static Bitmap renderTextBitmap(BBStoryTextInfoAndroid infoAndroid, int clipWidth, int clipHeight,
                                           float aspectRatio, boolean isEnglish) {
        if(infoAndroid == null || TextUtils.isEmpty(infoAndroid.getContent())) {
            return null;
        }
        BBStoryFontDataAndroid fontDataAndroid = infoAndroid.getFont();
        if(fontDataAndroid == null) {
            return null;
        }
        if (fontDataAndroid.getWidth() == null
                || fontDataAndroid.getWidth() <= 0
                || fontDataAndroid.getHeight() == null
                || fontDataAndroid.getHeight() <= 0) {
            return null;
        }
        // Fractions times clip size, truncated. For example, 0.8 times 1080 gives 864 pixels.
        int width = (int) (fontDataAndroid.getWidth() * clipWidth);
        int height = (int) (fontDataAndroid.getHeight() * clipHeight);
        // Tiny fractions can truncate to zero, for example 0.0005 times 1000 gives 0, and then no
        // bitmap is made.
        if (width <= 0 || height <= 0) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Alignment 0 is left and 2 is right; null or any other value centres the text, as
        // calcTextOrigin decides.
        int alignment = 1;
        if (fontDataAndroid.getAlignment() == null) {
            alignment = 1;
        } else {
            alignment = fontDataAndroid.getAlignment();
        }

        // A missing colour string gives -1, which as an ARGB int is opaque white. A string
        // Color.parseColor cannot read throws IllegalArgumentException out of this method.
        TextPaint paint = new TextPaint();
        paint.setTextAlign(Paint.Align.LEFT); //绘制起点为文字左侧，对齐由 calcTextOrigin 计算
        //文字颜色和文字大小默认值分别为 -1和30
        paint.setColor(TextUtils.isEmpty(fontDataAndroid.getColorStr()) ? -1 : Color.parseColor(fontDataAndroid.getColorStr()));
        // intValue drops any fraction of the template size, so 30.9 becomes 30; a missing size
        // uses 30.
        float fontSize = fontDataAndroid.getFontSize() == null ? 30 : fontDataAndroid.getFontSize().intValue();
        // English text uses size/2*16/9, Chinese uses size/2*aspectRatio. For example, 30 with
        // aspect 0.5625 gives 8.4375.
        float scaleFontSize = isEnglish ? scaleByAspect(fontSize) : scaleFontSize(fontSize, aspectRatio);
        paint.setTextSize(scaleFontSize);

        paint.setStyle(Paint.Style.FILL);// 设置Paint的样式为填充
        paint.setDither(true);//设置防抖动
        // Letter spacing is applied only on API 21 and above; older devices draw with default
        // spacing.
        if(Build.VERSION.SDK_INT >= 21) {
            if (fontDataAndroid.getLetterSpacing() != null)
                paint.setLetterSpacing(fontDataAndroid.getLetterSpacing());
        }
        // bold 需要根据字重区间判断
        paint.setFakeBoldText(isBoldWeight(fontDataAndroid.getFontWeight()));
        // Font weights above 3 turn on fake bold via isBoldWeight.
        paint.setAntiAlias(true); //设置为抗锯齿模式
        // 背景阴影
        BBStoryShadowAndroid shadowAndroid =fontDataAndroid.getBkgShadow();
        // Background shadow pass: draws the content once with this shadow and then clears the
        // layer. fitTextSize lowers the paint's text size in place, so the final draw below starts
        // from the size this pass settled on.
        if (shadowAndroid != null) {
            int color = Color.WHITE;
            if (!TextUtils.isEmpty(shadowAndroid.getColorStr())) {
                color = Color.parseColor(shadowAndroid.getColorStr());
            }
            float radius = shadowAndroid.getRadius() == null ? 0 : shadowAndroid.getRadius().floatValue();
            float offsetX = shadowAndroid.getOffsetX() == null ? 0 : shadowAndroid.getOffsetX().floatValue();
            float offsetY = shadowAndroid.getOffsetY() == null ? 0 : shadowAndroid.getOffsetY().floatValue();
            //设置阴影
            paint.setShadowLayer(radius, offsetX, offsetY, color);
            // Fitting uses the whole bitmap as its box, so the text is shrunk until it is narrower
            // and shorter than the bitmap.
            int[] fitPair = fitTextSize(paint, infoAndroid.getContent(), width, height, scaleFontSize);
            int actualTextWidth = fitPair[0];
            int actualTextHeight = fitPair[1];
            Point origin = calcTextOrigin(paint, width, height, actualTextWidth, alignment);
            //绘制文字
            canvas.drawText(infoAndroid.getContent(), origin.x, origin.y, paint);
            //清除阴影
            paint.clearShadowLayer();
        }

        // 文字阴影
        shadowAndroid = fontDataAndroid.getTextShadow();
        // The text shadow is left on the paint for the final draw. Colour defaults to white;
        // radius and offsets default to 0.
        if (shadowAndroid != null) {
            int color = Color.WHITE;
            if (!TextUtils.isEmpty(shadowAndroid.getColorStr())) {
                color = Color.parseColor(shadowAndroid.getColorStr());
            }
            float radius = shadowAndroid.getRadius() == null ? 0 : shadowAndroid.getRadius().floatValue();
            float offsetX = shadowAndroid.getOffsetX() == null ? 0 : shadowAndroid.getOffsetX().floatValue();
            float offsetY = shadowAndroid.getOffsetY() == null ? 0 : shadowAndroid.getOffsetY().floatValue();

            paint.setShadowLayer(radius, offsetX, offsetY, color);
        }
        // This draw always happens once a bitmap exists, with or without either shadow.
        int[] fitPair = fitTextSize(paint, infoAndroid.getContent(), width, height, scaleFontSize);
        int actualTextWidth = fitPair[0];
        int actualTextHeight = fitPair[1];
        Point origin = calcTextOrigin(paint, width, height, actualTextWidth, alignment);
        //绘制文字
        canvas.drawText(infoAndroid.getContent(), origin.x, origin.y, paint);
        canvas.save();
        return bitmap;
    }

    /**
     * Computes the baseline point for drawing with a left-aligned paint, using the width of the
     * already fitted text.
     */
    private static Point calcTextOrigin(Paint paint, int width, int height, int actualTextWidth, int alignment) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics(); // 文字高度
        // Centres the line box vertically. With height 64, top -28 and bottom 7: 64/2 is 32, plus
        // 35/2 is 49.5, minus 7 gives 42.5, which truncates to baseline 42.
        int textBaseY = (int)(height / 2 + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom);
        int textBaseX = 0;
        // For width 320 and text width 200: left gives x 0, right gives 120, centre gives 160-100
        // = 60.
        if(alignment == 0) { //居左显示
            textBaseX = 0;
        } else if (alignment == 2) { // 居右显示
            textBaseX = width - actualTextWidth;
        } else { //居中显示
            textBaseX = width / 2 - actualTextWidth / 2;
        }
        return new Point(textBaseX, textBaseY);
    }

    //文字压缩
    private static int[] fitTextSize(Paint paint, String text, int width, int height, float textSize) {
        // Returns {0, 0} for a null paint or empty text, leaving the paint unchanged.
        int[] result = new int[2];
        if(paint == null || TextUtils.isEmpty(text)) {
            return result;
        }
        float fontSize = textSize;
        int actualTextWidth = (int)paint.measureText(text);
        // Height is ceil(descent - ascent) plus 2 pixels of padding.
        int actualTextHeight = (int) (Math.ceil(paint.descent() - paint.ascent()) + 2); // 文字实际高度
        int iterCount = 0;
        // Shrinks the font 1 unit at a time while the text reaches or exceeds the box, at most 51
        // steps, since iterCount runs from 0 to 50. Text that still does not fit after that is
        // returned with its oversized measurements. An exact fit also counts as too big, because
        // the test is >=.
        while ((actualTextWidth >= width || actualTextHeight >= height) && iterCount <= 50) {
            fontSize -= 1;
            // The size never goes below 1; at that point the text is measured once more and the
            // loop stops.
            if(fontSize <= 0) {
                paint.setTextSize(1);
                actualTextWidth = (int)paint.measureText(text);
                actualTextHeight = (int) (Math.ceil(paint.descent() - paint.ascent()) + 2);// 文字实际高度
                break;
            }
            paint.setTextSize(fontSize);
            actualTextWidth = (int)paint.measureText(text);
            actualTextHeight = (int) (Math.ceil(paint.descent() - paint.ascent()) + 2);// 文字实际高度
            iterCount++;
        }
        result[0] = actualTextWidth;
        result[1] = actualTextHeight;
        return result;

    }

    /**
     * For babyId 12, code "a", clipId 5 and index 0 this gives <cache>/12_a_5/textclip_0.png, so
     * each baby, spec code and clip gets its own directory.
     */
    private static String getTextClipPath(long bid, String code, long clipId, int index) {
        // <textcache>/bid_code_clipid/textclip_index.png
        String textCachePath = FileConfig.getBBStoryTextCachePath();
        return textCachePath + File.separator + bid + "_" + code
                + "_" + clipId +File.separator + "textclip_"+ index+".png";
    }

    /**
     * Same directory as getTextClipPath, with the save_textclip_ prefix, so Chinese and English
     * files for one item sit side by side.
     */
    private static String getSaveTextClipPath(long bid, String code, long clipId, int index) {
        // <textcache>/bid_code_clipid/save_textclip_index.png
        String textCachePath = FileConfig.getBBStoryTextCachePath();
        return textCachePath + File.separator + bid + "_" + code
                + "_" + clipId +File.separator + "save_textclip_"+ index+".png";
    }

    // 字体样式设置 粗体设置阈值
    private static boolean isBoldWeight(Integer fontWeight) {
        // Weights 4 and up are bold; null or up to 3 are not.
        return (fontWeight != null) && fontWeight > 3;
    }

    /**
     * Carries the two parallel lists built by buildTextClips; the package-private constructor
     * limits creation to this package.
     */
    public static class TextInfoPair {
        public List<TTextInfo> cnInfos;
        public List<TTextInfo> enInfos;

        TextInfoPair() {}
    }


    /**
     * Written at the start of each buildTextInfoList call. The value 1 makes a bound clip's
     * first-time description replace the text content.
     */
    private static int displayMode;

    /**
     *
     * @param urlWrapperList 片段信息
     * @param streamVersion textset stream version
     * @param sortType 排序类型
     */
    public static List<BBStoryTextInfoAndroid> buildTextInfoList(Context context, List<FileClipWithUrl> urlWrapperList, List<BBStoryTextInfoAndroid> infoAndroidList,
                                                                 int streamVersion, long babyId, int mode, Integer sortType, Integer hasIntro, boolean hdstyle, boolean isNeedSortUseDate) {
        // A null clip list or a stream version newer than the module supports gives null. A null
        // item list gives an empty list, but only after displayMode is set and the sort has run.
        if (urlWrapperList == null) {
            return null;
        }
        //客户端版本不兼容，不返回
        if (streamVersion > BBStoryModule.getInstance().getBBStroyVersion()) {
            return null;
        }

        // The sort result is not reassigned, so any reordering happens on the caller's list. All
        // clip index lookups below use that order.
        displayMode = mode;
        if (hdstyle && isNeedSortUseDate) {
            SortUtils.sortFileClips(urlWrapperList, sortType);
        }
        Resources res = context.getResources();
        List<BBStoryTextInfoAndroid> textInfos = new ArrayList<>();

        // With an intro, every clip-bound start is shifted by one. For example, clip 2 starts at
        // 3, and -2 with 5 clips starts at 6.
        int startPos = (hasIntro != null && hasIntro == 1) ? 1 : 0;

        if (infoAndroidList == null) {
            return textInfos;
        }
        // Items are changed below through setters on their clone() results, never on the caller's
        // objects. Null items are dropped here.
        List<BBStoryTextInfoAndroid> list = new ArrayList<>();
        if (infoAndroidList != null && !infoAndroidList.isEmpty()) {//深clone
            for (BBStoryTextInfoAndroid textInfoAndroid : infoAndroidList) {
                if (textInfoAndroid != null) {
                    list.add(textInfoAndroid.clone());
                }
            }
        }
        // preInfoAndroid and pre_month carry state from item to item so later items can extend or
        // suppress an earlier one. Both the image branch and the text branch share them.
        BBStoryTextInfoAndroid preInfoAndroid = null;
        int pre_month = 0;
        // Once a {sameCity} item resolves, later {atCity} items in this call are blanked. A later
        // {sameCity} item that finds no city sets the flag back to false.
        boolean bSameCityText = false; // 当sameCity有值时，atCity不再有值
        for (int index = 0; index < list.size(); index++) {
            BBStoryTextInfoAndroid textInfo = list.get(index);
            if (textInfo == null) {
                continue;
            }

            Integer type = textInfo.getType();
            Integer source = textInfo.getSource();
            Integer bindFileIndex = textInfo.getFromPhotoIndex();
            String textContent = textInfo.getContent();

            // Baby data is fetched for every item. The name falls back to the str_baby resource.
            BabyData babyData = ProviderManager.getBabyData(context, babyId);
            String babyName = res.getString(R.string.str_baby);
            if (babyData != null && babyData.getNickName() != null) {
                babyName = babyData.getNickName();
            }
            // A name longer than 8 characters keeps its first 8 and gains "...", so "ABCDEFGHIJ"
            // becomes "ABCDEFGH...".
            if (babyName != null && babyName.length() > 8) {
                babyName = babyName.substring(0, 8) + "...";
            }
            //年龄
            int ageYear = -1;
            // ageYear is the baby's age in years today, not at any clip's date. When the interval
            // list is null or empty it falls back to the difference of calendar years, and it
            // stays -1 without a birthday.
            if (babyData != null && babyData.getBirthday() != null) {
                ArrayList<Integer> calendarInterval = BTDateUtils.calendarInterval(new Date(), babyData.getBirthday());
                if (calendarInterval != null && !calendarInterval.isEmpty()) {
                    ageYear = calendarInterval.get(0);
                } else {
                    ageYear = new Date().getYear() - babyData.getBirthday().getYear();
                }
            }

            Date bindFileDate = null;
            String ageText = "";
            // A bound index inside the list supplies the clip's date and an age text at that date.
            if (bindFileIndex != null && bindFileIndex >= 0 && bindFileIndex < urlWrapperList.size()) {
                FileClipWithUrl urlWrapper = urlWrapperList.get(bindFileIndex);
                FileClip fileClip = urlWrapper.fileClip;
                if (fileClip != null) {
                    bindFileDate = fileClip.getFileDate();
                    //计算到岁
                    BabyData babyData1 = ProviderManager.getBabyData(context, babyId);
                    ageText = getBabyAgeText(context, bindFileDate, babyData1);
                }
            } else if (bindFileIndex != null && bindFileIndex > 0) {
                // A positive index past the end of the list drops the item. Index 0 with an empty
                // list, and the negative markers -1, -2 and -3, carry on.
                continue;
            }
            // Image-name branch. Items are kept only when baby data and a bound index exist;
            // otherwise neither flag leads to an add and the item is dropped.
            if (source != null && source == 1) {
                boolean bCreate = true;
                boolean bLength = false;
                if (babyData != null && bindFileIndex != null) {
                    if (bindFileIndex == -1) { // -1：从第一个片段开始
                        textInfo.setText_fileStartIndex(0);
                        textInfo.setText_fileLength(1);
                        if (!TextUtils.isEmpty(textContent) && Pattern.compile("\\{sameMonth\\}").matcher(textContent).find()) {
                            // {sameMonth} switches to month images: if all clips are in March,
                            // getMonth gives 2 and the names become "3-cn.png" and "3-en.png".
                            // Mixed or dateless months give "0-cn.png" and "0-en.png".
                            // buildTextClips later looks these names up beside the template.
                            int month = getSameMonthIndex(urlWrapperList);
                            if (month >= 0) {
                                textInfo.setContent((month + 1) + "-cn.png");
                                textInfo.setSecondContent((month + 1) + "-en.png");
                            } else {
                                textInfo.setContent("0-cn.png");
                                textInfo.setSecondContent("0-en.png");
                            }
                        }
                    } else if (bindFileIndex == -3) { // -3：起始位置为 -1
                        textInfo.setText_fileStartIndex(-1);
                        textInfo.setText_fileLength(1);
                        if (!TextUtils.isEmpty(textContent) && Pattern.compile("\\{sameMonth\\}").matcher(textContent).find()) {
                            int month = getSameMonthIndex(urlWrapperList);
                            if (month >= 0) {
                                textInfo.setContent((month + 1) + "-cn.png");
                                textInfo.setSecondContent((month + 1) + "-en.png");
                            } else {
                                textInfo.setContent("0-cn.png");
                                textInfo.setSecondContent("0-en.png");
                            }
                        }
                    } else if (bindFileIndex == -2) { // -2：放在所有片段之后
                        // Places the item one slot after the last clip, counting the intro slot.
                        textInfo.setText_fileStartIndex(urlWrapperList.size() + startPos);
                        textInfo.setText_fileLength(1);
                        if (!TextUtils.isEmpty(textContent) && Pattern.compile("\\{sameMonth\\}").matcher(textContent).find()) {
                            int month = getSameMonthIndex(urlWrapperList);
                            if (month >= 0) {
                                textInfo.setContent((month + 1) + "-cn.png");
                                textInfo.setSecondContent((month + 1) + "-en.png");
                            } else {
                                textInfo.setContent("0-cn.png");
                                textInfo.setSecondContent("0-en.png");
                            }
                        }
                    } else if (bindFileIndex >= 0 && bindFileIndex < urlWrapperList.size()) {
                        // A clip-bound image shows the baby's age in months at the clip date. A
                        // null clip drops the item.
                        FileClip fileClip = urlWrapperList.get(bindFileIndex).fileClip;
                        if (fileClip == null) {
                            continue;
                        }
                        // Index 0 of the interval is years and index 1 is months. A null interval
                        // counts as 0 years and 0 months, which then falls into the out-of-range
                        // case.
                        ArrayList<Integer> calendarInterval = TimeUtils.calendarInterval(fileClip.getFileDate(), babyData.getBirthday());

                        int diffYear = 0, diffMonth = 0;
                        if (calendarInterval != null) {
                            diffYear = calendarInterval.get(0);
                            diffMonth = calendarInterval.get(1);
                        }
                        // Any non-zero year, or a month outside 1 to 12, turns the item into a
                        // space item instead of an image. An age of 4 months gives "4-cn.png" and
                        // "4-en.png".
                        if (diffYear != 0) {
                            bCreate = false;
                            bLength = true;
                            diffMonth = 0;
                        } else {
                            if (diffMonth < 1 || diffMonth > 12) {
                                bCreate = false;
                                bLength = true;
                            } else {
                                textInfo.setContent(diffMonth + "-cn.png");
                                textInfo.setSecondContent(diffMonth + "-en.png");
                            }
                        }
                        // Like text items, a source-1 item bound to a clip starts at
                        // bindFileIndex shifted by startPos.
                        textInfo.setText_fileStartIndex(bindFileIndex + startPos);
                        textInfo.setText_fileLength(1);
                        // Merging applies only within the first year. Type 0 always creates. Type
                        // 1 suppresses an item whose month equals the previous bound item's month.
                        // Type 2 extends preInfoAndroid by one clip instead. For example, type 2
                        // clips at months 4, 4 and 5 give one item of length 2 and one of length
                        // 1.
                        if (type != null && diffYear == 0) {
                            if (type == 0) {
                                bCreate = true;
                            } else if (type == 1) { // 不跨片
                                if (diffMonth == pre_month) {
                                    bCreate = false;
                                }
                            } else if (type == 2 && diffMonth == pre_month) {
                                // 同月则延长前一条文字
                                if (preInfoAndroid != null) {
                                    Integer fileLen = preInfoAndroid.getText_fileLength();
                                    preInfoAndroid.setText_fileLength(fileLen != null ? fileLen + 1 : 1);
                                }
                                bCreate = false;
                            }
                        }

                        // preInfoAndroid moves only when the month changes, so it stays on the
                        // first item of a run of equal months, which is the one type 2 extends.
                        if (pre_month != diffMonth) {
                            preInfoAndroid = textInfo;
                        }
                        pre_month = diffMonth;
                    }
                    // A space item wins over bCreate. Marker-placed items keep bCreate true and
                    // are added as normal items.
                    if (bLength) {
                        textInfo.setSpaceItem(true);
                        textInfos.add(textInfo);
                    } else if (bCreate) {
                        textInfo.setSpaceItem(false);
                        textInfos.add(textInfo);
                    }
                }
            } else {
                Integer showFileDate = textInfo.getShowFileDate();
                // showFileDate 1 lets a formatted clip date or age stand in where a placeholder
                // cannot be filled.
                boolean needShowTime = showFileDate != null && showFileDate == 1;
                String content = textContent;
                if (!TextUtils.isEmpty(textContent)) {
                    // quoteReplacement makes "$" or "\" in a nickname appear literally instead of
                    // being read as group references.
                    content = textContent.replaceAll("\\{babyName\\}", Matcher.quoteReplacement(babyName));
                    // Uses the clip with the earliest date. If no clip has a date, the placeholder
                    // text is left in place.
                    if (Pattern.compile("\\{startDate\\}").matcher(content).find()) {
                        if (urlWrapperList.size() > 0) {
                            int startIndex = getEarliestClipIndex(urlWrapperList);
                            if (startIndex !=-1) {
                                FileClip startClip = urlWrapperList.get(startIndex).fileClip;
                                content = content.replaceAll("\\{startDate\\}", formatFileDate(startClip, false));
                            }
                        }
                    }
                    if(Pattern.compile("\\{endDate\\}").matcher(content).find()) {
                        if (urlWrapperList.size() > 0) {
                            int endIndex = getLatestClipIndex(urlWrapperList);
                            if (endIndex !=-1) {
                                FileClip endClip = urlWrapperList.get(endIndex).fileClip;
                                content = content.replaceAll("\\{endDate\\}", formatFileDate(endClip, false));
                            }
                        }
                    }
                    if(Pattern.compile("\\{startDateDay\\}").matcher(content).find()) {
                        if (urlWrapperList.size() > 0) {
                            int startIndex = getEarliestClipIndex(urlWrapperList);
                            if (startIndex !=-1) {
                                FileClip startClip = urlWrapperList.get(startIndex).fileClip;
                                content = content.replaceAll("\\{startDateDay\\}", formatFileDate(startClip, true));
                            }
                        }
                    }
                    if(Pattern.compile("\\{endDateDay\\}").matcher(content).find()) {
                        if (urlWrapperList.size() > 0) {
                            int endIndex = getLatestClipIndex(urlWrapperList);
                            if (endIndex !=-1) {
                                FileClip endClip = urlWrapperList.get(endIndex).fileClip;
                                content = content.replaceAll("\\{endDateDay\\}", formatFileDate(endClip, true));
                            }
                        }
                    }
                    // {age} uses the bound clip's age text. Without one, the whole content becomes
                    // the bound date when showFileDate is set, or else empty, and empty content
                    // later drops the item.
                    if (Pattern.compile("\\{age\\}").matcher(content).find()) {
                        if (urlWrapperList.size() > 0) {
                            if (!TextUtils.isEmpty(ageText)) {
                                content = content.replaceAll("\\{age\\}", ageText);
                            } else {
                                //没有年龄 若有showFileDate按组件展示的时间来 否则为空
                                if (needShowTime && bindFileDate != null) {
                                    // Format data_format_1 is applied to the bound clip's date.
                                    content = content.replaceAll("\\{age\\}", TimeUtils.getDateFormat(bindFileDate, res.getString(R.string.data_format_1)));
                                } else {
                                    content = "";
                                }
                            }
                        } else {
                            content = "";
                        }
                    }
                    // Needs at least one clip and a known age; otherwise the whole content is
                    // blanked.
                    if (Pattern.compile("\\{ageYear\\}").matcher(content).find()) {
                        if (urlWrapperList.size() > 0 && ageYear >= 0) {
                            content = content.replaceAll("\\{ageYear\\}", String.valueOf(ageYear));
                        } else {
                            content = "";
                        }
                    }
                    // Fills the 1-based month shared by every clip.
                    if (Pattern.compile("\\{sameMonth\\}").matcher(content).find()) {
                        int month = getSameMonthIndex(urlWrapperList);
                        if (month >= 0) {
                            month = month + 1;//月份从0开始，加1
                            content = content.replaceAll("\\{sameMonth\\}", String.valueOf(month));
                        } else {
                            // When clips span months, the whole content is replaced by the second
                            // content, or by empty when that is null.
                            content = textInfo.getSecondContent() != null ? textInfo.getSecondContent() : "";
                        }
                    }
                    if (Pattern.compile("\\{sameZhMonth\\}").matcher(content).find()) {
                        // The 0-based month indexes the num_zh array directly, so March uses
                        // months[2].
                        String[] months = res.getStringArray(R.array.num_zh);
                        int month = getSameMonthIndex(urlWrapperList);
                        if (month >= 0) {
                            content = content.replaceAll("\\{sameZhMonth\\}", months[month]);
                        } else {
                            content = textInfo.getSecondContent() != null ? textInfo.getSecondContent() : "";
                        }
                    }

                    // Fills a city only when every clip with a known city agrees.
                    if (Pattern.compile("\\{sameCity\\}").matcher(content).find()) {
                        String cityName = getSameCity(urlWrapperList);
                        if (!TextUtils.isEmpty(cityName)) {
                            content = content.replaceAll("\\{sameCity\\}", cityName);
                            bSameCityText = true;
                        } else {
                            // Without a common city the content becomes the second content, which
                            // may be null and then drops the item.
                            content = textInfo.getSecondContent();
                            bSameCityText = false;
                        }

                    }

                    if(Pattern.compile("\\{atCity\\}").matcher(content).find()) { //在北京
                        // Reassigning -1 to 0 also changes scheduling below: the item is no longer
                        // matched as -1, so it is placed like one bound to clip 0, at startPos.
                        if (bindFileIndex != null && bindFileIndex == -1) {
                            bindFileIndex = 0; // 片头动画设置为第一帧
                        }
                        // An earlier {sameCity} success, or an out-of-range index, blanks the
                        // content.
                        if (bindFileIndex != null && bindFileIndex >= 0 && bindFileIndex < urlWrapperList.size() && !bSameCityText) {
                            FileClip fileClip = urlWrapperList.get(bindFileIndex).fileClip;
                            String cityName = getCityName(fileClip);
                            if (!TextUtils.isEmpty(cityName)) {
                                content = content.replaceAll("\\{atCity\\}", cityName);
                            } else {
                                content = "";
                            }
                            // An empty city result with showFileDate falls back to the age text,
                            // which may itself be null and drop the item.
                            if(TextUtils.isEmpty(content) && needShowTime){
                                content = ageText;
                            }
                        } else {
                            content = "";
                        }
                    }
                    //1 模式下
                    if (1== displayMode) {
                        // In display mode 1 the bound clip's first-time description replaces all
                        // content. It is cut to 10 characters plus "...". Without one, the age
                        // text is used when showFileDate is set.
                        if (bindFileIndex!=null && bindFileIndex >= 0 && bindFileIndex < urlWrapperList.size()) {
                            FileClip fileClip = urlWrapperList.get(bindFileIndex).fileClip;
                            String firstTimeDes = fileClip != null ? fileClip.getFirstTimeDes() : null;
                            if (!TextUtils.isEmpty(firstTimeDes)) {
                                if (firstTimeDes.length() > 10) {
                                    firstTimeDes = firstTimeDes.substring(0, 10) + "...";
                                }
                                content = firstTimeDes;
                            } else {
                                if (needShowTime) {
                                    content = ageText;
                                }
                            }

                        }
                    }
                } else if (needShowTime) {
                    // Empty template content with showFileDate shows only the bound clip's date,
                    // and stays empty when there is none.
                    if (bindFileDate != null) {
                        content = TimeUtils.getDateFormat(bindFileDate, res.getString(R.string.data_format_1));
                    }
                }

                // The item is kept only if content is non-empty at this point. The type checks
                // below can still drop it.
                boolean bCreate = !TextUtils.isEmpty(content);
                textInfo.setContent(content);
                // Markers work as in the image branch: -1 starts at 0, -3 at -1, and -2 after all
                // clips. A null index leaves the cloned start and length unchanged.
                if (bindFileIndex != null && bindFileIndex == -1) { // -1：从第一个片段开始
                    textInfo.setText_fileStartIndex(0);
                    textInfo.setText_fileLength(1);
                } else if (bindFileIndex != null && bindFileIndex == -3) { // -3：起始位置为 -1
                    textInfo.setText_fileStartIndex(-1);
                    textInfo.setText_fileLength(1);
                } else if (bindFileIndex != null && bindFileIndex == -2) { // -2：放在所有片段之后
                    textInfo.setText_fileStartIndex(urlWrapperList.size() + startPos);
                    textInfo.setText_fileLength(1);
                } else if (bindFileIndex != null) {
                    // Type null or 0 gets its own one-clip slot and clears preInfoAndroid, so a
                    // later type 1 or 2 item cannot merge across it.
                    if (type == null || type == 0) {
                        if (bindFileIndex != null) {
                            textInfo.setText_fileStartIndex(bindFileIndex + startPos);
                        } else {
                            // fromPhotoIndex 为空时按序号兜底
                            textInfo.setText_fileStartIndex(index + startPos);
                        }
                        textInfo.setText_fileLength(1);
                        preInfoAndroid = null;
                    } else if (type == 1) {
                        // 与前一条文字相同时不再新建
                        boolean isNewText;
                        // Type 1: if the content equals the previous item's, the previous item is
                        // reset to length 1 and this one is dropped. So a run of equal texts shows
                        // only on its first clip.
                        if (preInfoAndroid != null && TextUtils.equals(content, preInfoAndroid.getContent())) {
                            preInfoAndroid.setText_fileLength(1);
                            bCreate = false;
                            isNewText = false;
                        } else {
                            preInfoAndroid = textInfo;
                            isNewText = true;
                        }

                        if (isNewText) {
                            if (bindFileIndex != null) {
                                textInfo.setText_fileStartIndex(bindFileIndex + startPos);

                            } else {
                                // fromPhotoIndex 为空时按序号兜底
                                textInfo.setText_fileStartIndex(index + startPos);
                            }
                            textInfo.setText_fileLength(1);
                        }

                    } else if (type == 2 || type == 3) {
                        // 与前一条文字相同时延长前一条
                        boolean isNewText;
                        // Types 2 and 3: if the content equals the previous item's, the previous
                        // item grows by one clip and this one is dropped. Three clips all reading
                        // "Beijing" become a single item of length 3 starting at the first clip.
                        if (preInfoAndroid != null && TextUtils.equals(content, preInfoAndroid.getContent())) {
                            Integer fileLen = preInfoAndroid.getText_fileLength();
                            preInfoAndroid.setText_fileLength(fileLen == null ? 1 : fileLen + 1);
                            bCreate = false;
                            isNewText = false;
                        } else {
                            preInfoAndroid = textInfo;
                            isNewText = true;
                        }

                        if (isNewText) {
                            if (bindFileIndex != null) {
                                textInfo.setText_fileStartIndex(bindFileIndex + startPos);
                            } else {
                                // fromPhotoIndex 为空时按序号兜底
                                textInfo.setText_fileStartIndex(index + startPos);
                            }
                            textInfo.setText_fileLength(1);
                        }
                    }

                }

                if (bCreate) {
                    textInfos.add(textInfo);
                }
            }
        }
        return textInfos;
    }

    /**
     * Returns null for a null clip, for no file data, or for gps JSON that fails to parse.
     */
    private static String getCityName(FileClip fileClip) {
        if (fileClip == null) {
            return null;
        }
        // The stored location's city name is tried first. Only when it is empty are raw
        // coordinates used.
        FileData fileData = FileDataUtils.createFileData(fileClip.getFile());
        String cityName = null;
        double latitude = 0.0f;
        double longitude = 0.0f;
        if (fileData != null) {
            if (fileData.getExtInfo() != null && fileData.getExtInfo().getLocationInfo() != null) {
                cityName = fileData.getExtInfo().getLocationInfo().getCityName();
            }
            // gpsInfo holds rational strings under lati/latiR and long/longR, which Utils converts
            // to degrees.
            if (TextUtils.isEmpty(cityName)) {
                String gpsInfo = fileData.getGpsInfo();
                if (!TextUtils.isEmpty(gpsInfo)) {
                    JSONObject object;
                    try {
                        object = new JSONObject(gpsInfo);
                        String latiR = object.optString("latiR");
                        String longR = object.optString("longR");
                        String lati = object.optString("lati");
                        String lon = object.optString("long");
                        latitude = Utils.convertRationalLatLonToDouble(lati, latiR);
                        longitude = Utils.convertRationalLatLonToDouble(lon, longR);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                // With no gpsInfo the lookup runs with latitude and longitude 0.
                cityName = BBStoryModule.getInstance().getBBStoryMgr().getLocation(latitude, longitude);
            }
        }
        return cityName;
    }

    /**
     * Returns null for a null or empty list.
     */
    private static String getSameCity(List<FileClipWithUrl> urlWrapperList) {
        if (urlWrapperList == null || urlWrapperList.isEmpty()) return null;

        String preCityName = null;
        String lastCityName = null;
        boolean isSame = true;
        for (FileClipWithUrl clipWithUrl: urlWrapperList) {
            FileClip fileClip = clipWithUrl.fileClip;
            if (fileClip == null) continue;
            preCityName = getCityName(fileClip);
            // Clips with no city, and null clips, are ignored, so [A, none, A] gives A, [A, B]
            // gives null, and all-unknown gives null. Each call resolves every clip's city again.
            if (lastCityName != null && preCityName != null && !TextUtils.equals(lastCityName, preCityName)) {
                isSame = false;
            }
            if (preCityName != null) {
                lastCityName = preCityName;
            }
        }

        // The last non-null city is returned only when no two known cities differed.
        return isSame ? lastCityName : null;
    }

    /**
     * Returns the 0-based month of the first clip only when every clip has a date in the same year
     * and month. Any null wrapper, clip or date gives -1, and an empty list also gives -1.
     */
    private static int getSameMonthIndex(List<FileClipWithUrl> urlWrapperList) {
        Date lastDate = null;
        boolean isSame = true;
        int month = -1;
        for (FileClipWithUrl clipWithUrl: urlWrapperList) {
            if (clipWithUrl == null || clipWithUrl.fileClip == null) {
                isSame = false;
                break;
            }
            FileClip fileClip = clipWithUrl.fileClip;
            Date nowDate = fileClip.getFileDate();
            if (nowDate == null) {
                isSame = false;
                break;
            } else {
                if (lastDate == null) {
                    month = nowDate.getMonth();
                } else {
                    // Each date is compared with the one before it, so passing every pair means
                    // all dates share one year and month.
                    if (!BTDateUtils.isSameYearAndMonth(lastDate, nowDate)) {
                        isSame = false;
                        break;
                    }
                }
                lastDate = nowDate;
            }

        }
        return isSame ? month : -1;
    }

    /**
     * Returns null when the baby data, birthday or user date is missing.
     */
    private static String getBabyAgeText(Context context, Date userDate, BabyData babyData) {
        if (babyData == null || babyData.getBirthday() == null || userDate == null) {
            return null;
        }
        boolean isPregnancy = BTDateUtils.isPregnancy(babyData);
        boolean isBorned = BTDateUtils.isBorned(babyData);
        String ageText = null;
        int yunDay = 0;
        // During pregnancy the day count comes from the baby data; otherwise it is days from
        // birthday to userDate.
        if (isPregnancy) {
            yunDay = BTDateUtils.calculateDay(babyData, userDate);
        } else {
            yunDay = BTDateUtils.calculateDay(babyData.getBirthday(), userDate);
        }
        if (isPregnancy) {
            // Pregnancy text is produced only for day counts 1 through 294 inclusive; other counts
            // give null.
            if (yunDay > 0 && yunDay <= 294){
                ageText = BTDateUtils.getYunDay(context, yunDay);
            }
        } else {
            if (yunDay >= 1){
                ageText = BTDateUtils.getBBStoryBabyAge(context, babyData, userDate, true);
            } else {
                // Before the birthday, for a baby marked born, the day count is taken from the due
                // date (edcTime) and uses the same 1 through 294 pregnancy-day text.
                if (isBorned) {
                    int day = BTDateUtils.calculateBorn(babyData.getEdcTime(), userDate);
                    if (day > 0 && day <= 294) {
                        ageText = BTDateUtils.getYunDay(context, day);
                    }
                }
            }
        }
        return ageText;
    }

    /**
     * Returns an empty string for a null clip or date, which then replaces the placeholder with
     * nothing.
     */
    private static String formatFileDate(FileClip fileClip, boolean dayfmt) {
        if (null == fileClip || fileClip.getFileDate() == null) {
            return "";
        }
        // The pattern is data_format_6 for day format and data_format_19 otherwise, in the default
        // locale. A new SimpleDateFormat is made for every call, so no instance is shared.
        SimpleDateFormat sdf;
        if (dayfmt) {
            sdf = new SimpleDateFormat(
                    BBStoryModule.getInstance().getContext().getResources()
                            .getString(R.string.data_format_6), Locale.getDefault());
        } else {
            sdf = new SimpleDateFormat(
                    BBStoryModule.getInstance().getContext().getResources()
                            .getString(R.string.data_format_19), Locale.getDefault());
        }
        return sdf.format(fileClip.getFileDate());
    }

    /**
     * Returns the index of the earliest dated clip, or -1 when no clip has a date. Null clips and
     * dateless clips are skipped.
     */
    private static int getEarliestClipIndex(List<FileClipWithUrl> urlWrapperList) {
        if( urlWrapperList == null || urlWrapperList.isEmpty()) return -1;
        int startIndex = -1;
        long startMilli = 0;
        for (int index = 0; index < urlWrapperList.size(); index++) {
            FileClipWithUrl clipWithUrl = urlWrapperList.get(index);
            if (clipWithUrl == null || clipWithUrl.fileClip == null) {
                continue;
            }
            FileClip fileClip = clipWithUrl.fileClip;
            if (fileClip.getFileDate() == null) {
                continue;
            }
            // startMilli 0 marks that nothing has been picked yet, so the first dated clip seeds
            // the search.
            if (startMilli == 0) {
                startMilli = fileClip.getFileDate().getTime();
                startIndex = index;
            }

            // The strict comparison keeps the first of equal dates, so dates [5, 3, 3] give index
            // 1.
            if (fileClip.getFileDate().getTime() < startMilli) {
                startMilli = fileClip.getFileDate().getTime();
                startIndex = index;
            }
        }
        return startIndex;

    }

    /**
     * Returns the index of the latest dated clip, or -1 when none is dated. It mirrors
     * getEarliestClipIndex.
     */
    private static int getLatestClipIndex(List<FileClipWithUrl> urlWrapperList) {
        if(urlWrapperList == null || urlWrapperList.isEmpty()) {
            return -1;
        }
        int endIndex = -1;
        long endMilli = 0;
        for (int index = 0; index < urlWrapperList.size(); index++) {
            FileClipWithUrl clipWithUrl = urlWrapperList.get(index);
            if (clipWithUrl == null || clipWithUrl.fileClip == null) {
                continue;
            }
            FileClip fileClip = clipWithUrl.fileClip;
            if (fileClip.getFileDate() == null) {
                continue;
            }
            if (endMilli == 0) {
                endMilli = fileClip.getFileDate().getTime();
                endIndex = index;
            }

            // The strict comparison keeps the first of equal dates, so dates [3, 7, 7] give index
            // 1.
            if (fileClip.getFileDate().getTime() > endMilli) {
                endMilli = fileClip.getFileDate().getTime();
                endIndex = index;
            }
        }

        return endIndex;
    }

    /**
     * 按 16:9 比例换算字号
     * @param fontSize 原始fontSize
     */
    private static float scaleByAspect(float fontSize) {
        // 30 gives 15 times 1.7777778, about 26.67, whatever the clip's actual shape.
        return fontSize / 2 * 1.7777778f;
    }

    /**
     * 按当前视窗比例换算字号
     * @param fontSize  原始fontSize
     * @param clipaspectRatio 当前视窗比例
     * @return 换算后的字号
     */
    private static float scaleFontSize(float fontSize, float clipaspectRatio) {
        // 30 with aspect 0.5625 gives 8.4375. With aspect 16/9 it gives about 26.67, the same as
        // the English path.
        return fontSize / 2 * clipaspectRatio;
    }
}
