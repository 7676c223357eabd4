// Stand-in for Minecraft 1.20.1: net.minecraft.core.SectionPos.
package net.minecraft.core;
public class SectionPos extends Vec3i {
    SectionPos(int x, int y, int z) { super(x, y, z); }
    public static SectionPos m_123199_(BlockPos p) { return new SectionPos(p.m_123341_() >> 4, p.m_123342_() >> 4, p.m_123343_() >> 4); }
}
