// Stand-in for the Paper server: the console. It starts the server in the working directory,
// enables the plugin, runs one typed line at a time until "stop" or end of input, and disables it.
package standin;

import io.papermc.paper.scoreboard.numbers.NumberFormat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;

public final class Main {
    static final String LINES = "join NAME [op] | quit NAME | NAME /COMMAND | /COMMAND | tab NAME /PARTIAL"
            + " | click NAME RAWSLOT | break NAME X Y Z | move NAME X Y Z [YAW PITCH [WORLD]] | hold NAME SLOT"
            + " | inv NAME | view NAME | sidebar NAME | fill X1 Y1 Z1 X2 Y2 Z2 MATERIAL [WORLD]"
            + " | perm NAME PERMISSION true|false | wait SECONDS | stop";

    private final Server server;

    public Main(Server server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        Server server = new Server(new File("."), out);
        server.enable();
        Main console = new Main(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                console.run(line);
            } catch (RuntimeException e) {
                out.println("error: " + e);
            }
        }
        server.disable();
    }

    /** Runs one console line; a trailing space counts for tab completion. */
    public void run(String typed) throws InterruptedException {
        if (typed.isBlank()) return;
        String line = typed.stripLeading();
        if (line.startsWith("/")) {
            server.dispatch(server.getConsoleSender(), line);
            return;
        }
        String[] w = line.trim().split(" +");
        if (w.length > 1 && w[1].startsWith("/") && server.getPlayerExact(w[0]) != null) {
            server.dispatch(server.getPlayerExact(w[0]), line.substring(w[0].length()).trim());
            return;
        }
        switch (w[0]) {
            case "join" -> server.join(w[1], w.length > 2 && w[2].equals("op"));
            case "quit" -> server.quit(player(w[1]));
            case "tab" -> server.print("[" + w[1] + " tab] "
                    + String.join(", ", server.tabComplete(player(w[1]), line.substring(line.indexOf('/')))));
            case "click" -> click(player(w[1]), Integer.parseInt(w[2]));
            case "break" -> breakBlock(player(w[1]), player(w[1]).getWorld().getBlockAt(num(w[2]), num(w[3]), num(w[4])));
            case "move" -> {
                Player p = player(w[1]);
                Location at = p.getLocation();
                p.teleport(new Location(w.length > 7 ? server.getWorld(w[7]) : at.getWorld(),
                        Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]),
                        w.length > 6 ? Float.parseFloat(w[5]) : at.getYaw(), w.length > 6 ? Float.parseFloat(w[6]) : at.getPitch()));
            }
            case "hold" -> player(w[1]).getInventory().setHeldItemSlot(num(w[2]));
            case "inv" -> list("[inv " + w[1] + "] ", player(w[1]).getInventory());
            case "view" -> {
                InventoryView view = player(w[1]).getOpenInventory();
                if (view == null) server.print("[view " + w[1] + "] nothing open");
                else list("[view " + w[1] + "] ", view.getTopInventory());
            }
            case "sidebar" -> sidebar(player(w[1]));
            case "fill" -> {
                World world = server.getWorld(w.length > 8 ? w[8] : "world");
                Material material = Material.matchMaterial(w[7]);
                for (int x = Math.min(num(w[1]), num(w[4])); x <= Math.max(num(w[1]), num(w[4])); x++)
                    for (int y = Math.min(num(w[2]), num(w[5])); y <= Math.max(num(w[2]), num(w[5])); y++)
                        for (int z = Math.min(num(w[3]), num(w[6])); z <= Math.max(num(w[3]), num(w[6])); z++)
                            world.setType(x, y, z, material);
            }
            case "perm" -> server.setPermission(w[1], w[2], Boolean.parseBoolean(w[3]));
            // Scheduler ticks run only during a wait line, 20 for each second asked. A real server
            // ticks all the time.
            case "wait" -> {
                for (int i = 0; i < Double.parseDouble(w[1]) * 20; i++) {
                    server.tick();
                    Thread.sleep(50);
                }
            }
            default -> server.print("Unknown line. Lines: " + LINES);
        }
    }

    private Player player(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private static int num(String word) {
        return Integer.parseInt(word);
    }

    /** A typed break: the event first; then, unless cancelled, the block goes and drops unless told not to. */
    private void breakBlock(Player player, Block block) {
        if (block.getType().isAir()) {
            server.print("nothing to break there");
            return;
        }
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            server.print("the break was cancelled");
        } else if (event.isDropItems()) {
            // The held tool is passed only to choose drops and takes no wear here. The game can
            // damage a tool used to break a block.
            block.breakNaturally(player.getInventory().getItemInMainHand());
        } else {
            block.setType(Material.AIR);
        }
    }

    /** A plain click: unless cancelled, the clicked slot's item and the cursor's swap places. */
    private void click(Player player, int rawSlot) {
        InventoryView view = player.getOpenInventory();
        if (view == null) {
            server.print(player.getName() + " has nothing open");
            return;
        }
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        int topSize = view.getTopInventory().getSize();
        Inventory inventory = rawSlot < topSize ? view.getTopInventory() : view.getBottomInventory();
        int slot = rawSlot < topSize ? rawSlot : rawSlot - topSize;
        // This is always a plain swap. It swaps even when the cursor and the slot hold the same
        // stackable item, which the game merges instead. A raw slot outside both inventories, such
        // as a click outside the window, is not handled and fails on the array index.
        ItemStack taken = inventory.getItem(slot);
        inventory.setItem(slot, view.getCursor());
        view.setCursor(taken);
    }

    private void list(String prefix, Inventory inventory) {
        server.print(prefix + inventory.getTitle());
        ItemStack[] contents = inventory.getContents();
        for (int slot = 0; slot < contents.length; slot++) {
            if (contents[slot] != null) server.print(prefix + slot + ": " + describe(contents[slot]));
        }
    }

    /** TYPE xN "name" | lore… +enchantment level… #flag… */
    static String describe(ItemStack item) {
        StringBuilder out = new StringBuilder(item.getType() + " x" + item.getAmount());
        if (!item.hasItemMeta()) return out.toString();
        ItemMeta meta = item.getItemMeta();
        if (meta.displayName() != null) out.append(" \"").append(Server.plain(meta.displayName())).append('"');
        if (meta.lore() != null) meta.lore().forEach(l -> out.append(" | ").append(Server.plain(l)));
        meta.getEnchants().forEach((e, level) -> out.append(" +").append(e.getKey().getKey()).append(' ').append(level));
        meta.getItemFlags().forEach(flag -> out.append(" #").append(flag));
        return out.toString();
    }

    private void sidebar(Player player) {
        String prefix = "[sidebar " + player.getName() + "] ";
        Objective objective = player.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
        if (objective == null) {
            server.print(prefix + "(none)");
            return;
        }
        server.print(prefix + objective.getDisplayName());
        objective.sidebarEntries().forEach((entry, score) -> server.print(prefix + Server.plain(entry)
                + (objective.numberFormat() == NumberFormat.blank() ? "" : " " + score)));
    }
}
