/*
 * List item holding one growth record, its baby and the record id, plus max, min, P15 and P85
 * values for height, weight and head, which this class never sets itself. The constructor and
 * update copy only non-null arguments, and gid changes only when the record has an id, so earlier
 * values survive null input.
 */
package com.dw.btime.view;

import com.dw.baby.dto.BabyData;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.growth.GrowthData;

public class GrowthListItem extends BaseItem {
	public GrowthData growthData;
	public BabyData baby;
	public long gid;
	public boolean preterm;
	public boolean pretermStage;
	public float hMaxValue;
	public float hMinValue;
	public float hP15Value;
	public float hP85Value;
	public float wMaxValue;
	public float wMinValue;
	public float wP15Value;
	public float wP85Value;
	public float hwMaxValue;
	public float hwMinValue;
	public float hwP15Value;
	public float hwP85Value;
	public GrowthListItem(GrowthData g, BabyData b, int itemType) {
		super(itemType);
		if(g != null){
			growthData = g;
			if(g.getId() != null)
				gid = g.getId();
		}
		if(b != null){
			baby = b;
		}
	}
	
	public void update(GrowthData g, BabyData b) {
		if(g != null){
			growthData = g;
			if(g.getId() != null)
				gid = g.getId();
		}
		if(b != null){
			baby = b;
		}
	}
}
