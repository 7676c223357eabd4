/*
 * Draws client-side rocket effects for entities the tracker has marked. Each client tick records
 * one point per marked entity into a per-id Trail and spawns particles behind it. Each
 * AFTER_PARTICLES render pass turns those trails into additive ribbons, moving rings and
 * camera-facing glows. The tick, leave and render handlers share TRAILS, keyed by entity id. A
 * trail exists only while its entity is seen marked and passing m_6084_ on ticks, and dropping the
 * trail also clears the id from the tracker, so only entities the tick handler has already given a
 * trail are drawn.
 */
package com.example.sbw_ew_addon;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "sbw_ew_addon", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class DestructiveRocketClientFx {

    /**
     * Bound one at a time by drawNoseBloom, each just before its group of billboards.
     */
    private static final ResourceLocation TEX_GLOW = new ResourceLocation("sbw_ew_addon", "textures/fx/demolish_glow.png");
    private static final ResourceLocation TEX_FLASH = new ResourceLocation("sbw_ew_addon", "textures/fx/demolish_flash.png");
    private static final ResourceLocation TEX_RING = new ResourceLocation("sbw_ew_addon", "textures/fx/demolish_ring.png");

    /**
     * Most points a Trail keeps; with one push per client tick, the ribbon spans the last 18 tick
     * positions.
     */
    private static final int TRAIL_LEN = 18;
    /**
     * Distance cutoff for both particles and drawing; it is compared against squared distances, so
     * the real test is against 96*96 = 9216.
     */
    private static final double MAX_DIST = 96.0;
    /**
     * Concurrent because the tick, leave and render handlers all read or change it.
     */
    private static final Map<Integer, Trail> TRAILS = new ConcurrentHashMap<>();

    private DestructiveRocketClientFx() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is used, so each tick pushes one point per entity rather than two.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        // With no level there is nothing to track, and while m_91104_ is true the trails freeze
        // instead of gaining points.
        if (level == null || mc.m_91104_()) {
            return;
        }

        // Ids seen this tick; any trail whose id is not in here is pruned below.
        Set<Integer> live = ConcurrentHashMap.newKeySet();
        for (Entity e : level.m_104735_()) {
            if (!DestructiveRocketFxTracker.isMarkedClient(e) || !e.m_6084_()) {
                continue;
            }
            live.add(e.m_19879_());
            // A first sighting creates an empty Trail, so a newly marked entity is drawn from the
            // next render on.
            Trail trail = TRAILS.computeIfAbsent(e.m_19879_(), id -> new Trail());
            // The point is raised by 0.35 of m_20206_, the same offset Trail.smoothed gives the
            // interpolated tip, so the newest sample and the tip line up.
            Vec3 pos = e.m_20182_().m_82520_(0.0, e.m_20206_() * 0.35, 0.0);
            Vec3 vel = e.m_20184_();
            trail.push(pos, vel);
            spawnParticles(mc, e, trail, level.f_46441_);
        }
        // Drops trails of entities that were not seen marked and passing m_6084_ this tick, and
        // clears their ids from the tracker as well.
        Iterator<Map.Entry<Integer, Trail>> it = TRAILS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Trail> en = it.next();
            if (!live.contains(en.getKey())) {
                DestructiveRocketFxTracker.clearLocal(en.getKey());
                it.remove();
            }
        }
    }

    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        // Acts only when m_5776_ is true for the level, the opposite case from the one
        // DestructiveRocketFxTracker.sync handles.
        if (!event.getLevel().m_5776_()) {
            return;
        }
        int id = event.getEntity().m_19879_();
        // Removing both the trail and the mark right away stops the render pass from drawing a
        // leaving entity until the next tick prune.
        TRAILS.remove(id);
        DestructiveRocketFxTracker.clearLocal(id);
    }

    private static void spawnParticles(Minecraft mc, Entity e, Trail trail, RandomSource random) {
        Vec3 cam = mc.f_91063_.m_109153_().m_90583_();
        double distSq = cam.m_82557_(e.m_20182_());
        // anything farther than 96 from the camera gets no particles.
        if (distSq > MAX_DIST * MAX_DIST) {
            return;
        }
        Vec3 vel = e.m_20184_();
        // back is vel's m_82541_ scaled by -1, or m_20154_ reversed when vel's m_82556_ is at most
        // 1.0e-4, so a nearly still rocket still has a direction to emit along.
        Vec3 back = vel.m_82556_() > 1.0e-4 ? vel.m_82541_().m_82490_(-1.0) : e.m_20154_().m_82490_(-1.0);
        // The nozzle sits 0.45 along back from the entity point and 0.3 of m_20206_ above it.
        Vec3 nozzle = e.m_20182_().m_82549_(back.m_82490_(0.45)).m_82520_(0.0, e.m_20206_() * 0.3, 0.0);

        // Thresholds are squared: beyond 48 the entity emits every 3rd tick, beyond 24 every 2nd,
        // otherwise every tick. For example, at distance 30 distSq is 900, which is above 576, so
        // period is 2.
        int period = distSq > 48 * 48 ? 3 : (distSq > 24 * 24 ? 2 : 1);
        // Gated on the entity's own f_19797_ counter, not on a shared one.
        if (e.f_19797_ % period != 0) {
            return;
        }
        Level level = e.m_9236_();
        // The wake point lies a further 0.5 plus a random share of 0.9 along back, which spreads
        // the puffs along the exhaust.
        Vec3 wake = nozzle.m_82549_(back.m_82490_(0.5 + random.m_188500_() * 0.9));
        // Main puff, jittered around the wake point, with a small push along back and a slight
        // upward lift.
        level.m_7106_(ParticleTypes.f_123777_,
                wake.f_82479_ + (random.m_188500_() - 0.5) * 0.4,
                wake.f_82480_ + (random.m_188500_() - 0.5) * 0.22,
                wake.f_82481_ + (random.m_188500_() - 0.5) * 0.4,
                back.f_82479_ * 0.05, 0.025 + random.m_188500_() * 0.035, back.f_82481_ * 0.05);
        // The extra particle types appear only when m_188503_ returns 0, so they are sparser than
        // the main puff. The bound of 5 below makes the last type sparser still.
        if (random.m_188503_(3) == 0) {
            level.m_7106_(ParticleTypes.f_123755_,
                    wake.f_82479_,
                    wake.f_82480_,
                    wake.f_82481_,
                    back.f_82479_ * 0.025, 0.015, back.f_82481_ * 0.025);
        }
        if (random.m_188503_(5) == 0) {
            level.m_7106_(ParticleTypes.f_123762_,
                    wake.f_82479_ + (random.m_188500_() - 0.5) * 0.2,
                    wake.f_82480_,
                    wake.f_82481_ + (random.m_188500_() - 0.5) * 0.2,
                    back.f_82479_ * 0.02, 0.02, back.f_82481_ * 0.02);
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Skipped outright when there are no trails, so the render state is never touched in that
        // case.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || TRAILS.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }

        PoseStack pose = event.getPoseStack();
        Vec3 cam = event.getCamera().m_90583_();
        // pt is used for the tip position and for the pulse and shader timing, so motion stays
        // smooth between ticks.
        float pt = event.getPartialTick();

        // The blend of SRC_ALPHA with ONE is additive, and depth writes and face culling are off.
        // Overlapping translucent quads therefore brighten each other, do not hide each other, and
        // show from both sides. The defaults are restored after the loop.
        RenderSystem.enableBlend();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);

        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();

        for (Map.Entry<Integer, Trail> en : TRAILS.entrySet()) {
            // Entities are looked up by id through m_6815_. A trail whose entity is gone or fails
            // m_6084_ is skipped here and pruned on the next tick.
            Entity e = mc.f_91073_.m_6815_(en.getKey());
            if (e == null || !e.m_6084_()) {
                continue;
            }
            double distSq = cam.m_82557_(e.m_20182_());
            if (distSq > MAX_DIST * MAX_DIST) {
                continue;
            }

            Trail trail = en.getValue();
            // A ribbon segment needs at least two points.
            List<Vec3> path = trail.smoothed(e, pt);
            if (path.size() < 2) {
                continue;
            }

            Vec3 vel = e.m_20184_();
            // The rings face along vel's m_82541_, falling back to m_20154_ when vel is near zero,
            // as in spawnParticles.
            Vec3 axis = vel.m_82556_() > 1.0e-4 ? vel.m_82541_() : e.m_20154_();
            // The last path point is the interpolated tip, and the one before it is the newest
            // stored sample, which is used as the nozzle glow spot.
            Vec3 nose = path.get(path.size() - 1);
            Vec3 nozzle = path.get(Math.max(0, path.size() - 2));
            float pulse = 0.75F + 0.25F * Mth.m_14031_((e.f_19797_ + pt) * 0.55F);
            // intensity starts at 0.7 and grows by 0.12 per unit of vel's m_82553_, within the
            // bounds 0.7 and 1.35 given to Mth.m_14036_, before pulse scales it. For example, an
            // m_82553_ of 2 gives 0.94.
            float intensity = Mth.m_14036_(0.7F + (float) vel.m_82553_() * 0.12F, 0.7F, 1.35F) * pulse;

            // Each helper sets its own shader before it draws.
            drawPlumeRibbon(pose, buf, tess, cam, path, intensity, pt, mc);
            drawHeatRings(pose, buf, tess, cam, path, axis, e.f_19797_ + pt, intensity);
            drawNoseBloom(pose, buf, tess, cam, nose, nozzle, intensity, e.f_19797_ + pt);
        }

        // Puts back the state changed above, so later rendering sees normal blending, depth writes
        // and culling.
        RenderSystem.defaultBlendFunc();
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    private static void drawPlumeRibbon(PoseStack pose, BufferBuilder buf, Tesselator tess, Vec3 cam,
                                        List<Vec3> path, float intensity, float pt, Minecraft mc) {
        // When EmpShaders provides no plume shader, the GameRenderer::m_172820_ shader is used and
        // no uniforms are set.
        ShaderInstance plume = EmpShaders.demolishPlume();
        if (plume != null) {
            RenderSystem.setShader(EmpShaders::demolishPlume);
            // Uniforms are set only when the shader declares them; a missing one is skipped.
            Uniform gt = plume.m_173348_("GameTime");
            if (gt != null) {
                // Shader time is the level's m_46467_ plus pt, scaled by 0.05, so it advances
                // between ticks too.
                gt.m_5985_((mc.f_91073_.m_46467_() + pt) * 0.05F);
            }
            Uniform pi = plume.m_173348_("PlumeIntensity");
            if (pi != null) {
                pi.m_5985_(intensity);
            }
        } else {
            RenderSystem.setShader(GameRenderer::m_172820_);
        }

        // Widths are 0.72, 0.38 and 0.16 times intensity, with alphas 0.42, 0.62 and 0.9 times
        // intensity. The narrow, pale core is drawn last, over the wider orange layers.
        drawRibbon(pose, buf, tess, cam, path, 0.72F * intensity, 1.0F, 0.38F, 0.06F, 0.42F * intensity);
        drawRibbon(pose, buf, tess, cam, path, 0.38F * intensity, 1.0F, 0.55F, 0.12F, 0.62F * intensity);
        drawRibbon(pose, buf, tess, cam, path, 0.16F * intensity, 1.0F, 0.92F, 0.55F, 0.9F * intensity);
    }

    /**
     * Builds one quad per path segment in a single batch; width grows toward the oldest point
     * while alpha fades toward it.
     */
    private static void drawRibbon(PoseStack pose, BufferBuilder buf, Tesselator tess, Vec3 cam,
                                   List<Vec3> path, float halfW, float r, float g, float b, float alpha) {
        if (path.size() < 2 || alpha < 0.02F) {
            return;
        }
        pose.m_85836_();
        // Vertices are given in the same space as cam, so shifting by -cam places them relative to
        // the camera. The push and pop keep this shift out of the caller's pose.
        pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        Matrix4f mat = pose.m_85850_().m_252922_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);

        // There are n segments for n+1 points, and i/n runs from 0 at the oldest point to 1 at the
        // tip.
        int n = path.size() - 1;
        for (int i = 0; i < n; i++) {
            Vec3 a = path.get(i);
            Vec3 c = path.get(i + 1);
            Vec3 dir = c.m_82546_(a);
            // Two equal samples, for example from a still rocket, give no direction, so that
            // segment is skipped.
            if (dir.m_82556_() < 1.0e-8) {
                continue;
            }
            Vec3 mid = a.m_82549_(c).m_82490_(0.5);
            Vec3 camDir = mid.m_82546_(cam).m_82541_();
            // side comes from m_82537_ of the segment direction and the direction from the camera
            // to mid, so the ribbon turns toward the viewer. If that result is degenerate, side
            // falls back to straight up.
            Vec3 side = dir.m_82541_().m_82537_(camDir);
            if (side.m_82556_() < 1.0e-8) {
                side = new Vec3(0, 1, 0);
            }

            // The width factor runs from 1.45 at the oldest point to 0.55 at the tip. For example,
            // with n = 17, segment 0 spans 1.45 to about 1.40.
            float taperA = 0.55F + 0.9F * (1.0F - i / (float) n);
            float taperB = 0.55F + 0.9F * (1.0F - (i + 1) / (float) n);
            Vec3 sideA = side.m_82541_().m_82490_(halfW * taperA);
            Vec3 sideB = side.m_82541_().m_82490_(halfW * taperB);
            // u runs from 1 at the oldest point to 0 at the tip; v is 0 on the plus-side edge and
            // 1 on the minus-side edge.
            float u0 = 1.0F - (i / (float) n);
            float u1 = 1.0F - ((i + 1) / (float) n);
            // Alpha rises from 0.4 of the layer alpha at the oldest point to the full value at the
            // tip.
            float a0 = alpha * (0.4F + 0.6F * (i / (float) n));
            float a1 = alpha * (0.4F + 0.6F * ((i + 1) / (float) n));

            put(buf, mat, a.m_82549_(sideA), u0, 0F, r, g, b, a0);
            put(buf, mat, c.m_82549_(sideB), u1, 0F, r, g, b, a1);
            put(buf, mat, c.m_82546_(sideB), u1, 1F, r, g, b, a1);
            put(buf, mat, a.m_82546_(sideA), u0, 1F, r, g, b, a0);
        }
        // One m_85914_ call draws every segment quad of this layer.
        tess.m_85914_();
        pose.m_85849_();
    }

    /**
     * Draws five discs that travel from the tip toward the oldest point while growing and fading.
     */
    private static void drawHeatRings(PoseStack pose, BufferBuilder buf, Tesselator tess, Vec3 cam,
                                      List<Vec3> path, Vec3 axis, float age, float intensity) {
        ShaderInstance wave = EmpShaders.empWave();
        // Both the wave shader and at least three points are required; without the shader nothing
        // is drawn, with no fallback.
        if (wave == null || path.size() < 3) {
            return;
        }
        RenderSystem.setShader(EmpShaders::empWave);
        Uniform gt = wave.m_173348_("GameTime");
        if (gt != null) {
            gt.m_5985_(age * 0.05F);
        }

        int rings = 5;
        for (int i = 0; i < rings; i++) {
            // Rings are 0.17 apart in phase and each cycles every 12.5 age units. For example, at
            // age 10 ring 0 has phase 0.8 and ring 2 has phase 0.14.
            float phase = (age * 0.08F + i * 0.17F) % 1.0F;
            float t = 1.0F - phase;
            // Phase 0 picks the tip and a phase near 1 picks the oldest point. For example, with
            // 18 points and phase 0.8, t is 0.2 and idx is (int)3.4 = 3.
            int idx = Mth.m_14045_((int) (t * (path.size() - 1)), 0, path.size() - 1);
            Vec3 center = path.get(idx);
            float progress = phase;
            // As phase rises, the radius grows from 0.35 to 1.25 and alpha falls to 0, so each
            // ring has faded out before it wraps back to the tip.
            float radius = 0.35F + 0.9F * progress;
            float alpha = (1.0F - progress) * 0.28F * intensity;
            // Set before each disc because every disc is its own draw and reads the current value.
            Uniform prog = wave.m_173348_("WaveProgress");
            if (prog != null) {
                prog.m_5985_(Mth.m_14036_(progress, 0.0F, 1.0F));
            }
            drawOrientedDisc(pose, buf, tess, cam, center, axis, radius, alpha, 1.0F, 0.45F, 0.1F);
        }
    }

    /**
     * Layers camera-facing quads: a pulsing flash and a glow at the nose, a glow at the nozzle,
     * and an expanding ring at the nozzle.
     */
    private static void drawNoseBloom(PoseStack pose, BufferBuilder buf, Tesselator tess, Vec3 cam,
                                      Vec3 nose, Vec3 nozzle, float intensity, float age) {
        RenderSystem.setShader(GameRenderer::m_172820_);
        float pulse = 0.85F + 0.15F * Mth.m_14031_(age * 1.8F);
        bind(TEX_FLASH);
        drawBillboard(pose, buf, tess, cam, nose, 0.55F * intensity * pulse, 0.7F * intensity, 1.0F, 0.9F, 0.55F);
        bind(TEX_GLOW);
        drawBillboard(pose, buf, tess, cam, nose, 1.1F * intensity, 0.45F * intensity, 1.0F, 0.4F, 0.08F);
        drawBillboard(pose, buf, tess, cam, nozzle, 0.85F * intensity, 0.55F * intensity, 1.0F, 0.35F, 0.05F);
        bind(TEX_RING);
        // p cycles from 0 to 1 about every 8.3 age units. For example, p = 0.5 gives a radius of
        // 1.4 and an alpha of 0.175 times intensity.
        float p = (age * 0.12F) % 1.0F;
        drawBillboard(pose, buf, tess, cam, nozzle, 0.7F + 1.4F * p, (1.0F - p) * 0.35F * intensity, 1.0F, 0.35F, 0.05F);
    }

    /**
     * Draws a square of side 2*radius, centred on center, in the plane of u and v derived from
     * axis, so it faces along axis rather than toward the camera.
     */
    private static void drawOrientedDisc(PoseStack pose, BufferBuilder buf, Tesselator tess, Vec3 cam,
                                         Vec3 center, Vec3 axis, float radius, float alpha,
                                         float r, float g, float b) {
        // Faint discs are skipped before any buffer or pose work.
        if (alpha < 0.02F) return;
        Vec3 u = basisU(axis);
        Vec3 v = axis.m_82537_(u).m_82541_();
        Vec3 uu = u.m_82490_(radius);
        Vec3 vv = v.m_82490_(radius);
        Vec3 c0 = center.m_82549_(uu).m_82549_(vv);
        Vec3 c1 = center.m_82546_(uu).m_82549_(vv);
        Vec3 c2 = center.m_82546_(uu).m_82546_(vv);
        Vec3 c3 = center.m_82549_(uu).m_82546_(vv);

        pose.m_85836_();
        pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        Matrix4f mat = pose.m_85850_().m_252922_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        // Uses the same corner and UV layout as drawBillboard.
        put(buf, mat, c0, 1F, 0F, r, g, b, alpha);
        put(buf, mat, c1, 0F, 0F, r, g, b, alpha);
        put(buf, mat, c2, 0F, 1F, r, g, b, alpha);
        put(buf, mat, c3, 1F, 1F, r, g, b, alpha);
        tess.m_85914_();
        pose.m_85849_();
    }

    /**
     * Draws a square of side 2*radius whose right and up vectors are built from the direction
     * toward cam, so it faces the camera.
     */
    private static void drawBillboard(PoseStack pose, BufferBuilder buf, Tesselator tess, Vec3 cam,
                                      Vec3 center, float radius, float alpha, float r, float g, float b) {
        if (alpha < 0.02F || radius < 0.05F) {
            return;
        }
        Vec3 toCam = cam.m_82546_(center);
        // A center at the camera has no direction to face, so nothing is drawn.
        if (toCam.m_82556_() < 1.0e-6) {
            return;
        }
        Vec3 forward = toCam.m_82541_();
        Vec3 right = forward.m_82537_(new Vec3(0, 1, 0));
        // When forward's m_82537_ with straight up degenerates, (1,0,0) is used as right.
        if (right.m_82556_() < 1.0e-6) {
            right = new Vec3(1, 0, 0);
        }
        right = right.m_82541_().m_82490_(radius);
        Vec3 up = right.m_82537_(forward).m_82541_().m_82490_(radius);

        Vec3 c0 = center.m_82549_(right).m_82549_(up);
        Vec3 c1 = center.m_82546_(right).m_82549_(up);
        Vec3 c2 = center.m_82546_(right).m_82546_(up);
        Vec3 c3 = center.m_82549_(right).m_82546_(up);

        pose.m_85836_();
        pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        Matrix4f mat = pose.m_85850_().m_252922_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        put(buf, mat, c0, 1F, 0F, r, g, b, alpha);
        put(buf, mat, c1, 0F, 0F, r, g, b, alpha);
        put(buf, mat, c2, 0F, 1F, r, g, b, alpha);
        put(buf, mat, c3, 1F, 1F, r, g, b, alpha);
        tess.m_85914_();
        pose.m_85849_();
    }

    /**
     * Uses m_82537_ of axis with (0,1,0), switching to (1,0,0) when that first result is near
     * zero.
     */
    private static Vec3 basisU(Vec3 axis) {
        Vec3 n = axis.m_82541_();
        Vec3 u = n.m_82537_(new Vec3(0, 1, 0));
        if (u.m_82556_() < 1.0e-6) {
            u = n.m_82537_(new Vec3(1, 0, 0));
        }
        return u.m_82541_();
    }

    private static void bind(ResourceLocation tex) {
        RenderSystem.setShaderTexture(0, tex);
    }

    /**
     * Writes one vertex through mat with its uv and color; every quad in this class is emitted
     * only through here.
     */
    private static void put(BufferBuilder buf, Matrix4f mat, Vec3 p, float u, float v,
                             float r, float g, float b, float a) {
        buf.m_252986_(mat, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_).m_7421_(u, v)
                .m_85950_(r, g, b, a).m_5752_();
    }

    /**
     * Holds the recent anchor points for one entity, oldest first, and the last vel pushed. It is
     * filled on ticks and read on render.
     */
    private static final class Trail {
        private final Deque<Vec3> points = new ArrayDeque<>(TRAIL_LEN + 2);
        private Vec3 lastVel = Vec3.f_82478_;

        void push(Vec3 pos, Vec3 vel) {
            points.addLast(pos);
            // Trims from the head, so only the newest TRAIL_LEN points remain.
            while (points.size() > TRAIL_LEN) {
                points.removeFirst();
            }
            lastVel = vel;
        }

        /**
         * Copies the stored points and swaps the newest for the tip interpolated at pt, so the
         * ribbon ends at the entity's drawn position.
         */
        List<Vec3> smoothed(Entity e, float pt) {
            List<Vec3> list = new ArrayList<>(points);
            Vec3 tip = e.m_20318_(pt).m_82520_(0.0, e.m_20206_() * 0.35, 0.0);
            if (!list.isEmpty()) {
                list.set(list.size() - 1, tip);
            } else {
                list.add(tip);
            }
            // A one-point list would give no ribbon. So, when lastVel is not near zero, a point
            // offset by lastVel's m_82541_ scaled by -0.55 is put first, making a two-point path.
            if (lastVel.m_82556_() > 1.0e-4 && list.size() >= 1) {
                Vec3 back = tip.m_82549_(lastVel.m_82541_().m_82490_(-0.55));
                if (list.size() == 1) {
                    list.add(0, back);
                }
            }
            return list;
        }
    }
}
