/*
 * Base for runnable tasks that carry a task id, a group id and a cancel flag, and that report
 * progress steps through the message listener held by CallbackHelper. cancel and stop both only
 * set isCancel, so stopping work depends on run reading that flag.
 */
package com.dranoria.upload.task;

import com.dranoria.upload.config.UploadTaskConfig;
import com.dranoria.upload.manager.CallbackHelper;
import com.dranoria.upload.manager.FileManager;

public abstract class BaseTask implements Runnable{

    protected long taskId;
    protected String groupId;
    protected boolean isCancel;

    //取消任务
    public void cancel(){
        isCancel = true;
    }

    public void stop(){
        isCancel = true;
    }

    //设置 任务ID
    public void setTaskId(long taskId){
        this.taskId = taskId;
    }

    //设置组ID
    public void setGroupId(String groupId){
        this.groupId = groupId;
    }

    //获取任务ID
    public long getTaskId(){
        return taskId;
    }

    //获取组ID
    public String getGroupId(){
        return groupId;
    }

    //统计文件尺寸
    protected long getFileLength(String filePath) {
        return FileManager.getFileLength(filePath);
    }

    //步骤回调
    protected void sendStep(UploadTaskConfig uploadTaskConfig, int stepIndex, String stepDesc) {
        // A null config or no registered listener drops the step with no report; otherwise the
        // config's own task id, tag, group id and path MD5 are sent with stepIndex and stepDesc,
        // not this task's taskId and groupId fields.
        if(uploadTaskConfig == null){
            return ;
        }
        if(CallbackHelper.getMsgListener()!=null) {
            CallbackHelper.getMsgListener().onStep(uploadTaskConfig.getTaskId(), uploadTaskConfig.getTag(), uploadTaskConfig.getGroupId(), uploadTaskConfig.getPathMd5(), stepIndex, stepDesc);
        }
    }
}
