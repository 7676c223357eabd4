/*
 * Post-filters the static search methods of SeekTool. Each injection runs when its target returns
 * and passes the result, with the searching entity, to local helpers. These drop entities for
 * which AdvancedDroneChunkLoader.shouldHideFromSeek returns true: lists are rebuilt without them,
 * and a single hidden result is replaced by null. The helpers behave the same as those in the seek
 * builder mixin.
 */
package com.example.sbw_ew_addon.mixins;

import com.atsuishio.superbwarfare.tools.SeekTool;
import com.example.sbw_ew_addon.AdvancedDroneChunkLoader;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = SeekTool.class, remap = false)
public class SeekToolMixin {
    /**
     * cancellable is needed so that setReturnValue can replace the result at RETURN.
     */
    @Inject(method = "seekLivingEntities", at = @At("RETURN"), cancellable = true)
    private static void sbwEw$filterList(Entity entity, double seekRange, double seekAngle, CallbackInfoReturnable<List<Entity>> cir) {
        filterList(cir, entity);
    }

    @Inject(method = "seekLivingEntitiesThroughWall", at = @At("RETURN"), cancellable = true)
    private static void sbwEw$filterListWall(Entity entity, double seekRange, double seekAngle, CallbackInfoReturnable<List<Entity>> cir) {
        filterList(cir, entity);
    }

    @Inject(method = "seekLivingEntity", at = @At("RETURN"), cancellable = true)
    private static void sbwEw$filterSingle(Entity entity, double range, double angle, CallbackInfoReturnable<Entity> cir) {
        filterSingle(cir, entity);
    }

    @Inject(method = "seekEntity", at = @At("RETURN"), cancellable = true)
    private static void sbwEw$filterEntity(Entity entity, double range, double angle, CallbackInfoReturnable<Entity> cir) {
        filterSingle(cir, entity);
    }

    @Inject(method = "seekEntityThroughWall", at = @At("RETURN"), cancellable = true)
    private static void sbwEw$filterEntityWall(Entity entity, double range, double angle, CallbackInfoReturnable<Entity> cir) {
        filterSingle(cir, entity);
    }

    @Inject(method = "getEntitiesWithinRange", at = @At("RETURN"), cancellable = true)
    private static void sbwEw$filterRange(BlockPos pos, Level level, double range, CallbackInfoReturnable<List<Entity>> cir) {
        // This search starts from a block position with no seeking entity, so the hiding check
        // receives a null seeker.
        filterList(cir, null);
    }

    /**
     * Returns early on a null list, an empty list, or a list with no hidden entries, leaving the
     * original object in place; only when something is hidden is a new list built, keeping the
     * order.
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
     * A hidden result turns into null rather than the next candidate.
     */
    private static void filterSingle(CallbackInfoReturnable<Entity> cir, Entity seeker) {
        Entity hit = cir.getReturnValue();
        if (hit != null && AdvancedDroneChunkLoader.shouldHideFromSeek(hit, seeker)) {
            cir.setReturnValue(null);
        }
    }
}
