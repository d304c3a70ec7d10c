/*
 * Puts a list of MallOrderGroup inside the shared CommonRes response, with a fixed
 * serialVersionUID to keep the serialized form compatible.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class MallOrderGroupRes extends CommonRes {
	private static final long serialVersionUID = 6506889139170870809L;
	private List<MallOrderGroup> groups;
	public List<MallOrderGroup> getGroups() {
		return groups;
	}
	public void setGroups(List<MallOrderGroup> groups) {
		this.groups = groups;
	}
}
