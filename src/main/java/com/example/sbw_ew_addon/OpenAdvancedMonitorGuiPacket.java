/*
 * A client-to-server request that carries a hand. On the server it opens the advanced monitor menu
 * for the stack in that hand. It writes the hand into the open-screen buffer so that the client
 * menu can find the same stack.
 */
package com.example.sbw_ew_addon;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkHooks;

/** C→S: Alt+right-click with AdvancedMonitorItem in a hand opens its GUI. */
public class OpenAdvancedMonitorGuiPacket extends OpenHeldGuiPacket {
    public OpenAdvancedMonitorGuiPacket(InteractionHand hand) {
        super(hand);
    }

    public static OpenAdvancedMonitorGuiPacket decode(FriendlyByteBuf buf) {
        // Reads the hand enum that the shared encode wrote, in the same position.
        return new OpenAdvancedMonitorGuiPacket(buf.m_130066_(InteractionHand.class));
    }

    @Override
    protected void open(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        // If the hand no longer holds an advanced monitor when the packet runs, nothing opens.
        if (stack.m_41720_() instanceof AdvancedMonitorItem) {
            NetworkHooks.openScreen(player, new AdvancedMonitorMenuProvider(hand, stack), buf -> buf.m_130068_(hand));
        }
    }
}
