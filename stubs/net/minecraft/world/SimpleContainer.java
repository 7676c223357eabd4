// Stand-in for Minecraft 1.20.1: net.minecraft.world.SimpleContainer.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final int size;
    public final NonNullList<ItemStack> f_19147_;

    public SimpleContainer(int size) {
        this.size = size;
        this.f_19147_ = NonNullList.m_122780_(size, ItemStack.f_41583_);
    }

    public int m_6643_() { return size; }
    public boolean m_7983_() {
        for (ItemStack s : f_19147_) if (!s.m_41619_()) return false;
        return true;
    }
    public ItemStack m_8020_(int slot) { return slot >= 0 && slot < size ? f_19147_.get(slot) : ItemStack.f_41583_; }
    public ItemStack m_7407_(int slot, int count) {
        ItemStack s = m_8020_(slot);
        if (s.m_41619_() || count <= 0) return ItemStack.f_41583_;
        ItemStack r = s.m_41620_(count);
        if (s.m_41619_()) f_19147_.set(slot, ItemStack.f_41583_);
        m_6596_();
        return r;
    }
    public ItemStack m_8016_(int slot) {
        ItemStack s = m_8020_(slot);
        if (s.m_41619_()) return ItemStack.f_41583_;
        f_19147_.set(slot, ItemStack.f_41583_);
        return s;
    }
    public void m_6836_(int slot, ItemStack stack) {
        f_19147_.set(slot, stack);
        if (!stack.m_41619_() && stack.m_41613_() > m_6893_()) stack.m_41764_(m_6893_());
        m_6596_();
    }
    public ItemStack m_19173_(ItemStack stack) {
        ItemStack rest = stack.m_41777_();
        // Makes one pass in slot order, so an empty slot ahead of a matching stack takes the
        // items. Minecraft first tops up matching stacks, then fills empty slots.
        for (int i = 0; i < size && !rest.m_41619_(); i++) {
            ItemStack s = f_19147_.get(i);
            if (s.m_41619_()) { f_19147_.set(i, rest.m_41777_()); rest.m_41764_(0); }
            else if (ItemStack.m_150942_(s, rest)) {
                int n = Math.min(rest.m_41613_(), Math.min(m_6893_(), s.m_41741_()) - s.m_41613_());
                if (n > 0) { s.m_41769_(n); rest.m_41774_(n); }
            }
        }
        if (rest.m_41613_() != stack.m_41613_()) m_6596_();
        return rest.m_41619_() ? ItemStack.f_41583_ : rest;
    }
    /**
     * Does nothing, unlike Minecraft, which tells the container's listeners.
     */
    public void m_6596_() {}
    public boolean m_6542_(Player player) { return true; }
    public void m_6211_() { f_19147_.clear(); m_6596_(); }
    public void m_7797_(ListTag list) {
        for (int i = 0; i < size; i++) m_6836_(i, ItemStack.f_41583_);
        for (int i = 0; i < list.size(); i++) {
            ItemStack s = ItemStack.m_41712_(list.m_128728_(i));
            if (!s.m_41619_()) m_19173_(s);
        }
    }
    public ListTag m_7927_() {
        ListTag list = new ListTag();
        for (ItemStack s : f_19147_) if (!s.m_41619_()) list.add(s.m_41739_(new CompoundTag()));
        return list;
    }
}
