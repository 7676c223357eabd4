/*
 * Deployer item that, when the inherited deploy logic asks for an entity, builds an
 * AdvancedDroneEntity from the registered ADVANCED_DRONE type.
 */
package com.example.sbw_ew_addon;

import com.atsuishio.superbwarfare.item.misc.AbstractDeployerItem;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;

/**
 * Deployer item that spawns an {@link AdvancedDroneEntity}.
 */
public class AdvancedDroneItem extends AbstractDeployerItem {

    public AdvancedDroneItem(Item.Properties properties) {
        // The given properties are marked rare before they reach the superclass.
        super(properties.m_41497_(Rarity.RARE));
    }

    @Override
    public Entity spawnDeployedEntity(Level level, Player player) {
        // The player is not used; the entity is only constructed here, not positioned or added to
        // the level.
        return new AdvancedDroneEntity(SbwEwAddon.ADVANCED_DRONE.get(), level);
    }
}
