/*
 * Dispatches /downs in a fixed order. No arguments shows the sender's own balance. Next come the
 * player subcommands afk, sb and help. Then come the admin subcommands from AdminHandler, gated by
 * downs.admin. Finally, any other word is treated as a player name whose balance an admin may
 * view. Because subcommands are matched first, a player named afk, sb, help or after an admin
 * subcommand is never looked up this way.
 */
package me.ahmad.downs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * {@code /downs} — player toggles plus admin subcommands gated by the
 * {@code downs.admin} permission.
 *
 * <pre>
 * Player:  /downs                  show your balance
 *          /downs afk              toggle passive AFK earnings
 *          /downs sb               toggle the server sidebar
 *          /downs help             player help
 * Admin:   /downs reload           reload config.yml
 *          /downs give [p] [amt]   add coins
 *          /downs take [p] [amt]   remove coins
 *          /downs set [p] [amt]    set exact balance
 *          /downs tool [p] [id]    give a pickaxe tool
 * </pre>
 */
public final class DownsCommand implements CommandExecutor, TabCompleter {

    private final DownsPlugin plugin;
    private final AdminHandler admin;

    public DownsCommand(DownsPlugin plugin) {
        this.plugin = plugin;
        this.admin = new AdminHandler(plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command,
                             String label, String[] args) {
        if (args.length == 0) {
            if (sender instanceof Player player) {
                plugin.messages().send(player, "balance",
                        "%balance%", plugin.economy().get(player.getUniqueId()));
            } else {
                plugin.messages().send(sender, "players-only");
            }
            return true;
        }

        // Lowercased once so every case below matches however the word was typed.
        String sub = args[0].toLowerCase(Locale.ROOT);
        switch (sub) {
            case "afk" -> {
                if (!(sender instanceof Player player)) {
                    plugin.messages().send(sender, "players-only");
                    return true;
                }
                plugin.afk().toggle(player);
                return true;
            }
            case "sb", "scoreboard" -> {
                if (!(sender instanceof Player player)) {
                    plugin.messages().send(sender, "players-only");
                    return true;
                }
                // toggle is never called while the sidebar is off in config.
                if (!plugin.sidebar().enabledInConfig()) {
                    plugin.messages().send(player, "sidebar-unavailable");
                    return true;
                }
                // toggle reports the new state, which picks the on or off message.
                boolean nowOn = plugin.sidebar().toggle(player);
                plugin.messages().send(player, nowOn ? "sidebar-on" : "sidebar-off");
                return true;
            }
            case "help", "?" -> {
                help(sender, label);
                return true;
            }
            // Unmatched words fall through to the admin checks below.
            default -> { }
        }

        // Admin subcommands
        if (AdminHandler.isAdminSubcommand(sub)) {
            if (!sender.hasPermission("downs.admin")) {
                plugin.messages().send(sender, "no-permission");
                return true;
            }
            // The typed label is passed on so usage lines show /downs or the alias actually used.
            return admin.handle(sender, label, args);
        }

        // Anything else: admin-use lookup of another player's balance.
        if (!sender.hasPermission("downs.admin")) {
            plugin.messages().send(sender, "no-permission");
            return true;
        }
        // Same lookup as the coin commands: online first, then offline players who have joined
        // before.
        OfflinePlayer target = AdminHandler.resolve(args[0]);
        if (target == null) {
            plugin.messages().send(sender, "unknown-player", "%player%", args[0]);
            return true;
        }
        // Falls back to the typed name when the server holds none.
        plugin.messages().send(sender, "balance-other",
                "%player%", target.getName() == null ? args[0] : target.getName(),
                "%balance%", plugin.economy().get(target.getUniqueId()));
        return true;
    }

    private void help(CommandSender sender, String label) {
        Messages msg = plugin.messages();
        msg.sendText(sender, "<gradient:#2E9BE8:#B8E4FF><bold>ᴅᴏᴡɴs</bold></gradient> <#6E8A9C>ᴄᴏᴍᴍᴀɴᴅs");
        msg.sendText(sender, "<#8ED0FF>/" + label + " <#6E8A9C>— ʏᴏᴜʀ ʙᴀʟᴀɴᴄᴇ");
        msg.sendText(sender, "<#8ED0FF>/" + label + " afk <#6E8A9C>— ᴇᴀʀɴ ᴡʜɪʟᴇ sᴛᴀɴᴅɪɴɢ sᴛɪʟʟ");
        msg.sendText(sender, "<#8ED0FF>/" + label + " sb <#6E8A9C>— sᴄᴏʀᴇʙᴏᴀʀᴅ ᴏɴ / ᴏꜰꜰ");
        msg.sendText(sender, "<#8ED0FF>/downshop <#6E8A9C>— ᴏᴘᴇɴ ᴛʜᴇ ᴘɪᴄᴋᴀxᴇ sʜᴏᴘ");
        // Admins see the admin usage appended to the player help.
        if (sender.hasPermission("downs.admin")) {
            admin.usage(sender, label);
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command,
                                      String label, String[] args) {
        List<String> out = new ArrayList<>();
        // First argument: player subcommands for everyone, plus admin subcommands and online
        // player names for admins, filtered by the typed prefix ignoring case.
        if (args.length == 1) {
            out.add("afk");
            out.add("sb");
            out.add("help");
            if (sender.hasPermission("downs.admin")) {
                out.addAll(AdminHandler.subcommands());
                Bukkit.getOnlinePlayers().forEach(p -> out.add(p.getName()));
            }
            String prefix = args[0].toLowerCase(Locale.ROOT);
            out.removeIf(s -> !s.toLowerCase(Locale.ROOT).startsWith(prefix));
            return out;
        }
        // Later arguments are completed only for admins and only after an admin subcommand, so
        // /downs afk x suggests nothing.
        if (!sender.hasPermission("downs.admin")) return List.of();
        if (AdminHandler.isAdminSubcommand(args[0])) {
            return admin.complete(args);
        }
        return List.of();
    }
}
