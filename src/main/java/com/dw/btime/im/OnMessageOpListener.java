/*
 * Callbacks a message item reports to: resend, taps and long presses on the avatar or content, and
 * link sending.
 */
package com.dw.btime.im;

public interface OnMessageOpListener {
    void onResend(int sourceId, boolean multi);
    void onAvatarClick(long uid);
    void onAvatarLongClick(long uid);
    void onContentClick(int type, long sourceId, String data, boolean showFullBody);
    void onContentLongClick(long sourceId, long uid);
    void onSendLink();
}
