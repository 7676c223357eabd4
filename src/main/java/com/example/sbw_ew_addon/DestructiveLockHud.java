/*
 * Draws the destructive-mode lock HUD after the hotbar overlay: four L-shaped corner marks around
 * screen centre, a progress bar and two text lines. Everything is red once
 * DestructiveBlockSeek.locked is set and amber before that. The class only reads state exposed by
 * DestructiveBlockSeek, and shouldDrawHud decides whether anything is drawn.
 */
package com.example.sbw_ew_addon;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 破坏型：在 hotbar 覆盖层绘制之后，画出方块锁定角标、进度条与状态文案。
 */
@Mod.EventBusSubscriber(modid = "sbw_ew_addon", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class DestructiveLockHud {

    private DestructiveLockHud() {}

    @SubscribeEvent
    public static void onOverlay(RenderGuiOverlayEvent.Post event) {
        // Acting only on the overlay whose id path is "hotbar" draws the HUD once per frame, on
        // top of that layer.
        if (!"hotbar".equals(event.getOverlay().id().m_135815_())) {
            return;
        }
        if (!DestructiveBlockSeek.shouldDrawHud()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) {
            return;
        }
        GuiGraphics g = event.getGuiGraphics();
        int sw = event.getWindow().m_85445_();
        int sh = event.getWindow().m_85446_();
        int cx = sw / 2;
        int cy = sh / 2;
        Font font = mc.f_91062_;

        // Colours are plain RGB with zero alpha; fills OR in 0xFF000000, while text calls pass
        // them unchanged.
        int amber = 0x00E0_C060;
        int orange = 0x0080_6040;
        int color = DestructiveBlockSeek.locked ? 0x00FF_4040 : amber;

        // 1) 中心 L 型角标
        int arm = 14;
        int gap = 6;
        // With arm 14 and gap 6, each mark is a 14-pixel box whose inner edge sits 6 pixels from
        // centre. The top-left box spans cx-20 to cx-6, leaving a 12-pixel-wide clear square in
        // the middle.
        drawCorner(g, cx - arm - gap, cy - arm - gap, arm, true, true, color);
        drawCorner(g, cx + gap, cy - arm - gap, arm, false, true, color);
        drawCorner(g, cx - arm - gap, cy + gap, arm, true, false, color);
        drawCorner(g, cx + gap, cy + gap, arm, false, false, color);

        // 2) 横向进度条
        int barW = 48;
        int barH = 3;
        // The 48x3 bar is centred horizontally, 28 pixels below centre (14 + 6 + 8), and sits
        // inside a 1-pixel translucent dark border.
        int barX = cx - barW / 2;
        int barY = cy + arm + gap + 8;
        g.m_280509_(barX - 1, barY - 1, barX + barW + 1, barY + barH + 1, 0x88000000);
        g.m_280509_(barX, barY, barX + barW, barY + barH, 0xFF202018);
        // Fill width follows progress, e.g. 0.5 gives 24 pixels; progress is capped at 1 so the
        // fill never passes 48.
        int fillW = Math.round(barW * Math.min(1.0f, DestructiveBlockSeek.progress));
        if (fillW > 0) {
            g.m_280509_(barX, barY, barX + fillW, barY + barH, 0xFF000000 | color);
        }

        // 3) 文案
        String top = Component.m_237115_("hud.sbw_ew_addon.destructive_mode").getString();
        String bottom;
        if (DestructiveBlockSeek.locked) {
            bottom = Component.m_237115_("hud.sbw_ew_addon.destructive_locked").getString();
            if (DestructiveBlockSeek.focusDistance > 0) {
                // Distance is rounded to whole metres, e.g. 37.6 shows as "38m". A distance of 0
                // adds no suffix.
                bottom += String.format("  %.0fm", DestructiveBlockSeek.focusDistance);
            }
        } else if (DestructiveBlockSeek.progress > 0.02f) {
            bottom = Component.m_237115_("hud.sbw_ew_addon.destructive_locking").getString();
        } else {
            bottom = Component.m_237115_("hud.sbw_ew_addon.destructive_seek_block").getString();
        }
        RenderSystem.enableBlend();
        // Both lines are centred by measured width: the title sits 14 pixels above the top marks,
        // the status 4 pixels below the bar.
        g.m_280056_(font, top, cx - font.m_92895_(top) / 2, cy - arm - gap - 14, orange, true);
        g.m_280056_(font, bottom, cx - font.m_92895_(bottom) / 2, barY + barH + 4, color, true);
    }

    /**
     * 画两条短线组成一个 L 角。
     *
     * @param left true=竖线在左侧，false=竖线在右侧
     * @param top  true=横线贴顶，false=横线贴底
     */
    private static void drawCorner(GuiGraphics g, int x, int y, int len, boolean left, boolean top, int color) {
        // Draws two 1-pixel lines inside a len-by-len box at (x, y). left and top both true give a
        // top edge plus a left edge, the top-left mark.
        int fill = 0xFF000000 | color;
        // 顶横/底横
        if (top) {
            g.m_280509_(x, y, x + len, y + 1, fill);
        } else {
            g.m_280509_(x, y + len - 1, x + len, y + len, fill);
        }
        // 左竖/右竖
        if (left) {
            g.m_280509_(x, y, x + 1, y + len, fill);
        } else {
            g.m_280509_(x + len - 1, y, x + len, y + len, fill);
        }
    }
}
