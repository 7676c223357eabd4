/*
 * Carries a client's request to open the jammer screen, for either a jammer block at a position or
 * a jammer item in a hand, and serves that request on the server. A leading boolean picks the case
 * in the packet and again in the screen's extra data. So encode, decode and both openScreen calls
 * must keep the same field order. handle queues the work and checks the sender, plus the position
 * for blocks, then calls handleBlock or handleItem. Both of those switch off an unpowered jammer
 * and warn the player before opening the screen.
 */
package com.example.sbw_ew_addon;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;

public class OpenJammerGuiPacket {
    /**
     * Only used when isBlock is true; the hand constructor fills it with a fixed position that
     * encode never writes.
     */
    private final BlockPos pos;
    /**
     * Only used when isBlock is false; the block constructor fixes it to MAIN_HAND, which encode
     * never writes.
     */
    private final InteractionHand hand;
    private final boolean isBlock;

    public OpenJammerGuiPacket(BlockPos pos) {
        this.pos = pos;
        this.hand = InteractionHand.MAIN_HAND;
        this.isBlock = true;
    }

    public OpenJammerGuiPacket(InteractionHand hand) {
        this.pos = BlockPos.f_121853_;
        this.hand = hand;
        this.isBlock = false;
    }

    public static void encode(OpenJammerGuiPacket pkt, FriendlyByteBuf buf) {
        // decode reads this flag first to choose which constructor to call, so the two methods
        // must stay in step.
        buf.writeBoolean(pkt.isBlock);
        if (pkt.isBlock) buf.m_130064_(pkt.pos);
        else buf.m_130068_(pkt.hand);
    }

    public static OpenJammerGuiPacket decode(FriendlyByteBuf buf) {
        boolean isBlock = buf.readBoolean();
        if (isBlock) return new OpenJammerGuiPacket(buf.m_130135_());
        else return new OpenJammerGuiPacket(buf.m_130066_(InteractionHand.class));
    }

    public static void handle(OpenJammerGuiPacket pkt, Supplier<NetworkEvent.Context> ctxGetter) {
        NetworkEvent.Context ctx = ctxGetter.get();
        // The lambda runs later on the server's main thread, where it reads the level and the
        // player's inventory.
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // A packet with no sending player is dropped.
            if (player == null) return;

            if (pkt.isBlock) {
                // --- 方块逻辑：进行断电和电量提示 ---
                if (!player.m_9236_().m_46749_(pkt.pos) || !player.canReach(pkt.pos, 1.5)) return;
                // A level check on the position and a reach check with a 1.5 margin come before
                // the block entity lookup.
                BlockEntity be = player.m_9236_().m_7702_(pkt.pos);
                handleBlock(player, pkt.pos, be);
            } else {
                // ---  物品逻辑：进行检查和提示 ---
                handleItem(player, pkt.hand, player.m_21120_(pkt.hand));
            }
        });
        // The packet is marked handled right away, before the queued work has run.
        ctx.setPacketHandled(true);
    }

    public static void handleBlock(ServerPlayer player, BlockPos pos, BlockEntity be) {
        if (be instanceof JammerBlockEntity jammer) {
            BlockState state = be.m_58900_();

            // Runs only when the jammer has no power and the ability flag f_35937_ is false; with
            // the flag set, the screen opens with no warning or state change.
            if (!jammer.hasPower() && !player.m_150110_().f_35937_) {
                // The first call guards the POWERED read, so a state without that property is
                // skipped; the block is rewritten only while POWERED is true.
                if (state.m_61138_(JammerBlock.POWERED) && state.m_61143_(JammerBlock.POWERED)) {
                    player.m_9236_().m_7731_(pos, state.m_61124_(JammerBlock.POWERED, false), 3);
                }
                player.m_5661_(Component.m_237115_("tips.sbw_ew_addon.jammer.no_power").m_130940_(ChatFormatting.RED), true);
            }
            // The screen opens even after the no-power warning; the extra data repeats the block
            // form of the packet (true, then the position).
            NetworkHooks.openScreen(player, jammer, buf -> {
                buf.writeBoolean(true);
                buf.m_130064_(pos);
            });
        }
    }

    public static void handleItem(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        // Both item types open the screen, but only PortableJammerItem gets the power check below;
        // any other item opens nothing.
        if (stack.m_41720_() instanceof JammerItem || stack.m_41720_() instanceof PortableJammerItem) {
            if (stack.m_41720_() instanceof PortableJammerItem pJammer) {
                if (!pJammer.hasPower(stack) && !player.m_150110_().f_35937_) {
                    // Writes false to the Active key in the stack's tag, so an unpowered portable
                    // jammer is switched off.
                    stack.m_41784_().m_128379_("Active", false);
                    player.m_5661_(Component.m_237115_("tips.sbw_ew_addon.jammer.no_power").m_130940_(ChatFormatting.RED), true);
                }
            }
            // The menu is tied to the hand and the stack; the extra data repeats the item form of
            // the packet (false, then the hand).
            NetworkHooks.openScreen(player, new JammerItemMenuProvider(hand, stack), buf -> {
                buf.writeBoolean(false);
                buf.m_130068_(hand);
            });
        }
    }
}
