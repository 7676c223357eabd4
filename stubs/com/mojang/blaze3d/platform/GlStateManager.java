// Stand-in for Minecraft 1.20.1: com.mojang.blaze3d.platform.GlStateManager (blend factor enums only).
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public enum SourceFactor { SRC_ALPHA }

    public enum DestFactor { ONE }
}
