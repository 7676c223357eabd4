// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.ItemStack.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import javax.annotation.Nullable;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null);
    private static final Map<String, Item> LOCAL_IDS = new HashMap<>();
    @Nullable private final Item item;
    private int count;
    @Nullable private CompoundTag tag;
    @Nullable private final CompoundTag capNBT;

    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(ItemLike item, int count) { this(item, count, null); }
    public ItemStack(@Nullable ItemLike item, int count, @Nullable CompoundTag capNBT) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
        this.capNBT = capNBT;
    }

    public static ItemStack m_41712_(CompoundTag t) {
        Item it = byId(t.m_128461_("id"));
        if (it == null || it == Items.f_41852_) return f_41583_;
        ItemStack s = new ItemStack(it, t.m_128445_("Count"), t.m_128441_("ForgeCaps") ? t.m_128469_("ForgeCaps") : null);
        if (t.m_128425_("tag", 10)) s.tag = t.m_128469_("tag").m_6426_();
        return s;
    }
    public CompoundTag m_41739_(CompoundTag t) {
        t.m_128359_("id", idOf(m_41720_()));
        t.m_128344_("Count", (byte) count);
        if (tag != null) t.m_128365_("tag", tag.m_6426_());
        if (capNBT != null && !capNBT.m_128456_()) t.m_128365_("ForgeCaps", capNBT.m_6426_());
        return t;
    }
    private static String idOf(Item it) {
        if (it == Items.f_41852_) return "minecraft:air";
        ResourceLocation k = ForgeRegistries.ITEMS.getKey(it);
        if (k != null) return k.toString();
        // Minecraft writes the registry's default key for an unregistered item; this stub invents
        // an id that only its own reader maps back to the item.
        String id = "standin:item" + System.identityHashCode(it);
        synchronized (LOCAL_IDS) { LOCAL_IDS.put(id, it); }
        return id;
    }
    @Nullable private static Item byId(String id) {
        if (id.isEmpty() || id.equals("minecraft:air")) return null;
        synchronized (LOCAL_IDS) { if (LOCAL_IDS.containsKey(id)) return LOCAL_IDS.get(id); }
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
    }

    public boolean m_41619_() { return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0; }
    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }
    public boolean m_150930_(Item i) { return m_41720_() == i; }
    public boolean m_204117_(TagKey<Item> t) { return m_41720_().tags.contains(t); }
    public int m_41613_() { return m_41619_() ? 0 : count; }
    public void m_41764_(int c) { count = c; }
    public void m_41769_(int n) { m_41764_(count + n); }
    public void m_41774_(int n) { m_41769_(-n); }
    public int m_41741_() { return m_41720_().getMaxStackSize(this); }
    /**
     * Minecraft also treats a damaged stack of a damageable item as unstackable; damage is not
     * checked here.
     */
    public boolean m_41753_() { return m_41741_() > 1; }
    public ItemStack m_41620_(int n) {
        int i = Math.min(n, m_41613_());
        ItemStack r = m_255036_(i);
        m_41774_(i);
        return r;
    }
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack s = new ItemStack(item, count, capNBT == null ? null : capNBT.m_6426_());
        if (tag != null) s.tag = tag.m_6426_();
        return s;
    }
    public ItemStack m_255036_(int c) {
        if (m_41619_()) return f_41583_;
        ItemStack s = m_41777_();
        s.m_41764_(c);
        return s;
    }

    public boolean m_41782_() { return !m_41619_() && tag != null && !tag.m_128456_(); }
    @Nullable public CompoundTag m_41783_() { return tag; }
    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }
    @Nullable public CompoundTag m_41737_(String key) { return tag != null && tag.m_128425_(key, 10) ? tag.m_128469_(key) : null; }

    public static boolean m_41656_(ItemStack a, ItemStack b) { return a.m_150930_(b.m_41720_()); }
    /**
     * Forge's version also requires compatible capability data; capabilities are not compared
     * here.
     */
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        return a.m_150930_(b.m_41720_()) && (a.m_41619_() && b.m_41619_() || Objects.equals(a.tag, b.tag));
    }
    public static boolean m_41728_(ItemStack a, ItemStack b) { return a.m_41613_() == b.m_41613_() && m_150942_(a, b); }

    /**
     * Minecraft prefers a custom name stored in the tag; this ignores it.
     */
    public Component m_41786_() { return m_41720_().m_7626_(this); }
    /**
     * Minecraft also checks adventure-mode placement rules and awards the use statistic; here the
     * call goes straight to the item.
     */
    public InteractionResult m_41661_(UseOnContext ctx) { return m_41720_().m_6225_(ctx); }
    public ItemStack m_41671_(Level level, LivingEntity e) { return m_41720_().m_5922_(this, level, e); }
    public void m_41674_(Level level, LivingEntity e, int timeLeft) { m_41720_().m_5551_(this, level, e, timeLeft); }
    public void m_41731_(Level level, LivingEntity e, int remaining) { m_41720_().m_5929_(level, e, this, remaining); }
    public int m_41779_() { return m_41720_().m_8105_(this); }
    public boolean m_41781_() { return m_41720_().m_5906_(this); }
    public void m_41666_(Level level, Entity e, int slot, boolean selected) { if (!m_41619_()) m_41720_().m_6883_(this, level, e, slot, selected); }

    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        if (m_41619_()) return LazyOptional.empty();
        // Forge builds the provider once per stack; this makes a new one on every call, so no
        // capability state persists between calls.
        ICapabilityProvider p = m_41720_().initCapabilities(this, capNBT);
        return p == null ? LazyOptional.empty() : p.getCapability(cap, side);
    }
    public <T> LazyOptional<T> getCapability(Capability<T> cap) { return getCapability(cap, null); }

    @Override public String toString() { return m_41613_() + " " + m_41720_(); }
}
