// Stand-in for Minecraft 1.20.1: net.minecraft.client.multiplayer.ClientLevel (client side; m_104804_ ticks its entities).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ClientChunkCache chunkSource = new ClientChunkCache();

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    public ClientChunkCache m_7726_() {
        return chunkSource;
    }

    public Iterable<Entity> m_104735_() {
        return entities;
    }

    public void m_104804_() {
        for (Entity e : new ArrayList<>(entities)) {
            if (e.m_213877_() || e.m_20202_() != null) continue;
            e.f_19854_ = e.m_20185_();
            e.f_19855_ = e.m_20186_();
            e.f_19856_ = e.m_20189_();
            e.f_19859_ = e.m_146908_();
            e.f_19860_ = e.m_146909_();
            e.f_19797_++;
            e.m_8119_();
        }
    }
}
