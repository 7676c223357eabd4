// Stand-in for SuperbWarfare 0.8.9: com.atsuishio.superbwarfare.entity.C4Entity (the c4 charge, here only a body the drone payload names).
package com.atsuishio.superbwarfare.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class C4Entity extends Entity {
    public C4Entity(EntityType<? extends C4Entity> type, Level level) {
        super(type, level);
    }
}
