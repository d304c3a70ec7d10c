/*
 * Carries a reply, the earlier reply it targets, the comment both hang under, and the library item
 * data. It has the same shape as MsgLibReply2Comment plus one extra MsgReply field.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.library.LibBaseItemData;
import com.dw.btime.dto.msg.community.MsgComment;
import com.dw.btime.dto.msg.community.MsgReply;

import java.io.Serializable;

public class MsgLibReply2Reply implements Serializable {
	MsgReply reply;
	/**
	 * This has the same MsgReply type as reply, so only the field used tells the two apart.
	 */
	MsgReply replyTo;
	MsgComment comment;
	LibBaseItemData itemData;
	
	public MsgReply getReply() {
		return reply;
	}
	public void setReply(MsgReply reply) {
		this.reply = reply;
	}
	public MsgReply getReplyTo() {
		return replyTo;
	}
	public void setReplyTo(MsgReply replyTo) {
		this.replyTo = replyTo;
	}
	public MsgComment getComment() {
		return comment;
	}
	public void setComment(MsgComment comment) {
		this.comment = comment;
	}
	public LibBaseItemData getItemData() {
		return itemData;
	}
	public void setItemData(LibBaseItemData itemData) {
		this.itemData = itemData;
	}
	
}
