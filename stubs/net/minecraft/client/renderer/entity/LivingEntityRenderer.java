// Stand-in for Minecraft 1.20.1: net.minecraft.client.renderer.entity.LivingEntityRenderer.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M f_115290_;
    protected final List<RenderLayer<T, M>> f_115291_ = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        f_115290_ = model;
        f_114477_ = shadowRadius;
    }

    public final boolean m_115326_(RenderLayer<T, M> layer) {
        return f_115291_.add(layer);
    }

    public M m_7200_() {
        return f_115290_;
    }

    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        pose.m_85836_();
        float bodyRot = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
        float bob = entity.f_19797_ + partialTick;
        m_7523_(entity, pose, bob, bodyRot, partialTick);
        pose.m_85841_(-1.0F, -1.0F, 1.0F);
        pose.m_252880_(0.0F, -1.501F, 0.0F);
        if (m_5933_(entity)) {
            // Always the translucent type with a fixed overlay; Minecraft picks the type by
            // visibility and the overlay from hurt and death time.
            f_115290_.m_7695_(pose, buffers.m_6299_(RenderType.m_110473_(m_5478_(entity))), light, 655360, 1F, 1F, 1F, 1F);
        }
        for (RenderLayer<T, M> layer : f_115291_) {
            // Limb swing and head angles are passed as zero here, unlike Minecraft.
            layer.m_6494_(pose, buffers, light, entity, 0F, 0F, partialTick, bob, 0F, 0F);
        }
        pose.m_85849_();
        super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
    }

    protected boolean m_5933_(T entity) {
        return !entity.m_20145_();
    }

    protected void m_7523_(T entity, PoseStack pose, float bob, float bodyRot, float partialTick) {
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyRot));
        // A dead entity is turned the whole angle at once; Minecraft eases it in over its death
        // time.
        if (!entity.m_6084_()) pose.m_252781_(Axis.f_252403_.m_252977_(m_115342_(entity, partialTick)));
    }

    protected float m_115342_(T entity, float partialTick) {
        return 90.0F;
    }
}
