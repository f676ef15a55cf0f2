/*
 * Checks the edge cases behind the jobs through the same harness: config values loaded with
 * defaults, clamps and warnings; which way the mined box runs from the hit face; containers and
 * drops; permission, funds and space checks; AFK ending; and config migration. Several tests edit
 * config.yml before start, or edit it and reload mid-test.
 */
package me.ahmad.downs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The rules and error paths the jobs rest on, through the stand-in server. */
class RulesTest extends ServerHarness {

    @Test
    void toolLoadingDefaultsClampsAndFallbacks() throws Exception {
        // x has an unknown material, width 0, height 40, fortune under its old name and an unknown
        // enchantment; y sets area and width; z only a price.
        config("tools.drill.items.x.material", "NOPE", "tools.drill.items.x.width", 0, "tools.drill.items.x.height", 40,
                "tools.drill.items.x.enchantments.loot_bonus_blocks", 2, "tools.drill.items.x.enchantments.bogus", 1,
                "tools.drill.items.y.area", 5, "tools.drill.items.y.width", 2, "tools.drill.items.z.price", 1);
        start();
        // The lookup ignores case, and ids are the item then the group, as x_drill.
        PickaxeDef x = plugin().pickaxes().byId("X_Drill");
        // Unknown material gives NETHERITE_PICKAXE, width 0 is raised to 1, height 40 is capped at
        // 32, depth defaults to 1, and permission is downs.tool.<group>.<item>.
        assertEquals(List.of(Material.NETHERITE_PICKAXE, 1, 32, 1, "downs.tool.drill.x"),
                List.of(x.material(), x.width(), x.height(), x.depth(), x.permission()));
        // loot_bonus_blocks maps to FORTUNE, and the bogus name is dropped with a warning.
        assertEquals(Map.of(Enchantment.FORTUNE, 2), x.enchantments());
        PickaxeDef y = plugin().pickaxes().byId("y_drill");
        // With area 5 and width 2 set, width stays 2 and height takes the area value 5.
        assertEquals(List.of(2, 5), List.of(y.width(), y.height()));
        // z sets no size, so its label is the default 3x3.
        assertEquals("3x3", plugin().pickaxes().byId("z_drill").areaLabel());
        List<String> log = server.getOutput();
        assertTrue(has(log, "[WARNING]", "'x_drill' has an unknown material"));
        assertTrue(has(log, "[WARNING]", "Unknown enchantment 'bogus'"));
        assertTrue(has(log, "[WARNING]", "width below 1"));
        assertTrue(has(log, "[WARNING]", "height of 40 is too large"));
        // The 4 bundled tools plus x, y and z make 7.
        assertTrue(log.contains("[INFO] [Downs] Enabled — 7 pickaxe(s) loaded."));
    }

    @ParameterizedTest
    @CsvSource({
        "0, 90, 0 -1 0, -1 2 -2 -1 0 1",
        "0, -90, 0 2 0, -1 2 2 3 0 1",
        "-90, 0, 1 1 0, 1 2 1 2 -1 2",
        "180, 0, 0 1 -1, -1 2 1 2 -2 -1"})
    void areaBoxRunsAwayFromTheHitFace(String yaw, String pitch, String hit, String bounds) throws Exception {
        // The iron pickaxe becomes 4 wide, 2 high and 2 deep, 16 blocks in all.
        config("tools.pickaxes.items.iron.width", 4, "tools.pickaxes.items.iron.height", 2, "tools.pickaxes.items.iron.depth", 2);
        start();
        // An 11-block cube of stone with a two-block air gap at x 0, z 0 where alice stands, then
        // a break in the given direction.
        run("join alice", "/downs tool alice iron_pickaxe", "fill -5 -5 -5 5 5 5 STONE", "fill 0 0 0 0 1 0 AIR",
                "move alice 0.5 0 0.5 " + yaw + " " + pitch, "break alice " + hit);
        World world = server.getWorld("world");
        // Min and max per axis, seeded with 9 and -9 so the first broken block inside -5..5
        // replaces both.
        int[] box = {9, -9, 9, -9, 9, -9};
        int broken = 0;
        for (int x = -5; x <= 5; x++) {
            for (int y = -5; y <= 5; y++) {
                for (int z = -5; z <= 5; z++) {
                    // Air counts as broken, except the two cells cleared by hand at x 0, z 0.
                    if (world.getType(x, y, z) != Material.AIR || x == 0 && z == 0 && (y == 0 || y == 1)) continue;
                    broken++;
                    int[] at = {x, y, z};
                    for (int axis = 0; axis < 3; axis++) {
                        box[axis * 2] = Math.min(box[axis * 2], at[axis]);
                        box[axis * 2 + 1] = Math.max(box[axis * 2 + 1], at[axis]);
                    }
                }
            }
        }
        assertEquals(16, broken);
        // First row: looking down at 0 -1 0 gives x -1..2 (4 wide), z 0..1 (2 high) and y -2..-1,
        // two layers running down, away from the face.
        assertEquals(bounds, box[0] + " " + box[1] + " " + box[2] + " " + box[3] + " " + box[4] + " " + box[5]);
    }

    @Test
    void containersBreakNaturallyAndDropsCanFallToTheGround() throws Exception {
        start();
        run("join alice", "/downs tool alice diamond_axe", "fill -1 -1 -1 1 -1 1 OAK_LOG", "fill 1 -1 1 1 -1 1 CHEST",
                "move alice 0.5 0 0.5 0 90");
        // The chest is dropped in the world rather than put in the inventory.
        assertTrue(run("break alice 0 -1 0").contains("[world] dropped CHEST x1 at 1 -1 1"));
        // The other 8 logs go to slot 1, after the axe in slot 0.
        assertTrue(has(run("inv alice"), "1: OAK_LOG x8"));
        config("settings.drops-to-inventory", false);
        run("/downs reload", "fill -1 -1 -1 1 -1 1 OAK_LOG");
        // With drops-to-inventory off, all 9 logs fall to the ground.
        assertEquals(9, count(run("break alice 0 -1 0"), "dropped OAK_LOG x1"));
    }

    @Test
    void singleBlockToolAndMissingPermissionBreakOnlyTheHitBlock() throws Exception {
        config("tools.pickaxes.items.iron.area", 1);
        start();
        // Area 1 makes iron a single-block tool; diamond is given second and lands in slot 1.
        run("join alice", "/downs tool alice iron_pickaxe", "/downs tool alice diamond_pickaxe", "move alice 0.5 0 0.5 0 90");
        assertEquals(1, count(run("break alice 0 -1 0"), "dropped STONE"));
        // Holding the diamond pickaxe without downs.tool.use also breaks only the hit block.
        run("hold alice 1", "perm alice downs.tool.use false");
        assertEquals(1, count(run("break alice 0 -2 0"), "dropped STONE"));
        assertEquals(Material.STONE, server.getWorld("world").getType(1, -2, 0));
    }

    @Test
    void adminCommandErrors() throws Exception {
        start();
        run("join bob", "/downs set bob 10");
        // Both abc and -5 are rejected as amounts.
        assertTrue(has(run("/downs give bob abc"), "[console]", sc("the amount must be")));
        assertTrue(has(run("/downs take bob -5"), "[console]", sc("the amount must be")));
        assertTrue(has(run("/downs set nobody 5"), "[console]", sc("unknown player: ") + "nobody"));
        // A missing amount prints the usage line instead.
        assertTrue(has(run("/downs give bob"), "[console] /" + sc("downs give [player] [amount]")));
        assertTrue(has(run("bob /downs give bob 5"), "[bob]", sc("you don't have permission")));
        // None of the failed commands changed the 10.
        assertTrue(data().contains(": 10"));
    }

    @Test
    void shopChecksPermissionFundsAndSpace() throws Exception {
        // An empty permission means none is checked for iron, so denying downs.tool.pickaxes.iron
        // has no effect.
        config("tools.pickaxes.items.iron.permission", "");
        start();
        run("join alice", "perm alice downs.tool.pickaxes.iron false", "perm alice downs.tool.pickaxes.diamond false",
                "/downs give alice 100", "alice /downshop");
        // Slot 15 is the diamond pickaxe, whose permission is denied.
        assertTrue(has(run("click alice 15"), "[alice]", sc("you don't have permission")));
        assertTrue(has(run("click alice 11"), "[alice]", sc("bought ")));
        // The first purchase spent the 100, so alice is 100 short.
        assertTrue(has(run("click alice 11"), "[alice]", sc("you need ") + "100"));
        run("/downs give alice 100");
        // The pickaxe in slot 0 and 35 shovels fill every slot.
        for (int i = 1; i < 36; i++) run("/downs tool alice iron_shovel");
        assertTrue(has(run("click alice 11"), "[alice]", sc("there is no free inventory slot")));
        // The refused purchase keeps the 100 given after the first buy.
        assertEquals(100, plugin().economy().get(Bukkit.getPlayerExact("alice").getUniqueId()));
    }

    @Test
    void afkKeepsSmallMovesAndEndsOnWorldChangeOrQuit() throws Exception {
        start();
        // A one-block move keeps AFK on, and pay continues.
        run("join alice", "alice /downs afk", "move alice 1.5 0 0.5");
        assertTrue(has(seconds(30), "[alice action bar]"));
        // Changing world ends AFK even at the same coordinates.
        run("move alice 1.5 0 0.5 0 0 nether");
        assertTrue(has(seconds(1), "[alice]", sc("you moved, afk off.")));
        // Quitting clears the AFK session, so no pay comes after the rejoin; the 1 coin is from
        // the first payout.
        run("move alice 1.5 0 0.5 0 0 world", "alice /downs afk", "quit alice", "join alice");
        seconds(30);
        assertTrue(has(run("alice /downs"), sc("your balance: ") + "1"));
    }

    @Test
    void configWithoutVersionIsBackedUpAsVersionOne() throws Exception {
        // Without config-version the file is treated as version 1.
        config("config-version", null);
        start();
        assertTrue(file("config-v1-backup.yml").exists());
    }

    @Test
    void sidebarOffByDefaultShowsOnlyToPlayersWhoTurnItOn() throws Exception {
        // With default-on false, the sidebar shows only after the player turns it on.
        config("scoreboard.default-on", false);
        start();
        run("join alice");
        seconds(1);
        assertTrue(run("sidebar alice").contains("[sidebar alice] (none)"));
        assertTrue(has(run("alice /downs sb"), sc("sidebar on.")));
        assertTrue(has(run("sidebar alice"), sc("player: ") + "alice"));
    }
}
