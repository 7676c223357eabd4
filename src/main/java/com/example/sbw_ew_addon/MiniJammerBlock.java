/*
 * A jammer block that differs from JammerBlock only in its smaller outline shape; everything else
 * is inherited.
 */
package com.example.sbw_ew_addon;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Small jammer placed by the portable jammer; same block entity (JAMMER_BE), states and ticker as JammerBlock.
 */
public class MiniJammerBlock extends JammerBlock {
    /**
     * The box is in 1/16-block units: 6 wide and 6 deep, centred on x and z from 5 to 11, and 7
     * tall from the floor.
     */
    protected static final VoxelShape SHAPE = Block.m_49796_(5, 0, 5, 11, 7, 11);

    public MiniJammerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }
}
