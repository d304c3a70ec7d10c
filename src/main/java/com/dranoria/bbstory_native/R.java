package com.dranoria.bbstory_native;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    private R() {}
}
