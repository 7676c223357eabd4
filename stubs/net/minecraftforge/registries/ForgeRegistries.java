// Stand-in for Forge 47: net.minecraftforge.registries.ForgeRegistries.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class ForgeRegistries {
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = ForgeRegistry.get(new ResourceLocation("sound_event"));
    public static final IForgeRegistry<Block> BLOCKS = ForgeRegistry.get(new ResourceLocation("block"));
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = ForgeRegistry.get(new ResourceLocation("entity_type"));
    public static final IForgeRegistry<Item> ITEMS = ForgeRegistry.get(new ResourceLocation("item"));
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = ForgeRegistry.get(new ResourceLocation("block_entity_type"));
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = ForgeRegistry.get(new ResourceLocation("menu"));
}
