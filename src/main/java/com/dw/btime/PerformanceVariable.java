/*
 * Process-wide static fields holding long timing values and one boolean flag; each starts at zero
 * or false and is accessed directly as a public static field, since the class has no methods.
 */
package com.dw.btime;

public class PerformanceVariable {

    public static long httpDns_init_time = 0;
    public static long logHub_init_time = 0;
    public static long engine_init_time = 0;
    public static boolean to_main_tab_direct = false;
    public static long launch_resume_start_time = 0;
    public static long launch_resume_time = 0;
    public static long launch_to_maintab_resume_time = 0;
    public static long adscreen_resume_time = 0;
    //Application的启动耗时、
    public static long application_onCreate_start_time = 0;
    public static long application_onCreate_end_time = 0;
    public static long application_onCreate_cost_time = 0;
}
