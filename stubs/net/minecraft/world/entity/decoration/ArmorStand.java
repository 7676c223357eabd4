// Stand-in for Minecraft 1.20.1: net.minecraft.world.entity.decoration.ArmorStand.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    private final NonNullList<ItemStack> handItems = NonNullList.m_122780_(2, ItemStack.f_41583_);
    private final NonNullList<ItemStack> armorItems = NonNullList.m_122780_(4, ItemStack.f_41583_);
    private boolean showArms, noBasePlate;

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) { super(type, level); }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return slot.m_20743_() == EquipmentSlot.Type.HAND ? handItems.get(slot.m_20749_()) : armorItems.get(slot.m_20749_());
    }
    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        (slot.m_20743_() == EquipmentSlot.Type.HAND ? handItems : armorItems).set(slot.m_20749_(), stack);
    }
    @Override public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }
    public void m_31675_(boolean b) { showArms = b; }
    public void m_31678_(boolean b) { noBasePlate = b; }
    /**
     * Only these two flags are saved and loaded; Minecraft's armor stand also stores its
     * equipment, pose and other flags.
     */
    @Override public void m_7380_(CompoundTag tag) { tag.m_128379_("ShowArms", showArms); tag.m_128379_("NoBasePlate", noBasePlate); }
    @Override public void m_7378_(CompoundTag tag) { showArms = tag.m_128471_("ShowArms"); noBasePlate = tag.m_128471_("NoBasePlate"); }
    @Override public boolean m_6094_() { return false; }
}
