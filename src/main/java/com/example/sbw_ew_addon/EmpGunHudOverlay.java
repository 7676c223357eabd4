/*
 * Draws target frames over nearby drones while the player is actively using an EMP gun. Candidates
 * come from SeekTool, or from a box search if that throws. The drone under the crosshair, from
 * EmpGunItem.findLookedDrone, gets a larger blinking lock frame with a charge and distance label.
 * GL depth and blend state is changed for the pass and restored at the end.
 */
package com.example.sbw_ew_addon;

import com.atsuishio.superbwarfare.client.RenderHelper;
import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.tools.SeekTool;
import com.atsuishio.superbwarfare.tools.VectorTool;
import com.atsuishio.superbwarfare.tools.VectorToolKt;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class EmpGunHudOverlay {

    private static final ResourceLocation FRAME = new ResourceLocation("superbwarfare", "textures/overlay/frame/frame.png");
    private static final ResourceLocation FRAME_TARGET = new ResourceLocation("superbwarfare", "textures/overlay/frame/frame_target.png");
    private static final ResourceLocation FRAME_LOCK = new ResourceLocation("superbwarfare", "textures/overlay/frame/frame_lock.png");

    /**
     * Base frame edge in GUI pixels; a locked frame grows from this value.
     */
    private static final float FRAME_SIZE = 28.0f;
    /** SeekTool 索敌角度（度）。 */
    private static final double SEEK_ANGLE_DEG = 42.0;

    private EmpGunHudOverlay() {}

    /**
     * Needs a gun in either hand and the item currently in use to be an EmpGunItem; otherwise
     * nothing is drawn.
     */
    public static void render(GuiGraphics graphics, Player player, int screenW, int screenH) {
        ItemStack mainHand = player.m_21205_();
        ItemStack stack = mainHand.m_41720_() instanceof EmpGunItem ? mainHand : player.m_21206_();
        if (!(stack.m_41720_() instanceof EmpGunItem)) {
            return;
        }
        boolean aiming = player.m_6117_() && player.m_21211_().m_41720_() instanceof EmpGunItem;
        if (!aiming) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null && !mc.f_91066_.m_92176_().m_90612_()) {
            // 视角不影响 HUD 绘制
        }

        // Ticks spent charging, found as the use duration minus the remaining use ticks and
        // floored at 0. The charge is then clamped to 0–1 against CHARGE_TICKS.
        int usedTicks = Math.max(0, player.m_21211_().m_41779_() - player.m_21212_());
        float charge = Mth.m_14036_(usedTicks / (float) EmpGunItem.CHARGE_TICKS, 0.0f, 1.0f);
        float pt = mc.m_91296_();
        // The lock target is matched against the seek list by entity id, so a looked-at drone that
        // is outside the seek cone gets no frame.
        DroneEntity aimDrone = EmpGunItem.findLookedDrone(mc.f_91073_, player, EmpGunItem.MAX_RANGE);
        List<Entity> drones = seekDrones(player);

        PoseStack pose = graphics.m_280168_();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        long now = System.currentTimeMillis();
        // Integer division flips this every 120 ms, so each colour or texture phase lasts 120 ms.
        boolean blink = (now / 120L) % 2L == 0L;

        for (Entity drone : drones) {
            // Skips entities that are not drones, are dead, or carry the persistent "EmpKill"
            // flag.
            if (!(drone instanceof DroneEntity other) || !other.m_6084_() || other.getPersistentData().m_128471_("EmpKill")) {
                continue;
            }
            Vec3 center = VectorTool.lerpGetEntityBoundingBoxCenter(other, pt);
            // Drones that are off-view or fail projection are skipped before any screen maths.
            if (!VectorToolKt.canSee(center)) {
                continue;
            }
            Vec3 screen = VectorToolKt.worldToScreen(center);
            if (screen == null) {
                continue;
            }

            boolean isLock = aimDrone != null && other.m_19879_() == aimDrone.m_19879_();

            ResourceLocation tex;
            float r = 1.0f;
            float g = 1.0f;
            float b = 1.0f;
            float a = 0.85f;
            float size = FRAME_SIZE;

            if (isLock) {
                tex = blink ? FRAME_LOCK : FRAME_TARGET;
                // 随蓄力增大，蓄满后红黄闪烁
                size = FRAME_SIZE + 4.0f + charge * 6.0f;
                if (charge >= 1.0f) {
                    r = 1.0f;
                    g = blink ? 0.09f : 0.92f;
                    b = blink ? 0.27f : 0.0f;
                } else {
                    r = 1.0f;
                    g = blink ? 0.43f : 0.92f;
                    b = blink ? 0.0f : 0.0f;
                }
                a = 0.95f;
            } else {
                tex = FRAME;
                a = 0.55f;
            }

            float x = (float) screen.f_82479_ - size * 0.5f;
            float y = (float) screen.f_82480_ - size * 0.5f;
            // The frame is centred on the projected point and dropped only once it is more than
            // one frame width past any screen edge.
            if (x < -size || y < -size || x > screenW + size || y > screenH + size) {
                continue;
            }

            RenderSystem.setShaderColor(r, g, b, a);
            pose.m_85836_();
            RenderHelper.blit(pose, tex, x, y, 0.0f, 0.0f, size, size, size, size, 1.0f);
            pose.m_85849_();

            if (isLock) {
                Font font = mc.f_91062_;
                // Distance is the square root of the squared distance, rounded to whole metres.
                int dist = (int) Math.round(Math.sqrt(other.m_20280_(player)));
                // The percentage is truncated, so a charge of 0.999 reads 99%. For example: "73% ·
                // 12m".
                String text = (int) (charge * 100.0f) + "% · " + dist + "m";
                int color;
                if (charge >= 1.0f) {
                    color = blink ? 0xFFFF1744 : 0xFFFFEA00;
                } else {
                    color = blink ? 0xFFFF6D00 : 0xFFFFEA00;
                }
                // The label is centred horizontally under the frame with a 2 px gap.
                graphics.m_280056_(font, text, (int) screen.f_82479_ - font.m_92895_(text) / 2, (int) (screen.f_82480_ + size * 0.5f + 2.0), color, true);
                if (blink) {
                    // The "!" is centred on the drone and shown only on blink phases.
                    graphics.m_280056_(font, "!", (int) screen.f_82479_ - font.m_92895_("!") / 2, (int) screen.f_82480_ - font.f_92710_ / 2, color, true);
                }
            }
        }

        // Resets the tint so HUD elements drawn after this pass are not coloured.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }

    /** 优先使用 SBW SeekTool；其 API 版本漂移时用 AABB 兜底，保证 HUD 不崩。 */
    private static List<Entity> seekDrones(Player player) {
        try {
            return new SeekTool.Builder(player)
                    .withinRangeSeekWeapon(96.0, 96.0, false, false)
                    .withinAngle(SEEK_ANGLE_DEG)
                    .baseFilter()
                    .smokeFilter()
                    .notFriendly()
                    .is(DroneEntity.class)
                    .buildSeekWeapon(false);
        } catch (Throwable t) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null) {
                // With no client level loaded, the fallback returns an empty immutable list.
                return List.of();
            }
            double r = 96.0;
            // The player box is grown by 96 on every side, then the result is trimmed to a
            // 96-block sphere of live drones.
            return List.copyOf(mc.f_91073_.m_6443_(
                    DroneEntity.class,
                    player.m_20191_().m_82400_(r),
                    d -> d.m_6084_() && d.m_20280_(player) <= r * r));
        }
    }
}
