// Stand-in for Minecraft 1.20.1: net.minecraft.client.renderer.ItemInHandRenderer (no item rendering).
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
