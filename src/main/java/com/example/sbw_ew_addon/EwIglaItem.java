package com.example.sbw_ew_addon;

import com.atsuishio.superbwarfare.item.gun.launcher.IglaItem;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** EW Igla (sbw_ew_addon:ew_igla): SBW's Igla with the EW ammo types; shoots with the inherited IglaItem.shoot. */
public class EwIglaItem extends IglaItem {

    public EwIglaItem() {
        super();
    }

    /** Keeps the gun shield in front of the holder (removed once no EW Igla is in the main hand). */
    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        super.m_6883_(stack, level, entity, slot, selected);
        if (entity instanceof Player player) IglaGunShieldTracker.tickPlayer(player);
    }
}
