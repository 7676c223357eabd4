// Stand-in for Minecraft 1.20.1: net.minecraft.world.damagesource.DamageSource.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Holder<DamageType> type;
    @Nullable private final Entity causingEntity, directEntity;

    public DamageSource(Holder<DamageType> type, @Nullable Entity direct, @Nullable Entity causing) {
        this.type = type; this.directEntity = direct; this.causingEntity = causing;
    }
    public DamageSource(Holder<DamageType> type) { this(type, null, null); }

    public DamageType m_269415_() { return type.m_203334_(); }
    /**
     * Reads tags stored on the type itself, where Minecraft asks the type's registry holder.
     */
    public boolean m_269533_(TagKey<DamageType> tag) { return m_269415_().tags.contains(tag); }
    public String m_19385_() { return m_269415_().f_268677_(); }
    @Nullable public Entity m_7639_() { return causingEntity; }
    @Nullable public Entity m_7640_() { return directEntity; }
    @Override public String toString() { return "DamageSource (" + m_19385_() + ")"; }
}
