package com.dw.btime.module.qbb_fun.farm;

import com.dw.btime.dto.file.FarmData;
import com.dw.btime.dto.file.FileType;

import java.util.ArrayList;

/**
 * Hands the farms and file types kept by older versions to {@link FarmMgr}, once.
 */
public interface FarmDataTransferInterface {
    ArrayList<FarmData> getOldFarmDataList();

    ArrayList<FileType> getOldFileTypeList();

    /**
     * @param result true when the old data was stored in the new tables
     */
    void onTransResult(boolean result);
}
