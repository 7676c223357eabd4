// Stand-in for Minecraft 1.20.1: net.minecraft.nbt.ByteTag.
package net.minecraft.nbt;
import java.io.DataOutput;
import java.io.IOException;
public class ByteTag extends NumericTag {
    private final byte v;
    private ByteTag(byte v) { this.v = v; }
    /**
     * A new tag on every call; Minecraft returns cached instances.
     */
    public static ByteTag m_128266_(byte v) { return new ByteTag(v); }
    public byte m_7060_() { return 1; }
    public Number m_8103_() { return v; }
    public void m_6434_(DataOutput out) throws IOException { out.writeByte(v); }
    public static ByteTag m_128273_(boolean b) { return new ByteTag((byte) (b ? 1 : 0)); }
}
