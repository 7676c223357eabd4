/*
 * Draws the advanced drone through GeckoLib, with a distance limit taken from a client setting, a
 * widened culling box, and extra copies of a mounted display entity. Each frame, m_7392_ first
 * checks whether the local player is looking through this drone, through a held
 * AdvancedMonitorItem or the stack from DroneInterceptorItem.findActive. If so, drawing is skipped
 * in first person or rear third person; otherwise yaw, pitch and roll are applied, then the model
 * and renderAttachments are drawn. One cached display entity is kept per renderer and reused
 * across every drone it draws.
 */
package com.example.sbw_ew_addon;

import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class AdvancedDroneRenderer extends GeoEntityRenderer<AdvancedDroneEntity> {

    /**
     * The cache is keyed by the display entity's type name; drones with different names replace it
     * in turn, so it is rebuilt whenever the name changes between draws.
     */
    private String entityNameCache = "";
    private Entity entityCache;
    /**
     * Drone age at the moment the cached entity was built; it lets that entity age from zero when
     * no fixed animation tick is synced.
     */
    private int attachedTick = Integer.MAX_VALUE;

    public AdvancedDroneRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new AdvancedDroneModel());
        this.f_114477_ = 0.2f;
    }

    @Override
    public RenderType getRenderType(AdvancedDroneEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_110473_(this.m_5478_(animatable));
    }

    /**
     * Squared distances are compared, so no square root is needed; for example, a setting of 12
     * gives range 192 and a limit of 36864.
     */
    public boolean shouldRenderAtSqrDistance(AdvancedDroneEntity entity, double distance) {
        double range = Minecraft.m_91087_().f_91066_.m_193772_() * 16;
        return distance < range * range;
    }

    @Override
    public boolean m_5523_(AdvancedDroneEntity livingEntity, Frustum camera, double camX, double camY, double camZ) {
        double dx = livingEntity.m_20185_() - camX;
        double dy = livingEntity.m_20186_() - camY;
        double dz = livingEntity.m_20189_() - camZ;
        if (!shouldRenderAtSqrDistance(livingEntity, dx * dx + dy * dy + dz * dz)) {
            return false;
        }
        // The distance check runs first; the box is then grown by 2.5 on every side, so the drone
        // stays visible while anything within that margin may be in view.
        return camera.m_113029_(livingEntity.m_20191_().m_82400_(2.5));
    }

    @Override
    public void m_7392_(AdvancedDroneEntity entityIn, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferIn, int packedLightIn) {
        Minecraft mc = Minecraft.m_91087_();
        Player lp = mc.f_91074_;
        if (lp != null) {
            String myId = entityIn.m_20148_().toString();
            ItemStack m = lp.m_21205_();
            ItemStack o = lp.m_21206_();
            ItemStack mon;
            // The main hand is checked before the off hand; with no monitor, the empty stack makes
            // the tag check below fail.
            if (m.m_41720_() instanceof AdvancedMonitorItem) {
                mon = m;
            } else if (o.m_41720_() instanceof AdvancedMonitorItem) {
                mon = o;
            } else {
                mon = ItemStack.f_41583_;
            }

            // Hide the drone body when the local player is viewing through it.
            boolean hideGeo = false;
            if (!mon.m_41619_()) {
                CompoundTag tag = mon.m_41784_();
                // All three must hold: the monitor is in use, it is linked, and it is linked to
                // this drone's UUID string.
                if (tag.m_128471_("Using") && tag.m_128471_("Linked") && myId.equals(tag.m_128461_("LinkedDrone"))) {
                    hideGeo = true;
                }
            }
            // The interceptor is checked only when the monitor did not already hide the drone.
            if (!hideGeo) {
                ItemStack ic = DroneInterceptorItem.findActive(lp);
                if (!ic.m_41619_() && myId.equals(ic.m_41784_().m_128461_("ObservedDrone"))) {
                    hideGeo = true;
                }
            }
            if (hideGeo) {
                CameraType cam = mc.f_91066_.m_92176_();
                // In front-facing third person the drone is still drawn, even while the player is
                // viewing through it.
                if (cam == CameraType.FIRST_PERSON || cam == CameraType.THIRD_PERSON_BACK) {
                    return;
                }
            }
        }

        // This push is matched by the pop at the end, so the model and the attachments share the
        // negated yaw, then the pitch, then the roll.
        poseStack.m_85836_();
        float yaw = entityIn.getYaw(partialTicks);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(entityIn.getBodyPitch(partialTicks)));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(entityIn.getRoll(partialTicks)));

        super.m_7392_(entityIn, entityYaw, partialTicks, poseStack, bufferIn, packedLightIn);

        // Attachments are drawn inside the rotated pose, so they follow the drone's tilt.
        renderAttachments(entityIn, entityYaw, partialTicks, poseStack, bufferIn, packedLightIn);

        poseStack.m_85849_();
    }

    private void renderAttachments(AdvancedDroneEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        SynchedEntityData data = entity.m_20088_();
        String name = data.m_135370_(DroneEntity.DISPLAY_ENTITY);
        // A missing or empty synced name means nothing is mounted.
        if (name == null || name.isEmpty()) {
            return;
        }

        Entity renderEntity;
        // The cache is reused only when the name matches; if the type is unknown or creation
        // fails, the method returns and leaves the old cache in place.
        if (entityNameCache.equals(name) && this.entityCache != null) {
            renderEntity = this.entityCache;
        } else {
            renderEntity = EntityType.m_20632_(name).map(entityType -> entityType.m_20615_(entity.m_9236_())).orElse(null);
            if (renderEntity == null) {
                return;
            }
            CompoundTag cachedTag = data.m_135370_(DroneEntity.DISPLAY_ENTITY_TAG);
            // The synced tag is loaded only when the entity is built, so later tag changes under
            // the same name are not applied.
            if (cachedTag != null && !cachedTag.m_128456_()) {
                renderEntity.m_20258_(cachedTag);
            }
            this.entityNameCache = name;
            this.entityCache = renderEntity;
            this.attachedTick = entity.f_19797_;
        }

        List<Float> displayData = data.m_135370_(DroneEntity.DISPLAY_DATA);
        // Twelve floats are needed: scale at 0–2, translation at 3–5, rotation at 6–8, X spread at
        // 9, Y spread at 10 and animation tick at 11.
        if (displayData == null || displayData.size() < 12) {
            return;
        }

        float animationTick = displayData.get(11);
        // A non-negative synced tick fixes the animation frame; a negative one runs it from the
        // moment of building, for example age 250 built at 200 gives 50.
        renderEntity.f_19797_ = animationTick >= 0.0F ? (int) animationTick : entity.f_19797_ - this.attachedTick;
        float[] s = {displayData.get(0), displayData.get(1), displayData.get(2)};
        float[] t = {displayData.get(3), displayData.get(4), displayData.get(5)};
        float[] r = {displayData.get(6), displayData.get(7), displayData.get(8)};
        float xLength = displayData.get(9);
        float yLength = displayData.get(10);

        int ammo = entity.getAmmo();
        int maxAmmo = data.m_135370_(DroneEntity.MAX_AMMO);

        // One copy per loaded round, laid out in two columns and rows along the drone.
        for (int i = 0; i < ammo; i++) {
            float posX;
            float posY;
            // A single-round drone places its one copy at the centre.
            if (maxAmmo == 1) {
                posX = 0.0f;
                posY = 0.0f;
            } else {
                // Even indices go on the +X side and odd indices on the −X side, so each pair
                // shares a row.
                posX = (xLength / 2.0f) * (i % 2 == 0 ? 1.0f : -1.0f);
                int rows = maxAmmo / 2;
                int row = i / 2;
                // Example: maxAmmo 6 and yLength 3 give 3 rows with step 1, placed at −1.5, −0.5
                // and 0.5; with fewer than 2 rows, every copy sits at 0.
                if (rows < 2) {
                    posY = 0.0f;
                } else {
                    float stepY = yLength / rows;
                    posY = -yLength / 2.0f + stepY * row;
                }
            }

            poseStack.m_85836_();
            // The row offsets add to the synced translation, then scale is applied, then rotations
            // using r[2], r[0] and r[1] in that order.
            poseStack.m_252880_(posX + t[0], t[1], posY + t[2]);
            poseStack.m_85841_(s[0], s[1], s[2]);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(r[2]));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(r[0]));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(r[1]));
            // The same cached entity is drawn for each copy at the origin of the current pose.
            this.f_114476_.m_114384_(renderEntity, 0.0D, 0.0D, 0.0D, entityYaw, partialTicks, poseStack, buffer, packedLight);
            poseStack.m_85849_();
        }
    }
}
