// Stand-in for the Paper server and API: a command.
package org.bukkit.command;

public abstract class Command {
}
