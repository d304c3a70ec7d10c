/*
 * Declares an empty class with no fields or methods.
 */
package com.dranoria.videoedit.logtrack;

public class LogTrackManager {
}
