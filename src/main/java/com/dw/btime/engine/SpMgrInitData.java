/*
 * Carries one public field, localPolicyVersion, which starts at 0.
 */
package com.dw.btime.engine;

public class SpMgrInitData {
    public int localPolicyVersion = 0;

    public SpMgrInitData() {

    }
}
