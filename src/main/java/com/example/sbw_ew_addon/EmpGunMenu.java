/*
 * Container menu for the EMP gun's single battery slot, opened while the gun is held. The battery
 * lives in the gun's "BatteryItem" tag: it is loaded into a one-slot container on open and written
 * back through EmpGunItem.setBattery whenever that container changes. Battery energy and capacity
 * reach the client through four short-sized data slots that are reassembled into clientEnergy and
 * clientMaxEnergy. Clicks that would move the held gun are filtered through JammerMenu.
 */
package com.example.sbw_ew_addon;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;

public class EmpGunMenu extends AbstractContainerMenu {
    /**
     * One-slot container that holds the battery at index 0; its change hook keeps the gun's tag in
     * step.
     */
    public final Container container;
    public final Player player;
    public final InteractionHand hand;
    public final ItemStack itemStack;
    public final ContainerData data;

    /**
     * Client-side copies rebuilt from the data slots; they stay 0 until the first sync.
     */
    public int clientEnergy = 0;
    public int clientMaxEnergy = 0;

    public EmpGunMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        // Client constructor: only the hand comes from the buffer, and the stack is then resolved
        // from that hand.
        this(id, inv, buf.m_130066_(InteractionHand.class), ItemStack.f_41583_);
    }

    public EmpGunMenu(int id, Inventory inv, InteractionHand hand, ItemStack itemStack) {
        super(SbwEwAddon.EMP_GUN_MENU.get(), id);
        this.player = inv.f_35978_;
        this.hand = hand;
        ItemStack stack = inv.f_35978_.m_21120_(hand);
        // The gun in hand wins; the passed stack is used only when the hand no longer holds an
        // EmpGunItem.
        this.itemStack = stack.m_41720_() instanceof EmpGunItem ? stack : itemStack;

        this.container = new SimpleContainer(1) {
            @Override
            public void m_6596_() {
                super.m_6596_();
                // Looks up the gun in the hand again on every change rather than using itemStack,
                // and writes nothing if that hand no longer holds the gun.
                ItemStack current = player.m_21120_(hand);
                if (!current.m_41619_() && current.m_41720_() instanceof EmpGunItem) {
                    EmpGunItem.setBattery(current, m_8020_(0));
                }
            }
        };

        // Restores a previously stored battery from the gun's tag into the slot.
        if (!this.itemStack.m_41619_() && this.itemStack.m_41784_().m_128441_("BatteryItem")) {
            container.m_6836_(0, ItemStack.m_41712_(this.itemStack.m_41784_().m_128469_("BatteryItem")));
        }

        this.m_38897_(new Slot(container, 0, 84, 52) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return JammerMenu.isBattery(stack);
            }
        });

        // Menu index 0 is the battery; 1–27 map to inventory slots 9–35 at y 122; 28–36 map to the
        // hotbar, inventory 0–8, at y 180.
        int startX = 12;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                this.m_38897_(new Slot(inv, col + row * 9 + 9, startX + col * 18, 122 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            this.m_38897_(new Slot(inv, col, startX + col * 18, 180));
        }

        // Energy values are split into 16-bit halves. For example, 100000 (0x186A0) goes out as
        // low 34464 and high 1.
        this.data = createDataSlots();
        m_38884_(data);
    }

    private ContainerData createDataSlots() {
        return new ContainerData() {
            @Override
            public int m_6413_(int slot) {
                return switch (slot) {
                    case 0 -> EmpGunMenu.getLowerShort(getBatteryEnergy());
                    case 1 -> EmpGunMenu.getUpperShort(getBatteryEnergy());
                    case 2 -> EmpGunMenu.getLowerShort(getBatteryMaxEnergy());
                    case 3 -> EmpGunMenu.getUpperShort(getBatteryMaxEnergy());
                    default -> 0;
                };
            }

            @Override
            public void m_8050_(int slot, int value) {
                switch (slot) {
                    // Each update replaces one half and keeps the other from the current value, so
                    // both halves must arrive before the value is whole.
                    case 0 -> EmpGunMenu.this.clientEnergy = EmpGunMenu.combineShorts(value, EmpGunMenu.getUpperShort(EmpGunMenu.this.clientEnergy));
                    case 1 -> EmpGunMenu.this.clientEnergy = EmpGunMenu.combineShorts(EmpGunMenu.getLowerShort(EmpGunMenu.this.clientEnergy), value);
                    case 2 -> EmpGunMenu.this.clientMaxEnergy = EmpGunMenu.combineShorts(value, EmpGunMenu.getUpperShort(EmpGunMenu.this.clientMaxEnergy));
                    case 3 -> EmpGunMenu.this.clientMaxEnergy = EmpGunMenu.combineShorts(EmpGunMenu.getLowerShort(EmpGunMenu.this.clientMaxEnergy), value);
                }
            }

            @Override
            public int m_6499_() {
                return 4;
            }
        };
    }

    public int getBatteryEnergy() {
        ItemStack battery = this.container.m_8020_(0);
        if (battery.m_41619_()) return 0;
        // Reads through the Forge energy capability and falls back to 0 when the battery exposes
        // none.
        return battery.getCapability(ForgeCapabilities.ENERGY).map(IEnergyStorage::getEnergyStored).orElse(0);
    }

    public int getBatteryMaxEnergy() {
        ItemStack battery = this.container.m_8020_(0);
        if (battery.m_41619_()) return 0;
        return battery.getCapability(ForgeCapabilities.ENERGY).map(IEnergyStorage::getMaxEnergyStored).orElse(0);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack itemstack = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (slot != null && slot.m_6657_()) {
            ItemStack moved = slot.m_7993_();
            itemstack = moved.m_41777_();

            // 0: 电池格
            // 1-27: 背包
            // 28-36: 热栏
            if (index == 0) {
                if (!this.m_38903_(moved, 1, 37, true)) return ItemStack.f_41583_;
            } else if (JammerMenu.isBattery(moved)) {
                if (!this.m_38903_(moved, 0, 1, false)) return ItemStack.f_41583_;
            } else if (index < 28) {
                if (!this.m_38903_(moved, 28, 37, false)) return ItemStack.f_41583_;
            } else if (index < 37) {
                if (!this.m_38903_(moved, 1, 28, false)) return ItemStack.f_41583_;
            }

            if (moved.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
            else slot.m_6654_();

            // If the stack did not shrink, nothing was moved, so an empty stack is returned to
            // stop repeated attempts.
            if (moved.m_41613_() == itemstack.m_41613_()) return ItemStack.f_41583_;
            slot.m_142406_(player, moved);
        }
        return itemstack;
    }

    @Override
    public boolean m_6875_(Player player) {
        ItemStack stack = player.m_21120_(hand);
        return !stack.m_41619_() && stack.m_41720_() instanceof EmpGunItem;
    }

    @Override
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        // the gun stays in the hand while its battery slot is open
        if (!JammerMenu.movesHeldItem(this, player, hand, slotId, button, clickType)) super.m_150399_(slotId, button, clickType, player);
    }

    private static int getLowerShort(int value) {
        return value & 0xFFFF;
    }

    private static int getUpperShort(int value) {
        return (value >> 16) & 0xFFFF;
    }

    private static int combineShorts(int low, int high) {
        // The low half is masked, so sign bits from the caller cannot spill into the high half.
        return (high << 16) | (low & 0xFFFF);
    }
}
