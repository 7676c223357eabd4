/*
 * A client-to-server request that opens a battery menu for a held drone interceptor. It reuses the
 * jammer item menu and its provider, and overrides only the menu's validity check. The extra
 * screen data must match what the client side of the jammer menu reads.
 */
package com.example.sbw_ew_addon;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkHooks;

/** C→S: Alt+right-click with DroneInterceptorItem in a hand opens its GUI. */
public class OpenDroneInterceptorGuiPacket extends OpenHeldGuiPacket {
    public OpenDroneInterceptorGuiPacket(InteractionHand hand) {
        super(hand);
    }

    public static OpenDroneInterceptorGuiPacket decode(FriendlyByteBuf buf) {
        return new OpenDroneInterceptorGuiPacket(buf.m_130066_(InteractionHand.class));
    }

    @Override
    protected void open(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (stack.m_41720_() instanceof DroneInterceptorItem) {
            // Battery GUI: the jammer item menu reads and writes "BatteryItem", kept open while the interceptor is held.
            NetworkHooks.openScreen(player, new JammerItemMenuProvider(hand, stack) {
                @Override
                public AbstractContainerMenu m_7208_(int id, Inventory inv, Player p) {
                    // An anonymous JammerMenu that stays valid only while the player's hand holds
                    // an interceptor; the check looks at the item type, not the exact stack.
                    return new JammerMenu(id, inv, hand, stack) {
                        @Override
                        public boolean m_6875_(Player user) {
                            return user.m_21120_(hand).m_41720_() instanceof DroneInterceptorItem;
                        }
                    };
                }
            }, buf -> {
                // First a false, then the hand. The client-side menu factory reads these two
                // values in this order, so changing one side alone breaks opening.
                buf.writeBoolean(false);
                buf.m_130068_(hand);
            });
        }
    }
}
