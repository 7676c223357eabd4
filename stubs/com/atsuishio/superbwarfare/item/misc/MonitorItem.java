// Stand-in for SuperbWarfare 0.8.9: com.atsuishio.superbwarfare.item.misc.MonitorItem (drone monitor; link state in the stack NBT).
package com.atsuishio.superbwarfare.item.misc;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class MonitorItem extends Item {
    public static final String LINKED = "Linked";
    public static final String LINKED_DRONE = "LinkedDrone";

    public MonitorItem() {
        super(new Item.Properties().m_41487_(1));
    }

    public static void link(ItemStack stack, String id) {
        stack.m_41784_().m_128379_(LINKED, true);
        stack.m_41784_().m_128359_(LINKED_DRONE, id);
    }

    public static void disLink(ItemStack stack, Player player) {
        stack.m_41784_().m_128379_(LINKED, false);
        stack.m_41784_().m_128359_(LINKED_DRONE, "none");
    }

    public static void getDronePos(ItemStack stack, Vec3 pos) {
        CompoundTag tag = stack.m_41784_();
        tag.m_128347_("PosX", pos.f_82479_);
        tag.m_128347_("PosY", pos.f_82480_);
        tag.m_128347_("PosZ", pos.f_82481_);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128471_(LINKED)) return InteractionResultHolder.m_19098_(stack);
        tag.m_128379_("Using", !tag.m_128471_("Using"));
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }
}
