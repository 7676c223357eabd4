// Stand-in for Minecraft 1.20.1: net.minecraft.nbt.NumericTag.
package net.minecraft.nbt;
public abstract class NumericTag implements Tag {
    public abstract Number m_8103_();
    public int m_7047_() { Number n = m_8103_(); return n instanceof Float || n instanceof Double ? (int) Math.floor(n.doubleValue()) : n.intValue(); }
    public byte m_7063_() { return (byte) m_7047_(); }
    public float m_7057_() { return m_8103_().floatValue(); }
    public double m_7061_() { return m_8103_().doubleValue(); }
    public Tag m_6426_() { return this; }
    public boolean equals(Object o) { return o != null && o.getClass() == getClass() && ((NumericTag) o).m_8103_().equals(m_8103_()); }
    public int hashCode() { return m_8103_().hashCode(); }
    /**
     * The plain number, without the SNBT type suffix, such as the b in 1b, that Minecraft prints.
     */
    public String toString() { return String.valueOf(m_8103_()); }
}
