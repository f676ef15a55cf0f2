// Stand-in for the Paper server and API: an open inventory (top) over the player's own (bottom).
package org.bukkit.inventory;

public final class InventoryView {
    private final Inventory top;
    private final Inventory bottom;
    private ItemStack cursor;

    public InventoryView(Inventory top, Inventory bottom) {
        this.top = top;
        this.bottom = bottom;
    }

    public Inventory getTopInventory() { return top; }
    public Inventory getBottomInventory() { return bottom; }
    public ItemStack getCursor() { return cursor; }
    public void setCursor(ItemStack item) { cursor = item; }
}
