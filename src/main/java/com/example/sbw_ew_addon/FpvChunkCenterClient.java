/*
 * Client side of the chunk center packet: apply always records the state in FpvChunkRange and,
 * only when active, recenters the client chunk view through FpvClientChunks.
 */
package com.example.sbw_ew_addon;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class FpvChunkCenterClient {

    private FpvChunkCenterClient() {
    }

    public static void apply(boolean active, int chunkX, int chunkZ, int radius) {
        FpvChunkRange.update(active, chunkX, chunkZ, radius);
        if (active) {
            FpvClientChunks.applyViewCenter(chunkX, chunkZ);
        }
    }
}
