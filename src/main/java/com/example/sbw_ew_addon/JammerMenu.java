/*
 * Serves a single container menu for both a placed jammer block and a jammer held in a hand,
 * chosen by isBlock. For the block, slot 0 is the block entity's inventory. For the held item,
 * slot 0 is a one-slot SimpleContainer whose change hook writes the battery back into the stack's
 * BatteryItem tag. Mode and battery energy reach the client through five data slots, which fill
 * clientEnergy and clientMaxEnergy. Mode changes arrive as menu button clicks, and in the handheld
 * case any click that would move the held jammer is ignored.
 */
package com.example.sbw_ew_addon;

import com.atsuishio.superbwarfare.item.material.BatteryItem;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;

public class JammerMenu extends AbstractContainerMenu {

    /**
     * Holds the battery in slot 0: either the block entity's inventory or the copy backed by the
     * stack.
     */
    public final Container container;
    public final Player player;
    /**
     * Chooses where mode, validity and click handling look. blockPos means something only when
     * this is true; hand and itemStack only when it is false.
     */
    public final boolean isBlock;
    public final BlockPos blockPos;
    public final InteractionHand hand;
    public final ItemStack itemStack;
    public final ContainerData data;
    /**
     * Set only by the data-slot setter below, so both stay 0 until synced values arrive.
     */
    public int clientEnergy = 0;
    public int clientMaxEnergy = 0;

    /**
     * Built from the opening buffer, which holds a boolean followed by either a block position or
     * a hand enum, read in that order. Whatever writes the buffer must use the same order.
     */
    public JammerMenu(int windowId, Inventory playerInv, FriendlyByteBuf buf) {
        super(SbwEwAddon.JAMMER_MENU.get(), windowId);
        this.player = playerInv.f_35978_;
        this.isBlock = buf.readBoolean();
        if (this.isBlock) {
            this.blockPos = buf.m_130135_();
            this.hand = InteractionHand.MAIN_HAND;
            this.itemStack = ItemStack.f_41583_;
            // If there is no JammerBlockEntity at that position on this side, a throwaway one-slot
            // container keeps the slot layout valid.
            BlockEntity be = player.m_9236_().m_7702_(blockPos);
            if (be instanceof JammerBlockEntity jammer) {
                this.container = jammer.inventory;
            } else {
                this.container = new SimpleContainer(1);
            }
        } else {
            this.blockPos = BlockPos.f_121853_;
            this.hand = buf.m_130066_(InteractionHand.class);
            // The stack is taken from the player's own hand; only the hand comes from the buffer.
            this.itemStack = player.m_21120_(this.hand);
            SimpleContainer localInv = new SimpleContainer(1) {
                @Override
                public void m_6596_() {
                    // Each slot change rewrites the BatteryItem tag from slot 0, or removes it
                    // when the slot is empty, so the tag follows the slot.
                    super.m_6596_();
                    if (!itemStack.m_41619_()) {
                        CompoundTag tag = itemStack.m_41784_();
                        if (m_8020_(0).m_41619_()) {
                            tag.m_128473_("BatteryItem");
                        } else {
                            tag.m_128365_("BatteryItem", m_8020_(0).m_41739_(new CompoundTag()));
                        }
                    }
                }
            };
            // Fills the slot from the saved battery before the slots are added to the menu.
            if (!itemStack.m_41619_() && itemStack.m_41784_().m_128441_("BatteryItem")) {
                localInv.m_6836_(0, ItemStack.m_41712_(itemStack.m_41784_().m_128469_("BatteryItem")));
            }
            this.container = localInv;
        }
        setupSlots(playerInv);
        this.data = createDataSlots();
        this.m_38884_(data);
    }

    /**
     * Opens the menu for a placed jammer using the block entity's own inventory, so slot changes
     * go straight to the block.
     */
    public JammerMenu(int windowId, Inventory playerInv, JammerBlockEntity jammer) {
        super(SbwEwAddon.JAMMER_MENU.get(), windowId);
        this.player = playerInv.f_35978_;
        this.isBlock = true;
        this.blockPos = jammer.m_58899_();
        this.hand = InteractionHand.MAIN_HAND;
        this.itemStack = ItemStack.f_41583_;
        this.container = jammer.inventory;
        setupSlots(playerInv);
        this.data = createDataSlots();
        this.m_38884_(data);
    }

    /**
     * Handheld opening with the stack passed in directly; it builds the same stack-backed slot as
     * the buffer constructor.
     */
    public JammerMenu(int windowId, Inventory playerInv, InteractionHand hand, ItemStack itemStack) {
        super(SbwEwAddon.JAMMER_MENU.get(), windowId);
        this.player = playerInv.f_35978_;
        this.isBlock = false;
        this.blockPos = BlockPos.f_121853_;
        this.hand = hand;
        this.itemStack = itemStack;
        SimpleContainer localInv = new SimpleContainer(1) {
            @Override
            public void m_6596_() {
                super.m_6596_();
                if (!itemStack.m_41619_()) {
                    CompoundTag tag = itemStack.m_41784_();
                    if (m_8020_(0).m_41619_()) {
                        tag.m_128473_("BatteryItem");
                    } else {
                        tag.m_128365_("BatteryItem", m_8020_(0).m_41739_(new CompoundTag()));
                    }
                }
            }
        };
        if (!itemStack.m_41619_() && itemStack.m_41784_().m_128441_("BatteryItem")) {
            localInv.m_6836_(0, ItemStack.m_41712_(itemStack.m_41784_().m_128469_("BatteryItem")));
        }
        this.container = localInv;
        setupSlots(playerInv);
        this.data = createDataSlots();
        this.m_38884_(data);
    }

    /**
     * When true, slot 0 and shift-clicks accept only BatteryItem stacks. Returning false also lets
     * in any stack with an energy capability.
     */
    public boolean acceptsCompactBatteryOnly() {
        return false;
    }

    private void setupSlots(Inventory playerInv) {
        // The slot order matters for quick-move: menu index 0 is the battery slot, 1 to 27 are the
        // main inventory and 28 to 36 are the hotbar.
        this.m_38897_(new Slot(container, 0, 80, 45) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return acceptsCompactBatteryOnly() ? isCompactBattery(stack) : isBattery(stack);
            }
        });
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 9; ++j) {
                // Player inventory indices 9 to 35 form the three main rows, 18 pixels apart,
                // starting 8 across and 106 down.
                this.m_38897_(new Slot(playerInv, j + i * 9 + 9, 8 + j * 18, 106 + i * 18));
            }
        }
        for (int k = 0; k < 9; ++k) {
            // Hotbar indices 0 to 8 sit in a single row at y 164.
            this.m_38897_(new Slot(playerInv, k, 8 + k * 18, 164));
        }
    }

    // Data slots are synced as 16-bit values, so energy is sent as lower and upper halves.
    private ContainerData createDataSlots() {
        return new ContainerData() {
            @Override
            public int m_6413_(int index) {
                // Index 0 is the mode; 1 and 2 are the lower and upper halves of stored energy; 3
                // and 4 are the same for max energy. Values are read live on each call.
                switch (index) {
                    case 0:
                        return getMode();
                    case 1:
                        // For example, 100000 energy (0x186A0) sends 0x86A0 = 34464 at index 1 and
                        // 1 at index 2.
                        return getLowerShort(getBatteryEnergy());
                    case 2:
                        return getUpperShort(getBatteryEnergy());
                    case 3:
                        return getLowerShort(getBatteryMaxEnergy());
                    case 4:
                        return getUpperShort(getBatteryMaxEnergy());
                    default:
                        return 0;
                }
            }

            @Override
            public void m_8050_(int index, int value) {
                switch (index) {
                    case 0:
                        // Writes the mode through setMode, to whichever block entity or held stack
                        // this side sees.
                        setMode(value);
                        break;
                    case 1:
                        // Each half is merged with the other half already held, so indices 1 and 2
                        // can arrive in either order: 34464 then 1 gives (1 << 16) | 34464 =
                        // 100000.
                        clientEnergy = combineShorts(value, getUpperShort(clientEnergy));
                        break;
                    case 2:
                        clientEnergy = combineShorts(getLowerShort(clientEnergy), value);
                        break;
                    case 3:
                        clientMaxEnergy = combineShorts(value, getUpperShort(clientMaxEnergy));
                        break;
                    case 4:
                        clientMaxEnergy = combineShorts(getLowerShort(clientMaxEnergy), value);
                        break;
                }
            }

            @Override
            public int m_6499_() {
                // The count must cover indices 0 to 4 for all five values to be tracked.
                return 5;
            }
        };
    }

    public static boolean isBattery(ItemStack stack) {
        // A BatteryItem, or any non-empty stack that exposes an energy capability, counts as a
        // battery.
        return !stack.m_41619_() && (stack.m_41720_() instanceof BatteryItem || stack.getCapability(ForgeCapabilities.ENERGY).isPresent());
    }

    public static boolean isCompactBattery(ItemStack stack) {
        return !stack.m_41619_() && stack.m_41720_() instanceof BatteryItem;
    }

    /** True when the click would take the item in the hand out of its slot: a click on that slot, or a swap with it. */
    static boolean movesHeldItem(AbstractContainerMenu menu, Player player, InteractionHand hand, int slotId, int button, ClickType clickType) {
        ItemStack held = player.m_21120_(hand);
        if (held.m_41619_()) return false;
        // This is an identity comparison: the slot must hold the very stack in the hand, not just
        // an equal one. The bounds check skips clicks outside the slots, such as negative IDs.
        if (slotId >= 0 && slotId < menu.f_38839_.size() && menu.m_38853_(slotId).m_7993_() == held) return true;
        // For SWAP, button is the player inventory index being swapped with, so a swap that would
        // pull the held stack out of its own index is caught as well.
        return clickType == ClickType.SWAP && player.m_150109_().m_8020_(button) == held;
    }

    public int getBatteryEnergy() {
        ItemStack battery = container.m_8020_(0);
        if (battery.m_41619_()) return 0;
        // A battery without an energy capability reports 0.
        return battery.getCapability(ForgeCapabilities.ENERGY).map(energyCap -> energyCap.getEnergyStored()).orElse(0);
    }

    public int getBatteryMaxEnergy() {
        ItemStack battery = container.m_8020_(0);
        if (battery.m_41619_()) return 0;
        return battery.getCapability(ForgeCapabilities.ENERGY).map(energyCap -> energyCap.getMaxEnergyStored()).orElse(0);
    }

    /**
     * Falls back to mode 1 when the block entity is gone, the hand is empty or the stack has no
     * Mode key.
     */
    public int getMode() {
        if (isBlock) {
            BlockEntity be = player.m_9236_().m_7702_(blockPos);
            if (be instanceof JammerBlockEntity jammer) return jammer.getMode();
        } else {
            // Reads the hand again instead of itemStack, so it follows whatever the player holds
            // now.
            ItemStack stack = player.m_21120_(hand);
            if (!stack.m_41619_()) return stack.m_41784_().m_128441_("Mode") ? stack.m_41784_().m_128451_("Mode") : 1;
        }
        return 1;
    }

    public void setMode(int mode) {
        if (isBlock) {
            BlockEntity be = player.m_9236_().m_7702_(blockPos);
            if (be instanceof JammerBlockEntity jammer) jammer.setMode(mode);
        } else {
            ItemStack stack = player.m_21120_(hand);
            if (!stack.m_41619_()) stack.m_41784_().m_128405_("Mode", mode);
        }
    }

    @Override
    public boolean m_6366_(Player playerIn, int buttonId) {
        // Button IDs 0, 1 and 2 map straight to the mode with the same number; any other ID is
        // refused.
        if (buttonId >= 0 && buttonId <= 2) {
            setMode(buttonId);
            return true;
        }
        return false;
    }

    @Override
    public ItemStack m_7648_(Player playerIn, int index) {
        ItemStack itemstack = ItemStack.f_41583_;
        // On shift-click, slot 0 empties into the player inventory starting from the hotbar end.
        // Other slots send accepted batteries to slot 0, and anything else moves between the main
        // inventory and the hotbar.
        Slot slot = this.f_38839_.get(index);
        if (slot == null || !slot.m_6657_()) return itemstack;
        ItemStack itemstack1 = slot.m_7993_();
        itemstack = itemstack1.m_41777_();
        if (index == 0) {
            // The range end is exclusive, so 1 to 37 covers all 36 player slots.
            if (!this.m_38903_(itemstack1, 1, 37, true)) return ItemStack.f_41583_;
        } else {
            boolean canInsert = acceptsCompactBatteryOnly() ? isCompactBattery(itemstack1) : isBattery(itemstack1);
            if (canInsert) {
                // A battery that doesn't fit in slot 0 stops the move; it doesn't fall back to the
                // other inventory section.
                if (!this.m_38903_(itemstack1, 0, 1, false)) return ItemStack.f_41583_;
            } else if (index < 28) {
                if (!this.m_38903_(itemstack1, 28, 37, false)) return ItemStack.f_41583_;
            } else if (index < 37) {
                if (!this.m_38903_(itemstack1, 1, 28, false)) return ItemStack.f_41583_;
            }
        }
        if (itemstack1.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        // Returning empty when the count is unchanged tells the caller nothing moved, so it stops
        // repeating the quick move.
        if (itemstack1.m_41613_() == itemstack.m_41613_()) return ItemStack.f_41583_;
        slot.m_142406_(playerIn, itemstack1);
        return itemstack;
    }

    @Override
    public boolean m_6875_(Player playerIn) {
        if (isBlock) {
            // The block must still be a JammerBlock and the player within 8 blocks of its centre,
            // since 64 is 8 squared.
            return player.m_9236_().m_8055_(blockPos).m_60734_() instanceof JammerBlock && playerIn.m_20275_(blockPos.m_123341_() + 0.5, blockPos.m_123342_() + 0.5, blockPos.m_123343_() + 0.5) <= 64.0;
        } else {
            ItemStack stack = playerIn.m_21120_(this.hand);
            // A handheld menu stays open only while that hand still holds a JammerItem or a
            // PortableJammerItem.
            return !stack.m_41619_() && (stack.m_41720_() instanceof JammerItem || stack.m_41720_() instanceof PortableJammerItem);
        }
    }

    @Override
    public void m_150399_(int slotId, int button, ClickType clickType, Player playerIn) {
        // handheld: the jammer stays in the hand while its battery slot is open
        if (isBlock || !movesHeldItem(this, playerIn, hand, slotId, button, clickType)) super.m_150399_(slotId, button, clickType, playerIn);
    }

    /**
     * Each half is masked to 0..65535 and combineShorts puts them back together, so any value that
     * fits in 32 bits survives the round trip through the data slots.
     */
    private static int getLowerShort(int value) { return value & 0xFFFF; }
    private static int getUpperShort(int value) { return (value >> 16) & 0xFFFF; }
    private static int combineShorts(int lower, int upper) { return (upper << 16) | (lower & 0xFFFF); }
}
