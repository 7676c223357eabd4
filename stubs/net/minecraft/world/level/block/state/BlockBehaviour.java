// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.block.state.BlockBehaviour.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final boolean f_60443_;
    protected final Properties f_60439_;

    public BlockBehaviour(Properties props) {
        this.f_60439_ = props;
        this.f_60443_ = props.hasCollision;
    }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) { return InteractionResult.PASS; }
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        if (state.m_155947_() && !state.m_60713_(newState.m_60734_())) level.m_46747_(pos);
    }
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {}
    public BlockState m_6843_(BlockState state, Rotation rotation) { return state; }
    public BlockState m_6943_(BlockState state, Mirror mirror) { return state; }
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return Shapes.m_83144_(); }
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return f_60443_ ? m_5940_(state, level, pos, ctx) : Shapes.m_83040_();
    }
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
    public FluidState m_5888_(BlockState state) { return f_60439_.liquid ? FluidState.WATER_SOURCE : FluidState.EMPTY; }
    public boolean m_6864_(BlockState state, BlockPlaceContext ctx) {
        return f_60439_.replaceable && (ctx.m_43722_().m_41619_() || !ctx.m_43722_().m_150930_(((net.minecraft.world.level.block.Block) this).m_5456_()));
    }

    public static class Properties {
        boolean hasCollision = true, isAir, replaceable, liquid;
        float destroyTime;

        public static Properties m_284310_() { return new Properties(); }
        public Properties m_60978_(float s) { return m_60913_(s, s); }
        /**
         * Resistance is discarded; Minecraft stores it as the explosion resistance.
         */
        public Properties m_60913_(float destroy, float resist) { destroyTime = destroy; return this; }
        public Properties m_60910_() { hasCollision = false; return this; }
        /**
         * This does nothing; Minecraft marks the block as not occluding neighbouring faces.
         */
        public Properties m_60955_() { return this; }
        public Properties m_60996_() { isAir = true; return this; }
        public Properties replaceable() { replaceable = true; return this; }
    }
}
