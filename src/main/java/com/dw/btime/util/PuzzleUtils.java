/*
 * Stitches a list of images into one tall white bitmap and can save it as a JPEG, and also
 * overlays a play icon on video thumbnails. The two Activity overloads keep only items of type 0,
 * wrap each in a PuzzleCell and hand the list to the list overload of puzzleRow. That overload
 * first calls fillCell on every cell to fix its fitted size and image path, then sums the heights
 * and draws each cell through decodeCellBitmap. PuzzleCell fields are written by fillCell and read
 * by the later passes, so fillCell must run on a cell before isCellValid or decodeCellBitmap.
 */
package com.dw.btime.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.core.imageloader.OutOfMemoryException;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PuzzleUtils {

    /**
     * Returns null for a null activity, an empty item list or when no cell could be drawn.
     * Otherwise writes the JPEG to filePath and returns the bitmap even if writing failed, since
     * I/O errors are only printed.
     */
    public static Bitmap puzzleRow(Activity activity, int width, int space, String filePath, boolean needCheck) throws OutOfMemoryException {
        if (activity == null) {
            return null;
        }
        List<ActivityItem> activityItems = activity.getItemList();
        if (activityItems == null || activityItems.size() <= 0) {
            return null;
        }
        List<PuzzleCell> cells = new ArrayList<>();
        for (int i = 0; i < activityItems.size(); i++) {
            ActivityItem item = activityItems.get(i);
            if (item != null) {
                // A missing type counts as 0, so such items are still included.
                int type = item.getType() != null ? item.getType() : 0;
                if (type == 0) {
                    PuzzleCell cell = new PuzzleCell();
                    cell.local = ActivityMgr.isLocal(item);
                    cell.gsonData = item.getData();
                    cells.add(cell);
                }
            }
        }
        Bitmap bmp = puzzleRow(cells, width, space, needCheck);
        if (bmp == null) {
            return bmp;
        }
        FileOutputStream fos = null;
        ByteArrayOutputStream baos = null;
        int bitmapSize = bmp.getAllocationByteCount();
        try {
            fos = new FileOutputStream(filePath);
            // Small bitmaps are written at quality 100. Larger ones are re-encoded at falling
            // quality until the JPEG fits the byte limit.
            if(bitmapSize > 10485660){
                int quality = 85;
                baos = new ByteArrayOutputStream();
                // The new stream is empty, so the length-0 check makes the loop encode at least
                // once.
                byte[] buffer = baos.toByteArray();
                while (buffer != null && (buffer.length <= 0 || buffer.length > 10485660)) {
                    baos.reset();
                    bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                    buffer = baos.toByteArray();
                    // Quality drops by a fifth each pass with truncation: 85, 68, 54, 43 and so
                    // on.
                    quality = (int)(quality * 0.8f);
                }
                if(buffer != null) {
                    fos.write(buffer);
                    fos.flush();
                }
            }else {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bmp;
    }

    /**
     * Same flow as the other Activity overload, but it reads class activity items and decides
     * locality with LitClassUtils.isLocal.
     */
    public static Bitmap puzzleRow(com.dw.btime.dto.litclass.Activity activity, int width, int space, String filePath, boolean needCheck) throws OutOfMemoryException {
        if (activity == null) {
            return null;
        }
        List<com.dw.btime.dto.litclass.ActivityItem> activityItems = activity.getItemList();
        if (activityItems == null || activityItems.size() <= 0) {
            return null;
        }
        List<PuzzleCell> cells = new ArrayList<>();
        for (int i = 0; i < activityItems.size(); i++) {
            com.dw.btime.dto.litclass.ActivityItem item = activityItems.get(i);
            if (item != null) {
                int type = item.getType() != null ? item.getType() : 0;
                if (type == 0) {
                    PuzzleCell cell = new PuzzleCell();
                    cell.local = LitClassUtils.isLocal(item);
                    cell.gsonData = item.getData();
                    cells.add(cell);
                }
            }
        }
        Bitmap bmp = puzzleRow(cells, width, space, needCheck);
        if (bmp == null) {
            return bmp;
        }
        FileOutputStream fos = null;
        ByteArrayOutputStream baos = null;
        int bitmapSize = bmp.getAllocationByteCount();
        try {
            fos = new FileOutputStream(filePath);
            if(bitmapSize > 10485660){
                int quality = 85;
                baos = new ByteArrayOutputStream();
                byte[] buffer = baos.toByteArray();
                while (buffer != null && (buffer.length <= 0 || buffer.length > 10485660)) {
                    baos.reset();
                    bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                    buffer = baos.toByteArray();
                    quality = (int)(quality * 0.8f);
                }
                if(buffer != null) {
                    fos.write(buffer);
                    fos.flush();
                }
            }else {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bmp;
    }

    /**
     * Stacks the valid cells top to bottom, separated by space pixels, each centred horizontally.
     * Rejects widths under 80 and negative spacing. Throws OutOfMemoryException when the bitmap or
     * a cell image cannot be allocated.
     */
    public static Bitmap puzzleRow(List<PuzzleCell> list, int width, int space, boolean needCheck) throws OutOfMemoryException {
        if (list == null || list.size() <= 0 || width < 80 || space < 0) {
            return null;
        }
        int height = 0;
        boolean firstValid = true;
        // First pass: fills every cell and sums the heights. Spacing goes only between valid
        // cells, so heights 300 and 200 with space 10 give 510.
        for (int i = 0; i < list.size(); i++) {
            PuzzleCell cell = list.get(i);
            if (cell != null) {
                fillCell(cell, width);
                if (isCellValid(cell)) {
                    if (!firstValid) {
                        height += space;
                    }
                    height += cell.height;
                    firstValid = false;
                }
            }
        }
        if (height <= 0) {
            return null;
        }
        int fullWidth = width;
        int fullHeight = height;
        // Both sides shrink by 5% with int truncation until the pixel count is under 4000000. For
        // example, 1000x5000 becomes 950x4750, then 902x4512, then 856x4286, and stops there.
        if (needCheck) {
            while (width * height >= 4000000) {
                height *= 0.95;
                width *= 0.95;
            }
        }
        Bitmap bmp;
        try {
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryException(e.getMessage());
        }
        if (bmp == null) {
            return bmp;
        }
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Canvas canvas = new Canvas(bmp);
        // Cells are laid out at full size and scaled onto the possibly shrunk bitmap.
        canvas.scale((float) width / fullWidth, (float) height / fullHeight);
        Rect srcRect = new Rect();
        Rect dstRect = new Rect();
        canvas.drawColor(Color.WHITE);
        firstValid = true;
        int top = 0;
        // Second pass: uses the sizes fillCell stored in the first pass, so the running top
        // matches the height computed above.
        for (int i = 0; i < list.size(); i++) {
            PuzzleCell cell = list.get(i);
            if (cell == null || !isCellValid(cell)) {
                continue;
            }
            if (!firstValid) {
                top += space;
            }
            Bitmap cellBmp = decodeCellBitmap(cell);
            if (cellBmp != null) {
                srcRect.top = 0;
                srcRect.bottom = cellBmp.getHeight();
                srcRect.left = 0;
                srcRect.right = cellBmp.getWidth();
                dstRect.top = top;
                dstRect.bottom = top + cell.height;
                // A cell narrower than the row is centred. With a row 720 wide and a cell 600
                // wide, left is 60.
                if (cell.width < fullWidth) {
                    dstRect.left = (fullWidth - cell.width) / 2;
                } else {
                    dstRect.left = 0;
                }
                dstRect.right = dstRect.left + cell.width;
                canvas.drawBitmap(cellBmp, srcRect, dstRect, paint);
            }
            // The slot is still consumed when decoding fails, leaving a white gap instead of
            // shifting the cells below it.
            firstValid = false;
            top += cell.height;
        }
        return bmp;
    }

    /**
     * Loads the image from url fitted to width x height, then draws the play icon at half size
     * with a quarter offset, which centres it. For 400x300 the icon is 200x150 at (100,75).
     * Returns null for an empty url, a non-positive size, or when the image or icon is
     * unavailable.
     */
    public static Bitmap puzzleVideoThumb(Context context, String url, int width, int height) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (width > 0 && height > 0) {
            Bitmap bmp = null;
            bmp = BTBitmapUtils.loadFitOutBitmap(url, width, height, true);
            if (bmp == null) {
                return bmp;
            }
            Bitmap scaledPlayBmp = null;
            Bitmap playBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_video_play_nor);
            if (playBmp != null) {
                try {
                    scaledPlayBmp = Bitmap.createScaledBitmap(playBmp, width / 2, height / 2, true);
                } catch (StackOverflowError e) {

                }
            }
            if (scaledPlayBmp == null) {
                return null;
            }
            Bitmap resultBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            Canvas canvas = new Canvas(resultBmp);
            canvas.drawBitmap(bmp, 0, 0, paint);
            canvas.drawBitmap(scaledPlayBmp, width / 4, height / 4, paint);
            return resultBmp;
        } else {
            return null;
        }
    }

    /**
     * Draws the play icon at its natural size, centred on the full-size image from filePath.
     * Returns null if the file cannot be loaded, the icon cannot be decoded, or an
     * OutOfMemoryError is raised before the result bitmap is created.
     */
    public static Bitmap puzzleVideoThumb(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        Bitmap resultBmp = null;
        try {
            Bitmap bmp = BTBitmapUtils.loadBitmap(filePath);
            if (bmp != null) {
                int width = bmp.getWidth();
                int height = bmp.getHeight();
                Bitmap playBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_video_play_nor);
                if (playBmp != null) {
                    resultBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                    Canvas canvas = new Canvas(resultBmp);
                    canvas.drawBitmap(bmp, 0, 0, paint);
                    canvas.drawBitmap(playBmp, (width - playBmp.getWidth()) / 2, (height - playBmp.getHeight()) / 2, paint);
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return resultBmp;
    }

    /**
     * Decodes the cell image subsampled towards its fitted size and turned upright according to
     * its EXIF orientation. Returns null when the file has no readable bounds or decoding fails.
     */
    private static Bitmap decodeCellBitmap(PuzzleCell cell) throws OutOfMemoryException {
        String filePath = cell.path;
        int width = cell.width;
        int height = cell.height;
        BitmapFactory.Options options = BTBitmapUtils.createNativeAllocOptions(true);
        // The first decode reads only the dimensions, so no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        if (options.outHeight <= 0 || options.outWidth <= 0) {
            return null;
        }
        ExifInterface ei = null;
        try {
            ei = new ExifInterface(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int oriH = options.outHeight;
        int oriW = options.outWidth;
        int rotation = 0;
        if (ei != null) {
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            // For 90 and 270 degrees the stored width and height are swapped, so the sample ratios
            // are computed against the upright image.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotation = 90;
                oriH = options.outWidth;
                oriW = options.outHeight;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotation = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotation = 270;
                oriH = options.outWidth;
                oriW = options.outHeight;
            }
        }
        // The larger floored ratio becomes the sample size, with a floor of 1. A 4000x3000 source
        // for a 720x540 cell gives floor(3000/540)=5 and floor(4000/720)=5, so it samples by 5.
        int scaleH = (int) Math.floor(oriH / (double) height);
        int scaleW = (int) Math.floor(oriW / (double) width);
        options.inSampleSize = scaleH;
        if (options.inSampleSize < scaleW) {
            options.inSampleSize = scaleW;
        }
        if (options.inSampleSize < 1) {
            options.inSampleSize = 1;
        }
        options.inJustDecodeBounds = false;
        Bitmap cellBmp = null;
        try {
            cellBmp = BTBitmapUtils.decodeFile(filePath, options);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryException(e.getMessage());
        }
        if (cellBmp == null) {
            return null;
        }
        if (rotation > 0) {
            cellBmp = BTBitmapUtils.rotate(cellBmp, rotation);
        }
        return cellBmp;
    }

    /**
     * A cell can be drawn only when fillCell found a path and a positive fitted size. Missing
     * width or height metadata gives a size of 0 and makes the cell invalid.
     */
    private static boolean isCellValid(PuzzleCell cell) {
        return cell.path != null && cell.width > 0 && cell.height > 0;
    }

    /**
     * Images narrower than maxWidth keep their size. Wider ones are scaled to maxWidth, keeping
     * the aspect ratio, so 1440x1080 with maxWidth 720 gives 720x540.
     */
    private static int[] fitSize(int maxWidth, int originW, int originH) {
        int[] imgSize = new int[2];
        if (originW < maxWidth) {
            imgSize[0] = originW;
            imgSize[1] = originH;
        } else {
            imgSize[0] = maxWidth;
            imgSize[1] = Math.round(((float) imgSize[0] / originW) * originH);
        }
        return imgSize;
    }

    /**
     * Resets the cell first, so a cell that is filled again never keeps an old size or path. Local
     * data reads the existing file path. Remote data computes a fitted URL list and takes entry 4,
     * or else entry 1 when that file exists on disk.
     */
    private static void fillCell(PuzzleCell cell, int maxWidth) {
        cell.width = 0;
        cell.height = 0;
        cell.path = null;
        Object data = null;
        if (cell.local) {
            data = FileDataUtils.createLocalFileData(cell.gsonData);
        } else {
            data = FileDataUtils.createFileData(cell.gsonData);
        }
        if (data == null) {
            return;
        }
        if (cell.local) {
            if (data instanceof LocalFileData) {
                LocalFileData localFileData = (LocalFileData) data;
                int originH = localFileData.getHeight() != null ? localFileData.getHeight() : 0;
                int originW = localFileData.getWidth() != null ? localFileData.getWidth() : 0;
                int[] imgSize = fitSize(maxWidth, originW, originH);
                cell.width = imgSize[0];
                cell.height = imgSize[1];
                cell.path = localFileData.getExistFilePath();
            }
        } else {
            if (data instanceof FileData) {
                FileData fileData = (FileData) data;
                int originH = fileData.getHeight() != null ? fileData.getHeight() : 0;
                int originW = fileData.getWidth() != null ? fileData.getWidth() : 0;
                int[] imgSize = fitSize(maxWidth, originW, originH);
                cell.width = imgSize[0];
                cell.height = imgSize[1];
                String urls[] = ImageUrlUtil.getFitinImageUrl(fileData, cell.width, cell.height, false);
                if (urls != null) {
                    if (urls[4] != null) {
                        cell.path = urls[4];
                    } else {
                        if (BTFileUtils.isFileExist(urls[1])) {
                            cell.path = urls[1];
                        }
                    }
                }
            }
        }
    }

    /**
     * Carries one image through a puzzle. Callers set local and gsonData, and fillCell derives
     * path, width and height from them.
     */
    public static class PuzzleCell {
        public boolean local;
        String path;
        int width;//image width fitted to the row
        int height;//image height fitted to the row
        public String gsonData;
    }
}
