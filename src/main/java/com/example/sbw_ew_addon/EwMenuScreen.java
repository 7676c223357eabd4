/*
 * Base for the EW menus. Subclasses set the panel size and label positions, call
 * drawSlotsAndEnergy from their background pass and drawEnergyText from their label pass. render
 * layers the dimmed background, the container and then tooltips. Buttons report clicks to the
 * server by the menu's container id.
 */
package com.example.sbw_ew_addon;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * Shared parts of the jammer, radio and EMP gun screens: menu buttons, labels, battery and player slots, energy.
 */
public abstract class EwMenuScreen<T extends AbstractContainerMenu> extends AbstractContainerScreen<T> {
    /**
     * Array order fixes the button ids: firstId is eco, firstId + 1 normal, firstId + 2 max.
     */
    private static final String[] MODES = {"eco", "normal", "max"};

    protected EwMenuScreen(T menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
    }

    /**
     * Sends a button click for this menu's container id through the client's game mode; if either
     * is null, nothing is sent.
     */
    protected void sendButton(int id) {
        if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
            this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, id);
        }
    }

    /** The eco / normal / max buttons in a row at y below the panel top, sending button ids firstId and on. */
    protected void addModeButtons(int firstId, int y) {
        for (int i = 0; i < MODES.length; i++) {
            // Copied to a local so each lambda captures its own id and not the loop variable.
            int id = firstId + i;
            // Buttons are 47 wide at 52-pixel steps, so they start at x offsets 13, 65 and 117.
            this.m_142416_(Button.m_253074_(Component.m_237115_("gui.sbw_ew_addon.mode." + MODES[i]), b -> sendButton(id))
                    .m_252987_(this.f_97735_ + 13 + i * 52, this.f_97736_ + y, 47, 16).m_253136_());
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTicks);
        this.m_280072_(graphics, mouseX, mouseY);
    }

    /** Battery slot at (slotX, slotY), the 36 player slots (size slot) from (invX, invY), energy bar at barY; offsets from the panel. */
    protected void drawSlotsAndEnergy(GuiGraphics graphics, int slotX, int slotY, int invX, int invY, int slot, int barY,
                                      int energy, int max, int barColor) {
        int x = this.f_97735_;
        int y = this.f_97736_;
        graphics.m_280509_(x + slotX, y + slotY, x + slotX + 18, y + slotY + 18, 0xFF1B1B1B);
        // Indices 0 to 26 fill three main rows at offsets 0, 18 and 36; 27 to 35 form the hotbar
        // at a fixed 58, which leaves a 4-pixel gap.
        for (int i = 0; i < 36; i++) {
            int sx = x + invX + (i % 9) * 18;
            int sy = y + invY + (i < 27 ? (i / 9) * 18 : 58);
            graphics.m_280509_(sx, sy, sx + slot, sy + slot, 0xFF1B1B1B);
        }
        graphics.m_280509_(x + 20, y + barY, x + 156, y + barY + 5, 0xFF2A2A2A);
        // A max of 0 or less leaves only the dark track and skips the division by zero.
        if (max > 0) {
            // The bar is 136 pixels wide (x 20 to 156). Energy is clamped to max, and the long
            // multiply keeps large values from overflowing; for example 500 of 1000 fills 68.
            int filled = (int) (136L * Math.min(energy, max) / max);
            graphics.m_280509_(x + 20, y + barY, x + 20 + filled, y + barY + 5, barColor);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(this.f_96547_, this.f_96539_, this.f_97728_, this.f_97729_, 0xFFE0E0E0, false);
        graphics.m_280614_(this.f_96547_, this.f_169604_, this.f_97730_, this.f_97731_, 0xFFE0E0E0, false);
    }

    protected void drawEnergyText(GuiGraphics graphics, int energy, int max, int textY) {
        // A max of 0 or less shows the no-battery text instead of numbers, matching the empty bar.
        Component text = max <= 0 ? Component.m_237115_("gui.sbw_ew_addon.energy.no_battery")
                : Component.m_237113_(energy + " / " + max + " FE");
        graphics.m_280614_(this.f_96547_, text, 20, textY, 0xFFA0A0A0, false);
    }
}
