// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.material.FluidState.
package net.minecraft.world.level.material;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState(true), WATER_SOURCE = new FluidState(false);
    private final boolean empty;

    private FluidState(boolean empty) { this.empty = empty; }
    public boolean m_76178_() { return empty; }
    public boolean m_76170_() { return !empty; }
}
