/*
 * Draws the radio menu screen for the block and the handheld radio. It builds a power button (id
 * 0), mode buttons (ids from 1), four frequency step buttons and two volume step buttons. Tuning
 * changes the menu's client copies at once, then sends a RadioTunePacket with the menu id and both
 * values. The background shows the power state bar, the mode underline and the slot and energy
 * area; the labels show frequency, volume with bleed radius, and energy.
 */
package com.example.sbw_ew_addon;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Radio GUI (block and handheld): power (button 0), modes (1..3), frequency and volume (RadioTunePacket), battery slot.
 */
public class RadioScreen extends EwMenuScreen<RadioMenu> {
    /**
     * Frequency buttons land at x offsets 13, 39, 113 and 139; the extra 48 px after the second
     * button leaves room between the minus and plus pairs.
     */
    private static final int[] FREQ_STEPS = {-10, -1, 1, 10};
    /**
     * Volume buttons land at x offsets 13 and 139 on the row at y 104.
     */
    private static final int[] VOL_STEPS = {-10, 10};

    public RadioScreen(RadioMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        // A taller panel of 262 px; the inventory label sits 94 px above the bottom edge, at 168.
        this.f_97727_ = 262;
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int x = this.f_97735_;
        int y = this.f_97736_;
        // A full-width power toggle that sends menu button 0.
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.sbw_ew_addon.radio.power"), b -> sendButton(0))
                .m_252987_(x + 13, y + 18, 151, 16).m_253136_());
        // Mode buttons take ids from 1 in the row at y 38, after the power button's id 0.
        addModeButtons(1, 38);
        for (int i = 0; i < FREQ_STEPS.length; i++) {
            int step = FREQ_STEPS[i];
            // The label gets a "+" only for positive steps, giving "-10", "-1", "+1" and "+10".
            // Each lambda captures its own step.
            this.m_142416_(Button.m_253074_(Component.m_237113_((step > 0 ? "+" : "") + step), b -> tune(step, 0))
                    .m_252987_(x + 13 + i * 26 + (i > 1 ? 48 : 0), y + 70, 24, 16).m_253136_());
        }
        for (int i = 0; i < VOL_STEPS.length; i++) {
            int step = VOL_STEPS[i];
            this.m_142416_(Button.m_253074_(Component.m_237113_((step > 0 ? "+" : "") + step), b -> tune(0, step))
                    .m_252987_(x + 13 + i * 126, y + 104, 24, 16).m_253136_());
        }
    }

    /**
     * One axis is changed per press; the other gets a step of 0, so it is re-sent clamped but
     * otherwise unchanged.
     */
    private void tune(int freqStep, int volStep) {
        RadioMenu menu = this.f_97732_;
        // Values are clamped before sending, so the screen shows and sends the same in-range
        // numbers.
        menu.clientFrequency = RadioModes.clampFreq(menu.clientFrequency + freqStep);
        menu.clientVolume = RadioModes.clampVolume(menu.clientVolume + volStep);
        SbwEwAddon.CHANNEL.sendToServer(new RadioTunePacket(menu.f_38840_, menu.clientFrequency, menu.clientVolume));
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTicks, int mouseX, int mouseY) {
        int x = this.f_97735_;
        int y = this.f_97736_;
        graphics.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, 0xF2161616);
        // The bar under the power button is green while the radio is active and red otherwise.
        graphics.m_280509_(x + 13, y + 35, x + 164, y + 37, this.f_97732_.clientActive ? 0xFF4CAF50 : 0xFFB03030);
        int mode = RadioModes.clampMode(this.f_97732_.clientMode);
        // The mode underline is 47 px wide at x 13 + 52 * mode; it is drawn 20 px lower than the
        // jammer one because the power button is above it.
        graphics.m_280509_(x + 13 + mode * 52, y + 55, x + 60 + mode * 52, y + 57, 0xFF4CAF50);
        drawSlotsAndEnergy(graphics, 79, 157, 7, 179, 17, 146, this.f_97732_.clientEnergy, this.f_97732_.clientMaxEnergy, 0xFF4CAF50);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        super.m_280003_(graphics, mouseX, mouseY);
        RadioMenu menu = this.f_97732_;
        graphics.m_280614_(this.f_96547_, Component.m_237110_("tooltip.sbw_ew_addon.radio.freq", menu.clientFrequency), 13, 60, 0xFFE0E0E0, false);
        // The bleed radius is cut to whole blocks for display.
        graphics.m_280614_(this.f_96547_, Component.m_237110_("tooltip.sbw_ew_addon.radio.volume", menu.clientVolume,
                (int) RadioLink.bleedRadius(menu.clientVolume)), 13, 94, 0xFFE0E0E0, false);
        // The energy text sits at y 134, above the slot area.
        drawEnergyText(graphics, menu.clientEnergy, menu.clientMaxEnergy, 134);
    }
}
