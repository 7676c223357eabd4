// Stand-in for Minecraft 1.20.1: net.minecraft.client.gui.narration.NarratableEntry (marker).
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
