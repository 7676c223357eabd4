// Stand-in for Minecraft 1.20.1: net.minecraft.client.renderer.GameRenderer (camera setup + level render; no core shaders loaded).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class GameRenderer {
    private final Minecraft mc;
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft mc) {
        this.mc = mc;
    }

    public Camera m_109153_() {
        return mainCamera;
    }

    public void m_109089_(float partialTick, long nanos, PoseStack pose) {
        Entity viewer = mc.m_91288_();
        if (mc.f_91073_ == null || viewer == null) return;
        CameraType type = mc.f_91066_.m_92176_();
        mainCamera.m_90575_(mc.f_91073_, viewer, !type.m_90612_(), type == CameraType.THIRD_PERSON_FRONT, partialTick);
        // The aspect ratio is fixed at 16:9, not taken from the window as in Minecraft.
        Matrix4f projection = new Matrix4f().perspective(mc.f_91066_.m_231837_().m_231551_() * ((float) Math.PI / 180F),
                16F / 9F, 0.05F, mc.f_91066_.m_193772_() * 64F);
        float far = Math.max(mc.f_91066_.m_193772_() * 16F, 32F);
        RenderSystem.setShaderFogStart(far - Math.max(4F, Math.min(64F, far / 10F)));
        RenderSystem.setShaderFogEnd(far);
        pose.m_252781_(Axis.f_252436_.m_252977_(180F));
        pose.m_252781_(new Quaternionf(mainCamera.m_253121_()).conjugate());
        mc.f_91060_.m_109599_(pose, partialTick, nanos, false, mainCamera, this, projection);
    }

    public static ShaderInstance m_172811_() {
        // Always null here; Minecraft returns the loaded shader.
        return null;
    }

    public static ShaderInstance m_172820_() {
        return null;
    }
}
