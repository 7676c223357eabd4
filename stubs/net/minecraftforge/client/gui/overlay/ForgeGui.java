// Stand-in for Forge 47: net.minecraftforge.client.gui.overlay.ForgeGui (only passed to overlays here).
package net.minecraftforge.client.gui.overlay;

public class ForgeGui {
}
