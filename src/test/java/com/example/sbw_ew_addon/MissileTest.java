/*
 * Tests the addon's launchers, missiles, crater and vehicle damage, Igla shield, seekers and HUDs
 * through both the server player sp and the client player lp of one shared host. boot runs once;
 * after each test, reset clears both players' inventories and flags, resets ClientEventHandler's
 * static seeking state, and ticks once. Each test works at its own distant coordinates and removes
 * the blocks and entities it made. The recording lists (DamageHandler.HITS,
 * CustomExplosion.RECORD, the sent packet lists) keep growing across tests, so tests note their
 * size first and check only the entries added after that.
 */
package com.example.sbw_ew_addon;

import static org.junit.jupiter.api.Assertions.*;

import com.atsuishio.superbwarfare.Mod;
import com.atsuishio.superbwarfare.client.overlay.IglaHudOverlay;
import com.atsuishio.superbwarfare.client.overlay.JavelinHudOverlay;
import com.atsuishio.superbwarfare.data.gun.GunData;
import com.atsuishio.superbwarfare.data.gun.GunProp;
import com.atsuishio.superbwarfare.entity.projectile.FastThrowableProjectile;
import com.atsuishio.superbwarfare.entity.projectile.IglaMissileEntity;
import com.atsuishio.superbwarfare.event.ClientEventHandler;
import com.atsuishio.superbwarfare.event.GunEventHandler;
import com.atsuishio.superbwarfare.init.ModItems;
import com.atsuishio.superbwarfare.network.message.send.ShootMessage;
import com.atsuishio.superbwarfare.tools.CustomExplosion;
import com.atsuishio.superbwarfare.tools.DamageHandler;
import com.atsuishio.superbwarfare.tools.SeekTool;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.BufferBuilder;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import com.atsuishio.superbwarfare.init.ModDamageTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;

class MissileTest {
    static ServerLevel level;
    static ServerPlayer sp;
    static LocalPlayer lp;
    static Minecraft mc;
    /**
     * A minimal projectile type with a 0.25 box, used as the projectile the tests mark, aim at the
     * shield, or let explode.
     */
    static final EntityType<FastThrowableProjectile> PELLET = EntityType.Builder.<FastThrowableProjectile>m_20704_(
            (t, l) -> new FastThrowableProjectile(t, l) {}, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20712_("pellet");

    @BeforeAll
    static void boot() {
        Host.boot();
        level = Host.level();
        sp = Host.player();
        mc = Host.client();
        lp = mc.f_91074_;
    }

    @AfterEach
    void reset() {
        // Sets 20F on both players: the value m4 expects m_21223_ to keep after the shield absorbs
        // a hit.
        for (Player p : List.of(sp, lp)) {
            p.m_150109_().m_6211_();
            p.m_150109_().f_35977_ = 0;
            p.m_150110_().f_35937_ = false;
            p.m_21153_(20F);
            p.f_19802_ = 0;
        }
        // These client statics survive between tests, so zoom, fire key, lock and nearest target
        // are reset here, and one tick applies the reset.
        ClientEventHandler.zoomTime = 0;
        ClientEventHandler.holdingFireKey = false;
        ClientEventHandler.INSTANCE.seekFailure(lp);
        ClientEventHandler.nearestEntity = null;
        Host.tick(1);
    }

    /**
     * selected is the ammo type index: the m1 tests show that 1 is the destructive rocket and 2
     * the maneuvering AA missile; ammo is the loaded count.
     */
    static ItemStack gun(Item item, int selected, int ammo) {
        ItemStack s = new ItemStack(item);
        GunData d = GunData.from(s);
        d.selectedAmmoType.set(selected);
        d.ammo.set(ammo);
        return s;
    }

    static void place(Player p, double x, double y, double z) {
        // Yaw and pitch 0 make each player face +z, towards the targets that tests put at larger
        // z.
        p.m_7678_(x, y, z, 0F, 0F);
    }

    static <T extends Entity> T spawn(Level lvl, EntityType<T> type, double x, double y, double z) {
        T e = type.m_20615_(lvl);
        e.m_6034_(x, y, z);
        lvl.m_7967_(e);
        return e;
    }

    static void fill(Level lvl, int x0, int y0, int z0, int x1, int y1, int z1, boolean stone) {
        // Inclusive box on all three axes; stone or air.
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++)
            lvl.m_7731_(new BlockPos(x, y, z), (stone ? Blocks.f_50069_ : Blocks.f_50016_).m_49966_(), 3);
    }

    static int count(Player p, Item item) {
        // Sums stack sizes over the f_35974_ list, so stacks split across slots still add up.
        return p.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(item)).mapToInt(ItemStack::m_41613_).sum();
    }

    @Test
    void m1_emptySelectedAmmoSwitchesToAvailableAndReloads() {
        ItemStack igla = gun(SbwEwAddon.EW_IGLA.get(), 0, 0);
        sp.m_21008_(InteractionHand.MAIN_HAND, igla);
        sp.m_150109_().m_6836_(5, new ItemStack(SbwEwAddon.DESTRUCTIVE_ROCKET.get(), 2));
        GunData data = GunData.from(igla);
        // Type 0 is empty with none in the inventory, so reload switches to type 1 and loads one
        // of the two rockets, leaving 1 behind.
        GunEventHandler.INSTANCE.tryStartReload(sp, data);
        assertEquals(1, data.selectedAmmoType.get(), "switched to the destructive rocket");
        assertEquals(1, data.ammo.get(), "reloaded");
        assertEquals(1, count(sp, SbwEwAddon.DESTRUCTIVE_ROCKET.get()));
    }

    @Test
    void m1Rules_selectedAmmoKeptWhenPresent_noAmmoNoBackup() {
        ItemStack jav = gun(SbwEwAddon.EW_JAVELIN.get(), 2, 0);
        sp.m_21008_(InteractionHand.MAIN_HAND, jav);
        sp.m_150109_().m_6836_(5, new ItemStack(SbwEwAddon.DESTRUCTIVE_ROCKET.get()));
        sp.m_150109_().m_6836_(6, new ItemStack(SbwEwAddon.MANEUVERING_AA_MISSILE.get()));
        GunData data = GunData.from(jav);
        // The selected missile (type 2) is present, so there is no switch; with the inventory
        // cleared there is no backup, yet the selection stays 2.
        assertTrue(data.hasBackupAmmo(sp));
        assertEquals(2, data.selectedAmmoType.get(), "the selected ammo is there: no switch");
        sp.m_150109_().m_6211_();
        assertFalse(data.hasBackupAmmo(sp));
        assertEquals(2, data.selectedAmmoType.get());

        ItemStack igla = gun(SbwEwAddon.EW_IGLA.get(), 0, 1);
        sp.m_21008_(InteractionHand.MAIN_HAND, igla);
        sp.m_150109_().m_6836_(5, new ItemStack(SbwEwAddon.DESTRUCTIVE_ROCKET.get(), 2));
        data = GunData.from(igla);
        assertTrue(data.hasBackupAmmo(sp));
        // A loaded round keeps type 0 even though only rockets of type 1 are in the inventory.
        assertEquals(0, data.selectedAmmoType.get(), "a loaded round: no switch");
        assertEquals(1, data.ammo.get());
    }

    @Test
    void m2_blockLockLaunchGuidanceCraterVehicleDamageFxSync() {
        int x = 3000, z = 3000;
        // Stone wall from z+20 to z+30; its front face at z+20 lies 19.5 blocks ahead of the
        // player, which the HUD shows as 20m.
        fill(level, x - 6, 59, z + 20, x + 6, 72, z + 30, true);
        place(sp, x + 0.5, 64, z + 0.5);
        place(lp, x + 0.5, 64, z + 0.5);
        sp.m_21008_(InteractionHand.MAIN_HAND, gun(SbwEwAddon.EW_IGLA.get(), 1, 1));
        // The drone stands outside the wall's x range, at z+18, so it is hit only by the blast,
        // not by the missile.
        Entity drone = spawn(level, SbwEwAddon.ADVANCED_DRONE.get(), x + 9.5, 66, z + 18);
        mc.m_91152_(null);
        ClientEventHandler.zoomTime = 1;
        ClientEventHandler.holdingFireKey = true;
        int seek = GunData.from(sp.m_21205_()).get(GunProp.SEEK_TIME);
        // No lock at seek time + 2 ticks; the lock comes on the next tick.
        Host.tick(seek + 2);
        assertFalse(ClientEventHandler.lockOn, "lock only after seek time + 2 ticks");
        Host.tick(1);
        assertTrue(ClientEventHandler.lockOn && DestructiveBlockSeek.locked);
        Vec3 lock = ClientEventHandler.lockingPos;
        assertEquals(z + 20, lock.f_82481_, 1e-6);
        GuiGraphics g = new GuiGraphics(mc, MultiBufferSource.m_109898_(new BufferBuilder(256)));
        // Posting after the hotbar overlay makes the addon's HUD draw its lock text into g.
        MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(mc.m_91268_(), g, 0F,
                new NamedGuiOverlay(new ResourceLocation("minecraft", "hotbar"), null)));
        assertTrue(g.texts.contains("hud.sbw_ew_addon.destructive_locked  20m"), g.texts.toString());

        // Packet counts are taken before firing, so the shot is the first message sent after this
        // point.
        int shots = Mod.PACKET_HANDLER.sent.size(), fx = SbwEwAddon.CHANNEL.sent.size();
        ClientEventHandler.holdingFireKey = false;
        // Releasing the fire key fires on the next tick: a ShootMessage with no target uuid, aimed
        // at the lock point, after which the lock state is cleared.
        Host.tick(1);
        ShootMessage msg = (ShootMessage) Mod.PACKET_HANDLER.sent.get(shots).msg();
        assertNull(msg.uuid);
        assertTrue(new Vec3(msg.targetPos.x, msg.targetPos.y, msg.targetPos.z).m_82554_(lock) < 1e-4, "shot at the lock point");
        assertFalse(DestructiveBlockSeek.locked || ClientEventHandler.lockOn, "state cleared after the shot");
        IglaMissileEntity missile = (IglaMissileEntity) level.getAllEntities().stream()
                .filter(e -> e instanceof IglaMissileEntity && e.m_6084_()).findFirst().orElseThrow();
        assertTrue(DestructiveRocket.isMarked(missile));
        assertEquals(1, missile.guideType);
        assertTrue(missile.targetPos.m_82554_(lock) < 1e-3);
        // The FX packet must be among those sent after the shot, address this missile as marked,
        // and include sp as a receiver.
        assertTrue(SbwEwAddon.CHANNEL.sent.subList(fx, SbwEwAddon.CHANNEL.sent.size()).stream().anyMatch(s ->
                s.msg() instanceof DestructiveRocketFxPacket p && p.entityId == missile.m_19879_() && p.marked && s.to().contains(sp)));
        assertTrue(DestructiveRocketFxTracker.isMarkedId(missile.m_19879_()));

        int hits = DamageHandler.HITS.size();
        // Up to 20 ticks of flight; while alive its speed per tick must not exceed 3.5.
        for (int i = 0; i < 20 && missile.m_6084_(); i++) {
            Host.tick(1);
            if (missile.m_6084_()) assertTrue(missile.m_20184_().m_82553_() <= 3.5 + 1e-6);
        }
        assertFalse(missile.m_6084_(), "exploded at the block");
        // The crater reaches z+23, 3 blocks into the wall, but not z+27; the drone in range must
        // take more than 100 damage.
        assertTrue(level.m_8055_(new BlockPos(x, 65, z + 23)).m_60795_(), "crater");
        assertFalse(level.m_8055_(new BlockPos(x, 65, z + 27)).m_60795_(), "outside the crater radius");
        assertTrue(DamageHandler.HITS.subList(hits, DamageHandler.HITS.size()).stream()
                .anyMatch(h -> h.target() == drone && h.amount() > 100), "vehicle in range damaged");
        drone.m_146870_();
        fill(level, x - 6, 59, z + 20, x + 6, 72, z + 30, false);
    }

    // M3; the drone flies away at 0.9 blocks a tick (the missile's last step used to slow to the distance)
    @Test
    void m3_maneuveringMissilePursuesDrone() {
        int x = 6000, z = 6000;
        place(sp, x + 0.5, 100, z + 0.5);
        sp.m_21008_(InteractionHand.MAIN_HAND, gun(SbwEwAddon.EW_JAVELIN.get(), 2, 1));
        Entity drone = spawn(level, SbwEwAddon.ADVANCED_DRONE.get(), x + 9.5, 101, z + 8);
        int hits = DamageHandler.HITS.size();
        // Fires at the drone by its uuid; the marked missile starts at 3 blocks per tick.
        Mod.PACKET_HANDLER.sendToServer(new ShootMessage(0, true, drone.m_20148_(), null));
        Entity missile = level.getAllEntities().stream().filter(e -> ManeuveringAaMissile.isMarked(e)).findFirst().orElseThrow();
        assertEquals(3.0, missile.m_20184_().m_82553_(), 0.05);
        // (9, 7.5) is the horizontal offset from the player at (x+0.5, z+0.5) to the drone at
        // (x+9.5, z+8), so the drone flees straight away from the shooter.
        Vec3 away = new Vec3(9, 0, 7.5).m_82541_().m_82490_(0.9);
        for (int i = 0; i < 12 && missile.m_6084_(); i++) {
            drone.m_6034_(drone.m_20185_() + away.f_82479_, 101, drone.m_20189_() + away.f_82481_);
            Host.tick(1);
        }
        assertFalse(missile.m_6084_());
        assertTrue(DamageHandler.HITS.subList(hits, DamageHandler.HITS.size()).stream().anyMatch(h -> h.target() == drone));
        drone.m_146870_();
    }

    @Test
    void destructiveRules_seekGates_fallbackMark_craterAndVehicleFalloff() {
        int x = 18000, z = 18000;
        // One-block-thick wall at z+10 in front of lp, so lp has a block to seek.
        fill(level, x - 2, 60, z + 10, x + 2, 70, z + 10, true);
        place(lp, x + 0.5, 64, z + 0.5);
        sp.m_21008_(InteractionHand.MAIN_HAND, gun(SbwEwAddon.EW_IGLA.get(), 1, 1));
        Host.tick(1);
        ClientEventHandler.holdingFireKey = true;
        ClientEventHandler.zoomTime = 0.5;
        // At half zoom, three calls to mc.m_91398_ add no seeking time; at full zoom each call
        // adds one.
        for (int i = 0; i < 3; i++) mc.m_91398_();
        assertEquals(0, ClientEventHandler.seekingTime, "no seeking before full zoom");
        ClientEventHandler.zoomTime = 1;
        for (int i = 0; i < 3; i++) mc.m_91398_();
        assertEquals(3, ClientEventHandler.seekingTime);
        // Turning 90 degrees off the wall resets seeking time and clears the locking position.
        lp.m_146922_(90F);
        mc.m_91398_();
        assertEquals(0, ClientEventHandler.seekingTime, "looking away resets");
        assertNull(ClientEventHandler.lockingPos);
        fill(level, x - 2, 60, z + 10, x + 2, 70, z + 10, false);

        sp.m_21008_(InteractionHand.MAIN_HAND, gun(SbwEwAddon.EW_JAVELIN.get(), 1, 1));
        // The owner is set before the pellet is added, so it is marked when sp's gun has type 1
        // selected; the second pellet (type 2, no owner) is not.
        FastThrowableProjectile rocket = PELLET.m_20615_(level);
        rocket.m_5602_(sp);
        rocket.m_6034_(x + 0.5, 100, z + 0.5);
        level.m_7967_(rocket);
        assertTrue(DestructiveRocket.isMarked(rocket), "owner's gun has the destructive rocket selected");
        rocket.m_146870_();
        sp.m_21008_(InteractionHand.MAIN_HAND, gun(SbwEwAddon.EW_JAVELIN.get(), 2, 1));
        FastThrowableProjectile other = spawn(level, PELLET, x + 0.5, 100, z + 0.5);
        assertFalse(DestructiveRocket.isMarked(other));

        fill(level, x - 6, 54, z - 6, x + 6, 66, z + 6, true);
        level.m_7731_(new BlockPos(x, 60, z + 2), Blocks.f_50752_.m_49966_(), 3);
        // Crater centre; (x+3, 64, z) is dx 3, dy 4 from it, d2 = 25, and is broken; (x+4, 64, z)
        // gives 16 + 16 = 32 and is kept.
        Vec3 c = new Vec3(x + 0.5, 60.5, z + 0.5);
        DestructiveRocket.carveCrater(other, c);
        assertTrue(level.m_8055_(new BlockPos(x + 3, 64, z)).m_60795_(), "d2 = 25 broken");
        assertFalse(level.m_8055_(new BlockPos(x + 4, 64, z)).m_60795_(), "d2 = 32 kept");
        assertTrue(level.m_8055_(new BlockPos(x, 60, z + 2)).m_60713_(Blocks.f_50752_), "bedrock kept");
        fill(level, x - 6, 54, z - 6, x + 6, 66, z + 6, false);
        // Drones at about 4 and 15.5 blocks from c: only the near one is hit, with 618.75 damage.
        Entity near = spawn(level, SbwEwAddon.ADVANCED_DRONE.get(), c.f_82479_ + 4, c.f_82480_ - 0.1, c.f_82481_);
        Entity far = spawn(level, SbwEwAddon.ADVANCED_DRONE.get(), c.f_82479_ - 15.5, c.f_82480_ - 0.1, c.f_82481_);
        int hits = DamageHandler.HITS.size();
        DestructiveRocket.damageNearbyVehicles(other, c);
        List<DamageHandler.Hit> got = DamageHandler.HITS.subList(hits, DamageHandler.HITS.size());
        assertEquals(1, got.size());
        assertSame(near, got.get(0).target());
        assertEquals(618.75F, got.get(0).amount(), 0.01F);
        for (Entity e : List.of(other, near, far)) e.m_146870_();
    }

    static List<IglaGunShieldEntity> shields() {
        // Only live shields count, so a removed shield drops out at once.
        return level.getAllEntities().stream().filter(e -> e instanceof IglaGunShieldEntity && e.m_6084_())
                .map(e -> (IglaGunShieldEntity) e).toList();
    }

    @Test
    void m4_iglaShieldInFrontAbsorbsAndVanishes() {
        int x = 9000, z = 9000;
        place(sp, x + 0.5, 64, z + 0.5);
        sp.m_21008_(InteractionHand.MAIN_HAND, gun(SbwEwAddon.EW_IGLA.get(), 0, 1));
        // Three ticks holding a loaded Igla spawn a single shield at eye + look * 0.52, lowered by
        // 0.57.
        Host.tick(3);
        assertEquals(1, shields().size());
        IglaGunShieldEntity shield = shields().get(0);
        Vec3 eye = sp.m_146892_();
        assertTrue(shield.m_20182_().m_82554_(eye.m_82549_(sp.m_20154_().m_82490_(0.52)).m_82520_(0, -0.57, 0)) < 1e-6);

        FastThrowableProjectile pellet = PELLET.m_20615_(level);
        // Damage 5 at 3 blocks per tick from 4 blocks ahead: it is stopped on the next tick
        // without exploding, and health stays 20.
        pellet.damage = 5;
        pellet.m_6034_(eye.f_82479_, eye.f_82480_, eye.f_82481_ + 4);
        pellet.m_20256_(new Vec3(0, 0, -3));
        level.m_7967_(pellet);
        int booms = CustomExplosion.RECORD.size();
        Host.tick(1);
        assertFalse(pellet.m_6084_(), "pellet stopped");
        assertEquals(booms, CustomExplosion.RECORD.size(), "absorbed, not exploded");
        assertEquals(20F, sp.m_21223_());

        Entity front = PELLET.m_20615_(level);
        front.m_6034_(eye.f_82479_, eye.f_82480_ - 1, eye.f_82481_ + 3);
        // hurt returning false means a direct attack from 3 blocks ahead is absorbed.
        assertFalse(sp.m_6469_(sp.m_269291_().m_269299_(front, null), 6F), "frontal attack absorbed");
        assertEquals(20F, sp.m_21223_());

        // Selecting another slot removes the shield and its persistent "SbwEwIglaShield" key.
        sp.m_150109_().f_35977_ = 1;
        Host.tick(1);
        assertTrue(shields().isEmpty(), "gone when put away");
        assertFalse(sp.getPersistentData().m_128441_("SbwEwIglaShield"));
    }

    @Test
    void shieldRules_absorbTable_rearAttack_fastProjectile() {
        DamageSource generic = level.m_269111_().m_269264_();
        // Generic damage is absorbed up to 12 but not 13; custom explosion and fall damage are
        // never absorbed, even at 2.
        assertTrue(IglaGunShieldEntity.canAbsorb(generic, 12F));
        assertFalse(IglaGunShieldEntity.canAbsorb(generic, 13F));
        DamageSource boom = ModDamageTypes.causeCustomExplosionDamage(level.m_9598_(), sp, null);
        assertFalse(IglaGunShieldEntity.canAbsorb(boom, 2F));
        assertFalse(IglaGunShieldEntity.canAbsorb(new DamageSource(Holder.m_205709_(new DamageType("fall", 0F))), 2F));

        int x = 21000, z = 21000;
        place(sp, x + 0.5, 64, z + 0.5);
        sp.m_21008_(InteractionHand.MAIN_HAND, gun(SbwEwAddon.EW_IGLA.get(), 0, 1));
        Host.tick(1);
        Vec3 eye = sp.m_146892_();
        Entity behind = PELLET.m_20615_(level);
        behind.m_6034_(eye.f_82479_, eye.f_82480_ - 1, eye.f_82481_ - 3);
        // The same attack placed 3 blocks behind the eye goes through.
        assertTrue(sp.m_6469_(sp.m_269291_().m_269299_(behind, null), 6F), "attack from behind hits");
        FastThrowableProjectile fast = spawn(level, PELLET, eye.f_82479_, eye.f_82480_, eye.f_82481_ + 6);
        // At 5 blocks per tick from 6 ahead, the pellet gets past the shield and one explosion is
        // recorded.
        fast.m_20256_(new Vec3(0, 0, -5));
        int booms = CustomExplosion.RECORD.size();
        Host.tick(1);
        assertEquals(booms + 1, CustomExplosion.RECORD.size(), "fast projectile is too strong for the shield");
    }

    @Test
    void m5_seekersSkipGhostAndOwnDecoy_hudsAndMonitor() {
        int x = 12000, z = 12000;
        place(lp, x + 0.5, 64, z + 0.5);
        sp.m_21008_(InteractionHand.MAIN_HAND, gun(SbwEwAddon.EW_IGLA.get(), 0, 1));
        Host.tick(1);
        // A ghost player is added and flagged through FpvGhostTracker; it stands nearest, straight
        // ahead at z+10.5.
        ServerPlayer ghost = new ServerPlayer(Host.server(), level, new GameProfile(UUID.randomUUID(), "Ghost"));
        ghost.m_6034_(x + 0.5, 64, z + 10.5);
        level.m_8834_(ghost);
        FpvGhostTracker.setLocal(ghost.m_19879_(), true);
        // sp's own decoy is straight ahead at z+12.5 and the ghost's decoy sits 3 blocks to the
        // side, so seeking must pass over the ghost and own decoy and pick the ghost's decoy.
        PilotDecoyEntity own = spawn(level, SbwEwAddon.PILOT_DECOY.get(), x + 0.5, 64, z + 12.5);
        own.setOwner(sp);
        PilotDecoyEntity other = spawn(level, SbwEwAddon.PILOT_DECOY.get(), x + 3.5, 64, z + 12.5);
        other.setOwner(ghost);
        ClientEventHandler.zoomTime = 1;
        ClientEventHandler.holdingFireKey = true;
        mc.m_91398_();
        assertEquals(other.m_19879_(), ClientEventHandler.nearestEntity.m_19879_());

        GuiGraphics g = new GuiGraphics(mc, MultiBufferSource.m_109898_(new BufferBuilder(256)));
        // Both HUD overlays draw into the same g, so texts holds the Igla name and then the
        // Javelin name, in that order.
        new IglaHudOverlay().render(null, g, 0F, 640, 360);
        sp.m_21008_(InteractionHand.MAIN_HAND, gun(SbwEwAddon.EW_JAVELIN.get(), 0, 1));
        Host.tick(1);
        new JavelinHudOverlay().render(null, g, 0F, 640, 360);
        assertEquals(List.of("9K38", "JAVELIN"), g.texts);

        // The advanced monitor matches SBW's monitor item, but not the other way round.
        assertTrue(new ItemStack(SbwEwAddon.ADVANCED_MONITOR.get()).m_150930_(ModItems.MONITOR.get()), "counts as SBW's monitor");
        assertFalse(new ItemStack(ModItems.MONITOR.get()).m_150930_(SbwEwAddon.ADVANCED_MONITOR.get()));

        FpvGhostTracker.clearLocal(ghost.m_19879_());
        // The ghost was added by hand, so it is removed through the server's player list here.
        Host.server().m_6846_().m_11286_(ghost);
        for (Entity e : List.of(own, other)) e.m_146870_();
    }

    @Test
    void seekRules_dronesIgnoreLowerHeightBound() {
        int x = 15000, z = 15000;
        fill(level, x, 60, z + 4, x, 60, z + 4, true);
        place(sp, x + 0.5, 61, z + 0.5);
        // The no-gravity drone sits 4.5 blocks above the player's feet: it is still found with a
        // 16 to 64 range, so the lower bound is skipped for drones, but a 0 to 3 range excludes
        // it, so the upper bound still applies.
        Entity drone = spawn(level, SbwEwAddon.ADVANCED_DRONE.get(), x + 0.5, 65.5, z + 4.5);
        drone.m_20242_(true);
        assertTrue(new SeekTool.Builder(sp).heightRange(16, 64).build().contains(drone));
        assertFalse(new SeekTool.Builder(sp).heightRange(0, 3).build().contains(drone));
        drone.m_146870_();
        fill(level, x, 60, z + 4, x, 60, z + 4, false);
    }
}
