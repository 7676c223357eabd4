// Stand-in for Minecraft 1.20.1: net.minecraft.core.particles.ParticleTypes.
package net.minecraft.core.particles;
public class ParticleTypes {
    public static final SimpleParticleType f_123744_ = new SimpleParticleType(), f_123747_ = new SimpleParticleType(), f_123755_ = new SimpleParticleType(),
        f_123762_ = new SimpleParticleType(), f_123777_ = new SimpleParticleType(), f_123810_ = new SimpleParticleType(), f_175830_ = new SimpleParticleType();
}
