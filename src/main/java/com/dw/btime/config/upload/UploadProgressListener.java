/*
 * Implements the upload manager's progress callbacks with empty bodies, so it reacts to no event.
 * Every int-returning callback returns 0, except onGroupTaskEnd, which returns 2 when the group
 * was canceled. Subclasses can override only the callbacks they need.
 */
package com.dw.btime.config.upload;

import com.dranoria.upload.manager.UploadManage;

import java.util.List;

public class UploadProgressListener implements UploadManage.ProgressListener {
    @Override
    public void onGroupSizeProgress(String groupId, long uploadedSize, long totalSize) {

    }

    @Override
    public void onGroupProgress(String groupId, long success, long error) {

    }

    @Override
    public int onGroupTaskEnd(String groupId, boolean canceled) {
        // The canceled case returns 2, and every other group end returns 0.
        if (canceled) {
            return 2;
        }
        return 0;
    }

    @Override
    public void onTaskStart(long taskInnerId, String groupId, String taskId,
                            List<String> urls, boolean progressFirst) {

    }

    @Override
    public int onTaskEnd(long taskInnerId, String groupId, String taskId, String extra,
                         List<String> outputs, String errors) {
        return 0;
    }

    @Override
    public void onTaskProgress(long taskInnerId, String groupId, String taskId,
                               List<String> outputs, long uploadedSize, long totalSize) {

    }

    @Override
    public int onError(long taskInnerId, String groupId, String taskId, List<String> outputs,
                       int error, String errorMsg) {
        return 0;
    }

    @Override
    public void onCancel(long taskInnerId, String groupId, String taskId, List<String> outputs) {

    }

    @Override
    public void onTaskUploadStart(long taskInnerId, String groupId, String taskId, List<String> input) {

    }
}
