// Stand-in for the Paper server and API: a snapshot of a block.
package org.bukkit.block;

public interface BlockState {
}
