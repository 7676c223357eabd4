// Stand-in for SuperbWarfare 0.8.9: com.atsuishio.superbwarfare.tools.VectorToolKt (world point to GUI coordinates from the local player's view).
package com.atsuishio.superbwarfare.tools;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class VectorToolKt {
    public static boolean canSee(Vec3 pos) {
        Player p = Minecraft.m_91087_().f_91074_;
        return p != null && p.m_20154_().m_82526_(pos.m_82546_(p.m_146892_())) > 0;
    }

    public static Vec3 worldToScreen(Vec3 pos) {
        Minecraft mc = Minecraft.m_91087_();
        Player p = mc.f_91074_;
        if (p == null) return null;
        Vec3 r = pos.m_82546_(p.m_146892_()), f = p.m_20154_();
        double yaw = Math.toRadians(p.m_146908_()), depth = r.m_82526_(f);
        if (depth <= 0) return null;
        Vec3 right = new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw)), up = right.m_82537_(f);
        Window w = mc.m_91268_();
        double t = Math.tan(Math.toRadians(mc.f_91066_.m_231837_().m_231551_()) / 2) * depth;
        double x = r.m_82526_(right) / (t * w.m_85445_() / w.m_85446_()), y = r.m_82526_(up) / t;
        return new Vec3(w.m_85445_() / 2.0 * (1 + x), w.m_85446_() / 2.0 * (1 - y), depth);
    }
}
