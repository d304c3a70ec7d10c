package com.dw.btime.dto.hardware.edify;

/**
 * 早教API
 */
public interface IHDEdify {
}
