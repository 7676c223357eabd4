// Stand-in for Minecraft 1.20.1: net.minecraft.server.packs.PackResources.
package net.minecraft.server.packs;

/**
 * No methods here, unlike Minecraft's interface, which lists and opens pack files.
 */
public interface PackResources {
}
