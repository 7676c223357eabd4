// Stand-in for Minecraft 1.20.1: net.minecraft.world.inventory.AbstractContainerMenu.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final List<ItemStack> lastSlots = new ArrayList<>();
    @Nullable private final MenuType<?> menuType;
    public final int f_38840_;
    private ItemStack carried = ItemStack.f_41583_;
    @Nullable private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(@Nullable MenuType<?> type, int id) { this.menuType = type; this.f_38840_ = id; }

    public MenuType<?> m_6772_() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }
    protected Slot m_38897_(Slot s) {
        s.f_40219_ = f_38839_.size();
        f_38839_.add(s);
        lastSlots.add(ItemStack.f_41583_);
        return s;
    }
    protected DataSlot m_38895_(DataSlot d) { dataSlots.add(d); return d; }
    protected void m_38884_(ContainerData data) { for (int i = 0; i < data.m_6499_(); i++) m_38895_(DataSlot.m_39401_(data, i)); }
    public Slot m_38853_(int i) { return f_38839_.get(i); }
    public void m_7511_(int id, int value) { dataSlots.get(id).m_6422_(value); }
    /**
     * Minecraft sends the full menu state when a synchronizer is attached; here only changed slots
     * go out, so slots that are still empty are never sent.
     */
    public void m_150416_(ContainerSynchronizer s) { synchronizer = s; m_38946_(); }
    /**
     * Only slot and data changes are pushed here; Minecraft also sends the carried stack when it
     * changes.
     */
    public void m_38946_() {
        for (int i = 0; i < f_38839_.size(); i++) {
            ItemStack cur = f_38839_.get(i).m_7993_();
            if (!ItemStack.m_41728_(lastSlots.get(i), cur)) {
                lastSlots.set(i, cur.m_41777_());
                if (synchronizer != null) synchronizer.m_142074_(this, i, cur.m_41777_());
            }
        }
        for (int i = 0; i < dataSlots.size(); i++)
            if (dataSlots.get(i).m_39409_() && synchronizer != null) synchronizer.m_142145_(this, i, dataSlots.get(i).m_6501_());
    }
    public void m_142503_(ItemStack s) { carried = s; }

    public abstract ItemStack m_7648_(Player player, int index);
    public abstract boolean m_6875_(Player player);
    public boolean m_6366_(Player player, int id) { return false; }
    public void m_6877_(Player player) {
        if (!carried.m_41619_()) {
            // Minecraft does this only on the server and drops the stack for a dead or
            // disconnected player; here it is always added back to the inventory.
            player.m_150109_().m_36054_(carried);
            carried = ItemStack.f_41583_;
        }
    }

    /**
     * Only PICKUP and QUICK_MOVE act here; Minecraft also handles SWAP, CLONE, THROW, PICKUP_ALL
     * and QUICK_CRAFT, and slot -999 drops the carried stack.
     */
    public void m_150399_(int slotId, int button, ClickType type, Player player) {
        if (slotId < 0 || slotId >= f_38839_.size()) return;
        Slot slot = f_38839_.get(slotId);
        if (type == ClickType.QUICK_MOVE) {
            for (ItemStack s = m_7648_(player, slotId); !s.m_41619_() && ItemStack.m_41656_(slot.m_7993_(), s); s = m_7648_(player, slotId)) {}
            return;
        }
        if (type != ClickType.PICKUP) return;
        ItemStack in = slot.m_7993_();
        if (carried.m_41619_()) {
            if (in.m_41619_() || !slot.m_8010_(player)) return;
            carried = slot.m_6201_(button == 0 ? in.m_41613_() : (in.m_41613_() + 1) / 2);
            slot.m_142406_(player, carried);
        } else if (slot.m_5857_(carried)) {
            if (in.m_41619_()) {
                int n = Math.min(button == 0 ? carried.m_41613_() : 1, slot.m_5866_(carried));
                slot.m_269060_(carried.m_41620_(n));
            } else if (ItemStack.m_150942_(in, carried)) {
                int n = Math.min(Math.min(button == 0 ? carried.m_41613_() : 1, slot.m_5866_(carried) - in.m_41613_()), carried.m_41613_());
                if (n > 0) { in.m_41769_(n); carried.m_41774_(n); slot.m_6654_(); }
            } else if (carried.m_41613_() <= slot.m_5866_(carried) && slot.m_8010_(player)) {
                slot.m_269060_(carried);
                carried = in;
            }
        }
    }

    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        int i = reverse ? end - 1 : start;
        if (stack.m_41753_()) {
            while (!stack.m_41619_() && (reverse ? i >= start : i < end)) {
                Slot slot = f_38839_.get(i);
                ItemStack s = slot.m_7993_();
                if (!s.m_41619_() && ItemStack.m_150942_(stack, s)) {
                    int j = s.m_41613_() + stack.m_41613_();
                    int max = Math.min(slot.m_6641_(), stack.m_41741_());
                    if (j <= max) { stack.m_41764_(0); s.m_41764_(j); slot.m_6654_(); moved = true; }
                    else if (s.m_41613_() < max) { stack.m_41774_(max - s.m_41613_()); s.m_41764_(max); slot.m_6654_(); moved = true; }
                }
                i += reverse ? -1 : 1;
            }
        }
        if (!stack.m_41619_()) {
            i = reverse ? end - 1 : start;
            while (reverse ? i >= start : i < end) {
                Slot slot = f_38839_.get(i);
                if (slot.m_7993_().m_41619_() && slot.m_5857_(stack)) {
                    slot.m_269060_(stack.m_41620_(Math.min(stack.m_41613_(), slot.m_6641_())));
                    slot.m_6654_();
                    moved = true;
                    break;
                }
                i += reverse ? -1 : 1;
            }
        }
        return moved;
    }
}
