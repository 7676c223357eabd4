package com.example.sbw_ew_addon;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;

/** C→S: Alt+right-click with EmpGunItem in a hand opens its GUI. */
public class OpenEmpGunGuiPacket {
    private final InteractionHand hand;

    public OpenEmpGunGuiPacket(InteractionHand hand) {
        this.hand = hand;
    }

    public static void encode(OpenEmpGunGuiPacket pkt, FriendlyByteBuf buf) {
        buf.m_130068_(pkt.hand);
    }

    public static OpenEmpGunGuiPacket decode(FriendlyByteBuf buf) {
        return new OpenEmpGunGuiPacket(buf.m_130066_(InteractionHand.class));
    }

    public static void handle(OpenEmpGunGuiPacket pkt, Supplier<NetworkEvent.Context> ctxGetter) {
        NetworkEvent.Context ctx = ctxGetter.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;
            InteractionHand hand = pkt.hand;
            ItemStack stack = player.m_21120_(hand);
            if (stack.m_41720_() instanceof EmpGunItem) {
                NetworkHooks.openScreen(player, new EmpGunMenuProvider(hand, stack), buf -> buf.m_130068_(hand));
            }
        });
        ctx.setPacketHandled(true);
    }
}
