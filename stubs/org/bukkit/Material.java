// Stand-in for the Paper server and API: the materials the plugin and its config name.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, STONE, COBBLESTONE, DEEPSLATE, GRANITE, DIORITE, ANDESITE, COAL_ORE, IRON_ORE, DIRT,
    GRASS_BLOCK, SAND, GRAVEL, OAK_LOG, BIRCH_LOG, OAK_PLANKS, CHEST, BARREL, BEDROCK, SPAWNER,
    WATER, LAVA, IRON_PICKAXE, DIAMOND_PICKAXE, NETHERITE_PICKAXE, DIAMOND_AXE, IRON_SHOVEL,
    LIGHT_BLUE_STAINED_GLASS_PANE, WHITE_STAINED_GLASS_PANE, BARRIER, ARROW, DIAMOND, SUNFLOWER;

    public boolean isAir() {
        return this == AIR;
    }

    /** Accepts "stone", "minecraft:stone" or "Oak Log"; null when unknown. */
    public static Material matchMaterial(String name) {
        String key = name.toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").replace(' ', '_');
        try {
            return valueOf(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
