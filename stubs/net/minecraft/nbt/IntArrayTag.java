// Stand-in for Minecraft 1.20.1: net.minecraft.nbt.IntArrayTag.
package net.minecraft.nbt;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
public class IntArrayTag implements Tag {
    private final int[] v;
    public IntArrayTag(int[] v) { this.v = v; }
    public int[] m_128648_() { return v; }
    public byte m_7060_() { return 11; }
    public Tag m_6426_() { return new IntArrayTag(v.clone()); }
    public void m_6434_(DataOutput out) throws IOException { out.writeInt(v.length); for (int i : v) out.writeInt(i); }
    public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(t.v, v); }
    public int hashCode() { return Arrays.hashCode(v); }
    public String toString() { return "[I;" + Arrays.toString(v).replaceAll("[\\[\\] ]", "") + "]"; }
}
