// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.chunk.ChunkSource.
package net.minecraft.world.level.chunk;

import javax.annotation.Nullable;

public abstract class ChunkSource {
    @Nullable public abstract LevelChunk m_62227_(int x, int z, boolean load);
}
