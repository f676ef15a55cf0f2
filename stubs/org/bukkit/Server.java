// Stand-in for the Paper server and API: the host. It loads the plugin that plugin.yml names,
// keeps the online players, worlds, commands and permissions, runs typed commands and tab
// completion, and drives the scheduler one tick at a time. Everything it shows goes to print().
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

/**
 * Runs the plugin that plugin.yml names against in-memory players, worlds, commands and
 * permissions, and every line it shows passes through print into the output list. enable must run
 * before dispatch or tabComplete, because it fills the command table and creates the plugin.
 * Player messages and permission checks call back into this object, so a Player made for one
 * Server always reports to that server. Time only moves when tick is called.
 */
public final class Server {
    private final File root;
    private final PrintStream echo;
    private final List<String> output = new ArrayList<>();
    private final Map<String, Player> online = new LinkedHashMap<>();
    /** Names that have ever joined, kept in usercache.txt like a real server's user cache. */
    private final Set<String> known = new LinkedHashSet<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Map<String, Boolean> granted = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private JavaPlugin plugin;

    private final CommandSender console = new CommandSender() {
        @Override public String getName() { return "CONSOLE"; }
        @Override public void sendMessage(String message) { print("[console] " + plain(message)); }
        @Override public void sendMessage(Component message) { print("[console] " + plain(message)); }
        @Override public boolean hasPermission(String permission) { return true; }
    };

    /** A server whose working directory is {@code root}; lines are also echoed to {@code echo} when given. */
    public Server(File root, PrintStream echo) {
        this.root = root;
        this.echo = echo;
        Bukkit.setServer(this);
        File cache = new File(root, "usercache.txt");
        try {
            if (cache.exists()) known.addAll(Files.readAllLines(cache.toPath()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    /** Legacy text without its section-sign codes. */
    public static String plain(String legacy) {
        return legacy.replaceAll("§.", "");
    }

    /** The UUID an offline-mode server gives a name. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public void print(String line) {
        output.add(line);
        if (echo != null) echo.println(line);
    }

    /** Every line printed so far. */
    public List<String> getOutput() { return output; }

    public Collection<Player> getOnlinePlayers() { return List.copyOf(online.values()); }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ScoreboardManager getScoreboardManager() { return scoreboardManager; }
    public CommandSender getConsoleSender() { return console; }
    public PluginCommand getPluginCommand(String name) { return commands.get(name); }
    public JavaPlugin getPlugin() { return plugin; }

    public Player getPlayerExact(String name) {
        return online.get(name.toLowerCase(Locale.ROOT));
    }

    public Player getPlayer(UUID id) {
        return online.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = getPlayerExact(name);
        if (player != null) return player;
        String knownName = known.stream().filter(name::equalsIgnoreCase).findFirst().orElse(name);
        return new OfflinePlayer() {
            @Override public String getName() { return knownName; }
            @Override public UUID getUniqueId() { return offlineUuid(knownName); }
            @Override public boolean hasPlayedBefore() { return known.contains(knownName); }
            @Override public Player getPlayer() { return null; }
        };
    }

    /** A flat world, made the first time its name is asked for. */
    public World getWorld(String name) {
        // Any name gets a new flat world here, where Bukkit returns null for a world that is not
        // loaded.
        return worlds.computeIfAbsent(name, World::new);
    }

    /** Reads plugin.yml from the classpath, creates its main class with plugins/NAME as data folder, registers its commands and permissions, and enables it. */
    @SuppressWarnings("unchecked")
    public void enable() throws ReflectiveOperationException, IOException {
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = String.valueOf(description.get("name"));
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        declared.forEach((command, info) -> commands.put(command, new PluginCommand(
                String.valueOf(info.getOrDefault("usage", "/" + command)), (String) info.get("permission"))));
        Map<String, Map<String, Object>> permissions = (Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of());
        permissions.forEach((permission, info) -> permissionDefaults.put(permission, String.valueOf(info.getOrDefault("default", "op"))));
        plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main"))).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(root, "plugins/" + name), name);
        plugin.onEnable();
    }

    public void disable() {
        if (plugin != null) plugin.onDisable();
        scheduler.cancelTasks(plugin);
    }

    public void tick() {
        scheduler.tick();
    }

    public Player join(String name, boolean op) {
        if (getPlayerExact(name) != null) throw new IllegalArgumentException(name + " is already online");
        Player player = new Player(this, name, op, new Location(getWorld("world"), 0.5, 0, 0.5, 0, 0));
        online.put(name.toLowerCase(Locale.ROOT), player);
        if (known.add(name)) {
            try {
                Files.write(new File(root, "usercache.txt").toPath(), known);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        print(name + " joined the game");
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.closeInventory();
        online.remove(player.getName().toLowerCase(Locale.ROOT));
        print(player.getName() + " left the game");
    }

    /** Set per player first, then the plugin.yml default (true, false, op, not op), else ops only. */
    public boolean hasPermission(Player player, String permission) {
        Boolean set = granted.get(player.getName().toLowerCase(Locale.ROOT) + " " + permission);
        if (set != null) return set;
        return switch (permissionDefaults.getOrDefault(permission, "op")) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !player.isOp();
            default -> player.isOp();
        };
    }

    public void setPermission(String playerName, String permission, boolean value) {
        granted.put(playerName.toLowerCase(Locale.ROOT) + " " + permission, value);
    }

    /** Runs "/label args…" for the sender, as a server does. */
    public void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().replaceFirst("^/", "").split(" +");
        String label = words[0].toLowerCase(Locale.ROOT);
        PluginCommand command = commands.get(label);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else if (refuses(command, sender)) {
            sender.sendMessage("I'm sorry, but you do not have permission to perform this command.");
        } else if (!command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage(command.getUsage().replace("<command>", label));
        }
    }

    /** A command whose plugin.yml permission the sender lacks is neither run nor completed. */
    private static boolean refuses(PluginCommand command, CommandSender sender) {
        return command.getPermission() != null && !sender.hasPermission(command.getPermission());
    }

    /** The completions for the last word of a partly typed "/label args…". */
    public List<String> tabComplete(CommandSender sender, String partial) {
        String[] words = partial.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        // With no completer, or with only the label typed, this stub gives an empty list; Bukkit
        // would ask the executor if it also completes, fall back to online player names, and
        // complete command names for a bare label.
        if (command == null || words.length < 2 || command.getTabCompleter() == null || refuses(command, sender)) {
            return List.of();
        }
        return command.getTabCompleter().onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
