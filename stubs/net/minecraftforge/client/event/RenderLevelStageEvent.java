// Stand-in for Forge 47: net.minecraftforge.client.event.RenderLevelStageEvent.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraftforge.eventbus.api.Event;
import org.joml.Matrix4f;

public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final PoseStack poseStack;
    private final float partialTick;
    private final Camera camera;

    /**
     * The projection matrix is dropped here, while Forge keeps it for getProjectionMatrix.
     */
    public RenderLevelStageEvent(Stage stage, PoseStack poseStack, Matrix4f projectionMatrix, float partialTick, Camera camera) {
        this.stage = stage;
        this.poseStack = poseStack;
        this.partialTick = partialTick;
        this.camera = camera;
    }

    public Stage getStage() { return stage; }

    public PoseStack getPoseStack() { return poseStack; }

    public float getPartialTick() { return partialTick; }

    public Camera getCamera() { return camera; }

    /**
     * Forge defines many stages, but this stub has only one.
     */
    public static class Stage {
        public static final Stage AFTER_PARTICLES = new Stage();

        private Stage() {}
    }
}
