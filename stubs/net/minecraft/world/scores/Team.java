// Stand-in for Minecraft 1.20.1: net.minecraft.world.scores.Team.
package net.minecraft.world.scores;

import javax.annotation.Nullable;

public abstract class Team {
    public boolean m_83536_(@Nullable Team other) { return other == this; }
    public abstract String m_5758_();
}
