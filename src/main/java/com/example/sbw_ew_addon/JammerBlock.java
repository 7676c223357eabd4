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
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    // 天线状态：0=收缩(关机), 1=展开中(开机动画), 2=完全展开(待机运行)
    public static final IntegerProperty ANTENNA_STATE = IntegerProperty.create("antenna_state", 0, 2);

    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    // 包围盒：南北向与东西向使用不同外形，随 FACING 切换
    protected static final VoxelShape SHAPE_NS = Block.box(4, 0, 2, 12, 11, 14);
    protected static final VoxelShape SHAPE_EW = Block.box(2, 0, 4, 14, 11, 12);

    public JammerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(POWERED, false)
                .setValue(ANTENNA_STATE, 0)
                .setValue(FACING, Direction.NORTH)); // 默认朝向北
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // 放置时让天线朝向玩家
        return this.defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Direction dir = state.getValue(FACING);
        return (dir.getAxis() == Direction.Axis.X) ? SHAPE_EW : SHAPE_NS;
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!level.isClientSide) {
            // 开机与关机使用不同音调
            boolean nextState = !state.getValue(POWERED);
            level.setBlock(pos, state.setValue(POWERED, nextState), 3);
            level.playSound(null, pos, ModSounds.BLOCK_TOGGLE.get(), SoundSource.BLOCKS, 0.8F, nextState ? 0.6F : 0.5F);

            if (nextState) {
                BlockEntity be = level.getBlockEntity(pos);
                if (be instanceof JammerBlockEntity blockEntity && !blockEntity.hasPower()) {
                    player.displayClientMessage(Component.translatable("tips.sbw_ew_addon.jammer.no_power").withStyle(ChatFormatting.RED), true);
                }
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(POWERED, ANTENNA_STATE, FACING);
    }

    @Override
    public void onRemove(BlockState oldState, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (!oldState.is(newState.getBlock())) {
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof JammerBlockEntity blockEntity) {
                Containers.dropContents(level, pos, blockEntity.inventory);
            }
            super.onRemove(oldState, level, pos, newState, isMoving);
        }
    }

    @Override
    public void playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        if (player.isCreative()) {
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof JammerBlockEntity blockEntity) {
                blockEntity.inventory.clearContent();
            }
        }
        super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    public ItemStack getCloneItemStack(BlockGetter level, BlockPos pos, BlockState state) {
        return ModBlockPick.jammer(level, pos, this instanceof MiniJammerBlock);
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, BlockGetter level, BlockPos pos, Player player) {
        return ModBlockPick.jammer(level, pos, this instanceof MiniJammerBlock);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new JammerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return createTickerHelper(type, SbwEwAddon.JAMMER_BE.get(),
                (tickLevel, tickPos, tickState, tickEntity) ->
                        JammerBlockEntity.tick(tickLevel, tickPos, tickState, (JammerBlockEntity) tickEntity)
        );
    }
}
