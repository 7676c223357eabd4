// Stand-in for Minecraft 1.20.1: net.minecraft.nbt.Tag.
package net.minecraft.nbt;
import java.io.DataOutput;
import java.io.IOException;
public interface Tag {
    byte f_178203_ = 10;
    byte m_7060_();
    Tag m_6426_();
    void m_6434_(DataOutput out) throws IOException;
    default String m_7916_() { return toString(); }
}
