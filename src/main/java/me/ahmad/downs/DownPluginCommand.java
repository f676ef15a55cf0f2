/*
 * Routes /downplugin to the shared AdminHandler. With no arguments it prints the admin usage;
 * otherwise it hands the whole argument array to handle. Tab completion filters the short
 * subcommand list by the typed prefix for the first argument and defers later arguments to
 * AdminHandler.complete.
 */
package me.ahmad.downs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * {@code /downplugin} — plugin admin command: reload, coins and tool-granting.
 * Backed by the same {@link AdminHandler} as {@code /downs} admin use.
 */
public final class DownPluginCommand implements CommandExecutor, TabCompleter {

    private final AdminHandler admin;

    public DownPluginCommand(DownsPlugin plugin) {
        this.admin = new AdminHandler(plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command,
                             String label, String[] args) {
        // Guards handle, which reads args[0].
        if (args.length == 0) {
            admin.usage(sender, label);
            return true;
        }
        return admin.handle(sender, label, args);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command,
                                      String label, String[] args) {
        if (args.length == 1) {
            List<String> out = new ArrayList<>(AdminHandler.subcommands());
            String prefix = args[0].toLowerCase(Locale.ROOT);
            out.removeIf(s -> !s.toLowerCase(Locale.ROOT).startsWith(prefix));
            return out;
        }
        return admin.complete(args);
    }
}
