// Stand-in for SuperbWarfare 0.8.9: com.atsuishio.superbwarfare.item.material.BatteryItem (energy kept in the stack NBT "Energy").
package com.atsuishio.superbwarfare.item.material;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;

public class BatteryItem extends Item {
    public final int maxEnergy;

    public BatteryItem(int maxEnergy, Item.Properties properties) {
        super(properties.m_41487_(1));
        this.maxEnergy = maxEnergy;
    }

    @Override
    public ICapabilityProvider initCapabilities(ItemStack stack, CompoundTag nbt) {
        IEnergyStorage storage = new IEnergyStorage() {
            public int getEnergyStored() { return Math.min(maxEnergy, stack.m_41784_().m_128451_("Energy")); }
            public int getMaxEnergyStored() { return maxEnergy; }
            public boolean canExtract() { return true; }
            public boolean canReceive() { return true; }
            public int receiveEnergy(int amount, boolean simulate) { return move(Math.min(Math.max(0, amount), maxEnergy - getEnergyStored()), simulate); }
            public int extractEnergy(int amount, boolean simulate) { return -move(-Math.min(Math.max(0, amount), getEnergyStored()), simulate); }
            private int move(int delta, boolean simulate) {
                if (!simulate && delta != 0) stack.m_41784_().m_128405_("Energy", getEnergyStored() + delta);
                return delta;
            }
        };
        return new ICapabilityProvider() {
            @Override
            public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
                return cap == ForgeCapabilities.ENERGY ? LazyOptional.of(() -> storage).cast() : LazyOptional.empty();
            }
        };
    }
}
