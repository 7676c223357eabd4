package com.example.sbw_ew_addon;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/** C→S: Alt+right-click with an EW item in a hand opens its GUI; each subclass opens the menu of its item. */
public abstract class OpenHeldGuiPacket {
    private final InteractionHand hand;

    protected OpenHeldGuiPacket(InteractionHand hand) {
        this.hand = hand;
    }

    /** Opens the GUI when the stack in the hand is this packet's item. */
    protected abstract void open(ServerPlayer player, InteractionHand hand, ItemStack stack);

    public static void encode(OpenHeldGuiPacket pkt, FriendlyByteBuf buf) {
        buf.m_130068_(pkt.hand);
    }

    public static void handle(OpenHeldGuiPacket pkt, Supplier<NetworkEvent.Context> ctxGetter) {
        NetworkEvent.Context ctx = ctxGetter.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player != null) pkt.open(player, pkt.hand, player.m_21120_(pkt.hand));
        });
        ctx.setPacketHandled(true);
    }
}
