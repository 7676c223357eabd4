// Stand-in for Minecraft 1.20.1: net.minecraft.core.NonNullList.
package net.minecraft.core;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
public class NonNullList<E> extends AbstractList<E> {
    private final List<E> list;
    private final E def;
    protected NonNullList(List<E> list, E def) { this.list = list; this.def = def; }
    public static <E> NonNullList<E> m_122779_() { return new NonNullList<>(new ArrayList<>(), null); }
    @SuppressWarnings("unchecked")
    public static <E> NonNullList<E> m_122780_(int size, E def) { Objects.requireNonNull(def); Object[] a = new Object[size]; Arrays.fill(a, def); return new NonNullList<>(Arrays.asList((E[]) a), def); }
    public E get(int i) { return list.get(i); }
    public E set(int i, E e) { return list.set(i, Objects.requireNonNull(e)); }
    public void add(int i, E e) { list.add(i, Objects.requireNonNull(e)); }
    public E remove(int i) { return list.remove(i); }
    public int size() { return list.size(); }
    public void clear() { if (def == null) super.clear(); else for (int i = 0; i < size(); i++) set(i, def); }
}
