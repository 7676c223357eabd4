/*
 * Declares the mod's sound events in one deferred register, each under the mod id with the name
 * given. The RegistryObject fields resolve only after SOUNDS is attached to the mod event bus and
 * Forge registration has run; reading them before that fails.
 */
package com.example.sbw_ew_addon;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {
    /**
     * The single register that every sound entry below is added to; it must be attached to the mod
     * event bus for the entries to exist.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, SbwEwAddon.MODID);

    public static final RegistryObject<SoundEvent> BLOCK_TOGGLE = register("block_toggle");
    public static final RegistryObject<SoundEvent> POWER_DEAD = register("power_dead");
    public static final RegistryObject<SoundEvent> TOGGLE_ON = register("toggle_on");
    public static final RegistryObject<SoundEvent> TOGGLE_OFF = register("toggle_off");
    public static final RegistryObject<SoundEvent> JAM_WARNING = register("jam_warning");
    public static final RegistryObject<SoundEvent> SIGNAL_LOST = register("signal_lost");
    public static final RegistryObject<SoundEvent> LINK = register("link");
    public static final RegistryObject<SoundEvent> UNLINK = register("unlink");
    public static final RegistryObject<SoundEvent> STATIC = register("static");
    public static final RegistryObject<SoundEvent> STATIC_SHORT = register("static_short");
    public static final RegistryObject<SoundEvent> UI_CONFIRM = register("ui_confirm");
    public static final RegistryObject<SoundEvent> EMP_FIRE = register("emp_fire");
    public static final RegistryObject<SoundEvent> EMP_SHOCK = register("emp_shock");
    public static final RegistryObject<SoundEvent> EMP_CHARGE = register("emp_charge");

    private ModSounds() {
    }

    /**
     * The name is both the registry path and the sound event location, so it must match an entry
     * in the mod's sound definitions, e.g. "emp_fire" becomes modid:emp_fire.
     */
    private static RegistryObject<SoundEvent> register(String name) {
        return SOUNDS.register(name, () -> SoundEvent.m_262824_(new ResourceLocation(SbwEwAddon.MODID, name)));
    }
}
