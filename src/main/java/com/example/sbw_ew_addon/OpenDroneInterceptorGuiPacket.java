package com.example.sbw_ew_addon;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;

/** C→S: Alt+right-click with DroneInterceptorItem in a hand opens its GUI. */
public class OpenDroneInterceptorGuiPacket {
    private final InteractionHand hand;

    public OpenDroneInterceptorGuiPacket(InteractionHand hand) {
        this.hand = hand;
    }

    public static void encode(OpenDroneInterceptorGuiPacket pkt, FriendlyByteBuf buf) {
        buf.m_130068_(pkt.hand);
    }

    public static OpenDroneInterceptorGuiPacket decode(FriendlyByteBuf buf) {
        return new OpenDroneInterceptorGuiPacket(buf.m_130066_(InteractionHand.class));
    }

    public static void handle(OpenDroneInterceptorGuiPacket pkt, Supplier<NetworkEvent.Context> ctxGetter) {
        NetworkEvent.Context ctx = ctxGetter.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;
            InteractionHand hand = pkt.hand;
            ItemStack stack = player.m_21120_(hand);
            if (stack.m_41720_() instanceof DroneInterceptorItem) {
                // Battery GUI: the jammer item menu reads and writes "BatteryItem", kept open while the interceptor is held.
                NetworkHooks.openScreen(player, new MenuProvider() {
                    @Override
                    public Component m_5446_() {
                        return stack.m_41786_();
                    }

                    @Override
                    public AbstractContainerMenu m_7208_(int id, Inventory inv, Player p) {
                        return new JammerMenu(id, inv, hand, stack) {
                            @Override
                            public boolean m_6875_(Player user) {
                                return user.m_21120_(hand).m_41720_() instanceof DroneInterceptorItem;
                            }
                        };
                    }
                }, buf -> {
                    buf.writeBoolean(false);
                    buf.m_130068_(hand);
                });
            }
        });
        ctx.setPacketHandled(true);
    }
}
