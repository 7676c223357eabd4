package com.example.sbw_ew_addon;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;

/** C→S: Alt+right-click with AdvancedMonitorItem in a hand opens its GUI. */
public class OpenAdvancedMonitorGuiPacket {
    private final InteractionHand hand;

    public OpenAdvancedMonitorGuiPacket(InteractionHand hand) {
        this.hand = hand;
    }

    public static void encode(OpenAdvancedMonitorGuiPacket pkt, FriendlyByteBuf buf) {
        buf.m_130068_(pkt.hand);
    }

    public static OpenAdvancedMonitorGuiPacket decode(FriendlyByteBuf buf) {
        return new OpenAdvancedMonitorGuiPacket(buf.m_130066_(InteractionHand.class));
    }

    public static void handle(OpenAdvancedMonitorGuiPacket pkt, Supplier<NetworkEvent.Context> ctxGetter) {
        NetworkEvent.Context ctx = ctxGetter.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;
            InteractionHand hand = pkt.hand;
            ItemStack stack = player.m_21120_(hand);
            if (stack.m_41720_() instanceof AdvancedMonitorItem) {
                NetworkHooks.openScreen(player, new AdvancedMonitorMenuProvider(hand, stack), buf -> buf.m_130068_(hand));
            }
        });
        ctx.setPacketHandled(true);
    }
}
