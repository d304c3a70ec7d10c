/*
 * Chooses the decoder for an image: each decoder in the list is reset and asked in turn whether it
 * supports the Uri, the first that answers yes is returned, and the fallback decoder is used when
 * none does. normalMediaDecoders builds the default chain.
 */
package com.dw.core.imageloader.decoder;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.dw.core.imageloader.Logger;
import com.dw.core.imageloader.request.Request2;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class MediaDecoders {

    private ArrayList<Decoder<? extends Drawable>> decoders;

    /**
     * Returned when no listed decoder accepts the Uri; if it is null, findAppropriateDecoder
     * returns null too.
     */
    private Decoder<?> securityDecoder;

    /**
     * The casts only change the generic view of the same list object; no copy is made, so changes
     * through either view affect the chain.
     */
    public ArrayList<Decoder<?>> getDecoders() {
        //noinspection unchecked
        return (ArrayList<Decoder<?>>)(ArrayList<?>)decoders;
    }

    public void setDecoders(ArrayList<Decoder<?>> decoders) {
        //noinspection unchecked
        this.decoders = (ArrayList<Decoder<? extends Drawable>>)(ArrayList<?>)decoders;
    }

    public Decoder<?> getSecurityDecoder() {
        return securityDecoder;
    }

    public void setSecurityDecoder(Decoder<?> securityDecoder) {
        this.securityDecoder = securityDecoder;
    }

    public Decoder<? extends Drawable> findAppropriateDecoder(File file, Request2 request2) {
        return findAppropriateDecoder(Uri.fromFile(file), request2);
    }

    public Decoder<? extends Drawable> findAppropriateDecoder(Uri uri, Request2 request2) {
        Decoder<?> decoder2Use = null;
        try {
            // A Uri accepted by several decoders goes to the earliest one. Each decoder is reset
            // first so format or cache state from a previous image does not carry into isSupport.
            for (Decoder<?> decoder : decoders) {
                decoder.reset();
                if (decoder.isSupport(uri, request2)) {
                    decoder2Use = decoder;
                    if (request2.getUri() != null) {
                        Logger.d("MediaDecoders", request2.getUri().toString() + " imageFormat is " + ImageFormat.toFormatString(decoder2Use.getFormat()));
                    }
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        if (decoder2Use == null) {
            decoder2Use = getSecurityDecoder();
            if (request2.getUri() != null && decoder2Use != null) {
                Logger.d("MediaDecoders", request2.getUri().toString() + " 没有找到合适的解码器，采用保底的解码器尝试解析:" + decoder2Use.getDescription());
            }
        }
        return decoder2Use;
    }

    public static MediaDecoders normalMediaDecoders() {
        MediaDecoders decoders = new MediaDecoders();
        // Video comes first so video Uris are claimed before the header-sniffing decoders;
        // BitmapDecoder comes before BTGifDecoder but declines non-thumbnail GIFs, so those reach
        // BTGifDecoder.
        ArrayList<Decoder<?>> decoderArrayList = new ArrayList<Decoder<?>>();
        decoderArrayList.add(new VideoThumbnailDecoder());
        BitmapDecoder defaultBitmapDecoder = new BitmapDecoder();
        decoderArrayList.add(defaultBitmapDecoder);
        decoderArrayList.add(new BTGifDecoder());
        decoderArrayList.add(new WebpDecoder());
        decoders.setDecoders(decoderArrayList);
        // The same BitmapDecoder instance is the fallback; by then it was reset and its isSupport
        // returned false, so it decodes with format UNKNOWN.
        decoders.setSecurityDecoder(defaultBitmapDecoder);
        return decoders;
    }
}
