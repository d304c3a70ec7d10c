/*
 * Declares one boolean check, isFlotingWindowShowIllegal, for implementing types to answer.
 */
package com.dw.btime.view;

public interface IFloatingWindow {
	public boolean isFlotingWindowShowIllegal();
}
