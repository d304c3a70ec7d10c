/*
 * Response wrapping a single list of invite content entries on top of the common response fields;
 * the getter returns the stored list itself.
 */
package com.dw.btime.dto.baby;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class InviteContentListRes extends CommonRes {
	private List<InviteContentInfo> inviteContentInfos;

	public List<InviteContentInfo> getInviteContentInfos() {
		return inviteContentInfos;
	}

	public void setInviteContentInfos(List<InviteContentInfo> inviteContentInfos) {
		this.inviteContentInfos = inviteContentInfos;
	}
}
