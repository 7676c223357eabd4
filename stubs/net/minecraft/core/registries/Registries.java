// Stand-in for Minecraft 1.20.1: net.minecraft.core.registries.Registries.
package net.minecraft.core.registries;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
public final class Registries {
    public static final ResourceKey<Registry<Block>> f_256747_ = k("block");
    public static final ResourceKey<Registry<DamageType>> f_268580_ = k("damage_type");
    public static final ResourceKey<Registry<Item>> f_256913_ = k("item");
    public static final ResourceKey<Registry<Level>> f_256858_ = k("dimension");
    private static <T> ResourceKey<Registry<T>> k(String n) { return ResourceKey.m_135788_(new ResourceLocation(n)); }
}
