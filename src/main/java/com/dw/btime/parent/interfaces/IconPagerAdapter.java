package com.dw.btime.parent.interfaces;

/**
 * Supplies an icon per page alongside the page count.
 */
public interface IconPagerAdapter {
	/**
	 * Get icon representing the page at {@code index} in the adapter.
	 */
	int getIconResId(int index);

	int getCount();
}
