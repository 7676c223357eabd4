/*
 * Adds a hiding rule to the seek builder's target filters and checks its finished results. Each of
 * the two constructors appends a filter that rejects entities for which
 * AdvancedDroneChunkLoader.shouldHideFromSeek returns true for the builder's entity. heightRange
 * swaps its freshly added predicate for one with special cases for drones and PilotDecoyEntity.
 * After each build variant returns, its result is checked again the same way, so hidden entities
 * are removed from lists and a hidden single result becomes null.
 */
package com.example.sbw_ew_addon.mixins;

import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.tools.SeekTool;
import com.example.sbw_ew_addon.AdvancedDroneChunkLoader;
import com.example.sbw_ew_addon.PilotDecoyEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.atsuishio.superbwarfare.tools.SeekTool$Builder", remap = false)
public class SeekToolBuilderMixin {

    /**
     * The seeking entity stored by the builder; the filter lambdas read this field each time they
     * run, not when they are created.
     */
    @Shadow
    @Final
    private Entity entity;

    @Shadow
    @Final
    private List<Predicate<Entity>> filters;

    @Inject(method = "<init>(Lnet/minecraft/world/entity/Entity;)V", at = @At("RETURN"))
    private void sbwEw$excludeGhosts(Entity seeker, CallbackInfo ci) {
        // Runs after the constructor body, so this filter sits after any filters the constructor
        // installed.
        filters.add(e -> !AdvancedDroneChunkLoader.shouldHideFromSeek(e, entity));
    }

    @Inject(method = "<init>(Lnet/minecraft/world/entity/Entity;Z)V", at = @At("RETURN"))
    private void sbwEw$excludeGhostsSync(Entity seeker, boolean sync, CallbackInfo ci) {
        filters.add(e -> !AdvancedDroneChunkLoader.shouldHideFromSeek(e, entity));
    }

    /**
     * Relies on heightRange having appended exactly one predicate as its last step; that last
     * entry is taken as the stock height check.
     */
    @Inject(method = "heightRange(DD)Lcom/atsuishio/superbwarfare/tools/SeekTool$Builder;", at = @At("RETURN"))
    private void sbwEw$droneDecoyHeight(double min, double max, CallbackInfoReturnable<Object> cir) {
        // Drones are checked against the range from ground level up to max, ignoring the lower bound
        Predicate<Entity> stock = filters.remove(filters.size() - 1);
        filters.add(e -> {
            // With min 10 and max 50, a drone is tested against 0 to 50, so one below 10 still
            // passes.
            if (e instanceof DroneEntity) {
                return SeekTool.IN_HEIGHT_RANGE.test(e, 0.0, max);
            }
            // Decoys pass the height check whatever min and max are; other filters still apply to
            // them.
            if (e instanceof PilotDecoyEntity) {
                return true;
            }
            return stock.test(e);
        });
    }

    @Inject(method = "build()Ljava/util/List;", at = @At("RETURN"), cancellable = true)
    private void sbwEw$filterBuild(CallbackInfoReturnable<List<Entity>> cir) {
        filterList(cir, this.entity);
    }

    @Inject(method = "buildSeekWeapon(Z)Ljava/util/List;", at = @At("RETURN"), cancellable = true)
    private void sbwEw$filterBuildWeapon(boolean sync, CallbackInfoReturnable<List<Entity>> cir) {
        filterList(cir, this.entity);
    }

    @Inject(method = "buildWithClosest()Lnet/minecraft/world/entity/Entity;", at = @At("RETURN"), cancellable = true)
    private void sbwEw$filterClosest(CallbackInfoReturnable<Entity> cir) {
        filterSingle(cir, this.entity);
    }

    @Inject(method = "buildWithClosestSeekWeapon(Z)Lnet/minecraft/world/entity/Entity;", at = @At("RETURN"), cancellable = true)
    private void sbwEw$filterClosestWeapon(boolean sync, CallbackInfoReturnable<Entity> cir) {
        filterSingle(cir, this.entity);
    }

    /**
     * The handler lists no target arguments, which Mixin accepts when all of them are omitted.
     */
    @Inject(method = "buildWithClosest(Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/phys/Vec3;Z)Lnet/minecraft/world/entity/Entity;", at = @At("RETURN"), cancellable = true)
    private void sbwEw$filterClosestVec(CallbackInfoReturnable<Entity> cir) {
        filterSingle(cir, this.entity);
    }

    /**
     * A first pass looks for any hidden entity; when none is found, the original list is returned
     * unchanged, with no copy. Otherwise a new list keeps the visible entries in their original
     * order, so [a, hidden b, c] becomes [a, c].
     */
    private static void filterList(CallbackInfoReturnable<List<Entity>> cir, Entity seeker) {
        List<Entity> list = cir.getReturnValue();
        if (list == null || list.isEmpty()) return;
        boolean any = false;
        for (Entity e : list) {
            if (AdvancedDroneChunkLoader.shouldHideFromSeek(e, seeker)) {
                any = true;
                break;
            }
        }
        if (!any) return;
        List<Entity> filtered = new ArrayList<>(list.size());
        for (Entity e : list) {
            if (!AdvancedDroneChunkLoader.shouldHideFromSeek(e, seeker)) {
                filtered.add(e);
            }
        }
        cir.setReturnValue(filtered);
    }

    /**
     * A hidden closest result is replaced by null; the next-closest candidate is not tried, so the
     * caller sees no target.
     */
    private static void filterSingle(CallbackInfoReturnable<Entity> cir, Entity seeker) {
        Entity hit = cir.getReturnValue();
        if (hit != null && AdvancedDroneChunkLoader.shouldHideFromSeek(hit, seeker)) {
            cir.setReturnValue(null);
        }
    }
}
