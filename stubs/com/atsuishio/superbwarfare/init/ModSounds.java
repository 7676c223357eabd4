// Stand-in for SuperbWarfare 0.8.9: com.atsuishio.superbwarfare.init.ModSounds (the sounds the addon plays).
package com.atsuishio.superbwarfare.init;

import com.atsuishio.superbwarfare.Mod;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModSounds {
    public static final DeferredRegister<SoundEvent> REGISTRY = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, Mod.MODID);
    public static final RegistryObject<SoundEvent> DECOY_RELEASE = sound("decoy_release");
    public static final RegistryObject<SoundEvent> DECOY_RELEASE_FIRST = sound("decoy_release_first");
    public static final RegistryObject<SoundEvent> LOCKED_WARNING = sound("locked_warning");
    public static final RegistryObject<SoundEvent> LOCKING_WARNING = sound("locking_warning");

    private static RegistryObject<SoundEvent> sound(String name) {
        return REGISTRY.register(name, () -> SoundEvent.m_262824_(new ResourceLocation(Mod.MODID, name)));
    }
}
