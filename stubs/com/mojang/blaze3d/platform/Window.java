// Stand-in for Minecraft 1.20.1: com.mojang.blaze3d.platform.Window (1920x1080 at GUI scale 3).
package com.mojang.blaze3d.platform;

public class Window {
    public long m_85439_() {
        return 1L;
    }

    public int m_85445_() {
        return 640;
    }

    public int m_85446_() {
        return 360;
    }
}
