/*
 * Holds the configured definition of one custom pickaxe, including its mining box size, price and
 * shop data.
 */
package me.ahmad.downs;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;

public record PickaxeDef(
        String id,
        String category,
        String displayName,
        Material material,
        long price,
        int width,
        int height,
        int depth,
        long selfDestructSeconds,
        int shopSlot,
        String permission,
        Map<Enchantment, Integer> enchantments,
        Set<Material> breakable,
        List<String> lore,
        List<String> shopLore) {

    public String areaLabel() {
        // The label omits depth, so a 3x3x2 tool shows as 3x3.
        return width + "x" + height;
    }

    public int blocksPerSwing() {
        // Counts the origin too, so 3x3x2 gives 18 blocks.
        return width * height * depth;
    }
}
