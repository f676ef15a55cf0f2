// Stand-in for the Paper server and API: one block position of a world.
package org.bukkit.block;

import java.util.Collection;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;

/**
 * Reads and writes one coordinate of its world. Unlike Paper, drops ignore the tool, so stone
 * broken by hand still drops stone, and the physics flag is ignored.
 */
public final class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }

    public Material getType() {
        return world.getType(x, y, z);
    }

    public void setType(Material type) {
        world.setType(x, y, z, type);
    }

    public void setType(Material type, boolean applyPhysics) {
        setType(type);
    }

    public boolean isLiquid() {
        return getType() == Material.WATER || getType() == Material.LAVA;
    }

    public Block getRelative(int modX, int modY, int modZ) {
        return world.getBlockAt(x + modX, y + modY, z + modZ);
    }

    public BlockState getState() {
        return getType() == Material.CHEST || getType() == Material.BARREL ? new Container() { } : new BlockState() { };
    }

    /** The block's own item; nothing for air and liquids. */
    public Collection<ItemStack> getDrops(ItemStack tool, Entity entity) {
        return getType().isAir() || isLiquid() ? List.of() : List.of(new ItemStack(getType()));
    }

    public boolean breakNaturally(ItemStack tool) {
        Collection<ItemStack> drops = getDrops(tool, null);
        setType(Material.AIR);
        drops.forEach(drop -> world.dropItemNaturally(new Location(world, x + 0.5, y + 0.5, z + 0.5, 0, 0), drop));
        return !drops.isEmpty();
    }
}
