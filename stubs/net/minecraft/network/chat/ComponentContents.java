// Stand-in for Minecraft 1.20.1: net.minecraft.network.chat.ComponentContents.
package net.minecraft.network.chat;
public interface ComponentContents { String text(); }
