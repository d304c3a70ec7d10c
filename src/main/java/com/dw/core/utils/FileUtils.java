/*
 * Static helpers for files on local storage and content URIs: existence checks, recursive delete,
 * copy and move, length lookup, reading text or bytes, path-string parsing, MIME lookup and bitmap
 * saving. Copies all pass through writeFile, which streams an InputStream into a destination file
 * in 32 KB chunks, creates missing parent folders and closes the input stream. moveFile tries a
 * rename first and falls back to a copy that deletes the source afterwards. Failures are mostly
 * reported by returning false, 0, null or an empty string and printing the stack trace, not by
 * throwing. Bitmaps are written to a temporary file beside the target and renamed into place only
 * after compression succeeded.
 */
package com.dw.core.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {
	public static boolean isFileExist(Context context, Uri uri) {
		return UriUtils.isUriExist(context, uri);
	}

	public static boolean isFileExist(String path) {
		// A null or empty path counts as absent without touching the file system.
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		return file.exists();
	}

	public static boolean deleteFileOrFolder(String path) {
		return deleteFileOrFolder(new File(path));
	}

	// delete file
	public static boolean deleteFileOrFolder(File fileOrDir) {
		// Children are deleted first because File.delete fails on a non-empty directory. Child
		// results are not checked, so a child left behind shows up only as a false from the final
		// delete. Null or missing input returns false.
		if (fileOrDir != null && fileOrDir.exists()) {
			if (fileOrDir.isDirectory()) {
				// listFiles returns null when the directory cannot be listed; the directory delete
				// is then tried directly.
				File[] children = fileOrDir.listFiles();
				if (children != null && children.length > 0) {
					for (File child : children) {
						deleteFileOrFolder(child);
					}
				}
				return fileOrDir.delete();
			}
			return fileOrDir.delete();
		} else {
			return false;
		}
	}

	public static boolean moveFile(File src, String destPath) {
		return moveFile(src, new File(destPath));
	}

	public static boolean moveFile(File src, File dest) {
		// Rename can fail, for example across file systems. The copy then runs with removeOriginal
		// true, so the source is deleted only after the whole write succeeded. Because of the
		// short-circuit, no copy happens when the rename works.
		return src.renameTo(dest) || copyFile(src, dest, true);
	}

	/**
	 * Any exception, including from getting the resolver, yields 0, so 0 means both empty and
	 * unknown.
	 */
	public static long getFileLength(Context context, Uri uri) {
		try {
			return getFileLength(context.getContentResolver(), uri);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	public static long getFileLength(ContentResolver contentResolver, Uri uri) {
		if (uri == null)
			return 0;
		ParcelFileDescriptor fd = null;
		try {
			// The descriptor is opened read-only just to read its size, and the finally block
			// closes it on every path.
			fd = contentResolver.openFileDescriptor(uri, "r");
			if (fd != null) {
				return fd.getStatSize();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fd != null) {
				try {
					fd.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return 0;
	}

	public static boolean copyFile(Context context, Uri sourceFileUri, String destPath) {
		if (sourceFileUri == null)
			return false;

		ParcelFileDescriptor fd = null;
		try {
			fd = context.getContentResolver().openFileDescriptor(sourceFileUri, "r");
			// If openFileDescriptor returns null, the dereference throws and the catch returns
			// false. writeFile closes the wrapping stream, and the finally block closes the
			// descriptor as well.
			return writeFile(new FileInputStream(fd.getFileDescriptor()), new File(destPath));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fd != null) {
				try {
					fd.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return false;
	}

	public static boolean copyFile(String sourcePath, String destPath) {
		return copyFile(new File(sourcePath), new File(destPath));
	}

	public static boolean copyFile(File sourceFile, File destFile) {
		return copyFile(sourceFile, destFile, false);
	}

	/**
	 * A missing source returns false before the destination is touched. The source is removed only
	 * when the write returned true.
	 */
	public static boolean copyFile(File sourceFile, File destFile, boolean removeOriginal) {
		InputStream inputStream;
		try {
			inputStream = new FileInputStream(sourceFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		boolean ret = writeFile(inputStream, destFile);
		if (ret && removeOriginal) {
			deleteFileOrFolder(sourceFile);
		}
		return ret;
	}

	public static boolean writeFile(InputStream inputStream, File dest) {
		return writeFile(inputStream, dest, false);
	}

	/**
	 * Returns true only when the whole stream was written and flushed. Once past the null check,
	 * the input stream is closed on every path, so the caller hands over ownership of it.
	 */
	public static boolean writeFile(InputStream inputStream, File dest, boolean isAppendFile) {
		if (inputStream == null || dest == null) {
			return false;
		}

		FileOutputStream outputStream = null;

		try {
			// The results of mkdirs and createNewFile are not checked. If they fail, opening the
			// FileOutputStream throws, and the outer catch leads to false.
			if (!dest.exists()) {
				if (dest.getParentFile() != null && !dest.getParentFile().exists()) {
					dest.getParentFile().mkdirs();
				}
				dest.createNewFile();
			}

			// With isAppendFile false, an existing destination is truncated.
			outputStream = new FileOutputStream(dest, isAppendFile);
			byte[] buffer = new byte[32 * 1024];

			try {
				while (true) {
					int readCount = inputStream.read(buffer);
					// Both -1 (end of stream) and 0 stop the loop.
					if (readCount <= 0) {
						break;
					}
					outputStream.write(buffer, 0, readCount);
				}
				outputStream.flush();
			} catch (Exception e) {
				// This early return still runs the outer finally, so both streams get closed.
				return false;
			}
			return true;
		} catch (Exception e) {
		} finally {
			try {
				inputStream.close();
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	// 获取文件类型
	public static String getFileType(String fileSrc) {
		if (TextUtils.isEmpty(fileSrc)) {
			return null;
		}
		int begin = fileSrc.lastIndexOf(".");
		String type = null;
		if (begin != -1) {
			type = fileSrc.substring(begin);
			int end = type.indexOf('?');
			if (end > -1) {
				type = type.substring(0, end);
			}
		}
		return type;
	}

	public static String getFileNameByPath(String filePath) {
		String fileName = null;
		if (!TextUtils.isEmpty(filePath)) {
			// Only "/" is treated as a separator. A bare name such as "a.txt" gives null, and a
			// trailing slash gives "".
			int begin = filePath.lastIndexOf("/");
			if (begin == -1) {
				return null;
			}
			fileName = filePath.substring(begin + 1);
		}
		return fileName;
	}

	public static String getTitleByFilename(String filePath) {
		String fileName = null;
		if (!TextUtils.isEmpty(filePath)) {
			// Cuts at the last dot and keeps any directory part: "/sd/a.b.txt" gives "/sd/a.b". No
			// dot gives null.
			int begin = filePath.lastIndexOf(".");
			if (begin == -1) {
				return null;
			}
			fileName = filePath.substring(0, begin);
		}
		return fileName;
	}

	public static String getParentFilePath(String filePath) {
		File parentFile;
		// Never returns null: an empty path, or one without a parent such as "a.txt", maps to "/".
		if (TextUtils.isEmpty(filePath)) {
			parentFile = new File("/");
		} else {
			parentFile = new File(filePath).getParentFile();
			if (parentFile == null) {
				parentFile = new File("/");
			}
		}

		return parentFile.toString();
	}

	public static String readTxtFile(String path) {
		StringBuilder fileData = new StringBuilder();
		File file = new File(path);
		// A missing file, a directory or a read error gives "", or the lines read so far. Each
		// line gets "\n" appended, so CRLF endings become LF and the text always ends with a
		// newline. The platform default charset is used.
		if (file.exists() && !file.isDirectory()) {
			FileInputStream fileInputStream = null;
			try {
				String line;
				fileInputStream = new FileInputStream(file);
				InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				while ((line = bufferedReader.readLine()) != null) {
					fileData.append(line);
					fileData.append("\n");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fileInputStream != null) {
					try {
						fileInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return fileData.toString();
	}

	public static String readTxtAssetFile(AssetManager assetManager, String filePath) {
		// Unlike readTxtFile, this returns null for bad arguments, an asset that cannot be opened
		// or a read error.
		if (assetManager == null || TextUtils.isEmpty(filePath)) {
			return null;
		}
		
		StringBuilder fileData = new StringBuilder();
		InputStream inputStream;
		try {
			inputStream = assetManager.open(filePath);
		} catch (IOException e) {
			return null;
		}
		
		InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
		String line;
		try {
			while((line = bufferedReader.readLine()) != null) {
				fileData.append(line);
				fileData.append("\n");
			}
		} catch (IOException e) {
			return null;
		} finally {
			try {
				bufferedReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				inputStreamReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return fileData.toString();
	}
	

	public static byte[] readFileData(String filename) {
		return readFileData(new File(filename));
	}

	public static byte[] readFileData(File file) {
		// Null, missing and directory inputs give null. The whole file is loaded into memory.
		if (file == null || !file.exists() || file.isDirectory())
			return null;

		InputStream is = null;
		ByteArrayOutputStream baos = null;
		try {
			byte[] buffer = new byte[1024];
			int len = -1;
			is = new FileInputStream(file);
			baos = new ByteArrayOutputStream();
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			return baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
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

		return null;
	}

	public static String getMimeType(String filePath) {
		String type = FileUtils.getFileType(filePath);
		if (type != null && type.length() > 0) {
			String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type.substring(1));
			if (mimeType != null) {
				return mimeType;
			}
		}
		return "*/*";
	}

	public static boolean isLargeFile(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return false;
		}
		// File.length is 0 for a missing file, so a missing path is not large.
		File file = new File(filePath);

		// 10M 阈值
		float size = (float) file.length() / 1024 / 1024;
		// The threshold is strict: exactly 10 MiB (10485760 bytes) gives 10.0 and is not large.
		if (size > 10)
			return true;

		return false;
	}
	
	public static boolean createParentDir(File f) {
		// Returns true when the parent already exists. It returns false for a null file, a path
		// without a parent, or a failed mkdirs.
		if (f == null || f.getParentFile() == null) {
			return false;
		}
		if (!f.getParentFile().exists()) {
			try {
				return f.getParentFile().mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		return true;
	}

	/**
	 *
	 * @param bitmap  The bitmap save to file
	 * @param filePath The target file path
	 */
	public static void saveBitmapToFile(Bitmap bitmap, String filePath) {
		saveBitmapToFile(bitmap, filePath, false);
	}

	/**
	 *
	 * @param bitmap  The bitmap save to file
	 * @param filePath The target file path
	 * @param needTransparent True means keep  transparent channel
	 */
	public static void saveBitmapToFile(Bitmap bitmap, String filePath, boolean needTransparent) {
		// The method returns void, so an empty path, like every other failure here, is silent to
		// the caller.
		if (TextUtils.isEmpty(filePath)) {
			return;
		}
		File file = new File(filePath);
		createParentDir(file);
        
		// first be temporary file
		String fileName = file.getName();
		File tempFile;
		try {
			// createTempFile throws when the prefix is shorter than three characters or the
			// directory is missing. The fallback name uses nanoTime to avoid clashes and is
			// created just below.
			tempFile = File.createTempFile(fileName, ".tmp", file.getParentFile());
		} catch (Exception e1) {
			e1.printStackTrace();
			tempFile = new File(file.getParentFile(), System.nanoTime() + fileName + ".tmp");
		}

		if (!tempFile.exists()) {
			try {
				tempFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		FileOutputStream fos = null;
		String type = FileUtils.getFileType(filePath);
		boolean isPng = false;
		boolean saved = false;
		// Format choice: needTransparent wins and gives WEBP at quality 100 whatever the
		// extension. Otherwise a ".png" extension (any case) gives PNG, and every other extension
		// gives JPEG at quality 85.
		if (type != null && ".png".equalsIgnoreCase(type.trim())) {
			isPng = true;
		}

		try {
			fos = new FileOutputStream(tempFile);

			if (needTransparent) {
				saved = bitmap.compress(Bitmap.CompressFormat.WEBP, 100, fos);
			} else if (isPng) {
				saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} else {
				saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
			}
		} catch (FileNotFoundException | SecurityException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					// A failed close may leave partial data, so the save is marked failed and the
					// temp file is deleted, not renamed.
					saved = false;
					e.printStackTrace();
				}
			}
			// modify file name
			if (!saved) {
				tempFile.delete();
			} else if (!tempFile.renameTo(file)) {
				Log.w("FileUtils", "saveBitmapToFile rename fail");
			}
		}
	}
}
