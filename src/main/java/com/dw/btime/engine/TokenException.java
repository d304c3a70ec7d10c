/*
 * Checked exception for token errors, with or without a message.
 */
package com.dw.btime.engine;

public class TokenException extends Exception{
	private static final long serialVersionUID = 1234L;

	public TokenException(String msg) {
		super(msg);
	}

	public TokenException() {
		super();
	}
}
