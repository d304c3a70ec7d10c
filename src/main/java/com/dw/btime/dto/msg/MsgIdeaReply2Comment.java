package com.dw.btime.dto.msg;

import com.dw.btime.dto.msg.idea.IdeaAnswer;
import com.dw.btime.dto.msg.idea.IdeaComment;
import com.dw.btime.dto.msg.idea.IdeaReply;

import java.io.Serializable;

/**
 * Serializable payload for a reply to an idea comment: the reply, the comment it targets, and the
 * enclosing answer and question. Any of them may be null.
 */
public class MsgIdeaReply2Comment implements Serializable {
	/**
	 * The reply itself. The comment field below is what it answers.
	 */
	private IdeaReply reply;
	
	private IdeaComment comment;
	
	private MsgQuestion question;
	
	private IdeaAnswer answer;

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
