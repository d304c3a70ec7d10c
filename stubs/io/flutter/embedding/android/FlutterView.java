// Stand-in for the Flutter engine embedding (io.flutter.*), which no registry serves: only the members the app calls; there is no Flutter engine here, nothing is rendered.
package io.flutter.embedding.android;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in: an empty view; there is nothing to render.
 */
public class FlutterView extends FrameLayout {
    public FlutterView(Context context) {
        super(context);
    }

    public enum RenderMode {
        surface,
        texture,
        image
    }
}
