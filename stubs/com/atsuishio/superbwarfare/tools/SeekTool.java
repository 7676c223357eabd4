// Stand-in for SuperbWarfare 0.8.9: com.atsuishio.superbwarfare.tools.SeekTool (target seeking in a view cone).
package com.atsuishio.superbwarfare.tools;

import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.TriPredicate;

public class SeekTool {
    public static Entity seekEntity(Entity entity, double range, double angle) {
        return new Builder(entity).withinRange(range).withinAngle(angle).baseFilter().smokeFilter().noVehicle().noClip().buildWithClosest();
    }

    public static Entity seekLivingEntity(Entity entity, double range, double angle) {
        return new Builder(entity).withinRange(range).withinAngle(angle).baseFilter().smokeFilter().noVehicle().notFriendly().isNotOwner().noClip().buildWithClosest();
    }

    public static List<Entity> seekLivingEntities(Entity entity, double seekRange, double seekAngle) {
        return new Builder(entity).withinRange(seekRange).withinAngle(seekAngle).baseFilter().smokeFilter().noVehicle().notFriendly().noClip().build();
    }

    public static List<Entity> seekLivingEntitiesThroughWall(Entity entity, double range, double angle) {
        return new Builder(entity).withinRange(range).withinAngle(angle).baseFilter().noVehicle().notFriendly().build();
    }

    public static Entity seekEntityThroughWall(Entity entity, double range, double angle) {
        return new Builder(entity).withinRange(range).withinAngle(angle).baseFilter().noVehicle().notFriendly().buildWithClosest();
    }

    public static List<Entity> getEntitiesWithinRange(BlockPos pos, Level level, double range) {
        Vec3 c = new Vec3(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        return level.m_6443_(Entity.class, new AABB(c, c).m_82400_(range), e -> e.m_20238_(c) <= range * range && BASIC_FILTER.test(e));
    }

    public static double calculateAngle(Entity target, Entity seeker) {
        return VectorTool.calculateAngle(target.m_20182_().m_82546_(seeker.m_20182_()), seeker.m_20154_());
    }

    public static final Predicate<Entity> BASIC_FILTER = e -> e.m_6084_() && !e.m_5833_() && !(e instanceof Projectile);

    public static final TriPredicate<Entity, Double, Double> IN_HEIGHT_RANGE = (entity, min, max) -> {
        Level level = entity.m_9236_();
        BlockPos pos = entity.m_20097_();
        int floor = pos.m_123342_() - level.m_141937_(), h = 0;
        while (++h <= floor && level.m_8055_(pos.m_7918_(0, -h, 0)).m_60795_()) ;
        return h <= floor && h >= min && h <= max;
    };

    public static boolean isFriendly(Entity self, Entity target) {
        return self == target || target instanceof DroneEntity d && d.getController() == self;
    }

    public static class Builder {
        private final Entity entity;
        private final List<Predicate<Entity>> filters = new ArrayList<>();
        private double reach = 16;

        public Builder(Entity entity) {
            this(entity, true);
        }

        public Builder(Entity entity, boolean excludeSelf) {
            this.entity = entity;
            if (excludeSelf) this.filters.add(e -> e != this.entity);
        }

        private List<Entity> candidates() {
            return entity.m_9236_().m_6443_(Entity.class, entity.m_20191_().m_82400_(reach), e -> {
                for (Predicate<Entity> f : filters) if (!f.test(e)) return false;
                return true;
            });
        }

        public List<Entity> build() {
            return candidates();
        }

        /**
         * canGuidedByRadar is ignored here, so this returns the same list as build(), whereas the
         * mod's version uses the flag when picking seek-weapon targets.
         */
        public List<Entity> buildSeekWeapon(boolean canGuidedByRadar) {
            return candidates();
        }

        public Entity buildWithClosest() {
            return candidates().stream().min(Comparator.comparingDouble(e -> calculateAngle(e, entity))).orElse(null);
        }

        /**
         * The flag is ignored here too.
         */
        public Entity buildWithClosestSeekWeapon(boolean canGuidedByRadar) {
            return buildWithClosest();
        }

        /**
         * canGuidedByRadar is ignored here as well.
         */
        public Entity buildWithClosest(Vec3 pos, Vec3 vec3, boolean canGuidedByRadar) {
            return candidates().stream().min(Comparator.comparingDouble(e -> VectorTool.calculateAngle(e.m_20182_().m_82546_(pos), vec3))).orElse(null);
        }

        public Builder withinRange(double range) {
            reach = Math.max(reach, range);
            filters.add(e -> e.m_20182_().m_82554_(entity.m_146892_()) <= range);
            return this;
        }

        /**
         * Only range is applied here, and maxGuidedRange, affectedByStealthTarget and
         * canGuidedByRadar are ignored, though the mod's version takes them into account.
         */
        public Builder withinRangeSeekWeapon(double range, double maxGuidedRange, boolean affectedByStealthTarget, boolean canGuidedByRadar) {
            return withinRange(range);
        }

        public Builder withinAngle(double angle) {
            filters.add(e -> calculateAngle(e, entity) < angle);
            return this;
        }

        public Builder baseFilter() {
            filters.add(BASIC_FILTER);
            return this;
        }

        /**
         * This stub adds no filter, so no candidate is dropped by it, whereas the mod's filter
         * removes targets hidden by smoke.
         */
        public Builder smokeFilter() {
            return this;
        }

        public Builder notFriendly() {
            filters.add(e -> !isFriendly(entity, e));
            return this;
        }

        public Builder isNotOwner() {
            filters.add(e -> !(e instanceof Projectile p && p.m_19749_() == entity));
            return this;
        }

        public Builder noVehicle() {
            filters.add(e -> e.m_20202_() == null);
            return this;
        }

        public Builder noClip() {
            filters.add(e -> entity.m_9236_().m_45547_(new ClipContext(entity.m_146892_(), e.m_146892_(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity)).m_6662_() != HitResult.Type.BLOCK);
            return this;
        }

        public Builder is(Class<? extends Entity> clazz) {
            filters.add(clazz::isInstance);
            return this;
        }

        public Builder heightRange(double min, double max) {
            filters.add(e -> IN_HEIGHT_RANGE.test(e, min, max));
            return this;
        }
    }
}
