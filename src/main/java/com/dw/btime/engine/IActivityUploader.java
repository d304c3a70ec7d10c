/*
 * Contract for an activity uploader: starting and preparing uploads, editing, updating, deleting
 * and resetting activities, reporting progress by bid or activity id, and reacting to network
 * changes.
 */
package com.dw.btime.engine;

import com.dw.btime.dto.activity.Activity;

public interface IActivityUploader {

	void start();

	void cancelEditLocalActivity(Activity act);

	void prepareUpload();

	int requestEditLocalActivity(long actId);

	void requestDeleteActivity(Activity act);

	void requestUpdateActivity(Activity act);

	void resetActivityState(Activity act);

	void deleteAllWithBid(long bid);

	int getBidProgress(long bid);

	int getActProgress(long actId);

	void switchNetworkType();

	void deleteAll();

	void protectCancelUploadStatusService();

	void addActivityBackgroundUploadLog();
}
