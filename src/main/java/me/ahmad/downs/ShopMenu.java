/*
 * Shows an inventory menu with one page per tool category, where each page holds that category's
 * buy buttons plus balance, section, close and arrow buttons. The constructor copies the category
 * list, reads the fixed slots and row count from config, builds the inventory with this object as
 * its holder and draws the first page. render() repaints every slot and rebuilds the slot-to-tool
 * map. handleClick() reads that map and the page field, so render() must run again after any
 * change to the page or to the viewer's balance. A purchase checks permission, balance and a free
 * slot, then withdraws the price and hands over a newly created tool.
 */
package me.ahmad.downs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The paged multi-tool shop. Each page is one tool group (see {@code tools:} in config) —
 * Pickaxes, Axes, Swords, … — and shows only that group's tools in their {@code shop-slot}s.
 *
 * <p>Fixed buttons: balance, section label, close, previous-section, next-section (no arrow on
 * the first/last page). Unknown slots are ignored. This holder owns its own inventory.
 */
public final class ShopMenu implements InventoryHolder {

    private final DownsPlugin plugin;
    private final Player viewer;
    private final Inventory inventory;

    /** Buy slot -> pickaxe id, rebuilt on every render. */
    private final Map<Integer, String> buyButtons = new HashMap<>();

    /** One page per tool group, in config order. */
    private final List<String> pages;
    /** Current 0-based page. */
    private int page = 0;

    // Fixed slots (configurable).
    private final int balanceSlot;
    private final int sectionSlot;
    private final int closeSlot;
    private final int previousSlot;
    private final int nextSlot;

    public ShopMenu(DownsPlugin plugin, Player viewer) {
        this.plugin = plugin;
        this.viewer = viewer;
        // Categories are copied once here, so a later reload of the tool list does not change the
        // pages of a menu that is already open.
        this.pages = new ArrayList<>(plugin.pickaxes().categories());

        FileConfiguration cfg = plugin.getConfig();
        // The row count is clamped to 1..6: a configured 8 gives 6 rows (54 slots), and 0 gives 1
        // row (9 slots).
        int rows = Math.min(6, Math.max(1, cfg.getInt("shop.rows", 3)));
        this.balanceSlot = cfg.getInt("shop.balance-slot", 2);
        this.sectionSlot = cfg.getInt("shop.section-slot", 4);
        this.closeSlot = cfg.getInt("shop.close-slot", 22);
        this.previousSlot = cfg.getInt("shop.previous-slot", 18);
        this.nextSlot = cfg.getInt("shop.next-slot", 26);

        this.inventory = plugin.messages().createInventory(this, rows * 9, cfg.getString("shop.title", "Shop"));
        render();
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /** Redraws the GUI (border, section label, fixed/nav buttons, and this page's buy buttons). */
    public void render() {
        // The map is cleared first so slots from the previous page stop acting as buy buttons.
        buyButtons.clear();
        inventory.clear();
        FileConfiguration cfg = plugin.getConfig();
        Material primary = material(cfg.getString("shop.filler-primary"), Material.LIGHT_BLUE_STAINED_GLASS_PANE);
        Material secondary = material(cfg.getString("shop.filler-secondary"), Material.WHITE_STAINED_GLASS_PANE);

        int size = inventory.getSize();
        // rows is used only to find the bottom edge, e.g. with 27 slots rows is 3 and row 2 is the
        // last row.
        int rows = size / 9;
        // Edges use the primary filler, the inside the secondary.
        for (int slot = 0; slot < size; slot++) {
            int row = slot / 9;
            int col = slot % 9;
            // For 3 rows, slot 13 (row 1, col 4) gets the secondary pane, while slot 9 (col 0) and
            // slot 20 (row 2) get the primary one.
            boolean outer = row == 0 || row == rows - 1 || col == 0 || col == 8;
            inventory.setItem(slot, blankPane(outer ? primary : secondary));
        }

        // This is null when there are no categories; byCategory(null) returns an empty list, so
        // such a page shows only filler and fixed buttons.
        String category = currentCategory();

        // Section label for this page.
        if (category != null) {
            put(sectionSlot, sectionIcon(category));
        }

        // Buy buttons for this page's tools.
        for (PickaxeDef def : plugin.pickaxes().byCategory(category)) {
            int slot = def.shopSlot();
            // Shop slots are checked against the real inventory size, so a tool placed in slot 30
            // of a 27-slot menu is not shown.
            if (slot < 0 || slot >= size) continue; // unassigned or out of range -> hidden
            inventory.setItem(slot, shopIcon(def));
            buyButtons.put(slot, def.id());
        }

        // Fixed buttons are drawn after the buy buttons, so they replace any tool icon that shares
        // their slot.
        put(balanceSlot, balanceIcon());

        // Navigation arrows, only where there is a page to go to.
        if (page > 0) {
            put(previousSlot, navIcon("previous", "<#5CB8F7>◀ ᴘʀᴇᴠɪᴏᴜs", previousLabel()));
        }
        // With 3 pages, the next arrow shows on pages 0 and 1; with no pages, 0 < -1 is false and
        // no arrow is drawn.
        if (page < pages.size() - 1) {
            put(nextSlot, navIcon("next", "<#5CB8F7>ɴᴇxᴛ ▶", nextLabel()));
        }

        ItemStack close = new ItemStack(Material.BARRIER);
        ItemMeta meta = close.getItemMeta();
        plugin.messages().applyName(meta, cfg.getString("shop.close-name", "<#5CB8F7>ᴄʟᴏsᴇ"));
        close.setItemMeta(meta);
        put(closeSlot, close);
    }

    /** {@link Inventory#setItem}, ignoring slots outside the inventory. */
    private void put(int slot, ItemStack item) {
        if (slot >= 0 && slot < inventory.getSize()) inventory.setItem(slot, item);
    }

    /** The category of the current page, clamping {@code page} into range. */
    private String currentCategory() {
        // Clamping keeps page valid if it was ever set out of range, and the clamped value is
        // stored back in the field.
        if (pages.isEmpty()) return null;
        if (page < 0) page = 0;
        if (page >= pages.size()) page = pages.size() - 1;
        return pages.get(page);
    }

    private String previousLabel() {
        // Needs page > 0; render() only calls this under that guard.
        return sectionName(pages.get(page - 1));
    }

    private String nextLabel() {
        // Needs page < pages.size() - 1, the same guard render() uses before calling.
        return sectionName(pages.get(page + 1));
    }

    /** A group's human label (its {@code label-name}), falling back to the raw category key. */
    private String sectionName(String category) {
        ConfigurationSection group = plugin.getConfig().getConfigurationSection("tools." + category);
        return group == null ? category : group.getString("label-name", category);
    }

    private ItemStack sectionIcon(String category) {
        ConfigurationSection group = plugin.getConfig().getConfigurationSection("tools." + category);
        Material mat = group == null ? Material.BARRIER
                : material(group.getString("label-icon"), Material.BARRIER);
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        plugin.messages().applyName(meta, sectionName(category));
        // The lore shows a 1-based page number: page 0 appears as "1" out of pages.size().
        plugin.messages().applyLore(meta, plugin.getConfig().getStringList("shop.section-lore"),
                "%page%", page + 1, "%pages%", pages.size(), "%section%", category);
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack navIcon(String key, String defaultName, String sectionLabel) {
        FileConfiguration cfg = plugin.getConfig();
        Material mat = material(cfg.getString("shop." + key + "-icon"), Material.ARROW);
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        plugin.messages().applyName(meta, cfg.getString("shop." + key + "-name", defaultName));
        plugin.messages().applyLore(meta, cfg.getStringList("shop." + key + "-lore"),
                "%section%", sectionLabel);
        item.setItemMeta(meta);
        return item;
    }

    /** A buy button: the tool's own item, relored with the shop lore and price placeholders. */
    private ItemStack shopIcon(PickaxeDef def) {
        // create() stamps the tool id and a fresh expiry on the item, and the expiry is computed
        // at render time, so each redraw stamps a new one.
        ItemStack item = plugin.pickaxes().create(def);
        ItemMeta meta = item.getItemMeta();
        long balance = plugin.economy().get(viewer.getUniqueId());

        List<String> shopLore = new ArrayList<>(def.shopLore());
        // For price 500 and balance 320, needed is 180 and the no-funds line is added; for balance
        // 600 it is -100, and %needed% shows 0.
        long needed = def.price() - balance;
        if (needed > 0) shopLore.add(plugin.messages().raw("purchase-no-funds"));
        plugin.messages().applyLore(meta, shopLore,
                "%area%", def.areaLabel(),
                "%width%", def.width(),
                "%height%", def.height(),
                "%depth%", def.depth(),
                "%blocks%", def.blocksPerSwing(),
                "%price%", def.price(),
                "%needed%", Math.max(0, needed),
                "%lifetime%", TextUtil.formatTimeCoarse(def.selfDestructSeconds()),
                "%balance%", balance);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack balanceIcon() {
        Material mat = material(plugin.getConfig().getString("settings.coin-icon"), Material.DIAMOND);
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        plugin.messages().applyName(meta, plugin.getConfig().getString("shop.balance-name", "<#5CB8F7>balance"));
        plugin.messages().applyLore(meta, plugin.getConfig().getStringList("shop.balance-lore"),
                "%balance%", plugin.economy().get(viewer.getUniqueId()), "%player%", viewer.getName());
        item.setItemMeta(meta);
        return item;
    }

    /** A border pane with a blank name. */
    private ItemStack blankPane(Material material) {
        ItemStack pane = new ItemStack(material);
        ItemMeta meta = pane.getItemMeta();
        plugin.messages().applyName(meta, " ");
        pane.setItemMeta(meta);
        return pane;
    }

    private static Material material(String name, Material fallback) {
        if (name == null) return fallback;
        // matchMaterial gives null for unknown names, so an icon name that does not resolve falls
        // back to the default.
        Material m = Material.matchMaterial(name);
        return m == null ? fallback : m;
    }

    // ---- Interaction ---------------------------------------------------------------------

    /** Dispatches a top-inventory click at {@code slot} (close/page/buy buttons, or inert). */
    public void handleClick(int slot) {
        if (slot == closeSlot) {
            viewer.closeInventory();
            return;
        }
        // An arrow click on the first or last page does not match here and falls through to the
        // buy-button lookup.
        if (slot == previousSlot && page > 0) {
            page--;
            render();
            viewer.playSound(viewer.getLocation(), Sounds.PAGE, 0.7f, 1.2f);
            return;
        }
        if (slot == nextSlot && page < pages.size() - 1) {
            page++;
            render();
            viewer.playSound(viewer.getLocation(), Sounds.PAGE, 0.7f, 1.2f);
            return;
        }
        String id = buyButtons.get(slot);
        if (id == null) return;
        // The id can be gone if tools were reloaded while the menu was open; the click is then
        // ignored.
        PickaxeDef def = plugin.pickaxes().byId(id);
        if (def == null) return;

        // An empty permission string skips the check, so any viewer may buy that tool.
        if (!def.permission().isEmpty() && !viewer.hasPermission(def.permission())) {
            plugin.messages().send(viewer, "no-permission");
            viewer.playSound(viewer.getLocation(), Sounds.DENY, 1.0f, 1.0f);
            return;
        }
        long balance = plugin.economy().get(viewer.getUniqueId());
        if (balance < def.price()) {
            plugin.messages().send(viewer, "purchase-no-funds", "%needed%", def.price() - balance);
            viewer.playSound(viewer.getLocation(), Sounds.DENY, 1.0f, 1.0f);
            return;
        }
        // Space is checked before withdrawing, so no money is taken when the item has nowhere to
        // go.
        if (viewer.getInventory().firstEmpty() == -1) {
            plugin.messages().send(viewer, "purchase-no-space");
            viewer.playSound(viewer.getLocation(), Sounds.DENY, 1.0f, 1.0f);
            return;
        }
        // withdraw() can still refuse after the balance check; the shortfall is then worked out
        // again from a new balance read.
        if (!plugin.economy().withdraw(viewer.getUniqueId(), def.price())) {
            plugin.messages().send(viewer, "purchase-no-funds",
                    "%needed%", def.price() - plugin.economy().get(viewer.getUniqueId()));
            return;
        }
        viewer.getInventory().addItem(plugin.pickaxes().create(def));
        plugin.messages().send(viewer, "purchase-success",
                "%item%", def.displayName(), "%price%", def.price());
        viewer.playSound(viewer.getLocation(), Sounds.LEVEL_UP, 0.8f, 1.4f);
        // Balance changed — refresh the GUI display without closing it.
        render();
    }
}
