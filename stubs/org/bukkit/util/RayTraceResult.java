// Stand-in for the Paper server and API: the face of the block a ray hit.
package org.bukkit.util;

import org.bukkit.block.BlockFace;

public final class RayTraceResult {
    private final BlockFace hitBlockFace;

    public RayTraceResult(BlockFace hitBlockFace) {
        this.hitBlockFace = hitBlockFace;
    }

    public BlockFace getHitBlockFace() { return hitBlockFace; }
}
