// Stand-in for Minecraft 1.20.1: net.minecraft.network.chat.contents.TranslatableContents.
package net.minecraft.network.chat.contents;
import java.util.Arrays;
import net.minecraft.network.chat.ComponentContents;
public class TranslatableContents implements ComponentContents {
    private final String key;
    private final Object[] args;
    public TranslatableContents(String key, Object[] args) { this.key = key; this.args = args; }
    public String m_237508_() { return key; }
    public Object[] m_237523_() { return args; }
    /**
     * Gives the raw key, where Minecraft resolves it through the current language and fills in the
     * arguments.
     */
    public String text() { return key; }
    public boolean equals(Object o) { return o instanceof TranslatableContents t && t.key.equals(key) && Arrays.equals(t.args, args); }
    public int hashCode() { return key.hashCode() * 31 + Arrays.hashCode(args); }
    public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}
