// Stand-in for SuperbWarfare 0.8.9: com.atsuishio.superbwarfare.init.ModDamageTypes (custom explosion damage, tagged is_explosion).
package com.atsuishio.superbwarfare.init;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;

public class ModDamageTypes {
    public static final DamageType CUSTOM_EXPLOSION = new DamageType("custom_explosion", 0.1F);

    static {
        CUSTOM_EXPLOSION.tags.add(DamageTypeTags.f_268415_);
    }

    /**
     * Ignores access, which the mod uses to look up its registered damage type.
     */
    public static DamageSource causeCustomExplosionDamage(RegistryAccess access, Entity source, Entity attacker) {
        return new DamageSource(Holder.m_205709_(CUSTOM_EXPLOSION), source, attacker);
    }
}
