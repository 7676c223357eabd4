// Stand-in for Minecraft 1.20.1: net.minecraft.network.syncher.EntityDataSerializer.
package net.minecraft.network.syncher;
import net.minecraft.network.FriendlyByteBuf;
public interface EntityDataSerializer<T> {
    /**
     * Ignores both functions, unlike Minecraft, which serializes values with them.
     */
    static <T> EntityDataSerializer<T> m_238095_(FriendlyByteBuf.Writer<T> w, FriendlyByteBuf.Reader<T> r) { return new EntityDataSerializer<>() {}; }
    default EntityDataAccessor<T> m_135021_(int id) { return new EntityDataAccessor<>(id, this); }
}
