// Stand-in for the Flutter engine embedding (io.flutter.*), which no registry serves: only the members the app calls; there is no Flutter engine here, nothing is rendered.
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
    void add(FlutterPlugin plugin);
}
