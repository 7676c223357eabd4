// Stand-in for Minecraft 1.20.1: net.minecraft.world.phys.shapes.VoxelShape (one box in block space, or empty).
package net.minecraft.world.phys.shapes;
import net.minecraft.world.phys.AABB;
public class VoxelShape {
    private final AABB box;
    VoxelShape(AABB box) { this.box = box; }
    public boolean m_83281_() { return box == null; }
    public AABB m_83215_() { if (box == null) throw new UnsupportedOperationException("No bounds for empty shape."); return box; }
}
