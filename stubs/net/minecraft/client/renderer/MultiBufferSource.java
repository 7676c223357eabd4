// Stand-in for Minecraft 1.20.1: net.minecraft.client.renderer.MultiBufferSource.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.Map;

public interface MultiBufferSource {
    static BufferSource m_109898_(BufferBuilder builder) {
        return new BufferSource(builder, Map.of());
    }

    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource {
        protected final BufferBuilder f_109904_;
        protected final Map<RenderType, BufferBuilder> f_109905_;

        protected BufferSource(BufferBuilder builder, Map<RenderType, BufferBuilder> fixed) {
            f_109904_ = builder;
            f_109905_ = fixed;
        }

        public VertexConsumer m_6299_(RenderType type) {
            return f_109905_.getOrDefault(type, f_109904_);
        }

        /**
         * Does nothing here; Minecraft draws the batched buffers.
         */
        public void m_109911_() {
        }
    }
}
