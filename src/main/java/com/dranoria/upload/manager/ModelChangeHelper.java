/*
 * Converts a persisted UploadTaskConfig0 task record, with its FileBlock0 chunk list, into the
 * UploadTaskConfig and FileBlock types by copying each field across one-to-one. The converted task
 * and each converted block are stamped with ShutDownManager's current version. The URI fields are
 * reset, so the result is a file-path task.
 */
package com.dranoria.upload.manager;

import com.dranoria.upload.config.FileBlock;
import com.dranoria.upload.config.FileBlock0;
import com.dranoria.upload.config.UploadTaskConfig;
import com.dranoria.upload.config.UploadTaskConfig0;

import java.util.ArrayList;
import java.util.List;

public class ModelChangeHelper {
    /**
     * config0 must not be null, because its getters are called straight away. A new object is
     * returned and config0 is not modified.
     */
    public static UploadTaskConfig getChangeTaskConfig(UploadTaskConfig0 config0) {
        //任务信息转换
        UploadTaskConfig saveConfig = new UploadTaskConfig();
        saveConfig.setFileType(config0.getFileType());
        saveConfig.setFilePath(config0.getFilePath());
        saveConfig.setTempPath(config0.getTempPath());
        saveConfig.setUploadPath(config0.getUploadPath());
        saveConfig.setZipPath(config0.getZipPath());
        saveConfig.setBlockDir(config0.getBlockDir());
        saveConfig.setTaskId(config0.getTaskId());
        saveConfig.setGroupId(config0.getGroupId());
        saveConfig.setStatus(config0.getStatus());
        saveConfig.setGroupStatus(config0.getGroupStatus());
        saveConfig.setWidth(config0.getWidth());
        saveConfig.setHeight(config0.getHeight());
        saveConfig.setPhotoSize(config0.getPhotoSize());
        saveConfig.setImageQuality(config0.getImageQuality());
        saveConfig.setTag(config0.getTag());
        saveConfig.setTaskAsyn(config0.isTaskAsyn());
        saveConfig.setBlockCount(config0.getBlockCount());
        saveConfig.setTotalSize(config0.getTotalSize());
        saveConfig.setCurrentSize(config0.getCurrentSize());
        saveConfig.setExt(config0.getExt());
        saveConfig.setUrlPath(config0.getUrlPath());
        saveConfig.setTransCode(config0.isTransCode());
        saveConfig.setVideoStart(config0.getVideoStart());
        saveConfig.setVideoEnd(config0.getVideoEnd());
        saveConfig.setSwCoderOnly(config0.isSwCoderOnly());
        saveConfig.setHWDecodec(config0.isHWDecodec());
        saveConfig.setHighDefinition(config0.isHighDefinition());
        saveConfig.setCrf(config0.getCrf());
        saveConfig.setBlockSize(config0.getBlockSize());
        saveConfig.setVideoFpsNum(config0.getVideoFpsNum());
        saveConfig.setVideoFpsDen(config0.getVideoFpsDen());
        saveConfig.setVideoBitrate(config0.getVideoBitrate());
        saveConfig.setHost(config0.getHost());
        saveConfig.setFarm(config0.getFarm());
        saveConfig.setProtocol(config0.getProtocol());
        saveConfig.setOrgFid(config0.getOrgFid());
        saveConfig.setOrgSecret(config0.getOrgSecret());
        saveConfig.setDuration(config0.getDuration());
        saveConfig.setBlockMode(config0.getBlockMode());
        saveConfig.setAddWaterMark(config0.isAddWaterMark());
        saveConfig.setWaterMarkPath(config0.getWaterMarkPath());
        saveConfig.setWaterMarkText(config0.getWaterMarkText());
        saveConfig.setWaterMarkIcon(config0.getWaterMarkIcon());
        saveConfig.setWaterMarkIcon2(config0.getWaterMarkIcon2());
        saveConfig.setWaterMarkChart(config0.getWaterMarkChart());
        saveConfig.setWaterMarkChart2(config0.getWaterMarkChart2());
        saveConfig.setWaterMarkLocation(config0.getWaterMarkLocation());
        saveConfig.setWaterMarkLocationEvent(config0.getWaterMarkLocationEvent());
        saveConfig.setWaterMarkTextEvent(config0.getWaterMarkTextEvent());
        saveConfig.setLeftBlockNum(config0.getLeftBlockNum());
        saveConfig.setPercent(config0.getPercent());
        saveConfig.setFrom(config0.getFrom());
        saveConfig.setTaskType(config0.getTaskType());
        saveConfig.setFileData(config0.getFileData());
        saveConfig.setFidTime(config0.getFidTime());
        saveConfig.setSubStatus(config0.getSubStatus());
        saveConfig.setTaskStep(config0.getTaskStep());
        saveConfig.setUseBlockMemory(config0.isUseBlockMemory());
        //切片信息转换
        List<FileBlock> blockList = new ArrayList<>();
        // A null or empty source list yields an empty, non-null list on the new config, so callers
        // can iterate it without a null check.
        List<FileBlock0> fileBlockList = config0.getFileBlockList();
        if (fileBlockList != null && !fileBlockList.isEmpty()) {
            // Blocks are copied in source order, which keeps each block's position consistent with
            // its index field.
            for (FileBlock0 b : fileBlockList) {
                FileBlock block = new FileBlock();
                block.setTaskId(b.getTaskId());
                block.setGroupId(b.getGroupId());
                block.setFileType(b.getFileType());
                block.setIndex(b.getIndex());
                block.setPath(b.getPath());
                block.setStatus(b.getStatus());
                block.setTotalNum(b.getTotalNum());
                block.setTaskAsyn(b.isTaskAsyn());
                block.setTotalSize(b.getTotalSize());
                block.setCurrentSize(b.getCurrentSize());
                // The source block's file MD5 becomes the new block's block MD5 field.
                block.setBlockMd5(b.getFileMd5());
                block.setExt(b.getExt());
                block.setHost(b.getHost());
                block.setRetryTime(b.getRetryTime());
                block.setBlockDir(b.getBlockDir());
                block.setProtocol(b.getProtocol());
                block.setFarm(b.getFarm());
                block.setOriginPath(b.getOriginPath());
                block.setParentPath(b.getParentPath());
                block.setUseMemoryBlock(b.isUseMemoryBlock());
                block.setMemoryStart(b.getMemoryStart());
                block.setMemoryEnd(b.getMemoryEnd());
                block.setEncodeOrder(b.getEncodeOrder());
                // Stamps the block with the version constant, not the source's value, marking it
                // as converted to the current format.
                block.setVersion(ShutDownManager.getCurrentVersion());
                blockList.add(block);
            }
        }
        // The list is set after all blocks are built, so the config never holds a partly filled
        // list.
        saveConfig.setFileBlockList(blockList);
        saveConfig.setDecodeThreadNum(config0.getDecodeThreadNum());
        saveConfig.setEncodeThreadNum(config0.getEncodeThreadNum());
        // Stamps the task with the current version so later reads recognize the converted record.
        saveConfig.setVersion(ShutDownManager.getCurrentVersion());
        // Clearing the URI and setting origin type 0 means the converted task is read from
        // filePath rather than from a content URI.
        saveConfig.setFileUri(null);
        saveConfig.setOriginType(0);
        return saveConfig;
    }

}
