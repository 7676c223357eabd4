/*
 * Client-side helpers for proximity voice while the local player flies a drone. findFpvMonitor
 * picks the advanced monitor whose tag has Using true and a PilotBodyX key, checking the main hand
 * first and then the offhand. The other methods read that stack's tag to place the listener at the
 * stored body position, and to recognise voice channels that belong to the local player.
 */
package com.example.sbw_ew_addon;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Client-side ears/mouth positions for 3D proximity voice chat. */
@OnlyIn(Dist.CLIENT)
public final class FpvVoiceEarsClient {

    private FpvVoiceEarsClient() {
    }

    /**
     * False when there is no local player, since findFpvMonitor then returns the empty stack.
     */
    public static boolean isLocalFpv() {
        return !findFpvMonitor(Minecraft.m_91087_().f_91074_).m_41619_();
    }

    /** Eye position of the body avatar while FPV drone mode is active. */
    @Nullable
    public static Vec3 getLocalBodyEars() {
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null) {
            return null;
        }
        ItemStack mon = findFpvMonitor(player);
        if (mon.m_41619_()) {
            return null;
        }
        CompoundTag tag = mon.m_41784_();
        if (!tag.m_128441_("PilotBodyX")) {
            return null;
        }
        double x = tag.m_128459_("PilotBodyX");
        // The live player's eye height is added to the stored Y to get ear level.
        double y = tag.m_128459_("PilotBodyY") + player.m_20192_();
        double z = tag.m_128459_("PilotBodyZ");
        return new Vec3(x, y, z);
    }

    @Nullable
    public static UUID getLocalDecoyUuid() {
        ItemStack mon = findFpvMonitor(Minecraft.m_91087_().f_91074_);
        if (mon.m_41619_()) {
            return null;
        }
        CompoundTag tag = mon.m_41784_();
        // Null unless the monitor tag holds a UUID under PilotDecoyUUID.
        return tag.m_128403_("PilotDecoyUUID") ? tag.m_128342_("PilotDecoyUUID") : null;
    }

    /**
     * A channel is the player's own if it matches their UUID, the mouth ID derived from it by
     * FpvVoiceIds, or the active monitor's decoy UUID. A null channel or no local player gives
     * false.
     */
    public static boolean isOwnVoiceChannel(@Nullable UUID channelId) {
        if (channelId == null) {
            return false;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return false;
        }
        UUID self = mc.f_91074_.m_20148_();
        if (channelId.equals(self) || channelId.equals(FpvVoiceIds.bodyMouthChannelId(self))) {
            return true;
        }
        UUID decoy = getLocalDecoyUuid();
        return decoy != null && channelId.equals(decoy);
    }

    private static ItemStack findFpvMonitor(@Nullable Player player) {
        if (player == null) {
            return ItemStack.f_41583_;
        }
        ItemStack main = player.m_21205_();
        if (main.m_41720_() instanceof AdvancedMonitorItem
                && main.m_41784_().m_128471_("Using")
                && main.m_41784_().m_128441_("PilotBodyX")) {
            return main;
        }
        ItemStack off = player.m_21206_();
        if (off.m_41720_() instanceof AdvancedMonitorItem
                && off.m_41784_().m_128471_("Using")
                && off.m_41784_().m_128441_("PilotBodyX")) {
            return off;
        }
        return ItemStack.f_41583_;
    }
}
