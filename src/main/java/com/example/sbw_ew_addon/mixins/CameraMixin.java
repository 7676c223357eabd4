/*
 * Takes over the client camera whenever the local player holds a linked, in-use monitor or an
 * observing drone interceptor, and places the view on that drone. onSetup picks the stack and
 * reads its drone id, then finds the drone. It then mounts the camera on the drone's transform,
 * defers to the drone's own camera methods, replays the last pose, or falls back to a stored
 * position. Static fields carry the last pose between frames and are reset when no view is active
 * or the drone id changes, so smoothing never blends across drones.
 */
package com.example.sbw_ew_addon.mixins;

import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.tools.EntityFindUtil;
import com.example.sbw_ew_addon.AdvancedMonitorItem;
import com.example.sbw_ew_addon.DroneInterceptorItem;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4d;
import org.joml.Vector4d;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Overrides camera position/rotation to view through the drone linked to an active
 * monitor or observed by a drone interceptor. Large jumps are smoothed, and the last
 * known camera (or the stored position) is held when the drone cannot be found.
 */
@Mixin(Camera.class)
public abstract class CameraMixin {

    /**
     * Shadowed per its alias as setRotation (yaw, pitch), called directly to force the pose.
     */
    @Shadow(aliases = "Lnet/minecraft/client/Camera;setRotation(FF)V")
    protected abstract void m_90572_(float yRot, float xRot);

    @Shadow(aliases = "Lnet/minecraft/client/Camera;setPosition(DDD)V")
    protected abstract void m_90584_(double x, double y, double z);

    /**
     * Last applied camera pose, shared by every Camera instance since the fields are static; only
     * meaningful while hasLastCam is true.
     */
    @Unique
    private static double sbw_ew_addon$lastCamX;
    @Unique
    private static double sbw_ew_addon$lastCamY;
    @Unique
    private static double sbw_ew_addon$lastCamZ;
    @Unique
    private static float sbw_ew_addon$lastCamYaw;
    @Unique
    private static float sbw_ew_addon$lastCamPitch;
    @Unique
    private static boolean sbw_ew_addon$hasLastCam;
    /**
     * Drone id seen on the previous frame; a change clears hasLastCam so the next frame snaps
     * instead of smoothing.
     */
    @Unique
    private static String sbw_ew_addon$lastDroneId = "";

    /**
     * Injected before the first setRotation call in setup; cancelling whenever this code sets the
     * pose skips the stock positioning after that point.
     */
    @Inject(
            at = {@At(value = "INVOKE", target = "Lnet/minecraft/client/Camera;setRotation(FF)V", ordinal = 0)},
            method = {"setup(Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/world/entity/Entity;ZZF)V"},
            cancellable = true
    )
    private void onSetup(BlockGetter level, Entity entity, boolean detached, boolean mirrored,
                         float partialTicks, CallbackInfo info) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null) return;

        ItemStack stack = sbw_ew_addon$findFpvCamStack(player);
        String droneId = sbw_ew_addon$fpvDroneId(stack);
        // No active FPV item or no drone id: forget the stored pose so a later view starts without
        // smoothing.
        if (stack.m_41619_() || droneId == null || droneId.isEmpty()) {
            sbw_ew_addon$hasLastCam = false;
            sbw_ew_addon$lastDroneId = "";
            return;
        }

        var tag = stack.m_41784_();
        if (!droneId.equals(sbw_ew_addon$lastDroneId)) {
            sbw_ew_addon$hasLastCam = false;
            sbw_ew_addon$lastDroneId = droneId;
        }

        DroneEntity drone = EntityFindUtil.findDrone(player.m_9236_(), droneId);
        if (drone != null) {
            // FIRST_PERSON and THIRD_PERSON_BACK both take the drone-mounted path; any other
            // camera type uses the drone's own camera methods below.
            boolean firstPerson = mc.f_91066_.m_92176_() == CameraType.FIRST_PERSON
                    || mc.f_91066_.m_92176_() == CameraType.THIRD_PERSON_BACK;
            if (firstPerson) {
                Matrix4d transform = sbw_ew_addon$getDroneTransform(drone, partialTicks);
                double x = 0.0;
                double y = 0.075;
                // Offset in the drone's local frame (0.075 up, 0.18 along z), carried into world
                // space by the drone's position, yaw, pitch and roll.
                double z = 0.18;
                Vector4d worldPosition = sbw_ew_addon$transformPosition(transform, x, y, z);
                float yaw = drone.getYaw(partialTicks);
                float pitch = drone.getPitch(partialTicks);
                if (sbw_ew_addon$hasLastCam) {
                    double dx = worldPosition.x - sbw_ew_addon$lastCamX;
                    double dy = worldPosition.y - sbw_ew_addon$lastCamY;
                    double dz = worldPosition.z - sbw_ew_addon$lastCamZ;
                    // Squared distance from the last frame's camera, so the thresholds below are
                    // squared too.
                    double jump = dx * dx + dy * dy + dz * dz;
                    // Only jumps between 2 and 16 blocks are smoothed with factor 0.35: an offset
                    // of 3, 0, 4 gives 25, inside 4 to 256, and is eased; a 20-block jump gives
                    // 400 and snaps; small moves pass through unchanged.
                    if (jump > 4.0D && jump < 16.0D * 16.0D) {
                        double alpha = 0.35D;
                        worldPosition.x = Mth.m_14139_(alpha, sbw_ew_addon$lastCamX, worldPosition.x);
                        worldPosition.y = Mth.m_14139_(alpha, sbw_ew_addon$lastCamY, worldPosition.y);
                        worldPosition.z = Mth.m_14139_(alpha, sbw_ew_addon$lastCamZ, worldPosition.z);
                        yaw = Mth.m_14189_((float) alpha, sbw_ew_addon$lastCamYaw, yaw);
                        pitch = Mth.m_14179_((float) alpha, sbw_ew_addon$lastCamPitch, pitch);
                    }
                }
                this.m_90572_(yaw, pitch);
                this.m_90584_(worldPosition.x, worldPosition.y, worldPosition.z);
                // Stored after smoothing, so the next frame measures its jump from the pose
                // actually shown.
                sbw_ew_addon$lastCamX = worldPosition.x;
                sbw_ew_addon$lastCamY = worldPosition.y;
                sbw_ew_addon$lastCamZ = worldPosition.z;
                sbw_ew_addon$lastCamYaw = yaw;
                sbw_ew_addon$lastCamPitch = pitch;
                sbw_ew_addon$hasLastCam = true;
                info.cancel();
                return;
            }

            Vec2 rotation = drone.getCameraRotation(partialTicks, player, false, false);
            if (rotation != null) {
                this.m_90572_(rotation.f_82470_, rotation.f_82471_);
            }
            Vec3 position = drone.getCameraPosition(partialTicks, player, false, false);
            if (position != null) {
                this.m_90584_(position.f_82479_, position.f_82480_, position.f_82481_);
            }
            // Setup is cancelled only if the drone supplied a rotation or a position; with
            // neither, the stock camera runs.
            if (rotation != null || position != null) {
                info.cancel();
            }
            return;
        }

        // Drone not found on the client: hold the last shown pose instead of returning to the
        // player.
        if (sbw_ew_addon$hasLastCam) {
            this.m_90584_(sbw_ew_addon$lastCamX, sbw_ew_addon$lastCamY, sbw_ew_addon$lastCamZ);
            this.m_90572_(sbw_ew_addon$lastCamYaw, sbw_ew_addon$lastCamPitch);
            info.cancel();
            return;
        }

        // With no last pose, fall back to PosX, PosY and PosZ from the item tag, raised by the
        // same 0.075 as the mounted offset, with rotation read from the player; if any key is
        // missing the stock camera is kept.
        if (!tag.m_128441_("PosX") || !tag.m_128441_("PosY") || !tag.m_128441_("PosZ")) {
            return;
        }
        this.m_90584_(tag.m_128459_("PosX"), tag.m_128459_("PosY") + 0.075, tag.m_128459_("PosZ"));
        this.m_90572_(player.m_146908_(), player.m_146909_());
        info.cancel();
    }

    @Unique
    private static ItemStack sbw_ew_addon$findFpvCamStack(LocalPlayer player) {
        // Main hand wins over off hand; a monitor only counts when its tag has both Using and
        // Linked set, otherwise an active interceptor is looked up.
        ItemStack main = player.m_21205_();
        ItemStack off = player.m_21206_();
        if (main.m_41720_() instanceof AdvancedMonitorItem && main.m_41784_().m_128471_("Using") && main.m_41784_().m_128471_("Linked")) {
            return main;
        }
        if (off.m_41720_() instanceof AdvancedMonitorItem && off.m_41784_().m_128471_("Using") && off.m_41784_().m_128471_("Linked")) {
            return off;
        }
        return DroneInterceptorItem.findActive(player);
    }

    @Unique
    private static String sbw_ew_addon$fpvDroneId(ItemStack stack) {
        // Null means no drone to view; a monitor reads LinkedDrone and an observing interceptor
        // reads ObservedDrone.
        if (stack.m_41619_()) {
            return null;
        }
        var tag = stack.m_41784_();
        if (stack.m_41720_() instanceof AdvancedMonitorItem) {
            return tag.m_128461_("LinkedDrone");
        }
        if (DroneInterceptorItem.isObserving(stack)) {
            return tag.m_128461_("ObservedDrone");
        }
        return null;
    }

    @Unique
    private static Matrix4d sbw_ew_addon$getDroneTransform(DroneEntity vehicle, float ticks) {
        // Translation first, then negated yaw, body pitch and roll; applied to a point, this order
        // rotates the local offset by the drone's attitude before moving it to the drone's
        // position.
        Matrix4d transform = new Matrix4d();
        transform.translate(
                Mth.m_14139_(ticks, vehicle.f_19854_, vehicle.m_20185_()),
                Mth.m_14139_(ticks, vehicle.f_19855_, vehicle.m_20186_()),
                Mth.m_14139_(ticks, vehicle.f_19856_, vehicle.m_20189_())
        );
        transform.rotate(Axis.f_252436_.m_252977_(-vehicle.getYaw(ticks)));
        transform.rotate(Axis.f_252529_.m_252977_(vehicle.getBodyPitch(ticks)));
        transform.rotate(Axis.f_252403_.m_252977_(vehicle.getRoll(ticks)));
        return transform;
    }

    @Unique
    private static Vector4d sbw_ew_addon$transformPosition(Matrix4d transform, double x, double y, double z) {
        // w is 1 so the matrix's translation is applied; with w 0 the offset would only be
        // rotated.
        return transform.transform(new Vector4d(x, y, z, 1.0D));
    }
}
