package com.dw.btime.dto.msg;

import com.dw.btime.dto.msg.idea.IdeaAnswer;
import com.dw.btime.dto.msg.idea.IdeaComment;

import java.io.Serializable;

/**
 * Serializable holder pairing an idea comment with its question and answer. Any field may be null,
 * and no setter checks its argument. No serialVersionUID is declared, so the default one changes
 * whenever fields change.
 */
public class MsgIdeaComment implements Serializable {
	private IdeaComment comment;
	
	private MsgQuestion question;
	
	private IdeaAnswer answer;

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
