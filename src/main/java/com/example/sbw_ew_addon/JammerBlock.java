/*
 * Defines the jammer block. Its state holds a power toggle, a three-stage antenna value and a
 * facing, and it owns a JammerBlockEntity with a one-slot inventory. A right-click on the server
 * flips POWERED, and the entity's ticker then uses POWERED plus the stored energy to step
 * ANTENNA_STATE and drain power. Removing it in favour of another block drops the slot's item.
 * Both pick-block overrides delegate to ModBlockPick, passing whether this instance is a
 * MiniJammerBlock.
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
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class JammerBlock extends BaseEntityBlock {
    /**
     * Written by the use handler and by the ticker's automatic shutdown, and read by the ticker
     * and by JammerBlockEntity.getClosestJammer, which ignores unpowered blocks.
     */
    public static final BooleanProperty POWERED = BlockStateProperties.f_61448_;

    // 天线状态：0=收缩(关机), 1=展开中(开机动画), 2=完全展开(待机运行)
    public static final IntegerProperty ANTENNA_STATE = IntegerProperty.m_61631_("antenna_state", 0, 2);

    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    // 包围盒：南北向与东西向使用不同外形，随 FACING 切换
    protected static final VoxelShape SHAPE_NS = Block.m_49796_(4, 0, 2, 12, 11, 14);
    /**
     * Both boxes are the same 8 by 12 footprint, 11 high, in sixteenths of a block, with X and Z
     * swapped so the long side follows the facing.
     */
    protected static final VoxelShape SHAPE_EW = Block.m_49796_(2, 0, 4, 14, 11, 12);

    public JammerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The starting state is unpowered, retracted and facing north. All three properties must
        // also be registered in the builder method below, or setting them here fails.
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(POWERED, false)
                .m_61124_(ANTENNA_STATE, 0)
                .m_61124_(FACING, Direction.NORTH)); // 默认朝向北
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // 放置时让天线朝向玩家
        return this.m_49966_()
                .m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Only FACING is rotated; POWERED and ANTENNA_STATE carry over unchanged.
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Direction dir = state.m_61143_(FACING);
        // An X-axis facing such as EAST picks SHAPE_EW; NORTH, SOUTH and any non-X facing fall
        // through to SHAPE_NS.
        return (dir.m_122434_() == Direction.Axis.X) ? SHAPE_EW : SHAPE_NS;
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The toggle runs only on the server; the client takes no action and just returns the
        // side-dependent result below.
        if (!level.f_46443_) {
            // 开机与关机使用不同音调
            boolean nextState = !state.m_61143_(POWERED);
            // The block is switched on even without energy; the ticker turns it back off on its
            // first powered tick if hasPower is false.
            level.m_7731_(pos, state.m_61124_(POWERED, nextState), 3);
            level.m_5594_(null, pos, ModSounds.BLOCK_TOGGLE.get(), SoundSource.BLOCKS, 0.8F, nextState ? 0.6F : 0.5F);

            // Only switching on checks for power, so the red hint appears only when the jammer has
            // just been turned on with no usable energy.
            if (nextState) {
                BlockEntity be = level.m_7702_(pos);
                if (be instanceof JammerBlockEntity blockEntity && !blockEntity.hasPower()) {
                    player.m_5661_(Component.m_237115_("tips.sbw_ew_addon.jammer.no_power").m_130940_(ChatFormatting.RED), true);
                }
            }
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // The property list must match the ones set in the constructor and the other methods, or
        // those state writes fail.
        builder.m_61104_(POWERED, ANTENNA_STATE, FACING);
    }

    @Override
    public void m_6810_(BlockState oldState, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Only runs when the block is replaced by a different block, so POWERED and antenna
        // changes, which keep the same block, do not spill the slot's item.
        if (!oldState.m_60713_(newState.m_60734_())) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof JammerBlockEntity blockEntity) {
                Containers.m_19002_(level, pos, blockEntity.inventory);
            }
            super.m_6810_(oldState, level, pos, newState, isMoving);
        }
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // When player.m_7500_() holds, the slot is emptied before the super call, so the later
        // removal finds nothing to drop.
        if (player.m_7500_()) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof JammerBlockEntity blockEntity) {
                blockEntity.inventory.m_6211_();
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        // Subclasses share this method; the instanceof test lets ModBlockPick tell a
        // MiniJammerBlock apart from the full-size jammer.
        return ModBlockPick.jammer(level, pos, this instanceof MiniJammerBlock);
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, BlockGetter level, BlockPos pos, Player player) {
        return ModBlockPick.jammer(level, pos, this instanceof MiniJammerBlock);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // The entity is created with the JAMMER_BE type, which is the same type the ticker below
        // checks for.
        return new JammerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker is attached only when the requested type is JAMMER_BE; JammerBlockEntity.tick
        // itself returns at once on the client.
        return m_152132_(type, SbwEwAddon.JAMMER_BE.get(),
                (tickLevel, tickPos, tickState, tickEntity) ->
                        JammerBlockEntity.tick(tickLevel, tickPos, tickState, tickEntity)
        );
    }
}
