/*
 * Runs the menu for a held AdvancedMonitorItem. Slot 0 takes a battery and slot 1 a fiber item,
 * followed by the player's 27 main slots and 9 hotbar slots. The constructor fills both slots from
 * the stack's "BatteryItem" tag and from FiberOpticCable.get. Each change to either slot is
 * written back into the held stack's tag by syncSlotsToMonitor, and a last sync runs on close. Six
 * data values carry the display mode, the battery energy and capacity as 16-bit halves, and the
 * link mode. Button ids 0–2, 10, 20 and 21 set the mode, unlink, or switch the link mode.
 */
package com.example.sbw_ew_addon;

import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.item.material.BatteryItem;

import net.minecraft.nbt.CompoundTag;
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

public class AdvancedMonitorMenu extends AbstractContainerMenu {
    /**
     * Two-slot local inventory whose contents syncSlotsToMonitor copies into the tag of the stack
     * in the recorded hand.
     */
    public final Container container;
    public final Player player;
    public final InteractionHand hand;
    /**
     * The held stack when it is an AdvancedMonitorItem, otherwise the constructor argument.
     */
    public final ItemStack itemStack;
    public final ContainerData data;

    /**
     * Rebuilt from two 16-bit halves that arrive separately through data indices 1–4.
     */
    public int clientEnergy = 0;
    public int clientMaxEnergy = 0;

    /**
     * Updated from data index 5 and by link changes; getLinkMode falls back to it when the hand
     * holds no monitor.
     */
    public int clientLinkMode = FiberOpticCable.MODE_REMOTE;

    /**
     * Only the hand is read from the buffer, and ItemStack.f_41583_ is the fallback, so itemStack
     * here comes from the player's hand or is f_41583_.
     */
    public AdvancedMonitorMenu(int windowId, Inventory playerInv, FriendlyByteBuf buf) {
        this(windowId, playerInv, buf.m_130066_(InteractionHand.class), ItemStack.f_41583_);
    }

    public AdvancedMonitorMenu(int windowId, Inventory playerInv, InteractionHand hand, ItemStack itemStack) {
        super(SbwEwAddon.ADVANCED_MONITOR_MENU.get(), windowId);
        this.player = playerInv.f_35978_;
        this.hand = hand;
        ItemStack held = playerInv.f_35978_.m_21120_(hand);
        this.itemStack = held.m_41720_() instanceof AdvancedMonitorItem ? held : itemStack;

        // The m_6596_ override calls syncSlotsToMonitor after the super call, so a reported change
        // to either slot reaches the monitor's tag.
        SimpleContainer localInv = new SimpleContainer(2) {

            public void m_6596_() {
                super.m_6596_();
                AdvancedMonitorMenu.this.syncSlotsToMonitor();
            }
        };
        ItemStack stack = this.itemStack;
        // A missing "BatteryItem" key leaves slot 0 empty.
        if (!stack.m_41619_()) {
            if (stack.m_41784_().m_128441_("BatteryItem")) {
                localInv.m_6836_(0, ItemStack.m_41712_(stack.m_41784_().m_128469_("BatteryItem")));
            }

            // 光纤盘
            ItemStack fiber = FiberOpticCable.get(stack);
            if (!fiber.m_41619_()) localInv.m_6836_(1, fiber);
        }
        // Until this assignment the null check in syncSlotsToMonitor makes it return early, so
        // callbacks fired while filling the slots write nothing back.
        this.container = localInv;
        this.clientLinkMode = FiberOpticCable.getLinkMode(this.itemStack);

        setupSlots(playerInv);

        this.data = createDataSlots();
        m_38884_(this.data);
    }

    /**
     * The order of the m_38897_ calls fixes the menu indices that m_7648_ relies on: 0 battery, 1
     * fiber, 2–28 main inventory (player indices 9–35), 29–37 hotbar.
     */
    private void setupSlots(Inventory playerInv) {
        // 电池槽
        m_38897_(new Slot(this.container, 0, 62, 105) {

            public boolean m_5857_(ItemStack stack) {
                return AdvancedMonitorMenu.isBattery(stack);
            }
        });
        // 光纤槽
        m_38897_(new Slot(this.container, 1, 98, 105) {

            public boolean m_5857_(ItemStack stack) {
                return FiberOpticCable.isFiberItem(stack);
            }


            public int m_6641_() {
                return 64;
            }


            // Also syncs here, so changes made through this slot reach the stack and not only
            // those reported by the container.
            public void m_6654_() {
                super.m_6654_();
                AdvancedMonitorMenu.this.syncSlotsToMonitor();
            }
        });
        // Example: i=1, j=2 gives player index 2+9+9=20 at x 44, y 194.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 9; j++) {
                m_38897_(new Slot(playerInv, j + i * 9 + 9, 8 + j * 18, 176 + i * 18));
            }
        }
        for (int k = 0; k < 9; k++) {
            m_38897_(new Slot(playerInv, k, 8 + k * 18, 234));
        }
    }

    /**
     * Energy and capacity each use two indices, lower half first. Example: 100000 (0x186A0) is
     * sent as 34464 and 1, and combineShorts(34464, 1) gives 65536+34464=100000.
     */
    private ContainerData createDataSlots() {
        return new ContainerData() {

            public int m_6413_(int index) {
                int value;
                switch (index) {
                    case 0:
                        value = AdvancedMonitorMenu.this.getMode();
                        break;
                    case 1:
                        value = AdvancedMonitorMenu.getLowerShort(AdvancedMonitorMenu.this.getBatteryEnergy());
                        break;
                    case 2:
                        value = AdvancedMonitorMenu.getUpperShort(AdvancedMonitorMenu.this.getBatteryEnergy());
                        break;
                    case 3:
                        value = AdvancedMonitorMenu.getLowerShort(AdvancedMonitorMenu.this.getBatteryMaxEnergy());
                        break;
                    case 4:
                        value = AdvancedMonitorMenu.getUpperShort(AdvancedMonitorMenu.this.getBatteryMaxEnergy());
                        break;
                    // 5 = 连线模式（0=遥控，1=光纤）
                    case 5:
                        value = AdvancedMonitorMenu.this.getLinkMode();
                        break;
                    default:
                        value = 0;
                }
                return value;
            }


            // Each half is merged with the other half already stored, so between the two updates
            // clientEnergy can mix a new half with an old one.
            public void m_8050_(int index, int value) {
                try {
                    switch (index) {
                        case 0:
                            // setMode writes only when the hand holds a monitor.
                            AdvancedMonitorMenu.this.setMode(value);
                            break;
                        case 1:
                            AdvancedMonitorMenu.this.clientEnergy = AdvancedMonitorMenu.combineShorts(value, AdvancedMonitorMenu.getUpperShort(AdvancedMonitorMenu.this.clientEnergy));
                            break;
                        case 2:
                            AdvancedMonitorMenu.this.clientEnergy = AdvancedMonitorMenu.combineShorts(AdvancedMonitorMenu.getLowerShort(AdvancedMonitorMenu.this.clientEnergy), value);
                            break;
                        case 3:
                            AdvancedMonitorMenu.this.clientMaxEnergy = AdvancedMonitorMenu.combineShorts(value, AdvancedMonitorMenu.getUpperShort(AdvancedMonitorMenu.this.clientMaxEnergy));
                            break;
                        case 4:
                            AdvancedMonitorMenu.this.clientMaxEnergy = AdvancedMonitorMenu.combineShorts(AdvancedMonitorMenu.getLowerShort(AdvancedMonitorMenu.this.clientMaxEnergy), value);
                            break;
                        case 5:
                            AdvancedMonitorMenu.this.clientLinkMode = value;
                    }
                } catch (Throwable throwable) {}
            }


            public int m_6499_() {
                return 6;
            }
        };
    }


    /**
     * Used by the battery slot and by shift-click routing; a stack passes when it is a BatteryItem
     * or exposes the ENERGY capability.
     */
    public static boolean isBattery(ItemStack stack) {
        return (!stack.m_41619_() && (stack
                .m_41720_() instanceof BatteryItem ||

                stack.getCapability(ForgeCapabilities.ENERGY).isPresent()));
    }

    /**
     * Gives 0 for an empty slot or a stack without the ENERGY capability.
     */
    public int getBatteryEnergy() {
        ItemStack battery = this.container.m_8020_(0);
        if (battery.m_41619_()) return 0;
        return battery.getCapability(ForgeCapabilities.ENERGY)
                .map(IEnergyStorage::getEnergyStored)
                .orElse(0);
    }

    public int getBatteryMaxEnergy() {
        ItemStack battery = this.container.m_8020_(0);
        if (battery.m_41619_()) return 0;
        return battery.getCapability(ForgeCapabilities.ENERGY)
                .map(IEnergyStorage::getMaxEnergyStored)
                .orElse(0);
    }

    /**
     * A missing "Mode", a hand without a monitor, or any exception gives 1. Stored values are
     * clamped to 0..2, so 5 becomes 2 and -3 becomes 0.
     */
    public int getMode() {
        try {
            ItemStack stack = this.player.m_21120_(this.hand);
            if (stack.m_41619_() || !(stack.m_41720_() instanceof AdvancedMonitorItem)) return 1;
            int mode = stack.m_41784_().m_128441_("Mode") ? stack.m_41784_().m_128451_("Mode") : 1;
            return Math.max(0, Math.min(2, mode));
        } catch (Throwable throwable) {

            return 1;
        }
    }

    public int getLinkMode() {
        try {
            ItemStack stack = this.player.m_21120_(this.hand);
            if (!stack.m_41619_() && stack.m_41720_() instanceof AdvancedMonitorItem)
                return FiberOpticCable.getLinkMode(stack);
        } catch (Throwable throwable) {

        }
        return this.clientLinkMode; // 手中不是监视器时，用最近收到的值
    }

    /**
     * Reads "Linked" from whatever is in the hand, with no item-type check.
     */
    public boolean isLinked() {
        try {
            ItemStack stack = this.player.m_21120_(this.hand);
            if (stack.m_41619_()) return false;
            return stack.m_41784_().m_128471_("Linked");
        } catch (Throwable ignored) {
            return false;
        }
    }

    public void setMode(int mode) {
        ItemStack stack = this.player.m_21120_(this.hand);
        if (stack.m_41619_() || !(stack.m_41720_() instanceof AdvancedMonitorItem)) {
            return;
        }
        stack.m_41784_().m_128405_("Mode", Math.max(0, Math.min(2, mode)));
    }


    /**
     * Known ids return true even when nothing changes; other ids, a null player, or an exception
     * return false.
     */
    public boolean m_6366_(Player playerIn, int buttonId) {
        if (playerIn == null) return false;
        try {
            if (buttonId >= 0 && buttonId <= 2) {
                ItemStack stack = playerIn.m_21120_(this.hand);
                if (stack.m_41619_() || !(stack.m_41720_() instanceof AdvancedMonitorItem))
                    return true;

                // In fiber mode the mode buttons are accepted but leave Mode unchanged.
                if (FiberOpticCable.isFiberMode(stack)) return true;
                setMode(buttonId);
                return true;
            }
            if (buttonId == 20 || buttonId == 21)
                return trySetLinkMode(playerIn, (buttonId == 21) ? FiberOpticCable.MODE_FIBER : FiberOpticCable.MODE_REMOTE);
            if (buttonId == 10) {
                if (!isLinked()) return true;
                performSoftUnlink(playerIn);
                return true;
            }
        } catch (Throwable throwable) {

            return false;
        }
        return false;
    }


    /**
     * Each return is true, refusals included, and refusals are reported as red action-bar
     * messages. Both checks apply only to a linked monitor: a live drone farther than
     * MODE_SWITCH_MAX_DIST from the anchor blocks any switch, and switching to fiber also needs
     * FiberOpticCable.isConnected.
     */
    private boolean trySetLinkMode(Player playerIn, int wantMode) {
        ItemStack stack = playerIn.m_21120_(this.hand);
        if (!(stack.m_41720_() instanceof AdvancedMonitorItem)) return true;
        int cur = FiberOpticCable.getLinkMode(stack);
        if (cur == wantMode) return true;   // 无变化


        CompoundTag tag = stack.m_41784_();
        if (tag.m_128471_("Linked")) {
            DroneEntity drone = JammerBlockEntity.findDroneByUuid(playerIn.m_9236_(), tag.m_128461_("LinkedDrone"));
            if (drone != null && drone.m_6084_()) {
                net.minecraft.world.phys.Vec3 anchor = FiberOpticCable.anchorPos(playerIn, tag);
                if (anchor.m_82554_(drone.m_20182_()) > FiberOpticCable.MODE_SWITCH_MAX_DIST) {
                    playerIn.m_5661_(
                            net.minecraft.network.chat.Component.m_237115_("tips.sbw_ew_addon.fiber.mode_too_far")
                                    .m_130940_(net.minecraft.ChatFormatting.RED), true);
                    return true;
                }
            }

            if (wantMode == FiberOpticCable.MODE_FIBER && !FiberOpticCable.isConnected(stack)) {
                playerIn.m_5661_(
                        net.minecraft.network.chat.Component.m_237115_("tips.sbw_ew_addon.fiber.need_spool")
                                .m_130940_(net.minecraft.ChatFormatting.RED), true);
                return true;
            }
        }
        FiberOpticCable.setLinkMode(stack, wantMode);
        this.clientLinkMode = wantMode;

        // Switching to remote resets the display mode to 1, the same default getMode uses.
        if (wantMode == FiberOpticCable.MODE_REMOTE) tag.m_128405_("Mode", 1);

        playerIn.m_5661_(
                net.minecraft.network.chat.Component.m_237115_(wantMode == FiberOpticCable.MODE_FIBER ? "tips.sbw_ew_addon.fiber.mode_fiber" : "tips.sbw_ew_addon.fiber.mode_remote")
                        .m_130940_(net.minecraft.ChatFormatting.AQUA), true);
        return true;
    }


    /**
     * Set while a sync runs, or while performSoftUnlink refills slot 1, so change callbacks fired
     * by those writes don't start a nested sync.
     */
    private boolean syncingSlots = false;

    private void syncSlotsToMonitor() {
        // Returns early before the container exists, during a sync, or when the level's f_46443_
        // flag is set; m_6877_ checks the same flag.
        if (this.container == null || this.syncingSlots || this.player.m_9236_().f_46443_)
            return;
        this.syncingSlots = true;
        try {
            ItemStack stack = this.player.m_21120_(this.hand);
            if (stack.m_41619_() || !(stack.m_41720_() instanceof AdvancedMonitorItem))
                return;
            net.minecraft.nbt.CompoundTag tag = stack.m_41784_();


            ItemStack battery = this.container.m_8020_(0);
            // Removing the key lets the next constructor leave slot 0 empty.
            if (battery.m_41619_()) tag.m_128473_("BatteryItem");
            else tag.m_128365_("BatteryItem", battery.m_41739_(new net.minecraft.nbt.CompoundTag()));

            // 抽出光纤盘前：记下"原本在线接入"
            boolean wasLinked = tag.m_128471_("Linked");
            boolean wasFiberMode = FiberOpticCable.isFiberMode(stack);
            ItemStack fiberBefore = FiberOpticCable.get(stack);

            ItemStack fiberNow = this.container.m_8020_(1);
            // 注意：若不再有光纤盘，不要强行把连线模式改成遥控（遥控模式不需要光纤盘）
            FiberOpticCable.set(stack, fiberNow);

            // 光纤盘从有变无 且 原本就是光纤连接
            if (wasLinked && wasFiberMode && !fiberBefore.m_41619_() && fiberNow.m_41619_()) {
                DroneEntity drone = JammerBlockEntity.findDroneByUuid(this.player.m_9236_(), tag.m_128461_("LinkedDrone"));
                AdvancedMonitorItem.softUnlinkKeepSpool(this.player, stack, drone);
                this.clientLinkMode = FiberOpticCable.MODE_REMOTE;
                this.player.m_5661_(
                        net.minecraft.network.chat.Component.m_237115_("tips.sbw_ew_addon.fiber.removed_unlink")
                                .m_130940_(net.minecraft.ChatFormatting.GOLD), true);

                this.player.m_20194_().m_6937_(new net.minecraft.server.TickTask(0, this.player::m_6915_));
            }
        } finally {
            this.syncingSlots = false;
        }
    }

    /**
     * 软解绑：断开无人机，但光纤盘留在监视器里（不自动掉落）。
     */
    private void performSoftUnlink(Player playerIn) {
        ItemStack stack = playerIn.m_21120_(this.hand);
        if (!(stack.m_41720_() instanceof AdvancedMonitorItem)) return;
        net.minecraft.nbt.CompoundTag tag = stack.m_41784_();
        if (!tag.m_128471_("Linked")) return;

        DroneEntity drone =
                JammerBlockEntity.findDroneByUuid(playerIn.m_9236_(), tag.m_128461_("LinkedDrone"));

        AdvancedMonitorItem.softUnlinkKeepSpool(playerIn, stack, drone);
        this.clientLinkMode = FiberOpticCable.MODE_REMOTE;
        // Slot 1 is refilled with whatever fiber softUnlinkKeepSpool left in the stack, with the
        // guard set so the refill does not sync back.
        this.syncingSlots = true;
        try {
            this.container.m_6836_(1, com.example.sbw_ew_addon.FiberOpticCable.get(stack));
        } finally {
            this.syncingSlots = false;
        }
        playerIn.m_5661_(
                net.minecraft.network.chat.Component.m_237115_("tips.sbw_ew_addon.monitor.soft_unlink")
                        .m_130940_(net.minecraft.ChatFormatting.YELLOW), true);
        playerIn.m_6915_();
    }

    /**
     * Items leave slots 0 and 1 into player slots 2–37, last first. From the player inventory,
     * batteries go to slot 0 and fiber items to slot 1; anything else moves between the main area
     * and the hotbar. A battery that cannot enter slot 0 is not moved elsewhere.
     */
    public ItemStack m_7648_(Player playerIn, int index) {
        ItemStack itemstack = ItemStack.f_41583_;
        Slot slot = m_38853_(index);
        if (slot != null && slot.m_6657_()) {

            ItemStack itemstack1 = slot.m_7993_();
            itemstack = itemstack1.m_41777_();
            // 功能槽
            if (index == 0 || index == 1) {
                // 将功能槽物品放入玩家背包
                if (!m_38903_(itemstack1, 2, 38, true))
                    return ItemStack.f_41583_;
            } else if (isBattery(itemstack1)) {
                // 将电池物品放入电池槽
                if (!m_38903_(itemstack1, 0, 1, false))
                    return ItemStack.f_41583_;
            } else if (FiberOpticCable.isFiberItem(itemstack1)) {
                // 将光纤放入光纤槽
                if (!m_38903_(itemstack1, 1, 2, false))
                    return ItemStack.f_41583_;
            } else if (index < 29) {
                // 背包主区 → 背包快捷栏
                if (!m_38903_(itemstack1, 29, 38, false))
                    return ItemStack.f_41583_;
            } else if (index < 38) {
                // 背包快捷栏 → 背包主区
                if (!m_38903_(itemstack1, 2, 29, false))
                    return ItemStack.f_41583_;
            }
            if (itemstack1.m_41619_()) {
                slot.m_5852_(ItemStack.f_41583_);
            } else {
                slot.m_6654_();
            }
            // An unchanged count means nothing moved, so an empty result is returned.
            if (itemstack1.m_41613_() == itemstack.m_41613_())
                return ItemStack.f_41583_;
            slot.m_142406_(playerIn, itemstack1);
        }
        return itemstack;
    }

    /**
     * The final sync saves both slots into the tag before m_8016_ is called on them.
     */
    public void m_6877_(Player playerIn) {
        if (!playerIn.m_9236_().f_46443_) {
            syncSlotsToMonitor();
            this.container.m_8016_(0);
            this.container.m_8016_(1);
        }
        super.m_6877_(playerIn);
    }

    /**
     * Valid only for the same player object while the recorded hand still holds a monitor.
     */
    public boolean m_6875_(Player playerIn) {
        if (playerIn == null || playerIn != this.player) {
            return false;
        }
        try {
            ItemStack stack = playerIn.m_21120_(this.hand);
            return (!stack.m_41619_() && stack.m_41720_() instanceof AdvancedMonitorItem);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * When JammerMenu.movesHeldItem returns true, the click never reaches the super handler.
     */
    public void m_150399_(int slotId, int button, ClickType clickType, Player playerIn) {
        // 监视器打开期间留在手中
        if (!JammerMenu.movesHeldItem(this, playerIn, this.hand, slotId, button, clickType)) super.m_150399_(slotId, button, clickType, playerIn);
    }

    private static int getLowerShort(int value) {
        return value & 0xFFFF;
    }

    private static int getUpperShort(int value) {
        // The mask after the arithmetic shift keeps the result in 0..65535, so -1 gives 65535.
        return value >> 16 & 0xFFFF;
    }

    private static int combineShorts(int lower, int upper) {
        // Upper is not masked; callers pass values from getUpperShort or the data slot. Example:
        // combineShorts(65535, 65535) gives -1.
        return upper << 16 | lower & 0xFFFF;
    }
}
