// Stand-in for Minecraft 1.20.1: net.minecraft.nbt.IntTag.
package net.minecraft.nbt;
import java.io.DataOutput;
import java.io.IOException;
public class IntTag extends NumericTag {
    private final int v;
    private IntTag(int v) { this.v = v; }
    /**
     * Always a new tag; Minecraft caches small values.
     */
    public static IntTag m_128679_(int v) { return new IntTag(v); }
    public byte m_7060_() { return 3; }
    public Number m_8103_() { return v; }
    public void m_6434_(DataOutput out) throws IOException { out.writeInt(v); }
}
