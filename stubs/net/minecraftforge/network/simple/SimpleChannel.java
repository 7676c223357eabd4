// Stand-in for Forge 47: net.minecraftforge.network.simple.SimpleChannel (every message goes encode -> FriendlyByteBuf ->
// decode -> handler on the receiving side of the integrated game; every send is recorded in `sent`).
package net.minecraftforge.network.simple;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

import java.util.*;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

public class SimpleChannel {
    public record Sent(PacketDistributor.PacketTarget target, Object msg, List<ServerPlayer> to) {}

    private record Codec<M>(BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    public final List<Sent> sent = new ArrayList<>();
    private final ResourceLocation name;
    private final Map<Class<?>, Codec<?>> codecs = new HashMap<>();
    private final Set<Integer> ids = new HashSet<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        if (!ids.add(index) || codecs.containsKey(messageType))
            throw new IllegalArgumentException("Channel " + name + ": duplicate message " + index + " " + messageType.getName());
        codecs.put(messageType, new Codec<>(encoder, decoder, messageConsumer));
    }

    public Set<Class<?>> messageTypes() { return Collections.unmodifiableSet(codecs.keySet()); }

    // encode -> decode with the registered codec, as a send does; bytes left unread are an error.
    @SuppressWarnings("unchecked")
    public <M> M roundTrip(M message) {
        Codec<M> c = (Codec<M>) codecs.get(message.getClass());
        FriendlyByteBuf buf = new FriendlyByteBuf();
        c.encoder().accept(message, buf);
        M out = c.decoder().apply(buf);
        if (buf.readableBytes() != 0) throw new IllegalStateException(buf.readableBytes() + " bytes left decoding " + message.getClass().getName());
        return out;
    }

    public <M> void sendToServer(M message) {
        sent.add(new Sent(null, message, List.of()));
        FriendlyByteBuf buf = encode(message);
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // The sender is null when there is no local player or server, unlike Forge, where a
        // server-side context carries the sending player.
        ServerPlayer sender = local == null || server == null ? null : server.m_6846_().m_11259_(local.m_20148_());
        handle(message.getClass(), buf, new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, sender));
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        List<ServerPlayer> to = target.players();
        sent.add(new Sent(target, message, to));
        FriendlyByteBuf buf = encode(message);
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        // Only the local player's copy is decoded and handled; a send whose targets don't include
        // it is recorded in sent but never delivered, unlike Forge, which sends to every target's
        // connection.
        if (local != null && to.stream().anyMatch(p -> p.m_20148_().equals(local.m_20148_())))
            handle(message.getClass(), buf, new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null));
    }

    @SuppressWarnings("unchecked")
    private <M> Codec<M> codec(Class<?> type) {
        Codec<M> c = (Codec<M>) codecs.get(type);
        if (c == null) throw new IllegalArgumentException("Channel " + name + ": unregistered message " + type.getName());
        return c;
    }

    @SuppressWarnings("unchecked")
    private <M> FriendlyByteBuf encode(M message) {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        this.<M>codec(message.getClass()).encoder().accept(message, buf);
        return buf;
    }

    private <M> void handle(Class<?> type, FriendlyByteBuf buf, NetworkEvent.Context ctx) {
        Codec<M> c = codec(type);
        c.handler().accept(c.decoder().apply(buf), () -> ctx);
    }
}
