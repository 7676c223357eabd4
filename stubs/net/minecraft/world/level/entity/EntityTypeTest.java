// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.entity.EntityTypeTest.
package net.minecraft.world.level.entity;

import javax.annotation.Nullable;

public interface EntityTypeTest<B, T extends B> {
    static <B, T extends B> EntityTypeTest<B, T> m_156916_(Class<T> cls) {
        return new EntityTypeTest<>() {
            @Nullable public T m_141992_(B b) { return cls.isInstance(b) ? cls.cast(b) : null; }
            public Class<? extends B> m_142225_() { return cls; }
        };
    }
    @Nullable T m_141992_(B b);
    Class<? extends B> m_142225_();
}
