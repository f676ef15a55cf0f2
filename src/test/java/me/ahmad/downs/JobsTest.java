/*
 * Drives the plugin end to end through the harness: each test calls start, feeds console lines
 * with run, advances game time with seconds, and checks printed lines with has, count or exact
 * list equality. Expected text is built with sc so it matches the small caps the plugin's messages
 * carry. Saved state is checked by reading data.yml, and some tests restart the server in the same
 * directory to see that state survive. Order matters: a player must join before acting, and shop
 * clicks need the shop opened first.
 */
package me.ahmad.downs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.junit.jupiter.api.Test;

/** One test for each job in JOBS.md, typed in as a server owner or a player would. */
class JobsTest extends ServerHarness {

    @Test
    void enableWritesConfigAndDisableSavesBalances() throws Exception {
        start();
        assertTrue(file("config.yml").exists());
        assertTrue(server.getOutput().contains("[INFO] [Downs] Enabled — 4 pickaxe(s) loaded."));
        // Alice gets 150, opens the shop and clicks slot 11, the iron pickaxe priced at 100 in the
        // shop view test, which leaves 150 - 100 = 50.
        run("join alice", "/downs give alice 150", "alice /downshop", "click alice 11");
        stop();
        // No ticks run between the purchase and stop, so this is the value written when the server
        // is disabled.
        assertTrue(data().contains(": 50"));
        start();
        // A second start in the same directory must load the saved 50 back.
        assertTrue(has(run("join alice", "alice /downs"), "[alice]", sc("your balance: ") + "50"));
    }

    @Test
    void outdatedConfigIsBackedUpAndReplaced() throws Exception {
        // Version 3 marks the file as outdated, and the custom balance text in it must not survive
        // the replacement.
        config("config-version", 3, "messages.balance", "old %balance%");
        start();
        assertTrue(file("config-v3-backup.yml").exists());
        assertEquals(5, YamlConfiguration.loadConfiguration(file("config.yml")).getInt("config-version"));
        // The replaced config gives the default balance text again, not the old custom one.
        assertTrue(has(run("join alice", "alice /downs"), sc("your balance: ") + "0"));
    }

    @Test
    void downsShowsOwnBalance() throws Exception {
        start();
        assertTrue(run("join alice", "alice /downs").contains("[alice] " + sc("downs » your balance: ") + "0" + sc(" coins")));
        // The console has no balance of its own, so the command is refused.
        assertTrue(has(run("/downs"), "[console]", sc("only players can use this.")));
    }

    @Test
    void adminSeesAnotherPlayersBalance() throws Exception {
        start();
        // Bob is set to 7 and then quits, so the lookup below has to work for an offline player.
        run("join alice op", "join bob", "/downs set bob 7", "quit bob");
        assertTrue(has(run("alice /downs bob"), "[alice]", "bob" + sc("'s balance: ") + "7"));
        assertTrue(has(run("alice /downs nobody"), "[alice]", sc("unknown player: ") + "nobody"));
        run("join bob");
        // Bob is not op, so asking for another player's balance is refused.
        assertTrue(has(run("bob /downs alice"), "[bob]", sc("you don't have permission")));
    }

    @Test
    void coinsGiveTakeSet() throws Exception {
        start();
        run("join bob");
        assertTrue(has(run("/downs give bob 100"), "[bob]", sc("you received ") + "100"));
        assertTrue(data().contains(": 100"));
        assertTrue(has(run("/downs take bob 30"), "[bob]", "30" + sc(" coins were taken")));
        // /downplugin give adds to the same balance: 100 - 30 + 5 = 75.
        run("/downplugin give bob 5");
        assertEquals(75, plugin().economy().get(Bukkit.getPlayerExact("bob").getUniqueId()));
        // Taking more than the balance leaves 0, not the -425 that 75 - 500 would give.
        run("/downs take bob 500");
        assertTrue(data().contains(": 0"));
        run("/downs set bob 12");
        assertTrue(data().contains(": 12"));
    }

    @Test
    void toolIsGivenToAnOnlinePlayer() throws Exception {
        start();
        run("join bob");
        assertTrue(has(run("/downs tool bob iron_pickaxe"), "[console]", sc("gave ") + "iron area pickaxe", "bob"));
        // The item goes to slot 0 with its name, area lore, enchantments and a flag hiding
        // attributes.
        assertTrue(has(run("inv bob"), "0: IRON_PICKAXE x1 \"" + sc("iron area pickaxe") + "\" | " + sc("mines 3x3 (9 blocks)"),
                "+efficiency 3 +unbreaking 2 #HIDE_ATTRIBUTES"));
        // pickaxe is accepted as another spelling of tool, and the error lists the four loaded
        // tool ids.
        assertTrue(has(run("/downs pickaxe bob nope"), sc("unknown tool. try: iron_pickaxe, diamond_pickaxe, diamond_axe, iron_shovel")));
        // give-pickaxe is a third spelling; 35 shovels plus the pickaxe already in slot 0 fill all
        // 36 slots.
        for (int i = 1; i < 36; i++) run("/downs give-pickaxe bob iron_shovel");
        assertTrue(has(run("/downs tool bob iron_shovel"), "[console]", sc("there is no free inventory slot")));
    }

    @Test
    void reloadReadsConfigAgain() throws Exception {
        start();
        run("join alice");
        // One second of ticks lets the sidebar be drawn with the old title, so the reload has to
        // redraw it.
        seconds(1);
        // Removing tools.shovels drops the shovel, so 3 of the 4 tools remain; the balance message
        // and sidebar title change as well.
        config("messages.balance", "bal %balance%", "tools.shovels", null, "scoreboard.title", "fresh");
        assertTrue(has(run("/downplugin reload"), "[console]", sc("config reloaded, ") + "3"));
        assertTrue(has(run("alice /downs"), sc("downs » bal ") + "0"));
        // The first sidebar line is its title.
        assertEquals("[sidebar alice] " + sc("fresh"), run("sidebar alice").get(0));
    }

    @Test
    void afkPaysUntilThePlayerMoves() throws Exception {
        start();
        assertTrue(has(run("join alice", "alice /downs afk"), "[alice]", sc("afk on")));
        // Nothing is paid in the first 29 seconds; the 30th second pays 1 coin.
        assertFalse(has(seconds(29), "[alice action bar]"));
        assertTrue(has(seconds(1), "[alice action bar]", "+1" + sc(" coins"), sc("(balance ") + "1"));
        // x 2.5 is far enough to end AFK, unlike the x 1.5 move in RulesTest, and the change shows
        // on the next second of ticks.
        run("move alice 2.5 0 0.5");
        assertTrue(has(seconds(1), "[alice]", sc("you moved, afk off.")));
        // Once AFK ends, a full 30-second period passes with no further pay.
        assertFalse(has(seconds(30), "action bar"));
    }

    @Test
    void sidebarToggleIsKeptAcrossRestarts() throws Exception {
        start();
        // The sidebar starts on by default, so the first sb turns it off.
        assertTrue(has(run("join alice", "alice /downs sb"), "[alice]", sc("sidebar off.")));
        stop();
        // The toggle is saved as an entry in the sidebar-flipped list.
        assertTrue(data().contains("sidebar-flipped:\n- "));
        start();
        run("join alice");
        // A second of ticks gives the sidebar a chance to be drawn; after the restart it must stay
        // off.
        seconds(1);
        assertTrue(run("sidebar alice").contains("[sidebar alice] (none)"));
        assertTrue(has(run("alice /downs scoreboard"), sc("sidebar on.")));
        // With the sidebar disabled in config, the reload makes the toggle refuse instead of
        // switching.
        config("scoreboard.enabled", false);
        run("/downs reload");
        assertTrue(has(run("alice /downs sb"), sc("the sidebar is turned off")));
    }

    @Test
    void sidebarShowsFilledLinesAndComesBackAfterRejoin() throws Exception {
        start();
        run("join alice", "/downs give alice 9");
        seconds(1);
        List<String> expected = List.of("[sidebar alice] " + sc("downs"), "[sidebar alice] ",
                "[sidebar alice] " + sc("player: ") + "alice", "[sidebar alice] " + sc("balance: ") + "9",
                "[sidebar alice] " + sc("afk: ") + "off", "[sidebar alice] ", "[sidebar alice] " + sc("online: ") + "1");
        // Seven lines in order: title, blank, player, balance 9, afk off, blank, online count 1.
        assertEquals(expected, run("sidebar alice"));
        // The same seven lines must come back after a quit and rejoin.
        run("quit alice", "join alice");
        seconds(1);
        assertEquals(expected, run("sidebar alice"));
    }

    @Test
    void helpListsAdminUsageToAdminsOnly() throws Exception {
        start();
        List<String> player = run("join bob", "bob /downs help");
        assertTrue(has(player, "[bob] /" + sc("downs afk")));
        // A non-op sees the player usage lines and none of the admin ones.
        assertFalse(has(player, sc("admin")));
        // ? is accepted like help, and op alice sees the admin usage.
        assertTrue(has(run("join alice op", "alice /downs ?"), "[alice] /" + sc("downs give [player] [amount]")));
    }

    @Test
    void tabCompletion() throws Exception {
        start();
        run("join alice op", "join bob");
        // Bob is not op, so only player subcommands are offered.
        assertEquals(List.of("[bob tab] afk, sb, help"), run("tab bob /downs "));
        // For an op the prefix s matches both sb and set.
        assertEquals(List.of("[alice tab] sb, set"), run("tab alice /downs s"));
        assertEquals(List.of("[alice tab] bob"), run("tab alice /downs give b"));
        assertEquals(List.of("[alice tab] 1, 10, 100, 1000"), run("tab alice /downs take bob "));
        // Only tool ids starting with d are offered, in the order they were loaded.
        assertEquals(List.of("[alice tab] diamond_pickaxe, diamond_axe"), run("tab alice /downplugin tool bob d"));
        // A non-op gets no completions for /downplugin.
        assertEquals(List.of("[bob tab] "), run("tab bob /downplugin "));
    }

    @Test
    void downpluginIsForAdmins() throws Exception {
        start();
        assertTrue(has(run("/downplugin"), "[console] /" + sc("downplugin give [player] [amount]")));
        // This denial text has no small caps, so it is the server's own permission message and the
        // command never reaches the plugin.
        assertTrue(has(run("join bob", "bob /downplugin give bob 5"), "[bob] I'm sorry, but you do not have permission"));
        // The refused command left bob's balance at 0.
        assertEquals(0, plugin().economy().get(Bukkit.getPlayerExact("bob").getUniqueId()));
    }

    @Test
    void shopShowsTheFirstGroup() throws Exception {
        start();
        assertTrue(has(run("/downshop"), "[console]", sc("only players")));
        run("join alice", "alice /downshop");
        List<String> view = run("view alice");
        assertEquals("[view alice] " + sc("downs shop"), view.get(0));
        assertTrue(view.contains("[view alice] 0: LIGHT_BLUE_STAINED_GLASS_PANE x1 \" \""));
        assertTrue(view.contains("[view alice] 10: WHITE_STAINED_GLASS_PANE x1 \" \""));
        assertTrue(has(view, "2: SUNFLOWER", "alice" + sc(" has ") + "0"));
        assertTrue(has(view, "4: DIAMOND_PICKAXE", sc("page 1 of 3: ") + "pickaxes"));
        // With 0 coins the shortfall equals the full price of 100.
        assertTrue(has(view, "11: IRON_PICKAXE", sc("price: 100 coins"), sc("you need 100 more coins")));
        assertTrue(has(view, "15: DIAMOND_PICKAXE", sc("mines 50 blocks")));
        assertTrue(has(view, "18: LIGHT_BLUE_STAINED_GLASS_PANE"));
        assertTrue(has(view, "22: BARRIER", sc("close")));
        // Slot 26 leads to the next group, axes, as page 1 of 3.
        assertTrue(has(view, "26: ARROW", sc("on to ") + "axes"));
    }

    @Test
    void shopClicksTurnPagesBuyAndClose() throws Exception {
        start();
        // Slot 26 turns to page 2.
        run("join alice", "/downs give alice 600", "alice /downshop", "click alice 26");
        assertTrue(has(run("view alice"), "4: DIAMOND_AXE", sc("page 2 of 3")));
        // Slot 18 turns back to page 1, where slot 11 is the iron pickaxe.
        run("click alice 18");
        assertTrue(has(run("click alice 11"), "[alice]", sc("bought ") + "iron area pickaxe"));
        // 600 - 100 = 500.
        assertEquals(500, plugin().economy().get(Bukkit.getPlayerExact("alice").getUniqueId()));
        assertTrue(has(run("inv alice"), "0: IRON_PICKAXE"));
        // The balance on the sunflower is refreshed after the purchase.
        assertTrue(has(run("view alice"), "2: SUNFLOWER", "500"));
        // Slot 0 is border, and raw slot 27 is past the 27 shop slots (0 to 26), in alice's own
        // inventory; both clicks are cancelled and change nothing.
        run("click alice 0", "click alice 27");
        assertTrue(has(run("view alice"), "0: LIGHT_BLUE_STAINED_GLASS_PANE"));
        assertTrue(has(run("inv alice"), "0: IRON_PICKAXE"));
        // The drag event is fired directly, and ShopListener must cancel it while the shop is
        // open.
        InventoryDragEvent drag = new InventoryDragEvent(Bukkit.getPlayerExact("alice").getOpenInventory());
        Bukkit.getPluginManager().callEvent(drag);
        assertTrue(drag.isCancelled());
        run("click alice 22");
        // Slot 22 closes the shop, leaving no open inventory.
        assertNull(Bukkit.getPlayerExact("alice").getOpenInventory());
    }

    @Test
    void areaToolBreaksTheBoxIntoTheInventory() throws Exception {
        start();
        World world = server.getWorld("world");
        // Alice looks straight down (pitch 90) at the block under her feet; one corner of the 3x3
        // layer is bedrock and the opposite corner dirt.
        run("join alice", "/downs tool alice iron_pickaxe", "move alice 0.5 0 0.5 0 90",
                "fill 1 -1 1 1 -1 1 BEDROCK", "fill -1 -1 -1 -1 -1 -1 DIRT");
        // This listener cancels breaks at x 1, z 0, so one block in the area is protected.
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onBreak(BlockBreakEvent event) {
                if (event.getBlock().getX() == 1 && event.getBlock().getZ() == 0) event.setCancelled(true);
            }
        }, plugin());
        run("break alice 0 -1 0");
        // 9 blocks minus the bedrock, the dirt and the cancelled one leave 6 stone, stacked in
        // slot 1 because the pickaxe is in slot 0.
        assertTrue(has(run("inv alice"), "1: STONE x6"));
        assertEquals(Material.AIR, world.getType(-1, -1, 1));
        assertEquals(Material.BEDROCK, world.getType(1, -1, 1));
        // This pickaxe leaves dirt in place.
        assertEquals(Material.DIRT, world.getType(-1, -1, -1));
        assertEquals(Material.STONE, world.getType(1, -1, 0));
        // The box is one block deep, so the layer below is untouched.
        assertEquals(Material.STONE, world.getType(0, -2, 0));
        // A later listener, such as a region protection, cancels the hit block: nothing is mined.
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler(priority = EventPriority.HIGH)
            public void onBreak(BlockBreakEvent event) {
                if (event.getBlock().getZ() == 5) event.setCancelled(true);
            }
        }, plugin());
        run("move alice 0.5 0 5.5 0 90");
        // When the hit block itself is cancelled the whole area stays.
        assertTrue(has(run("break alice 0 -1 5"), "the break was cancelled"));
        assertTrue(has(run("inv alice"), "1: STONE x6"));
        // The neighbour at z 4 is still stone.
        assertEquals(Material.STONE, world.getType(1, -1, 4));
    }

    @Test
    void timeLimitedToolCountsDownWarnsAndExpires() throws Exception {
        // Iron lasts 3 seconds and diamond 120, so both are timed.
        config("tools.pickaxes.items.iron.self-destruct-seconds", 3,
                "tools.pickaxes.items.diamond.self-destruct-seconds", 120);
        start();
        // Slot 1 is selected while the pickaxe sits in slot 0, so the warning is shown without the
        // tool in hand.
        run("join alice", "/downs tool alice iron_pickaxe", "hold alice 1");
        assertTrue(has(seconds(1), "[alice]", sc("falls apart in ") + "2s"));
        // The expiry follows real time, so the test sleeps as well as ticking.
        Thread.sleep(1100);
        // After the first warning no second one is sent.
        assertFalse(has(seconds(1), sc("falls apart in ")));
        // The lore shows the 1 second that is left.
        assertTrue(has(run("inv alice"), "0: IRON_PICKAXE", sc("falls apart in ") + "1s"));
        Thread.sleep(1100);
        // After 3 real seconds the tool is gone and alice is told.
        assertTrue(has(seconds(1), "[alice]", "iron area pickaxe", sc(" fell apart.")));
        assertFalse(has(run("inv alice"), "IRON_PICKAXE"));
        // One warning per player, also while another timed tool has longer to go.
        run("/downs tool alice diamond_pickaxe", "/downs tool alice iron_pickaxe");
        // Over 3 seconds only one line reaches alice, though both tools are counting down.
        assertEquals(1, count(seconds(3), "[alice]"));
    }

    @Test
    void autosaveWritesChangedBalancesEveryThirtySecondsAtLeast() throws Exception {
        config("settings.autosave-seconds", 10);
        start();
        run("join alice", "/downs give alice 150", "alice /downshop", "click alice 11");
        // At 29 seconds the purchase is still unsaved even though 10 was set, so the interval is
        // raised to 30.
        seconds(29);
        assertTrue(data().contains(": 150"));
        seconds(1);
        // At 30 seconds the 50 left from 150 - 100 is written.
        assertTrue(data().contains(": 50"));
    }
}
