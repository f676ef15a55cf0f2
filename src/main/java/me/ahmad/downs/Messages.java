/*
 * Turns message templates from the plugin config into text for chat, action bars, item names, lore
 * and inventory titles. Each path runs fill for optional small-caps conversion and placeholder
 * substitution. It then tries a Component built by Text.component and falls back to the legacy
 * string from Text.legacy when that returns null or the Component-based call throws. Until load
 * runs, small caps is on and the prefix is empty.
 */
package me.ahmad.downs;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.meta.ItemMeta;

public final class Messages {
    /**
     * Prepended only to text handed to Text.component; the legacy fallback receives the filled
     * text without it.
     */
    private static final String NO_ITALIC = "<!italic>";

    private final DownsPlugin plugin;
    private boolean smallCaps = true;
    private String prefix = "";

    public Messages(DownsPlugin plugin) {
        this.plugin = plugin;
    }

    public void load() {
        FileConfiguration cfg = plugin.getConfig();
        smallCaps = cfg.getBoolean("settings.small-caps-auto", true);
        prefix = cfg.getString("messages.prefix", "");
    }

    public String raw(String key) {
        // A missing key yields a visible placeholder message naming the key instead of null.
        return plugin.getConfig().getString("messages." + key, "<#FF9AA2>missing message: " + key);
    }

    /**
     * Arguments come in pairs of literal search string and replacement, so fill("Hi {p}", "{p}",
     * "Ada") gives "Hi Ada" with small caps off; an odd trailing argument is ignored.
     */
    public String fill(String template, Object... args) {
        String text = template == null ? "" : template;
        // Conversion runs before substitution, so replacement values are inserted as given and are
        // not converted.
        if (smallCaps) {
            text = TextUtil.smallCaps(text);
        }
        for (int i = 0; i + 1 < args.length; i += 2) {
            // String.replace swaps every occurrence, and later pairs also see text inserted by
            // earlier ones.
            text = text.replace(String.valueOf(args[i]), String.valueOf(args[i + 1]));
        }
        return text;
    }

    public void send(CommandSender sender, String key, Object... args) {
        // Only send adds the configured prefix; sendText and actionBar use their text as is.
        write(sender, fill(prefix + raw(key), args));
    }

    public void sendText(CommandSender sender, String text, Object... args) {
        write(sender, fill(text, args));
    }

    private void write(CommandSender sender, String filled) {
        Component component = Text.component(NO_ITALIC + filled);
        if (component != null) {
            try {
                sender.sendMessage(component);
                return;
            } catch (Throwable ignored) {
            }
        }
        sender.sendMessage(Text.legacy(filled));
    }

    public void actionBar(Player player, String key, Object... args) {
        String filled = fill(raw(key), args);
        Component component = Text.component(NO_ITALIC + filled);
        if (component != null) {
            try {
                player.sendActionBar(component);
                return;
            } catch (Throwable ignored) {
            }
        }
        // When the component path fails, the action-bar text goes to chat instead.
        player.sendMessage(Text.legacy(filled));
    }

    public void applyName(ItemMeta meta, String template, Object... args) {
        String filled = fill(template, args);
        Component component = Text.component(NO_ITALIC + filled);
        if (component != null) {
            try {
                meta.displayName(component);
                return;
            } catch (Throwable ignored) {
            }
        }
        meta.setDisplayName(Text.legacy(filled));
    }

    public void applyLore(ItemMeta meta, List<String> lines, Object... args) {
        // A null line list leaves the item's lore untouched.
        if (lines == null) {
            return;
        }
        List<Component> components = new ArrayList<>(lines.size());
        List<String> legacy = new ArrayList<>(lines.size());
        boolean componentsOk = true;
        for (String line : lines) {
            String filled = fill(line, args);
            legacy.add(Text.legacy(filled));
            Component component = Text.component(NO_ITALIC + filled);
            if (component == null) {
                componentsOk = false;
            } else {
                components.add(component);
            }
        }
        // Every line must convert. If any one fails, the whole lore is set from the legacy list,
        // which was built for every line and so stays complete.
        if (componentsOk) {
            try {
                meta.lore(components);
                return;
            } catch (Throwable ignored) {
            }
        }
        meta.setLore(legacy);
    }

    public Inventory createInventory(InventoryHolder holder, int size, String rawTitle) {
        // Titles get only small-caps conversion, with no placeholders and no prefix.
        String filled = fill(rawTitle);
        Component component = Text.component(NO_ITALIC + filled);
        if (component != null) {
            try {
                return Bukkit.createInventory(holder, size, component);
            } catch (Throwable ignored) {
            }
        }
        return Bukkit.createInventory(holder, size, Text.legacy(filled));
    }
}
