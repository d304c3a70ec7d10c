package com.dw.btime.dto.msg;

import com.dw.btime.dto.msg.idea.IdeaAnswer;
import com.dw.btime.dto.msg.idea.IdeaComment;
import com.dw.btime.dto.msg.idea.IdeaReply;

import java.io.Serializable;

/**
 * Serializable payload for a reply to another reply in an idea thread, together with the shared
 * comment, answer and question.
 */
public class MsgIdeaReply2Reply implements Serializable {
	/**
	 * The new reply. replyTo is the reply it answers. Both have the same type, so swapping the two
	 * setters still compiles.
	 */
	private IdeaReply reply;
	
	private IdeaReply replyTo;
	
	private IdeaAnswer answer;
	
	private IdeaComment comment;
	
	private MsgQuestion question;
	

	/**
	 * @return the reply
	 */
	public IdeaReply getReply() {
		return reply;
	}

	/**
	 * @param reply the reply to set
	 */
	public void setReply(IdeaReply reply) {
		this.reply = reply;
	}

	/**
	 * @return the replyTo
	 */
	public IdeaReply getReplyTo() {
		return replyTo;
	}

	/**
	 * @param replyTo the replyTo to set
	 */
	public void setReplyTo(IdeaReply replyTo) {
		this.replyTo = replyTo;
	}

	/**
	 * @return the answer
	 */
	public IdeaAnswer getAnswer() {
		return answer;
	}

	/**
	 * @param answer the answer to set
	 */
	public void setAnswer(IdeaAnswer answer) {
		this.answer = answer;
	}

	/**
	 * @return the comment
	 */
	public IdeaComment getComment() {
		return comment;
	}

	/**
	 * @param comment the comment to set
	 */
	public void setComment(IdeaComment comment) {
		this.comment = comment;
	}

	/**
	 * @return the question
	 */
	public MsgQuestion getQuestion() {
		return question;
	}

	/**
	 * @param question the question to set
	 */
	public void setQuestion(MsgQuestion question) {
		this.question = question;
	}
	
}
