/*
 * Keeps one session per AFK player, keyed by UUID, holding the spot where AFK began and a seconds
 * counter. toggle starts or ends a session. tick advances each session by one second, drops those
 * whose player is gone or has moved out of range, and pays coins when a counter reaches the
 * interval. load copies the settings.afk config values, clamped to minimums, over the field
 * defaults.
 */
package me.ahmad.downs;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * Tracks AFK players and pays them a small amount of Downs coins on a
 * fixed interval. Players must toggle AFK themselves with /downs afk;
 * moving beyond a small radius ends their session automatically.
 */
public final class AfkManager {

    /**
     * The anchor is fixed when AFK starts and never moves, so small steps add up across a session.
     */
    private static final class Session {
        Location anchor;
        /**
         * Seconds since the last payout, reset to 0 each time coins are paid.
         */
        int secondsElapsed;

        Session(Location anchor) {
            this.anchor = anchor;
            this.secondsElapsed = 0;
        }
    }

    private final DownsPlugin plugin;
    private final Map<UUID, Session> sessions = new HashMap<>();

    private int secondsPerPayout = 30;
    private int coinsPerPayout = 1;
    private boolean cancelOnMove = true;
    private double moveRadius = 1.5;
    private boolean notifyActionBar = true;

    public AfkManager(DownsPlugin plugin) {
        this.plugin = plugin;
    }

    public void load() {
        FileConfiguration cfg = plugin.getConfig();
        // The clamps keep at least one second, one coin and a radius of 0.1 blocks, whatever the
        // config says.
        secondsPerPayout = Math.max(1, cfg.getInt("settings.afk.seconds-per-payout", 30));
        coinsPerPayout = Math.max(1, cfg.getInt("settings.afk.coins-per-payout", 1));
        cancelOnMove = cfg.getBoolean("settings.afk.cancel-on-move", true);
        moveRadius = Math.max(0.1, cfg.getDouble("settings.afk.move-radius", 1.5));
        notifyActionBar = cfg.getBoolean("settings.afk.notify-actionbar", true);
    }

    /** Toggles AFK for the player. Returns {@code true} if now AFK. */
    public boolean toggle(Player player) {
        UUID uuid = player.getUniqueId();
        // A returned session means the player was already AFK, so this call turns it off.
        if (sessions.remove(uuid) != null) {
            plugin.messages().send(player, "afk-disabled");
            player.playSound(player.getLocation(), Sounds.BASS, 1f, 0.8f);
            return false;
        }
        sessions.put(uuid, new Session(player.getLocation()));
        plugin.messages().send(player, "afk-enabled",
                "%amount%", coinsPerPayout, "%seconds%", secondsPerPayout);
        player.playSound(player.getLocation(), Sounds.CHIME, 1f, 1.2f);
        return true;
    }

    public boolean isAfk(Player player) {
        return sessions.containsKey(player.getUniqueId());
    }

    /**
     * Drops a session with no message or sound, unlike toggle.
     */
    public void clear(UUID uuid) {
        sessions.remove(uuid);
    }

    public int afkCount() {
        return sessions.size();
    }

    /** Called once per second by the global ticker. */
    public void tick() {
        if (sessions.isEmpty()) return;
        sessions.entrySet().removeIf(entry -> {
            Player player = plugin.getServer().getPlayer(entry.getKey());
            // Players who are offline or unknown are removed silently.
            if (player == null || !player.isOnline()) return true;
            Session session = entry.getValue();
            if (cancelOnMove && movedTooFar(player, session)) {
                plugin.messages().send(player, "afk-move-cancel");
                player.playSound(player.getLocation(), Sounds.BASS, 1f, 0.8f);
                return true;
            }
            session.secondsElapsed++;
            // With the default 30, the counter reaches 30 on the thirtieth tick, pays, and
            // restarts from 0.
            if (session.secondsElapsed >= secondsPerPayout) {
                session.secondsElapsed = 0;
                pay(player);
            }
            return false;
        });
    }

    private boolean movedTooFar(Player player, Session session) {
        Location now = player.getLocation();
        // A world change counts as moving, and it also keeps distanceSquared from comparing
        // locations in two different worlds.
        if (!now.getWorld().equals(session.anchor.getWorld())) return true;
        // Squared distances avoid a square root: a radius of 1.5 compares against 2.25, so a
        // 1.6-block step (2.56) cancels.
        return now.distanceSquared(session.anchor) > moveRadius * moveRadius;
    }

    private void pay(Player player) {
        plugin.economy().add(player.getUniqueId(), coinsPerPayout);
        if (notifyActionBar) {
            plugin.messages().actionBar(player, "afk-earn",
                    "%amount%", coinsPerPayout,
                    "%balance%", plugin.economy().get(player.getUniqueId()));
        }
        player.playSound(player.getLocation(), Sounds.COIN, 0.4f, 1.8f);
    }
}
