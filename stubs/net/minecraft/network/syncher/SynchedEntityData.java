// Stand-in for Minecraft 1.20.1: net.minecraft.network.syncher.SynchedEntityData (typed value store per entity).
package net.minecraft.network.syncher;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.world.entity.Entity;
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_POOL = new HashMap<>();
    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();
    private final Map<Integer, EntityDataAccessor<?>> keys = new HashMap<>();
    public SynchedEntityData(Entity entity) { this.entity = entity; }
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> clazz, EntityDataSerializer<T> s) {
        int id = 0;
        if (ID_POOL.containsKey(clazz)) id = ID_POOL.get(clazz) + 1;
        else for (Class<?> c = clazz; c != Entity.class && c != null; ) { c = c.getSuperclass(); if (ID_POOL.containsKey(c)) { id = ID_POOL.get(c) + 1; break; } }
        if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        ID_POOL.put(clazz, id);
        return s.m_135021_(id);
    }
    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        // Checks only duplicates, while Minecraft also rejects ids above 254 and serializers that
        // are not registered.
        if (values.containsKey(key.m_135015_())) throw new IllegalArgumentException("Duplicate id value for " + key.m_135015_() + "!");
        values.put(key.m_135015_(), value);
        keys.put(key.m_135015_(), key);
    }
    // The client's side of the entity data packets: the server copy's changed values, each announced to the entity.
    public void assign(SynchedEntityData from) {
        from.values.forEach((id, v) -> {
            if (!Objects.equals(values.put(id, v), v) && entity != null) entity.m_7350_(keys.get(id));
        });
    }
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.m_135015_())) throw new IllegalArgumentException("Unknown data item " + key + " for " + entity);
        return (T) values.get(key.m_135015_());
    }
    /**
     * Stores the value and notifies but marks nothing dirty, unlike Minecraft, which flags it for
     * the next entity data packet.
     */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        if (!Objects.equals(m_135370_(key), value)) {
            values.put(key.m_135015_(), value);
            if (entity != null) entity.m_7350_(key);
        }
    }
}
