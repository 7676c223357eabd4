// Stand-in for Minecraft 1.20.1: net.minecraft.client.KeyMapping (m_7249_(true) is a press: down + one click).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final String name;
    private final InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.key = type.m_84895_(key);
    }


    public InputConstants.Key getKey() {
        return key;
    }

    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean m_90857_() {
        return isDown;
    }

    /**
     * Minecraft's version only stores the state; this stub also counts a click on each change from
     * up to down.
     */
    public void m_7249_(boolean down) {
        if (down && !isDown) clickCount++;
        isDown = down;
    }
}
