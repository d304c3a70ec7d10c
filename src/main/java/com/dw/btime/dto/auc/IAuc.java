/*
 * Holds one relative server path constant, used by request code.
 */
package com.dw.btime.dto.auc;

public class IAuc {
    public static final String AUC_GET_URL = "/auc/geturl";
}
