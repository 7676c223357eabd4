/*
 * Renders the fiber-optic cable from a player's linked monitor item to a drone on the client, as
 * two crossed translucent ribbons each frame. Link paths come from server packets through
 * applySync and from the local player's own monitors, which onRenderLevel scans every frame;
 * locally held links keep their own pin layout. Per-link state lives in concurrent maps keyed by
 * the drone UUID: synced pins and tension, the path eased from last frame, a cached dressed path,
 * and a jitter-filtered drone tip. Each frame removes killed or stale links, then dresses, eases
 * and draws each remaining path with fog-based alpha. A killed id stays blocked until an active
 * packet for it arrives.
 */
package com.example.sbw_ew_addon;

import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "sbw_ew_addon", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class FiberOpticClientFx {

    /**
     * Latest pin list, tension and write time per link, filled by packets and by the local monitor
     * scan, and expired in onRenderLevel.
     */
    private static final Map<UUID, SyncedLink> SYNCED = new ConcurrentHashMap<>();
    /**
     * Path drawn in the previous frame per link, which softFollow eases toward the new path.
     */
    private static final Map<UUID, List<Vec3>> SMOOTH = new ConcurrentHashMap<>();
    /**
     * Dressed path per link, reused while the pin fingerprint matches and the tension stays close.
     */
    private static final Map<UUID, VisualCache> VISUAL_CACHE = new ConcurrentHashMap<>();
    /**
     * Deadzone-filtered drone tip per link, read and advanced only by stabilizeTip.
     */
    private static final Map<UUID, Vec3> STABLE_TIPS = new ConcurrentHashMap<>();
    /**
     * Links that must not draw: onRenderLevel purges their data and the local scan drops rather
     * than rebuilds them, until applySync receives an active packet for the id.
     */
    private static final Set<UUID> KILLED = ConcurrentHashMap.newKeySet();
    /**
     * Link ids found on the player's monitors in the previous frame; an id missing from the
     * current frame is killed.
     */
    private static final Set<UUID> OWNED_LAST_FRAME = ConcurrentHashMap.newKeySet();

    /**
     * Half widths of the two ribbons in blocks; the narrower one is drawn rolled a quarter turn
     * around the path.
     */
    private static final float HALF_W = 0.007f;
    private static final float HALF_W2 = 0.005f;
    /**
     * Tip movement up to this distance, in blocks, is ignored by stabilizeTip.
     */
    private static final double TIP_DEADZONE = 0.012;

    private FiberOpticClientFx() {}

    /**
     * Merges one server packet into SYNCED. An inactive packet, or one with fewer than two pins,
     * kills the link. For a link the player holds a monitor for, an existing layout of two or more
     * pins is kept and only tension and timestamp change. Otherwise the pins are copied, and the
     * eased, dressed and tip caches are dropped when the layout jumps, so the new path is not
     * eased from the old one.
     */
    public static void applySync(FiberCableSyncPacket pkt) {
        if (!pkt.active || pkt.pins == null || pkt.pins.size() < 2) {
            killLink(pkt.linkId);
            return;
        }
        // An active packet lifts any earlier kill, so the link may draw again.
        KILLED.remove(pkt.linkId);
        // Locally owned links keep their own pin layout; only the tension is taken from the server.
        if (isLocallyOwnedLink(pkt.linkId)) {
            SyncedLink cur = SYNCED.get(pkt.linkId);
            if (cur != null && cur.pins.size() >= 2) {
                SYNCED.put(pkt.linkId, new SyncedLink(cur.pins, pkt.tension, System.currentTimeMillis()));
                return;
            }
        }

        List<Vec3> incoming = new ArrayList<>(pkt.pins);
        SyncedLink prev = SYNCED.get(pkt.linkId);
        if (prev != null && topologyIncompatible(prev.pins, incoming)) {
            SMOOTH.remove(pkt.linkId);
            VISUAL_CACHE.remove(pkt.linkId);
            STABLE_TIPS.remove(pkt.linkId);
        }
        SYNCED.put(pkt.linkId, new SyncedLink(incoming, pkt.tension, System.currentTimeMillis()));
    }

    /**
     * Clears all cached state for a link without marking it killed, so a later packet or the local
     * scan can bring it back; a null id is ignored.
     */
    public static void dropLink(UUID linkId) {
        if (linkId == null) {
            return;
        }
        SYNCED.remove(linkId);
        SMOOTH.remove(linkId);
        VISUAL_CACHE.remove(linkId);
        STABLE_TIPS.remove(linkId);
    }

    /**
     * Drops the link and also blocks it, so the local scan drops it instead of rebuilding it; it
     * also leaves the set of links owned last frame.
     */
    public static void killLink(UUID linkId) {
        dropLink(linkId);
        if (linkId != null) {
            KILLED.add(linkId);
            OWNED_LAST_FRAME.remove(linkId);
        }
    }

    /**
     * True when the player's hands or main inventory hold an active fiber monitor linked to this
     * drone id; false without a local player.
     */
    private static boolean isLocallyOwnedLink(UUID droneId) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || droneId == null) {
            return false;
        }
        return !findFiberMonitorFor(mc.f_91074_, droneId).m_41619_();
    }

    /**
     * Two pin lists count as different layouts when either has fewer than two points, their sizes
     * differ by more than 8, or their first or last points are more than 8 blocks apart (squared
     * distance over 64). For example, lists of 10 and 19 points are incompatible on size alone.
     */
    private static boolean topologyIncompatible(List<Vec3> a, List<Vec3> b) {
        if (a == null || b == null || a.size() < 2 || b.size() < 2) {
            return true;
        }
        if (Math.abs(a.size() - b.size()) > 8) {
            return true;
        }
        return a.get(0).m_82557_(b.get(0)) > 64.0
                || a.get(a.size() - 1).m_82557_(b.get(b.size() - 1)) > 64.0;
    }

    /**
     * Drops a link when its drone leaves the client level; server-side events are ignored. The
     * link is not killed, so a packet or the local scan can restore it.
     */
    @SubscribeEvent
    public static void onClientEntityLeave(EntityLeaveLevelEvent event) {
        if (!event.getLevel().m_5776_()) {
            return;
        }
        if (event.getEntity() instanceof DroneEntity drone) {
            dropLink(drone.m_20148_());
        }
    }

    /**
     * Runs once per frame at the after-particles stage: it rebuilds local links from the player's
     * monitors, expires entries, then draws every remaining link, restoring depth write, culling
     * and blending at the end.
     */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            return;
        }

        long now = System.currentTimeMillis();
        float partialTick = event.getPartialTick();
        // Filled by the local scan with every link id found on a monitor this frame.
        Set<UUID> ownedNow = ConcurrentHashMap.newKeySet();
        collectAllLocal(mc.f_91073_, mc.f_91074_, partialTick, ownedNow);

        // A link held on a monitor last frame but not this frame is killed at once instead of
        // being left to time out.
        for (UUID was : OWNED_LAST_FRAME) {
            if (!ownedNow.contains(was)) {
                killLink(was);
            }
        }
        OWNED_LAST_FRAME.clear();
        OWNED_LAST_FRAME.addAll(ownedNow);

        // Expiry pass: killed links are removed at once; otherwise the grace period depends on
        // whether the drone is alive in this level and whether the player holds its monitor.
        Iterator<Map.Entry<UUID, SyncedLink>> it = SYNCED.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, SyncedLink> e = it.next();
            if (KILLED.contains(e.getKey())) {
                it.remove();
                SMOOTH.remove(e.getKey());
                VISUAL_CACHE.remove(e.getKey());
                STABLE_TIPS.remove(e.getKey());
                continue;
            }
            boolean live = isLiveFiberDrone(mc.f_91073_, e.getKey());
            boolean ownedPending = ownedNow.contains(e.getKey()) || isLocallyOwnedLink(e.getKey());

            // Neither live nor held locally: kept until 2.5 seconds after its last write, then
            // purged with its caches.
            if (!live && !ownedPending) {
                if (now - e.getValue().updatedMs > 2500) {
                    it.remove();
                    SMOOTH.remove(e.getKey());
                    VISUAL_CACHE.remove(e.getKey());
                    STABLE_TIPS.remove(e.getKey());
                }
                continue;
            }

            // Held locally without a live drone: the 15 second limit only bites when the local
            // scan stops rewriting the entry.
            if (!live && ownedPending) {
                if (now - e.getValue().updatedMs > 15000) {
                    it.remove();
                    SMOOTH.remove(e.getKey());
                    VISUAL_CACHE.remove(e.getKey());
                    STABLE_TIPS.remove(e.getKey());
                }
                continue;
            }

            // Live drone not held locally: its data comes only from packets, so it is dropped 0.8
            // seconds after the last write.
            if (live && !ownedPending && now - e.getValue().updatedMs > 800) {
                it.remove();
                SMOOTH.remove(e.getKey());
                VISUAL_CACHE.remove(e.getKey());
                STABLE_TIPS.remove(e.getKey());
            }
        }
        if (SYNCED.isEmpty()) {
            return;
        }

        PoseStack pose = event.getPoseStack();
        Vec3 cam = event.getCamera().m_90583_();
        float fogStart = RenderSystem.getShaderFogStart();
        float fogEnd = RenderSystem.getShaderFogEnd();
        // Fall back to render distance when no usable fog range is set.
        if (fogEnd <= fogStart + 0.01f) {
            fogStart = 0.0f;
            // Render distance is in chunks, so times 16 gives blocks, with a floor of 96 blocks.
            fogEnd = Math.max(96f, mc.f_91066_.m_231984_().m_231551_() * 16f);
        }

        // Translucent, two-sided ribbons that test depth but do not write it, so overlapping
        // cables do not hide each other.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(false);

        // The fiber shader gets game time plus partial tick, scaled by 0.05 (seconds at 20 ticks
        // per second); without the shader a built-in game renderer shader is used and no uniforms
        // are set.
        ShaderInstance fiber = EmpShaders.fiberOptic();
        float gameTime = (mc.f_91073_.m_46467_() + partialTick) * 0.05f;
        if (fiber != null) {
            RenderSystem.setShader(() -> fiber);
            Uniform gameTimeU = fiber.m_173348_("GameTime");
            if (gameTimeU != null) {
                gameTimeU.m_5985_(gameTime);
            }
        } else {
            RenderSystem.setShader(GameRenderer::m_172820_);
        }

        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();

        // Frame time in seconds, clamped to 0.001..0.1 and taken as 0.016 on the first frame;
        // follow = 1 - e^(-18 dt) keeps easing independent of frame rate. At dt 0.016, follow is
        // about 0.25, so a quarter of the gap closes each frame.
        long frameNow = System.nanoTime();
        float dt = lastFrameNanos == 0L ? 0.016f : Mth.m_14036_((frameNow - lastFrameNanos) / 1_000_000_000f, 0.001f, 0.1f);
        lastFrameNanos = frameNow;
        float follow = 1.0f - (float) Math.exp(-dt * 18.0);

        for (Map.Entry<UUID, SyncedLink> e : SYNCED.entrySet()) {
            UUID linkId = e.getKey();
            SyncedLink link = e.getValue();
            // The player's anchor and the drone's interpolated, stabilized tip replace the stored
            // ends, so the ends track this frame even between packets.
            List<Vec3> pins = attachLiveEnds(mc.f_91073_, mc.f_91074_, linkId, link.pins, partialTick);
            if (pins.size() < 2) {
                continue;
            }
            List<Vec3> visual = buildVisualPath(linkId, mc.f_91073_, pins, link.tension, mc.f_91074_);

            List<Vec3> prev = SMOOTH.get(linkId);
            // The eased path is resampled to its own point count: compare the new path sampled alike.
            List<Vec3> smooth = prev == null || topologyIncompatible(prev, resample(visual, prev.size()))
                    ? visual
                    : softFollow(prev, visual, follow, link.tension);
            // Stored even when it is the fresh path, so the next frame eases from what was drawn.
            SMOOTH.put(linkId, smooth);
            if (smooth.size() < 2) {
                continue;
            }

            // Tension is set per link just before its draw calls, since one shader uniform serves
            // all links.
            if (fiber != null) {
                Uniform tenU = fiber.m_173348_("FiberTension");
                if (tenU != null) {
                    tenU.m_5985_(link.tension);
                }
            }

            // The whole cable fades by the fog factor at its middle point and is skipped below
            // 0.02. With fog 0..192 and the middle 96 blocks away, the factor is 0.5 and alpha
            // 0.44.
            float midFog = fogFactor((float) smooth.get(smooth.size() / 2).m_82554_(cam), fogStart, fogEnd);
            if (midFog < 0.02f) {
                continue;
            }
            float alpha = 0.88f * midFog;

            // The wider ribbon faces the camera at the start; the narrower, dimmer one is rolled
            // by pi/2, so the cable keeps some width when seen edge-on.
            drawContinuousRibbon(pose, buf, tess, cam, smooth, HALF_W, alpha, 0.0f);
            drawContinuousRibbon(pose, buf, tess, cam, smooth, HALF_W2, alpha * 0.75f, 1.5707964f);
        }

        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    /**
     * Pins from anchor to drone tip, tension, and the wall-clock millisecond time of the last
     * write, used for expiry.
     */
    private record SyncedLink(List<Vec3> pins, float tension, long updatedMs) {}

    /**
     * Dressed path with the fingerprint and tension it was built from, the pin endpoints at build
     * time, and the path fractions where the first pin span ends and the last begins.
     */
    private record VisualCache(
            int hash,
            float tension,
            List<Vec3> dressed,
            Vec3 baseStart,
            Vec3 baseEnd,
            float headEnd,
            float tailStart) {}

    /**
     * Returns the dressed cable path. When the fingerprint matches the cache and tension moved
     * less than 0.08, the cached path is only shifted to the current ends; otherwise it is rebuilt
     * through dressVisual, Chaikin and one vertical smoothing pass, then cached. Fewer than two
     * pins come back as given, null as empty.
     */
    private static List<Vec3> buildVisualPath(UUID id, Level level, List<Vec3> pins, float tension, Player player) {
        if (pins == null || pins.size() < 2) {
            return pins == null ? List.of() : pins;
        }
        int hash = pinFingerprint(pins);
        VisualCache cached = VISUAL_CACHE.get(id);
        if (cached != null && cached.hash == hash && cached.dressed.size() >= 2
                && Math.abs(cached.tension - tension) < 0.08f) {
            return deformLiveEndpoints(cached, pins.get(0), pins.get(pins.size() - 1));
        }

        List<Vec3> dressed = FiberPathfinder.dressVisual(level, pins, player, tension);
        // Only one Chaikin pass for taut cables or more than 24 pins, since each pass roughly
        // doubles the point count.
        dressed = chaikin(dressed, (tension > 0.55f || pins.size() > 24) ? 1 : 2);
        dressed = laplacianY(dressed, 1);

        // headEnd and tailStart come from the pins, not the dressed path: pins spanning 10 blocks
        // with a 2 block first span and a 3 block last span give 0.2 and 0.7. A near-zero length
        // gives 1 and 0.
        double total = FiberPathfinder.pathLength(pins);
        double firstSpan = pins.get(0).m_82554_(pins.get(1));
        double lastSpan = pins.get(pins.size() - 2).m_82554_(pins.get(pins.size() - 1));
        float headEnd = total < 1e-5 ? 1f : (float) Mth.m_14008_(firstSpan / total, 0.0, 1.0);
        float tailStart = total < 1e-5 ? 0f : (float) Mth.m_14008_(1.0 - (lastSpan / total), 0.0, 1.0);
        VISUAL_CACHE.put(id, new VisualCache(
                hash,
                tension,
                dressed,
                pins.get(0),
                pins.get(pins.size() - 1),
                headEnd,
                tailStart));
        return dressed;
    }

    // Shifts the cached path so its ends follow the live endpoints, fading the shift out along the first and last spans.
    private static List<Vec3> deformLiveEndpoints(VisualCache cached, Vec3 liveStart, Vec3 liveEnd) {
        List<Vec3> base = cached.dressed;
        double total = FiberPathfinder.pathLength(base);
        if (total < 1e-6) {
            return List.of(liveStart, liveEnd);
        }
        Vec3 startDelta = liveStart.m_82546_(cached.baseStart);
        Vec3 endDelta = liveEnd.m_82546_(cached.baseEnd);
        List<Vec3> out = new ArrayList<>(base.size());
        double walked = 0.0;
        for (int i = 0; i < base.size(); i++) {
            if (i > 0) {
                walked += base.get(i - 1).m_82554_(base.get(i));
            }
            // u is the fraction of path length walked. The start shift weighs 1 at u 0 and fades
            // to 0 by headEnd; the end shift grows from 0 at tailStart to 1 at the end. With
            // headEnd 0.2, a point at u 0.1 takes half the start shift.
            float u = (float) Mth.m_14008_(walked / total, 0.0, 1.0);
            float headWeight = cached.headEnd <= 1.0e-4f ? 0f : 1f - smoothstep01(u / cached.headEnd);
            float tailDenom = Math.max(1.0e-4f, 1f - cached.tailStart);
            float tailWeight = smoothstep01((u - cached.tailStart) / tailDenom);
            out.add(base.get(i).m_82549_(startDelta.m_82490_(headWeight)).m_82549_(endDelta.m_82490_(tailWeight)));
        }
        // The ends are set exactly, since a headEnd near zero gives no start shift anywhere.
        out.set(0, liveStart);
        out.set(out.size() - 1, liveEnd);
        return out;
    }

    /**
     * Clamps to 0..1 and returns 3t^2 - 2t^3, which is flat at both ends.
     */
    private static float smoothstep01(float value) {
        float t = Mth.m_14036_(value, 0f, 1f);
        return t * t * (3f - 2f * t);
    }

    // Coarse hash of the pin layout: endpoints per block, inner pins per half block.
    private static int pinFingerprint(List<Vec3> pins) {
        // Moves that stay inside the same cell keep the cache hit, and deformLiveEndpoints covers
        // the remaining endpoint difference; the pin count is part of the hash.
        int h = pins.size() * 31;
        int last = pins.size() - 1;
        Vec3 a = pins.get(0);
        Vec3 b = pins.get(last);
        h = 31 * h + (int) Math.floor(a.f_82479_);
        h = 31 * h + (int) Math.floor(a.f_82480_);
        h = 31 * h + (int) Math.floor(a.f_82481_);
        h = 31 * h + (int) Math.floor(b.f_82479_);
        h = 31 * h + (int) Math.floor(b.f_82480_);
        h = 31 * h + (int) Math.floor(b.f_82481_);
        for (int i = 1; i < last; i++) {
            Vec3 p = pins.get(i);
            h = 31 * h + (int) Math.floor(p.f_82479_ * 2.0);
            h = 31 * h + (int) Math.floor(p.f_82480_ * 2.0);
            h = 31 * h + (int) Math.floor(p.f_82481_ * 2.0);
        }
        return h;
    }

    /**
     * Passes each main inventory stack and the off-hand stack to the local scan; the main hand is
     * one of the inventory slots.
     */
    private static void collectAllLocal(Level level, Player player, float partialTick, Set<UUID> ownedOut) {
        for (ItemStack stack : player.m_150109_().f_35974_) {
            ingestLocalMonitor(level, player, stack, partialTick, ownedOut);
        }
        ingestLocalMonitor(level, player, player.m_21206_(), partialTick, ownedOut);
    }

    /**
     * Turns one monitor into a SYNCED entry for its drone. It needs a linked monitor in fiber mode
     * that is connected or stores two or more pins, and a drone id that parses as a UUID. The path
     * runs from the player's anchor through the stored inner pins to the drone tip.
     */
    private static void ingestLocalMonitor(Level level, Player player, ItemStack monitor, float partialTick, Set<UUID> ownedOut) {
        if (monitor.m_41619_() || !(monitor.m_41720_() instanceof AdvancedMonitorItem)) {
            return;
        }
        CompoundTag tag = monitor.m_41784_();
        if (!tag.m_128471_("Linked") || !FiberOpticCable.isFiberMode(monitor)) {
            return;
        }
        if (!FiberOpticCable.isConnected(monitor) && FiberWinch.loadPins(tag).size() < 2) {
            return;
        }
        UUID linkId;
        try {
            // A missing or malformed id throws here and the stack is skipped.
            linkId = UUID.fromString(tag.m_128461_("LinkedDrone"));
        } catch (Exception ignored) {
            return;
        }
        if (KILLED.contains(linkId)) {
            dropLink(linkId);
            return;
        }
        // Recorded as owned before the path checks below, so the link is not killed next frame
        // even when no path gets built.
        if (ownedOut != null) {
            ownedOut.add(linkId);
        }

        // Drone not present: rebuild the cable from the stored pins and last known tip.
        if (!isLiveFiberDrone(level, linkId)) {
            List<Vec3> pins = FiberWinch.loadPins(tag);
            if (pins.size() < 2 || !FiberOpticCable.isFiberMode(monitor)) {
                return;
            }
            Vec3 from = FiberOpticCable.anchorPos(player, tag);
            Vec3 tip = pins.get(pins.size() - 1);
            // A tip stored in the tag takes priority over the last stored pin.
            if (tag.m_128441_("FiberTipX")) {
                tip = new Vec3(tag.m_128459_("FiberTipX"), tag.m_128459_("FiberTipY"), tag.m_128459_("FiberTipZ"));
            }
            List<Vec3> live = new ArrayList<>(pins.size());
            live.add(from);
            for (int i = 1; i < pins.size() - 1; i++) {
                live.add(pins.get(i));
            }
            live.add(tip);
            float ten = tag.m_128441_("FiberTension") ? tag.m_128457_("FiberTension") : 0f;
            SYNCED.put(linkId, new SyncedLink(live, ten, System.currentTimeMillis()));
            return;
        }

        // With a live drone the tip is its interpolated position at 0.45 of its height,
        // stabilized; with fewer than two stored pins the cable is a straight two-point line.
        Vec3 tip = resolveLiveTip(level, tag, partialTick);
        if (tip == null) {
            return;
        }
        tip = stabilizeTip(linkId, tip);
        List<Vec3> pins = FiberWinch.loadPins(tag);
        Vec3 from = FiberOpticCable.anchorPos(player, tag);
        if (pins.size() < 2) {
            pins = List.of(from, tip);
        } else {
            List<Vec3> live = new ArrayList<>(pins.size());
            live.add(from);
            for (int i = 1; i < pins.size() - 1; i++) {
                live.add(pins.get(i));
            }
            live.add(tip);
            pins = live;
        }
        float ten = tag.m_128441_("FiberTension") ? tag.m_128457_("FiberTension") : 0f;
        SyncedLink existing = SYNCED.get(linkId);
        // A layout jump drops the eased and dressed caches so the cable is redrawn from the new
        // shape; the stable tip is kept.
        if (existing != null && topologyIncompatible(existing.pins, pins)) {
            SMOOTH.remove(linkId);
            VISUAL_CACHE.remove(linkId);
        }
        // The timestamp is renewed on every scan, so a held link does not reach the time limits
        // while it keeps being rebuilt.
        SYNCED.put(linkId, new SyncedLink(new ArrayList<>(pins), ten, System.currentTimeMillis()));
    }

    /**
     * Copies the pins, then overwrites the first with the anchor of the player's monitor for this
     * link, if held, and the last with the live drone tip; otherwise the stored ends stay and the
     * input list is left unchanged.
     */
    private static List<Vec3> attachLiveEnds(Level level, Player player, UUID linkId, List<Vec3> pins, float partialTick) {
        if (pins == null || pins.size() < 2) {
            return pins == null ? List.of() : pins;
        }
        List<Vec3> out = new ArrayList<>(pins);
        ItemStack owned = findFiberMonitorFor(player, linkId);
        if (!owned.m_41619_()) {
            out.set(0, FiberOpticCable.anchorPos(player, owned.m_41784_()));
        }
        DroneEntity drone = JammerBlockEntity.findDroneByUuid(level, linkId.toString());
        if (drone != null && drone.m_6084_() && !drone.m_213877_()) {
            // Same tip height as resolveLiveTip, 0.45 of the drone's bounding-box height.
            Vec3 tip = drone.m_20318_(partialTick).m_82520_(0.0, drone.m_20206_() * 0.45, 0.0);
            out.set(out.size() - 1, stabilizeTip(linkId, tip));
        }
        return out;
    }

    /**
     * A drone counts as live only when it is found in this level, alive and not removed.
     */
    private static boolean isLiveFiberDrone(Level level, UUID id) {
        if (level == null || id == null) {
            return false;
        }
        DroneEntity drone = JammerBlockEntity.findDroneByUuid(level, id.toString());
        return drone != null && drone.m_6084_() && !drone.m_213877_();
    }

    // Ignores tip jitter within the deadzone; large jumps reset the stable tip.
    private static Vec3 stabilizeTip(UUID linkId, Vec3 raw) {
        Vec3 stable = STABLE_TIPS.get(linkId);
        // No stored tip, or a jump over 4 blocks (squared 16), resets the stable tip to the raw
        // one.
        if (stable == null || stable.m_82557_(raw) > 16.0) {
            STABLE_TIPS.put(linkId, raw);
            return raw;
        }
        Vec3 delta = raw.m_82546_(stable);
        double distance = delta.m_82553_();
        if (distance <= TIP_DEADZONE) {
            return stable;
        }
        // Outside the deadzone the stable tip moves toward the raw point and trails it by exactly
        // TIP_DEADZONE: a raw point 0.05 away moves it 0.038.
        Vec3 next = stable.m_82549_(delta.m_82490_((distance - TIP_DEADZONE) / distance));
        STABLE_TIPS.put(linkId, next);
        return next;
    }

    /**
     * Partial tick 1 gives the drone's current-tick position.
     */
    public static Vec3 resolveTip(Level level, CompoundTag tag) {
        return resolveTip(level, tag, 1.0f);
    }

    public static Vec3 resolveTip(Level level, CompoundTag tag, float partialTick) {
        return resolveLiveTip(level, tag, partialTick);
    }

    /**
     * Null when the tag or level is missing, the id is empty or "none", or the drone is not live
     * in this level.
     */
    @Nullable
    private static Vec3 resolveLiveTip(Level level, CompoundTag tag, float partialTick) {
        if (tag == null || level == null) {
            return null;
        }
        String id = tag.m_128461_("LinkedDrone");
        if (id == null || id.isEmpty() || "none".equals(id)) {
            return null;
        }
        DroneEntity drone = JammerBlockEntity.findDroneByUuid(level, id);
        if (drone == null || !drone.m_6084_() || drone.m_213877_()) {
            return null;
        }
        return drone.m_20318_(partialTick).m_82520_(0.0, drone.m_20206_() * 0.45, 0.0);
    }

    /**
     * Nano time of the previous rendered frame; zero until the first frame.
     */
    private static long lastFrameNanos;

    // Eases the previous path toward the new one; ends snap, the middle lags depending on tension.
    private static List<Vec3> softFollow(List<Vec3> prev, List<Vec3> next, float alpha, float tension) {
        // Both paths are resampled to one count between 20 and 64, so points pair up by arc
        // length.
        int count = Math.max(20, Math.min(64, Math.max(prev.size(), next.size())));
        List<Vec3> a = resample(prev, count);
        List<Vec3> b = resample(next, count);
        float taut = Mth.m_14036_(tension, 0f, 1f);
        List<Vec3> out = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            if (i == 0 || i == count - 1) {
                out.add(b.get(i));
                continue;
            }
            // edge is 1 at the ends and 0 at the middle, raising k toward the ends. At the middle
            // with follow 0.25, k is 0.25; tension 0 lowers it to 0.18 and tension 1 raises it to
            // about 0.29, and height uses a further 0.82 of that when slack.
            float t = (float) i / (count - 1);
            float edge = 1f - 4f * t * (1f - t);
            float k = Mth.m_14036_(alpha + (1f - alpha) * edge * edge * 0.55f, 0f, 1f);
            k = Mth.m_14179_(taut, k * 0.72f, Math.min(1f, k * 1.15f));
            Vec3 p = a.get(i);
            Vec3 q = b.get(i);
            float yK = Mth.m_14179_(taut, k * 0.82f, k);
            out.add(new Vec3(
                    p.f_82479_ + (q.f_82479_ - p.f_82479_) * k,
                    p.f_82480_ + (q.f_82480_ - p.f_82480_) * yK,
                    p.f_82481_ + (q.f_82481_ - p.f_82481_) * k));
        }
        return out;
    }

    /**
     * Draws a path as one strip of quads, with u running 0..1 along arc length and v across the
     * width. The side vector starts perpendicular to the first tangent and the view direction,
     * optionally rolled, then is carried along the path; degenerate cases fall back to the up axis
     * or the previous side.
     */
    private static void drawContinuousRibbon(
            PoseStack pose,
            BufferBuilder buf,
            Tesselator tess,
            Vec3 cam,
            List<Vec3> path,
            float halfWidth,
            float alpha,
            float roll
    ) {
        int n = path.size();
        if (n < 2) {
            return;
        }
        Vec3[] tangents = new Vec3[n];
        // Central differences inside, one-sided at the ends; a zero tangent becomes straight up.
        for (int i = 0; i < n; i++) {
            if (i == 0) {
                tangents[i] = path.get(1).m_82546_(path.get(0));
            } else if (i == n - 1) {
                tangents[i] = path.get(n - 1).m_82546_(path.get(n - 2));
            } else {
                tangents[i] = path.get(i + 1).m_82546_(path.get(i - 1));
            }
            if (tangents[i].m_82556_() < 1e-10) {
                tangents[i] = new Vec3(0, 1, 0);
            } else {
                tangents[i] = tangents[i].m_82541_();
            }
        }

        Vec3[] sides = new Vec3[n];
        Vec3 firstCam = path.get(0).m_82546_(cam);
        Vec3 side0 = tangents[0].m_82537_(firstCam.m_82556_() < 1e-8 ? new Vec3(0, 1, 0) : firstCam.m_82541_());
        if (side0.m_82556_() < 1e-8) {
            side0 = tangents[0].m_82537_(new Vec3(0, 1, 0));
            if (side0.m_82556_() < 1e-8) {
                side0 = new Vec3(1, 0, 0);
            }
        }
        side0 = side0.m_82541_();
        // Roll turns the first side around the first tangent; every later side inherits it through
        // transport.
        if (Math.abs(roll) > 0.0001) {
            Vec3 binormal = tangents[0].m_82537_(side0).m_82541_();
            side0 = side0.m_82490_(Math.cos(roll)).m_82549_(binormal.m_82490_(Math.sin(roll))).m_82541_();
        }
        sides[0] = side0;

        // Parallel-transport the side vector along the path to avoid ribbon twisting.
        for (int i = 1; i < n; i++) {
            // Removes the component along the new tangent; if nothing is left, a camera-facing
            // side is rebuilt, and the sign is then matched to the previous side so the strip does
            // not flip.
            Vec3 s = sides[i - 1].m_82546_(tangents[i].m_82490_(sides[i - 1].m_82526_(tangents[i])));
            if (s.m_82556_() < 1e-8) {
                Vec3 camDir = path.get(i).m_82546_(cam);
                s = tangents[i].m_82537_(camDir.m_82556_() < 1e-8 ? new Vec3(0, 1, 0) : camDir.m_82541_());
                if (s.m_82556_() < 1e-8) {
                    s = sides[i - 1];
                }
            }
            if (s.m_82526_(sides[i - 1]) < 0) {
                s = s.m_82490_(-1);
            }
            sides[i] = s.m_82541_();
        }

        // A path of near-zero length draws nothing and leaves the pose stack untouched.
        double total = FiberPathfinder.pathLength(path);
        if (total < 1e-4) {
            return;
        }
        double[] along = new double[n];
        along[0] = 0;
        for (int i = 1; i < n; i++) {
            along[i] = along[i - 1] + path.get(i - 1).m_82554_(path.get(i));
        }

        // Translates by minus the camera position so world points land relative to the view; the
        // push and pop leave the event's pose stack as found.
        pose.m_85836_();
        pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        Matrix4f mat = pose.m_85850_().m_252922_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);

        // Alpha is scaled to 0..255 and clamped; the vertex color is plain white.
        int a8 = Mth.m_14045_((int) (alpha * 255f), 0, 255);
        int c8 = 255;
        for (int i = 0; i < n - 1; i++) {
            Vec3 a = path.get(i);
            Vec3 b = path.get(i + 1);
            Vec3 sa = sides[i].m_82490_(halfWidth);
            Vec3 sb = sides[i + 1].m_82490_(halfWidth);
            float u0 = (float) (along[i] / total);
            float u1 = (float) (along[i + 1] / total);
            vert(buf, mat, a.m_82549_(sa), u0, 0, c8, c8, c8, a8);
            vert(buf, mat, b.m_82549_(sb), u1, 0, c8, c8, c8, a8);
            // Corners run +side, +side, -side, -side, so each quad keeps the same winding.
            vert(buf, mat, b.m_82546_(sb), u1, 1, c8, c8, c8, a8);
            vert(buf, mat, a.m_82546_(sa), u0, 1, c8, c8, c8, a8);
        }

        // One draw call per ribbon.
        tess.m_85914_();
        pose.m_85849_();
    }

    /**
     * Writes one vertex as position, texture coordinate and color, in that order.
     */
    private static void vert(BufferBuilder buf, Matrix4f mat, Vec3 p, float u, float v,
            int r, int g, int b, int a) {
        buf.m_252986_(mat, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                .m_7421_(u, v).m_6122_(r, g, b, a).m_5752_();
    }

    /**
     * Corner cutting: each segment gives points at one quarter and three quarters along, and both
     * ends are kept. A 4-point path becomes 8 points after one pass; paths under three points come
     * back unchanged.
     */
    private static List<Vec3> chaikin(List<Vec3> path, int passes) {
        List<Vec3> cur = path;
        for (int p = 0; p < passes && cur.size() >= 3; p++) {
            List<Vec3> next = new ArrayList<>(cur.size() * 2);
            next.add(cur.get(0));
            for (int i = 0; i < cur.size() - 1; i++) {
                Vec3 a = cur.get(i);
                Vec3 b = cur.get(i + 1);
                next.add(new Vec3(a.f_82479_ * 0.75 + b.f_82479_ * 0.25, a.f_82480_ * 0.75 + b.f_82480_ * 0.25, a.f_82481_ * 0.75 + b.f_82481_ * 0.25));
                next.add(new Vec3(a.f_82479_ * 0.25 + b.f_82479_ * 0.75, a.f_82480_ * 0.25 + b.f_82480_ * 0.75, a.f_82481_ * 0.25 + b.f_82481_ * 0.75));
            }
            next.add(cur.get(cur.size() - 1));
            cur = next;
        }
        return cur;
    }

    /**
     * Smooths height only: each inner Y becomes (previous + 2 current + next) / 4, while X, Z and
     * both ends are kept. Heights 0, 4, 0 become 0, 2, 0.
     */
    private static List<Vec3> laplacianY(List<Vec3> path, int passes) {
        if (path.size() < 3) {
            return path;
        }
        List<Vec3> cur = new ArrayList<>(path);
        for (int p = 0; p < passes; p++) {
            List<Vec3> next = new ArrayList<>(cur.size());
            next.add(cur.get(0));
            for (int i = 1; i < cur.size() - 1; i++) {
                Vec3 a = cur.get(i - 1);
                Vec3 b = cur.get(i);
                Vec3 c = cur.get(i + 1);
                next.add(new Vec3(
                        b.f_82479_,
                        (a.f_82480_ + 2.0 * b.f_82480_ + c.f_82480_) * 0.25,
                        b.f_82481_));
            }
            next.add(cur.get(cur.size() - 1));
            cur = next;
        }
        return cur;
    }

    /**
     * Resamples both paths to 32..180 points and mixes them, snapping the ends to the new path;
     * the weight rises from alpha in the middle toward 1 at the ends. A path under two points
     * yields the other one.
     */
    private static List<Vec3> blend(List<Vec3> prev, List<Vec3> next, float alpha) {
        if (next == null || next.size() < 2) {
            return prev == null ? List.of() : prev;
        }
        if (prev == null || prev.size() < 2) {
            return next;
        }
        int count = Math.max(32, Math.min(180, Math.max(prev.size(), next.size())));
        List<Vec3> a = resample(prev, count);
        List<Vec3> b = resample(next, count);
        List<Vec3> out = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            Vec3 p = a.get(i);
            Vec3 q = b.get(i);
            if (i == 0 || i == count - 1) {
                out.add(q);
                continue;
            }
            float t = (float) i / (count - 1);
            float edge = 1f - 4f * t * (1f - t);
            float k = Mth.m_14036_(alpha + (1f - alpha) * edge * edge * 0.85f, 0f, 1f);
            float keep = 1f - k;
            out.add(new Vec3(
                    p.f_82479_ * keep + q.f_82479_ * k,
                    p.f_82480_ * keep + q.f_82480_ * k,
                    p.f_82481_ * keep + q.f_82481_ * k));
        }
        return out;
    }

    /**
     * Returns count points evenly spaced by arc length, both ends included; a path shorter than
     * 1e-4 gives count copies of its first point. Needs a non-empty path and count of at least 2.
     */
    private static List<Vec3> resample(List<Vec3> path, int count) {
        double total = FiberPathfinder.pathLength(path);
        List<Vec3> out = new ArrayList<>(count);
        if (total < 1e-4) {
            Vec3 p = path.get(0);
            for (int i = 0; i < count; i++) {
                out.add(p);
            }
            return out;
        }
        for (int i = 0; i < count; i++) {
            out.add(pointAt(path, total * ((double) i / (count - 1))));
        }
        return out;
    }

    /**
     * Walks segments until the one holding distance dist and interpolates inside it; distances
     * past the end return the last point, and a zero-length segment returns its start.
     */
    private static Vec3 pointAt(List<Vec3> path, double dist) {
        double acc = 0.0;
        for (int i = 1; i < path.size(); i++) {
            Vec3 a = path.get(i - 1);
            Vec3 b = path.get(i);
            double seg = a.m_82554_(b);
            if (acc + seg >= dist) {
                double t = seg < 1e-8 ? 0.0 : (dist - acc) / seg;
                return new Vec3(
                        Mth.m_14139_(t, a.f_82479_, b.f_82479_),
                        Mth.m_14139_(t, a.f_82480_, b.f_82480_),
                        Mth.m_14139_(t, a.f_82481_, b.f_82481_));
            }
            acc += seg;
        }
        return path.get(path.size() - 1);
    }

    /**
     * Linear fade, 1 up to fogStart and 0 from fogEnd: with 0..128, a distance of 32 gives 0.75.
     */
    private static float fogFactor(float dist, float fogStart, float fogEnd) {
        if (dist <= fogStart) {
            return 1f;
        }
        if (dist >= fogEnd) {
            return 0f;
        }
        return 1f - (dist - fogStart) / (fogEnd - fogStart);
    }

    /**
     * Searches main hand, off hand, then main inventory; returns the empty stack when nothing
     * matches or an argument is null.
     */
    private static ItemStack findFiberMonitorFor(Player player, UUID droneId) {
        if (player == null || droneId == null) {
            return ItemStack.f_41583_;
        }
        String id = droneId.toString();
        ItemStack main = player.m_21205_();
        if (isFiberLinkedTo(main, id)) {
            return main;
        }
        ItemStack off = player.m_21206_();
        if (isFiberLinkedTo(off, id)) {
            return off;
        }
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (isFiberLinkedTo(stack, id)) {
                return stack;
            }
        }
        return ItemStack.f_41583_;
    }

    /**
     * A monitor counts when its tag is marked Linked and FiberOpticCable reports an active fiber
     * link.
     */
    private static boolean isFiberLinked(ItemStack stack) {
        if (!(stack.m_41720_() instanceof AdvancedMonitorItem)) {
            return false;
        }
        CompoundTag tag = stack.m_41784_();
        return tag.m_128471_("Linked") && FiberOpticCable.isFiberLinkActive(stack);
    }

    private static boolean isFiberLinkedTo(ItemStack stack, String droneId) {
        if (!isFiberLinked(stack)) {
            return false;
        }
        return droneId.equals(stack.m_41784_().m_128461_("LinkedDrone"));
    }
}
