// Stand-in for Minecraft 1.20.1: net.minecraft.network.FriendlyByteBuf (a growable in-memory byte buffer).
package net.minecraft.network;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
public class FriendlyByteBuf {
    private byte[] data = new byte[64];
    private int writer, reader;
    /**
     * Takes no backing buffer, unlike Minecraft's constructor, which wraps a given Netty ByteBuf.
     * Here the bytes live in one array that doubles when full. Readers and writers share it
     * through two indices, and a read past the writer index throws.
     */
    public FriendlyByteBuf() {}
    public interface Writer<T> extends java.util.function.BiConsumer<FriendlyByteBuf, T> {}
    public interface Reader<T> extends java.util.function.Function<FriendlyByteBuf, T> {}
    public int readableBytes() { return writer - reader; }
    public FriendlyByteBuf writeByte(int b) { if (writer == data.length) data = Arrays.copyOf(data, data.length * 2); data[writer++] = (byte) b; return this; }
    public byte readByte() { if (reader >= writer) throw new IndexOutOfBoundsException("readerIndex(" + reader + ") + 1 exceeds writerIndex(" + writer + ")"); return data[reader++]; }
    public short readUnsignedByte() { return (short) (readByte() & 0xFF); }
    private FriendlyByteBuf put(long v, int n) { for (int i = n - 1; i >= 0; i--) writeByte((int) (v >>> (i * 8))); return this; }
    private long get(int n) { long v = 0; for (int i = 0; i < n; i++) v = v << 8 | readUnsignedByte(); return v; }
    public FriendlyByteBuf writeBoolean(boolean b) { return writeByte(b ? 1 : 0); }
    public boolean readBoolean() { return readByte() != 0; }
    public FriendlyByteBuf writeShort(int v) { return put(v, 2); }
    public short readShort() { return (short) get(2); }
    public FriendlyByteBuf writeInt(int v) { return put(v, 4); }
    public int readInt() { return (int) get(4); }
    public FriendlyByteBuf writeLong(long v) { return put(v, 8); }
    public long readLong() { return get(8); }
    public FriendlyByteBuf writeFloat(float v) { return writeInt(Float.floatToIntBits(v)); }
    public float readFloat() { return Float.intBitsToFloat(readInt()); }
    public FriendlyByteBuf writeDouble(double v) { return writeLong(Double.doubleToLongBits(v)); }
    public double readDouble() { return Double.longBitsToDouble(readLong()); }
    public FriendlyByteBuf m_130130_(int v) { while ((v & -128) != 0) { writeByte(v & 127 | 128); v >>>= 7; } return writeByte(v); }
    public int m_130242_() {
        int v = 0, n = 0; byte b;
        do { b = readByte(); v |= (b & 127) << n++ * 7; if (n > 5) throw new RuntimeException("VarInt too big"); } while ((b & 128) == 128);
        return v;
    }
    public FriendlyByteBuf m_130064_(BlockPos p) { return writeLong(p.m_121878_()); }
    public BlockPos m_130135_() { return BlockPos.m_122022_(readLong()); }
    public FriendlyByteBuf m_130068_(Enum<?> e) { return m_130130_(e.ordinal()); }
    public <T extends Enum<T>> T m_130066_(Class<T> c) { return c.getEnumConstants()[m_130242_()]; }
    public FriendlyByteBuf m_130077_(UUID u) { writeLong(u.getMostSignificantBits()); return writeLong(u.getLeastSignificantBits()); }
    public UUID m_130259_() { return new UUID(readLong(), readLong()); }
}
