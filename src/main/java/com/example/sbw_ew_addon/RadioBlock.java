/*
 * Turns a block into a switchable radio that faces a direction and has a RadioBlockEntity
 * attached. On the server, using the block flips POWERED and plays a sound. Through the entity, it
 * then adds this position to PoweredRadioRegistry with the current frequency, volume and mode, or
 * removes it. When VoiceIntegrationManager reports the radio disabled, using the block only shows
 * a warning. Replacing the block with a different block drops the entity's inventory, but m_5707_
 * first empties it when player.m_7500_() holds. Ticking goes to RadioBlockEntity.tick, and both
 * pick-block paths go through ModBlockPick.radio.
 */
package com.example.sbw_ew_addon;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class RadioBlock extends BaseEntityBlock {

    public static final BooleanProperty POWERED = BlockStateProperties.f_61448_;
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    /**
     * Centred 6 by 6 footprint, 12 high; m_5940_ returns it for every state.
     */
    protected static final VoxelShape SHAPE = Block.m_49796_(5, 0, 5, 11, 12, 11);

    public RadioBlock(BlockBehaviour.Properties props) {
        super(props);
        // The default state is unpowered and facing NORTH, so a newly placed radio starts off.
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(POWERED, false)
                .m_61124_(FACING, Direction.NORTH));
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // Only FACING is taken from the placement context; POWERED keeps its default of false.
        return this.m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rot) {
        return state.m_61124_(FACING, rot.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // Mirroring is expressed as the rotation that the mirror maps FACING to, so it reuses the
        // rotate path.
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // This check comes before the m_6144_ test, so a disabled radio cannot be switched in any
        // way; the warning is sent only from the server side.
        if (!VoiceIntegrationManager.isRadioEnabled()) {
            if (!level.f_46443_) {
                VoiceIntegrationManager.showVoiceChatWarning(player);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }

        // When player.m_6144_() is true, the call returns PASS without toggling anything.
        if (player.m_6144_()) {
            return InteractionResult.PASS;
        }

        if (!level.f_46443_) {
            boolean newPowered = !state.m_61143_(POWERED);
            level.m_7731_(pos, state.m_61124_(POWERED, newPowered), 3);
            // The pitch tells the two directions apart: 0.6 when switching on, 0.5 when switching
            // off.
            level.m_5594_(null, pos, ModSounds.BLOCK_TOGGLE.get(), SoundSource.BLOCKS, 0.8f, newPowered ? 0.6f : 0.5f);

            BlockEntity be = level.m_7702_(pos);
            if (be instanceof RadioBlockEntity radioBe) {
                if (newPowered) {
                    // POWERED stays true even without power; on the next tick,
                    // RadioBlockEntity.tick finds no power, sets it back to false and plays the
                    // dead-power sound.
                    if (!radioBe.hasPower()) {
                        player.m_5661_(
                                Component.m_237115_("tips.sbw_ew_addon.jammer.no_power")
                                        .m_130940_(ChatFormatting.RED),
                                true);
                        PoweredRadioRegistry.remove(level, pos);
                    } else {
                        // This snapshot takes effect at once instead of waiting for the next tick,
                        // which refreshes it anyway.
                        PoweredRadioRegistry.put(level, pos, radioBe.getFrequency(), radioBe.getVolume(), radioBe.getMode());
                    }
                } else {
                    PoweredRadioRegistry.remove(level, pos);
                }
            }
        }

        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(POWERED, FACING);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Toggling POWERED keeps the same block, so the battery is dropped only when the block
        // becomes something else.
        if (!state.m_60713_(newState.m_60734_())) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof RadioBlockEntity radioBe) {
                Containers.m_19002_(level, pos, radioBe.inventory);
            }
            // super is called only inside this branch, so pure state changes skip it.
            super.m_6810_(state, level, pos, newState, isMoving);
        }
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        if (player.m_7500_()) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof RadioBlockEntity radioBe) {
                // Emptying the slot before super means the later drop in m_6810_ finds nothing to
                // drop.
                radioBe.inventory.m_6211_();
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        return ModBlockPick.radio(level, pos);
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, BlockGetter level, BlockPos pos, Player player) {
        return ModBlockPick.radio(level, pos);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new RadioBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker is built against SbwEwAddon.RADIO_BE and forwards to the static
        // RadioBlockEntity.tick.
        return m_152132_(type, SbwEwAddon.RADIO_BE.get(),
                (lvl, p, s, be) -> RadioBlockEntity.tick(lvl, p, s, be));
    }
}
