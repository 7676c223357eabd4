// Stand-in for Forge 47: net.minecraftforge.network.PacketDistributor (targets resolve to the server's players;
// "tracking" an entity means being a player in its level).
package net.minecraftforge.network;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.server.ServerLifecycleHooks;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Forge defines further targets such as NEAR, DIMENSION and SERVER, but only three exist here.
 */
public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(List::of);
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(v -> {
        MinecraftServer s = ServerLifecycleHooks.getCurrentServer();
        return s == null ? List.of() : List.copyOf(s.m_6846_().m_11314_());
    });
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(e -> tracking(e, true));

    private final Function<T, List<ServerPlayer>> targets;

    private PacketDistributor(Function<T, List<ServerPlayer>> targets) { this.targets = targets; }


    private static List<ServerPlayer> tracking(Entity e, boolean self) {
        List<ServerPlayer> l = new ArrayList<>();
        // Forge asks the chunk map which players track the entity, but here every player in the
        // entity's level counts, however far away.
        if (e.m_9236_() instanceof ServerLevel sl) for (ServerPlayer p : sl.m_6907_()) if (p != e) l.add(p);
        if (self && e instanceof ServerPlayer sp) l.add(sp);
        return l;
    }

    public PacketTarget with(Supplier<T> input) { return new PacketTarget(this, () -> targets.apply(input.get())); }


    public static final class PacketTarget {
        public final PacketDistributor<?> distributor;
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(PacketDistributor<?> distributor, Supplier<List<ServerPlayer>> players) {
            this.distributor = distributor;
            this.players = players;
        }

        public List<ServerPlayer> players() { return players.get(); }
    }

}
