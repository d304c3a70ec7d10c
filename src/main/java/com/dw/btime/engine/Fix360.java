/*
 * Empty public class with no fields or methods.
 */
package com.dw.btime.engine;

public class Fix360 {
}
