// Stand-in for Forge 47: net.minecraftforge.server.ServerLifecycleHooks.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() { return currentServer; }

    public static boolean handleServerAboutToStart(MinecraftServer server) {
        // No ServerAboutToStartEvent is posted here, unlike Forge.
        currentServer = server;
        return true;
    }
}
