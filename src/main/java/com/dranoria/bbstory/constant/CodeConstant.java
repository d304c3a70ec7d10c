/*
 * Integer request codes used when starting screens for a result.
 */
package com.dranoria.bbstory.constant;

public class CodeConstant {

    public static final int REQUEST_CODE_BACK_TO_BBSTORY_EDIT = 221;
    public static final int REQUEST_NEW_ACTI = 21;
}
