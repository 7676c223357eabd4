// Stand-in for Forge 47: net.minecraftforge.network.NetworkHooks (menus open on the server and, for the local player, on the client).
package net.minecraftforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

import java.util.function.Consumer;

public class NetworkHooks {
    private static int windowId;

    /**
     * Returns null in this stub, unlike Forge, which builds a spawn packet for the entity.
     */
    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) { return null; }



    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, Consumer<FriendlyByteBuf> extraDataWriter) {
        if (player.m_9236_().f_46443_) return;
        if (player.f_36096_ != player.f_36095_) {
            player.f_36096_.m_6877_(player);
            player.f_36096_ = player.f_36095_;
        }
        // One counter shared by all players cycles 1 to 100 here, where Minecraft keeps one per
        // player.
        windowId = windowId % 100 + 1;
        int id = windowId;
        FriendlyByteBuf extra = new FriendlyByteBuf();
        extraDataWriter.accept(extra);
        AbstractContainerMenu menu = containerSupplier.m_7208_(id, player.m_150109_(), player);
        if (menu == null) return;
        player.f_36096_ = menu;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer local = mc.f_91074_;
        if (local == null || !local.m_20148_().equals(player.m_20148_())) return;
        MenuType type = menu.m_6772_();
        Component title = containerSupplier.m_5446_();
        MenuScreens.getScreenFactory(type, mc, id, title).ifPresent(f -> {
            AbstractContainerMenu c = (AbstractContainerMenu) type.create(id, local.m_150109_(), extra);
            Screen s = (Screen) ((MenuScreens.ScreenConstructor) f).m_96214_(c, local.m_150109_(), title);
            local.f_36096_ = c;
            player.m_143399_(menu);
            mc.m_91152_(s);
        });
    }
}
