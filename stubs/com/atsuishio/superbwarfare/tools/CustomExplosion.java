// Stand-in for SuperbWarfare 0.8.9: com.atsuishio.superbwarfare.tools.CustomExplosion (radial damage, recorded; blocks kept).
package com.atsuishio.superbwarfare.tools;

import com.atsuishio.superbwarfare.init.ModDamageTypes;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class CustomExplosion {
    public static final List<Builder> RECORD = new ArrayList<>();

    public static class Builder {
        public final Entity source;
        public Entity attacker;
        public Vec3 position;
        public float damage, radius = 1;
        public boolean keepBlock;
        public ParticleTool.ParticleType particleType = ParticleTool.ParticleType.SMALL;

        public Builder(Entity source) {
            this.source = source;
            this.position = source.m_20182_();
        }

        public Builder attacker(Entity attacker) { this.attacker = attacker; return this; }
        public Builder position(Vec3 pos) { this.position = pos; return this; }
        public Builder damage(float damage) { this.damage = damage; return this; }
        public Builder radius(float radius) { this.radius = radius; return this; }
        public Builder keepBlock() { this.keepBlock = true; return this; }
        public Builder withParticleType(ParticleTool.ParticleType type) { this.particleType = type; return this; }

        /**
         * Only entities inside radius take damage, with linear falloff, and blocks are never
         * broken and particleType is never read, whereas the mod's explosion breaks blocks unless
         * keepBlock is set and spawns particles.
         */
        public void explode() {
            if (source.m_9236_().m_5776_()) return;
            RECORD.add(this);
            var dmg = ModDamageTypes.causeCustomExplosionDamage(source.m_9236_().m_9598_(), source, attacker);
            for (Entity e : source.m_9236_().m_6443_(Entity.class, new AABB(position, position).m_82400_(radius), e -> e != source && e.m_6084_())) {
                double d = e.m_20191_().m_82399_().m_82554_(position);
                if (d <= radius) DamageHandler.doDamage(e, dmg, (float) (damage * (1 - d / radius)));
            }
        }
    }
}
