package com.dw.btime.view;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.dto.activity.Comment;
import com.dw.btime.util.Utils;

import java.util.Date;

/**
 * Display model for one comment on a timeline activity. Boxed fields that are null on the Comment
 * leave the matching long or int field at 0.
 */
public class ActCommentItem extends BaseItem {
    public long cid;
    public long actid;
    public long owner;
    public Date createTime;
    public String ownerName;
    public int commentType;
    public CharSequence text;
    public boolean first;
    public String replyto;
    public String replytoName;
    public String oriText;
    public boolean isAfterMore;

    public ActCommentItem(Comment comment, int type, boolean isAfterMore, Context context) {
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
            this.key = createKey(this.cid);
            if (comment.getType() != null) {
                this.commentType = comment.getType();
            }
            // Type 1 (audio) text is the audio data and stays as is; other text gets smiley spans
            // and keeps its raw form in oriText.
            if (this.commentType == 1) {
                this.text = comment.getText();
            } else {
                oriText = comment.getText();
                this.text = SmileyParser.getInstance().addSmileySpans(context, oriText, false);
            }
            setReplyName(comment, context);
        }
    }

    /**
     * Takes ids, owner, type and reply fields from the server's copy of the comment. createTime,
     * text and key keep their values.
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
            setReplyName(comment, context);
        }
    }

    private void setReplyName(Comment comment, Context context) {
        replyto = comment.getReplyto();
        replytoName = comment.getReplytoName();
        if (TextUtils.isEmpty(replytoName)) {
            replytoName = "";
        } else {
            replytoName = Utils.getReplyNameString(context, replytoName, replyto);
        }
    }
}
