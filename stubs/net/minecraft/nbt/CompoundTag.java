// Stand-in for Minecraft 1.20.1: net.minecraft.nbt.CompoundTag.
package net.minecraft.nbt;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
public class CompoundTag implements Tag {
    final Map<String, Tag> tags = new LinkedHashMap<>();
    public byte m_7060_() { return 10; }
    public Tag m_128365_(String k, Tag t) { return tags.put(k, t); }
    public void m_128344_(String k, byte v) { tags.put(k, ByteTag.m_128266_(v)); }
    public void m_128405_(String k, int v) { tags.put(k, IntTag.m_128679_(v)); }
    public void m_128350_(String k, float v) { tags.put(k, FloatTag.m_128566_(v)); }
    public void m_128347_(String k, double v) { tags.put(k, DoubleTag.m_128500_(v)); }
    public void m_128359_(String k, String v) { tags.put(k, StringTag.m_129297_(v)); }
    public void m_128379_(String k, boolean v) { tags.put(k, ByteTag.m_128273_(v)); }
    public void m_128362_(String k, UUID u) {
        long m = u.getMostSignificantBits(), l = u.getLeastSignificantBits();
        tags.put(k, new IntArrayTag(new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l}));
    }
    public Tag m_128423_(String k) { return tags.get(k); }
    public byte m_128435_(String k) { Tag t = tags.get(k); return t == null ? 0 : t.m_7060_(); }
    public boolean m_128441_(String k) { return tags.containsKey(k); }
    public boolean m_128425_(String k, int type) { int t = m_128435_(k); return t == type || type == 99 && t >= 1 && t <= 6; }
    private NumericTag num(String k) { return tags.get(k) instanceof NumericTag n ? n : null; }
    public byte m_128445_(String k) { NumericTag n = num(k); return n == null ? 0 : n.m_7063_(); }
    public int m_128451_(String k) { NumericTag n = num(k); return n == null ? 0 : n.m_7047_(); }
    public float m_128457_(String k) { NumericTag n = num(k); return n == null ? 0 : n.m_7057_(); }
    public double m_128459_(String k) { NumericTag n = num(k); return n == null ? 0 : n.m_7061_(); }
    public boolean m_128471_(String k) { return m_128445_(k) != 0; }
    public String m_128461_(String k) { return tags.get(k) instanceof StringTag s ? s.m_7916_() : ""; }
    public CompoundTag m_128469_(String k) { return tags.get(k) instanceof CompoundTag c ? c : new CompoundTag(); }
    public ListTag m_128437_(String k, int type) {
        if (tags.get(k) instanceof ListTag l && (l.isEmpty() || l.m_7264_() == type)) return l;
        return new ListTag();
    }
    public boolean m_128403_(String k) { return tags.get(k) instanceof IntArrayTag a && a.m_128648_().length == 4; }
    public UUID m_128342_(String k) {
        if (!m_128403_(k)) throw new IllegalArgumentException("Expected UUID-Array to be of length 4");
        int[] a = ((IntArrayTag) tags.get(k)).m_128648_();
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }
    public void m_128473_(String k) { tags.remove(k); }
    public boolean m_128456_() { return tags.isEmpty(); }
    public CompoundTag m_6426_() { CompoundTag c = new CompoundTag(); tags.forEach((k, v) -> c.tags.put(k, v.m_6426_())); return c; }
    public CompoundTag m_128391_(CompoundTag o) {
        o.tags.forEach((k, v) -> tags.put(k, v instanceof CompoundTag c && tags.get(k) instanceof CompoundTag mine ? mine.m_128391_(c) : v.m_6426_()));
        return this;
    }
    public void m_6434_(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) { out.writeByte(e.getValue().m_7060_()); out.writeUTF(e.getKey()); e.getValue().m_6434_(out); }
        out.writeByte(0);
    }
    public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    public int hashCode() { return tags.hashCode(); }
    /**
     * Prints Java map text {key=value}, not Minecraft's SNBT text.
     */
    public String toString() { return tags.toString(); }
}
