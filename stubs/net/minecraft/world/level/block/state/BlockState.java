// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.block.state.BlockState.
package net.minecraft.world.level.block.state;

import com.google.common.collect.ImmutableMap;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState extends StateHolder<Block, BlockState> {
    public BlockState(Block owner, ImmutableMap<Property<?>, Comparable<?>> values) { super(owner, values); }

    public Block m_60734_() { return f_61112_; }
    public boolean m_60713_(Block b) { return f_61112_ == b; }
    public boolean m_204336_(TagKey<Block> tag) { return f_61112_.tags.contains(tag); }
    public boolean m_60795_() { return f_61112_.f_60439_.isAir; }
    public boolean m_155947_() { return f_61112_ instanceof EntityBlock; }
    public boolean m_60629_(BlockPlaceContext ctx) { return f_61112_.m_6864_(this, ctx); }
    public float m_60800_(BlockGetter level, BlockPos pos) { return f_61112_.f_60439_.destroyTime; }
    public FluidState m_60819_() { return f_61112_.m_5888_(this); }
    public boolean m_280555_() { return !m_60795_() && f_61112_.f_60443_ && !f_61112_.f_60439_.liquid; }
    public VoxelShape m_60808_(BlockGetter level, BlockPos pos) { return m_60651_(level, pos, CollisionContext.m_82749_()); }
    public VoxelShape m_60651_(BlockGetter level, BlockPos pos, CollisionContext ctx) { return f_61112_.m_5940_(this, level, pos, ctx); }
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return m_60742_(level, pos, CollisionContext.m_82749_()); }
    public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext ctx) { return f_61112_.m_5939_(this, level, pos, ctx); }
    public BlockState m_60717_(Rotation r) { return f_61112_.m_6843_(this, r); }
}
