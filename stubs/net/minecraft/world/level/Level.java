// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.Level.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Set<Long> unsavedChunks = new HashSet<>();
    private final Map<Long, CompoundTag> savedBlockEntities = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final Scoreboard scoreboard = new Scoreboard();
    private final DamageSources damageSources = new DamageSources();
    public final List<SoundEvent> sounds = new ArrayList<>();
    private long gameTime;
    private int topY = Integer.MIN_VALUE;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.f_46443_ = isClientSide;
    }

    public boolean m_5776_() { return f_46443_; }
    public abstract ChunkSource m_7726_();
    public ResourceKey<Level> m_46472_() { return dimension; }
    @Nullable public MinecraftServer m_7654_() { return null; }
    /**
     * Returns null in this stub, while the game's Level returns its registry access.
     */
    public RegistryAccess m_9598_() { return null; }
    public RandomSource m_213780_() { return f_46441_; }
    public Scoreboard m_6188_() { return scoreboard; }
    public DamageSources m_269111_() { return damageSources; }
    public long m_46467_() { return gameTime; }
    public void setGameTime(long t) { gameTime = t; }
    /**
     * Build limits are fixed at -64 and 320 here, while the game takes them from the dimension
     * type.
     */
    public int m_141937_() { return -64; }
    public int m_151558_() { return 320; }
    /**
     * Every position counts as loaded in this stub.
     */
    public boolean m_46749_(BlockPos pos) { return true; }

    /**
     * Unset positions read as air here, even outside the build limits, where the game's Level
     * gives void air instead.
     */
    public BlockState m_8055_(BlockPos pos) { return blocks.getOrDefault(pos.m_121878_(), Blocks.f_50016_.m_49966_()); }
    /**
     * The flags argument is ignored in this stub, so no neighbour updates or client sync follow as
     * they do in the game, and positions outside the build limits are not refused.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        pos = pos.m_7949_();
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        m_151543_(pos);
        if (state.m_60795_()) blocks.remove(pos.m_121878_()); else { blocks.put(pos.m_121878_(), state); topY = Math.max(topY, pos.m_123342_()); }
        Block block = state.m_60734_();
        if (!f_46443_) old.m_60734_().m_6810_(old, this, pos, state, false);
        else if (!old.m_60713_(block) && old.m_155947_()) m_46747_(pos);
        if (block instanceof EntityBlock eb) {
            BlockEntity be = blockEntities.get(pos.m_121878_());
            if (be == null) {
                be = eb.m_142194_(pos, state);
                if (be != null) m_151523_(be);
            } else be.m_155250_(state);
        }
        if (!old.m_60713_(block)) block.m_6807_(state, this, pos, old, false);
        return true;
    }
    /**
     * Drop and breaker are ignored here, so nothing drops and no break effect plays. The spot
     * always becomes air, where the game would leave the block of any fluid there.
     */
    public boolean m_46953_(BlockPos pos, boolean drop, @Nullable Entity breaker) {
        if (m_8055_(pos).m_60795_()) return false;
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }
    public void m_7260_(BlockPos pos, BlockState a, BlockState b, int flags) {}
    public void m_46796_(int type, BlockPos pos, int data) {}

    @Nullable public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos.m_121878_()); }
    public void m_151523_(BlockEntity be) {
        BlockPos pos = be.m_58899_();
        BlockEntity old = blockEntities.put(pos.m_121878_(), be);
        if (old != null && old != be) old.m_7651_();
        be.m_142339_(this);
        be.m_6339_();
        be.onLoad();
    }
    // A chunk is written by a save only when a block or a block entity in it changed since the last one.
    public void m_151543_(BlockPos pos) { unsavedChunks.add(new ChunkPos(pos).m_45588_()); }
    // The world saved and loaded again: the block entities of changed chunks are written, then all are read back
    // (a chunk just loaded has nothing left to save).
    public void saveAndReload() {
        for (BlockEntity be : blockEntities.values())
            if (unsavedChunks.contains(new ChunkPos(be.m_58899_()).m_45588_())) savedBlockEntities.put(be.m_58899_().m_121878_(), be.m_187480_());
        for (BlockEntity be : blockEntities.values()) {
            CompoundTag tag = savedBlockEntities.get(be.m_58899_().m_121878_());
            if (tag != null) be.m_142466_(tag);
        }
        unsavedChunks.clear();
    }
    public void m_46747_(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos.m_121878_());
        if (be != null) be.m_7651_();
    }
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void m_46463_() {
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (be.m_58901_()) continue;
            BlockState st = m_8055_(be.m_58899_());
            if (st.m_60734_() instanceof EntityBlock eb) {
                BlockEntityTicker t = eb.m_142354_(this, st, be.m_58903_());
                if (t != null) t.m_155252_(this, be.m_58899_(), st, be);
            }
        }
    }

    /**
     * No light engine here. Block light is always 0, and sky light is 15 unless a block in the
     * column above passes m_280555_, which drops it straight to 0 with no falloff.
     */
    public int m_45517_(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.BLOCK) return 0;
        for (int y = pos.m_123342_() + 1; y <= topY; y++) {
            BlockState s = m_8055_(new BlockPos(pos.m_123341_(), y, pos.m_123343_()));
            if (!s.m_60795_() && s.m_280555_()) return 0;
        }
        return 15;
    }

    public List<Entity> getAllEntities() { return entities; }
    public List<? extends Player> m_6907_() {
        List<Player> r = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p) r.add(p);
        return r;
    }
    @Nullable public Player m_46003_(UUID id) {
        for (Player p : m_6907_()) if (p.m_20148_().equals(id)) return p;
        return null;
    }
    @Nullable public Entity m_6815_(int id) {
        for (Entity e : entities) if (e.m_19879_() == id) return e;
        return null;
    }
    public boolean m_7967_(Entity e) {
        if (e.m_213877_() || entities.contains(e)) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(e, this))) return false;
        e.setLevel(this);
        entities.add(e);
        e.onAddedToWorld();
        return true;
    }
    public void onEntityRemoved(Entity e) {
        if (!entities.remove(e)) return;
        e.onRemovedFromWorld();
        MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(e, this));
    }
    public List<Entity> m_45933_(@Nullable Entity except, AABB box) { return m_6249_(except, box, e -> true); }
    public List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> pred) {
        List<Entity> r = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities)) if (e != except && e.m_20191_().m_82381_(box) && pred.test(e)) r.add(e);
        return r;
    }
    public <T extends Entity> List<T> m_142425_(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> pred) {
        List<T> r = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities)) {
            T t = test.m_141992_(e);
            if (t != null && e.m_20191_().m_82381_(box) && pred.test(t)) r.add(t);
        }
        return r;
    }
    public <T extends Entity> List<T> m_6443_(Class<T> cls, AABB box, Predicate<? super T> pred) {
        return m_142425_(EntityTypeTest.m_156916_(cls), box, pred);
    }

    public List<AABB> collisionBoxes(AABB box) {
        List<AABB> r = new ArrayList<>();
        int x0 = (int) Math.floor(box.f_82288_), x1 = (int) Math.floor(box.f_82291_), y0 = (int) Math.floor(box.f_82289_) - 1;
        int y1 = (int) Math.floor(box.f_82292_), z0 = (int) Math.floor(box.f_82290_), z1 = (int) Math.floor(box.f_82293_);
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) {
            BlockPos p = new BlockPos(x, y, z);
            VoxelShape s = m_8055_(p).m_60812_(this, p);
            if (!s.m_83281_()) r.add(s.m_83215_().m_82386_(x, y, z));
        }
        return r;
    }

    /**
     * Sounds are only appended to the sounds list in this stub, and unlike the game nothing is
     * played or sent to players.
     */
    public void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource src, float vol, float pitch) { sounds.add(sound); }
    public void m_6263_(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource src, float vol, float pitch) { sounds.add(sound); }
    public void m_6269_(@Nullable Player player, Entity e, SoundEvent sound, SoundSource src, float vol, float pitch) { sounds.add(sound); }
    /**
     * Particles are discarded here without any effect.
     */
    public void m_7106_(ParticleOptions p, double x, double y, double z, double dx, double dy, double dz) {}
}
