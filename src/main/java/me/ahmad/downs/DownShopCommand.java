/*
 * Opens a newly built shop inventory for the player who runs /downshop, with a sound cue; console
 * and other non-player senders get the players-only message.
 */
package me.ahmad.downs;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** {@code /downshop} — opens the Pickaxe Shop. */
public final class DownShopCommand implements CommandExecutor {

    private final DownsPlugin plugin;

    public DownShopCommand(DownsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command,
                             String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.messages().send(sender, "players-only");
            return true;
        }
        // A new ShopMenu is built for this player on every use.
        player.openInventory(new ShopMenu(plugin, player).getInventory());
        player.playSound(player.getLocation(), Sounds.OPEN_MENU, 0.6f, 1.6f);
        return true;
    }
}
