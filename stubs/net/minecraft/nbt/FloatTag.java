// Stand-in for Minecraft 1.20.1: net.minecraft.nbt.FloatTag.
package net.minecraft.nbt;
import java.io.DataOutput;
import java.io.IOException;
public class FloatTag extends NumericTag {
    private final float v;
    private FloatTag(float v) { this.v = v; }
    public static FloatTag m_128566_(float v) { return new FloatTag(v); }
    public byte m_7060_() { return 5; }
    public Number m_8103_() { return v; }
    public void m_6434_(DataOutput out) throws IOException { out.writeFloat(v); }
}
