// Stand-in for Minecraft 1.20.1: net.minecraft.server.TickTask.
package net.minecraft.server;

public class TickTask implements Runnable {
    private final int tick;
    private final Runnable runnable;

    public TickTask(int tick, Runnable runnable) { this.tick = tick; this.runnable = runnable; }
    public void run() { runnable.run(); }
}
