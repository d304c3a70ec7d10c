/*
 * Holds a student-exchange message for the list, with its title and avatar taken from the receiver
 * fields of the exchange data. The constructor sets only these. update also copies the message's
 * time, status and type, but only when the data is non-null.
 */
package com.dw.btime.usermsg.view;

import android.text.TextUtils;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.msg.MsgLitClassStudentExchangeData;
import com.dw.btime.dto.msg.model.UserMsg;

public class ClassDynamicExchangeItem extends ClassDynamicListBaseItem {
    public boolean needDiv;
    public String des;
    public MsgLitClassStudentExchangeData exchangeData;

    public ClassDynamicExchangeItem(int viewType, MsgLitClassStudentExchangeData data, UserMsg msg) {
        super(msg, viewType);
        exchangeData = data;
        if (exchangeData != null) {
            title = exchangeData.getReceiverTitle();
            // The avatar file item is built only when a receiver avatar is present; otherwise
            // avatarItem stays unset.
            if (!TextUtils.isEmpty(exchangeData.getReceiverAvatar())) {
                avatar = exchangeData.getReceiverAvatar();
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }
        }
    }

    public void update(MsgLitClassStudentExchangeData data, UserMsg msg) {
        exchangeData = data;
        if (exchangeData != null) {
            title = exchangeData.getReceiverTitle();
            // The avatar item is rebuilt only when the avatar string is non-empty and differs from
            // the current one, so an unchanged avatar keeps its existing FileItem.
            if (!TextUtils.isEmpty(exchangeData.getReceiverAvatar()) &&
                    !TextUtils.equals(avatar, exchangeData.getReceiverAvatar())) {
                avatar = exchangeData.getReceiverAvatar();
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }
            applyMsgInfo(msg);
        }
    }

    private void applyMsgInfo(UserMsg msg) {
        // Each message field is copied only when non-null; otherwise the earlier value stays.
        if (msg != null) {
            if (msg.getCreateDate() != null) {
                createtime = msg.getCreateDate();
            }
            if (msg.getStatus() != null) {
                status = msg.getStatus();
            }
            if (msg.getMsgType() != null) {
                msgType = msg.getMsgType();
            }
        }
    }
}
