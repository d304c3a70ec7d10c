// Stand-in for FlutterBoost (com.idlefish.flutterboost), which no registry serves: only the members the app calls; there is no Flutter engine here, nothing is rendered.
package com.idlefish.flutterboost.interfaces;

public interface IContainerRecord {
}
