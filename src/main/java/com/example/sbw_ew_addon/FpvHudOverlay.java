/*
 * Builds the FPV pilot HUD as stacked text lines each frame. render reads the tag of the active
 * advanced monitor and of the active interceptor, and collects coloured translatable lines into
 * one list. It draws them from (6,6), 10 px apart, then draws the link distance and signal under
 * the last line. Threat warnings come from the static FpvThreatHudPacket.Client state and are
 * shown only while that state is fresh for the current world time. The class listens on the mod
 * bus on the client only, and there it adds the overlay.
 */
package com.example.sbw_ew_addon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * FPV pilot HUD: the active monitor's telemetry, EMP lock, threat warnings, drone distance and signal, as text lines
 * while the local player flies FPV.
 */
@Mod.EventBusSubscriber(modid = SbwEwAddon.MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class FpvHudOverlay {
    /**
     * Every HUD translation key is this prefix plus a suffix, e.g. "health" becomes
     * "hud.sbw_ew_addon.fpv.health".
     */
    private static final String KEY = "hud.sbw_ew_addon.fpv.";

    private FpvHudOverlay() {}

    @SubscribeEvent
    public static void register(RegisterGuiOverlaysEvent event) {
        // Registered above all other overlays, so the HUD draws over vanilla elements; the gui,
        // tick and size arguments are not used.
        event.registerAboveAll("fpv_hud", (gui, graphics, partialTick, width, height) -> render(graphics));
    }

    public static void render(GuiGraphics graphics) {
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        // With no local player there is nothing to read, so nothing is drawn.
        if (player == null) return;
        List<Component> lines = new ArrayList<>();
        ItemStack monitor = AdvancedDroneChunkLoader.findActiveAdvancedMonitor(player);
        // World game time is the "now" used to judge whether threat packet data is fresh; it falls
        // back to 0 when no level is loaded.
        if (!monitor.m_41619_()) monitorLines(monitor.m_41784_(), mc.f_91073_ != null ? mc.f_91073_.m_46467_() : 0L, lines);
        ItemStack watch = DroneInterceptorItem.findActive(player);
        if (!watch.m_41619_()) interceptorLines(watch.m_41784_(), lines);
        // Line i is drawn at y = 6 + 10*i, so the third line sits at y = 26.
        for (int i = 0; i < lines.size(); i++) graphics.m_280614_(mc.f_91062_, lines.get(i), 6, 6 + 10 * i, 0xFFFFFF, true);
        // Link lines start right under the list: with four lines they begin at y = 46.
        if (!monitor.m_41619_()) linkLines(graphics, mc.f_91062_, player, monitor, 6 + 10 * lines.size());
    }

    /** Distance to the drone, coloured by the power mode's range or by the cable left on fiber; signal bars on radio. */
    private static void linkLines(GuiGraphics graphics, Font font, Player player, ItemStack monitor, int y) {
        // Distance from the player's body position, as AdvancedDroneChunkLoader.getBodyPos gives
        // it, to the drone position stored in the monitor tag.
        CompoundTag tag = monitor.m_41784_();
        double dist = AdvancedDroneChunkLoader.getBodyPos(player, tag)
                .m_82554_(new Vec3(tag.m_128459_("PosX"), tag.m_128459_("PosY"), tag.m_128459_("PosZ")));
        Component distance = Component.m_237110_(KEY + "distance", Math.round(dist));
        if (FiberOpticCable.isFiberLinkActive(monitor)) {
            // Fraction of cable still free: with a pinned path of 60 blocks and a maximum of 200
            // blocks, left = 1 - 60/200 = 0.7, which picks the colour.
            double left = 1 - FiberPathfinder.pathLength(FiberWinch.loadPins(tag)) / FiberOpticCable.maxLengthBlocks(monitor);
            graphics.m_280614_(font, distance, 6, y, AdvancedMonitorSignals.fiberDistanceHudColor(left), true);
            // On a fiber link only the distance line is drawn, with no signal bars.
            return;
        }
        // A monitor tag without "Mode" is treated as mode 1.
        int mode = tag.m_128441_("Mode") ? tag.m_128451_("Mode") : 1;
        // The colour depends on the distance and the power mode, and both link lines share it.
        int color = AdvancedMonitorSignals.distanceHudColor(dist, mode);
        graphics.m_280614_(font, distance, 6, y, color, true);
        // The signal bar count comes from the same distance and mode, drawn one line (10 px) below
        // the distance.
        Component bars = Component.m_237110_(KEY + "signal", AdvancedMonitorSignals.signalBars(dist, mode));
        graphics.m_280614_(font, bars, 6, y + 10, color, true);
    }

    private static void monitorLines(CompoundTag tag, long now, List<Component> out) {
        // Damage state 0 is green and 1 is gold; any other value, including values above 2, is
        // red.
        int damage = tag.m_128451_("DroneDamageState");
        out.add(line("health", damage == 0 ? ChatFormatting.GREEN : damage == 1 ? ChatFormatting.GOLD : ChatFormatting.RED,
                Math.round(tag.m_128457_("DroneHealthRatio") * 100)));
        if (tag.m_128451_("DroneRepairingTicks") > 0) out.add(line("repairing", ChatFormatting.AQUA));
        if (tag.m_128451_("DamageLagTicks") > 0) out.add(line("lag", ChatFormatting.RED));
        int flare = tag.m_128451_("FlareCooldown");
        // The cooldown in ticks is rounded up to whole seconds: 21 ticks give 2 and 20 ticks give
        // 1.
        out.add(flare > 0 ? line("flares_cooldown", ChatFormatting.GRAY, (flare + 19) / 20) : line("flares_ready", ChatFormatting.GREEN));
        if (tag.m_128471_("EmpForced")) out.add(line("emp", ChatFormatting.DARK_RED));
        if (tag.m_128471_("EmpLockWarn")) out.add(line("emp_lock", ChatFormatting.GOLD, Math.round(tag.m_128457_("EmpLockCharge") * 100)));
        // The jam level is capped at 3, so the key suffix is jam1, jam2 or jam3. Level 1 is yellow
        // and levels 2 and 3 are red.
        int jam = Math.min(3, tag.m_128451_("JamState"));
        if (jam > 0) out.add(line("jam" + jam, jam == 1 ? ChatFormatting.YELLOW : ChatFormatting.RED,
                Math.round(tag.m_128457_("JamIntensity") * 100)));
        // Missile, maneuver and AA warnings need fresh packet data. Stale flags are ignored even
        // if they are still set.
        boolean fresh = FpvThreatHudPacket.Client.fresh(now);
        if (fresh && FpvThreatHudPacket.Client.missile) out.add(line("missile", ChatFormatting.RED, FpvThreatHudPacket.Client.missileEtaSec));
        if (fresh && FpvThreatHudPacket.Client.maneuver) out.add(line("maneuver", ChatFormatting.RED));
        // A hard AA lock shows a lock line with no number. Otherwise the AA line shows the lock
        // progress as a percent.
        if (fresh && FpvThreatHudPacket.Client.aa) out.add(FpvThreatHudPacket.Client.aaHard ? line("aa_lock", ChatFormatting.RED)
                : line("aa", ChatFormatting.GOLD, Math.round(FpvThreatHudPacket.Client.aaProgress * 100)));
        boolean intercept = fresh && FpvThreatHudPacket.Client.intercept;
        // The intercept warning shows if either the fresh packet or the monitor tag flags it. The
        // distance comes from the packet when the packet flagged it, and from "InterceptWarnDist"
        // otherwise.
        if (intercept || tag.m_128471_("InterceptWarn")) out.add(line("intercept", ChatFormatting.LIGHT_PURPLE,
                Math.round(intercept ? FpvThreatHudPacket.Client.interceptDist : tag.m_128457_("InterceptWarnDist"))));
    }

    /**
     * The noise line is always added. Energy is added only when the max energy is positive,
     * distance only when "HudDist" is present, and the jam line only while the jam time is above
     * zero.
     */
    private static void interceptorLines(CompoundTag tag, List<Component> out) {
        out.add(line("intercept_noise", ChatFormatting.AQUA, Math.round(tag.m_128457_("InterceptNoise") * 100)));
        if (tag.m_128451_("HudMaxEnergy") > 0) out.add(line("intercept_energy", ChatFormatting.GREEN, tag.m_128451_("HudEnergy"), tag.m_128451_("HudMaxEnergy")));
        if (tag.m_128441_("HudDist")) out.add(line("intercept_dist", ChatFormatting.WHITE, Math.round(tag.m_128457_("HudDist"))));
        if (tag.m_128451_("InterceptJamTime") > 0) out.add(line("intercept_jam", ChatFormatting.RED));
    }

    /**
     * Builds KEY plus key as a translatable component with the given arguments, then applies the
     * colour to the whole line.
     */
    private static Component line(String key, ChatFormatting color, Object... args) {
        return Component.m_237110_(KEY + key, args).m_130940_(color);
    }
}
