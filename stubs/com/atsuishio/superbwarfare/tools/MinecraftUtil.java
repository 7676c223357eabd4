// Stand-in for SuperbWarfare 0.8.9: com.atsuishio.superbwarfare.tools.MinecraftUtil (client to server packets).
package com.atsuishio.superbwarfare.tools;

import com.atsuishio.superbwarfare.Mod;

public class MinecraftUtil {
    public static void sendPacketToServer(Object message) {
        Mod.PACKET_HANDLER.sendToServer(message);
    }
}
