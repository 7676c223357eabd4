// Stand-in for Minecraft 1.20.1: net.minecraft.world.InteractionResult.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, CONSUME_PARTIAL, PASS, FAIL;
    public static InteractionResult m_19078_(boolean client) { return client ? SUCCESS : CONSUME; }
    public boolean m_19077_() { return this == SUCCESS || this == CONSUME || this == CONSUME_PARTIAL; }
}
