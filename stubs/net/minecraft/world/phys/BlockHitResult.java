// Stand-in for Minecraft 1.20.1: net.minecraft.world.phys.BlockHitResult.
package net.minecraft.world.phys;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
public class BlockHitResult extends HitResult {
    private final Direction direction;
    private final BlockPos blockPos;
    private final boolean miss, inside;
    public static BlockHitResult m_82426_(Vec3 loc, Direction d, BlockPos pos) { return new BlockHitResult(true, loc, d, pos, false); }
    public BlockHitResult(Vec3 loc, Direction d, BlockPos pos, boolean inside) { this(false, loc, d, pos, inside); }
    private BlockHitResult(boolean miss, Vec3 loc, Direction d, BlockPos pos, boolean inside) { super(loc); this.miss = miss; this.inside = inside; direction = d; blockPos = pos; }
    public BlockPos m_82425_() { return blockPos; }
    public Direction m_82434_() { return direction; }
    public Type m_6662_() { return miss ? Type.MISS : Type.BLOCK; }
}
