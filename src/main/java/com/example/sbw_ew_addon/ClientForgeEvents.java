/*
 * Client-side Forge-bus handlers that treat holding either Alt key as a modifier. Alt plus
 * right-click on a jammer or radio block, or with an addon GUI item in hand, asks the server to
 * open the matching screen and cancels the normal interaction. Alt keeps counting as held for an
 * 8-tick grace window, and the effective state is sent to the server only when it changes. One 250
 * ms throttle covers all GUI opens and is cleared whenever a screen closes. Each client tick also
 * relays flare key presses and, while an advanced monitor is active, sends the pilot's movement
 * keys and look change.
 */
package com.example.sbw_ew_addon;

import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.tools.EntityFindUtil;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "sbw_ew_addon", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class ClientForgeEvents {

    /**
     * Ticks that Alt still counts as held after release. Each detected press sets it to 8, and
     * onClientTick lowers it by one per tick.
     */
    private static int altGraceTicks = 0;
    /**
     * The last Alt state sent to the server, so onClientTick sends only on a change.
     */
    private static boolean lastAltSynced = false;
    /**
     * Time of the last accepted GUI open in milliseconds. A value of 0 lets the next request
     * through at once.
     */
    private static long lastGuiOpenMs = 0L;
    private static boolean hadScreenLastTick = false;
    /**
     * Whether FPV was active on the previous tick. A change from false to true makes
     * sendFpvMovement reset the stored rotations.
     */
    private static boolean fpvLastTick = false;
    /**
     * Player rotations from the previous FPV tick, subtracted from the current ones to get the
     * look change for each tick.
     */
    private static float lastYRot, lastXRot;

    @SubscribeEvent
    public static void hideFpvGhostPlayer(RenderPlayerEvent.Pre event) {
        if (AdvancedDroneChunkLoader.isFpvParkedGhost(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        int key = event.getKey();
        // A key event for either Alt refreshes the grace window only if readAltKeys confirms that
        // Alt is down.
        if ((key == GLFW.GLFW_KEY_LEFT_ALT || key == GLFW.GLFW_KEY_RIGHT_ALT) && readAltKeys()) {
            altGraceTicks = 8;
        }
    }

    /**
     * HIGHEST priority lets this handler cancel the click before lower-priority listeners act on
     * it.
     */
    @SubscribeEvent(priority = net.minecraftforge.eventbus.api.EventPriority.HIGHEST)
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        if (event.getAction() != GLFW.GLFW_PRESS || event.getButton() != GLFW.GLFW_MOUSE_BUTTON_RIGHT) return;

        Minecraft mc = Minecraft.m_91087_();
        // Requires a player and a level to be present and no screen to be open.
        if (mc.f_91074_ == null || mc.f_91080_ != null || mc.f_91073_ == null) return;
        if (!isAltDownNow()) return;
        // Alt down is sent on every such click even if unchanged. lastAltSynced becomes true, so
        // the tick handler does not send it again.
        syncAltToServer(true);

        // A jammer or radio block under the crosshair takes precedence over any held item.
        if (mc.f_91077_ instanceof BlockHitResult bhr && mc.f_91077_.m_6662_() == HitResult.Type.BLOCK) {
            BlockPos pos = bhr.m_82425_();
            BlockState state = mc.f_91073_.m_8055_(pos);
            if (state.m_60734_() instanceof JammerBlock) {
                if (tryConsumeGuiOpen()) {
                    SbwEwAddon.CHANNEL.sendToServer(new OpenJammerGuiPacket(pos));
                }
                // The click is cancelled even when the throttle refused the open, so a quick
                // second click does not fall through to normal use.
                event.setCanceled(true);
                return;
            }
            if (state.m_60734_() instanceof RadioBlock) {
                if (!VoiceIntegrationManager.isRadioEnabled()) {
                    VoiceIntegrationManager.showVoiceChatWarning(mc.f_91074_);
                } else if (tryConsumeGuiOpen()) {
                    SbwEwAddon.CHANNEL.sendToServer(new OpenRadioGuiPacket(pos));
                }
                event.setCanceled(true);
                return;
            }
        }

        // The main hand is checked first, and the off hand is used only when the main-hand item is
        // not an addon GUI item.
        InteractionHand hand = InteractionHand.MAIN_HAND;
        ItemStack stack = mc.f_91074_.m_21205_();
        if (!EwAltGui.isEwGuiItem(stack.m_41720_())) {
            stack = mc.f_91074_.m_21206_();
            hand = InteractionHand.OFF_HAND;
        }
        if (!EwAltGui.isEwGuiItem(stack.m_41720_())) return;

        if (tryConsumeGuiOpen()) {
            sendOpenItemGui(stack, hand);
        }
        event.setCanceled(true);
    }

    /**
     * Receives cancelled events too, so an Alt interaction with an addon block or item is marked
     * SUCCESS and cancelled here; only onMouseButton sends the open request.
     */
    @SubscribeEvent(priority = net.minecraftforge.eventbus.api.EventPriority.HIGHEST, receiveCanceled = true)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!event.getLevel().f_46443_) return;
        if (!isAltDownNow()) return;
        syncAltToServer(true);

        ItemStack stack = event.getItemStack();
        BlockPos pos = event.getPos();
        BlockState state = event.getLevel().m_8055_(pos);

        boolean ours = state.m_60734_() instanceof JammerBlock
                || state.m_60734_() instanceof RadioBlock
                || EwAltGui.isEwGuiItem(stack.m_41720_());
        if (ours) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }

    /**
     * With Alt held, this mirrors onRightClickBlock for items. Without Alt, an advanced monitor
     * whose LinkCooldown is positive has its use cancelled with FAIL.
     */
    @SubscribeEvent(priority = net.minecraftforge.eventbus.api.EventPriority.HIGHEST, receiveCanceled = true)
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getLevel().f_46443_ && isAltDownNow()) {
            syncAltToServer(true);
            ItemStack stack = event.getItemStack();
            if (EwAltGui.isEwGuiItem(stack.m_41720_())) {
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
            }
            return;
        }

        ItemStack stack = event.getItemStack();
        if (stack.m_41720_() instanceof AdvancedMonitorItem) {
            CompoundTag data = stack.m_41784_();
            if (data.m_128451_("LinkCooldown") > 0) {
                event.setCancellationResult(InteractionResult.FAIL);
                event.setCanceled(true);
            }
        }
    }

    /**
     * Picks the open packet by item class and passes the hand, so the server knows which stack to
     * use. A radio is refused with a warning while voice integration is disabled, and an item
     * matching no branch sends nothing.
     */
    private static void sendOpenItemGui(ItemStack stack, InteractionHand hand) {
        if (stack.m_41720_() instanceof JammerItem || stack.m_41720_() instanceof PortableJammerItem) {
            SbwEwAddon.CHANNEL.sendToServer(new OpenJammerGuiPacket(hand));
        } else if (stack.m_41720_() instanceof RadioItem) {
            if (!VoiceIntegrationManager.isRadioEnabled()) {
                Minecraft mc = Minecraft.m_91087_();
                if (mc.f_91074_ != null) {
                    VoiceIntegrationManager.showVoiceChatWarning(mc.f_91074_);
                }
            } else {
                SbwEwAddon.CHANNEL.sendToServer(new OpenRadioGuiPacket(hand));
            }
        } else if (stack.m_41720_() instanceof AdvancedMonitorItem) {
            SbwEwAddon.CHANNEL.sendToServer(new OpenAdvancedMonitorGuiPacket(hand));
        } else if (stack.m_41720_() instanceof EmpGunItem) {
            SbwEwAddon.CHANNEL.sendToServer(new OpenEmpGunGuiPacket(hand));
        } else if (stack.m_41720_() instanceof DroneInterceptorItem) {
            SbwEwAddon.CHANNEL.sendToServer(new OpenDroneInterceptorGuiPacket(hand));
        }
    }

    /**
     * Unlike readAltKeys, a live press here also refreshes the 8-tick grace, and a recent release
     * still counts as down.
     */
    private static boolean isAltDownNow() {
        if (readAltKeys()) {
            altGraceTicks = 8;
            return true;
        }
        return altGraceTicks > 0;
    }

    /**
     * Accepts at most one open per 250 ms. For example, clicks at 1000 and 1200 ms return true
     * then false, and a click at 1300 passes because 1300 − 1000 = 300.
     */
    private static boolean tryConsumeGuiOpen() {
        long now = System.currentTimeMillis();
        if (now - lastGuiOpenMs < 250L) return false;
        lastGuiOpenMs = now;
        return true;
    }

    /**
     * Polls the current state of both Alt keys on the game window, independent of key events.
     */
    private static boolean readAltKeys() {
        long window = Minecraft.m_91087_().m_91268_().m_85439_();
        return InputConstants.m_84830_(window, GLFW.GLFW_KEY_LEFT_ALT)
                || InputConstants.m_84830_(window, GLFW.GLFW_KEY_RIGHT_ALT);
    }

    /**
     * Records what was sent so that the change detection in onClientTick stays in step.
     */
    private static void syncAltToServer(boolean down) {
        SbwEwAddon.CHANNEL.sendToServer(new UpdateAltStatePacket(down));
        lastAltSynced = down;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // The handler runs once per tick, in the END phase.
        if (event.phase != TickEvent.Phase.END) return;

        AdvancedMonitorItem.clientTickFpvCameraWatchdog();

        Minecraft mc = Minecraft.m_91087_();
        // With no player, grace and screen tracking are reset, and an Alt-down state the server
        // still holds is cleared.
        if (mc.f_91074_ == null) {
            altGraceTicks = 0;
            hadScreenLastTick = false;
            if (lastAltSynced) {
                SbwEwAddon.CHANNEL.sendToServer(new UpdateAltStatePacket(false));
                lastAltSynced = false;
            }
            return;
        }

        boolean hasScreen = mc.f_91080_ != null;
        // On the tick a screen closes, the open throttle is cleared so a new GUI can open at once,
        // and Alt grace is raised to at least 4 ticks. Engine sounds are also re-armed for the
        // linked drone and for an observed AdvancedDroneEntity.
        if (hadScreenLastTick && !hasScreen) {
            lastGuiOpenMs = 0L;
            altGraceTicks = Math.max(altGraceTicks, 4);
            // Re-arm engine sounds after leaving a screen.
            net.minecraft.world.item.ItemStack mon = AdvancedDroneChunkLoader.findActiveAdvancedMonitor(mc.f_91074_);
            if (!mon.m_41619_()) {
                AdvancedMonitorItem.armEngineBuzzForLinked(mc.f_91074_.m_9236_(), mon.m_41784_());
            }
            net.minecraft.world.item.ItemStack interceptor = DroneInterceptorItem.findActive(mc.f_91074_);
            if (!interceptor.m_41619_()) {
                CompoundTag itag = interceptor.m_41784_();
                com.atsuishio.superbwarfare.entity.vehicle.DroneEntity observed =
                        com.atsuishio.superbwarfare.tools.EntityFindUtil.findDrone(
                                mc.f_91074_.m_9236_(), itag.m_128461_("ObservedDrone"));
                if (observed instanceof AdvancedDroneEntity afd) {
                    afd.requestClientEngineSoundRestart();
                }
            }
        }
        hadScreenLastTick = hasScreen;

        // After Alt is released with grace at 8, the release tick takes it to 7. Effective stays
        // true until grace reaches 0 on the eighth tick, and false is sent then.
        boolean altDown = readAltKeys();
        if (altDown) {
            altGraceTicks = 8;
        } else if (altGraceTicks > 0) {
            altGraceTicks--;
        }
        boolean effective = altDown || altGraceTicks > 0;
        if (effective != lastAltSynced) {
            SbwEwAddon.CHANNEL.sendToServer(new UpdateAltStatePacket(effective));
            lastAltSynced = effective;
        }

        // Drains every queued flare key press. A press is used up without effect while a screen is
        // open, when the monitor is not both Using and Linked, or when the linked drone is not an
        // AdvancedDroneEntity.
        while (ClientModEvents.RELEASE_FLARES.m_90859_()) {
            if (mc.f_91080_ != null) continue;
            var stack = AdvancedDroneChunkLoader.findActiveAdvancedMonitor(mc.f_91074_);
            if (stack.m_41619_()) continue;
            var data = stack.m_41784_();
            if (!data.m_128471_("Using") || !data.m_128471_("Linked")) continue;
            DroneEntity linked = com.atsuishio.superbwarfare.tools.EntityFindUtil
                    .findDrone(mc.f_91074_.m_9236_(), data.m_128461_("LinkedDrone"));
            if (linked instanceof AdvancedDroneEntity) {
                SbwEwAddon.CHANNEL.sendToServer(new ReleaseFlaresPacket());
            }
        }

        // Movement is sent every tick while a monitor is active, even with no keys held, so the
        // drone also receives zero input.
        boolean fpv = !AdvancedDroneChunkLoader.findActiveAdvancedMonitor(mc.f_91074_).m_41619_();
        if (fpv) sendFpvMovement(mc, !fpvLastTick);
        fpvLastTick = fpv;
    }

    /** While flying FPV: the pilot's movement keys (bits as DroneEntity.processInput) and mouse turn since last tick. */
    private static void sendFpvMovement(Minecraft mc, boolean first) {
        // On the first FPV tick the stored rotations are set to the current ones, so the first
        // packet carries no look change instead of the whole turn since the last session.
        float yRot = mc.f_91074_.m_146908_(), xRot = mc.f_91074_.m_146909_();
        if (first) {
            lastYRot = yRot;
            lastXRot = xRot;
        }
        // Array order fixes the bit numbers: the mapping at index i sets bit 1 << i, matching the
        // six bits the drone reads.
        KeyMapping[] bits = {mc.f_91066_.f_92086_, mc.f_91066_.f_92088_, mc.f_91066_.f_92085_, mc.f_91066_.f_92087_,
                mc.f_91066_.f_92089_, mc.f_91066_.f_92090_};
        short keys = 0;
        for (int i = 0; i < bits.length; i++) {
            // While a screen is open, every key bit stays clear.
            if (mc.f_91080_ == null && bits[i].m_90857_()) keys |= (short) (1 << i);
        }
        // The yaw difference is passed through Mth.m_14177_, and the pitch difference is sent
        // unchanged.
        SbwEwAddon.CHANNEL.sendToServer(new AdvancedVehicleMovementPacket(keys, Mth.m_14177_(yRot - lastYRot), xRot - lastXRot));
        lastYRot = yRot;
        lastXRot = xRot;
    }
}
