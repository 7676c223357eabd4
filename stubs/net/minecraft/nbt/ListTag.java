// Stand-in for Minecraft 1.20.1: net.minecraft.nbt.ListTag.
package net.minecraft.nbt;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
public class ListTag extends AbstractList<Tag> implements Tag {
    final List<Tag> list = new ArrayList<>();
    byte type;
    public byte m_7060_() { return 9; }
    public int m_7264_() { return type; }
    public int size() { return list.size(); }
    public Tag get(int i) { return list.get(i); }
    public Tag set(int i, Tag t) { check(t); return list.set(i, t); }
    public void add(int i, Tag t) { check(t); list.add(i, t); }
    public Tag remove(int i) { Tag t = list.remove(i); if (list.isEmpty()) type = 0; return t; }
    private void check(Tag t) {
        if (t.m_7060_() == 0) throw new UnsupportedOperationException("Invalid type");
        if (type == 0) type = t.m_7060_(); else if (type != t.m_7060_()) throw new UnsupportedOperationException("Trying to add tag of type " + t.m_7060_() + " to list of " + type);
    }
    public double m_128772_(int i) { return i >= 0 && i < size() && get(i) instanceof DoubleTag d ? d.m_7061_() : 0; }
    public CompoundTag m_128728_(int i) { return i >= 0 && i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag(); }
    public ListTag m_6426_() { ListTag l = new ListTag(); for (Tag t : list) l.add(t.m_6426_()); return l; }
    public void m_6434_(DataOutput out) throws IOException { out.writeByte(list.isEmpty() ? 0 : type); out.writeInt(list.size()); for (Tag t : list) t.m_6434_(out); }
    public boolean equals(Object o) { return o instanceof ListTag l && l.list.equals(list); }
    public int hashCode() { return list.hashCode(); }
}
