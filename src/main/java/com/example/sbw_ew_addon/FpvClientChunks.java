/*
 * Client-only wrapper that forwards range state to FpvChunkRange and moves the view center of the
 * client chunk source.
 */
package com.example.sbw_ew_addon;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class FpvClientChunks {

    private FpvClientChunks() {
    }

    public static void update(boolean nowActive, int x, int z, int r) {
        FpvChunkRange.update(nowActive, x, z, r);
    }

    /**
     * Does nothing while f_91073_ is null; otherwise it passes the chunk coordinates to m_104459_
     * on that level's m_7726_.
     */
    public static void applyViewCenter(int x, int z) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null) {
            mc.f_91073_.m_7726_().m_104459_(x, z);
        }
    }

    public static boolean isActive() {
        return FpvChunkRange.isActive();
    }

    public static boolean inFpvRange(int x, int z) {
        return FpvChunkRange.inFpvRange(x, z);
    }
}
