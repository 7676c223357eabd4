// Stand-in for SuperbWarfare 0.8.9: com.atsuishio.superbwarfare.client.overlay.IglaHudOverlay (scope HUD; draws a label).
package com.atsuishio.superbwarfare.client.overlay;

import com.atsuishio.superbwarfare.init.ModItems;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

public class IglaHudOverlay implements IGuiOverlay {
    @Override
    public void render(ForgeGui gui, GuiGraphics guiGraphics, float partialTick, int screenWidth, int screenHeight) {
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        // This stub only draws a fixed label at screen centre, not the library's scope HUD.
        if (player != null && player.m_21205_().m_41720_() == ModItems.IGLA_9K38.get())
            guiGraphics.m_280056_(mc.f_91062_, "9K38", screenWidth / 2, screenHeight / 2, -1, false);
    }
}
