/*
 * Serves as the container menu for a radio that is either a placed block or a handheld item,
 * chosen by isBlock when the menu is built. Both modes show one battery slot above the player's
 * inventory and hotbar. An eight-entry ContainerData carries active state, frequency, volume,
 * mode, battery energy and capacity into the client fields, splitting each energy int into two
 * 16-bit halves. Getters and setters go to the block state or block entity at blockPos in block
 * mode, and to NBT on the held radio in handheld mode. In handheld mode the battery is copied into
 * the radio's BatteryItem tag whenever the slot changes and again when the menu closes.
 */
package com.example.sbw_ew_addon;

import java.util.Optional;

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
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;

public class RadioMenu extends AbstractContainerMenu {
    public final Container container;
    public final Player player;
    public final boolean isBlock;
    public final BlockPos blockPos;
    // handheld mode: the hand holding the radio and the stack it was opened with
    public final InteractionHand hand;
    public final ItemStack itemStack;

    /**
     * On the server, values come from the live getters; on the client, synced values land in the
     * client fields below.
     */
    public final ContainerData data;
    public int clientEnergy;
    public int clientMaxEnergy;
    /**
     * Client defaults until the first sync; they match the getters' fallbacks when no radio is
     * found (frequency 100, volume 100, mode 1).
     */
    public int clientFrequency = 100;
    public int clientVolume = 100;
    public int clientMode = 1;
    public boolean clientActive;

    // --- Constructors -------------------------------------------------------------

    /** Client side: the buffer says whether this is a block radio (followed by its position)
     * or a handheld one (followed by the hand). */
    public RadioMenu(int containerId, Inventory playerInv, FriendlyByteBuf data) {
        super(SbwEwAddon.RADIO_MENU.get(), containerId);
        this.player   = playerInv.f_35978_;
        // Read order must match what the server wrote: the boolean first, then either a position
        // or a hand.
        this.isBlock  = data.readBoolean();

        if (isBlock) {
            blockPos  = data.m_130135_();
            hand      = InteractionHand.MAIN_HAND;
            itemStack = ItemStack.f_41583_;
            BlockEntity be = player.m_9236_().m_7702_(blockPos);
            // Without a radio block entity on the client, a throwaway one-slot container keeps the
            // slot layout, so slot indices still line up with the server.
            this.container = be instanceof RadioBlockEntity rbe ? rbe.inventory : new SimpleContainer(1);
        } else {
            blockPos  = BlockPos.f_121853_;
            hand      = data.m_130066_(InteractionHand.class);
            // Takes the hand's stack at open time; liveHandheldStack later prefers the current
            // hand stack while it is still a radio.
            itemStack = player.m_21120_(hand);
            this.container = makeItemContainer(itemStack);
        }

        setupSlots(playerInv);
        this.data = createDataSlots();
        // Registering the data slots makes the menu sync these eight values to the client.
        m_38884_(this.data);
    }

    /** Block mode. State is looked up through the player's level at blockPos in each
     * method. */
    public RadioMenu(int containerId, Inventory playerInv, RadioBlockEntity be) {
        super(SbwEwAddon.RADIO_MENU.get(), containerId);
        this.player   = playerInv.f_35978_;
        this.isBlock  = true;
        this.blockPos = be.m_58899_();
        this.hand     = InteractionHand.MAIN_HAND;
        this.itemStack = ItemStack.f_41583_;
        this.container = be.inventory;

        setupSlots(playerInv);
        data = createDataSlots();
        m_38884_(this.data);
    }

    /** Handheld mode. State is kept in the NBT of the radio held in the given hand. */
    public RadioMenu(int containerId, Inventory playerInv, InteractionHand hand, ItemStack itemStack) {
        super(SbwEwAddon.RADIO_MENU.get(), containerId);
        this.player    = playerInv.f_35978_;
        this.isBlock   = false;
        this.blockPos  = BlockPos.f_121853_;
        this.hand      = hand;
        this.itemStack = itemStack;
        this.container = makeItemContainer(itemStack);

        setupSlots(playerInv);
        data = createDataSlots();
        m_38884_(this.data);
    }

    /**
     * Builds the handheld battery container, seeded from the radio's BatteryItem tag when present.
     * The anonymous subclass hooks the change notification, so each slot change rewrites or
     * removes that tag on the stack captured here, which is the opening stack and not a later hand
     * stack.
     */
    private static SimpleContainer makeItemContainer(ItemStack itemStack) {
        // keep the battery stored in the item's NBT in sync with its slot
        SimpleContainer c = new SimpleContainer(1) {
            @Override
            public void m_6596_() {
                super.m_6596_();
                // An empty radio stack has no tag to update.
                if (itemStack.m_41619_()) return;
                CompoundTag itemTag = itemStack.m_41784_();
                if (m_8020_(0).m_41619_()) itemTag.m_128473_("BatteryItem");
                else itemTag.m_128365_("BatteryItem", m_8020_(0).m_41739_(new CompoundTag()));
            }
        };
        if (!itemStack.m_41619_() && itemStack.m_41784_().m_128441_("BatteryItem")) {
            // Restores the battery last stored in this radio into the slot.
            c.m_6836_(0, ItemStack.m_41712_(itemStack.m_41784_().m_128469_("BatteryItem")));
        }
        return c;
    }

    /**
     * Menu slot 0 is the battery slot, 1–27 the main inventory (player indices 9–35) and 28–36 the
     * hotbar (player indices 0–8); quick-move depends on these ranges.
     */
    private void setupSlots(Inventory playerInv) {
        // battery slot on top, then the player inventory and hotbar
        m_38897_(new Slot(container, 0, 80, 158) {
            @Override public boolean m_5857_(ItemStack s) { return JammerMenu.isBattery(s); }
        });
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                m_38897_(new Slot(playerInv, col + row * 9 + 9, 8 + col * 18, 180 + row * 18));
        for (int col = 0; col < 9; col++)
            m_38897_(new Slot(playerInv, col, 8 + col * 18, 238));
    }

    /**
     * Index map: 0 active flag, 1 frequency, 2 volume, 3 mode, 4/5 low and high 16 bits of stored
     * energy, 6/7 the same for capacity, because menu data sync carries each value as a short.
     */
    private ContainerData createDataSlots() {
        return new ContainerData() {
            @Override public int m_6413_(int i) {
                return switch (i) {
                    case 0 -> isActive() ? 1 : 0;
                    case 1 -> getFrequency();
                    case 2 -> getVolume();
                    case 3 -> getMode();
                    case 4 -> getLowerShort(getBatteryEnergy());
                    case 5 -> getUpperShort(getBatteryEnergy());
                    case 6 -> getLowerShort(getBatteryMaxEnergy());
                    case 7 -> getUpperShort(getBatteryMaxEnergy());
                    default -> 0;
                };
            }

            @Override public void m_8050_(int i, int v) {
                switch (i) {
                    case 0 -> clientActive     = v == 1;
                    case 1 -> clientFrequency  = v;
                    case 2 -> clientVolume     = v;
                    case 3 -> clientMode       = v;
                    // Each index replaces only its own 16 bits, so the halves may arrive in either
                    // order; e.g. energy 100000 is sent as 34464 (low) and 1 (high) and rebuilt as
                    // 1 × 65536 + 34464.
                    case 4 -> clientEnergy     = combineShorts(v, getUpperShort(clientEnergy));
                    case 5 -> clientEnergy     = combineShorts(getLowerShort(clientEnergy), v);
                    case 6 -> clientMaxEnergy  = combineShorts(v, getUpperShort(clientMaxEnergy));
                    case 7 -> clientMaxEnergy  = combineShorts(getLowerShort(clientMaxEnergy), v);
                }
            }

            @Override public int m_6499_() { return 8; }
        };
    }

    // --- State -------------------------------------------------------------------

    public int getBatteryEnergy() {
        // Reads the Forge energy capability of the slot 0 item; 0 when the slot is empty or the
        // item has no energy capability.
        ItemStack battery = container.m_8020_(0);
        if (battery.m_41619_()) return 0;
        return battery.getCapability(ForgeCapabilities.ENERGY)
                .map(IEnergyStorage::getEnergyStored).orElse(0);
    }

    public int getBatteryMaxEnergy() {
        ItemStack battery = container.m_8020_(0);
        if (battery.m_41619_()) return 0;
        return battery.getCapability(ForgeCapabilities.ENERGY)
                .map(IEnergyStorage::getMaxEnergyStored).orElse(0);
    }

    /**
     * Block mode reads POWERED from the block state, so any other block at blockPos counts as
     * inactive; handheld mode reads the Active NBT flag.
     */
    public boolean isActive() {
        if (isBlock) {
            return player.m_9236_().m_8055_(blockPos).m_60734_() instanceof RadioBlock
                    && player.m_9236_().m_8055_(blockPos).m_61143_(RadioBlock.POWERED);
        }
        ItemStack stack = liveHandheldStack();
        return !stack.m_41619_() && RadioModes.isActive(stack);
    }

    public void setActive(boolean active) {
        if (isBlock) {
            BlockState state = player.m_9236_().m_8055_(blockPos);
            if (state.m_60734_() instanceof RadioBlock) {
                // Flag 3 updates neighbours and sends the new state to clients.
                player.m_9236_().m_7731_(blockPos,
                        state.m_61124_(RadioBlock.POWERED, active), 3);
            }
        } else {
            ItemStack stack = liveHandheldStack();
            if (!stack.m_41619_()) stack.m_41784_().m_128379_("Active", active);
        }
    }

    /**
     * Falls back to 100 when neither a radio block entity nor a radio stack is found.
     */
    public int getVolume() {
        if (isBlock) {
            BlockEntity be = player.m_9236_().m_7702_(blockPos);
            return be instanceof RadioBlockEntity rbe ? rbe.getVolume() : 100;
        }
        ItemStack stack = liveHandheldStack();
        return stack.m_41619_() ? 100 : RadioModes.readVolume(stack);
    }

    public void setVolume(int vol) {
        // Clamped once before either path, so block and item both store 0–100.
        vol = RadioModes.clampVolume(vol);
        if (isBlock) {
            BlockEntity be = player.m_9236_().m_7702_(blockPos);
            if (be instanceof RadioBlockEntity rbe) rbe.setVolume(vol);
        } else {
            ItemStack stack = liveHandheldStack();
            if (!stack.m_41619_()) stack.m_41784_().m_128405_("Volume", vol);
        }
    }

    public int getFrequency() {
        if (isBlock) {
            BlockEntity be = player.m_9236_().m_7702_(blockPos);
            return be instanceof RadioBlockEntity rbe ? rbe.getFrequency() : 100;
        }
        ItemStack stack = liveHandheldStack();
        // readFreq clamps to 1–1000 and gives 100 for a missing or non-numeric tag.
        return stack.m_41619_() ? 100 : RadioModes.readFreq(stack);
    }

    public void setFrequency(int freq) {
        freq = RadioModes.clampFreq(freq);
        if (isBlock) {
            BlockEntity be = player.m_9236_().m_7702_(blockPos);
            if (be instanceof RadioBlockEntity rbe) rbe.setFrequency(freq);
        } else {
            ItemStack stack = liveHandheldStack();
            if (!stack.m_41619_()) stack.m_41784_().m_128405_("Frequency", freq);
        }
    }

    /** Handheld only: the stack currently in the hand when it is still a radio,
     * otherwise the stack the menu was opened with. */
    private ItemStack liveHandheldStack() {
        // If the hand now holds something other than a radio, reads and writes go to the stack the
        // menu was opened with.
        ItemStack live = player.m_21120_(hand);
        return !live.m_41619_() && live.m_41720_() instanceof RadioItem ? live : itemStack;
    }

    /** Draws one tick's energy from the battery slot; false when the battery can't pay. */
    public boolean drainActiveTick(int amount) {
        // Block radios are treated as always able to pay, and a non-positive cost succeeds without
        // touching the battery.
        if (isBlock || amount <= 0) return true; // nothing to draw from the slot
        ItemStack battery = container.m_8020_(0);
        if (battery.m_41619_()) return false;
        Optional<IEnergyStorage> cap = battery.getCapability(ForgeCapabilities.ENERGY).resolve();
        if (cap.isEmpty()) return false;
        // Simulating first means energy is extracted only when the full amount is available, never
        // in part; e.g. cost 8 with 5 stored fails and leaves 5.
        if (cap.get().extractEnergy(amount, true) < amount) return false;
        cap.get().extractEnergy(amount, false);
        // put the drained battery back so the change is written to the radio's NBT
        container.m_6836_(0, battery);
        // Firing the change hook rewrites BatteryItem in the radio's NBT.
        container.m_6596_();
        return true;
    }

    /**
     * Defaults to mode 1 when no radio is found.
     */
    public int getMode() {
        if (isBlock) {
            BlockEntity be = player.m_9236_().m_7702_(blockPos);
            return be instanceof RadioBlockEntity rbe ? rbe.getMode() : 1;
        }
        ItemStack stack = liveHandheldStack();
        return stack.m_41619_() ? 1 : RadioModes.readMode(stack);
    }

    public void setMode(int mode) {
        mode = RadioModes.clampMode(mode);
        if (isBlock) {
            BlockEntity be = player.m_9236_().m_7702_(blockPos);
            if (be instanceof RadioBlockEntity rbe) rbe.setMode(mode);
        } else {
            ItemStack stack = liveHandheldStack();
            if (!stack.m_41619_()) stack.m_41784_().m_128405_("Mode", mode);
        }
    }

    @Override
    public boolean m_6366_(Player playerIn, int id) {
        // Button 0 toggles power and buttons 1–3 select modes 0–2 (id minus one); other ids are
        // refused.
        if (id == 0) { setActive(!isActive()); return true; }
        if (id >= 1 && id <= 3) { setMode(id - 1); return true; }
        return false;
    }

    @Override
    public ItemStack m_7648_(Player playerIn, int index) {
        ItemStack itemstack = ItemStack.f_41583_;
        Slot slot = f_38839_.get(index);
        if (slot != null && slot.m_6657_()) {
            ItemStack itemstack1 = slot.m_7993_();
            itemstack = itemstack1.m_41777_();
            if (index == 0) {
                if (!m_38903_(itemstack1, 1, 37, true)) {
                    return ItemStack.f_41583_;
                }
            } else if (JammerMenu.isBattery(itemstack1)) {
                if (!m_38903_(itemstack1, 0, 1, false)) {
                    return ItemStack.f_41583_;
                }
            } else if (index < 28) {
                if (!m_38903_(itemstack1, 28, 37, false)) {
                    return ItemStack.f_41583_;
                }
            } else if (index < 37 && !m_38903_(itemstack1, 1, 28, false)) {
                return ItemStack.f_41583_;
            }

            if (itemstack1.m_41619_()) {
                slot.m_5852_(ItemStack.f_41583_);
            } else {
                slot.m_6654_();
            }

            // An unchanged count means nothing moved, so report empty.
            if (itemstack1.m_41613_() == itemstack.m_41613_()) {
                return ItemStack.f_41583_;
            }

            slot.m_142406_(playerIn, itemstack1);
        }

        return itemstack;
    }

    @Override
    public boolean m_6875_(Player playerIn) {
        // Block mode needs the radio block still at blockPos and the player within 8 blocks of its
        // centre (64 is the squared distance); handheld mode needs a radio in the same hand.
        if (isBlock) {
            return player.m_9236_().m_8055_(blockPos).m_60734_() instanceof RadioBlock &&
                    playerIn.m_20275_(blockPos.m_123341_() + 0.5D, blockPos.m_123342_() + 0.5D,
                            blockPos.m_123343_() + 0.5D) <= 64.0D;
        }
        ItemStack stack = playerIn.m_21120_(hand);
        return !stack.m_41619_() && stack.m_41720_() instanceof RadioItem;
    }

    @Override
    public void m_150399_(int slotId, int button, ClickType clickType, Player playerIn) {
        // handheld: the radio stays in the hand while its battery slot is open
        if (isBlock || !JammerMenu.movesHeldItem(this, playerIn, hand, slotId, button, clickType)) super.m_150399_(slotId, button, clickType, playerIn);
    }

    @Override
    public void m_6877_(Player playerIn) {
        // server, handheld: store the battery in the radio's NBT and empty the slot copy
        if (!isBlock && !playerIn.m_9236_().f_46443_) {
            ItemStack radio = liveHandheldStack();
            if (!radio.m_41619_() && radio.m_41720_() instanceof RadioItem) {
                ItemStack battery = container.m_8020_(0);
                // Clearing the slot leaves the battery held only in the radio's NBT.
                container.m_6836_(0, ItemStack.f_41583_);
                CompoundTag tag = radio.m_41784_();
                // The Active flag is captured before the battery write and put back after, leaving
                // the radio's on/off state as it was.
                boolean wasActive = tag.m_128471_("Active");
                if (battery.m_41619_()) tag.m_128473_("BatteryItem");
                else tag.m_128365_("BatteryItem", battery.m_41739_(new CompoundTag()));
                tag.m_128379_("Active", wasActive);
            }
        }
        super.m_6877_(playerIn);
    }

    /**
     * Split and join the two unsigned 16-bit halves of an int; e.g. combineShorts(0x0001, 0x0002)
     * gives 0x00020001, and the getters recover 1 and 2.
     */
    private static int getLowerShort(int v) { return v & 0xFFFF; }
    private static int getUpperShort(int v) { return (v >> 16) & 0xFFFF; }
    private static int combineShorts(int lower, int upper) { return (upper << 16) | (lower & 0xFFFF); }
}
