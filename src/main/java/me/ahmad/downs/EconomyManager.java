/*
 * Keeps per-player balances and sidebar-visibility overrides in memory and persists them to
 * data.yml in the plugin data folder. load replaces all in-memory state from the file. Mutators
 * mark the state dirty, and save writes a fresh YAML document only when something changed or a
 * write is forced. Balances are longs clamped at zero, and visibility is stored as the set of
 * players whose choice differs from the configured default.
 */
package me.ahmad.downs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public final class EconomyManager {
    private final DownsPlugin plugin;
    private final File file;
    /**
     * Balance per player; a player without an entry reads as zero.
     */
    private final Map<UUID, Long> balances = new HashMap<>();
    private final Set<UUID> sidebarFlipped = new HashSet<>();
    /**
     * Set by every mutation and cleared only after a successful write, so a failed save leaves it
     * set and the next save tries again.
     */
    private boolean dirty = false;

    public EconomyManager(DownsPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "data.yml");
    }

    public void load() {
        // Clearing first means a missing file yields empty state rather than keeping stale
        // entries.
        balances.clear();
        sidebarFlipped.clear();
        if (!file.exists()) {
            return;
        }
        FileConfiguration data = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection section = data.getConfigurationSection("balances");
        if (section != null) {
            for (String key : section.getKeys(false)) {
                try {
                    balances.put(UUID.fromString(key), section.getLong(key));
                } catch (IllegalArgumentException ignored) {
                    // A bad key is logged and skipped so one corrupt entry does not abort the
                    // load; malformed sidebar entries below are dropped without a warning.
                    plugin.getLogger().warning("Skipping malformed UUID in data.yml: " + key);
                }
            }
        }
        for (String key : data.getStringList("sidebar-flipped")) {
            try {
                sidebarFlipped.add(UUID.fromString(key));
            } catch (IllegalArgumentException ignored) {
            }
        }
        plugin.getLogger().info("Loaded " + balances.size() + " balance(s).");
    }

    public void save(boolean force) {
        if (!dirty && !force) {
            return;
        }
        // The document is rebuilt from scratch on each save, so entries gone from memory also
        // vanish from disk.
        YamlConfiguration data = new YamlConfiguration();
        for (Map.Entry<UUID, Long> entry : balances.entrySet()) {
            data.set("balances." + entry.getKey(), entry.getValue());
        }
        List<String> flipped = new ArrayList<>(sidebarFlipped.size());
        for (UUID uuid : sidebarFlipped) {
            flipped.add(uuid.toString());
        }
        data.set("sidebar-flipped", flipped);
        try {
            // A folder that cannot be created only triggers a warning; the save attempt that
            // follows then reports its own failure.
            if (!plugin.getDataFolder().exists() && !plugin.getDataFolder().mkdirs()) {
                plugin.getLogger().warning("Could not create the plugin data folder.");
            }
            data.save(file);
            dirty = false;
        } catch (IOException exception) {
            plugin.getLogger().severe("Failed to save data.yml: " + exception.getMessage());
        }
    }

    public long get(UUID uuid) {
        return balances.getOrDefault(uuid, 0L);
    }

    public void set(UUID uuid, long valueCents) {
        // Negative results are clamped to zero, so add with a large negative amount empties the
        // balance instead of going below zero.
        balances.put(uuid, Math.max(0L, valueCents));
        dirty = true;
    }

    public void add(UUID uuid, long amountCents) {
        set(uuid, get(uuid) + amountCents);
    }

    public boolean has(UUID uuid, long amountCents) {
        return get(uuid) >= amountCents;
    }

    // A flipped player sees the opposite of the default visibility.
    public boolean isSidebarHidden(UUID uuid, boolean defaultHidden) {
        // Example: with defaultHidden false, a flipped player is hidden and an unflipped one is
        // shown.
        return sidebarFlipped.contains(uuid) != defaultHidden;
    }

    public void setSidebarHidden(UUID uuid, boolean hidden) {
        // The override is computed against scoreboard.default-on, so callers of isSidebarHidden
        // must pass the negation of that setting as defaultHidden for both methods to agree.
        boolean defaultOn = plugin.getConfig().getBoolean("scoreboard.default-on", true);
        // Choosing the default state removes the override, so the set holds only real deviations
        // from the default.
        if (hidden == !defaultOn) {
            sidebarFlipped.remove(uuid);
        } else {
            sidebarFlipped.add(uuid);
        }
        dirty = true;
    }

    public boolean withdraw(UUID uuid, long amountCents) {
        // Example: with a balance of 500, withdrawing 200 leaves 300 and returns true; withdrawing
        // 600 returns false and changes nothing.
        if (!has(uuid, amountCents)) {
            return false;
        }
        set(uuid, get(uuid) - amountCents);
        return true;
    }
}
