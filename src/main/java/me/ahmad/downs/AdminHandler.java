/*
 * Executes the admin subcommands shared by /downs and /downplugin: reloading, changing coin
 * balances and handing out pickaxe tools. Callers pass args with the subcommand in args[0] to
 * handle, and bad or unknown input ends in a message or the usage listing. Coin commands accept
 * online players or offline players seen before, found through resolve, and save the economy after
 * each change. Tool grants need the target online with a free slot. complete supplies tab
 * suggestions for the second and third arguments.
 */
package me.ahmad.downs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Shared admin logic used by both {@code /downs} (for admins) and
 * {@code /downplugin} — reload + coin + tool-granting subcommands.
 */
public final class AdminHandler {

    /**
     * Every name handle accepts, including the pickaxe and give-pickaxe aliases of tool;
     * isAdminSubcommand checks against this list, while subcommands() offers only the five shorter
     * names for completion.
     */
    private static final List<String> SUBCOMMANDS =
            List.of("reload", "give", "take", "set", "tool", "pickaxe", "give-pickaxe");

    private final DownsPlugin plugin;

    public AdminHandler(DownsPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Case-insensitive, so GIVE or Give count as admin subcommands just like give.
     */
    public static boolean isAdminSubcommand(String arg) {
        return SUBCOMMANDS.contains(arg.toLowerCase(Locale.ROOT));
    }

    /**
     * Handles an admin subcommand. {@code args[0]} is the subcommand.
     *
     * @return always true — usage is printed on bad input
     */
    public boolean handle(CommandSender sender, String label, String[] args) {
        Messages msg = plugin.messages();
        // args must hold at least one element; both shown callers return early when it is empty.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "reload" -> {
                plugin.reloadAll();
                msg.send(sender, "reloaded", "%count%", plugin.pickaxes().all().size());
            }
            // Coin commands need both a player and an amount, so give Steve with no amount prints
            // usage.
            case "give", "take", "set" -> {
                if (args.length < 3) {
                    usage(sender, label);
                    return true;
                }
                OfflinePlayer target = resolve(args[1]);
                if (target == null) {
                    msg.send(sender, "unknown-player", "%player%", args[1]);
                    return true;
                }
                long amount;
                try {
                    // Text such as 12abc, or a number beyond the long range, lands in the catch
                    // below.
                    amount = Long.parseLong(args[2]);
                } catch (NumberFormatException e) {
                    msg.send(sender, "invalid-amount");
                    return true;
                }
                // Zero passes this check: give 0 changes nothing and set 0 empties the balance.
                if (amount < 0) {
                    msg.send(sender, "invalid-amount");
                    return true;
                }
                // Falls back to the typed text when the server has no stored name for the player.
                String name = target.getName() == null ? args[1] : target.getName();
                // Null when the target is offline; then only the sender is told. Set never
                // notifies the target either way.
                Player online = target.getPlayer();
                switch (args[0].toLowerCase(Locale.ROOT)) {
                    case "give" -> {
                        plugin.economy().add(target.getUniqueId(), amount);
                        msg.send(sender, "admin-gave", "%amount%", amount, "%player%", name);
                        if (online != null) {
                            msg.send(online, "coins-received", "%amount%", amount);
                        }
                    }
                    case "take" -> {
                        long current = plugin.economy().get(target.getUniqueId());
                        // Floors at zero instead of going negative: a balance of 40 with take 100
                        // becomes 0, while the message still reports 100.
                        plugin.economy().set(target.getUniqueId(), Math.max(0, current - amount));
                        msg.send(sender, "admin-took", "%amount%", amount, "%player%", name);
                        if (online != null) {
                            msg.send(online, "coins-removed", "%amount%", amount);
                        }
                    }
                    // Only set reaches this branch, since the outer case admits just give, take
                    // and set.
                    default -> {
                        plugin.economy().set(target.getUniqueId(), amount);
                        msg.send(sender, "admin-set", "%amount%", amount, "%player%", name);
                    }
                }
                // Runs once after any of the three balance changes.
                plugin.economy().save(true);
            }
            case "tool", "pickaxe", "give-pickaxe" -> {
                if (args.length < 3) {
                    usage(sender, label);
                    return true;
                }
                // Unlike the coin commands, this needs an exact online name, because the item goes
                // straight into a live inventory.
                Player target = Bukkit.getPlayerExact(args[1]);
                if (target == null) {
                    msg.send(sender, "unknown-player", "%player%", args[1]);
                    return true;
                }
                PickaxeDef def = plugin.pickaxes().byId(args[2]);
                if (def == null) {
                    // Lists every valid pickaxe id so the admin can retry.
                    msg.sendText(sender, "<#FF9AA2>unknown tool. try: "
                            + String.join(", ", plugin.pickaxes().ids()));
                    return true;
                }
                // firstEmpty returns -1 when no slot is free, so a full inventory gets a refusal
                // and addItem is never called.
                if (target.getInventory().firstEmpty() == -1) {
                    msg.send(sender, "purchase-no-space");
                    return true;
                }
                target.getInventory().addItem(plugin.pickaxes().create(def));
                msg.send(sender, "admin-gave-pickaxe",
                        "%item%", def.displayName(), "%player%", target.getName());
            }
            default -> usage(sender, label);
        }
        return true;
    }

    public void usage(CommandSender sender, String label) {
        Messages msg = plugin.messages();
        msg.sendText(sender, "<gradient:#2E9BE8:#B8E4FF><bold>ᴅᴏᴡɴs</bold></gradient> <#6E8A9C>ᴀᴅᴍɪɴ");
        msg.sendText(sender, "<#8ED0FF>/" + label + " reload <#6E8A9C>— ʀᴇʟᴏᴀᴅ config.yml");
        msg.sendText(sender, "<#8ED0FF>/" + label + " give [player] [amount]");
        msg.sendText(sender, "<#8ED0FF>/" + label + " take [player] [amount]");
        msg.sendText(sender, "<#8ED0FF>/" + label + " set [player] [amount]");
        msg.sendText(sender, "<#8ED0FF>/" + label + " tool [player] ["
                + String.join("|", plugin.pickaxes().ids()) + "]");
    }

    /**
     * Suggests values for the argument being typed. Position two gets online player names (none
     * after reload). Position three gets pickaxe ids for the tool commands or sample amounts
     * otherwise. Example: give St yields online names starting with st, ignoring case. Any other
     * position gets an empty list.
     */
    public List<String> complete(String[] args) {
        List<String> out = new ArrayList<>();
        if (args.length == 2 && !args[0].equalsIgnoreCase("reload")) {
            Bukkit.getOnlinePlayers().forEach(p -> out.add(p.getName()));
        } else if (args.length == 3) {
            if (args[0].equalsIgnoreCase("tool") || args[0].equalsIgnoreCase("pickaxe")
                    || args[0].equalsIgnoreCase("give-pickaxe")) {
                out.addAll(plugin.pickaxes().ids());
            } else {
                out.addAll(List.of("1", "10", "100", "1000"));
            }
        } else {
            return Collections.emptyList();
        }
        String prefix = args[args.length - 1].toLowerCase(Locale.ROOT);
        out.removeIf(s -> !s.toLowerCase(Locale.ROOT).startsWith(prefix));
        return out;
    }

    public static List<String> subcommands() {
        return List.of("reload", "give", "take", "set", "tool");
    }

    /** Resolves a name to an online or known-offline player, or null. */
    static OfflinePlayer resolve(String name) {
        // An exact online match wins first. Otherwise the offline lookup counts only if
        // hasPlayedBefore, so a name never seen on this server gives null.
        Player online = Bukkit.getPlayerExact(name);
        if (online != null) return online;
        OfflinePlayer off = Bukkit.getOfflinePlayer(name);
        return off.hasPlayedBefore() ? off : null;
    }
}
