package com.example.sbw_ew_addon;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

/**
 * Alt + right-click opens the EW item GUIs; the server learns the Alt state from UpdateAltStatePacket.
 */
public final class EwAltGui {
    private EwAltGui() {
    }

    public static boolean isAltDown(Player player) {
        return player != null && player.getPersistentData().m_128471_("AltDown");
    }

    public static boolean isEwGuiItem(Item item) {
        return item instanceof JammerItem || item instanceof PortableJammerItem || item instanceof RadioItem
                || item instanceof AdvancedMonitorItem || item instanceof EmpGunItem || item instanceof DroneInterceptorItem;
    }
}
