// Stand-in for Minecraft 1.20.1: net.minecraft.tags.DamageTypeTags (tag names are placeholders; members compare by key).
package net.minecraft.tags;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
public interface DamageTypeTags {
    TagKey<DamageType> f_268415_ = t("f_268415_"), f_268490_ = t("f_268490_"), f_268738_ = t("f_268738_"), f_268745_ = t("f_268745_");
    private static TagKey<DamageType> t(String n) { return TagKey.m_203882_(Registries.f_268580_, new ResourceLocation(n)); }
}
