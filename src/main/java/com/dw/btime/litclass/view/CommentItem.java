/*
 * Turns a Comment DTO into a list-row model. Boxed numeric fields are copied only when non-null,
 * so the constructor leaves them at 0. The row key is built from the comment id, and the display
 * text is prepared up front. update refreshes the owner, type and reply fields from a newer
 * Comment but leaves createTime, key, text, oriText and isAfterMore as they were.
 */
package com.dw.btime.litclass.view;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.dto.litclass.Comment;
import com.dw.btime.util.Utils;

import java.util.Date;

public class CommentItem extends BaseItem {
    public long cid;
    public long actid;
    public long owner;
    public Date createTime;
    public String ownerName;
    public int commentType;
    public CharSequence text;
    public boolean first;
    public int ownerType;
    public String replyto;
    public String replytoName;
    public String oriText;
    public boolean isAfterMore;

    public CommentItem(int type, Comment comment, boolean isAfterMore, Context context) {
        super(type);
        this.isAfterMore = isAfterMore;
        if (comment != null) {
            if (comment.getId() != null) {
                this.cid = comment.getId();
            }
            if (comment.getActid() != null) {
                this.actid = comment.getActid();
            }
            if (comment.getOwner() != null) {
                this.owner = comment.getOwner();
            }
            this.createTime = comment.getCreateTime();
            this.ownerName = comment.getOwnerName();
            // Runs after cid is set, so a comment with a null id gets the key createKey(0), the
            // same as any other such comment.
            this.key = createKey(this.cid);
            if (comment.getType() != null) {
                this.commentType = comment.getType();
            }
            if (comment.getOwnerType() != null) {
                this.ownerType = comment.getOwnerType();
            }
            // Type 1 keeps the raw text in text and leaves oriText null; every other type keeps
            // the raw text in oriText and puts a smiley-span version in text.
            if (this.commentType == 1) {
                this.text = comment.getText();
            } else {
                oriText = comment.getText();
                this.text = SmileyParser.getInstance().addSmileySpans(context, oriText, false);
            }
            replyto = comment.getReplyto();
            replytoName = comment.getReplytoName();
            // An empty or null reply name is stored as "", so readers need no null check; a
            // non-empty one is formatted by Utils together with replyto.
            if (TextUtils.isEmpty(replytoName)) {
                replytoName = "";
            } else {
                replytoName = Utils.getReplyNameString(context, replytoName, replyto);
            }
        }
    }

    /**
     * Unlike the constructor, a null boxed field here keeps the previous value instead of 0; a
     * null comment changes nothing.
     */
    public void update(Comment comment, Context context) {
        if (comment != null) {
            if (comment.getId() != null) {
                this.cid = comment.getId();
            }
            if (comment.getActid() != null) {
                this.actid = comment.getActid();
            }
            if (comment.getOwner() != null) {
                this.owner = comment.getOwner();
            }
            this.ownerName = comment.getOwnerName();
            if (comment.getType() != null) {
                this.commentType = comment.getType();
            }
            if (comment.getOwnerType() != null) {
                this.ownerType = comment.getOwnerType();
            }
            replyto = comment.getReplyto();
            replytoName = comment.getReplytoName();
            if (TextUtils.isEmpty(replytoName)) {
                replytoName = "";
            } else {
                replytoName = Utils.getReplyNameString(context, replytoName, replyto);
            }
        }
    }
}
