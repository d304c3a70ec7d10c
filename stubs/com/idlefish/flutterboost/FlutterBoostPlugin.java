// Stand-in for FlutterBoost (com.idlefish.flutterboost), which no registry serves: only the members the app calls; there is no Flutter engine here, nothing is rendered.
package com.idlefish.flutterboost;

import java.util.Map;

/**
 * Stand-in: events have no Dart side to go to.
 */
public class FlutterBoostPlugin {
    public void sendEvent(String name, Map args) {
    }
}
