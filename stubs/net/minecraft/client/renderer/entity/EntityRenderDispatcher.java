// Stand-in for Minecraft 1.20.1: net.minecraft.client.renderer.entity.EntityRenderDispatcher (renderers made from EntityRenderers).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final EntityRendererProvider.Context context;
    public Camera f_114358_;

    public EntityRenderDispatcher(Minecraft mc) {
        context = new EntityRendererProvider.Context(this, mc.f_91062_);
        f_114358_ = mc.f_91063_.m_109153_();
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        // Made on first use, and players get the renderer of their type, not one chosen by skin
        // model as in Minecraft.
        return (EntityRenderer<? super T>) renderers.computeIfAbsent(entity.m_6095_(), t -> {
            EntityRendererProvider<?> p = EntityRenderers.PROVIDERS.get(t);
            return p == null ? null : p.m_174009_(context);
        });
    }

    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick,
            PoseStack pose, MultiBufferSource buffers, int light) {
        EntityRenderer<? super E> r = m_114382_(entity);
        if (r == null) return;
        pose.m_85836_();
        pose.m_85837_(x, y, z);
        // No shadow, fire or hitbox is drawn here, unlike Minecraft.
        r.m_7392_(entity, yaw, partialTick, pose, buffers, light);
        pose.m_85849_();
    }

    public double m_114471_(Entity entity) {
        return f_114358_.m_90583_().m_82531_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
    }

    public Quaternionf m_253208_() {
        return f_114358_.m_253121_();
    }
}
