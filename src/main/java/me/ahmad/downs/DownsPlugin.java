package me.ahmad.downs;

import java.io.File;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Pickaxes, a custom coin, an AFK earner and a toggleable sidebar.
 * Wires together the {@link Messages} bundle, the
 * {@link EconomyManager}, {@link PickaxeManager}, {@link AfkManager} and
 * {@link SidebarManager}; runs the global ticker (per second) and
 * autosave (default 5 minutes).
 */
public final class DownsPlugin extends JavaPlugin {

    private Messages messages;
    private EconomyManager economy;
    private PickaxeManager pickaxes;
    private AfkManager afk;
    private SidebarManager sidebar;

    /** Parsed {@code settings.blocked-blocks} set. */
    private Set<Material> blockedBlocks;
    /** Parsed {@code settings.breakable-blocks} set. */
    private Set<Material> breakableBlocks;

    /** Global per-second task that drives AFK, pickaxe and sidebar updates. */
    private BukkitTask secondTask;
    private BukkitTask saveTask;

    /**
     * The config schema version this jar expects. When an existing
     * config.yml has an older (or missing) {@code config-version},
     * the file is backed up to {@code config-v<old>-backup.yml} and a
     * fresh bundled default is written in its place.
     */
    private static final int CONFIG_VERSION = 5;

    @Override
    public void onEnable() {
        // This writes the bundled config only when none exists, so the version check below reads
        // the user's file if there is one.
        saveDefaultConfig();
        // Migration runs before any manager is built, so every manager reads the replacement
        // config.
        migrateConfigIfOutdated();
        this.messages = new Messages(this);
        this.economy = new EconomyManager(this);
        this.pickaxes = new PickaxeManager(this);
        this.afk = new AfkManager(this);
        this.sidebar = new SidebarManager(this);

        loadEverything();
        // Balances are loaded once, at enable. reloadAll does not reload them.
        economy.load();

        registerCommands();
        registerListeners();
        startTasks();

        getLogger().info("Enabled — " + pickaxes.all().size() + " pickaxe(s) loaded.");
    }

    @Override
    public void onDisable() {
        // Tasks stop first, then balances are saved once. The null checks cover an enable that
        // failed before these were set.
        if (secondTask != null) secondTask.cancel();
        if (saveTask != null) saveTask.cancel();
        if (economy != null) economy.save(true);
        getLogger().info("Disabled.");
    }

    /**
     * Backs up an outdated config.yml and writes a fresh bundled default
     * when the on-disk file predates {@link #CONFIG_VERSION}. The plugin
     * then runs against the new default for this session — admins can
     * diff with their old backup to re-apply any changes they had made.
     */
    private void migrateConfigIfOutdated() {
        // A missing config-version counts as 1, so a file without the key is always treated as
        // outdated.
        int found = getConfig().getInt("config-version", 1);
        if (found >= CONFIG_VERSION) return;

        File current = new File(getDataFolder(), "config.yml");
        File backup = new File(getDataFolder(), "config-v" + found + "-backup.yml");
        // If the rename fails, the old file stays in place and in use, and nothing is overwritten.
        if (!current.exists() || !current.renameTo(backup)) {
            getLogger().severe("config.yml is outdated but could not be backed up — "
                    + "delete it manually and restart.");
            return;
        }

        // With config.yml renamed away, saveDefaultConfig now writes the bundled default.
        // reloadConfig then replaces the in-memory copy still holding the old values. For example,
        // a v3 file ends up as config-v3-backup.yml.
        saveDefaultConfig();
        reloadConfig();
        getLogger().warning("config.yml was from an older version (v" + found + ").");
        getLogger().warning("It has been saved as " + backup.getName()
                + " and a new config.yml written. Re-apply any changes you had made.");
    }

    private void loadEverything() {
        messages.load();
        pickaxes.load();
        afk.load();

        // These sets are rebuilt on every load, and readers go through the accessors, so a reload
        // swaps in the new sets.
        this.blockedBlocks = MineListener.parseMaterials("blocked-blocks",
                getConfig().getStringList("settings.blocked-blocks"), getLogger());
        this.breakableBlocks = MineListener.parseMaterials("breakable-blocks",
                getConfig().getStringList("settings.breakable-blocks"), getLogger());
    }

    /** Hot-reloads config.yml and refreshes sidebars without restarting. */
    public void reloadAll() {
        // The config is reread before loadEverything so every manager sees the new values.
        reloadConfig();
        loadEverything();
        // Restarting the tasks picks up a changed autosave interval.
        restartTasks();
        for (Player player : getServer().getOnlinePlayers()) {
            // Hide first so a changed sidebar config takes effect.
            sidebar.hide(player);
            if (sidebar.isShowing(player)) sidebar.refresh(player);
        }
    }

    private void registerCommands() {
        // requireNonNull fails the enable with a clear message if the command is missing from
        // plugin.yml.
        PluginCommand shop = Objects.requireNonNull(getCommand("downshop"),
                "'downshop' missing from plugin.yml");
        shop.setExecutor(new DownShopCommand(this));

        DownsCommand downs = new DownsCommand(this);
        PluginCommand downsCmd = Objects.requireNonNull(getCommand("downs"),
                "'downs' missing from plugin.yml");
        downsCmd.setExecutor(downs);
        downsCmd.setTabCompleter(downs);

        DownPluginCommand admin = new DownPluginCommand(this);
        PluginCommand plugCmd = Objects.requireNonNull(getCommand("downplugin"),
                "'downplugin' missing from plugin.yml");
        plugCmd.setExecutor(admin);
        plugCmd.setTabCompleter(admin);
    }

    private void registerListeners() {
        getServer().getPluginManager().registerEvents(new MineListener(this), this);
        getServer().getPluginManager().registerEvents(new ShopListener(this), this);
    }

    /** Per-second service task (AFK + pickaxe + sidebar) plus periodic autosave. */
    private void startTasks() {
        // 20 ticks is one second at the normal 20 TPS. The first run comes after one second, in
        // the order AFK, pickaxes, sidebar.
        secondTask = getServer().getScheduler().runTaskTimer(this, () -> {
            afk.tick();
            pickaxes.tick();
            sidebar.tick();
        }, 20L, 20L);

        // The interval is at least 30 seconds. The default of 300 gives 6000 ticks between saves.
        long saveSecs = Math.max(30, getConfig().getLong("settings.autosave-seconds", 300));
        saveTask = getServer().getScheduler().runTaskTimer(this, () -> economy.save(false),
                saveSecs * 20L, saveSecs * 20L);
    }

    /**
     * Cancelling before starting means a reload never leaves two copies of a timer running.
     */
    private void restartTasks() {
        if (secondTask != null) secondTask.cancel();
        if (saveTask != null) saveTask.cancel();
        startTasks();
    }

    public Messages messages() { return messages; }
    public EconomyManager economy() { return economy; }
    public PickaxeManager pickaxes() { return pickaxes; }
    public AfkManager afk() { return afk; }
    public SidebarManager sidebar() { return sidebar; }
    public Set<Material> blockedBlocks() { return blockedBlocks; }
    public Set<Material> breakableBlocks() { return breakableBlocks; }
}
