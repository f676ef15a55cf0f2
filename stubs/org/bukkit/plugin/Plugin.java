// Stand-in for the Paper server and API: a loaded plugin.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
