/*
 * Renders a 176×258 container screen for AdvancedMonitorMenu with three mode buttons, two link
 * buttons, a reset box, two labelled slot frames, the player inventory grid and an energy bar.
 * Every button press goes through sendButton. While the menu reports link mode 1, sendButton drops
 * mode ids 0 to 2; otherwise it forwards the id with the menu's f_38840_. A left click on the
 * reset box opens a confirm dialog, and while it is open every left click is consumed until the
 * yes or no box is hit; yes sends id 10. Four counters, counted down in m_181908_, drive the click
 * guard, the shake offset and the pressed look.
 */
package com.example.sbw_ew_addon;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;

public class AdvancedMonitorScreen extends AbstractContainerScreen<AdvancedMonitorMenu> {
    /**
     * Size of the reset box. Drawing in m_7286_ and hit testing in isOverReset share it, so both
     * stay aligned; resetX centres the box (176 - 130) / 2 = 23 px in from the left edge.
     */
    private static final int RESET_W = 130;
    private static final int RESET_H = 20;

    // 界面各区域的纵向坐标（相对 topPos）
    private static final int LINK_MODE_Y = 72;
    /**
     * Also bounds the top-control guard: isOverTopControls covers y offsets below 104 - 12 = 92,
     * and the slot labels sit 11 px above this row, at 93.
     */
    private static final int BATTERY_SLOT_Y = 104;
    private static final int ENERGY_TEXT_Y = 128;
    private static final int ENERGY_BAR_Y = 138;
    private static final int INV_LABEL_Y = 166;
    /**
     * The inventory grid starts 9 px under its label, at 175. The hotbar sits 58 px lower, at 233:
     * three 18 px rows plus a 4 px gap.
     */
    private static final int INV_SLOTS_Y = INV_LABEL_Y + 9;
    private static final int HOTBAR_Y = INV_SLOTS_Y + 58;

    /**
     * True while the reset confirmation is shown; it suppresses m_280072_ and sends left clicks to
     * the dialog.
     */
    private boolean confirmOpen = false;
    /**
     * Ticks of panel shake left. A reset click sets it to 10.
     */
    private int shakeTicks = 0;
    /**
     * Ticks of the pressed look left, set to 6; while positive, the reset box draws 1 px lower in
     * a darker red.
     */
    private int pressAnim = 0;
    /**
     * Ticks during which reset clicks and clicks on the top controls are consumed. It starts at 8
     * and m_7856_ sets it back to 8, so every rebuild of the buttons gets a fresh guard.
     */
    private int clickGuardTicks = 8;

    /**
     * Kept as fields so updateModeButtons can set their f_93623_ flag on every tick.
     */
    private Button modeEcoBtn;
    private Button modeNormalBtn;
    private Button modeMaxBtn;

    public AdvancedMonitorScreen(AdvancedMonitorMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        // f_97731_ is derived below as 258 - 92 = 166, which equals INV_LABEL_Y, so the inventory
        // label lines up with the drawn grid.
        this.f_97726_ = 176;
        this.f_97727_ = 258;
        this.f_97728_ = 8;
        this.f_97729_ = 6;
        this.f_97730_ = 8;
        this.f_97731_ = this.f_97727_ - 92;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.clickGuardTicks = 8;
        // Mode buttons are 47 wide and step by 52. m_7286_ repeats the same 13, 47 and 52 to draw
        // its frames, so a change here must also be made there.
        int startX = this.f_97735_ + 13;
        final int btnWidth = 47;
        modeEcoBtn = this.m_142416_(Button.m_253074_(Component.m_237115_("gui.sbw_ew_addon.mode.eco"), b -> sendButton(0))
                .m_252987_(startX, this.f_97736_ + 18, btnWidth, 16).m_253136_());
        modeNormalBtn = this.m_142416_(Button.m_253074_(Component.m_237115_("gui.sbw_ew_addon.mode.normal"), b -> sendButton(1))
                .m_252987_(startX + 52, this.f_97736_ + 18, btnWidth, 16).m_253136_());
        modeMaxBtn = this.m_142416_(Button.m_253074_(Component.m_237115_("gui.sbw_ew_addon.mode.max"), b -> sendButton(2))
                .m_252987_(startX + 104, this.f_97736_ + 18, btnWidth, 16).m_253136_());

        // Link buttons send ids 20 and 21; m_7286_ frames the one at startX for link mode 0 and
        // the one at startX + 78 otherwise.
        int linkW = 72;
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.sbw_ew_addon.monitor.link_remote"), b -> sendButton(20))
            .m_252987_(startX, this.f_97736_ + LINK_MODE_Y, linkW, 16).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.sbw_ew_addon.monitor.link_fiber"), b -> sendButton(21))
            .m_252987_(startX + 78, this.f_97736_ + LINK_MODE_Y, linkW, 16).m_253136_());

        // Sets the mode buttons' flag right away from the current link mode rather than waiting
        // for the next tick.
        updateModeButtons();
    }

    /**
     * Ids in use are 0 to 2 for modes, 10 for a confirmed reset, and 20 and 21 for the link
     * choice. Nothing is sent when f_96541_ or its f_91072_ is null.
     */
    private void sendButton(int id) {
        // 光纤连接时模式按钮（0~2）无效
        if (id >= 0 && id <= 2 && this.f_97732_.getLinkMode() == 1) {
            return;
        }
        if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
            this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, id);
        }
    }

    /**
     * Clears f_93623_ on all three mode buttons while the link mode is 1 and sets it otherwise.
     * The null checks keep the call from failing before the buttons exist.
     */
    private void updateModeButtons() {
        boolean fiber = this.f_97732_.getLinkMode() == 1;
        if (modeEcoBtn != null) modeEcoBtn.f_93623_ = !fiber;
        if (modeNormalBtn != null) modeNormalBtn.f_93623_ = !fiber;
        if (modeMaxBtn != null) modeMaxBtn.f_93623_ = !fiber;
    }

    private int resetX() {
        return this.f_97735_ + (this.f_97726_ - RESET_W) / 2;
    }

    /**
     * 38 px below the top, plus 1 while pressAnim is positive, so the drawn box and its hit area
     * shift down together.
     */
    private int resetY() {
        return this.f_97736_ + 38 + (pressAnim > 0 ? 1 : 0);
    }

    @Override
    public void m_181908_() {
        super.m_181908_();
        updateModeButtons();
        if (clickGuardTicks > 0) {
            clickGuardTicks--;
        }
        if (shakeTicks > 0) {
            shakeTicks--;
        }
        if (pressAnim > 0) {
            pressAnim--;
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // Offset applied to the whole panel; while shakeTicks is 0 it stays at 0, 0 and the panel
        // draws in place.
        int ox = 0;
        int oy = 0;
        if (shakeTicks > 0) {
            // Amplitudes of 3 on x and 2 on y, cast to int so the offset is always a whole pixel
            // count.
            ox = (int)(Mth.m_14031_(shakeTicks * 1.7f) * 3.0f);
            oy = (int)(Mth.m_14089_(shakeTicks * 2.1f) * 2.0f);
        }
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(ox, oy, 0.0f);
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTicks);
        // m_280072_ runs only while the dialog is closed.
        if (!confirmOpen) {
            this.m_280072_(graphics, mouseX, mouseY);
        }
        if (confirmOpen) {
            // 确认框不随界面抖动
            graphics.m_280168_().m_85849_();
            renderConfirmDialog(graphics, mouseX, mouseY);
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(ox, oy, 0.0f);
        }
        graphics.m_280168_().m_85849_();
    }

    /**
     * Draws a 200×96 box centred on the f_96543_ × f_96544_ area, above a full-area dark fill. Its
     * yes/no coordinates must match the ones recomputed in m_6375_.
     */
    private void renderConfirmDialog(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280168_().m_85836_();
        // The 500 shift, and the further 50 below, in the third coordinate place the overlay and
        // then the box in front of what was drawn earlier.
        graphics.m_280168_().m_252880_(0.0f, 0.0f, 500.0f);
        int cx = this.f_96543_ / 2;
        int cy = this.f_96544_ / 2;
        int w = 200;
        int h = 96;
        int x = cx - w / 2;
        int y = cy - h / 2;

        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xD8000000);
        graphics.m_280168_().m_252880_(0.0f, 0.0f, 50.0f);
        graphics.m_280509_(x, y, x + w, y + h, 0xF2282828);
        drawHazardBorder(graphics, x, y, w, h);

        graphics.m_280653_(this.f_96547_, Component.m_237115_("gui.sbw_ew_addon.monitor.confirm_title"),
                cx, y + 10, 0xFFFF5555);
        graphics.m_280554_(this.f_96547_, Component.m_237115_("gui.sbw_ew_addon.monitor.confirm_desc"),
                x + 10, y + 28, w - 20, 0xFFCCCCCC);

        // Buttons are 70×18. Yes starts 18 px from the left; no starts at w - 90 = 110 and so ends
        // 20 px from the right. by sits 28 px above the bottom.
        int yesX = x + 18;
        int noX = x + w - 90;
        int by = y + h - 28;
        boolean overYes = mouseX >= yesX && mouseX <= yesX + 70 && mouseY >= by && mouseY <= by + 18;
        boolean overNo = mouseX >= noX && mouseX <= noX + 70 && mouseY >= by && mouseY <= by + 18;
        graphics.m_280509_(yesX, by, yesX + 70, by + 18, overYes ? 0xFFB71C1C : 0xFF8B0000);
        graphics.m_280509_(noX, by, noX + 70, by + 18, overNo ? 0xFF455A64 : 0xFF37474F);
        graphics.m_280653_(this.f_96547_, Component.m_237115_("gui.sbw_ew_addon.monitor.confirm_yes"),
                yesX + 35, by + 5, 0xFFFFFFFF);
        graphics.m_280653_(this.f_96547_, Component.m_237115_("gui.sbw_ew_addon.monitor.confirm_no"),
                noX + 35, by + 5, 0xFFFFFFFF);
        graphics.m_280168_().m_85849_();
    }

    /**
     * Bounds are inclusive, so the edge pixels at rx + 130 and ry + 20 also count.
     */
    private boolean isOverReset(double mouseX, double mouseY) {
        int rx = resetX();
        int ry = resetY();
        return mouseX >= rx && mouseX <= rx + RESET_W && mouseY >= ry && mouseY <= ry + RESET_H;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // A click outside both boxes is still consumed and leaves the dialog open, so the panel
        // behind it cannot be clicked.
        if (button == 0 && confirmOpen) {
            // Same geometry as renderConfirmDialog. For example, on a 400×300 area the box spans x
            // 100–300 and y 102–198, and both buttons sit at y 170.
            int cx = this.f_96543_ / 2;
            int cy = this.f_96544_ / 2;
            int w = 200;
            int h = 96;
            int x = cx - w / 2;
            int y = cy - h / 2;
            int yesX = x + 18;
            int noX = x + w - 90;
            int by = y + h - 28;
            if (mouseX >= yesX && mouseX <= yesX + 70 && mouseY >= by && mouseY <= by + 18) {
                confirmOpen = false;
                // This is the only path that sends id 10.
                sendButton(10);
                return true;
            }
            if (mouseX >= noX && mouseX <= noX + 70 && mouseY >= by && mouseY <= by + 18) {
                confirmOpen = false;
                return true;
            }
            return true;
        }
        // The reset box reacts only when the menu reports isLinked; otherwise the click falls
        // through to the later checks.
        if (button == 0 && !confirmOpen && this.f_97732_.isLinked() && isOverReset(mouseX, mouseY)) {
            // Inside the guard window the click is consumed but does nothing, so the dialog does
            // not open.
            if (clickGuardTicks > 0) {
                return true;
            }
            // Starts the press look (6 ticks) and the shake (10 ticks) together with the dialog.
            pressAnim = 6;
            shakeTicks = 10;
            confirmOpen = true;
            return true;
        }
        // 刚打开界面时屏蔽上方控件的点击
        if (clickGuardTicks > 0 && isOverTopControls(mouseX, mouseY)) {
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Covers the full panel width from the top down to, but not including, y offset 92. That takes
     * in the mode, link and reset rows but not the slot labels.
     */
    private boolean isOverTopControls(double mouseX, double mouseY) {
        int x = this.f_97735_;
        int y = this.f_97736_;
        return mouseX >= x && mouseX <= x + this.f_97726_
                && mouseY >= y && mouseY < y + (BATTERY_SLOT_Y - 12);
    }

    /**
     * Rebuilds the whole panel from menu state on every frame: background, mode and link frames,
     * reset box, range hint, slot frames and energy bar. It draws nothing if the menu is null.
     */
    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTicks, int mouseX, int mouseY) {
        if (f_97732_ == null) return;
        int x = f_97735_;
        int y = f_97736_;

        graphics.m_280509_(x, y, x + f_97726_, y + f_97727_, 0xF2161616);
        drawHazardBorder(graphics, x, y, f_97726_, f_97727_);

        // Clamped to 0–2 in the same way as AdvancedMonitorSignals.clampMode, so any mode value
        // picks one of the three button positions.
        int activeMode = Math.max(0, Math.min(2, f_97732_.getMode()));
        final int btnWidth = 47;
        int startX = x + 13;
        int highlightY = y + 18;
        boolean fiberLink = this.f_97732_.getLinkMode() == 1;
        // Under fiber link all three mode positions are greyed out with a dim frame, and no green
        // highlight is drawn.
        if (fiberLink) {
            for (int i = 0; i < 3; i++) {
                int bx = startX + i * 52;
                graphics.m_280509_(bx, highlightY, bx + btnWidth, highlightY + 16, 0xFF2A2A2A);
                drawButtonFrame(graphics, bx, highlightY, btnWidth, 16, 0xFF424242);
            }
        } else {
            int highlightX = startX + activeMode * 52;
            drawButtonFrame(graphics, highlightX, highlightY, btnWidth, 16, 0xFF4CAF50);
        }

        int linkMode = this.f_97732_.getLinkMode();
        int linkW = 72;
        int linkY = y + LINK_MODE_Y;
        if (linkMode == 0) {
            drawButtonFrame(graphics, startX, linkY, linkW, 16, 0xFF42A5F5);
        } else {
            drawButtonFrame(graphics, startX + 78, linkY, linkW, 16, 0xFF26A69A);
        }

        boolean linked = this.f_97732_.isLinked();
        int rx = resetX();
        int ry = resetY();
        // Bright red when linked, darker red during pressAnim, and grey when not linked; m_6375_
        // likewise only acts on reset when linked.
        int fill = linked ? (pressAnim > 0 ? 0xFF7F0000 : 0xFFB71C1C) : 0xFF4A4A4A;
        graphics.m_280509_(rx, ry, rx + RESET_W, ry + RESET_H, fill);
        drawHazardBorder(graphics, rx, ry, RESET_W, RESET_H);
        Component resetLabel = Component.m_237115_("gui.sbw_ew_addon.monitor.reset");
        int labelColor = linked ? 0xFFFFFFFF : 0xFF9E9E9E;
        graphics.m_280653_(this.f_96547_, resetLabel, rx + RESET_W / 2, ry + 6, labelColor);

        if (fiberLink) {
            Component locked = Component.m_237115_("gui.sbw_ew_addon.monitor.modes_locked_fiber");
            int hintW = this.f_96547_.m_92852_(locked);
            graphics.m_280614_(this.f_96547_, locked,
                    x + (this.f_97726_ - hintW) / 2, y + 60, 0xFF616161, false);
        } else {
            // The hint shows the light and disconnect distances of the active mode, cast to int.
            // For example, mode 1 shows 1050 and 1200.
            int cut = (int) AdvancedMonitorSignals.disconnectRange(activeMode);
            int light = (int) AdvancedMonitorSignals.lightInterference(activeMode);
            Component rangeHint = Component.m_237110_("gui.sbw_ew_addon.monitor.range_hint", light, cut);
            int hintW = this.f_96547_.m_92852_(rangeHint);
            graphics.m_280614_(this.f_96547_, rangeHint,
                    x + (this.f_97726_ - hintW) / 2, y + 60, 0xFF808080, false);
        }

        graphics.m_280653_(this.f_96547_, Component.m_237115_("gui.sbw_ew_addon.monitor.slot_battery"),
                x + 70, y + BATTERY_SLOT_Y - 11, 0xFF9E9E9E);
        graphics.m_280653_(this.f_96547_, Component.m_237115_("gui.sbw_ew_addon.monitor.slot_fiber"),
                x + 106, y + BATTERY_SLOT_Y - 11, 0xFF9E9E9E);
        // Frames at x 61 and 97 sit under the labels centred at 70 and 106, that is 9 px in, half
        // an 18 px frame.
        drawSlot(graphics, x + 61, y + BATTERY_SLOT_Y);
        drawSlot(graphics, x + 97, y + BATTERY_SLOT_Y);

        // Three rows of nine frames, then the nine-frame hotbar row, each frame 18 px from the
        // next, starting 7 px in.
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                drawSlot(graphics, x + 7 + col * 18, y + INV_SLOTS_Y + row * 18);
            }
        }
        for (int col = 0; col < 9; ++col) {
            drawSlot(graphics, x + 7 + col * 18, y + HOTBAR_Y);
        }

        int barX = x + 20;
        int barY = y + ENERGY_BAR_Y;
        int barWidth = 136;
        int barHeight = 5;
        graphics.m_280509_(barX, barY, barX + barWidth, barY + barHeight, 0xFF2A2A2A);
        // When this flag on the local player is set, the bar is drawn full in purple whatever the
        // stored energy.
        boolean creative = f_96541_ != null && f_96541_.f_91074_ != null && f_96541_.f_91074_.m_150110_().f_35937_;
        int energy = this.f_97732_.clientEnergy;
        int maxEnergy = this.f_97732_.clientMaxEnergy;
        if (creative) {
            graphics.m_280509_(barX, barY, barX + barWidth, barY + barHeight, 0xFFAB47BC);
        } else if (maxEnergy > 0) {
            double percent = (double) energy / maxEnergy;
            // The width is truncated. For example, 300 of 1000 gives 0.3, so 136 × 0.3 = 40.8
            // becomes 40 px, drawn yellow because 0.2 ≤ 0.3 < 0.5.
            int filledWidth = (int) (barWidth * percent);
            int color = percent < 0.2 ? 0xFFF44336 : percent < 0.5 ? 0xFFFFEB3B : 0xFF4CAF50;
            graphics.m_280509_(barX, barY, barX + filledWidth, barY + barHeight, color);
        }
    }

    /**
     * Draws a 1 px outline just outside the w×h rectangle, so it surrounds a button without
     * covering it.
     */
    private void drawButtonFrame(GuiGraphics g, int hx, int hy, int w, int h, int color) {
        g.m_280509_(hx - 1, hy - 1, hx + w + 1, hy, color);
        g.m_280509_(hx - 1, hy + h, hx + w + 1, hy + h + 1, color);
        g.m_280509_(hx - 1, hy - 1, hx, hy + h + 1, color);
        g.m_280509_(hx + w, hy - 1, hx + w + 1, hy + h + 1, color);
    }

    /**
     * Draws 3 px stripes along all four edges, alternating 6 px yellow and dark; Math.min clips
     * the last stripe to the box. For example, w 130 starts pairs at 0, 12, …, 120, and the last
     * pair gives yellow 120–126 and dark 126–130.
     */
    private void drawHazardBorder(GuiGraphics g, int x, int y, int w, int h) {
        final int stripe = 6;
        for (int i = 0; i < w; i += stripe * 2) {
            int x2 = Math.min(x + i + stripe, x + w);
            g.m_280509_(x + i, y, x2, y + 3, 0xFFFFEB3B);
            g.m_280509_(x + i + stripe, y, Math.min(x + i + stripe * 2, x + w), y + 3, 0xFF212121);
            g.m_280509_(x + i, y + h - 3, x2, y + h, 0xFFFFEB3B);
            g.m_280509_(x + i + stripe, y + h - 3, Math.min(x + i + stripe * 2, x + w), y + h, 0xFF212121);
        }
        for (int i = 0; i < h; i += stripe * 2) {
            int y2 = Math.min(y + i + stripe, y + h);
            g.m_280509_(x, y + i, x + 3, y2, 0xFFFFEB3B);
            g.m_280509_(x, y + i + stripe, x + 3, Math.min(y + i + stripe * 2, y + h), 0xFF212121);
            g.m_280509_(x + w - 3, y + i, x + w, y2, 0xFFFFEB3B);
            g.m_280509_(x + w - 3, y + i + stripe, x + w, Math.min(y + i + stripe * 2, y + h), 0xFF212121);
        }
    }

    /**
     * An 18 px square with darker top and left edges and lighter bottom and right edges, giving an
     * inset look.
     */
    private void drawSlot(GuiGraphics g, int x, int y) {
        g.m_280509_(x, y, x + 18, y + 18, 0xFF1B1B1B);
        g.m_280509_(x, y, x + 18, y + 1, 0xFF121212);
        g.m_280509_(x, y, x + 1, y + 18, 0xFF121212);
        g.m_280509_(x + 17, y, x + 18, y + 18, 0xFF2D2D2D);
        g.m_280509_(x, y + 17, x + 18, y + 18, 0xFF2D2D2D);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(f_96547_, this.f_96539_, this.f_97728_, this.f_97729_, 0xFFE0E0E0, false);
        graphics.m_280614_(f_96547_, this.f_169604_, this.f_97730_, this.f_97731_, 0xFFE0E0E0, false);
        int energy = this.f_97732_.clientEnergy;
        int maxEnergy = this.f_97732_.clientMaxEnergy;
        boolean creative = f_96541_ != null && f_96541_.f_91074_ != null && f_96541_.f_91074_.m_150110_().f_35937_;
        Component energyText;
        int energyColor;
        // Checked in the same order as the bar: creative first, then no capacity, then a readout
        // with digit grouping from the default locale, e.g. 12,500 / 50,000 FE.
        if (creative) {
            energyText = Component.m_237115_("hud.sbw_ew_addon.monitor.energy_infinite");
            energyColor = 0xFFE1BEE7;
        } else if (maxEnergy <= 0) {
            energyText = Component.m_237115_("gui.sbw_ew_addon.energy.no_battery");
            energyColor = 0xFFA0A0A0;
        } else {
            energyText = Component.m_237113_(String.format("%,d", energy) + " / " + String.format("%,d", maxEnergy) + " FE");
            energyColor = 0xFFA0A0A0;
        }
        int textWidth = this.f_96547_.m_92852_(energyText);
        graphics.m_280614_(f_96547_, energyText, (this.f_97726_ - textWidth) / 2, ENERGY_TEXT_Y, energyColor, false);
    }
}
