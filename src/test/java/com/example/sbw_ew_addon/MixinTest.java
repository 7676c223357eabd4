/*
 * Integration tests that boot the host server once and check the addon's changed game behaviour on
 * real entities and blocks. They cover FPV ghost players hidden from seeking and tracing, a parked
 * ghost's collapsed body, missile flare chasing and destructive steering and blast carving, camera
 * placement through a linked drone, and chunk tracking that follows an FPV viewpoint override.
 * Every test shares the static level L and works at its own far-apart coordinates. Each one undoes
 * its tracker flags, blocks and entities in a finally block, so later tests start from an
 * unchanged world.
 */
package com.example.sbw_ew_addon;

import static org.junit.jupiter.api.Assertions.*;

import com.atsuishio.superbwarfare.entity.projectile.MissileProjectile;
import com.atsuishio.superbwarfare.init.ModEntities;
import com.atsuishio.superbwarfare.tools.SeekTool;
import com.atsuishio.superbwarfare.tools.TraceTool;
import com.example.sbw_ew_addon.mixins.ChunkMapEntityAccessor;
import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;

class MixinTest {
    /**
     * Shared by every test and assigned in boot, so no test may run before the host has booted.
     */
    static ServerLevel L;

    @BeforeAll
    static void boot() {
        Host.boot();
        L = Host.level();
    }

    static ServerPlayer player(String name, double x, double y, double z) {
        // The UUID is name-based (nameUUIDFromBytes), so the same name always yields the same
        // profile id across runs.
        ServerPlayer p = new ServerPlayer(Host.server(), L, new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
        p.m_6034_(x, y, z);
        return p;
    }

    static <T extends Entity> T spawn(Level level, EntityType<T> type, double x, double y, double z) {
        T e = type.m_20615_(level);
        e.m_6034_(x, y, z);
        level.m_7967_(e);
        return e;
    }

    /**
     * Unlike spawn, this helper never adds the missile to the level; tests tick it or explode it
     * directly. Its velocity starts at length 1 along +z, and only destructive missiles carry the
     * DestructiveRocket.TAG flag in persistent data.
     */
    static MissileProjectile missile(EntityType<? extends MissileProjectile> type, double z, boolean destructive) {
        MissileProjectile m = type.m_20615_(L);
        m.m_6034_(-9000, 100, z);
        m.m_20256_(new Vec3(0, 0, 1));
        if (destructive) m.getPersistentData().m_128379_(DestructiveRocket.TAG, true);
        return m;
    }

    @Test
    void seekAndTraceSkipGhostsAndAnchors() {
        // The ghost stands 8 blocks along +z from the seeker, well inside the 64-block seek range
        // used below.
        ServerPlayer seeker = player("Seeker", -9000, 100, -9000), ghost = player("Ghost", -9000, 100, -8992);
        L.m_7967_(ghost);
        Entity anchor = null;
        try {
            // The ghost flag is keyed by entity id and outlives the test, so the finally block
            // must clear it or later tests would also see a hidden player.
            FpvGhostTracker.setLocal(ghost.m_19879_(), true);
            assertFalse(SeekTool.seekLivingEntities(seeker, 64, 30).contains(ghost));
            assertFalse(new SeekTool.Builder(seeker).build().contains(ghost));
            assertFalse(SeekTool.getEntitiesWithinRange(ghost.m_20183_(), L, 4).contains(ghost));
            Vec3 eye = seeker.m_146892_();
            // The anchor sits 4 blocks along +z and 0.05 below the seeker's eye, close to the eye
            // line, yet the trace is expected to find nothing.
            anchor = spawn(L, SbwEwAddon.DRONE_CHUNK_ANCHOR.get(), eye.f_82479_, eye.f_82480_ - 0.05, eye.f_82481_ + 4);
            assertNull(TraceTool.droneFindLookingEntity(seeker, eye, 16, 1F));
        } finally {
            FpvGhostTracker.setLocal(ghost.m_19879_(), false);
            ghost.m_146870_();
            if (anchor != null) anchor.m_146870_();
        }
    }

    @Test
    void parkedGhostHasNoBody() {
        ServerPlayer g = player("Ghost2", -9000, 100, -8900);
        BlockPos eye = BlockPos.m_274446_(g.m_146892_());
        // A stone block at the ghost's eye would count as being in a wall for a normal body; it is
        // replaced with air in finally.
        L.m_7731_(eye, Blocks.f_50069_.m_49966_(), 3);
        try {
            FpvGhostTracker.setLocal(g.m_19879_(), true);
            AABB box = g.m_20191_();
            // Zero x and y sizes mean the box has collapsed to a single point, and the next check
            // pins that point to the ghost's position.
            assertEquals(0, box.m_82362_() + box.m_82376_());
            assertEquals(g.m_20182_(), new Vec3(box.f_82288_, box.f_82289_, box.f_82290_));
            assertFalse(g.m_6097_(), "Entity.isAttackable");
            assertFalse(g.m_6087_(), "LivingEntity.isPickable");
            assertFalse(g.m_5830_(), "LivingEntity.isInWall");
            assertEquals(0F, g.m_6972_(Pose.STANDING).f_20377_);
        } finally {
            FpvGhostTracker.setLocal(g.m_19879_(), false);
            L.m_7731_(eye, Blocks.f_50016_.m_49966_(), 3);
        }
    }

    @Test
    void missileTicksChaseFlaresSteerDestructiveAndCarve() {
        MissileProjectile plain = missile(ModEntities.IGLA_9K38_MISSILE.get(), -8700, false);
        MissileProjectile marked = missile(ModEntities.IGLA_9K38_MISSILE.get(), -8700, true);
        Entity flare = spawn(L, SbwEwAddon.HEAT_FLARE.get(), -9000, 100, -8670);
        try {
            // The flare is 30 blocks ahead of both missiles (z -8670 against -8700). After one
            // tick the plain missile locks onto the flare's UUID and is marked distracted, while
            // the destructive one keeps "none" as its target.
            plain.m_8119_();
            marked.m_8119_();
            assertEquals(flare.m_20148_().toString(), plain.getTargetUUID());
            assertTrue(plain.distracted);
            assertEquals("none", marked.getTargetUUID());
        } finally {
            flare.m_146870_();
        }
        // Each missile type is tried with both flags and a target 20 blocks east and 40 ahead. The
        // start speed is 1, so after one tick plain missiles keep speed 1.0 while destructive ones
        // reach 2.4.
        for (EntityType<? extends MissileProjectile> type : List.of(ModEntities.IGLA_9K38_MISSILE.get(), ModEntities.JAVELIN_MISSILE.get())) {
            for (boolean destructive : new boolean[]{true, false}) {
                MissileProjectile m = missile(type, -8650, destructive);
                m.targetPos = m.m_20182_().m_82520_(20, 0, 40);
                m.m_8119_();
                assertEquals(destructive ? 2.4 : 1.0, m.m_20184_().m_82553_(), 1e-6, type + " destructive=" + destructive);
            }
        }
        // The near block lies 3 blocks east of the blast centre and the far block 6. A plain blast
        // leaves the near one, a destructive blast removes it but not the far one, so the carve
        // reaches 3 blocks but not 6 here.
        BlockPos c = new BlockPos(-9000, 100, -8600), near = c.m_7918_(3, 0, 0), far = c.m_7918_(6, 0, 0);
        L.m_7731_(near, Blocks.f_50069_.m_49966_(), 3);
        L.m_7731_(far, Blocks.f_50069_.m_49966_(), 3);
        try {
            missile(ModEntities.JAVELIN_MISSILE.get(), -8600, false).causeExplode(Vec3.m_82512_(c));
            assertFalse(L.m_8055_(near).m_60795_());
            missile(ModEntities.JAVELIN_MISSILE.get(), -8600, true).causeExplode(Vec3.m_82512_(c));
            assertTrue(L.m_8055_(near).m_60795_());
            assertFalse(L.m_8055_(far).m_60795_());
        } finally {
            L.m_7731_(near, Blocks.f_50016_.m_49966_(), 3);
            L.m_7731_(far, Blocks.f_50016_.m_49966_(), 3);
        }
    }

    @Test
    void cameraViewsThroughTheLinkedDrone() {
        Minecraft mc = Host.client();
        LocalPlayer lp = mc.f_91074_;
        // The previously held item is kept so that both the assertions and the finally block can
        // restore it.
        ItemStack old = lp.m_21205_(), mon = new ItemStack(SbwEwAddon.ADVANCED_MONITOR.get());
        Entity drone = spawn(L, SbwEwAddon.ADVANCED_DRONE.get(), 7001, 150, -7001);
        mc.m_91398_();
        mon.m_41784_().m_128379_("Using", true);
        mon.m_41784_().m_128379_("Linked", true);
        // The monitor links to the drone by its UUID string under "LinkedDrone", together with the
        // "Using" and "Linked" flags.
        mon.m_41784_().m_128359_("LinkedDrone", drone.m_20149_());
        Camera cam = new Camera();
        try {
            lp.m_21008_(InteractionHand.MAIN_HAND, mon);
            cam.m_90575_(mc.f_91073_, lp, false, false, 1F);
            // The drone is looked up by id in the client level, so the comparison uses the
            // position the client sees.
            Vec3 seen = mc.f_91073_.m_6815_(drone.m_19879_()).m_20182_();
            // With the linked monitor in hand the camera sits at the drone's position raised 0.075
            // and moved 0.18 along z.
            assertEquals(0, cam.m_90583_().m_82554_(seen.m_82520_(0, 0.075, 0.18)), 1e-4);
            lp.m_21008_(InteractionHand.MAIN_HAND, old);
            cam.m_90575_(mc.f_91073_, lp, false, false, 1F);
            // Once the old item is back in hand, the camera returns to the player's own eye.
            assertEquals(0, cam.m_90583_().m_82554_(lp.m_146892_()), 1e-4);
        } finally {
            lp.m_21008_(InteractionHand.MAIN_HAND, old);
            drone.m_146870_();
        }
    }

    @Test
    void chunkMapFollowsTheFpvViewpointAndRefreshesDroneTracking() {
        ServerPlayer dev = Host.player();
        ServerChunkCache cache = L.m_7726_();
        ChunkMap map = cache.f_8325_;
        // The override point lies 6000 blocks east and 6000 blocks toward -z of the player at
        // height 80, so its chunk cannot already be in the player's view.
        Vec3 far = new Vec3(dev.m_20185_() + 6000, 80, dev.m_20189_() - 6000);
        ChunkPos farChunk = new ChunkPos(BlockPos.m_274446_(far));
        Entity drone = spawn(L, SbwEwAddon.ADVANCED_DRONE.get(), far.f_82479_, far.f_82480_, far.f_82481_);
        try {
            assertFalse(map.m_183879_(farChunk));
            FpvChunkTracker.setOverride(dev.m_20148_(), far);
            cache.m_8385_(dev);
            // After the cache update the player's recorded section equals the section of the
            // override point, not the one around the body.
            assertEquals(SectionPos.m_123199_(BlockPos.m_274446_(far)), dev.m_8965_());
            assertTrue(map.m_183879_(farChunk));
            drone.m_6034_(dev.m_20185_() + 3, dev.m_20186_(), dev.m_20189_());
            drone.f_19797_ = 16;
            // The tracked-entity record is reached through the mixin accessor; its player set is
            // checked before and after keepLoaded.
            ChunkMap.TrackedEntity t = (ChunkMap.TrackedEntity) ((ChunkMapEntityAccessor) map).sbwEw$entityMap().get(drone.m_19879_());
            assertFalse(t.f_140475_.contains(dev));
            AdvancedDroneChunkLoader.keepLoaded(L, (com.atsuishio.superbwarfare.entity.vehicle.DroneEntity) drone);
            assertTrue(t.f_140475_.contains(dev));
        } finally {
            // The override must be cleared and the player updated again, or later tests would keep
            // viewing the far chunk.
            FpvChunkTracker.clear(dev.m_20148_());
            cache.m_8385_(dev);
            drone.m_146870_();
        }
    }
}
