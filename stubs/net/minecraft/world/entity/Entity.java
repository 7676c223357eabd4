// Stand-in for Minecraft 1.20.1: net.minecraft.world.entity.Entity.
package net.minecraft.world.entity;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Team;

public abstract class Entity {
    private static final AtomicInteger IDS = new AtomicInteger();
    private final EntityType<?> type;
    private int id = IDS.incrementAndGet();
    private Level level;
    public double f_19854_, f_19855_, f_19856_;
    private Vec3 position = Vec3.f_82478_;
    private BlockPos blockPosition = BlockPos.f_121853_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot, xRot;
    public float f_19859_, f_19860_;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private boolean onGround;
    public boolean f_19862_, f_19863_, f_19864_, f_19794_, f_19811_;
    public float f_19789_;
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    public int f_19797_, f_19802_;
    protected boolean f_19798_;
    protected final SynchedEntityData f_19804_;
    protected UUID f_19820_ = UUID.randomUUID();
    private EntityDimensions dimensions;
    private float eyeHeight;
    private RemovalReason removalReason;
    /**
     * These are plain fields, so changing them notifies nothing. Minecraft keeps these flags and
     * the custom name in the synched entity data.
     */
    private boolean invisible, noGravity, invulnerable, silent, shiftKeyDown, customNameVisible;
    private Pose pose = Pose.STANDING;
    private Component customName;
    private CompoundTag persistentData;
    private boolean addedToWorld;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.m_20680_();
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        this.m_6034_(0, 0, 0);
        this.eyeHeight = m_20236_(Pose.STANDING);
    }

    public EntityType<?> m_6095_() { return type; }
    public int m_19879_() { return id; }
    public void m_20234_(int id) { this.id = id; }
    public UUID m_20148_() { return f_19820_; }
    public String m_20149_() { return f_19820_.toString(); }
    public void m_20084_(UUID uuid) { this.f_19820_ = uuid; }
    public Level m_9236_() { return level; }
    public void setLevel(Level level) { this.level = level; }
    @Nullable public MinecraftServer m_20194_() { return level.m_7654_(); }
    public RandomSource m_217043_() { return f_19796_; }
    public SynchedEntityData m_20088_() { return f_19804_; }
    public DamageSources m_269291_() { return level.m_269111_(); }

    protected void m_8097_() {}
    protected void m_7378_(CompoundTag tag) {}
    protected void m_7380_(CompoundTag tag) {}
    /**
     * Does nothing here, while Minecraft's version refreshes dimensions when the pose value
     * changes.
     */
    public void m_7350_(EntityDataAccessor<?> key) {}
    /**
     * Returns null, while in Minecraft each entity type builds its own spawn packet.
     */
    public Packet<ClientGamePacketListener> m_5654_() { return null; }

    public Vec3 m_20182_() { return position; }
    public BlockPos m_20183_() { return blockPosition; }
    public BlockPos m_20097_() { return BlockPos.m_274561_(position.f_82479_, position.f_82480_ - 0.2, position.f_82481_); }
    public double m_20185_() { return position.f_82479_; }
    public double m_20186_() { return position.f_82480_; }
    public double m_20189_() { return position.f_82481_; }
    public double m_20188_() { return position.f_82480_ + eyeHeight; }
    public float m_20192_() { return eyeHeight; }
    public float m_20236_(Pose pose) { return m_6972_(pose).f_20378_ * 0.85F; }
    public final Vec3 m_146892_() { return new Vec3(m_20185_(), m_20188_(), m_20189_()); }
    public final Vec3 m_20299_(float pt) {
        return new Vec3(Mth.m_14139_(pt, f_19854_, m_20185_()), Mth.m_14139_(pt, f_19855_, m_20186_()) + eyeHeight, Mth.m_14139_(pt, f_19856_, m_20189_()));
    }
    public final Vec3 m_20318_(float pt) {
        return new Vec3(Mth.m_14139_(pt, f_19854_, m_20185_()), Mth.m_14139_(pt, f_19855_, m_20186_()), Mth.m_14139_(pt, f_19856_, m_20189_()));
    }
    public Vec3 m_20154_() { return calculateViewVector(xRot, yRot); }
    public Vec3 m_20252_(float pt) { return calculateViewVector(pt == 1F ? xRot : Mth.m_14179_(pt, f_19860_, xRot), pt == 1F ? yRot : Mth.m_14179_(pt, f_19859_, yRot)); }
    protected final Vec3 calculateViewVector(float xr, float yr) {
        float p = xr * ((float) Math.PI / 180F), y = -yr * ((float) Math.PI / 180F);
        // Uses exact trigonometry, while Minecraft's sine and cosine come from a table, so
        // directions can differ in the last digits.
        float cy = (float) Math.cos(y), sy = (float) Math.sin(y), cp = (float) Math.cos(p), sp = (float) Math.sin(p);
        return new Vec3(sy * cp, -sp, cy * cp);
    }

    public void m_20343_(double x, double y, double z) {
        if (position.f_82479_ != x || position.f_82480_ != y || position.f_82481_ != z) {
            position = new Vec3(x, y, z);
            blockPosition = BlockPos.m_274561_(x, y, z);
        }
    }
    public void m_6034_(double x, double y, double z) {
        m_20343_(x, y, z);
        m_20011_(dimensions.m_20393_(position));
    }
    public void m_19890_(double x, double y, double z, float yr, float xr) {
        // Unlike Minecraft, the coordinates are not clamped to the world's coordinate limits
        // before the move.
        m_6034_(x, y, z);
        f_19854_ = x; f_19855_ = y; f_19856_ = z;
        m_146922_(yr % 360F); m_146926_(Mth.m_14036_(xr, -90F, 90F) % 360F);
        f_19859_ = yRot; f_19860_ = xRot;
    }
    public void m_7678_(double x, double y, double z, float yr, float xr) {
        m_6034_(x, y, z);
        f_19854_ = x; f_19855_ = y; f_19856_ = z;
        m_146922_(yr); m_146926_(xr);
        f_19859_ = yRot; f_19860_ = xRot;
    }
    public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }
    public Direction m_6350_() {
        return switch (Math.floorMod((int) Math.floor(yRot / 90.0 + 0.5), 4)) { case 0 -> Direction.SOUTH; case 1 -> Direction.WEST; case 2 -> Direction.NORTH; default -> Direction.EAST; };
    }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float r) { if (Float.isFinite(r)) yRot = r; }
    public void m_146926_(float r) { if (Float.isFinite(r)) xRot = r; }
    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 v) { deltaMovement = v; }
    public void m_20334_(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public final AABB m_20191_() { return bb; }
    public final void m_20011_(AABB b) { bb = b; }
    public float m_20205_() { return dimensions.f_20377_; }
    public float m_20206_() { return dimensions.f_20378_; }
    public EntityDimensions m_6972_(Pose pose) { return type.m_20680_(); }
    /**
     * Posts no Forge size event and does not nudge the entity out of blocks when the box grows,
     * both of which Minecraft's version does.
     */
    public void m_6210_() {
        dimensions = m_6972_(pose);
        eyeHeight = m_20236_(pose);
        m_20011_(dimensions.m_20393_(position));
    }

    public boolean m_20096_() { return onGround; }
    public boolean m_20069_() { return f_19798_; }
    public boolean m_6084_() { return removalReason == null; }
    public final boolean m_213877_() { return removalReason != null; }
    public final void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public void m_142687_(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        if (level != null) level.onEntityRemoved(this);
    }

    public boolean m_20145_() { return invisible; }
    public void m_6842_(boolean b) { invisible = b; }
    public boolean m_20068_() { return noGravity; }
    public void m_20242_(boolean b) { noGravity = b; }
    public boolean m_20147_() { return invulnerable; }
    public void m_20331_(boolean b) { invulnerable = b; }
    public void m_20225_(boolean b) { silent = b; }
    public boolean m_6144_() { return shiftKeyDown; }
    public void m_20260_(boolean b) { shiftKeyDown = b; }
    /**
     * Reads the shift flag, unlike Minecraft, which checks for the crouching pose.
     */
    public boolean m_6047_() { return shiftKeyDown; }
    public boolean m_5825_() { return false; }
    public boolean m_5833_() { return false; }
    public boolean m_6087_() { return false; }
    public boolean m_5829_() { return false; }
    public boolean m_6097_() { return true; }
    public boolean m_6094_() { return false; }
    public boolean m_7337_(Entity other) { return other.m_5829_(); }
    public boolean m_7313_(Entity attacker) { return false; }
    public boolean m_6090_() { return false; }
    public boolean m_142391_() { return true; }
    public boolean m_142038_() { return false; }
    public boolean m_6783_(double d) { double s = (bb.m_82362_() + bb.m_82376_() + bb.m_82385_()) / 3.0 * 64.0; return d < s * s; }
    /**
     * Tests only the collision shape of the eye block, while Minecraft tests suffocating blocks
     * across a box around the eyes as wide as the entity.
     */
    public boolean m_5830_() { BlockPos p = BlockPos.m_274446_(m_146892_()); return !f_19794_ && !m_9236_().m_8055_(p).m_60812_(m_9236_(), p).m_83281_(); }

    /**
     * Unlike Minecraft, damage from a creative player does not get past invulnerability.
     */
    public boolean m_6673_(DamageSource source) { return removalReason != null || invulnerable && !source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_); }
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source)) return false;
        f_19864_ = true;
        return false;
    }
    public boolean m_142535_(float dist, float mult, DamageSource source) { return false; }
    public void m_8038_(ServerLevel level, LightningBolt bolt) {}
    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    public InteractionResult m_7111_(Player player, Vec3 vec, InteractionHand hand) { return InteractionResult.PASS; }
    @Nullable public ItemStack m_142340_() { return null; }

    public double m_20275_(double x, double y, double z) {
        double dx = m_20185_() - x, dy = m_20186_() - y, dz = m_20189_() - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public double m_20238_(Vec3 v) { return m_20275_(v.f_82479_, v.f_82480_, v.f_82481_); }
    public double m_20280_(Entity e) { return m_20238_(e.m_20182_()); }
    public float m_20270_(Entity e) { return (float) Math.sqrt(m_20280_(e)); }

    /**
     * Always null here, and the root vehicle is this entity, because the stub has no riding.
     */
    @Nullable public Entity m_20202_() { return null; }
    public Entity m_20201_() { return this; }

    @Nullable public Team m_5647_() { return level.m_6188_().m_83500_(m_6302_()); }
    public boolean m_7307_(Entity other) { return m_20031_(other.m_5647_()); }
    public boolean m_20031_(Team team) { return m_5647_() != null && m_5647_().m_83536_(team); }
    public String m_6302_() { return m_20149_(); }
    public Component m_7755_() { return customName != null ? customName : Component.m_237115_(type.m_20675_()); }
    public Component m_5446_() { return PlayerTeam.m_83348_(m_5647_(), m_7755_()); }
    @Nullable public Component m_7770_() { return customName; }
    public void m_6593_(@Nullable Component c) { customName = c; }
    public void m_20340_(boolean b) { customNameVisible = b; }

    public void m_8119_() { m_6075_(); }
    public void m_6075_() {
        // Counts any fluid at the block position, while Minecraft tests water against the bounding
        // box, pushes the entity, and handles fire, lava and portals.
        f_19798_ = !level.m_6425_(m_20183_()).m_76178_();
        if (f_19802_ > 0) f_19802_--;
    }
    public void m_6478_(MoverType type, Vec3 motion) {
        if (f_19794_) {
            m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
            return;
        }
        // Clips y, then x, then z, with no step-up. Minecraft takes z before x when the z move is
        // larger, and can step up low edges.
        AABB box = m_20191_();
        List<AABB> walls = level.collisionBoxes(box.m_82369_(motion).m_82400_(1.0E-7));
        double dx = motion.f_82479_, dy = motion.f_82480_, dz = motion.f_82481_;
        for (AABB w : walls) dy = clip(w, box, dy, 1);
        box = box.m_82386_(0, dy, 0);
        for (AABB w : walls) dx = clip(w, box, dx, 0);
        box = box.m_82386_(dx, 0, 0);
        for (AABB w : walls) dz = clip(w, box, dz, 2);
        f_19862_ = dx != motion.f_82479_ || dz != motion.f_82481_;
        f_19863_ = dy != motion.f_82480_;
        onGround = f_19863_ && motion.f_82480_ < 0;
        m_6034_(m_20185_() + dx, m_20186_() + dy, m_20189_() + dz);
        if (onGround) f_19789_ = 0; else if (dy < 0) f_19789_ -= (float) dy;
        if (f_19862_) m_20334_(dx != motion.f_82479_ ? 0 : deltaMovement.f_82479_, deltaMovement.f_82480_, dz != motion.f_82481_ ? 0 : deltaMovement.f_82481_);
        if (f_19863_) m_20334_(deltaMovement.f_82479_, 0, deltaMovement.f_82481_);
    }
    private static double clip(AABB w, AABB b, double d, int axis) {
        double[] wl = {w.f_82288_, w.f_82289_, w.f_82290_}, wh = {w.f_82291_, w.f_82292_, w.f_82293_};
        double[] bl = {b.f_82288_, b.f_82289_, b.f_82290_}, bh = {b.f_82291_, b.f_82292_, b.f_82293_};
        for (int i = 0; i < 3; i++) if (i != axis && (bh[i] <= wl[i] + 1.0E-7 || bl[i] >= wh[i] - 1.0E-7)) return d;
        if (d > 0 && bh[axis] <= wl[axis] + 1.0E-7) return Math.min(d, wl[axis] - bh[axis]);
        if (d < 0 && bl[axis] >= wh[axis] - 1.0E-7) return Math.max(d, wh[axis] - bl[axis]);
        return d;
    }

    public void m_20258_(CompoundTag tag) {
        ListTag p = tag.m_128437_("Pos", 6), m = tag.m_128437_("Motion", 6);
        if (p.size() == 3) m_6034_(p.m_128772_(0), p.m_128772_(1), p.m_128772_(2));
        if (m.size() == 3) m_20334_(m.m_128772_(0), m.m_128772_(1), m.m_128772_(2));
        // Reads Yaw and Pitch floats, unlike Minecraft, which reads a two-float Rotation list and
        // zeroes Motion parts above 10.
        m_146922_(tag.m_128457_("Yaw")); m_146926_(tag.m_128457_("Pitch"));
        if (tag.m_128403_("UUID")) f_19820_ = tag.m_128342_("UUID");
        invisible = tag.m_128471_("Invisible"); noGravity = tag.m_128471_("NoGravity"); invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
        m_7378_(tag);
    }
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }
    public void onAddedToWorld() { addedToWorld = true; }
    public void onRemovedFromWorld() { addedToWorld = false; }

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }
}
