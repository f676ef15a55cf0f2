package me.ahmad.downs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Loads every tool from {@code config.yml} and handles giving / building / ticking them.
 * Tools are declared as named sections under {@code tools:} (e.g. {@code pickaxes}, {@code
 * axes}, {@code shovels}) — each section has its own {@code breakable-blocks} list and an
 * {@code items:} map of individual tools. Tracks a tool's identity on its itemstack via PDC.
 */
public final class PickaxeManager {

    /** Largest per-axis size allowed. */
    private static final int MAX_SIDE = 32;

    /**
     * Keys are namespaced to the plugin, so renaming any of them stops existing items from being
     * recognised. defOf, expiryOf and shownOf then read null and treat the stack as a plain item.
     */
    private final DownsPlugin plugin;
    private final NamespacedKey keyType;
    private final NamespacedKey keyExpires;
    /** Countdown value last written to the item's lore — used to skip redundant meta writes. */
    private final NamespacedKey keyShown;

    /**
     * Keyed by the lowercase id. Insertion order is config order, and byCategory relies on it for
     * the shop layout.
     */
    private final Map<String, PickaxeDef> pickaxes = new LinkedHashMap<>();

    /** Shop page order = config order of the {@code tools:} top-level keys. */
    private final List<String> categories = new ArrayList<>();

    /** Players currently inside the "expiring soon" warning window (for one-shot warnings). */
    private final Set<UUID> warned = new HashSet<>();

    public PickaxeManager(DownsPlugin plugin) {
        this.plugin = plugin;
        this.keyType = new NamespacedKey(plugin, "pickaxe_type");
        this.keyExpires = new NamespacedKey(plugin, "expires_at");
        this.keyShown = new NamespacedKey(plugin, "shown_time");
    }

    /** (Re)reads every tool from the config, dropping any previously loaded ones. */
    public void load() {
        // Both are cleared before reading, so tools removed from the config disappear. Items
        // already handed out with a vanished id stop being recognised by defOf.
        pickaxes.clear();
        categories.clear();
        ConfigurationSection tools = plugin.getConfig().getConfigurationSection("tools");
        if (tools == null) {
            plugin.getLogger().warning("config.yml has no 'tools:' section — no tools loaded.");
            return;
        }
        for (String category : tools.getKeys(false)) {
            ConfigurationSection group = tools.getConfigurationSection(category);
            if (group == null) continue;
            // Parsed once per group, and the same set is shared by every tool in that group.
            Set<Material> groupBreakable = MineListener.parseMaterials(
                    "tools." + category + ".breakable-blocks",
                    group.getStringList("breakable-blocks"), plugin.getLogger());
            ConfigurationSection items = group.getConfigurationSection("items");
            if (items == null) {
                plugin.getLogger().warning("Tool section '" + category + "' has no 'items:' — skipped.");
                continue;
            }
            // A group becomes a shop page only if it has an items section. An empty items section
            // still gets an empty page.
            categories.add(category);
            for (String itemKey : items.getKeys(false)) {
                ConfigurationSection itemSection = items.getConfigurationSection(itemKey);
                if (itemSection == null) continue;
                loadTool(category, itemKey, itemSection, groupBreakable);
            }
        }
    }

    /**
     * Two tools yielding the same id overwrite each other in the map. For example, "iron" under
     * "pickaxe" and "iron" under "pickaxes" both become "iron_pickaxe", and the later one wins.
     */
    private void loadTool(String category, String itemKey, ConfigurationSection s, Set<Material> groupBreakable) {
        // One id per tool, e.g. item "iron" in "pickaxes" -> "iron_pickaxe".
        String id = (itemKey + "_" + singular(category)).toLowerCase(Locale.ROOT);

        Material material = Material.matchMaterial(s.getString("material", "NETHERITE_PICKAXE"));
        if (material == null) {
            plugin.getLogger().warning("Tool '" + id + "' has an unknown material — using NETHERITE_PICKAXE.");
            material = Material.NETHERITE_PICKAXE;
        }

        // With only area: 5 set, the tool is 5 wide and 5 high. Width and height still override it
        // individually.
        int area = s.getInt("area", 3);
        // Per-axis sizes default to `area`; `area` keeps its meaning "both sides".
        int w = side(id, "width", s.getInt("width", area));
        int h = side(id, "height", s.getInt("height", area));

        Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
        ConfigurationSection encSection = s.getConfigurationSection("enchantments");
        if (encSection != null) {
            for (String key : encSection.getKeys(false)) {
                Enchantment ench = resolveEnchantment(key);
                if (ench == null) {
                    plugin.getLogger().warning("Unknown enchantment '" + key + "' on tool '" + id + "'.");
                    continue;
                }
                // Levels of 0 or below are raised to 1.
                enchants.put(ench, Math.max(1, encSection.getInt(key, 1)));
            }
        }

        // Price is floored at 0 and depth at 1. A negative self-destruct becomes 0, which means
        // never expires. Shop-slot -1 keeps the tool out of the shop. An empty permission string
        // disables the shop's permission check.
        PickaxeDef def = new PickaxeDef(
                id,
                category,
                s.getString("display-name", id),
                material,
                Math.max(0L, s.getLong("price", 0)),
                w, h,
                Math.max(1, s.getInt("depth", 1)),
                Math.max(0, s.getLong("self-destruct-seconds", 0)),
                s.getInt("shop-slot", -1),
                s.getString("permission", "downs.tool." + category + "." + itemKey.toLowerCase(Locale.ROOT)),
                enchants,
                groupBreakable,
                s.getStringList("lore"),
                s.getStringList("shop-lore"));

        // This only warns and never caps the count. Width and height are already limited to
        // MAX_SIDE each, but depth has no upper bound.
        if (def.blocksPerSwing() > 512) {
            plugin.getLogger().warning("Tool '" + id + "' breaks " + def.blocksPerSwing()
                    + " blocks per swing — this may cause lag on a busy server.");
        }
        pickaxes.put(def.id(), def);
    }

    /** Naive plural to singular for group names ("pickaxes" -> "pickaxe", "shovels" -> "shovel"). */
    private static String singular(String category) {
        // Only one trailing "s" is dropped, so "axes" becomes "axe".
        return category.endsWith("s") ? category.substring(0, category.length() - 1) : category;
    }

    /** Clamps a per-axis size into {@code 1..MAX_SIDE}, warning when it had to be changed. */
    private int side(String id, String axis, int value) {
        // For example, 0 becomes 1 and 40 becomes 32, each with a warning.
        if (value < 1) {
            plugin.getLogger().warning("Pickaxe '" + id + "' has " + axis + " below 1 — using 1.");
            return 1;
        }
        if (value > MAX_SIDE) {
            plugin.getLogger().warning("Pickaxe '" + id + "' " + axis + " of " + value
                    + " is too large — capping at " + MAX_SIDE + ".");
            return MAX_SIDE;
        }
        return value;
    }

    /**
     * Resolves an enchantment from a config key in a version-tolerant way: tries the
     * registry first, then a reflection-free fallback map covering the common enchantments.
     */
    private Enchantment resolveEnchantment(String name) {
        // Spaces are accepted, so "Silk Touch" becomes "silk_touch".
        String key = name.toLowerCase(Locale.ROOT).replace(' ', '_');
        // Map a few legacy names to their modern equivalents.
        switch (key) {
            case "dig_speed" -> key = "efficiency";
            case "loot_bonus_blocks" -> key = "fortune";
            case "durability" -> key = "unbreaking";
            case "damage_all" -> key = "sharpness";
            case "protection_environmental" -> key = "protection";
            default -> { /* keep as-is */ }
        }
        // Any error from the registry lookup is swallowed, so one bad key can't abort loading the
        // whole config.
        try {
            Enchantment found = Registry.ENCHANTMENT.get(NamespacedKey.minecraft(key));
            if (found != null) return found;
        } catch (Throwable ignored) {
            // fall through to the static fallbacks
        }
        // Returns null when neither source knows the key. loadTool then logs it and skips that
        // enchantment.
        return FALLBACKS.get(key);
    }

    /** Static fallbacks for the common enchantments (by modern name). */
    @SuppressWarnings("deprecation")
    private static final Map<String, Enchantment> FALLBACKS = buildFallbacks();

    /**
     * Builds the enchantment fallback map, skipping any key whose field doesn't exist on the
     * running server version. A missing field would otherwise throw out of a static initializer
     * and kill class loading. The registry path in {@link #resolveEnchantment} is tried first —
     * these are just best-effort fallbacks layered on top of it.
     */
    private static Map<String, Enchantment> buildFallbacks() {
        Map<String, Enchantment> m = new HashMap<>();
        putSafely(m, "mending", () -> Enchantment.MENDING);
        putSafely(m, "unbreaking", () -> Enchantment.UNBREAKING);
        putSafely(m, "efficiency", () -> Enchantment.EFFICIENCY);
        putSafely(m, "fortune", () -> Enchantment.FORTUNE);
        putSafely(m, "silk_touch", () -> Enchantment.SILK_TOUCH);
        return m;
    }

    /**
     * The supplier delays the field access until inside the try. A missing field therefore fails
     * here instead of in the static initializer.
     */
    private static void putSafely(Map<String, Enchantment> m, String key, Supplier<Enchantment> lookup) {
        try {
            Enchantment e = lookup.get();
            if (e != null) m.put(key, e);
        } catch (Throwable ignored) {
            // field absent on this server version — leave this enchantment unmapped
        }
    }

    // ---- Item creation & identification --------------------------------------------------

    /** Builds the in-inventory item for a tool, stamping it with its def id and expiry time. */
    public ItemStack create(PickaxeDef def) {
        // Expiry is an absolute epoch-millis time, and 0 means never. For example, 300 seconds
        // gives now + 300000 ms.
        long expiresAt = def.selfDestructSeconds() > 0
                ? System.currentTimeMillis() + def.selfDestructSeconds() * 1000L
                : 0L;

        ItemStack item = new ItemStack(def.material());
        ItemMeta meta = item.getItemMeta();
        plugin.messages().applyName(meta, def.displayName());
        // Seed the countdown lore directly, so it shows correctly the moment the item lands.
        String shown = countdownText(def, remainingSeconds(expiresAt));
        applyLore(meta, def, shown);
        // Configured enchantments, ignoring vanilla level limits.
        def.enchantments().forEach((ench, lvl) -> meta.addEnchant(ench, lvl, true));
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);

        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        pdc.set(keyType, PersistentDataType.STRING, def.id());
        pdc.set(keyExpires, PersistentDataType.LONG, expiresAt);
        pdc.set(keyShown, PersistentDataType.STRING, shown);
        item.setItemMeta(meta);
        return item;
    }

    /** Renders one countdown line. Items that never self-destruct show {@code ∞} instead. */
    private String countdownText(PickaxeDef def, long seconds) {
        return def.selfDestructSeconds() > 0 ? TextUtil.formatTimeCoarse(seconds) : "∞";
    }

    /** Applies a tool's config {@code lore} to an item's meta, filling every placeholder. */
    private void applyLore(ItemMeta meta, PickaxeDef def, String time) {
        plugin.messages().applyLore(meta, def.lore(),
                "%area%", def.areaLabel(),
                "%width%", def.width(),
                "%height%", def.height(),
                "%depth%", def.depth(),
                "%blocks%", def.blocksPerSwing(),
                "%price%", def.price(),
                "%time%", time,
                "%lifetime%", TextUtil.formatTimeCoarse(def.selfDestructSeconds()));
    }

    /** Returns the tool def for an item if it is one of our pickaxes, otherwise {@code null}. */
    public PickaxeDef defOf(ItemStack item) {
        if (item == null || item.getType().isAir() || !item.hasItemMeta()) return null;
        String id = item.getItemMeta().getPersistentDataContainer()
                .get(keyType, PersistentDataType.STRING);
        // Stacks carrying an id that is no longer loaded return null. tick therefore neither
        // counts them down nor deletes them.
        return id == null ? null : pickaxes.get(id);
    }

    /** Epoch-millis expiry stamped on the item, or {@code 0} if it never self-destructs. */
    private long expiryOf(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return 0L;
        Long exp = item.getItemMeta().getPersistentDataContainer()
                .get(keyExpires, PersistentDataType.LONG);
        // A missing expiry key reads as 0, the same as never expires.
        return exp == null ? 0L : exp;
    }

    /** The countdown value currently written on the item, or {@code null} if not built yet. */
    private String shownOf(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return null;
        return item.getItemMeta().getPersistentDataContainer()
                .get(keyShown, PersistentDataType.STRING);
    }

    /**
     * Rounds down to whole seconds, so 1999 ms left gives 1. Anything already past gives 0, and
     * tick deletes the item on 0.
     */
    private static long remainingSeconds(long expiresAt) {
        if (expiresAt <= 0L) return 0L;
        long remainingMs = expiresAt - System.currentTimeMillis();
        return remainingMs > 0 ? remainingMs / 1000L : 0L;
    }

    // ---- Self-destruct tick --------------------------------------------------------------

    /**
     * Scans every online player's inventory: refreshes each time-limited tool's countdown, warns
     * about ones about to expire, and deletes ones that have run out. The held slot's lore is
     * left alone; a tool only refreshes its lore once it's out of hand.
     */
    public void tick() {
        // Read on every tick, so a config reload takes effect without a restart.
        boolean loreCountdown = plugin.getConfig().getBoolean("settings.lore-countdown", true);
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            PlayerInventory inv = player.getInventory();
            // The loop index doubles as the slot number, so setItem(i, null) clears exactly the
            // stack being checked.
            ItemStack[] contents = inv.getContents();
            int held = inv.getHeldItemSlot();
            boolean expiringSoon = false;
            for (int i = 0; i < contents.length; i++) {
                ItemStack stack = contents[i];
                PickaxeDef def = defOf(stack);
                if (def == null) continue;
                long expiresAt = expiryOf(stack);
                // Tools without an expiry are never warned about or relored.
                if (expiresAt <= 0) continue; // never expires

                long remaining = remainingSeconds(expiresAt);
                if (remaining <= 0) {
                    // Removal happens even for the held slot. Only the lore refresh skips it.
                    inv.setItem(i, null);
                    plugin.messages().send(player, "pickaxe-expired", "%item%", def.displayName());
                    player.playSound(player.getLocation(), Sounds.EXPLODE, 0.7f, 1.4f);
                    continue;
                }

                // The flag is per player, not per item. add() is true only on the first tick
                // inside the last 60 s. The flag is cleared after a scan in which no tool had
                // 60 s or less left.
                if (remaining <= 60) expiringSoon = true;
                if (remaining <= 60 && warned.add(player.getUniqueId())) {
                    plugin.messages().send(player, "pickaxe-expiring-soon",
                            "%item%", def.displayName(), "%time%", TextUtil.formatTime(remaining));
                    player.playSound(player.getLocation(), Sounds.PLING, 1.0f, 0.6f);
                }

                // Keep the on-item countdown fresh (UI only — the real deadline is `expires_at`).
                // The held slot is skipped.
                if (loreCountdown && i != held) {
                    String shown = countdownText(def, remaining);
                    // Meta is written only when the rendered text differs from what the item
                    // already shows.
                    if (!shown.equals(shownOf(stack))) {
                        ItemMeta meta = stack.getItemMeta();
                        applyLore(meta, def, shown);
                        meta.getPersistentDataContainer().set(keyShown, PersistentDataType.STRING, shown);
                        stack.setItemMeta(meta);
                    }
                }
            }
            if (!expiringSoon) warned.remove(player.getUniqueId());
        }
    }

    // ---- Lookups -------------------------------------------------------------------------

    public PickaxeDef byId(String id) {
        // Input is lowercased to match the stored ids, so "Iron_Pickaxe" finds "iron_pickaxe".
        return id == null ? null : pickaxes.get(id.toLowerCase(Locale.ROOT));
    }

    public Collection<PickaxeDef> all() {
        // Returns the live map view, not a copy, so it reflects the next load().
        return pickaxes.values();
    }

    /** Every registered tool id. */
    public Set<String> ids() {
        return pickaxes.keySet();
    }

    /** Shop page order: the {@code tools:} config keys (e.g. {@code [pickaxes, axes, swords]}). */
    public List<String> categories() {
        // Returns the internal list itself. Callers that keep it across a reload should copy it,
        // as ShopMenu does.
        return categories;
    }

    /** All tools of one category (its {@code category} group name), in config order. */
    public List<PickaxeDef> byCategory(String category) {
        // Never returns null. A null or unknown category gives an empty list.
        List<PickaxeDef> out = new ArrayList<>();
        if (category == null) return out;
        for (PickaxeDef d : pickaxes.values()) {
            if (category.equals(d.category())) out.add(d);
        }
        return out;
    }
}
