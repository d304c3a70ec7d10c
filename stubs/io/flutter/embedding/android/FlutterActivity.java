// Stand-in for the Flutter engine embedding (io.flutter.*), which no registry serves: only the members the app calls; there is no Flutter engine here, nothing is rendered.
package io.flutter.embedding.android;

import android.app.Activity;

/**
 * Stand-in: a plain Activity; no Flutter UI is shown.
 */
public class FlutterActivity extends Activity {
}
