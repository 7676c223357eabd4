package com.example.sbw_ew_addon;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

// Radio GUI (block and handheld): power (button 0), modes (1..3), frequency and volume (RadioTunePacket), battery slot.
public class RadioScreen extends AbstractContainerScreen<RadioMenu> {
    private static final String[] MODES = {"eco", "normal", "max"};
    private static final int[] FREQ_STEPS = {-10, -1, 1, 10};
    private static final int[] VOL_STEPS = {-10, 10};

    public RadioScreen(RadioMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        this.f_97727_ = 262;
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int x = this.f_97735_;
        int y = this.f_97736_;
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.sbw_ew_addon.radio.power"), b -> sendButton(0))
                .m_252987_(x + 13, y + 18, 151, 16).m_253136_());
        for (int i = 0; i < MODES.length; i++) {
            int id = i + 1;
            this.m_142416_(Button.m_253074_(Component.m_237115_("gui.sbw_ew_addon.mode." + MODES[i]), b -> sendButton(id))
                    .m_252987_(x + 13 + i * 52, y + 38, 47, 16).m_253136_());
        }
        for (int i = 0; i < FREQ_STEPS.length; i++) {
            int step = FREQ_STEPS[i];
            this.m_142416_(Button.m_253074_(Component.m_237113_((step > 0 ? "+" : "") + step), b -> tune(step, 0))
                    .m_252987_(x + 13 + i * 26 + (i > 1 ? 48 : 0), y + 70, 24, 16).m_253136_());
        }
        for (int i = 0; i < VOL_STEPS.length; i++) {
            int step = VOL_STEPS[i];
            this.m_142416_(Button.m_253074_(Component.m_237113_((step > 0 ? "+" : "") + step), b -> tune(0, step))
                    .m_252987_(x + 13 + i * 126, y + 104, 24, 16).m_253136_());
        }
    }

    private void sendButton(int id) {
        if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
            this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, id);
        }
    }

    private void tune(int freqStep, int volStep) {
        RadioMenu menu = this.f_97732_;
        menu.clientFrequency = RadioModes.clampFreq(menu.clientFrequency + freqStep);
        menu.clientVolume = RadioModes.clampVolume(menu.clientVolume + volStep);
        SbwEwAddon.CHANNEL.sendToServer(new RadioTunePacket(menu.f_38840_, menu.clientFrequency, menu.clientVolume));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTicks);
        this.m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTicks, int mouseX, int mouseY) {
        int x = this.f_97735_;
        int y = this.f_97736_;
        graphics.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, 0xF2161616);
        graphics.m_280509_(x + 13, y + 35, x + 164, y + 37, this.f_97732_.clientActive ? 0xFF4CAF50 : 0xFFB03030);
        int mode = RadioModes.clampMode(this.f_97732_.clientMode);
        graphics.m_280509_(x + 13 + mode * 52, y + 55, x + 60 + mode * 52, y + 57, 0xFF4CAF50);
        graphics.m_280509_(x + 79, y + 157, x + 97, y + 175, 0xFF1B1B1B);
        for (int i = 0; i < 36; i++) {
            int sx = x + 7 + (i % 9) * 18;
            int sy = y + (i < 27 ? 179 + (i / 9) * 18 : 237);
            graphics.m_280509_(sx, sy, sx + 17, sy + 17, 0xFF1B1B1B);
        }
        int max = this.f_97732_.clientMaxEnergy;
        graphics.m_280509_(x + 20, y + 146, x + 156, y + 151, 0xFF2A2A2A);
        if (max > 0) {
            int filled = (int) (136L * Math.min(this.f_97732_.clientEnergy, max) / max);
            graphics.m_280509_(x + 20, y + 146, x + 20 + filled, y + 151, 0xFF4CAF50);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(this.f_96547_, this.f_96539_, this.f_97728_, this.f_97729_, 0xFFE0E0E0, false);
        graphics.m_280614_(this.f_96547_, this.f_169604_, this.f_97730_, this.f_97731_, 0xFFE0E0E0, false);
        RadioMenu menu = this.f_97732_;
        graphics.m_280614_(this.f_96547_, Component.m_237110_("tooltip.sbw_ew_addon.radio.freq", menu.clientFrequency), 13, 60, 0xFFE0E0E0, false);
        graphics.m_280614_(this.f_96547_, Component.m_237110_("tooltip.sbw_ew_addon.radio.volume", menu.clientVolume,
                (int) RadioLink.bleedRadius(menu.clientVolume)), 13, 94, 0xFFE0E0E0, false);
        int max = menu.clientMaxEnergy;
        Component energy = max <= 0 ? Component.m_237115_("gui.sbw_ew_addon.energy.no_battery")
                : Component.m_237113_(menu.clientEnergy + " / " + max + " FE");
        graphics.m_280614_(this.f_96547_, energy, 20, 134, 0xFFA0A0A0, false);
    }
}
