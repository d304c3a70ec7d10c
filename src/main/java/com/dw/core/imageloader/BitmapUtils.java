/*
 * Decodes images from content URIs or file paths into Bitmaps, and crops, scales, rotates or masks
 * existing bitmaps. Each loader first decodes bounds only to read the raw size and orientation. It
 * then sizes inSampleSize from getFitInSize or getFitOutSize, may hand ImageCacheMgr's reusable
 * bitmap to the decoder as inBitmap, and does the full decode. The result is scaled or cropped to
 * the target and rotated last. Most failures are printed and yield null, while OutOfMemoryError is
 * rethrown as OutOfMemoryException; the only shared mutable state is lastGcTime, which limits
 * causeGC to one System.gc call per minute.
 */
package com.dw.core.imageloader;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dw.core.utils.UriUtils;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

	/**
	 * Time in milliseconds of the last System.gc issued by causeGC; starting at zero means the
	 * first causeGC call always collects.
	 */
	private static long lastGcTime = 0;

	/**
	 * Passing Resources lets the drawable take its density from the application's display metrics
	 * rather than the default density.
	 */
	public static BitmapDrawable createBitmapDrawable(Bitmap bitmap) {
		Resources res = SimpleImageLoader.getApplicationContext()
				.getResources();
		return new BitmapDrawable(res, bitmap);
	}

	/**
	 * Builds a text key from the four edges, e.g. RectF(0, 0, 1, 0.5f) gives
	 * "left_0.0_top_0.0_right_1.0_bottom_0.5"; null gives an empty string.
	 */
	public static String getRectFStr(RectF rectf) {
		if (rectf != null)
			return "left_" + rectf.left + "_top_" + rectf.top + "_right_"
					+ rectf.right + "_bottom_" + rectf.bottom;
		else
			return "";
	}

	/**
	 * 加载图片并按方向旋转
	 * 
	 * @param uri
	 * @param preferARGB
	 *            是否优先使用ARGB_8888
	 * @throws OutOfMemoryException
	 */
	public static Bitmap loadBitmap(Uri uri, boolean preferARGB)
			throws OutOfMemoryException {
		ContentResolver cr = SimpleImageLoader.getApplicationContext()
				.getContentResolver();
		Bitmap bitmap = null;
		InputStream InputS = null;

		// This stream is consumed by the bounds-only decode, so a second stream is opened below
		// for the real decode.
		try {
			InputS = cr.openInputStream(uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}

		BitmapFactory.Options opt = createNativeAllocOptions(preferARGB);
		opt.inJustDecodeBounds = true;

		BitmapFactory.decodeStream(InputS, null, opt);

		if (InputS != null) {
			try {
				InputS.close();
				InputS = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Images above 25,000,000 pixels, e.g. 6000x5000 = 30,000,000, are routed to the
		// downsampling loader capped at a 5000x5000 box instead of decoding at full size.
		if (opt.outWidth > 0 && opt.outHeight > 0) {
			long size;

			try {
				size = opt.outWidth * opt.outHeight;
				if (size > 25000000) {
					return loadFitInBitmap(uri, preferARGB, 5000, 5000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Orientation comes back in degrees (0, 90, 180 or 270), read from MediaStore for resource
		// URIs and from EXIF otherwise.
		int orientation = getOrientation(cr, uri);

		// Resource URIs are decoded through MediaStore.Images.Media.getBitmap, which does not take
		// the prepared options, so preferARGB has no effect on this branch.
		if (UriUtils.isResourceUri(uri)) {
			try {
				bitmap = MediaStore.Images.Media.getBitmap(cr, uri);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			try {
				InputS = cr.openInputStream(uri);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			}

			// The same options object is reused with bounds-only turned off, so the full decode
			// keeps the chosen config and flags.
			opt.inJustDecodeBounds = false;
			try {
				bitmap = BitmapFactory.decodeStream(InputS, null, opt);
			} catch (OutOfMemoryError e) {
				throw new OutOfMemoryException(e.getMessage());
			} catch (StackOverflowError e) {
				e.printStackTrace();
				bitmap = null;
			} catch (Exception e) {
				e.printStackTrace();
				bitmap = null;
			} finally {
				if (InputS != null) {
					try {
						InputS.close();
						InputS = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		if (bitmap == null)
			return null;

		// The one-argument-pair rotate recycles the unrotated bitmap once a rotated copy exists.
		if (orientation > 0) {
			bitmap = rotate(bitmap, orientation);
		}
		return bitmap;
	}

	/**
	 * File-path counterpart of the URI loader: the same 25,000,000-pixel guard, a full decode,
	 * then a rotation taken directly from the file's EXIF tag.
	 */
	public static Bitmap loadBitmap(String file, boolean preferARGB)
			throws OutOfMemoryException {
		BitmapFactory.Options opt = createNativeAllocOptions(preferARGB);
		opt.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(file, opt);

		if (opt.outWidth > 0 && opt.outHeight > 0) {
			long size;

			try {
				size = opt.outWidth * opt.outHeight;
				if (size > 25000000) {
					return loadFitInBitmap(file, preferARGB, 5000, 5000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		opt.inJustDecodeBounds = false;
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(file, opt);
		} catch (OutOfMemoryError e) {
			throw new OutOfMemoryException(e.getMessage());
		} catch (StackOverflowError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (bitmap == null)
			return null;

		ExifInterface exif = null;
		try {
			// An unreadable EXIF block only skips rotation; the decoded bitmap is still returned.
			exif = new ExifInterface(file);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (exif != null) {
			int rotate = 0;
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, 0);
			// Orientation codes other than the three pure rotations, such as mirrored ones, leave
			// rotate at 0 and the bitmap unrotated.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			}
			if (rotate > 0) {
				bitmap = rotate(bitmap, rotate);
			}
		}

		return bitmap;
	}

	/**
	 * Options are mutable so a decoded result can later serve as an inBitmap target or be drawn
	 * on. The purgeable and input-shareable flags are deprecated and ignored on newer Android
	 * releases. Without preferARGB the config stays at the decoder default unless a caller changes
	 * it afterwards.
	 */
	public static BitmapFactory.Options createNativeAllocOptions(boolean preferARGB) {
		BitmapFactory.Options opt = new BitmapFactory.Options();

		if (preferARGB) {
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		}

		opt.inInputShareable = true;
		opt.inPurgeable = true;
		opt.inMutable = true;

		return opt;
	}

	public static Bitmap rotate(Bitmap bitmap, int degrees)
			throws OutOfMemoryException {
		// Rotates about the centre and recycles the source.
		return rotate(bitmap, degrees, true);
	}

	public static Bitmap rotate(Bitmap bitmap, int degrees, boolean doRecycle)
			throws OutOfMemoryException {
		if (bitmap == null)
			return null;

		// Centre pivot, e.g. (200, 150) for a 400x300 bitmap. Bitmap.createBitmap with a matrix
		// shifts the output to fit the rotated bounds, so a 90-degree turn of 400x300 yields
		// 300x400.
		float x = bitmap.getWidth() / 2.0F;
		float y = bitmap.getHeight() / 2.0F;

		return rotate(bitmap, degrees, x, y, doRecycle);
	}

	public static Bitmap rotate(Bitmap bitmap, int degrees, float px, float py,
			boolean doRecycle) throws OutOfMemoryException {
		// Any multiple of 360, including 0 and -360, returns the input itself and never recycles
		// it.
		if (bitmap != null && degrees % 360 != 0) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			Matrix m = new Matrix();
			m.setRotate(degrees, px, py);
			Bitmap temp;
			try {
				temp = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
			} catch (OutOfMemoryError e) {
				throw new OutOfMemoryException(e.getMessage());
			}

			// createBitmap may return the source instance, so recycling happens only when a
			// distinct bitmap came back.
			if (temp != null && temp != bitmap && doRecycle) {
				bitmap.recycle();
			}
			return temp;
		}

		return bitmap;
	}

	/**
	 * 按比率缩小图片以适应指定宽高
	 */
	public static Bitmap loadFitInBitmap(Bitmap bitmap, int width, int height)
			throws OutOfMemoryException {
		// Scales an in-memory bitmap down to fit inside width x height without changing its aspect
		// ratio; null or recycled input gives null.
		if (bitmap != null && !bitmap.isRecycled()) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			Bitmap bitmap2 = null;

			int newWH[] = getFitInSize(w, h, width, height);

			// Example: 1000x500 into 200x200 fits as 200x100, scale = max(1000/200, 500/100) = 5,
			// giving a 200x100 output.
			float scale = Math.max(w / (1.0F * newWH[0]), h
					/ (1.0F * newWH[1]));

			int scenceWidth = (int) (w / scale);
			int scenceHeight = (int) (h / scale);

			// Never enlarges: a bitmap that already fits is returned as is. On scaling the caller
			// still owns the source, which is not recycled here.
			if (scale <= 1.0F) {
				return bitmap;
			}

			try {
				bitmap2 = Bitmap.createScaledBitmap(bitmap, scenceWidth,
						scenceHeight, true);
			} catch (OutOfMemoryError e) {
				throw new OutOfMemoryException(e.getMessage());
			} catch (StackOverflowError e) {
				e.printStackTrace();
				bitmap2 = null;
			} catch (Exception e) {
				e.printStackTrace();
				bitmap2 = null;
			}

			causeGC();

			return bitmap2;
		}
		return null;
	}

	public static Bitmap loadFitInBitmap(Uri uri, boolean preferARGB,
			int width, int height) throws OutOfMemoryException {
		ContentResolver cr = SimpleImageLoader.getApplicationContext()
				.getContentResolver();
		BitmapFactory.Options opt = createNativeAllocOptions(preferARGB);

		opt.inJustDecodeBounds = true;
		InputStream InputS = null;

		try {
			InputS = cr.openInputStream(uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}

		BitmapFactory.decodeStream(InputS, null, opt);

		if (InputS != null) {
			try {
				InputS.close();
				InputS = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (!(opt.outHeight > 0 && opt.outWidth > 0)) {
			return null;
		}

		int orientation = getOrientation(cr, uri);
		// w holds the raw height and h the raw width; for 90 or 270 degrees they are swapped back,
		// so getFitInSize(h, w, ...) always receives the dimensions as displayed after rotation.
		int w = opt.outHeight;
		int h = opt.outWidth;

		if (orientation == 90 || orientation == 270) {
			int temp = w;
			w = h;
			h = temp;
		}

		int newWH[] = getFitInSize(h, w, width, height);

		width = newWH[0];
		height = newWH[1];

		// Each factor divides a raw side by the matching target side and the larger one wins,
		// minimum 1. Example: raw 4000x3000 in a 1000x1000 box fits as 1000x750, so sampleH =
		// 3000/750 = 4 and sampleW = 4000/1000 = 4. Because the fit keeps the aspect ratio, the
		// two factors are nearly equal and the decode lands at or just above the target.
		int sampleH = (int) Math.floor(w / (double) newWH[1]);
		int sampleW = (int) Math.floor(h / (double) newWH[0]);

		opt.inSampleSize = sampleH;

		if (opt.inSampleSize < sampleW) {
			opt.inSampleSize = sampleW;
		}

		if (opt.inSampleSize < 1) {
			opt.inSampleSize = 1;
		}

		// inBitmap requires a mutable decode; ImageCacheMgr supplies a bitmap matching these
		// options when reuse is enabled, or null.
		if (ImageCacheMgr.reuseBitmap) {
			opt.inMutable = true;
			Bitmap bitmapToReuse = ImageCacheMgr.getInstance()
					.getBitmapFromReusableList(opt);

			if (bitmapToReuse != null) {
				opt.inBitmap = bitmapToReuse;
			}
		}

		opt.inJustDecodeBounds = false;
		// RGB_565 uses 2 bytes per pixel instead of 4 and is chosen only when ARGB is not
		// preferred and the target's longer side is below smallImageSize.
		if (!preferARGB && Math.max(width, height) < smallImageSize) {
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
		}

		try {
			InputS = cr.openInputStream(uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}

		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(InputS, null, opt);
		} catch (OutOfMemoryError e) {
			throw new OutOfMemoryException(e.getMessage());
		} catch (StackOverflowError e) {
			e.printStackTrace();
			bitmap = null;
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		} finally {
			if (InputS != null) {
				try {
					InputS.close();
					InputS = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (bitmap == null)
			return null;

		// width and height are switched back to the raw orientation here, because the decoded
		// bitmap has not been rotated yet.
		if (orientation == 90 || orientation == 270) {
			int temp = width;
			width = height;
			height = temp;
		}

		// A decode already within the target is only rotated, never scaled up.
		if (bitmap.getWidth() <= width && bitmap.getHeight() <= height) {
			if (orientation > 0) {
				bitmap = rotate(bitmap, orientation);
			}
			return bitmap;
		}

		Bitmap scaled = null;
		try {
			scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
			// The full-size decode is offered to the reuse list and recycled only if the list
			// rejects it.
			if (scaled != bitmap
					&& !ImageCacheMgr.getInstance().addToReuseList(bitmap)) {
				bitmap.recycle();
			}
		} catch (OutOfMemoryError e) {
			throw new OutOfMemoryException(e.getMessage());
		} catch (StackOverflowError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (orientation > 0) {
			// If scaling failed with a non-memory error, scaled is null and rotate passes the null
			// through, so the method returns null.
			scaled = rotate(scaled, orientation);
		}
		causeGC();
		return scaled;
	}

	/**
	 * Resource URIs read the MediaStore ORIENTATION column, and a missing row leaves 0. Other URIs
	 * have their path used as a file path for ExifInterface. EXIF codes are mapped to degrees, and
	 * any other code, or an unreadable file, gives 0.
	 */
	private static int getOrientation(ContentResolver cr, Uri uri) {
		int orientation = 0;
		if (UriUtils.isResourceUri(uri)) {
			Cursor cursor = cr.query(uri, new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				orientation = cursor.getInt(0);
			}
			if (cursor != null) {
				try {
					cursor.close();
					cursor = null;
				} catch (Exception e) {
				}
			}
		} else {
			ExifInterface exif = null;
			try {
				exif = new ExifInterface(uri.getPath());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (exif != null) {
				orientation = exif.getAttributeInt(
						ExifInterface.TAG_ORIENTATION, 0);

				if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
					orientation = 180;
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
					orientation = 90;
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
					orientation = 270;
				} else {
					orientation = 0;
				}
			}
		}
		return orientation;
	}

	/**
	 * Longer-side threshold in pixels below which the fit loaders switch to RGB_565 when ARGB is
	 * not preferred.
	 */
	private static int smallImageSize = 200;

	/**
	 * 按path加载缩放到尽可能小的尺寸
	 */
	public static Bitmap loadFitInBitmap(String path, boolean preferARGB,
			int width, int height) throws OutOfMemoryException {
		BitmapFactory.Options opt = createNativeAllocOptions(preferARGB);

		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);

		if (!(opt.outHeight > 0 && opt.outWidth > 0)) {
			return null;
		}

		ExifInterface exif = null;
		try {
			exif = new ExifInterface(path);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Same naming as the URI loader: w starts as the raw height and h as the raw width. The 90
		// and 270 cases reassign them so getFitInSize(h, w, ...) sees the displayed dimensions;
		// 180 keeps them.
		int w = opt.outHeight;
		int h = opt.outWidth;
		int rotate = 0;

		if (exif != null) {
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				w = opt.outWidth;
				h = opt.outHeight;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				w = opt.outWidth;
				h = opt.outHeight;
				break;
			}
		}

		int newWH[] = getFitInSize(h, w, width, height);

		width = newWH[0];
		height = newWH[1];

		// inSampleSize is the larger of the two floored side ratios, at least 1, as in the URI
		// version.
		int sampleH = (int) Math.floor(w / (double) newWH[1]);
		int sampleW = (int) Math.floor(h / (double) newWH[0]);

		opt.inSampleSize = sampleH;

		if (opt.inSampleSize < sampleW) {
			opt.inSampleSize = sampleW;
		}

		if (opt.inSampleSize < 1) {
			opt.inSampleSize = 1;
		}

		if (ImageCacheMgr.reuseBitmap) {
			opt.inMutable = true;
			Bitmap bitmapToReuse = ImageCacheMgr.getInstance()
					.getBitmapFromReusableList(opt);

			if (bitmapToReuse != null) {
				opt.inBitmap = bitmapToReuse;
			}
		}

		opt.inJustDecodeBounds = false;
		if (!preferARGB && Math.max(width, height) < smallImageSize) {
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
		}

		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(path, opt);
		} catch (OutOfMemoryError e) {
			throw new OutOfMemoryException(e.getMessage());
		} catch (StackOverflowError e) {
			e.printStackTrace();
			bitmap = null;
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}

		if (bitmap == null)
			return null;

		if (rotate == 90 || rotate == 270) {
			int temp = width;
			width = height;
			height = temp;
		}

		// width and height now describe the raw orientation, so an unrotated decode within them is
		// returned after rotation alone.
		if (bitmap.getWidth() <= width && bitmap.getHeight() <= height) {
			if (rotate > 0) {
				bitmap = rotate(bitmap, rotate);
			}
			return bitmap;
		}

		Bitmap scaled = null;
		try {
			scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
			// The oversized decode goes back to the reuse list when accepted, otherwise it is
			// recycled.
			if (scaled != bitmap
					&& !ImageCacheMgr.getInstance().addToReuseList(bitmap)) {
				bitmap.recycle();
			}
		} catch (OutOfMemoryError e) {
			throw new OutOfMemoryException(e.getMessage());
		} catch (StackOverflowError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (rotate > 0) {
			scaled = rotate(scaled, rotate);
		}
		causeGC();
		return scaled;
	}

	/**
	 * 计算最大缩放, 返回的宽/最大宽==高/最大高 或 宽==最大宽&&高<最大高
	 */
	public static int[] getFitInSize(int w, int h, int maxW, int maxH) {
		int newWH[] = { 0, 0 };
		double k1 = maxW / ((double) w);
		double k2 = maxH / ((double) h);

		// Example: 4000x3000 into 1000x1000 gives k1 = 0.25 and k2 = 0.333. Since k1 is not
		// larger, the width pins to 1000 and the height becomes (int)(3000 * 0.25 + 0.5) = 750.
		if (k1 > k2) {
			newWH[0] = (int) (w * k2 + 0.5);
			newWH[1] = maxH;
		} else {
			newWH[0] = maxW;
			newWH[1] = (int) (h * k1 + 0.5);
		}
		return newWH;
	}

	/**
	 * 计算最小缩放宽或高，返回的宽==最大宽&&高>=最大高 或 宽>=最大宽&&高==最大高
	 */
	public static int[] getFitOutSize(int w, int h, int maxW, int maxH) {
		int newWH[] = { 0, 0 };
		double k1 = maxW / ((double) w);
		double k2 = maxH / ((double) h);

		// Example: 4000x3000 to cover 1000x1000 gives k1 = 0.25 and k2 = 0.333. The else branch
		// pins the height at 1000 and sets the width to (int)(4000 * 0.333 + 0.5) = 1333, so the
		// result covers the box.
		if (k1 > k2) {
			newWH[0] = maxW;
			newWH[1] = (int) (h * k1 + 0.5);
		} else {
			newWH[0] = (int) (w * k2 + 0.5);
			newWH[1] = maxH;
		}
		return newWH;
	}

	/**
	 * Reads only the header. An empty path gives {0, 0}, and an undecodable file leaves whatever
	 * sizes BitmapFactory reports on failure.
	 */
	public static int[] getImageSize(String filePath, boolean swapXY) {
		int[] imageSize = new int[2];
		if (!TextUtils.isEmpty(filePath)) {
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, op);
			imageSize[0] = op.outWidth;
			imageSize[1] = op.outHeight;

			// With swapXY, images tagged 90 or 270 degrees report their displayed size, e.g. a
			// 4000x3000 raw photo tagged 90 gives {3000, 4000}.
			if (swapXY) {
				ExifInterface exif = null;
				try {
					exif = new ExifInterface(filePath);
				} catch (Exception e) {
					exif = null;
					e.printStackTrace();
				}

				if (exif != null) {
					int orientation = exif.getAttributeInt(
							ExifInterface.TAG_ORIENTATION, 0);
					if (orientation == ExifInterface.ORIENTATION_ROTATE_90
							|| orientation == ExifInterface.ORIENTATION_ROTATE_270) {
						imageSize[0] = op.outHeight;
						imageSize[1] = op.outWidth;
					}
				}
			}
		}
		return imageSize;
	}

	/**
	 * 
	 * 最少缩小到一边&lt;=width;另一边&gt;=height
	 * 
	 * @param uri
	 * @param width
	 * @param height
	 * @param forceFit
	 *            是否强制缩放到指定尺寸
	 * @throws OutOfMemoryException
	 */
	public static Bitmap loadFitOutBitmap(Uri uri, boolean preferARGB,
			int width, int height, boolean forceFit, RectF rectf)
			throws OutOfMemoryException {
		ContentResolver cr = SimpleImageLoader.getApplicationContext()
				.getContentResolver();
		BitmapFactory.Options opt = createNativeAllocOptions(preferARGB);

		opt.inJustDecodeBounds = true;
		InputStream InputS = null;

		try {
			InputS = cr.openInputStream(uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}

		BitmapFactory.decodeStream(InputS, null, opt);

		if (InputS != null) {
			try {
				InputS.close();
				InputS = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (!(opt.outHeight > 0 && opt.outWidth > 0)) {
			return null;
		}

		int orientation = getOrientation(cr, uri);

		int sampleW;
		int sampleH;
		// w and h use the same swapped naming as the fit-in loaders, so getFitOutSize receives the
		// displayed dimensions.
		int w = opt.outHeight;
		int h = opt.outWidth;
		if (orientation == 90 || orientation == 270) {
			w = opt.outWidth;
			h = opt.outHeight;
		}

		int newWH[] = getFitOutSize(h, w, width, height);

		sampleH = (int) Math.floor(w / (double) newWH[1]);
		sampleW = (int) Math.floor(h / (double) newWH[0]);
		// Unlike the fit-in loaders, the smaller factor wins so the decode still covers the target
		// on both sides. Example: raw 4000x3000 to cover 1000x1000 gives 1333x1000, and both
		// factors floor to 3. The decoder rounds a sample size down to a power of two, so it uses
		// 2 and decodes 2000x1500.
		opt.inSampleSize = sampleH;

		if (opt.inSampleSize > sampleW) {
			opt.inSampleSize = sampleW;
		}

		if (opt.inSampleSize < 1) {
			opt.inSampleSize = 1;
		}

		if (ImageCacheMgr.reuseBitmap) {
			opt.inMutable = true;
			Bitmap bitmapToReuse = ImageCacheMgr.getInstance()
					.getBitmapFromReusableList(opt);

			if (bitmapToReuse != null) {
				opt.inBitmap = bitmapToReuse;
			}
		}

		opt.inJustDecodeBounds = false;
		if (!preferARGB && Math.max(width, height) < smallImageSize) {
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
		}

		Bitmap bitmap = null;
		try {
			AssetFileDescriptor afd = null;
			FileDescriptor fd = null;
			ParcelFileDescriptor pfd = null;

			// Resource URIs are decoded through an AssetFileDescriptor and others through a
			// ParcelFileDescriptor. Each descriptor is closed in the finally block after decoding.
			if (UriUtils.isResourceUri(uri)) {
				afd = cr.openAssetFileDescriptor(uri, "r");
				fd = afd != null ? afd.getFileDescriptor() : null;
			} else {
				pfd = cr.openFileDescriptor(uri, "r");
				fd = pfd != null ? pfd.getFileDescriptor() : null;
			}

			if (fd != null) {
				try {
					bitmap = BitmapFactory.decodeFileDescriptor(fd, null, opt);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					bitmap = null;
				} finally {
					if (afd != null) {
						try {
							afd.close();
							afd = null;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (pfd != null) {
						try {
							pfd.close();
							pfd = null;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} else if (UriUtils.isResourceUri(uri)) {
				try {
					InputS = cr.openInputStream(uri);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return null;
				}
				try {
					bitmap = BitmapFactory.decodeStream(InputS, null, opt);
				} finally {
					if (InputS != null) {
						try {
							InputS.close();
							InputS = null;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				bitmap = BitmapFactory.decodeFile(uri.getPath(), opt);
			}
		} catch (OutOfMemoryError e) {
			throw new OutOfMemoryException(e.getMessage());
		} catch (StackOverflowError e) {
			e.printStackTrace();
			bitmap = null;
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}

		if (bitmap == null)
			return null;

		int temp;

		// After this swap the pair (height, width) is the target in the decoded bitmap's raw
		// orientation: the original target for 0 or 180 degrees, transposed for 90 or 270.
		if (orientation != 90 && orientation != 270) {
			temp = width;
			width = height;
			height = temp;
		}

		int bitmapW = bitmap.getWidth();
		int bitmapH = bitmap.getHeight();

		// Without forceFit, a decode no larger than the target on either side is returned only
		// rotated, not enlarged or cropped.
		if (!forceFit && bitmapH <= width && bitmapW <= height) {
			if (orientation > 0) {
				bitmap = rotate(bitmap, orientation);
			}
			return bitmap;
		}

		// Crops to the exact target in raw orientation before rotating; rectf is therefore applied
		// to the unrotated image.
		Bitmap temp_ = getFitOutBitmap(bitmap, height, width, rectf);

		if (temp_ != bitmap) {
			if (!ImageCacheMgr.getInstance().addToReuseList(bitmap)) {
				bitmap.recycle();
				bitmap = null;
			}
			bitmap = temp_;
		}

		if (orientation > 0) {
			bitmap = rotate(bitmap, orientation);
		}
		causeGC();
		return bitmap;
	}

	/**
	 * 返回想要的尺寸
	 * 
	 * @throws OutOfMemoryException
	 */
	public static Bitmap getFitOutBitmap(Bitmap bitmap, int desiredWidth,
			int desiredHeight) throws OutOfMemoryException {
		// Without a focus rectangle the crop is always centred.
		return getFitOutBitmap(bitmap, desiredWidth, desiredHeight, null);
	}

	/**
	 * 返回想要的尺寸
	 * 
	 * @throws OutOfMemoryException
	 */
	public static Bitmap getFitOutBitmap(Bitmap bitmap, int desiredWidth,
			int desiredHeight, RectF rectf) throws OutOfMemoryException {
		// Produces a bitmap of exactly desiredWidth x desiredHeight by scaling the source to cover
		// it and cropping the excess. The source is never recycled here.
		if (bitmap == null || desiredWidth <= 0 || desiredHeight <= 0)
			return null;

		int bitmapW = bitmap.getWidth();
		int bitmapH = bitmap.getHeight();
		int wDiff = bitmapW - desiredWidth;
		int hDiff = bitmapH - desiredHeight;

		if (wDiff == 0 && hDiff == 0)
			return bitmap;

		Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
		Bitmap temp = null;

		try {
			// A bitmap whose config is unknown gets an ARGB_8888 canvas.
			if (bitmap.getConfig() == null)
				temp = Bitmap.createBitmap(desiredWidth, desiredHeight,
						Bitmap.Config.ARGB_8888);
			else
				temp = Bitmap.createBitmap(desiredWidth, desiredHeight,
						bitmap.getConfig());
		} catch (OutOfMemoryError e) {
			throw new OutOfMemoryException(e.getMessage());
		} catch (StackOverflowError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A non-memory allocation failure returns the source unchanged, so the result then keeps
		// the source's size.
		if (temp == null)
			return bitmap;

		Canvas canvas = new Canvas(temp);
		Rect src = new Rect();
		Rect dst = new Rect();

		// A source larger by 1 to 9 pixels on both sides is trimmed evenly and stretched slightly,
		// ignoring rectf. Example: 105x104 to 100x100 gives x = 2, y = 2 and a source rectangle of
		// 101x100 drawn into 100x100.
		if (wDiff > 0 && wDiff < 10 && hDiff > 0 && hDiff < 10) {
			int x = wDiff / 2;
			int y = hDiff / 2;

			src.set(0 + x, 0 + y, bitmapW - x, bitmapH - y);
			dst.set(0, 0, desiredWidth, desiredHeight);

			canvas.drawBitmap(bitmap, src, dst, p);
		} else {
			// 源图上需裁取的宽或高，以及居中裁剪时的偏移
			float x, y, srcW, srcH;
			// The aspect ratios are compared by cross-multiplying. Example: 2000x1000 to 100x100
			// is wider, so srcW = 100 / (100 / 1000) = 1000, x = 500 and the centred crop is
			// 500..1500. A zero srcH marks that the height is kept whole.
			if (bitmapW * desiredHeight > desiredWidth * bitmapH) {
				srcW = desiredWidth / ((float) desiredHeight / bitmapH);
				x = (bitmapW - srcW) * 0.5f;
				y = 0.0f;
				srcH = 0.0f;
			} else {
				srcH = desiredHeight / ((float) desiredWidth / bitmapW);
				srcW = 0.0f;
				y = (bitmapH - srcH) * 0.5f;
				x = 0.0f;
			}

			int left = (int) (x + 0.5f);
			int top = (int) (y + 0.5f);
			int right = bitmapW - left;
			int bottom = bitmapH - top;

			// rectf is in fractions of the bitmap size, so multiplying by fw and fh gives its
			// centre (cx, cy) in pixels.
			if (rectf != null) {
				float fw = bitmapW;
				float fh = bitmapH;
				int cx = (int) (((rectf.right - rectf.left) / 2.0f + rectf.left) * fw);
				int cy = (int) (((rectf.bottom - rectf.top) / 2.0f + rectf.top) * fh);

				// 关注区域超出居中裁剪范围时，以其中心为裁剪中心
				if (srcW > 0
						&& !(rectf.left * fw > x && rectf.right * fw < fw - x)) {
					// The crop window is centred on cx and clamped to the edges. Example: width
					// 2000, srcW 1000 and a focus centre at 0.9 give cx = 1800; only 200 pixels
					// remain on the right, so the window becomes 1000..2000.
					float half = srcW / 2.0f;
					top = 0;
					bottom = bitmapH;
					if (cx >= half && bitmapW - cx >= half) {
						left = (int) (cx - half);
						right = (int) (left + srcW);
					} else if (cx < half) {
						left = 0;
						right = (int) srcW;
					} else {
						left = (int) (fw - srcW);
						right = bitmapW;
					}
				} else if (srcH > 0
						&& !(rectf.top * fh > y && rectf.bottom * fh < fh - y)) {
					// Vertical counterpart: the window of height srcH is centred on cy and clamped
					// to the top or bottom edge when it would overrun.
					float half = srcH / 2.0f;
					left = 0;
					right = bitmapW;
					if (cy >= half && bitmapH - cy >= half) {
						top = (int) (cy - half);
						bottom = (int) (top + srcH);
					} else if (cy < half) {
						top = 0;
						bottom = (int) srcH;
					} else {
						top = (int) (fh - srcH);
						bottom = bitmapH;
					}
				}
			}

			src.set(left, top, right, bottom);
			dst.set(0, 0, desiredWidth, desiredHeight);
			canvas.drawBitmap(bitmap, src, dst, p);
		}

		return temp;
	}

	public static Bitmap doScale(Bitmap bitmap, float scale)
			throws OutOfMemoryException {
		// Recycles the source when a new scaled bitmap is produced.
		return doScale(bitmap, scale, true);
	}

	/**
	 * 
	 * @param doRecycle
	 *            是否回收bitmap
	 * @throws OutOfMemoryException
	 */
	public static Bitmap doScale(Uri srcUri, boolean preferARGB, float scale,
			boolean doRecycle) throws OutOfMemoryException {
		// Loads the full-size, orientation-corrected image first; a failed load yields null, which
		// doScale passes through.
		Bitmap bitmap = loadBitmap(srcUri, preferARGB);
		return doScale(bitmap, scale, doRecycle);
	}

	/**
	 * 
	 * @param doRecycle
	 *            是否回收bitmap
	 * @throws OutOfMemoryException
	 */
	public static Bitmap doScale(Bitmap bitmap, float scale, boolean doRecycle)
			throws OutOfMemoryException {
		// A scale of exactly 1 returns the same instance with no copy.
		if (bitmap == null || scale == 1.0f)
			return bitmap;

		Bitmap scaleBitMap = null;
		try {
			Matrix scaleMatrix = new Matrix();
			scaleMatrix.postScale(scale, scale);
			// Example: scale 0.5 on 800x600 produces 400x300 with filtering.
			scaleBitMap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), scaleMatrix, true);

			if (bitmap != scaleBitMap) {
				if (doRecycle) {
					bitmap.recycle();
				}
				bitmap = scaleBitMap;
			}
		} catch (OutOfMemoryError e) {
			throw new OutOfMemoryException(e.getMessage());
		} catch (StackOverflowError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On a non-memory failure the original bitmap comes back unscaled and not recycled.
		return bitmap;
	}

	/**
	 * 一分钟最多执行一次GC
	 */
	public static void causeGC() {
		// Example: with the last collection 45 seconds ago nothing happens; at 60 seconds or later
		// System.gc runs and the timestamp resets.
		if ((System.currentTimeMillis() - lastGcTime) >= 60000L) {
			System.gc();
			lastGcTime = System.currentTimeMillis();
		}
	}

	/**
	 * 加载顶部
	 * 
	 * @throws OutOfMemoryException
	 */
	public static Bitmap loadFitTopBitmap(Bitmap src, int desiredWidth,
			int desiredHeight) throws OutOfMemoryException {
		// Scales the source so its width matches desiredWidth and keeps only the top slice that
		// fills desiredHeight.
		if (src == null || desiredWidth <= 0 || desiredHeight <= 0)
			return null;

		int bitmapW = src.getWidth();
		int bitmapH = src.getHeight();
		int wDiff = bitmapW - desiredWidth;
		int hDiff = bitmapH - desiredHeight;

		if (wDiff == 0 && hDiff == 0)
			return src;

		try {

			Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
			Bitmap temp = null;

			try {
				if (src.getConfig() == null)
					temp = Bitmap.createBitmap(desiredWidth, desiredHeight,
							Bitmap.Config.ARGB_8888);
				else
					temp = Bitmap.createBitmap(desiredWidth, desiredHeight,
							src.getConfig());
			} catch (OutOfMemoryError e) {
				throw new OutOfMemoryException(e.getMessage());
			} catch (StackOverflowError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (temp == null)
				return src;

			Canvas canvas = new Canvas(temp);
			Rect src_ = new Rect();
			Rect dst = new Rect();

			float bitmapScale = desiredWidth / (float) bitmapW;
			// srcH works out to about desiredHeight / bitmapScale. Example: 1000x3000 to 500x500
			// gives scale 0.5 and srcH = 3000 - (int)(3000 - 1000 + 0.5) = 1000, so the top
			// 1000x1000 is drawn into 500x500.
			int srcH = bitmapH - (int) (bitmapH - desiredHeight / bitmapScale
					+ 0.5f);

			src_.set(0, 0, bitmapW, srcH);
			dst.set(0, 0, desiredWidth, desiredHeight);

			// Pre-filling with opaque white makes transparent source pixels come out white.
			canvas.drawColor(0xffffffff);

			canvas.drawBitmap(src, src_, dst, p);

			return temp;
		} catch (OutOfMemoryException e) {
			// The checked memory exception is rethrown, so only other exceptions turn into a null
			// result.
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap loadFitTopBitmap(Uri uri, boolean preferARGB,
			int desiredWidth, int desiredHeight) throws OutOfMemoryException {
		// Loads the full-size, rotated image before taking its top slice.
		Bitmap bitmap = loadBitmap(uri, preferARGB);
		return loadFitTopBitmap(bitmap, desiredWidth, desiredHeight);
	}

	/**
	 * Takes the centred square of side min(width, height) and masks it to a circle.
	 * OutOfMemoryError is not caught here and propagates unchanged.
	 */
	public static Bitmap getCircleBitmap(Bitmap bitmap) throws OutOfMemoryError {
		if (bitmap == null)
			return null;
		
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		final int borderColor = 0xff424242;
		Bitmap circleBitmap = null;
		final Paint paint = new Paint();
		int cx = bitmap.getWidth() / 2;
		int cy = bitmap.getHeight() / 2;
		int min = Math.min(w, h);
		int circleW = min / 2;

		try {
			circleBitmap = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
		} catch (StackOverflowError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (circleBitmap == null)
			return null;

		Canvas canvas = new Canvas(circleBitmap);

		// circleW truncates for odd sizes. Example: 301x400 gives min = 301 and circleW = 150, so
		// the source square (0, 50, 300, 350) is 300x300 and is drawn into the 301x301 canvas.
		final Rect rect = new Rect(cx - circleW, cy - circleW, cx + circleW,
				cy + circleW);
		final Rect canvasRect = new Rect(0, 0, min, min);

		paint.setAntiAlias(true);

		// The canvas is cleared to fully transparent so everything outside the circle stays clear.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(borderColor);
		canvas.drawCircle(circleW, circleW, circleW, paint);

		// With SRC_IN the bitmap is kept only where the circle already has alpha; the grey colour
		// affects only the mask's alpha, not the output colours.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, canvasRect, paint);

		return circleBitmap;
	}

	/**
	 * Same masking technique as getCircleBitmap, but with a rounded rectangle of the given corner
	 * radius over the full source size.
	 */
	public static Bitmap getRoundCornerBitmap(final Bitmap source,
			final int radius) throws OutOfMemoryError {
		if (source == null)
			return null;

		final Bitmap bitmap;
		try {
			bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
					Bitmap.Config.ARGB_8888);
		} catch (StackOverflowError e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if (bitmap == null)
			return null;

		final Canvas canvas = new Canvas(bitmap);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final int w = source.getWidth();
		final int h = source.getHeight();
		final Rect rect = new Rect(0, 0, w, h);
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);

		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// The rounded rectangle is the opaque mask that SRC_IN uses when the source is drawn over
		// it.
		canvas.drawRoundRect(rectF, radius, radius, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, rect, rect, paint);

		return bitmap;
	}
}
