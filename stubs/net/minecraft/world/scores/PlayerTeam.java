// Stand-in for Minecraft 1.20.1: net.minecraft.world.scores.PlayerTeam.
package net.minecraft.world.scores;

import java.util.HashSet;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class PlayerTeam extends Team {
    private final String name;
    private final Set<String> players = new HashSet<>();

    public PlayerTeam(Scoreboard scoreboard, String name) { this.name = name; }
    public String m_5758_() { return name; }
    /**
     * The team is ignored here, unlike Minecraft, which applies its formatting.
     */
    public static MutableComponent m_83348_(@Nullable Team team, Component name) { return name.m_6881_(); }
}
