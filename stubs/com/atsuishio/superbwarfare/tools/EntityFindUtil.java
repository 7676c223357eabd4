// Stand-in for SuperbWarfare 0.8.9: com.atsuishio.superbwarfare.tools.EntityFindUtil (entity lookups by UUID string).
package com.atsuishio.superbwarfare.tools;

import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import java.util.UUID;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityFindUtil {
    private static UUID uuid(String s) {
        try {
            return s == null ? null : UUID.fromString(s);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static Entity findEntity(Level level, String uuidString) {
        UUID id = uuid(uuidString);
        if (id == null || level == null) return null;
        if (level instanceof ServerLevel sl) return sl.m_8791_(id);
        if (level instanceof ClientLevel cl) {
            for (Entity e : cl.m_104735_()) if (id.equals(e.m_20148_())) return e;
        }
        return null;
    }

    public static Player findPlayer(Level level, String uuidString) {
        UUID id = uuid(uuidString);
        return id == null || level == null ? null : level.m_46003_(id);
    }

    public static DroneEntity findDrone(Level level, String uuidString) {
        return findEntity(level, uuidString) instanceof DroneEntity d ? d : null;
    }
}
