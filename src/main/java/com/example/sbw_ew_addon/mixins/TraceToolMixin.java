/*
 * Narrows the entity hit test inside TraceTool.droneFindLookingEntity. The method's entity
 * argument is stored in a thread-local at entry and removed at return. In between, the predicate
 * passed to ProjectileUtil.getEntityHitResult is wrapped, so entities for which
 * AdvancedDroneChunkLoader.shouldHideFromSeek returns true for that entity cannot be hit.
 */
package com.example.sbw_ew_addon.mixins;

import com.atsuishio.superbwarfare.tools.TraceTool;
import com.example.sbw_ew_addon.AdvancedDroneChunkLoader;

import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = TraceTool.class, remap = false)
public class TraceToolMixin {
    /**
     * Held per thread, so lookups running on different threads keep separate seekers.
     */
    private static final ThreadLocal<Entity> LOOK_SEEKER = new ThreadLocal<>();

    @Inject(method = "droneFindLookingEntity", at = @At("HEAD"))
    private static void sbwEw$captureSeeker(Entity entity, Vec3 pos, double entityReach, float ticks, CallbackInfoReturnable<Entity> cir) {
        LOOK_SEEKER.set(entity);
    }

    @Inject(method = "droneFindLookingEntity", at = @At("RETURN"))
    private static void sbwEw$clearSeeker(Entity entity, Vec3 pos, double entityReach, float ticks, CallbackInfoReturnable<Entity> cir) {
        LOOK_SEEKER.remove();
    }

    /**
     * Index 4 is the Predicate, the fifth parameter of getEntityHitResult; the target sets remap
     * to true because it names a Minecraft method.
     */
    @ModifyArg(
            method = "droneFindLookingEntity",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/projectile/ProjectileUtil;getEntityHitResult(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/phys/AABB;Ljava/util/function/Predicate;D)Lnet/minecraft/world/phys/EntityHitResult;",
                    remap = true
            ),
            index = 4
    )
    private static Predicate<Entity> sbwEw$filterLookTarget(Predicate<Entity> predicate) {
        // Read into a local so the lambda keeps this value after the thread-local is cleared at
        // return.
        final Entity seeker = LOOK_SEEKER.get();
        // and() runs the original predicate first and applies the hiding check only to entities
        // that the original predicate accepts.
        return predicate.and(e -> !AdvancedDroneChunkLoader.shouldHideFromSeek(e, seeker));
    }
}
