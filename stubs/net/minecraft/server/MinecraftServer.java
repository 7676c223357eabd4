// Stand-in for Minecraft 1.20.1: net.minecraft.server.MinecraftServer (each tick ends with the players' menu sync).
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Deque<TickTask> tasks = new ArrayDeque<>();
    private Thread serverThread = Thread.currentThread();
    private int tickCount;

    public MinecraftServer() {}

    public ServerLevel addLevel(ServerLevel level) { levels.put(level.m_46472_(), level); return level; }
    @Nullable public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }
    public PlayerList m_6846_() { return playerList; }
    public boolean m_18695_() { return Thread.currentThread() == serverThread; }

    public void m_6937_(TickTask task) { synchronized (tasks) { tasks.add(task); } }
    public void execute(Runnable r) { if (m_18695_()) r.run(); else m_6937_(new TickTask(tickCount, r)); }

    public void m_5705_(BooleanSupplier hasTime) {
        serverThread = Thread.currentThread();
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, hasTime, this));
        for (ServerLevel level : levels.values()) level.m_8793_(hasTime);
        // Runs the tasks queued before this point inside the tick, after the levels. Minecraft
        // runs them between ticks. Tasks that these tasks queue wait for the next tick.
        int n;
        synchronized (tasks) { n = tasks.size(); }
        for (int i = 0; i < n; i++) {
            TickTask t;
            synchronized (tasks) { t = tasks.poll(); }
            t.run();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, hasTime, this));
        for (ServerPlayer p : playerList.m_11314_()) {
            p.f_36095_.m_38946_();
            p.f_36096_.m_38946_();
        }
    }
}
