// Stand-in for the Paper server and API: the state of a block that holds items (chest, barrel).
package org.bukkit.block;

public interface Container extends BlockState {
}
