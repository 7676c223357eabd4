// Stand-in for Minecraft 1.20.1: net.minecraft.sounds.SoundEvents.
package net.minecraft.sounds;
import net.minecraft.resources.ResourceLocation;
public class SoundEvents {
    public static final SoundEvent f_11669_ = r("block.anvil.land");
    public static final SoundEvent f_11737_ = r("block.beacon.ambient");
    public static final SoundEvent f_12346_ = r("item.shield.block");
    private static SoundEvent r(String n) { return SoundEvent.m_262824_(new ResourceLocation(n)); }
}
