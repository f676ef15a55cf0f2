// Stand-in for the Paper server and API: an online player. What it is told is printed by the
// server, prefixed by its name; a player who leaves and joins again is a new object.
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * Keeps location, inventory, scoreboard and open view in plain fields and sends all text through
 * the server's print. Its UUID is always the offline-mode one derived from its name.
 */
public final class Player implements Entity, CommandSender, OfflinePlayer, InventoryHolder {
    private static final double EYE_HEIGHT = 1.62;

    private final Server server;
    private final String name;
    private final boolean op;
    private final PlayerInventory inventory;
    private Location location;
    private Scoreboard scoreboard;
    private InventoryView openView;

    public Player(Server server, String name, boolean op, Location location) {
        this.server = server;
        this.name = name;
        this.op = op;
        this.inventory = new PlayerInventory(this);
        this.location = location;
        this.scoreboard = server.getScoreboardManager().getMainScoreboard();
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return Server.offlineUuid(name); }
    @Override public boolean hasPlayedBefore() { return true; }
    @Override public Player getPlayer() { return isOnline() ? this : null; }
    public boolean isOnline() { return server.getPlayer(getUniqueId()) == this; }
    public boolean isOp() { return op; }
    @Override public Location getLocation() { return location; }
    @Override public World getWorld() { return location.getWorld(); }
    public void teleport(Location to) { location = to; }
    @Override public PlayerInventory getInventory() { return inventory; }
    public Scoreboard getScoreboard() { return scoreboard; }
    public void setScoreboard(Scoreboard board) { scoreboard = board; }
    public InventoryView getOpenInventory() { return openView; }
    /**
     * Only forgets the view; unlike Paper, no close event is fired.
     */
    public void closeInventory() { openView = null; }

    public InventoryView openInventory(Inventory top) {
        openView = new InventoryView(top, inventory);
        return openView;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + Server.plain(message));
    }

    @Override
    public void sendMessage(Component message) {
        server.print("[" + name + "] " + Server.plain(message));
    }

    public void sendActionBar(Component message) {
        server.print("[" + name + " action bar] " + Server.plain(message));
    }

    @Override
    public boolean hasPermission(String permission) {
        return server.hasPermission(this, permission);
    }

    /** Sounds are not played by the stand-in. */
    public void playSound(Location at, String sound, float volume, float pitch) {
    }

    /** The horizontal direction of the yaw: 0 south, 90 west, 180 north, 270 east. */
    public BlockFace getFacing() {
        BlockFace[] byQuarter = {BlockFace.SOUTH, BlockFace.WEST, BlockFace.NORTH, BlockFace.EAST};
        return byQuarter[Math.round(location.getYaw() / 90f) & 3];
    }

    /** Steps from the eyes along the look direction to the first solid block, and the face it entered. */
    public RayTraceResult rayTraceBlocks(double maxDistance) {
        Vector dir = location.getDirection();
        double x = location.getX();
        double y = location.getY() + EYE_HEIGHT;
        double z = location.getZ();
        int bx = (int) Math.floor(x);
        int by = (int) Math.floor(y);
        int bz = (int) Math.floor(z);
        // Samples the ray every 0.01 blocks, so it can miss a block whose corner it only grazes,
        // unlike Paper's exact trace. When two coordinates change in one step, the x face is
        // reported.
        for (double t = 0; t <= maxDistance; t += 0.01) {
            int nx = (int) Math.floor(x + dir.getX() * t);
            int ny = (int) Math.floor(y + dir.getY() * t);
            int nz = (int) Math.floor(z + dir.getZ() * t);
            if (nx == bx && ny == by && nz == bz) continue;
            BlockFace face = nx != bx ? (nx > bx ? BlockFace.WEST : BlockFace.EAST)
                    : ny != by ? (ny > by ? BlockFace.DOWN : BlockFace.UP)
                    : (nz > bz ? BlockFace.NORTH : BlockFace.SOUTH);
            bx = nx;
            by = ny;
            bz = nz;
            Block block = getWorld().getBlockAt(bx, by, bz);
            if (!block.getType().isAir() && !block.isLiquid()) return new RayTraceResult(face);
        }
        return null;
    }
}
