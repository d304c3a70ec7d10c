/*
 * Response carrying a baby id, its record, one relative and a list of relative infos on top of the
 * common response fields.
 */
package com.dw.btime.dto.baby;

import com.dw.baby.dto.BabyData;
import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class NewBabyRes extends CommonRes {
	private Long bid;
	private BabyData babyData;
	private Relative relative;
	private List<RelativeInfo> relativeInfos;

	/**
	 * The accessors are named getBID and setBID, so JavaBeans introspection derives a property
	 * named BID, not bid like the field.
	 */
	public Long getBID() {
		return bid;
	}

	public void setBID(Long bid) {
		this.bid = bid;
	}

	public BabyData getBabyData() {
		return babyData;
	}

	public void setBabyData(BabyData babyData) {
		this.babyData = babyData;
	}

    public Relative getRelative() {
        return relative;
    }

    public void setRelative(Relative relative) {
        this.relative = relative;
    }

    public List<RelativeInfo> getRelativeInfos() {
        return relativeInfos;
    }

    public void setRelativeInfos(List<RelativeInfo> relativeInfos) {
        this.relativeInfos = relativeInfos;
    }
}
