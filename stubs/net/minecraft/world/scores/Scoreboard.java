// Stand-in for Minecraft 1.20.1: net.minecraft.world.scores.Scoreboard.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;

public class Scoreboard {
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    /**
     * Always null here, as no team is ever added.
     */
    @Nullable public PlayerTeam m_83500_(String player) { return teamsByPlayer.get(player); }
}
