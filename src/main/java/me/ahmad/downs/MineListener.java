/*
 * Extends a block break made with a configured custom pickaxe into a box of blocks around the
 * broken one. onBlockBreak looks up the held tool's definition, picks the face the player is
 * mining, derives two in-plane axes and a depth axis from it, and walks every offset in the width
 * by height by depth box. Each extra block goes through mine, which filters by material and fires
 * its own BlockBreakEvent so other listeners can veto it. mine then breaks the block, sending
 * drops to the inventory or the ground. The processing flag keeps those synthetic events from
 * recursing into another expansion.
 */
package me.ahmad.downs;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Container;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public final class MineListener implements Listener {
    private final DownsPlugin plugin;
    /**
     * True while the box is being mined, so the BlockBreakEvents fired by mine return early here
     * instead of starting nested expansions; it is reset in finally even if a break throws.
     */
    private boolean processing = false;

    public MineListener(DownsPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        if (processing) {
            return;
        }
        Player player = event.getPlayer();
        ItemStack tool = player.getInventory().getItemInMainHand();
        PickaxeDef def = plugin.pickaxes().defOf(tool);
        if (def == null) {
            return;
        }
        if (!player.hasPermission("downs.tool.use")) {
            return;
        }
        // A 1x1x1 tool breaks only the origin, which the triggering event already handles.
        if (def.width() <= 1 && def.height() <= 1 && def.depth() <= 1) {
            return;
        }
        Block origin = event.getBlock();
        boolean intoInventory = plugin.getConfig().getBoolean("settings.drops-to-inventory", true);
        Set<Material> blocked = plugin.blockedBlocks();
        // A tool with its own whitelist uses it; otherwise the global list applies, and if that is
        // empty too, every material not blocked qualifies.
        Set<Material> breakable = def.breakable().isEmpty() ? plugin.breakableBlocks() : def.breakable();
        if (intoInventory) {
            // Vanilla drops for the origin are suppressed and its drops given directly, matching
            // how the rest of the box is handled.
            event.setDropItems(false);
            giveOrDrop(player, origin.getDrops(tool, player));
        }
        // Offsets are centred, with any extra column on the positive side: width 3 gives -1..1,
        // width 4 gives -1..2, width 1 gives 0..0.
        int wMin = -((def.width() - 1) / 2);
        int wMax = def.width() / 2;
        int hMin = -((def.height() - 1) / 2);
        int hMax = def.height() / 2;
        BlockFace face = resolveFace(player);
        int[][] basis;
        // The two axes span the plane of the hit face: x and z for a top or bottom face, x and y
        // for north or south, z and y for east or west.
        switch (face) {
            case UP, DOWN -> basis = new int[][]{{1, 0, 0}, {0, 0, 1}};
            case NORTH, SOUTH -> basis = new int[][]{{1, 0, 0}, {0, 1, 0}};
            default -> basis = new int[][]{{0, 0, 1}, {0, 1, 0}};
        }
        int[] u = basis[0];
        int[] v = basis[1];
        // Depth runs opposite the hit face, away from the player, so hitting a top face digs
        // downward.
        Vector depth = face.getOppositeFace().getDirection();
        int dx = depth.getBlockX();
        int dy = depth.getBlockY();
        int dz = depth.getBlockZ();
        World world = origin.getWorld();
        processing = true;
        try {
            for (int d = 0; d < def.depth(); d++) {
                for (int w = wMin; w <= wMax; w++) {
                    for (int h = hMin; h <= hMax; h++) {
                        // The origin is broken by the triggering event itself, so it is skipped
                        // here.
                        if (d == 0 && w == 0 && h == 0) {
                            continue;
                        }
                        Block target = origin.getRelative(
                                u[0] * w + v[0] * h + dx * d,
                                u[1] * w + v[1] * h + dy * d,
                                u[2] * w + v[2] * h + dz * d);
                        // Minimum height is inclusive and maximum exclusive, so blocks outside the
                        // world's build range are skipped.
                        if (target.getY() < world.getMinHeight() || target.getY() >= world.getMaxHeight()) {
                            continue;
                        }
                        mine(player, tool, target, blocked, breakable, intoInventory);
                    }
                }
            }
        } finally {
            processing = false;
        }
    }

    private void mine(Player player, ItemStack tool, Block target, Set<Material> blocked,
                      Set<Material> breakable, boolean intoInventory) {
        Material type = target.getType();
        // Air, liquids and blocked materials are never broken, and a non-empty breakable set acts
        // as a whitelist.
        if (type.isAir() || target.isLiquid() || blocked.contains(type) || (!breakable.isEmpty() && !breakable.contains(type))) {
            return;
        }
        // Other listeners see this break and can cancel it; this listener ignores it through the
        // processing flag.
        BlockBreakEvent check = new BlockBreakEvent(target, player);
        Bukkit.getPluginManager().callEvent(check);
        if (check.isCancelled()) {
            return;
        }
        // Containers go to breakNaturally rather than being set to air directly.
        if (intoInventory && !(target.getState() instanceof Container)) {
            // Drops are read before the block becomes air, since afterwards there would be nothing
            // to read.
            Collection<ItemStack> drops = target.getDrops(tool, player);
            // The false argument skips physics updates for neighbouring blocks.
            target.setType(Material.AIR, false);
            giveOrDrop(player, drops);
        } else {
            target.breakNaturally(tool);
        }
    }

    private void giveOrDrop(Player player, Collection<ItemStack> drops) {
        for (ItemStack drop : drops) {
            // addItem returns the stacks that did not fit, and those are dropped at the player's
            // feet.
            for (ItemStack leftover : player.getInventory().addItem(drop).values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), leftover);
            }
        }
    }

    private BlockFace resolveFace(Player player) {
        // The ray trace reaches 6 blocks; if it hits no face, pitch decides.
        RayTraceResult hit = player.rayTraceBlocks(6.0);
        if (hit != null && hit.getHitBlockFace() != null) {
            return hit.getHitBlockFace();
        }
        float pitch = player.getLocation().getPitch();
        // Positive pitch means looking down, so a steep downward look counts as hitting a top face
        // and a steep upward look as hitting a bottom face.
        if (pitch > 45f) {
            return BlockFace.UP;
        }
        if (pitch < -45f) {
            return BlockFace.DOWN;
        }
        // A player facing north sees the south face of the block ahead.
        return player.getFacing().getOppositeFace();
    }

    static Set<Material> parseMaterials(String label, List<String> names, Logger log) {
        Set<Material> out = EnumSet.noneOf(Material.class);
        for (String raw : names) {
            // Names match case-insensitively through upper-casing; unknown ones are logged with
            // the label and left out, so the result may be empty.
            Material material = Material.matchMaterial(raw.toUpperCase(Locale.ROOT));
            if (material == null) {
                log.warning(label + ": unknown material '" + raw + "' \u2014 ignored.");
            } else {
                out.add(material);
            }
        }
        return out;
    }
}
