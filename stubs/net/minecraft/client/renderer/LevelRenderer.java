// Stand-in for Minecraft 1.20.1: net.minecraft.client.renderer.LevelRenderer (entities into a recording buffer, then AFTER_PARTICLES).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Matrix4f;

public class LevelRenderer {
    public final BufferBuilder buffer = new BufferBuilder(256);
    private final Minecraft mc;

    public LevelRenderer(Minecraft mc) {
        this.mc = mc;
    }

    public void m_109599_(PoseStack pose, float partialTick, long nanos, boolean outline, Camera camera, GameRenderer gameRenderer,
            Matrix4f projection) {
        Vec3 c = camera.m_90583_();
        Frustum frustum = new Frustum(pose.m_85850_().m_252922_(), projection);
        frustum.m_113002_(c.f_82479_, c.f_82480_, c.f_82481_);
        MultiBufferSource.BufferSource buffers = MultiBufferSource.m_109898_(buffer);
        EntityRenderDispatcher dispatcher = mc.m_91290_();
        boolean firstPerson = mc.f_91066_.m_92176_().m_90612_();
        for (Entity e : mc.f_91073_.m_104735_()) {
            EntityRenderer<? super Entity> r = dispatcher.m_114382_(e);
            if (r == null || firstPerson && e == mc.m_91288_() || !r.m_5523_(e, frustum, c.f_82479_, c.f_82480_, c.f_82481_)) continue;
            // Every entity is drawn at full light, unlike Minecraft's light per position.
            dispatcher.m_114384_(e, Mth.m_14139_(partialTick, e.f_19854_, e.m_20185_()) - c.f_82479_,
                    Mth.m_14139_(partialTick, e.f_19855_, e.m_20186_()) - c.f_82480_,
                    Mth.m_14139_(partialTick, e.f_19856_, e.m_20189_()) - c.f_82481_, e.m_146908_(), partialTick, pose, buffers, 15728880);
        }
        buffers.m_109911_();
        // Only this stage is posted, and no terrain or particles are drawn, unlike Minecraft.
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, pose, projection, partialTick, camera));
    }
}
