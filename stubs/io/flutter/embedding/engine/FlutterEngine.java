// Stand-in for the Flutter engine embedding (io.flutter.*), which no registry serves: only the members the app calls; there is no Flutter engine here, nothing is rendered.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in: no Dart code runs; the plugin registry only keeps the plugins added to it.
 */
public class FlutterEngine {
    private final Set<FlutterPlugin> plugins = new LinkedHashSet<>();

    private final PluginRegistry registry = new PluginRegistry() {
        @Override
        public void add(FlutterPlugin plugin) {
            if (plugin != null) {
                plugins.add(plugin);
            }
        }
    };

    public PluginRegistry getPlugins() {
        return registry;
    }
}
