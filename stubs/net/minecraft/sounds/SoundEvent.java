// Stand-in for Minecraft 1.20.1: net.minecraft.sounds.SoundEvent.
package net.minecraft.sounds;
import net.minecraft.resources.ResourceLocation;
public class SoundEvent {
    private final ResourceLocation location;
    private SoundEvent(ResourceLocation location) { this.location = location; }
    public static SoundEvent m_262824_(ResourceLocation loc) { return new SoundEvent(loc); }
    public ResourceLocation m_11660_() { return location; }
    public String toString() { return "SoundEvent[" + location + "]"; }
}
