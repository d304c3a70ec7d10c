/*
 * IImage implementation for one picked image, holding its MediaStore id, content URI, file path
 * and the metadata given at construction. Rotation is kept in two places: rotateImageBy normalizes
 * the angle, writes it into the file's EXIF orientation tag, and then stores it in the provider's
 * orientation column. Width and height are read lazily by decoding only the image bounds, then
 * cached. Bitmaps and thumbnails come through BitmapManager and Util and are turned by the stored
 * rotation. Equality and hashing depend only on the URI.
 */
package com.dw.btime.mediapicker;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Images;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class SelectedImage implements IImage {
	protected ContentResolver mContentResolver;

	private final IImageList container;
	private long id;
	private Uri uri;
	private String dataPath;
	private String mimeType;
	private final long dateTaken;
	private String title;
	private int degreesRotated;
    private int size;

    public SelectedImage(IImageList container, ContentResolver cr,
                 long id,
                 Uri uri,
                 String dataPath,
                 String mimeType,
                 long dateTaken,
                 String title,
                 int degreesRotated,
                 int size) {
	    this.container = container;
	    this.mContentResolver = cr;
        this.id = id;
        this.uri = uri;
        this.dataPath = dataPath;
        this.mimeType = mimeType;
        this.dateTaken = dateTaken;
        this.title = title;
        this.degreesRotated = degreesRotated;
        this.size = size;
    }

    @Override
    public boolean equals(Object obj) {
        // Instances with the same URI are equal whatever their id or path; uri must be non-null or
        // equals, hashCode and toString throw.
        if ((obj == null) || !(obj instanceof SelectedImage)) {
            return false;
        }
        return uri.equals(((SelectedImage) obj).uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    public int getDegreesRotated() {
        return degreesRotated;
    }

    protected void setDegreesRotated(int degrees) {
        // An unchanged angle skips the content provider write.
        if (degreesRotated == degrees) {
            return;
        }
        degreesRotated = degrees;
        ContentValues values = new ContentValues();
        values.put("orientation", degreesRotated);
        mContentResolver.update(uri, values, null, null);
    }

    public boolean isReadonly() {
        String mimeType = getMimeType();
        // Only JPEG and PNG are writable; any other MIME type, including null, counts as
        // read-only.
        return !"image/jpeg".equals(mimeType) && !"image/png".equals(mimeType);
    }

    public void replaceExifTag(String tag, String value) {
        // If EXIF loading fails, the field stays null and setAttribute throws a
        // NullPointerException; applyOrientation catches it, but a direct caller receives it.
        if (exifInterface == null) {
            loadExif();
        }
        exifInterface.setAttribute(tag, value);
    }

    /**
     * Created lazily from dataPath by loadExif and reused for later tag writes until saveExif
     * writes them.
     */
    private ExifInterface exifInterface;

    private void loadExif() {
        try {
            exifInterface = new ExifInterface(dataPath);
        } catch (IOException ex) {
            Log.e("BaseImage", "cannot read exif", ex);
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        }
    }

    private void saveExif() throws IOException {
        if (exifInterface != null) {
            // Writes every buffered tag change back to the file; nothing is written if EXIF never
            // loaded.
            exifInterface.saveAttributes();
        }
    }

    private void applyOrientation(int degrees) {
        try {
            // Brings the angle into 0..359: -90 becomes 270 and 450 becomes 90.
            degrees %= 360;
            if (degrees < 0) {
                degrees += 360;
            }
            int orientation = ExifInterface.ORIENTATION_NORMAL;
            // An angle that is not a multiple of 90 keeps ORIENTATION_NORMAL.
            switch (degrees) {
                case 0:
                    orientation = ExifInterface.ORIENTATION_NORMAL;
                    break;
                case 90:
                    orientation = ExifInterface.ORIENTATION_ROTATE_90;
                    break;
                case 180:
                    orientation = ExifInterface.ORIENTATION_ROTATE_180;
                    break;
                case 270:
                    orientation = ExifInterface.ORIENTATION_ROTATE_270;
                    break;
            }
            replaceExifTag(ExifInterface.TAG_ORIENTATION, Integer.toString(orientation));
            saveExif();
        } catch (Exception ex) {
            Log.e("BaseImage", "unable to save exif data with new orientation "
                    + fullSizeImageUri(), ex);
        }
    }

    public boolean rotateImageBy(int degrees) {
        // Example: a stored 270 plus 180 gives 450 % 360 = 90.
        int newDegree = (getDegreesRotated() + degrees) % 360;
        if (newDegree < 0) {
            newDegree += 360;
        }
        // EXIF is written before the stored angle changes, and the method returns true even if
        // that EXIF write failed.
        applyOrientation(newDegree);
        setDegreesRotated(newDegree);
        return true;
    }

	public Bitmap thumbBitmap(boolean rotateAsNeeded) {
        // Always asks for MINI_KIND, unlike miniThumbBitmap, which picks the kind from the
        // expected size.
        Bitmap b = BitmapManager.instance().getThumbnail(dataPath, mContentResolver, id, Images.Thumbnails.MINI_KIND, false);
        if (b != null && rotateAsNeeded) {
            b = Util.rotate(b, getDegreesRotated());
        }

        return b;
	}

	public IImageList getContainer() {
		return container;
	}

	public Bitmap fullSizeBitmap(int target, int limit) {
		return fullSizeBitmap(target, limit, true, false);
	}

	public Bitmap fullSizeBitmap(int target, int limit, boolean rotateAsNeeded, boolean useSampleSize) {
        Bitmap b = Util.makeBitmap(target, limit, uri, mContentResolver, useSampleSize);
        if (b != null && rotateAsNeeded) {
            b = Util.rotate(b, getDegreesRotated());
        }
        return b;
	}

	public InputStream fullSizeImageData() {
		try {
			return mContentResolver.openInputStream(uri);
		} catch (java.io.IOException ex) {
		}
		return null;
	}

	public long getId() {
		return id;
	}

	public Uri fullSizeImageUri() {
		return uri;
	}

	public String getDataPath() {
		return dataPath;
	}

	public String getTitle() {
		return title;
	}

	public long getDateTaken() {
		// A zero or negative date reports the current time, so the value can differ between calls.
		return dateTaken <= 0 ? System.currentTimeMillis() : dateTaken;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setIsValid(boolean isValid) {

	}

	public boolean isValid() {
		return true;
	}

	/**
	 * -1 means not yet loaded; an exception during loading sets both to 0, which stops further
	 * attempts.
	 */
	private int cachedWidth = -1;
	private int cachedHeight = -1;

	@Override
	public boolean isDrm() {
		return false;
	}

	private void loadDimensions() {
		ParcelFileDescriptor fd = null;
		try {
			fd = mContentResolver.openFileDescriptor(uri, "r");
			if (fd != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Bounds-only decode: it fills outWidth and outHeight without allocating pixels.
				options.inJustDecodeBounds = true;
				BitmapManager.instance().decodeFileDescriptor(
						fd.getFileDescriptor(), options);
				cachedWidth = options.outWidth;
				cachedHeight = options.outHeight;
			}
		} catch (FileNotFoundException ex) {
			cachedWidth = cachedHeight = 0;
		} catch (Exception ex) {
			cachedWidth = cachedHeight = 0;
		} finally {
			// Runs on every path so the opened descriptor is released.
			Util.closeSilently(fd);
		}
	}

	public int getWidth() {
		// Width and height share one load, so whichever getter runs first fills both.
		if (cachedWidth == -1) {
			loadDimensions();
		}
		return cachedWidth;
	}

	public int getHeight() {
		if (cachedHeight == -1) {
			loadDimensions();
		}
		return cachedHeight;
	}

	/**
	 * Expected display size, default 128, used only to choose the thumbnail kind.
	 */
	private int expectWidth = 128;

	@Override
	public void setExpectWidth(int width) {
		this.expectWidth = width;
	}

    private int expectHeight = 128;

    @Override
    public void setExpectHeight(int height) {
        this.expectHeight = height;
    }

	public Bitmap miniThumbBitmap() {
		try {
		    long id = this.id;
            // Example: 96x96 or smaller gets MICRO_KIND; the default 128x128 gets MINI_KIND.
            int kind = (expectWidth <= 96 && expectHeight <= 96) ? Images.Thumbnails.MICRO_KIND : Images.Thumbnails.MINI_KIND;
			Bitmap b = BitmapManager.instance().getThumbnail(this.dataPath, mContentResolver, id, kind, false);
			if (b != null) {
				b = Util.rotate(b, getDegreesRotated());
			}
			return b;
		} catch (Throwable ex) {
			Log.e("BaseImage", "miniThumbBitmap got exception", ex);
		}
		return null;
	}

	@Override
	public String toString() {
		return uri.toString();
	}

	public int getSize() {
		return size;
	}

	@Override
	public long getDuration() {
		// Images report a duration of 0.
		return 0;
	}
}
