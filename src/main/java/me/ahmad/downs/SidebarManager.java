package me.ahmad.downs;

import io.papermc.paper.scoreboard.numbers.NumberFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Per-player sidebar scoreboards — configurable, on by default, and individually
 * toggleable:
 *
 *  <ul>
 *    <li>lines are built from a configurable list with placeholders,</li>
 *    <li>identical lines are made unique so they do not collide,</li>
 *    <li>redraws only happen when the content actually changed,</li>
 *    <li>each line's score number is blanked via
 *        {@link NumberFormat#blank()} where the server supports it.</li>
 *  </ul>
 *
 * <p>Objective registration tries several API signatures in turn, and the sidebar
 * disables itself if none of them work.
 */
public final class SidebarManager {

    private static final String OBJECTIVE_ID = "downs_sidebar";
    private static final int MAX_LINES = 15;

    private final DownsPlugin plugin;

    private final Map<UUID, Scoreboard> boards = new HashMap<>();
    /**
     * Last rendered line list per player. It lets refresh skip unchanged content and reset only
     * the entries that went away.
     */
    private final Map<UUID, List<String>> drawn = new HashMap<>();

    /** Disabled permanently if the server does not expose the scoreboard API. */
    private boolean supported = true;

    public SidebarManager(DownsPlugin plugin) {
        this.plugin = plugin;
    }

    public boolean enabledInConfig() { return plugin.getConfig().getBoolean("scoreboard.enabled", true); }

    /** Whether the scoreboard is shown by default to players who never chose. */
    public boolean defaultOn() { return plugin.getConfig().getBoolean("scoreboard.default-on", true); }

    /** True when the player currently wants and can see the sidebar. */
    public boolean isShowing(Player player) {
        return supported && enabledInConfig()
                && !plugin.economy().isSidebarHidden(player.getUniqueId(), !defaultOn());
    }

    /** Flip the sidebar for a player, returning the new visibility state. */
    public boolean toggle(Player player) {
        // isShowing is false whenever the sidebar is unsupported or disabled in config. Toggling
        // then always stores "not hidden" and returns true, and refresh draws nothing.
        boolean nowShowing = !isShowing(player);
        plugin.economy().setSidebarHidden(player.getUniqueId(), !nowShowing);
        if (nowShowing) {
            refresh(player);
        } else {
            hide(player);
        }
        return nowShowing;
    }

    /** Remove a player's board and restore the server main scoreboard. */
    public void hide(Player player) {
        // Dropping both cached entries makes the next refresh build a new board and redraw every
        // line.
        boards.remove(player.getUniqueId());
        drawn.remove(player.getUniqueId());
        try {
            var manager = Bukkit.getScoreboardManager();
            if (manager != null) player.setScoreboard(manager.getMainScoreboard());
        } catch (Throwable ignored) {
            // Nothing to restore to — leave the player on their current board.
        }
    }

    /**
     * Clears cached state only, without touching the player's scoreboard.
     */
    public void forget(UUID uuid) {
        boards.remove(uuid);
        drawn.remove(uuid);
    }

    /**
     * Periodic driver. Only online players who want the sidebar are refreshed.
     */
    public void tick() {
        if (!supported || !enabledInConfig()) return;
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            if (!isShowing(player)) continue;
            refresh(player);
        }
    }

    /**
     * Redraw a single player's board, only if its content changed. The lines that
     * disappeared are reset so removed/renamed lines do not linger.
     */
    public void refresh(Player player) {
        if (!supported || !enabledInConfig()) return;
        UUID uuid = player.getUniqueId();

        List<String> lines = buildLines(player);
        // On a first draw drawn has no entry, so equals(null) is false and drawing proceeds.
        if (lines.equals(drawn.get(uuid))) return;

        Scoreboard board = boards.get(uuid);
        if (board == null) {
            board = createBoard(player);
            // createBoard has already disabled the sidebar for everyone when it returns null.
            if (board == null) return;
            boards.put(uuid, board);
        }

        Objective objective = board.getObjective(OBJECTIVE_ID);
        if (objective == null) {
            boards.remove(uuid);
            return;
        }

        // Reset the diff so stale/renamed lines disappear cleanly.
        for (String old : drawn.getOrDefault(uuid, List.of())) {
            if (!lines.contains(old)) {
                board.resetScores(old);
            }
        }

        // Scores count down from the line count, so the sidebar, which sorts by score highest
        // first, shows lines in configured order. Three lines get 3, 2, 1.
        int score = lines.size();
        for (String line : lines) {
            objective.getScore(line).setScore(score--);
        }

        drawn.put(uuid, lines);
    }

    /** Expand the configured lines with live values, de-duplicated. */
    private List<String> buildLines(Player player) {
        String afkPlaceholder = plugin.afk().isAfk(player)
                ? plugin.getConfig().getString("scoreboard.afk-on", "on")
                : plugin.getConfig().getString("scoreboard.afk-off", "off");

        List<String> configured = plugin.getConfig().getStringList("scoreboard.lines");
        List<String> out = new ArrayList<>(configured.size());
        for (String line : configured) {
            // The sidebar shows at most 15 entries. The cap applies before de-duplication, which
            // adds codes but never lines.
            if (out.size() >= MAX_LINES) break;
            out.add(Text.legacy(plugin.messages().fill(line,
                    "%player%", player.getName(),
                    "%balance%", plugin.economy().get(player.getUniqueId()),
                    "%afk%", afkPlaceholder,
                    "%online%", plugin.getServer().getOnlinePlayers().size())));
        }
        // Scoreboard entries are keyed by their text, so two identical lines would otherwise share
        // a single score row.
        return uniquify(out);
    }

    /**
     * De-duplicate entries so two visually identical lines never collide, by
     * appending reset codes to repeats.
     */
    public static List<String> uniquify(List<String> lines) {
        List<String> out = new ArrayList<>(lines.size());
        Set<String> seen = new HashSet<>();
        for (String line : lines) {
            String unique = line;
            int salt = 0;
            // Repeats get one more §r each until unseen. ["a","a","a"] becomes "a", "a§r",
            // "a§r§r", and ["a§r","a","a"] becomes "a§r", "a", "a§r§r".
            while (!seen.add(unique)) {
                unique = line + "§r".repeat(++salt);
            }
            out.add(unique);
        }
        return out;
    }

    /**
     * Any failure here turns the sidebar off for every player until the plugin reloads. A null
     * return always means disabled.
     */
    private Scoreboard createBoard(Player player) {
        try {
            var manager = Bukkit.getScoreboardManager();
            if (manager == null) {
                disable("the server has no scoreboard manager");
                return null;
            }

            Scoreboard board = manager.getNewScoreboard();
            Objective objective = registerObjective(board, plugin.getConfig().getString("scoreboard.title", "Downs"));
            if (objective == null) {
                disable("no usable registerNewObjective signature");
                return null;
            }
            objective.setDisplaySlot(DisplaySlot.SIDEBAR);

            // Blank out the per-line score numbers so only the text reads.
            hideScoreNumbers(objective);

            // This replaces whatever scoreboard the player was on. hide() puts them back on the
            // main one.
            player.setScoreboard(board);
            return board;
        } catch (Throwable t) {
            // Throwable also covers linkage errors such as NoSuchMethodError from servers lacking
            // these API methods.
            disable(String.valueOf(t));
            return null;
        }
    }

    private void disable(String reason) {
        supported = false;
        plugin.getLogger().warning("Scoreboard disabled — " + reason);
    }

    private void hideScoreNumbers(Objective objective) {
        try {
            // A missing NumberFormat API surfaces as a linkage error caught here. It only logs,
            // and the sidebar stays enabled.
            applyBlankNumberFormat(objective);
        } catch (Throwable absent) {
            plugin.getLogger().info("This server cannot hide scoreboard numbers — leaving them visible.");
        }
    }

    // --- modern code: referenced only when the method above executes -----------

    private void applyBlankNumberFormat(Objective objective) {
        objective.numberFormat(NumberFormat.blank());
    }

    // --- version-spanning objective registration -------------------------------

    /** Tries the richest signature first and narrows down; never throws. */
    private Objective registerObjective(Scoreboard board, String rawTitle) {
        // 1) Adventure component title, no italic.
        try {
            // Order matters: the first signature that succeeds wins. Each failure falls through on
            // the same fresh board, so no objective exists yet.
            return withComponentTitle(board, rawTitle);
        } catch (Throwable ignored) {
            // fall through
        }
        // 2) Criteria + legacy string title.
        try {
            return withCriteriaAndString(board, rawTitle);
        } catch (Throwable ignored) {
            // fall through
        }
        // 3) Legacy all-string signature.
        try {
            return withLegacyStrings(board, rawTitle);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private Objective withComponentTitle(Scoreboard board, String rawTitle) {
        // The <!italic> prefix turns off italics for the title. A null component means MiniMessage
        // is absent, and throwing moves on to the string signatures.
        Component component = Text.component("<!italic>" + plugin.messages().fill(rawTitle));
        if (component == null) throw new IllegalStateException("Adventure unavailable");
        return board.registerNewObjective(OBJECTIVE_ID, Criteria.DUMMY, component);
    }

    private Objective withCriteriaAndString(Scoreboard board, String rawTitle) {
        return board.registerNewObjective(OBJECTIVE_ID, Criteria.DUMMY, Text.legacy(plugin.messages().fill(rawTitle)));
    }

    @SuppressWarnings("deprecation") // intentional legacy fallback
    private Objective withLegacyStrings(Scoreboard board, String rawTitle) {
        // "dummy" is the string form of Criteria.DUMMY.
        return board.registerNewObjective(OBJECTIVE_ID, "dummy", Text.legacy(plugin.messages().fill(rawTitle)));
    }
}
