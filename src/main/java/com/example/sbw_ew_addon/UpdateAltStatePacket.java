/*
 * Carries a single flag for the ALT key state from client to server, encoded and decoded as one
 * boolean.
 */
package com.example.sbw_ew_addon;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → server ALT key state.
 * Server stores it in the player's persistent data under "AltDown".
 */
public class UpdateAltStatePacket {

    private final boolean altDown;

    public UpdateAltStatePacket(boolean altDown) { this.altDown = altDown; }

    public static void encode(UpdateAltStatePacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.altDown);
    }

    public static UpdateAltStatePacket decode(FriendlyByteBuf buf) {
        return new UpdateAltStatePacket(buf.readBoolean());
    }

    public static void handle(UpdateAltStatePacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The write is queued onto the server thread; a null sender drops it, and the packet is
        // marked handled either way.
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player != null) {
                player.getPersistentData().m_128379_("AltDown", msg.altDown);
            }
        });
        ctx.setPacketHandled(true);
    }
}
