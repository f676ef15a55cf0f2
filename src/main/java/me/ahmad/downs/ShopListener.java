package me.ahmad.downs;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;

/**
 * Routes clicks in an open {@link ShopMenu} to its buttons and keeps items from moving in or out
 * of the shop. Also does the per-player cleanup when a player leaves: their AFK session and their
 * cached sidebar, so the sidebar is drawn again on the new player object after a rejoin.
 */
public final class ShopListener implements Listener {
    private final DownsPlugin plugin;

    public ShopListener(DownsPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        Inventory top = event.getView().getTopInventory();
        if (!(top.getHolder() instanceof ShopMenu menu)) {
            return;
        }
        // Every click is cancelled while the shop is open, including clicks in the player's own
        // inventory, so nothing can be shift-moved into it.
        event.setCancelled(true);
        // Raw slots below the top inventory's size belong to the shop.
        if (event.getRawSlot() >= 0 && event.getRawSlot() < top.getSize()) {
            menu.handleClick(event.getRawSlot());
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        if (event.getView().getTopInventory().getHolder() instanceof ShopMenu) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        plugin.afk().clear(event.getPlayer().getUniqueId());
        plugin.sidebar().forget(event.getPlayer().getUniqueId());
    }
}
