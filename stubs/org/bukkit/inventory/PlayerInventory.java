// Stand-in for the Paper server and API: a player's 36 slots, 0-8 being the hotbar.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public final class PlayerInventory extends Inventory {
    private int heldSlot;

    public PlayerInventory(Player player) {
        super(player, 36, player.getName());
    }

    public int getHeldItemSlot() { return heldSlot; }
    public void setHeldItemSlot(int slot) { heldSlot = slot; }

    public ItemStack getItemInMainHand() {
        ItemStack held = getItem(heldSlot);
        return held == null ? new ItemStack(Material.AIR) : held;
    }
}
