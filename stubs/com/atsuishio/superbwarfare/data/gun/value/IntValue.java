// Stand-in for SuperbWarfare 0.8.9: com.atsuishio.superbwarfare.data.gun.value.IntValue (int kept in gun NBT).
package com.atsuishio.superbwarfare.data.gun.value;

import net.minecraft.nbt.CompoundTag;

public class IntValue {
    private final CompoundTag tag;
    private final String key;

    public IntValue(CompoundTag tag, String key) {
        this.tag = tag;
        this.key = key;
    }

    public int get() {
        return tag.m_128451_(key);
    }

    public void set(int value) {
        tag.m_128405_(key, value);
    }
}
