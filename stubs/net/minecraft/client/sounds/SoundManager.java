// Stand-in for Minecraft 1.20.1: net.minecraft.client.sounds.SoundManager (records played and stopped sounds).
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public final List<SoundInstance> played = new ArrayList<>();
    public final List<SoundInstance> stopped = new ArrayList<>();

    public void m_120367_(SoundInstance sound) {
        // Only recorded here; no sound is played.
        played.add(sound);
    }

    public void m_120399_(SoundInstance sound) {
        stopped.add(sound);
    }
}
