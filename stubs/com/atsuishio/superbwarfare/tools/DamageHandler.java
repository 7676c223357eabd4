// Stand-in for SuperbWarfare 0.8.9: com.atsuishio.superbwarfare.tools.DamageHandler (applies and records damage).
package com.atsuishio.superbwarfare.tools;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

public class DamageHandler {
    public record Hit(Entity target, DamageSource source, float amount) {}

    public static final List<Hit> HITS = new ArrayList<>();

    public static void doDamage(Entity entity, DamageSource source, float damage) {
        if (entity == null) return;
        HITS.add(new Hit(entity, source, damage));
        entity.m_6469_(source, damage);
    }
}
