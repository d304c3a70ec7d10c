/*
 * Plain data holder pairing an id, a description and a resource id.
 */
package com.dw.btime.engine;

public class FirstTimeItem {  
	public long ftId;
	public String des;
	public int resId;

	public FirstTimeItem() {
		ftId = 0;
		des = null;
		resId = 0;
	}
}
