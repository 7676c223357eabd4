package com.example.sbw_ew_addon;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

// Jammer GUI (block and items): mode buttons 0..2, battery slot, energy.
public class JammerScreen extends AbstractContainerScreen<JammerMenu> {
    private static final String[] MODES = {"eco", "normal", "max"};

    public JammerScreen(JammerMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        this.f_97727_ = 188;
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        for (int i = 0; i < MODES.length; i++) {
            int id = i;
            this.m_142416_(Button.m_253074_(Component.m_237115_("gui.sbw_ew_addon.mode." + MODES[i]), b -> sendButton(id))
                    .m_252987_(this.f_97735_ + 13 + i * 52, this.f_97736_ + 18, 47, 16).m_253136_());
        }
    }

    private void sendButton(int id) {
        if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
            this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, id);
        }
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
        int mode = Math.max(0, Math.min(2, this.f_97732_.getMode()));
        int bx = x + 13 + mode * 52;
        graphics.m_280509_(bx, y + 35, bx + 47, y + 37, 0xFF4CAF50);
        graphics.m_280509_(x + 79, y + 44, x + 97, y + 62, 0xFF1B1B1B);
        for (int i = 0; i < 36; i++) {
            int sx = x + 7 + (i % 9) * 18;
            int sy = y + (i < 27 ? 105 + (i / 9) * 18 : 163);
            graphics.m_280509_(sx, sy, sx + 17, sy + 17, 0xFF1B1B1B);
        }
        int max = this.f_97732_.clientMaxEnergy;
        graphics.m_280509_(x + 20, y + 80, x + 156, y + 85, 0xFF2A2A2A);
        if (max > 0) {
            int filled = (int) (136L * Math.min(this.f_97732_.clientEnergy, max) / max);
            graphics.m_280509_(x + 20, y + 80, x + 20 + filled, y + 85, 0xFF4CAF50);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(this.f_96547_, this.f_96539_, this.f_97728_, this.f_97729_, 0xFFE0E0E0, false);
        graphics.m_280614_(this.f_96547_, this.f_169604_, this.f_97730_, this.f_97731_, 0xFFE0E0E0, false);
        int max = this.f_97732_.clientMaxEnergy;
        Component energy = max <= 0 ? Component.m_237115_("gui.sbw_ew_addon.energy.no_battery")
                : Component.m_237113_(this.f_97732_.clientEnergy + " / " + max + " FE");
        graphics.m_280614_(this.f_96547_, energy, 20, 68, 0xFFA0A0A0, false);
    }
}
