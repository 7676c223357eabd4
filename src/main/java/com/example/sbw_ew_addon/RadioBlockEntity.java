/*
 * Holds a radio's frequency, volume and mode, each clamped by RadioModes, plus a one-slot battery
 * inventory. It keeps two server-side registries current. ACTIVE_RADIOS_BY_DIM lists loaded radios
 * per dimension: it fills on load and on every tick and empties on removal. PoweredRadioRegistry
 * gets a settings snapshot for radios that are POWERED and have power. On each server tick, a
 * powered radio either draws getEnergyCost() from the battery and refreshes its snapshot, or,
 * without power, drops out and is switched off. Settings and inventory are saved under the NBT
 * keys Frequency, Volume, Mode and Inventory.
 */
package com.example.sbw_ew_addon;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.ForgeCapabilities;

public class RadioBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Shared by every radio instance, keyed by the level's ResourceKey; both the map and its sets
     * are synchronized wrappers.
     */
    private static final Map<ResourceKey<Level>, Set<BlockPos>> ACTIVE_RADIOS_BY_DIM =
            Collections.synchronizedMap(new HashMap<>());

    public static Set<BlockPos> getActiveRadios(Level level) {
        Set<BlockPos> set = ACTIVE_RADIOS_BY_DIM.get(level.m_46472_());
        // Returns the live set rather than a copy, so later changes show through it; a dimension
        // with no radios gives an empty set.
        return set != null ? set : Collections.emptySet();
    }

    private static void registerActive(Level level, BlockPos pos) {
        // The position stored is pos.m_7949_(), while unregisterActive removes using pos as given;
        // this works because BlockPos equality compares coordinates.
        ACTIVE_RADIOS_BY_DIM.computeIfAbsent(level.m_46472_(),
                k -> Collections.synchronizedSet(new HashSet<>())).add(pos.m_7949_());
    }

    private static void unregisterActive(Level level, BlockPos pos) {
        Set<BlockPos> set = ACTIVE_RADIOS_BY_DIM.get(level.m_46472_());
        if (set != null) {
            set.remove(pos);
            // A set that becomes empty is removed so the dimension leaves the map; the next
            // registerActive creates a fresh one.
            if (set.isEmpty()) {
                ACTIVE_RADIOS_BY_DIM.remove(level.m_46472_());
            }
        }
    }

    /**
     * Any change to the battery slot also marks the entity changed, so swapping batteries is
     * saved.
     */
    public final SimpleContainer inventory = new SimpleContainer(1) {
        @Override
        public void m_6596_() {
            super.m_6596_();
            RadioBlockEntity.this.m_6596_();
        }
    };

    /**
     * These defaults match the fallbacks used by m_142466_ when a key is missing.
     */
    private int frequency = 100;
    private int volume = 100;
    private int mode = 1;

    public RadioBlockEntity(BlockPos pos, BlockState state) {
        super(SbwEwAddon.RADIO_BE.get(), pos, state);
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int freq) {
        this.frequency = RadioModes.clampFreq(freq);
        m_6596_();
        syncPoweredSnapshot();
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int vol) {
        this.volume = RadioModes.clampVolume(vol);
        m_6596_();
        syncPoweredSnapshot();
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = RadioModes.clampMode(mode);
        m_6596_();
        syncPoweredSnapshot();
    }

    private void syncPoweredSnapshot() {
        if (f_58857_ == null || f_58857_.f_46443_) return;
        // Only a radio that is on and powered is pushed; changing a setting while it is off leaves
        // the registry untouched.
        if (m_58900_().m_61143_(RadioBlock.POWERED) && hasPower()) {
            PoweredRadioRegistry.put(f_58857_, f_58858_, frequency, volume, mode);
        }
    }

    public int getEnergyCost() {
        return RadioModes.energyCostPerTick(mode);
    }

    public boolean hasPower() {
        // A nearby creative-mode player powers the radio without a battery
        if (f_58857_ instanceof ServerLevel serverLevel) {
            for (ServerPlayer p : serverLevel.m_6907_()) {
                if (p.m_150110_().f_35937_
                        && p.m_20275_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5,
                                f_58858_.m_123343_() + 0.5) <= 64.0) {
                    return true;
                }
            }
        }
        ItemStack battery = inventory.m_8020_(0);
        if (battery.m_41619_()) return false;
        // The battery must hold at least one tick's cost: if getEnergyCost() is 5 and 4 is stored,
        // the result is false. An item without the energy capability also gives false.
        return battery.getCapability(ForgeCapabilities.ENERGY)
                .map(energy -> energy.getEnergyStored() >= getEnergyCost())
                .orElse(false);
    }

    public void consumeEnergy() {
        ItemStack battery = inventory.m_8020_(0);
        if (!battery.m_41619_()) {
            // Passing false performs a real extraction; m_6596_ runs whenever a battery is
            // present, even if it has no energy capability.
            battery.getCapability(ForgeCapabilities.ENERGY).ifPresent(energy ->
                    energy.extractEnergy(getEnergyCost(), false));
            m_6596_();
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Missing keys fall back to the defaults, and stored values outside the allowed range are
        // clamped.
        this.frequency = RadioModes.clampFreq(tag.m_128441_("Frequency") ? tag.m_128451_("Frequency") : 100);
        this.volume = RadioModes.clampVolume(tag.m_128441_("Volume") ? tag.m_128451_("Volume") : 100);
        this.mode = RadioModes.clampMode(tag.m_128441_("Mode") ? tag.m_128451_("Mode") : 1);
        if (tag.m_128441_("Inventory")) {
            // Without an Inventory key, the slot keeps whatever it already holds.
            inventory.m_7797_(tag.m_128437_("Inventory", Tag.f_178203_));
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("Frequency", frequency);
        tag.m_128405_("Volume", volume);
        tag.m_128405_("Mode", mode);
        tag.m_128365_("Inventory", inventory.m_7927_());
    }

    @Override
    public Component m_5446_() {
        // The display name is a translatable component built from the block's m_7705_ key.
        return Component.m_237115_(m_58900_().m_60734_().m_7705_());
    }

    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory playerInv, Player player) {
        return new RadioMenu(id, playerInv, this);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            // Only the server registers the radio; the client never fills ACTIVE_RADIOS_BY_DIM.
            registerActive(f_58857_, f_58858_);
        }
    }

    @Override
    public void m_7651_() {
        super.m_7651_();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            // The radio leaves both registries so that no stale powered entry outlives the block
            // entity.
            unregisterActive(f_58857_, f_58858_);
            PoweredRadioRegistry.remove(f_58857_, f_58858_);
        }
    }

    public static void tick(Level level, BlockPos pos, BlockState state, RadioBlockEntity entity) {
        if (level.f_46443_) return;
        // Adding to the set every tick is harmless because sets ignore duplicates, and it puts
        // back a radio whose onLoad registration was missed.
        registerActive(level, pos);

        if (!state.m_61143_(RadioBlock.POWERED)) {
            // An unpowered radio is removed on every tick, which clears any entry left from when
            // it was on.
            PoweredRadioRegistry.remove(level, pos);
            return;
        }

        if (entity.hasPower()) {
            entity.consumeEnergy();
            PoweredRadioRegistry.put(level, pos, entity.getFrequency(), entity.getVolume(), entity.getMode());
        } else {
            PoweredRadioRegistry.remove(level, pos);
            // Writing POWERED as false makes the next tick take the unpowered branch, so the
            // dead-power sound plays only once.
            level.m_7731_(pos, state.m_61124_(RadioBlock.POWERED, false), 3);
            level.m_5594_(null, pos, ModSounds.POWER_DEAD.get(), SoundSource.BLOCKS, 0.8f, 0.8f);
        }
    }
}
