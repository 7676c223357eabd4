/*
 * Computes voice radio link quality between a transmitting and a receiving source, and finds which
 * radio a player is using. A source is a nearby powered radio block or an active, powered radio
 * item, and a block station takes precedence over a handheld one. Block stations come from
 * PoweredRadioRegistry first, with a block scan around the player as a server-side fallback.
 * evaluateLink combines frequency detune, distance against the shorter mode range, terrain cost,
 * jammer penalty and REB zones, and caches each result for 200 ms in a shared concurrent map.
 * radioQuality then applies REB white noise, and other helpers turn quality into bars or gain and
 * volume into speaker bleed radii and fades.
 */
package com.example.sbw_ew_addon;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class RadioLink {
    private RadioLink() {
    }

    /**
     * One RandomSource per thread, so callers on different threads never share an instance.
     */
    private static final ThreadLocal<RandomSource> VOICE_RANDOM =
            ThreadLocal.withInitial(RandomSource::m_216327_);

    /**
     * Shared across threads, keyed by linkCacheKey; it holds successful and blocked (-1) results
     * alike, but only for pairs that passed the detune, volume and range checks.
     */
    private static final ConcurrentHashMap<List<Object>, CachedLink> LINK_CACHE = new ConcurrentHashMap<>();
    private static final long LINK_CACHE_TTL_MS = 200L;
    /**
     * Volatile so that every thread sees the latest sweep time; two threads may still sweep at
     * nearly the same moment, which only repeats the removal.
     */
    private static volatile long lastCacheSweepMs = 0L;

    /**
     * Holds a link quality and the wall-clock millisecond after which evaluateLink ignores it.
     */
    private static final class CachedLink {
        final float quality;
        final long expiresAtMs;

        CachedLink(float quality, long expiresAtMs) {
            this.quality = quality;
            this.expiresAtMs = expiresAtMs;
        }
    }

    public static final double SPEAKER_RANGE_AT_FULL = 30.0;

    public static final double HANDHELD_SPEAKER_RANGE_AT_FULL = 12.0;

    public static RandomSource voiceRandom() {
        return VOICE_RANDOM.get();
    }

    /**
     * Gives -1 past RadioModes.MAX_DETUNE, 1 for an exact match and 0.94 for one step off. Wider
     * gaps fall linearly from 0.88, and the value is passed to Mth.m_14036_ with 0.08 and 0.88.
     * For example, diff 5 gives t = 4/9 and 0.88 - 0.347 = 0.533.
     */
    public static float detuneQuality(int freqA, int freqB) {
        int diff = Math.abs(freqA - freqB);

        if (diff > RadioModes.MAX_DETUNE) {
            return -1F;
        }
        if (diff == 0) {
            return 1F;
        }
        if (diff == 1) {
            return 0.94F;
        }
        float t = (diff - 1) / 9F;
        return Mth.m_14036_(0.88F - t * 0.78F, 0.08F, 0.88F);
    }

    /**
     * Maps quality to 0..5 bars with upper-exclusive thresholds. Quality 0.04 or less gives 0
     * bars, 0.5 gives 3, and 0.78 or more gives 5.
     */
    public static int signalBars(float quality) {
        if (quality <= 0.04F) {
            return 0;
        }
        if (quality < 0.22F) {
            return 1;
        }
        if (quality < 0.40F) {
            return 2;
        }
        if (quality < 0.58F) {
            return 3;
        }
        if (quality < 0.78F) {
            return 4;
        }
        return 5;
    }

    /**
     * Returns the best quality any other player's voice source reaches at the listener's receive
     * source, or 0 when none does. A peer sharing the listener's own block station is skipped. The
     * loop stops early once quality reaches 0.98, so the result is the maximum only below that
     * level.
     */
    public static float bestPeerLinkQuality(ServerLevel level, ServerPlayer listener) {
        if (level == null || listener == null) {
            return 0F;
        }
        Source rx = findReceiveSource(listener);
        if (rx == null) {
            return 0F;
        }
        float best = 0F;
        for (ServerPlayer other : level.m_6907_()) {
            if (other.m_20148_().equals(listener.m_20148_())) {
                continue;
            }
            Source tx = findVoiceTransmitSource(other);
            if (tx == null) {
                continue;
            }

            if (tx.blockStation && rx.blockStation && tx.pos.equals(rx.pos)) {
                continue;
            }
            // Path quality is computed first; only a positive path pays for the REB white-noise
            // lookup.
            float path = evaluateLink(level, tx, rx);
            if (path <= 0F) {
                continue;
            }
            float reb = RadioRebJam.whiteNoise(level, tx, rx, other, listener);
            best = Math.max(best, radioQuality(path, reb));
            if (best >= 0.98F) {
                return best;
            }
        }
        return best;
    }

    public static int frequencyDiff(Source tx, Source rx) {
        if (tx == null || rx == null) {
            // Nessuna sorgente valida: diff infinito, nessun canale utilizzabile.
            return Integer.MAX_VALUE;
        }
        return Math.abs(tx.frequency - rx.frequency);
    }

    /**
     * A link carries only as far as the weaker end allows. For example, mode ranges of 200 and 80
     * give 80.
     */
    public static double linkRange(Source tx, Source rx) {
        return Math.min(RadioModes.range(tx.mode), RadioModes.range(rx.mode));
    }

    /**
     * Returns -1 for any unusable link and otherwise a quality that shrinks as distance plus
     * terrain cost uses up the range budget. Cheap rejections (nulls, detune, muted receiver, raw
     * distance) run before the cache and the propagation queries.
     */
    public static float evaluateLink(Level level, Source tx, Source rx) {
        if (tx == null || rx == null) {
            // Uno dei due estremi e' un nullo: segnale non diffondibile.
            return -1F;
        }
        float q = detuneQuality(tx.frequency, rx.frequency);
        if (q < 0F) {
            // Frequenze fuori banda massima: il segnale non puo' propagarsi.
            return -1F;
        }
        if (rx.volume <= 0) {
            // Volume ricevitore a 0: la radio e' muta, segnale non processato.
            return -1F;
        }
        double dx = tx.center.f_82479_ - rx.center.f_82479_;
        double dy = tx.center.f_82480_ - rx.center.f_82480_;
        double dz = tx.center.f_82481_ - rx.center.f_82481_;
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);

        // Two sources on the same block station skip the range, terrain and jam checks and keep
        // the pure detune quality.
        if (dist < 0.01D && tx.blockStation && rx.blockStation && tx.pos.equals(rx.pos)) {
            return q;
        }
        double maxR = linkRange(tx, rx);
        if (dist > maxR) {
            // Fuori portata radio del canale: segnale non propagabile.
            return -1F;
        }

        // The cache lookup comes after the range check, so pairs that are out of range never
        // occupy a cache entry.
        long now = System.currentTimeMillis();
        List<Object> cacheKey = linkCacheKey(level, tx, rx);
        CachedLink cached = LINK_CACHE.get(cacheKey);
        if (cached != null && cached.expiresAtMs > now) {
            return cached.quality;
        }
        double terrainCost = RadioSignalPropagator.terrainPathCostMeters(level, tx.center, rx.center);
        // Short links cap the terrain cost. At a distance of 40 the cost is at most 40 * 0.2 + 8 =
        // 16, so nearby obstacles cannot block the link on their own.
        if (dist <= 64.0D) {
            terrainCost = Math.min(terrainCost, dist * 0.2D + 8.0D);
        }
        double spent = dist + terrainCost;
        float result;
        if (spent > maxR) {
            // Budget esaurito dal terreno: link bloccato da ostacoli.
            result = -1F;
        } else {
            double jam = RadioSignalPropagator.jammerPathPenalty(level, tx.center, rx.center);
            boolean underReb = RadioRebJam.isUnderReb(level, tx.center) || RadioRebJam.isUnderReb(level, rx.center);
            if (jam >= 1.0D && !underReb) {
                // Disturbo continuo pieno sul percorso: blackout della trasmissione.
                result = -1F;
            } else if (underReb) {
                // Zona REB: il segnale non si spegne ma viene compromesso ulteriormente.
                double budgetFactor = 1.0 - (spent / maxR) * 0.88;
                // Jam counts for at most 0.70 here, and the result is raised to at least 0.12, so
                // a link inside an REB zone is degraded but never lost. For example, q 1, maxR
                // 100, spent 56 and jam 0.9 give 0.507 * 0.37 = 0.19.
                float pathQ = Mth.m_14036_((float) (q * budgetFactor * (1.0 - Math.min(0.70, jam) * 0.9)), 0F, 1F);
                result = Math.max(0.12F, pathQ);
            } else {
                // Attenuazione/disturbo parziali: qualita' finale pesata per distanza residua e jam.
                double budgetFactor = 1.0 - (spent / maxR) * 0.88;
                // Example: q 1, maxR 100, spent 56 and jam 0.2 give budgetFactor 1 - 0.56 * 0.88 =
                // 0.507, times 0.82, which is 0.416.
                result = Mth.m_14036_((float) (q * budgetFactor * (1.0 - jam * 0.9)), 0F, 1F);
            }
        }
        LINK_CACHE.put(cacheKey, new CachedLink(result, now + LINK_CACHE_TTL_MS));
        // Expired entries are removed at most once every 5 seconds. Between sweeps, stale keys
        // stay in the map but are never returned.
        if (now - lastCacheSweepMs > 5_000L) {
            lastCacheSweepMs = now;
            LINK_CACHE.entrySet().removeIf(e -> e.getValue().expiresAtMs <= now);
        }
        return result;
    }

    // Chiave di cache: posizioni quantizzate a celle di 4 blocchi, dimensione, frequenze e modi.
    private static List<Object> linkCacheKey(Level level, Source tx, Source rx) {
        // Scaling by 0.25 and flooring puts positions in 4-block cells. A coordinate of 10.5 maps
        // to cell 2 and -0.5 to cell -1, so small movements reuse the cached entry.
        int txX = (int) Math.floor(tx.center.f_82479_ * 0.25D);
        int txY = (int) Math.floor(tx.center.f_82480_ * 0.25D);
        int txZ = (int) Math.floor(tx.center.f_82481_ * 0.25D);
        int rxX = (int) Math.floor(rx.center.f_82479_ * 0.25D);
        int rxY = (int) Math.floor(rx.center.f_82480_ * 0.25D);
        int rxZ = (int) Math.floor(rx.center.f_82481_ * 0.25D);
        // The dimension is part of the key, so equal coordinates in different dimensions never
        // share an entry.
        return List.of(level.m_46472_().m_135782_(), txX, txY, txZ, rxX, rxY, rxZ, tx.frequency, rx.frequency, tx.mode, rx.mode);
    }

    public static boolean shouldDeliverFrame(float quality, RandomSource random) {
        return quality > 0F;
    }

    public static float listenGain(Source rx, float quality) {
        // Quality is raised to at least 0.15 before scaling by volume. For example, volume 60 and
        // quality 0.1 give 0.6 * 0.15 = 0.09.
        return Mth.m_14036_(rx.volume / 100F * Math.max(0.15F, quality), 0F, 1F);
    }

    /**
     * REB noise removes up to 88% of the path quality. For example, path 0.8 and noise 0.5 give
     * 0.8 * 0.56 = 0.448. A non-positive path always yields 0.
     */
    public static float radioQuality(float pathQuality, float rebWhite) {
        if (pathQuality <= 0F) {
            return 0F;
        }
        float reb = Mth.m_14036_(rebWhite, 0f, 1f);
        return Mth.m_14036_(pathQuality * (1f - reb * 0.88f), 0f, 1f);
    }

    /**
     * Scales the 30-block full range by volume, so volume 50 gives 15. Volume 1 gives 0.3, which
     * the callers below treat as no bleed because they require at least 0.5.
     */
    public static double bleedRadius(int volumePercent) {
        if (volumePercent <= 0) {
            return 0;
        }
        return SPEAKER_RANGE_AT_FULL * (Mth.m_14045_(volumePercent, 0, 100) / 100.0);
    }

    public static double bleedRadius(Source rx) {
        return bleedRadius(rx.volume);
    }

    /**
     * Same scaling as bleedRadius but on the 12-block handheld range. Volumes 1 to 4 give under
     * 0.5 and produce no fade.
     */
    public static double handheldBleedRadius(Source rx) {
        if (rx == null || rx.volume <= 0) {
            return 0;
        }
        return HANDHELD_SPEAKER_RANGE_AT_FULL * (Mth.m_14045_(rx.volume, 0, 100) / 100.0);
    }

    /**
     * Fades linearly with the distance between listener and holder. For example, r 6 at distance 3
     * gives 0.5, and anything beyond r gives 0.
     */
    public static float handheldSpeakerFade(Player listener, Player radioHolder, Source rxHand) {
        if (listener == null || radioHolder == null || rxHand == null) {
            return 0F;
        }
        double r = handheldBleedRadius(rxHand);
        if (r < 0.5) {
            return 0F;
        }
        double dist = Math.sqrt(listener.m_20280_(radioHolder));
        if (dist > r) {
            return 0F;
        }
        return (float) Mth.m_14008_(1.0 - dist / r, 0.0, 1.0);
    }

    /**
     * Only block stations bleed. The comparison uses r squared, so no square root is taken here.
     */
    public static boolean withinSpeakerBleed(Player player, Source station) {
        if (player == null || station == null || !station.blockStation) {
            return false;
        }
        double r = bleedRadius(station);
        if (r < 0.5) {
            return false;
        }

        return player.m_20238_(station.center) <= r * r;
    }

    /**
     * Calls withinSpeakerBleed first, so non-station or out-of-radius sources return 0 before any
     * square root. At the radius edge the fade reaches 0.
     */
    public static float speakerDistanceFade(Player player, Source station) {
        if (!withinSpeakerBleed(player, station)) {
            return 0F;
        }
        double r = bleedRadius(station);
        if (r < 0.5) {
            return 0F;
        }
        double dist = Math.sqrt(player.m_20238_(station.center));
        return (float) Mth.m_14008_(1.0 - dist / r, 0.0, 1.0);
    }

    public static void playSpeakerBleed(ServerLevel level, Source rx, float quality) { }

    public static void playStaticNear(ServerPlayer player, float amount) { }

    @Nullable
    public static Source findCoveringStationSpeaker(Level level, Source tx, Player listener) {
        if (tx == null || listener == null || level == null) {
            return null;
        }
        Source best = null;
        double bestDistSq = Double.MAX_VALUE;
        for (PoweredRadioRegistry.Station st : PoweredRadioRegistry.allIn(level.m_46472_())) {
            Source rx = st.asSource();
            if (!withinSpeakerBleed(listener, rx)) {
                continue;
            }
            float quality = evaluateLink(level, tx, rx);
            if (quality <= 0F) {
                continue;
            }
            double d = listener.m_20238_(rx.center);
            if (d < bestDistSq) {
                bestDistSq = d;
                best = rx;
            }
        }
        return best;
    }

    /**
     * Immutable endpoint description. center is the point used for every distance and propagation
     * check, and pos is the block used to detect a shared station.
     */
    public static final class Source {

        public final BlockPos pos;
        public final Vec3 center;
        public final int frequency;
        public final int volume;
        public final int mode;

        public final boolean blockStation;

        public Source(BlockPos pos, int frequency, int volume, int mode, boolean blockStation) {
            this.pos = pos.m_7949_();
            // Block stations use the block's centre as their signal point.
            this.center = new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
            this.frequency = frequency;
            this.volume = volume;
            this.mode = mode;
            this.blockStation = blockStation;
        }

        public Source(Player player, int frequency, int volume, int mode) {
            this.frequency = frequency;
            this.volume = volume;
            this.mode = mode;
            this.blockStation = false;
            ItemStack mon = AdvancedDroneChunkLoader.findActiveAdvancedMonitor(player);
            // When the active advanced monitor stack stores a pilot body position, the radio sits
            // at that body instead of the player. Both final fields are assigned on each branch.
            if (!mon.m_41619_() && mon.m_41784_().m_128441_("PilotBodyX")) {
                CompoundTag tag = mon.m_41784_();
                this.pos = BlockPos.m_274561_(tag.m_128459_("PilotBodyX"),
                        tag.m_128459_("PilotBodyY"),
                        tag.m_128459_("PilotBodyZ"));
                this.center = AdvancedDroneChunkLoader.getBodyPos(player, tag)
                        .m_82520_(0, player.m_20206_() * 0.5, 0);
            } else {
                this.pos = player.m_20183_();
                this.center = player.m_20182_().m_82520_(0, player.m_20192_() * 0.5, 0);
            }
        }
    }

    /**
     * The player's f_35937_ ability flag counts as powered, whatever the item's own charge.
     */
    private static boolean itemPowered(Player player, ItemStack stack) {
        if (player.m_150110_().f_35937_) {
            return true;
        }
        if (stack.m_41720_() instanceof RadioItem radio) {
            return radio.hasPower(stack);
        }
        return false;
    }

    /**
     * Returns null unless the stack is a RadioItem that is both active and powered. Frequency,
     * volume and mode are then read from the stack.
     */
    private static Source fromItem(Player player, ItemStack stack) {
        if (!(stack.m_41720_() instanceof RadioItem) || !RadioModes.isActive(stack)) {
            return null;
        }
        if (!itemPowered(player, stack)) {
            return null;
        }
        return new Source(player,
                RadioModes.readFreq(stack),
                RadioModes.readVolume(stack),
                RadioModes.readMode(stack));
    }

    private static boolean blockPowered(Level level, BlockPos pos, RadioBlockEntity radio) {
        if (!level.m_8055_(pos).m_61143_(RadioBlock.POWERED)) {
            return false;
        }
        // && binds tighter than ||, so a block without its own power still counts when the level
        // is a ServerLevel and some player with f_35937_ set lies within 64 by m_20275_ of the
        // block centre.
        return radio.hasPower() || level instanceof ServerLevel sl
                && sl.m_6907_().stream()
                        .anyMatch(p -> p.m_150110_().f_35937_
                                && p.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5,
                                        pos.m_123343_() + 0.5) <= 64.0);
    }

    /**
     * Unlike blockPowered, this checks only the asking player's ability flag, not other players
     * nearby.
     */
    private static boolean blockUsableForPlayer(Level level, BlockPos pos,
            RadioBlockEntity radio, Player player) {
        if (!level.m_8055_(pos).m_61143_(RadioBlock.POWERED)) {
            return false;
        }
        if (player.m_150110_().f_35937_) {
            return true;
        }
        return radio.hasPower();
    }

    @Nullable
    public static Source findNearbyBlock(Player player, double maxDistance) {
        Vec3 eye = micPosition(player);
        PoweredRadioRegistry.Station st = PoweredRadioRegistry.findNearest(
                player.m_9236_().m_46472_(), eye, maxDistance);
        if (st != null) {
            return st.asSource();
        }
        if (player.m_9236_() instanceof ServerLevel) {
            return findNearbyBlockSpatial(player, maxDistance, eye);
        }
        return null;
    }

    @Nullable
    private static Source findNearbyBlockSpatial(Player player, double maxDistance, Vec3 eye) {
        Level level = player.m_9236_();
        double best = maxDistance * maxDistance;
        Source bestSrc = null;
        int r = Mth.m_14165_(maxDistance);
        BlockPos origin = BlockPos.m_274446_(eye);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    cursor.m_122178_(origin.m_123341_() + dx,
                            origin.m_123342_() + dy,
                            origin.m_123343_() + dz);
                    double d = eye.m_82531_(cursor.m_123341_() + 0.5,
                            cursor.m_123342_() + 0.5,
                            cursor.m_123343_() + 0.5);
                    if (d > best)
                        continue;
                    Source src = tryStation(level, player, cursor, eye, best);
                    if (src != null) {
                        best = d;
                        bestSrc = src;
                    }
                }
            }
        }
        return bestSrc;
    }

    /**
     * Uses the pilot body from an active advanced monitor when one is stored. Otherwise it uses
     * the player, offset up by half of m_20206_.
     */
    public static Vec3 micPosition(Player player) {

        ItemStack mon = AdvancedDroneChunkLoader.findActiveAdvancedMonitor(player);

        if (!mon.m_41619_() && mon.m_41784_().m_128441_("PilotBodyX")) {
            return AdvancedDroneChunkLoader.getBodyPos(player, mon.m_41784_())
                    .m_82520_(0, player.m_20206_() * 0.5, 0);
        }
        return player.m_20182_().m_82520_(0, player.m_20206_() * 0.5, 0);
    }

    @Nullable
    private static Source tryStation(Level level, Player player, BlockPos pos, Vec3 eye,
            double bestDistSq) {
        // Positions where level.m_46749_(pos) is false are rejected before the block entity is
        // read.
        if (!level.m_46749_(pos)) {
            return null;
        }
        double d = eye.m_82531_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
        if (d > bestDistSq) {
            return null;
        }
        BlockEntity be = level.m_7702_(pos);
        if (be instanceof RadioBlockEntity radio) {
            if (!blockUsableForPlayer(level, pos, radio, player)) {
                return null;
            }
            return new Source(pos.m_7949_(), radio.getFrequency(), radio.getVolume(), radio.getMode(), true);
        }
        return null;
    }

    @Nullable
    public static Source findNearbyBlock(Player player) {
        // Uses the default block transmit range from RadioModes.
        return findNearbyBlock(player, RadioModes.BLOCK_TX_RANGE);
    }

    public static void forEachPoweredStation(Level level, Consumer<Source> consumer) {
        for (PoweredRadioRegistry.Station st : PoweredRadioRegistry.allIn(level.m_46472_())) {
            consumer.accept(st.asSource());
        }
    }

    @Nullable
    public static Source findHandheldTransmitSource(Player player) {
        // The stack from m_21205_ wins; the one from m_21206_ is used only when the first gives no
        // source.
        Source hand = fromItem(player, player.m_21205_());
        if (hand != null) {
            return hand;
        }
        return fromItem(player, player.m_21206_());
    }

    @Nullable
    public static Source findVoiceTransmitSource(Player player) {
        // A usable nearby station overrides any handheld radio for transmitting.
        Source block = findNearbyBlock(player);
        if (block != null) {
            return block;
        }
        return findHandheldTransmitSource(player);
    }

    @Nullable
    public static Source findHandheldReceiveSource(Player player) {
        // Returns the first qualifying radio in f_35974_ order, then falls back to the m_21206_
        // stack. Unlike transmitting, reception can come from a radio that is carried but not
        // held.
        for (ItemStack stack : player.m_150109_().f_35974_) {
            Source src = fromItem(player, stack);
            if (src != null) {
                return src;
            }
        }
        return fromItem(player, player.m_21206_());
    }

    @Nullable
    public static Source findReceiveSource(Player player) {
        // Reception follows the same precedence as transmission: a nearby station first, then a
        // handheld radio.
        Source block = findNearbyBlock(player);
        if (block != null) {
            return block;
        }
        return findHandheldReceiveSource(player);
    }
}
