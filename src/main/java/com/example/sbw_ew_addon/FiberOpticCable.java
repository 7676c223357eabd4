/*
 * Stores a fiber cable stack and a link mode inside a monitor stack's CompoundTag, and works out
 * where that cable is anchored for a player. get and set read and write the cable under TAG_FIBER,
 * while getLinkMode and setLinkMode keep the mode under TAG_LINK_MODE. isFiberLinkActive needs
 * both fiber mode and a stored cable. maxLengthBlocks turns the stored cable's count into a
 * length. anchorPos picks the anchor from a pilot tag, another carried monitor or the player.
 * findLinkedMonitorWithFiber searches the player's stacks for a monitor linked to a given drone
 * with an active fiber link.
 */
package com.example.sbw_ew_addon;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Fiberkabel på en monitor: tilstand, kabellængde og ankerpunkt (decoy eller krop).
 */
public final class FiberOpticCable {

    public static final String TAG_FIBER = "FiberCableItem";
    public static final String TAG_LINK_MODE = "LinkMode";
    /**
     * Link mode values kept under TAG_LINK_MODE; both getLinkMode and setLinkMode fold any value
     * other than MODE_FIBER into MODE_REMOTE.
     */
    public static final int MODE_REMOTE = 0;
    public static final int MODE_FIBER = 1;
    public static final double MODE_SWITCH_MAX_DIST = 10.0;

    /** Blokke kabellængde pr. kabel i stakken. */
    public static final double BLOCKS_PER_UNIT = 10.0;

    private FiberOpticCable() {
    }

    public static boolean isFiberItem(ItemStack stack) {
        return !stack.m_41619_() && stack.m_41720_() instanceof FiberOpticCableItem;
    }

    /**
     * Rebuilds the cable stack from the nested tag saved under TAG_FIBER. A null or m_41619_
     * monitor, or one without that key, yields ItemStack.f_41583_ rather than null, so callers can
     * chain calls on the result.
     */
    public static ItemStack get(ItemStack monitor) {
        if (monitor == null || monitor.m_41619_()) {
            return ItemStack.f_41583_;
        }
        CompoundTag tag = monitor.m_41784_();
        if (!tag.m_128441_(TAG_FIBER)) {
            return ItemStack.f_41583_;
        }
        return ItemStack.m_41712_(tag.m_128469_(TAG_FIBER));
    }

    /**
     * A null or m_41619_ fiber removes the TAG_FIBER entry instead of storing anything, which
     * makes isConnected false afterwards; a null or m_41619_ monitor is left untouched.
     */
    public static void set(ItemStack monitor, ItemStack fiber) {
        if (monitor == null || monitor.m_41619_()) {
            return;
        }
        CompoundTag tag = monitor.m_41784_();
        if (fiber == null || fiber.m_41619_()) {
            tag.m_128473_(TAG_FIBER);
        } else {
            tag.m_128365_(TAG_FIBER, fiber.m_41739_(new CompoundTag()));
        }
    }

    public static boolean isConnected(ItemStack monitor) {
        return !get(monitor).m_41619_();
    }

    /**
     * A missing key reads as MODE_REMOTE, and so does any stored number other than MODE_FIBER, for
     * example 5.
     */
    public static int getLinkMode(ItemStack monitor) {
        if (monitor == null || monitor.m_41619_()) {
            return MODE_REMOTE;
        }
        CompoundTag tag = monitor.m_41784_();
        if (!tag.m_128441_(TAG_LINK_MODE)) {
            return MODE_REMOTE;
        }
        int m = tag.m_128451_(TAG_LINK_MODE);
        return m == MODE_FIBER ? MODE_FIBER : MODE_REMOTE;
    }

    public static void setLinkMode(ItemStack monitor, int mode) {
        if (monitor == null || monitor.m_41619_()) {
            return;
        }
        // Clamps on write too, so the tag only ever holds 0 or 1 from this method.
        monitor.m_41784_().m_128405_(TAG_LINK_MODE, mode == MODE_FIBER ? MODE_FIBER : MODE_REMOTE);
    }

    public static boolean isFiberMode(ItemStack monitor) {
        return getLinkMode(monitor) == MODE_FIBER;
    }

    /** Fiber-link er aktiv når tilstanden er fiber og et kabel er monteret. */
    public static boolean isFiberLinkActive(ItemStack monitor) {
        return isFiberMode(monitor) && isConnected(monitor);
    }

    /**
     * Length is the stored cable's m_41613_ times BLOCKS_PER_UNIT, so a stack of 3 gives 30.0
     * blocks; no stored cable gives 0.
     */
    public static double maxLengthBlocks(ItemStack monitor) {
        ItemStack f = get(monitor);
        if (f.m_41619_()) {
            return 0;
        }
        return f.m_41613_() * BLOCKS_PER_UNIT;
    }

    /**
     * Picks the anchor in this order: a decoy entity named by PilotDecoyUUID that passes m_6084_,
     * raised by half its m_20206_; the body position from AdvancedDroneChunkLoader.getBodyPos
     * raised by 0.9 when PilotBodyX is present; a body found through another carried monitor; and
     * last the player's own position raised by 0.9.
     */
    public static Vec3 anchorPos(Player player, CompoundTag pilot) {
        if (pilot != null && pilot.m_128403_("PilotDecoyUUID") && player.m_9236_() != null) {
            // On a ServerLevel the decoy is looked up directly by UUID; on any other level e
            // starts out null.
            Entity e = player.m_9236_() instanceof ServerLevel sl
                    ? sl.m_8791_(pilot.m_128342_("PilotDecoyUUID"))
                    : null;
            // When that lookup fails and f_46443_ is set, the entities m_45933_ returns for the
            // player's box grown by 256.0 are scanned for a matching UUID, stopping at the first
            // match.
            if (e == null && player.m_9236_().f_46443_) {
                for (Entity ent : player.m_9236_().m_45933_(player, player.m_20191_().m_82400_(256.0))) {
                    if (ent.m_20148_().equals(pilot.m_128342_("PilotDecoyUUID"))) {
                        e = ent;
                        break;
                    }
                }
            }
            // A decoy that is not found or fails m_6084_ is ignored, so the body fallbacks below
            // take over.
            if (e != null && e.m_6084_()) {
                return e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0);
            }
        }
        // Only the presence of PilotBodyX is checked here before getBodyPos reads the stored
        // position.
        if (pilot != null && pilot.m_128441_("PilotBodyX")) {
            return AdvancedDroneChunkLoader.getBodyPos(player, pilot).m_82520_(0, 0.9, 0);
        }
        Vec3 shared = findSharedOperatorBody(player);
        if (shared != null) {
            return shared;
        }
        return player.m_20182_().m_82520_(0, 0.9, 0);
    }

    /**
     * Samme operatør: find kroppen fra en anden monitor (først sekundær hånd, derefter inventar).
     */
    @Nullable
    private static Vec3 findSharedOperatorBody(Player player) {
        if (player == null) {
            return null;
        }
        ItemStack off = player.m_21206_();
        Vec3 fromOff = fiberAnchorFromMonitor(player, off);
        if (fromOff != null) {
            return fromOff;
        }
        for (ItemStack stack : player.m_150109_().f_35974_) {
            Vec3 body = fiberAnchorFromMonitor(player, stack);
            if (body != null) {
                return body;
            }
        }
        return null;
    }

    @Nullable
    private static Vec3 fiberAnchorFromMonitor(Player player, ItemStack stack) {
        if (stack == null || stack.m_41619_() || !(stack.m_41720_() instanceof AdvancedMonitorItem)) {
            return null;
        }
        CompoundTag t = stack.m_41784_();
        if (t.m_128403_("PilotDecoyUUID") && player.m_9236_() != null) {
            Entity e = player.m_9236_() instanceof ServerLevel sl
                    ? sl.m_8791_(t.m_128342_("PilotDecoyUUID"))
                    : null;
            if (e == null && player.m_9236_().f_46443_) {
                for (Entity ent : player.m_9236_().m_45933_(player, player.m_20191_().m_82400_(256.0))) {
                    if (ent.m_20148_().equals(t.m_128342_("PilotDecoyUUID"))) {
                        e = ent;
                        break;
                    }
                }
            }
            if (e != null && e.m_6084_()) {
                return e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0);
            }
        }
        if (t.m_128441_("PilotBodyX")) {
            return AdvancedDroneChunkLoader.getBodyPos(player, t).m_82520_(0, 0.9, 0);
        }
        return null;
    }

    /**
     * Find en monitor koblet til dronen med aktiv fiber-link (inventar, derefter sekundær hånd).
     */
    @Nullable
    public static ItemStack findLinkedMonitorWithFiber(Player player, String droneUuid) {
        // A null player, or a null or empty droneUuid, returns null at once. Otherwise the first
        // f_35974_ stack that matches wins.
        if (player == null || droneUuid == null || droneUuid.isEmpty()) {
            return null;
        }
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (matchesLinkedFiber(stack, droneUuid)) {
                return stack;
            }
        }
        ItemStack off = player.m_21206_();
        if (matchesLinkedFiber(off, droneUuid)) {
            return off;
        }
        return null;
    }

    /**
     * Matches only an AdvancedMonitorItem whose tag has Linked set to true, a LinkedDrone string
     * equal to droneUuid, and fiber mode with a stored cable.
     */
    private static boolean matchesLinkedFiber(ItemStack stack, String droneUuid) {
        if (!(stack.m_41720_() instanceof AdvancedMonitorItem)) {
            return false;
        }
        CompoundTag tag = stack.m_41784_();
        return tag.m_128471_("Linked")
                && droneUuid.equals(tag.m_128461_("LinkedDrone"))
                && isFiberLinkActive(stack);
    }
}
