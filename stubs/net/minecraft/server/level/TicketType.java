// Stand-in for Minecraft 1.20.1: net.minecraft.server.level.TicketType.
package net.minecraft.server.level;

import java.util.Comparator;

public class TicketType<T> {
    private final String name;
    private final long timeout;

    /**
     * Drops the comparator, which Minecraft keeps to order ticket values.
     */
    protected TicketType(String name, Comparator<T> comparator, long timeout) { this.name = name; this.timeout = timeout; }
    public static <T> TicketType<T> m_9465_(String name, Comparator<T> c, int lifespan) { return new TicketType<>(name, c, lifespan); }
    public long m_9469_() { return timeout; }
    @Override public String toString() { return name; }
}
