/*
 * Turns each EmpBeamPacket into a Beam in the shared BEAMS list and draws it on the client.
 * `spawn` adds the Beam, the client tick ages every Beam and drops it once its age reaches its
 * life, and the AFTER_PARTICLES render stage draws all live beams in several passes. Each pass
 * derives a life fraction that runs from 1 down to 0 out of age plus partial tick, so fading and
 * growth stay smooth between ticks. Style 1 ("chain") beams follow a seeded zig-zag path from
 * `beamPath`, while other styles follow a straight line; each pass rebuilds that path and gets the
 * same points. Particles are spawned from the render pass, guarded per tick by the `sparkAge` and
 * `burstAge` markers.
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Registers on the client-side Forge bus, so `onClientTick` and `onRenderLevel` run without being
 * called from elsewhere.
 */
@Mod.EventBusSubscriber(modid = "sbw_ew_addon", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class EmpBeamClientFx {
    private static final ResourceLocation TEX_SHOCK = new ResourceLocation("sbw_ew_addon", "textures/fx/emp_shock.png");
    private static final ResourceLocation TEX_FLASH = new ResourceLocation("sbw_ew_addon", "textures/fx/emp_flash.png");
    private static final ResourceLocation TEX_RING = new ResourceLocation("sbw_ew_addon", "textures/fx/emp_ring.png");
    private static final ResourceLocation TEX_ARC = new ResourceLocation("sbw_ew_addon", "textures/fx/emp_arc.png");

    /**
     * A plain ArrayList with no locking, so `spawn`, the tick handler and the render handler must
     * all run on one thread or the iteration here can fail.
     */
    private static final List<Beam> BEAMS = new ArrayList<>();
    /**
     * Number of wave discs travelling along each beam in `drawSonicWaves` and its fallback; chain
     * beams add two more in `drawSonicWaves`.
     */
    private static final int ALONG_RINGS = 8;
    /**
     * Number of expanding discs emitted at each end of a beam in `drawSonicWaves`, staggered by
     * 0.12 of progress per index.
     */
    private static final int BURST_RINGS = 4;

    private EmpBeamClientFx() {
    }

    /**
     * The end point always comes from the packet; the start is the packet's x0,y0,z0 unless the
     * beam is sticky, in which case it is the shoulder muzzle so it lines up with the local
     * first-person view.
     */
    public static void spawn(EmpBeamPacket pkt) {
        Minecraft mc = Minecraft.m_91087_();
        // Sticky needs all of these: a local player exists, that player fired the beam, style is
        // 0, and the view check on `mc.f_91066_` (repeated in `onRenderLevel`) passes; the null
        // check comes first so the id comparison cannot fail.
        boolean stickyFp = mc.f_91074_ != null
                && pkt.shooterId == mc.f_91074_.m_19879_()
                && pkt.style == (byte) 0
                && mc.f_91066_.m_92176_().m_90612_();
        Vec3 from = stickyFp ? firstPersonShoulderMuzzle(mc) : new Vec3(pkt.x0, pkt.y0, pkt.z0);
        Vec3 to = new Vec3(pkt.x1, pkt.y1, pkt.z1);
        // A durationTicks of zero or less still yields a one-tick beam through the Beam
        // constructor, and duplicate packets add duplicate beams.
        BEAMS.add(new Beam(from, to, pkt.durationTicks, pkt.shooterId, pkt.style, pkt.seed, stickyFp));
    }

    // Approximate muzzle position to the right of and slightly below the first-person camera.
    private static Vec3 firstPersonShoulderMuzzle(Minecraft mc) {
        // The offsets are in blocks from the camera eye: 0.48 along right, 0.18 against up and
        // 0.88 along look.
        Camera cam = mc.f_91063_.m_109153_();
        Vec3 eye = cam.m_90583_();
        Vector3f lookF = cam.m_253058_();
        Vector3f upF = cam.m_253028_();
        Vec3 look = new Vec3(lookF.x(), lookF.y(), lookF.z()).m_82541_();
        Vec3 up = new Vec3(upF.x(), upF.y(), upF.z()).m_82541_();
        Vec3 right = look.m_82537_(up);
        // If look and up give a near-zero right vector it cannot be scaled to unit length
        // meaningfully, so world X is used instead.
        if (right.m_82556_() < 1.0E-6) {
            right = new Vec3(1, 0, 0);
        }
        right = right.m_82541_();
        return eye
                .m_82549_(right.m_82490_(0.48))
                .m_82549_(up.m_82490_(-0.18))
                .m_82549_(look.m_82490_(0.88));
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so each beam ages exactly once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Iterator<Beam> it = BEAMS.iterator();
        while (it.hasNext()) {
            Beam b = it.next();
            // With life 20 the beam is removed at the end of its 20th tick, so render code only
            // sees ages 0 to 19; removing through the iterator keeps the loop valid.
            b.age++;
            if (b.age >= b.life) {
                it.remove();
            }
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The early returns skip every render-state change when there is nothing to draw.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        if (BEAMS.isEmpty()) return;

        Minecraft mc = Minecraft.m_91087_();
        // Later passes use the level's random source, game time and particle spawning, so this one
        // check guards them all.
        if (mc.f_91073_ == null) return;

        PoseStack pose = event.getPoseStack();
        // Geometry is built in world coordinates and shifted by minus this camera position inside
        // each draw helper.
        Vec3 cam = event.getCamera().m_90583_();
        float pt = event.getPartialTick();

        // Sticky beams are re-anchored every frame before any pass reads `from`, so all passes
        // agree. Once the condition fails, for example after a view change, the last muzzle
        // position stays.
        for (Beam beam : BEAMS) {
            if (!beam.stickyFp || !mc.f_91066_.m_92176_().m_90612_()
                    || mc.f_91074_ == null || beam.shooterId != mc.f_91074_.m_19879_()) {
                continue;
            }
            beam.from = firstPersonShoulderMuzzle(mc);
        }

        // Shared state for every pass: blending on, culling off so quads show from both sides, and
        // depth writes off so overlapping translucent quads do not hide each other. The last three
        // lines of the method restore it.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);

        // This shader serves the untextured, coloured ribbons drawn in this loop; later passes set
        // their own.
        RenderSystem.setShader(GameRenderer::m_172811_);
        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();

        for (Beam beam : BEAMS) {
            // Example: life 20, age 5, pt 0.5 gives 1 - 5.5/20 = 0.725.
            float life = 1.0f - (beam.age + pt) / beam.life;
            float pulse = 0.7f + 0.3f * Mth.m_14031_((beam.age + pt) * 2.2f);
            float alpha = Mth.m_14036_(life * pulse, 0.0f, 1.0f);
            boolean chain = beam.style == (byte) 1;
            // These are half-widths for `drawBeamQuad` and shrink as the beam fades: style 0 at
            // life 0.725 gives 0.11 + 0.16 × 0.725 ≈ 0.226, a ribbon about 0.45 across.
            float width = chain ? (0.14f + 0.18f * life) : (0.11f + 0.16f * life);
            float r = chain ? 0.55f : 0.15f;
            float g = chain ? 0.75f : 0.95f;
            float b = 1.0f;

            // Each path segment gets a coloured ribbon plus a white core at 0.34 of its width; the
            // last argument scales alpha.
            List<Vec3> path = beamPath(beam);
            for (int i = 0; i < path.size() - 1; i++) {
                Vec3 a = path.get(i);
                Vec3 c = path.get(i + 1);
                drawBeamQuad(pose, buf, tess, cam, a, c, width, alpha, r, g, b, chain ? 0.55f : 0.48f);
                drawBeamQuad(pose, buf, tess, cam, a, c, width * 0.34f, alpha, 1.0f, 1.0f, 1.0f, 0.9f);
            }

            // A brighter blob slides along the path only while life is above 0.05 and the beam is
            // longer than 0.2.
            if (life > 0.05f) {
                double len = beam.to.m_82546_(beam.from).m_82553_();
                if (len > 0.2) {
                    // bolusT loops from 0 to 1. At 0.16 per tick a style 0 blob crosses in 6.25
                    // ticks, and at age+pt 5.5 it sits at 0.88. Chain beams use 0.22, about 4.5
                    // ticks per crossing.
                    float bolusT = (((beam.age + pt) * (chain ? 0.22f : 0.16f)) % 1.0f);
                    Vec3 bolus = samplePath(path, bolusT);
                    // The blob spans 0.35 behind to 0.35 ahead of the sample point along the
                    // straight from-to direction, even on a zig-zag path.
                    drawBeamQuad(pose, buf, tess, cam,
                            bolus.m_82549_(beam.from.m_82546_(beam.to).m_82541_().m_82490_(0.35)),
                            bolus.m_82549_(beam.to.m_82546_(beam.from).m_82541_().m_82490_(0.35)),
                            width * 1.8f, alpha * 0.9f, 0.7f, 1.0f, 1.0f, 1.0f);
                }
            }

            // Several frames render per tick, so comparing with the stored age limits the spark
            // roll to the first frame of each tick.
            boolean newTick = beam.sparkAge != beam.age;
            beam.sparkAge = beam.age;
            // Chain beams roll with chance 0.75 for 4 sparks, and others with chance 0.5 for 2.
            if (newTick && mc.f_91073_.f_46441_.m_188501_() < (chain ? 0.75f : 0.5f)) {
                spawnSparksAlong(mc, path, chain ? 4 : 2);
            }
        }

        // Sonic waves use the default blend set above, while shock bursts and arc overlays switch
        // to additive blending and reset it at their end.
        drawSonicWaves(pose, buf, tess, cam, pt, mc);
        drawShockBursts(pose, buf, tess, cam, pt, mc);
        drawArcOverlays(pose, buf, tess, cam, pt);

        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    /**
     * Non-chain beams, and chains shorter than 0.3, get a straight two-point path. Other chains
     * get segs+1 points: the fixed ends plus interior points pushed sideways in the u-v plane.
     */
    private static List<Vec3> beamPath(Beam beam) {
        if (beam.style != (byte) 1) {
            return List.of(beam.from, beam.to);
        }
        // A new generator seeded from the beam's seed yields the same offsets on every call, so
        // the bolt keeps its shape across frames and across the passes that each call `beamPath`.
        RandomSource rng = RandomSource.m_216335_(beam.seed);
        Vec3 dir = beam.to.m_82546_(beam.from);
        double len = dir.m_82553_();
        if (len < 0.3) {
            return List.of(beam.from, beam.to);
        }
        Vec3 axis = dir.m_82541_();
        Vec3 u = basisU(axis);
        Vec3 v = axis.m_82537_(u).m_82541_();
        // Example: seed 7 gives 5 + 7 % 3 = 6 segments, that is 7 points.
        int segs = 5 + (Math.abs(beam.seed) % 3);
        List<Vec3> pts = new ArrayList<>(segs + 1);
        pts.add(beam.from);
        for (int i = 1; i < segs; i++) {
            float t = (float) i / (float) segs;
            // The amplitude follows a sine bump, from 0.35 near the ends up to 0.35 + 0.55 = 0.9
            // at t = 0.5. Each offset is drawn between -amp and +amp.
            double amp = 0.35 + 0.55 * Math.sin(t * Math.PI);
            double ox = (rng.m_188500_() - 0.5) * 2.0 * amp;
            double oy = (rng.m_188500_() - 0.5) * 2.0 * amp;
            // Each interior point sits at fraction t along the straight line, then shifts by ox
            // along u and oy along v, both perpendicular to the axis.
            pts.add(beam.from.m_82549_(axis.m_82490_(len * t)).m_82549_(u.m_82490_(ox)).m_82549_(v.m_82490_(oy)));
        }
        pts.add(beam.to);
        return pts;
    }

    /**
     * Treats the points as evenly spaced in t whatever the segment lengths. Example: 3 points with
     * t = 0.75 give pos 1.5, i = 1 and local 0.5, halfway along the second segment.
     */
    private static Vec3 samplePath(List<Vec3> path, float t) {
        // A one-point path returns its point; `beamPath` always returns at least two.
        if (path.size() < 2) return path.get(0);
        t = Mth.m_14036_(t, 0.0f, 1.0f);
        float pos = t * (path.size() - 1);
        // The min keeps t = 1 in range: pos 2.0 gives i = 1 with local 1.0, which is the last
        // point.
        int i = Math.min(path.size() - 2, (int) pos);
        float local = pos - (float) i;
        return path.get(i).m_165921_(path.get(i + 1), local);
    }

    /**
     * Places count particles at random path positions, each with a random velocity of up to ±0.125
     * per axis.
     */
    private static void spawnSparksAlong(Minecraft mc, List<Vec3> path, int count) {
        if (path.size() < 2 || mc.f_91073_ == null) return;
        for (int i = 0; i < count; i++) {
            Vec3 p = samplePath(path, mc.f_91073_.f_46441_.m_188501_());
            mc.f_91073_.m_7106_(
                    ParticleTypes.f_175830_,
                    p.f_82479_, p.f_82480_, p.f_82481_,
                    (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 0.25,
                    (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 0.25,
                    (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 0.25);
        }
    }

    /**
     * When `EmpShaders.empWave()` returns null, textured rings are drawn instead and nothing below
     * runs.
     */
    private static void drawSonicWaves(PoseStack pose, BufferBuilder buf, Tesselator tess, Vec3 cam, float pt, Minecraft mc) {
        ShaderInstance wave = EmpShaders.empWave();
        if (wave == null) {
            drawTexturedAlongRings(pose, buf, tess, cam, pt);
            return;
        }

        RenderSystem.setShader(EmpShaders::empWave);
        // GameTime advances 1 per 20 ticks and is set once per frame before any disc is drawn; a
        // missing uniform is tolerated.
        float gameTime = ((float) mc.f_91073_.m_46467_() + pt) * 0.05f;
        Uniform gameTimeU = wave.m_173348_("GameTime");
        if (gameTimeU != null) gameTimeU.m_5985_(gameTime);

        for (Beam beam : BEAMS) {
            List<Vec3> path = beamPath(beam);
            Vec3 from = beam.from;
            Vec3 to = beam.to;
            Vec3 dir = to.m_82546_(from);
            double len = dir.m_82553_();
            // Beams shorter than 0.15 give no usable axis and are skipped, as are nearly expired
            // ones.
            if (len < 0.15) continue;
            Vec3 axis = dir.m_82541_();
            float age = beam.age + pt;
            float life = 1.0f - age / beam.life;
            if (life <= 0.01f) continue;

            boolean chain = beam.style == (byte) 1;
            float tintR = chain ? 0.65f : 0.25f;
            float tintG = chain ? 0.80f : 0.95f;

            // Ring i starts at phase i/rings and travels along the path with elapsed time, while
            // progress is a separate sawtooth offset by 0.17 per ring. Example for style 0 at age
            // 2.5 with i = 3: travel = (0.25 + 0.375) % 1 = 0.625, and progress = (0.325 + 0.51) %
            // 1 = 0.835.
            int rings = chain ? ALONG_RINGS + 2 : ALONG_RINGS;
            for (int i = 0; i < rings; i++) {
                float phase = (float) i / (float) rings;
                float travel = (age * (chain ? 0.14f : 0.10f) + phase) % 1.0f;
                float progress = ((age * 0.13f + i * 0.17f) % 1.0f);
                Vec3 center = samplePath(path, travel);
                // Radius grows with progress and with remaining life, while alpha drops as
                // progress rises.
                float maxR = (chain ? 0.65f : 0.50f) + 0.85f * progress + 0.20f * life;
                float a = life * (0.32f + 0.22f * (1.0f - progress)) * (chain ? 0.70f : 0.55f);
                // Discs are oriented by the straight from-to axis, not by the local zig-zag
                // segment.
                drawWaveDisc(pose, buf, tess, cam, center, axis, maxR, progress, a, tintR, tintG, 1.0f);
            }

            // Burst ring i starts once age × 0.10 exceeds i × 0.12, that is at 1.2 × i ticks, and
            // ends 10 ticks later. Outside that window the clamped progress is 0 or 1 and the ring
            // is skipped.
            for (int i = 0; i < BURST_RINGS; i++) {
                float progress = Mth.m_14036_((age * 0.10f - i * 0.12f), 0.0f, 1.0f);
                if (progress <= 0.001f || progress >= 0.999f) continue;
                float maxR = (chain ? 0.90f : 0.70f) + 1.50f * progress;
                float a = life * (1.0f - progress) * (chain ? 0.55f : 0.40f);
                drawWaveDisc(pose, buf, tess, cam, from, axis, maxR, progress, a, tintR, 1.0f, 1.0f);
                // The end-point disc is 15% larger and uses tintG, while the start disc uses full
                // green.
                drawWaveDisc(pose, buf, tess, cam, to, axis, maxR * 1.15f, progress, a, tintR, tintG, 1.0f);
            }
        }
    }

    /**
     * Additive blending (source alpha, one) makes these billboards brighten whatever is behind
     * them.
     */
    private static void drawShockBursts(PoseStack pose, BufferBuilder buf, Tesselator tess, Vec3 cam, float pt, Minecraft mc) {
        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);

        for (Beam beam : BEAMS) {
            float age = beam.age + pt;
            float life = 1.0f - age / beam.life;
            if (life <= 0.02f) continue;
            boolean chain = beam.style == (byte) 1;

            // shockT ramps from 0 to 1 over 8 ticks for chains and 10 otherwise, then holds. The
            // radius grows from 0.9 to 3.9 for chains or from 0.7 to 3.2 otherwise, and alpha
            // keeps at least 20% of life.
            float shockT = Mth.m_14036_(age / (chain ? 8.0f : 10.0f), 0.0f, 1.0f);
            float shockA = life * (1.0f - shockT * 0.8f) * (chain ? 1.0f : 0.9f);
            float shockR = (chain ? 0.9f : 0.7f) + (chain ? 3.0f : 2.5f) * shockT;
            float cr = chain ? 0.7f : 0.35f;
            float cg = chain ? 0.85f : 0.95f;

            // Each bind stays in effect until the next one, so draws must stay grouped under their
            // texture.
            bind(TEX_SHOCK);
            // A tinted outer billboard plus a white inner one at half size; chain beams repeat the
            // pair at the start point.
            drawBillboard(pose, buf, tess, cam, beam.to, shockR, shockA, cr, cg, 1.0f);
            drawBillboard(pose, buf, tess, cam, beam.to, shockR * 0.5f, shockA * 0.75f, 1.0f, 1.0f, 1.0f);
            if (chain) {
                drawBillboard(pose, buf, tess, cam, beam.from, shockR * 0.85f, shockA * 0.85f, cr, cg, 1.0f);
                drawBillboard(pose, buf, tess, cam, beam.from, shockR * 0.4f, shockA * 0.65f, 1.0f, 1.0f, 1.0f);
            }

            bind(TEX_FLASH);
            // The flash fades to zero by age 5 for chains or 6 otherwise, while its radius grows
            // from 1.1 by 0.1 per tick.
            float flashA = life * Mth.m_14036_(1.0f - age / (chain ? 5.0f : 6.0f), 0.0f, 1.0f);
            drawBillboard(pose, buf, tess, cam, beam.to, 1.1f + age * 0.10f, flashA, 0.85f, 1.0f, 1.0f);
            drawBillboard(pose, buf, tess, cam, beam.from, chain ? 1.0f : 0.55f, flashA * (chain ? 0.9f : 0.6f), 0.7f, 1.0f, 1.0f);

            bind(TEX_RING);
            int shells = chain ? 4 : 3;
            for (int i = 0; i < shells; i++) {
                // Shell i starts expanding once age × 0.08 passes i × 0.11 and is skipped near
                // both ends of its run; at age 5, shell 1 has p = 0.4 - 0.11 = 0.29.
                float p = Mth.m_14036_(age * 0.08f - i * 0.11f, 0.0f, 1.0f);
                if (p <= 0.01f || p >= 0.98f) continue;
                float r = (chain ? 1.0f : 0.85f) + (chain ? 2.6f : 2.1f) * p;
                float a = life * (1.0f - p) * (chain ? 0.45f : 0.35f);
                drawBillboard(pose, buf, tess, cam, beam.to, r, a, cr, cg, 1.0f);
                if (chain) {
                    drawBillboard(pose, buf, tess, cam, beam.from, r * 0.9f, a * 0.85f, cr, cg, 1.0f);
                }
            }

            // Burst particles appear only in the first 12 ticks for chains or 8 otherwise, and
            // only on even ages. `burstAge` stops repeats across frames of one tick. Chains also
            // spawn at the start point, plus a second particle type at the end with upward
            // velocity 0.05.
            if (age < (chain ? 12 : 8) && mc.f_91073_ != null && (beam.age & 1) == 0 && beam.burstAge != beam.age) {
                beam.burstAge = beam.age;
                Vec3 p = beam.to;
                mc.f_91073_.m_7106_(ParticleTypes.f_175830_,
                        p.f_82479_, p.f_82480_, p.f_82481_,
                        (mc.f_91073_.f_46441_.m_188500_() - 0.5) * (chain ? 0.9 : 0.6),
                        (mc.f_91073_.f_46441_.m_188500_() - 0.5) * (chain ? 0.9 : 0.6),
                        (mc.f_91073_.f_46441_.m_188500_() - 0.5) * (chain ? 0.9 : 0.6));
                if (chain) {
                    Vec3 q = beam.from;
                    mc.f_91073_.m_7106_(ParticleTypes.f_175830_,
                            q.f_82479_, q.f_82480_, q.f_82481_,
                            (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 0.7,
                            (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 0.7,
                            (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 0.7);
                    mc.f_91073_.m_7106_(ParticleTypes.f_123810_,
                            p.f_82479_, p.f_82480_, p.f_82481_, 0, 0.05, 0);
                }
            }
        }

        RenderSystem.defaultBlendFunc();
    }

    private static void drawArcOverlays(PoseStack pose, BufferBuilder buf, Tesselator tess, Vec3 cam, float pt) {
        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        bind(TEX_ARC);
        for (Beam beam : BEAMS) {
            float life = 1.0f - (beam.age + pt) / beam.life;
            if (life < 0.05f) continue;
            boolean chain = beam.style == (byte) 1;
            float a = life * (chain ? 0.75f : 0.55f);
            // Example: at full life the half-width is 0.30 for style 0 and 0.36 for chains.
            float half = (chain ? 0.24f : 0.18f) + 0.12f * life;
            List<Vec3> path = beamPath(beam);
            for (int i = 0; i < path.size() - 1; i++) {
                drawBeamTextured(pose, buf, tess, cam, path.get(i), path.get(i + 1), half, a);
            }
        }
        RenderSystem.defaultBlendFunc();
    }

    /**
     * Used only without the wave shader. It draws travelling rings like `drawSonicWaves` but with
     * TEX_RING, always ALONG_RINGS of them, no burst rings, the default blend, and no life
     * cut-off, since alpha scales with life instead.
     */
    private static void drawTexturedAlongRings(PoseStack pose, BufferBuilder buf, Tesselator tess, Vec3 cam, float pt) {
        RenderSystem.setShader(GameRenderer::m_172820_);
        bind(TEX_RING);
        for (Beam beam : BEAMS) {
            List<Vec3> path = beamPath(beam);
            Vec3 dir = beam.to.m_82546_(beam.from);
            double len = dir.m_82553_();
            if (len < 0.15) continue;
            Vec3 axis = dir.m_82541_();
            float age = beam.age + pt;
            float life = 1.0f - age / beam.life;
            for (int i = 0; i < ALONG_RINGS; i++) {
                float travel = ((age * 0.10f) + (i / (float) ALONG_RINGS)) % 1.0f;
                float progress = ((age * 0.12f) + i * 0.18f) % 1.0f;
                Vec3 c = samplePath(path, travel);
                float r = 0.50f + 0.85f * progress;
                // Alpha falls linearly with progress to half its starting value at progress 1.
                float a = life * 0.28f * (1.0f - progress * 0.5f);
                drawOrientedDiscTextured(pose, buf, tess, cam, c, axis, r, a);
            }
        }
    }

    /**
     * Skips nearly invisible or tiny discs, then sets WaveProgress for this disc only. Because
     * each disc begins its own buffer, every disc can carry its own progress value.
     */
    private static void drawWaveDisc(PoseStack pose, BufferBuilder buf, Tesselator tess, Vec3 cam,
            Vec3 center, Vec3 axis, float radius, float progress, float alpha, float r, float g, float b) {
        if (alpha < 0.015f || radius < 0.05f) return;
        ShaderInstance wave = EmpShaders.empWave();
        if (wave == null) return;

        Uniform progU = wave.m_173348_("WaveProgress");
        if (progU != null) progU.m_5985_(Mth.m_14036_(progress, 0.0f, 1.0f));

        // u and v span the plane perpendicular to axis, and c0 to c3 go around a square of
        // half-side radius in that plane.
        Vec3 u = basisU(axis);
        Vec3 v = axis.m_82537_(u).m_82541_();
        Vec3 uu = u.m_82490_(radius);
        Vec3 vv = v.m_82490_(radius);
        Vec3 c0 = center.m_82549_(uu).m_82549_(vv);
        Vec3 c1 = center.m_82546_(uu).m_82549_(vv);
        Vec3 c2 = center.m_82546_(uu).m_82546_(vv);
        Vec3 c3 = center.m_82549_(uu).m_82546_(vv);

        // The camera shift is applied inside a pose entered and left around this draw, so the
        // caller's pose is unchanged afterwards.
        pose.m_85836_();
        pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        Matrix4f mat = pose.m_85850_().m_252922_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        // The UV corners follow the same loop as the positions, so the texture or shader sees one
        // full 0-to-1 square.
        putTex(buf, mat, c0, 1, 0, r, g, b, alpha);
        putTex(buf, mat, c1, 0, 0, r, g, b, alpha);
        putTex(buf, mat, c2, 0, 1, r, g, b, alpha);
        putTex(buf, mat, c3, 1, 1, r, g, b, alpha);
        tess.m_85914_();
        pose.m_85849_();
    }

    /**
     * Builds a camera-facing square. Forward points from center to the camera, right is built
     * against world up (world X when looking straight up or down), and up comes from right and
     * forward, each scaled to radius. A camera sitting exactly at the center is skipped.
     */
    private static void drawBillboard(PoseStack pose, BufferBuilder buf, Tesselator tess, Vec3 cam,
            Vec3 center, float radius, float alpha, float r, float g, float b) {
        if (alpha < 0.02f || radius < 0.05f) return;
        Vec3 toCam = cam.m_82546_(center);
        if (toCam.m_82556_() < 1.0E-6) return;
        Vec3 forward = toCam.m_82541_();
        Vec3 right = forward.m_82537_(new Vec3(0, 1, 0));
        if (right.m_82556_() < 1.0E-6) right = new Vec3(1, 0, 0);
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
        putTex(buf, mat, c0, 1, 0, r, g, b, alpha);
        putTex(buf, mat, c1, 0, 0, r, g, b, alpha);
        putTex(buf, mat, c2, 0, 1, r, g, b, alpha);
        putTex(buf, mat, c3, 1, 1, r, g, b, alpha);
        tess.m_85914_();
        pose.m_85849_();
    }

    /**
     * Builds the same axis-oriented square as `drawWaveDisc`, drawn white with whatever shader and
     * texture are bound, and with no alpha or radius cut-off.
     */
    private static void drawOrientedDiscTextured(PoseStack pose, BufferBuilder buf, Tesselator tess, Vec3 cam,
            Vec3 center, Vec3 axis, float radius, float alpha) {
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
        putTex(buf, mat, c0, 1, 0, 1f, 1f, 1f, alpha);
        putTex(buf, mat, c1, 0, 0, 1f, 1f, 1f, alpha);
        putTex(buf, mat, c2, 0, 1, 1f, 1f, 1f, alpha);
        putTex(buf, mat, c3, 1, 1, 1f, 1f, 1f, alpha);
        tess.m_85914_();
        pose.m_85849_();
    }

    /**
     * Draws a strip from `from` to `to`. Side is perpendicular to both the segment and the view
     * direction to its midpoint, so the strip faces the camera; each edge lies halfWidth from the
     * centre line. U runs along the segment and V across it.
     */
    private static void drawBeamTextured(PoseStack pose, BufferBuilder buf, Tesselator tess, Vec3 cam,
            Vec3 from, Vec3 to, float halfWidth, float alpha) {
        Vec3 dir = to.m_82546_(from);
        if (dir.m_82556_() < 1.0E-6) return;
        Vec3 mid = from.m_82549_(to).m_82490_(0.5);
        Vec3 camDir = mid.m_82546_(cam).m_82541_();
        Vec3 side = dir.m_82541_().m_82537_(camDir);
        // A segment pointing straight at the camera gives a degenerate side, so world up is used.
        if (side.m_82556_() < 1.0E-6) side = new Vec3(0, 1, 0);
        side = side.m_82541_().m_82490_(halfWidth);

        Vec3 f0 = from.m_82549_(side);
        Vec3 f1 = from.m_82546_(side);
        Vec3 t0 = to.m_82549_(side);
        Vec3 t1 = to.m_82546_(side);

        pose.m_85836_();
        pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        Matrix4f mat = pose.m_85850_().m_252922_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        putTex(buf, mat, f0, 0, 0, 1f, 1f, 1f, alpha);
        putTex(buf, mat, t0, 1, 0, 1f, 1f, 1f, alpha);
        putTex(buf, mat, t1, 1, 1, 1f, 1f, 1f, alpha);
        putTex(buf, mat, f1, 0, 1, 1f, 1f, 1f, alpha);
        tess.m_85914_();
        pose.m_85849_();
    }

    /**
     * Builds the same camera-facing strip as `drawBeamTextured`, but untextured, with one colour
     * for all four vertices and alpha multiplied by coreA.
     */
    private static void drawBeamQuad(PoseStack pose, BufferBuilder buf, Tesselator tess, Vec3 cam,
            Vec3 from, Vec3 to, float halfWidth, float alpha, float r, float g, float b, float coreA) {
        Vec3 dir = to.m_82546_(from);
        if (dir.m_82556_() < 1.0E-6) return;
        Vec3 mid = from.m_82549_(to).m_82490_(0.5);
        Vec3 camDir = mid.m_82546_(cam).m_82541_();
        Vec3 side = dir.m_82541_().m_82537_(camDir);
        if (side.m_82556_() < 1.0E-6) side = new Vec3(0, 1, 0);
        side = side.m_82541_().m_82490_(halfWidth);

        Vec3 f0 = from.m_82549_(side);
        Vec3 f1 = from.m_82546_(side);
        Vec3 t0 = to.m_82549_(side);
        Vec3 t1 = to.m_82546_(side);

        pose.m_85836_();
        pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        Matrix4f mat = pose.m_85850_().m_252922_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        put(buf, mat, f0, r, g, b, alpha * coreA);
        put(buf, mat, t0, r, g, b, alpha * coreA);
        put(buf, mat, t1, r, g, b, alpha * coreA);
        put(buf, mat, f1, r, g, b, alpha * coreA);
        tess.m_85914_();
        pose.m_85849_();
    }

    /**
     * Returns a unit vector perpendicular to a unit-length axis. World up is the helper unless |y|
     * ≥ 0.92, about 23 degrees from vertical; there world X is used, so the helper is never nearly
     * parallel to the axis.
     */
    private static Vec3 basisU(Vec3 axis) {
        if (Math.abs(axis.f_82480_) < 0.92) {
            return axis.m_82537_(new Vec3(0, 1, 0)).m_82541_();
        }
        return axis.m_82537_(new Vec3(1, 0, 0)).m_82541_();
    }

    /**
     * Sets sampler slot 0, which the textured draws that follow use until the next bind.
     */
    private static void bind(ResourceLocation tex) {
        RenderSystem.setShaderTexture(0, tex);
    }

    private static void put(BufferBuilder buf, Matrix4f mat, Vec3 p, float r, float g, float b, float a) {
        // Writes position then colour, matching the untextured format begun in `drawBeamQuad`.
        buf.m_252986_(mat, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_).m_85950_(r, g, b, a).m_5752_();
    }

    private static void putTex(BufferBuilder buf, Matrix4f mat, Vec3 p, float u, float v, float r, float g, float b, float a) {
        // Writes position, UV and colour in that order, matching the textured format begun by the
        // other draw helpers.
        buf.m_252986_(mat, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_).m_7421_(u, v).m_85950_(r, g, b, a).m_5752_();
    }

    /**
     * Holds one beam's state. The end point, life, shooter, style and seed stay fixed. `from` is
     * rewritten for sticky beams, `age` by the tick handler, and the two markers by the render
     * passes.
     */
    private static final class Beam {
        Vec3 from;
        final Vec3 to;
        final int life;
        final int shooterId;
        final byte style;
        final int seed;
        final boolean stickyFp;
        int age;
        // Tick ages whose sparks and burst particles were already spawned (several frames draw each tick).
        int sparkAge = -1;
        /**
         * The starting value -1 never equals a real age, so age 0 still gets its sparks and burst.
         */
        int burstAge = -1;

        Beam(Vec3 from, Vec3 to, int life, int shooterId, byte style, int seed, boolean stickyFp) {
            this.from = from;
            this.to = to;
            // A life of at least 1 keeps every (age + pt) / life division finite.
            this.life = Math.max(1, life);
            this.shooterId = shooterId;
            this.style = style;
            this.seed = seed;
            this.stickyFp = stickyFp;
        }
    }
}
