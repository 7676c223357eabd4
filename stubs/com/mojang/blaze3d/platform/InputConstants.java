// Stand-in for Minecraft 1.20.1: com.mojang.blaze3d.platform.InputConstants (DOWN: keys held, set by tests/host).
package com.mojang.blaze3d.platform;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class InputConstants {
    public static final Set<Integer> DOWN = ConcurrentHashMap.newKeySet();

    /**
     * Reads DOWN and ignores the window; Minecraft asks GLFW instead.
     */
    public static boolean m_84830_(long window, int key) {
        return DOWN.contains(key);
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        public Key m_84895_(int value) {
            return new Key(this, value);
        }
    }

    public static final class Key {
        private final int value;

        Key(Type type, int value) {
            this.value = value;
        }

    }
}
