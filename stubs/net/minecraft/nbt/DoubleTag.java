// Stand-in for Minecraft 1.20.1: net.minecraft.nbt.DoubleTag.
package net.minecraft.nbt;
import java.io.DataOutput;
import java.io.IOException;
public class DoubleTag extends NumericTag {
    private final double v;
    private DoubleTag(double v) { this.v = v; }
    public static DoubleTag m_128500_(double v) { return new DoubleTag(v); }
    public byte m_7060_() { return 6; }
    public Number m_8103_() { return v; }
    public void m_6434_(DataOutput out) throws IOException { out.writeDouble(v); }
}
