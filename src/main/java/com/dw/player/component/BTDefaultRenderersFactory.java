/*
 * Renderer factory that installs a codec selector for any soft-decode setting other than DEFAULT.
 * The selector splits the default selector's decoders into software-only and other ones, then
 * returns them reordered or filtered.
 */
package com.dw.player.component;

import android.content.Context;

import com.dw.player.SoftDecodeType;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;

import java.util.ArrayList;
import java.util.List;

/**
 * Renderers whose decoders follow the {@link SoftDecodeType}: DEFAULT keeps the platform order,
 * DISABLE leaves out software-only decoders, PREFER puts them first and ONLY keeps just them.
 */
public class BTDefaultRenderersFactory extends DefaultRenderersFactory {

    public BTDefaultRenderersFactory(Context context, SoftDecodeType softDecodeType) {
        super(context);
        // Null counts as DEFAULT.
        final SoftDecodeType type = softDecodeType == null ? SoftDecodeType.DEFAULT : softDecodeType;
        // DEFAULT keeps the selector inherited from DefaultRenderersFactory.
        if (type != SoftDecodeType.DEFAULT) {
            setMediaCodecSelector((mimeType, requiresSecureDecoder, requiresTunnelingDecoder) -> {
                List<MediaCodecInfo> infos = MediaCodecSelector.DEFAULT.getDecoderInfos(mimeType,
                        requiresSecureDecoder, requiresTunnelingDecoder);
                List<MediaCodecInfo> soft = new ArrayList<>();
                List<MediaCodecInfo> hard = new ArrayList<>();
                for (MediaCodecInfo info : infos) {
                    if (info.softwareOnly) {
                        soft.add(info);
                    } else {
                        hard.add(info);
                    }
                }
                // Example: decoders [hwA, swB, hwC] split into soft [swB] and hard [hwA, hwC].
                // PREFER returns [swB, hwA, hwC], DISABLE returns [hwA, hwC], and ONLY returns
                // [swB]. ONLY gives an empty list when the device has no software decoder for
                // mimeType.
                switch (type) {
                    case DISABLE:
                        return hard;
                    case ONLY:
                        return soft;
                    case PREFER:
                    default:
                        soft.addAll(hard);
                        return soft;
                }
            });
        }
    }
}
