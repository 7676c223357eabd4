/*
 * Client-only item extension for the EMP gun that sets the third-person arm pose and adds a
 * first-person recoil kick. The kick is driven by the stack's "EmpAimHold" counter, read each
 * frame and turned into a sine-shaped tilt. Forge's own hand transform still runs after it.
 */
package com.example.sbw_ew_addon;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.jetbrains.annotations.Nullable;

@OnlyIn(Dist.CLIENT)
public final class EmpGunClientExtensions implements IClientItemExtensions {

    /**
     * Shared stateless singleton; the private constructor keeps it the only instance.
     */
    public static final EmpGunClientExtensions INSTANCE = new EmpGunClientExtensions();

    /** 开火瞬间后坐力反馈动画总时长（tick）。 */
    private static final int FP_KICK_TICKS = 8;
    /** 后坐力上仰角度峰值（度）。 */
    private static final float FP_KICK_DEGREES = 14.0f;

    private EmpGunClientExtensions() {}

    /** 瞄准时展示瞄准姿势；否则返回空手臂姿势。 */
    @Nullable
    @Override
    public HumanoidModel.ArmPose getArmPose(LivingEntity entityLiving, InteractionHand hand, ItemStack itemStack) {
        // Uses reference equality, so the bow pose applies only when this exact stack is the one
        // in that hand and the gun reports an aim pose.
        if (entityLiving.m_21120_(hand) == itemStack && EmpGunItem.isAimPosing(entityLiving, itemStack)) {
            return HumanoidModel.ArmPose.BOW_AND_ARROW;
        }
        return HumanoidModel.ArmPose.EMPTY;
    }

    /** 只叠加开火后坐力（在这只手自己的 push/pop 之内），不接管手部变换，交回 Forge 默认处理。 */
    @Override
    public boolean applyForgeHandTransform(PoseStack poseStack, LocalPlayer player, HumanoidArm arm,
                                           ItemStack itemInHand, float partialTick,
                                           float equipProcess, float swingProcess) {
        onRenderHand(poseStack, itemInHand, partialTick);
        // Returning false leaves Forge's default hand placement in place on top of the kick just
        // pushed onto the pose stack.
        return false;
    }

    // ==================== 第一人称开火后坐力 ====================

    /**
     * 开火后的前 8 tick 内整枪上仰并略微平移，幅度按 {@code sin(t * π)} 先升后降，
     * 首尾两端均为 0，不产生跳变。
     */
    private static void onRenderHand(PoseStack ps, ItemStack stack, float partialTick) {
        if (!(stack.m_41720_() instanceof EmpGunItem)) return;
        int hold = stack.m_41784_().m_128451_("EmpAimHold");
        if (hold <= 0) return;

        // The counter counts down from AIM_HOLD_TICKS, so this is the time since firing; for
        // example, two ticks in with partialTick 0.5 gives elapsed 2.5 and t 0.3125.
        float elapsed = (EmpGunItem.AIM_HOLD_TICKS - hold) + partialTick;
        if (elapsed < 0 || elapsed > FP_KICK_TICKS) return;

        float t = elapsed / FP_KICK_TICKS;
        // For that example, sin(0.3125π) ≈ 0.83, which gives a tilt of about 11.6°. At t of 0 and
        // 1 the kick is 0.
        float kick = net.minecraft.util.Mth.m_14031_(t * (float) Math.PI);
        ps.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(FP_KICK_DEGREES * kick));
        ps.m_85837_(0.0, -0.03 * kick, 0.02 * kick);
    }

}
