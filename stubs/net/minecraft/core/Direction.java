// Stand-in for Minecraft 1.20.1: net.minecraft.core.Direction.
package net.minecraft.core;
public enum Direction {
    DOWN(1, Axis.Y, 0, -1, 0), UP(0, Axis.Y, 0, 1, 0), NORTH(3, Axis.Z, 0, 0, -1), SOUTH(2, Axis.Z, 0, 0, 1), WEST(5, Axis.X, -1, 0, 0), EAST(4, Axis.X, 1, 0, 0);
    private final int opp, sx, sy, sz;
    private final Axis axis;
    Direction(int opp, Axis axis, int sx, int sy, int sz) { this.opp = opp; this.axis = axis; this.sx = sx; this.sy = sy; this.sz = sz; }
    public static Direction m_122376_(int i) { return values()[Math.abs(i % 6)]; }
    public int m_122411_() { return ordinal(); }
    public Direction m_122424_() { return values()[opp]; }
    public int m_122429_() { return sx; }
    public int m_122430_() { return sy; }
    public int m_122431_() { return sz; }
    public Axis m_122434_() { return axis; }
    public enum Axis { X, Y, Z }
}
