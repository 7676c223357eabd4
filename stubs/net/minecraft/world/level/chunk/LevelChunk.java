// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.chunk.LevelChunk.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class LevelChunk {
    private final ChunkPos pos;

    /**
     * The level argument is dropped here.
     */
    public LevelChunk(Level level, ChunkPos pos) { this.pos = pos; }
}
