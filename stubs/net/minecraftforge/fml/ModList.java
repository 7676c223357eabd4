// Stand-in for Forge 47 FML: net.minecraftforge.fml.ModList (the host marks the installed voice mods loaded).
package net.minecraftforge.fml;

import java.util.*;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> mods = new LinkedHashSet<>(List.of("minecraft", "forge", "superbwarfare", "geckolib", "sbw_ew_addon"));

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return mods.contains(modId); }

    public void setLoaded(String modId, boolean loaded) {
        if (loaded) mods.add(modId); else mods.remove(modId);
    }
}
