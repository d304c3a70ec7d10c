/*
 * Detects WebP data behind a local URI by reading its RIFF header, and decodes such data into a
 * FrameSequenceDrawable. isSupport stores 7 in the format field when a header flag bit is set and
 * 6 otherwise; getFormat returns that value and reset puts it back to 0. A caller should therefore
 * call isSupport before getFormat, and call reset before reusing the instance for another URI.
 */
package com.dw.core.imageloader.decoder;

import android.content.ContentResolver;
import android.net.Uri;

import com.dw.aniwebp.FrameSequence;
import com.dw.aniwebp.FrameSequenceDrawable;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.reader.StreamReader;
import com.dw.core.imageloader.request.Request2;
import com.dw.core.utils.UriUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class WebpDecoder implements Decoder<FrameSequenceDrawable> {
	/**
	 * Instance state that only isSupport sets, so a decoder that checks two URIs keeps only the
	 * later result.
	 */
	private int format = 0;


	@Override
	public int getFormat() {
		return format;
	}

	@Override
	public boolean isSupport(Uri uri, Request2 request) throws FileNotFoundException {
		if (uri == null) {
			return false;
		}
		if(uri.toString().startsWith("/")){
			uri = Uri.fromFile(new File(uri.toString()));
		}

		// Only local URIs are read; any other URI skips this block and reaches the final return
		// false without opening a stream.
		boolean local = UriUtils.isLocalUri(uri);
		if (local) {
			ContentResolver contentResolver = SimpleImageLoader.getApplicationContext().getContentResolver();
			InputStream i = contentResolver.openInputStream(uri);
			StreamReader reader = new StreamReader(i);


		try {
			//Magic number "RIFF"
			int magic1 = (reader.getUInt16() << 8 | reader.getUInt8()) << 8 | reader.getUInt8();
			// The four bytes are read big-endian as 2+1+1: the 16-bit value is shifted 8 and then
			// 8 again, so the first byte ends up in the top byte of the int.
			if (magic1 != 0x52494646) {
				return false;
			}

			// RIFF_CHUNK_SIZE
			reader.skip(4L);

			//WEBP_SIGNATURE "WEBP"
			int magic2 = reader.getUInt16() << 16 | reader.getUInt16();
			if (magic2 != 0x57454250) {
				return false;
			}

			// chunk id must start with "VP8"
			int chunkId = reader.getUInt16() << 16 | reader.getUInt16();
			// Masking off the last byte compares only the first three bytes of the chunk id; the
			// fourth byte picks the branch below.
			if((chunkId & ~0xff) != 0x56503800){
				return false;
			}

			// Each of 'X' and 'L' skips 4 bytes and then tests one bit of the next byte (0x10 for
			// 'X', 0x08 for 'L'); any other fourth byte, for example a space, gives 6.
			switch (chunkId & 0xff) {
				case 'X': // 0x58
					reader.skip(4L);

					// If bit 4 is on, then it IS animation
					boolean hasAnimation = (reader.getUInt8() & 0x10) != 0;
					if (hasAnimation) {
						format = 7;
					} else {
						format = 6;
					}
					break;

				case 'L': // 0x4c
					reader.skip(4L);
					if ((reader.getUInt8() & 0x08) != 0) {
						format = 7;
					} else {
						format = 6;
					}
					break;

				default:
					format = 6;
					break;
			}
			// Reaching this line means all three signatures matched, whichever format was chosen.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// The stream is closed on every path out of the try, including the early false
			// returns.
			if (i != null) {
				try {
					i.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		}
		return false;
	}

	/**
	 * Returns null for a non-local URI, when the resolver gives no stream, or on IOException; on
	 * success the FrameSequence is decoded before the finally block closes the stream.
	 */
	@Override
	public FrameSequenceDrawable decode(Uri uri, Request2 request) {
		FrameSequenceDrawable drawable = null;
		if(uri.toString().startsWith("/")){
			uri = Uri.fromFile(new File(uri.toString()));
		}
		boolean local = UriUtils.isLocalUri(uri);
		if (local) {
			ContentResolver contentResolver = SimpleImageLoader.getApplicationContext().getContentResolver();

			InputStream is = null;
			try {
				is = contentResolver.openInputStream(uri);
				if (is != null) {
					FrameSequence fs = FrameSequence.decodeStream(is);
					drawable = new FrameSequenceDrawable(fs);
					return drawable;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return null;
	}

	@Override
	public void reset() {
		format = 0;
	}

	@Override
	public String getDescription() {
		return "WebpDecoder";
	}
}
