// Stand-in for Minecraft 1.20.1: net.minecraft.world.damagesource.DamageType.
package net.minecraft.world.damagesource;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.tags.TagKey;

public final class DamageType {
    private final String msgId;
    public final Set<TagKey<DamageType>> tags = new HashSet<>();

    /**
     * Drops exhaustion, which Minecraft keeps.
     */
    public DamageType(String msgId, float exhaustion) { this.msgId = msgId; }
    public String f_268677_() { return msgId; }
}
