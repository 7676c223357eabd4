/*
 * Serves the client's request to open the radio screen, for a radio block at a position or a radio
 * item in a hand. The packet and the screen's extra data use the same boolean-led layout as the
 * jammer request. Every entry point first asks VoiceIntegrationManager whether radio is enabled;
 * when it is not, the player sees a warning and no screen opens. An unpowered radio block has its
 * POWERED state turned off, while an unpowered radio item only triggers a yellow warning and keeps
 * its stored data.
 */
package com.example.sbw_ew_addon;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;

public class OpenRadioGuiPacket {
    /**
     * Only used when isBlock is true; the hand constructor sets a fixed position that encode never
     * writes.
     */
    private final BlockPos pos;
    /**
     * Only used when isBlock is false; the block constructor fixes it to MAIN_HAND.
     */
    private final InteractionHand hand;
    private final boolean isBlock;

    public OpenRadioGuiPacket(BlockPos pos) {
        this.pos = pos;
        this.hand = InteractionHand.MAIN_HAND;
        this.isBlock = true;
    }

    public OpenRadioGuiPacket(InteractionHand hand) {
        this.pos = BlockPos.f_121853_;
        this.hand = hand;
        this.isBlock = false;
    }

    public static void encode(OpenRadioGuiPacket pkt, FriendlyByteBuf buf) {
        // The flag is written first, and decode relies on that order to pick the matching
        // constructor.
        buf.writeBoolean(pkt.isBlock);
        if (pkt.isBlock)
            buf.m_130064_(pkt.pos);
        else
            buf.m_130068_(pkt.hand);
    }

    public static OpenRadioGuiPacket decode(FriendlyByteBuf buf) {
        boolean isBlock = buf.readBoolean();
        if (isBlock)
            return new OpenRadioGuiPacket(buf.m_130135_());
        else
            return new OpenRadioGuiPacket(buf.m_130066_(InteractionHand.class));
    }

    public static void handle(OpenRadioGuiPacket pkt, Supplier<NetworkEvent.Context> ctxGetter) {
        NetworkEvent.Context ctx = ctxGetter.get();
        // The work is deferred to the server's main thread; the sender is read there.
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null)
                return;

            // Checked before any world or inventory lookup. handleBlock and handleItem repeat the
            // check, so calls that reach them directly are covered too.
            if (!VoiceIntegrationManager.isRadioEnabled()) {
                VoiceIntegrationManager.showVoiceChatWarning(player);
                return;
            }

            if (pkt.isBlock) {
                // Drops the request unless the level check on the position and the reach check
                // with a 1.5 margin both pass.
                if (!player.m_9236_().m_46749_(pkt.pos) || !player.canReach(pkt.pos, 1.5))
                    return;
                handleBlock(player, pkt.pos, player.m_9236_().m_7702_(pkt.pos));
            } else
                handleItem(player, pkt.hand, player.m_21120_(pkt.hand));
        });

        // The packet is marked handled at once, before the queued lambda runs.
        ctx.setPacketHandled(true);
    }

    public static void handleBlock(ServerPlayer player, BlockPos pos, BlockEntity be) {
        if (!VoiceIntegrationManager.isRadioEnabled()) {
            VoiceIntegrationManager.showVoiceChatWarning(player);
            return;
        }

        if (be instanceof RadioBlockEntity radio) {
            BlockState state = be.m_58900_();

            // Only an unpowered radio with the ability flag f_35937_ off has its POWERED state set
            // to false and gets a warning.
            if (!radio.hasPower() && !player.m_150110_().f_35937_) {
                if (state.m_61138_(RadioBlock.POWERED) && state.m_61143_(RadioBlock.POWERED))
                    player.m_9236_().m_7731_(pos, state.m_61124_(RadioBlock.POWERED, false), 3);

                // Reuses the jammer's no-power tip key, shown in red.
                player.m_5661_(Component.m_237115_("tips.sbw_ew_addon.jammer.no_power").m_130940_(ChatFormatting.RED),
                        true);
            }

            // The radio block entity acts as the menu provider itself; the extra data is true
            // followed by the position, matching the block form of the packet.
            NetworkHooks.openScreen(player, radio, buf -> {
                buf.writeBoolean(true);
                buf.m_130064_(pos);
            });
        }
    }

    public static void handleItem(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!VoiceIntegrationManager.isRadioEnabled()) {
            VoiceIntegrationManager.showVoiceChatWarning(player);
            return;
        }

        // Only RadioItem stacks go on; any other item in that hand opens nothing.
        if (stack.m_41720_() instanceof RadioItem rItem) {
            // Unlike the block path, nothing on the stack is changed; the warning is yellow and
            // the screen still opens.
            if (!player.m_150110_().f_35937_ && !rItem.hasPower(stack)) {
                player.m_5661_(
                        Component.m_237115_("tips.sbw_ew_addon.jammer.no_power").m_130940_(ChatFormatting.YELLOW),
                        true);
            }

            // An anonymous subclass of JammerItemMenuProvider overrides m_7208_, so the menu built
            // is a RadioMenu for the same hand and stack.
            NetworkHooks.openScreen(player, new JammerItemMenuProvider(hand, stack) {
                @Override
                public AbstractContainerMenu m_7208_(int id, Inventory playerInv, Player p) {
                    return new RadioMenu(id, playerInv, hand, stack);
                }
            }, buf -> {
                // Extra data false followed by the hand, matching the item form of the packet.
                buf.writeBoolean(false);
                buf.m_130068_(hand);
            });
        }
    }
}
