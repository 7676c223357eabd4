// Stand-in for Minecraft 1.20.1: net.minecraft.client.model.EntityModel.
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

/**
 * Declares none of the game's animation methods.
 */
public abstract class EntityModel<T extends Entity> extends Model {
}
