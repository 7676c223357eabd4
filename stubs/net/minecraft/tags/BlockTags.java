// Stand-in for Minecraft 1.20.1: net.minecraft.tags.BlockTags (tag names are placeholders; members compare by key).
package net.minecraft.tags;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
public final class BlockTags {
    public static final TagKey<Block> f_13030_ = t("f_13030_"), f_13031_ = t("f_13031_"), f_13035_ = t("f_13035_"), f_13036_ = t("f_13036_"),
        f_13039_ = t("f_13039_"), f_13041_ = t("f_13041_"), f_13049_ = t("f_13049_"), f_13055_ = t("f_13055_"), f_13089_ = t("f_13089_"),
        f_13103_ = t("f_13103_"), f_278394_ = t("f_278394_");
    private static TagKey<Block> t(String n) { return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation(n)); }
}
