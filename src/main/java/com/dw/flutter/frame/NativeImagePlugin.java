/*
 * Serves Android drawable resources to Flutter over a binary message channel. Each message carries
 * a file name or path as text. The handler keeps the last path segment, drops its extension and
 * looks the name up as a drawable in the app package. It replies with the resource's raw bytes in
 * a direct ByteBuffer, or with null when the name is empty, has no usable extension, or matches no
 * drawable. detach removes the handler.
 */
package com.dw.flutter.frame;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryCodec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class NativeImagePlugin {
    private Context context;
    private BasicMessageChannel<ByteBuffer> messageChannel;

    public NativeImagePlugin(FlutterPlugin.FlutterPluginBinding binding) {
        this.context = binding.getApplicationContext();
        setupMessageChannel(binding);
    }

    private void setupMessageChannel(FlutterPlugin.FlutterPluginBinding binding) {
        // BinaryCodec passes raw ByteBuffers in both directions, so the request is decoded to text
        // here and the reply carries the resource bytes unchanged.
        messageChannel = new BasicMessageChannel<>(binding.getBinaryMessenger(), "com.dw.flutter/native_image", BinaryCodec.INSTANCE);
        messageChannel.setMessageHandler(new BasicMessageChannel.MessageHandler<ByteBuffer>() {
            @Override
            public void onMessage(ByteBuffer message, BasicMessageChannel.Reply<ByteBuffer> reply) {
                replyWithDrawable(message, reply);
            }

            public void replyWithDrawable(ByteBuffer message, BasicMessageChannel.Reply<ByteBuffer> reply) {
                try {
                    // Decoded with the device default charset. Example: "assets/images/icon.png"
                    // is split to "icon.png" and then cut to "icon" for the lookup.
                    String resName = Charset.defaultCharset().decode(message).toString();
                    if (!TextUtils.isEmpty(resName)) {
                        String[] split = resName.split(File.separator);
                        resName = split[split.length - 1];
                    }
                    if (TextUtils.isEmpty(resName)) {
                        reply.reply(null);
                        return;
                    }

                    // A dot at index 0, or no dot at all, gives a null reply, so ".png" and "icon"
                    // are both rejected. Only the part before the last dot is kept, e.g. "a.b.png"
                    // becomes "a.b".
                    int lastIndex = resName.lastIndexOf(".");
                    if (lastIndex > 0) {
                        resName = resName.substring(0, lastIndex);
                    } else {
                        reply.reply(null);
                        return;
                    }

                    Resources resources = context.getResources();
                    // getIdentifier returns 0 when this package has no drawable of that name.
                    int drawableId = resources.getIdentifier(resName, "drawable", context.getPackageName());
                    if (drawableId == 0) {
                        reply.reply(null);
                        return;
                    }
                    InputStream inputStream = null;
                    ByteArrayOutputStream outstr = null;
                    try {
                        inputStream = context.getResources()
                                .openRawResource(drawableId);
                        outstr = new ByteArrayOutputStream();
                        // Copies the stream in 1024-byte chunks until read returns -1.
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = inputStream.read(buf)) != -1) {
                            outstr.write(buf, 0, len);
                        }
                        outstr.flush();
                        byte[] data = outstr.toByteArray();
                        // The collected bytes are copied into a direct buffer of exactly their
                        // length for the reply.
                        ByteBuffer responseBuffer = ByteBuffer.allocateDirect(data.length);
                        responseBuffer.put(data);
                        reply.reply(responseBuffer);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Each stream is closed in its own try, so a failure closing one does not
                        // skip the other.
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Exception e) {
                            }
                        }
                        if (outstr != null) {
                            try {
                                outstr.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                } catch (Exception e) {
                    // Other exceptions from the lookup or decoding are printed and answered with
                    // null, so the Flutter side still gets a reply.
                    e.printStackTrace();
                    reply.reply(null);
                }
            }
        });
    }

    /**
     * FramePlugin calls this when the engine detaches. Clearing the handler stops further image
     * requests from reaching this object.
     */
    public void detach() {
        if (messageChannel != null) {
            messageChannel.setMessageHandler(null);
        }
        messageChannel = null;
    }
}
