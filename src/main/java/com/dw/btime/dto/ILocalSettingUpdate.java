/*
 * Bit flags: VISIBILITY is 1 and MERGE is 1<<4 = 16, separate bits that can be OR-ed together.
 */
package com.dw.btime.dto;

public interface ILocalSettingUpdate {

    int VISIBILITY = 1;
    int MERGE = VISIBILITY<<4;
}
