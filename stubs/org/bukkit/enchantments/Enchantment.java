// Stand-in for the Paper server and API: the enchantments the plugin and its config name.
package org.bukkit.enchantments;

import java.util.List;

import org.bukkit.NamespacedKey;

/**
 * Only five enchantments exist here, so getByKey gives null for any other key Paper resolves.
 */
public final class Enchantment {
    public static final Enchantment EFFICIENCY = new Enchantment("efficiency");
    public static final Enchantment FORTUNE = new Enchantment("fortune");
    public static final Enchantment MENDING = new Enchantment("mending");
    public static final Enchantment SILK_TOUCH = new Enchantment("silk_touch");
    public static final Enchantment UNBREAKING = new Enchantment("unbreaking");
    private static final List<Enchantment> ALL = List.of(EFFICIENCY, FORTUNE, MENDING, SILK_TOUCH, UNBREAKING);

    private final NamespacedKey key;

    private Enchantment(String name) {
        this.key = NamespacedKey.minecraft(name);
    }

    public NamespacedKey getKey() {
        return key;
    }

    public static Enchantment getByKey(NamespacedKey key) {
        return ALL.stream().filter(e -> e.key.equals(key)).findFirst().orElse(null);
    }
}
