// Stand-in for Minecraft 1.20.1: net.minecraft.client.model.geom.ModelPart (a visible part draws one vertex).
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ModelPart {
    public boolean f_104207_ = true;
    private final Map<String, ModelPart> children = new LinkedHashMap<>();

    public ModelPart m_171324_(String name) {
        // An unknown name here makes and keeps a new empty part, where Minecraft throws.
        return children.computeIfAbsent(name, n -> new ModelPart());
    }

    public void m_104301_(PoseStack pose, VertexConsumer consumer, int light, int overlay) {
        if (!f_104207_) return;
        consumer.m_252986_(pose.m_85850_().m_252922_(), 0F, 0F, 0F).m_6122_(255, 255, 255, 255).m_7421_(0F, 0F)
                .m_85969_(light).m_5752_();
        for (ModelPart c : children.values()) c.m_104301_(pose, consumer, light, overlay);
    }
}
