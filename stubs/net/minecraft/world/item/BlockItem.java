// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.BlockItem.
package net.minecraft.world.item;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties props) {
        super(props);
        this.block = block;
        f_41373_.put(block, this);
    }

    @Override public String m_5524_() { return block.m_7705_(); }
    @Override public InteractionResult m_6225_(UseOnContext ctx) { return m_40576_(new BlockPlaceContext(ctx)); }

    public InteractionResult m_40576_(BlockPlaceContext ctx) {
        if (!ctx.m_7059_()) return InteractionResult.FAIL;
        BlockState state = m_5965_(ctx);
        if (state == null || !m_7429_(ctx, state)) return InteractionResult.FAIL;
        BlockPos pos = ctx.m_8083_();
        Level level = ctx.m_43725_();
        Player player = ctx.m_43723_();
        ItemStack stack = ctx.m_43722_();
        BlockState placed = level.m_8055_(pos);
        if (placed.m_60713_(state.m_60734_())) {
            m_7274_(pos, level, player, stack, placed);
            placed.m_60734_().m_6402_(level, pos, placed, player, stack);
        }
        // Minecraft also plays the place sound, emits a game event and triggers the placement
        // advancement here; this stub does none of these.
        if (player == null || !player.m_150110_().f_35937_) stack.m_41774_(1);
        return InteractionResult.m_19078_(level.f_46443_);
    }
    @Nullable protected BlockState m_5965_(BlockPlaceContext ctx) { return block.m_5573_(ctx); }
    protected boolean m_7429_(BlockPlaceContext ctx, BlockState state) { return ctx.m_43725_().m_7731_(ctx.m_8083_(), state, 11); }
    protected boolean m_7274_(BlockPos pos, Level level, @Nullable Player player, ItemStack stack, BlockState state) {
        return m_40582_(level, player, pos, stack);
    }
    public static boolean m_40582_(Level level, @Nullable Player player, BlockPos pos, ItemStack stack) {
        CompoundTag t = stack.m_41737_("BlockEntityTag");
        if (t == null || level.m_7654_() == null) return false;
        // Minecraft refuses the merge for operator-only block entities when the player lacks that
        // permission; this stub has no such check.
        BlockEntity be = level.m_7702_(pos);
        if (be == null) return false;
        CompoundTag merged = be.m_187480_();
        CompoundTag old = merged.m_6426_();
        merged.m_128391_(t);
        if (merged.equals(old)) return false;
        be.m_142466_(merged);
        be.m_6596_();
        return true;
    }
}
