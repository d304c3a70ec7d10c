/*
 * A plain Flutter activity that adds no behavior of its own.
 */
package com.dw.btime.flutterbtime;

import io.flutter.embedding.android.FlutterActivity;

public class FlutterMainActivity extends FlutterActivity {
}
