// Stand-in for Minecraft 1.20.1: net.minecraft.client.multiplayer.ClientChunkCache (no chunk data; records the view centre).
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;

public class ClientChunkCache extends ChunkSource {
    public int viewCenterX;
    public int viewCenterZ;

    public LevelChunk m_62227_(int x, int z, boolean load) {
        return null;
    }

    public void m_104459_(int x, int z) {
        viewCenterX = x;
        viewCenterZ = z;
    }
}
