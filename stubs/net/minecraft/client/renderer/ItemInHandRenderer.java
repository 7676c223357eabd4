// Stand-in for Minecraft 1.20.1: net.minecraft.client.renderer.ItemInHandRenderer (no item rendering).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Matrix4f;

public class ItemInHandRenderer {
    public final List<Matrix4f> handPoses = new ArrayList<>(); // the pose each drawn arm's item gets

    // renderHandsWithItems: main hand then off hand on the one pose stack, each offered to Forge's RenderHandEvent
    // first; an arm not cancelled is drawn inside its own push/pop after its item's Forge hand transform.
    public void m_109314_(float partialTick, PoseStack pose, MultiBufferSource.BufferSource buffer, LocalPlayer player, int light) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.m_21120_(hand);
            // Pitch, swing and equip progress are fixed at 0 here; Minecraft passes live values.
            if (MinecraftForge.EVENT_BUS.post(new RenderHandEvent(hand, pose, buffer, light, partialTick, 0F, 0F, 0F, stack))) continue;
            pose.m_85836_();
            HumanoidArm arm = (hand == InteractionHand.MAIN_HAND) == (player.m_5737_() == HumanoidArm.RIGHT) ? HumanoidArm.RIGHT : HumanoidArm.LEFT;
            if (!stack.m_41619_()) IClientItemExtensions.of(stack).applyForgeHandTransform(pose, player, arm, stack, partialTick, 0F, 0F);
            handPoses.add(new Matrix4f(pose.m_85850_().m_252922_()));
            pose.m_85849_();
        }
        buffer.m_109911_();
    }
}
