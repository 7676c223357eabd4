// Stand-in for Forge 47: net.minecraftforge.client.event.RenderHandEvent.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

@Cancelable
public class RenderHandEvent extends Event {
    private final PoseStack poseStack;
    private final float partialTick;
    private final ItemStack stack;

    /**
     * Hand, buffer source, light, pitch, swing and equip progress are dropped here, while Forge
     * keeps each.
     */
    public RenderHandEvent(InteractionHand hand, PoseStack poseStack, MultiBufferSource multiBufferSource, int packedLight,
                           float partialTick, float interpolatedPitch, float swingProgress, float equipProgress, ItemStack stack) {
        this.poseStack = poseStack;
        this.partialTick = partialTick;
        this.stack = stack;
    }

    public PoseStack getPoseStack() { return poseStack; }

    public float getPartialTick() { return partialTick; }

    public ItemStack getItemStack() { return stack; }
}
