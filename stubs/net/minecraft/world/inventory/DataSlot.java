// Stand-in for Minecraft 1.20.1: net.minecraft.world.inventory.DataSlot.
package net.minecraft.world.inventory;

public abstract class DataSlot {
    private int prev;

    public static DataSlot m_39401_(ContainerData data, int idx) {
        return new DataSlot() {
            public int m_6501_() { return data.m_6413_(idx); }
            public void m_6422_(int v) { data.m_8050_(idx, v); }
        };
    }
    public static DataSlot m_39401_() {
        return new DataSlot() {
            private int v;
            public int m_6501_() { return v; }
            public void m_6422_(int value) { v = value; }
        };
    }
    public abstract int m_6501_();
    public abstract void m_6422_(int v);
    public boolean m_39409_() {
        int v = m_6501_();
        boolean changed = v != prev;
        prev = v;
        return changed;
    }
}
