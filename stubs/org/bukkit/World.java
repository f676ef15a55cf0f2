// Stand-in for the Paper server and API: a flat world (bedrock at -64, stone up to -1, air above)
// whose changed blocks are kept in a map; items dropped on the ground are printed.
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

public final class World {
    private final String name;
    private final Map<List<Integer>, Material> changed = new HashMap<>();

    public World(String name) {
        this.name = name;
    }

    public int getMinHeight() { return -64; }
    public int getMaxHeight() { return 320; }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Material getType(int x, int y, int z) {
        Material base = y == -64 ? Material.BEDROCK : y < 0 && y > -64 ? Material.STONE : Material.AIR;
        return changed.getOrDefault(List.of(x, y, z), base);
    }

    public void setType(int x, int y, int z, Material material) {
        changed.put(List.of(x, y, z), material);
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        Bukkit.getServer().print("[" + name + "] dropped " + item.getType() + " x" + item.getAmount() + " at "
                + (int) Math.floor(location.getX()) + " " + (int) Math.floor(location.getY()) + " "
                + (int) Math.floor(location.getZ()));
    }
}
