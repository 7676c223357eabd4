// Stand-in for SuperbWarfare 0.8.9: com.atsuishio.superbwarfare.init.ModTags (item tags the addon reads).
package com.atsuishio.superbwarfare.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public class ModTags {
    public static class Items {
        public static final TagKey<Item> TOOLS_CROWBAR = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("forge", "tools/crowbar"));
    }
}
