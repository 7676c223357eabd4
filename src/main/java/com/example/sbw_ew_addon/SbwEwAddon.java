/*
 * Mod entry class: declares deferred registers for blocks, items, block entities, entity types and
 * menus, fills them through static RegistryObject fields, and attaches them, with
 * ModSounds.SOUNDS, to the mod event bus in its constructor. A static block registers the network
 * packets on one channel at class load, numbering them in order. Two static FPV helpers put a
 * parked pilot's body back and decide whether a drone link may be claimed, and three nested
 * subscriber classes hook setup, attribute, player, level and client rendering events.
 */
package com.example.sbw_ew_addon;

import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;

import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(SbwEwAddon.MODID)
public class SbwEwAddon {
    public static final String MODID = "sbw_ew_addon";

    /**
     * The channel accepts a peer only when its version string equals this one, on both client and
     * server, so a mismatch refuses the connection.
     */
    private static final String PROTOCOL = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(MODID, "main"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    /**
     * Each register only adds the entries below to the game once the constructor attaches it to
     * the mod bus; calling get() on an entry before that fails.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, MODID);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MODID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, MODID);
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MODID);
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, MODID);

    /* ================= Blocks ================= */

    public static final RegistryObject<Block> JAMMER = BLOCKS.register("jammer", () -> new JammerBlock(blockProps()));
    /**
     * Shares one block entity type with the jammer block, see JAMMER_BE.
     */
    public static final RegistryObject<Block> MINI_JAMMER = BLOCKS.register("mini_jammer", () -> new MiniJammerBlock(blockProps()));
    public static final RegistryObject<Block> RADIO = BLOCKS.register("radio", () -> new RadioBlock(blockProps()));

    /* ================= Items ================= */

    public static final RegistryObject<Item> JAMMER_ITEM = ITEMS.register("jammer", () -> new JammerItem(JAMMER.get(), single()));
    /**
     * Block items read their block inside the supplier, so the block entries are only resolved
     * when the item suppliers run.
     */
    public static final RegistryObject<Item> PORTABLE_JAMMER = ITEMS.register("portable_jammer", () -> new PortableJammerItem(MINI_JAMMER.get(), single()));
    public static final RegistryObject<Item> RADIO_ITEM = ITEMS.register("radio", () -> new RadioItem(RADIO.get(), single()));
    public static final RegistryObject<Item> ADVANCED_MONITOR = ITEMS.register("advanced_monitor", AdvancedMonitorItem::new);
    public static final RegistryObject<Item> ADVANCED_DRONE_ITEM = ITEMS.register("advanced_drone", () -> new AdvancedDroneItem(new Item.Properties()));
    public static final RegistryObject<Item> FIBER_OPTIC_CABLE = ITEMS.register("fiber_optic_cable", () -> new FiberOpticCableItem(new Item.Properties()));
    public static final RegistryObject<Item> DRONE_INTERCEPTOR = ITEMS.register("drone_interceptor", () -> new DroneInterceptorItem(single()));
    public static final RegistryObject<Item> EMP_GUN = ITEMS.register("emp_gun", () -> new EmpGunItem(single()));
    public static final RegistryObject<Item> EW_IGLA = ITEMS.register("ew_igla", EwIglaItem::new);
    public static final RegistryObject<Item> EW_JAVELIN = ITEMS.register("ew_javelin", EwJavelinItem::new);
    /**
     * Plain items with no behaviour of their own; ManeuveringAaMissile checks the selected ammo
     * stack against MANEUVERING_AA_MISSILE.
     */
    public static final RegistryObject<Item> DESTRUCTIVE_ROCKET = ITEMS.register("destructive_rocket", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> MANEUVERING_AA_MISSILE = ITEMS.register("maneuvering_aa_missile", () -> new Item(new Item.Properties()));

    /* ================= Block entities ================= */

    public static final RegistryObject<BlockEntityType<JammerBlockEntity>> JAMMER_BE = BLOCK_ENTITIES.register("jammer",
            () -> BlockEntityType.Builder.m_155273_(JammerBlockEntity::new, JAMMER.get(), MINI_JAMMER.get()).m_58966_(null));
    /**
     * One type per set of blocks: the jammer type above covers both jammer blocks, this one only
     * the radio block.
     */
    public static final RegistryObject<BlockEntityType<RadioBlockEntity>> RADIO_BE = BLOCK_ENTITIES.register("radio",
            () -> BlockEntityType.Builder.m_155273_(RadioBlockEntity::new, RADIO.get()).m_58966_(null));

    /* ================= Entities ================= */

    public static final RegistryObject<EntityType<AdvancedDroneEntity>> ADVANCED_DRONE = ENTITIES.register("advanced_drone",
            () -> EntityType.Builder.<AdvancedDroneEntity>m_20704_(AdvancedDroneEntity::new, MobCategory.MISC).m_20699_(0.6F, 0.2F).m_20712_("advanced_drone"));
    public static final RegistryObject<EntityType<HeatFlareEntity>> HEAT_FLARE = ENTITIES.register("heat_flare",
            () -> EntityType.Builder.<HeatFlareEntity>m_20704_(HeatFlareEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20712_("heat_flare"));
    public static final RegistryObject<EntityType<PilotDecoyEntity>> PILOT_DECOY = ENTITIES.register("pilot_decoy",
            () -> EntityType.Builder.<PilotDecoyEntity>m_20704_(PilotDecoyEntity::new, MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20712_("pilot_decoy"));
    /**
     * ClientEvents gives this type a NoopRenderer, so nothing is drawn for it.
     */
    public static final RegistryObject<EntityType<IglaGunShieldEntity>> IGLA_GUN_SHIELD = ENTITIES.register("igla_gun_shield",
            () -> EntityType.Builder.<IglaGunShieldEntity>m_20704_(IglaGunShieldEntity::new, MobCategory.MISC).m_20699_(0.8F, 0.8F).m_20712_("igla_gun_shield"));
    public static final RegistryObject<EntityType<DroneChunkAnchorEntity>> DRONE_CHUNK_ANCHOR = ENTITIES.register("drone_chunk_anchor",
            () -> EntityType.Builder.<DroneChunkAnchorEntity>m_20704_(DroneChunkAnchorEntity::new, MobCategory.MISC).m_20699_(0.1F, 0.1F).m_20712_("drone_chunk_anchor"));

    /* ================= Menus ================= */

    public static final RegistryObject<MenuType<JammerMenu>> JAMMER_MENU = MENUS.register("jammer", () -> IForgeMenuType.create(JammerMenu::new));
    public static final RegistryObject<MenuType<RadioMenu>> RADIO_MENU = MENUS.register("radio", () -> IForgeMenuType.create(RadioMenu::new));
    /**
     * Each menu type has a screen bound in ClientEvents.clientSetup; IForgeMenuType.create lets
     * the client menu read the extra buffer written when the server opens it, where
     * OpenEmpGunGuiPacket writes the hand.
     */
    public static final RegistryObject<MenuType<EmpGunMenu>> EMP_GUN_MENU = MENUS.register("emp_gun", () -> IForgeMenuType.create(EmpGunMenu::new));
    public static final RegistryObject<MenuType<AdvancedMonitorMenu>> ADVANCED_MONITOR_MENU = MENUS.register("advanced_monitor",
            () -> IForgeMenuType.create(AdvancedMonitorMenu::new));

    /* ================= Packets ================= */

    private static int packetId = 0;

    static {
        // Ids come from packetId in this order, so both sides must register the same list in the
        // same order; inserting a packet shifts the id of each later one.
        packet(OpenJammerGuiPacket.class, OpenJammerGuiPacket::encode, OpenJammerGuiPacket::decode, OpenJammerGuiPacket::handle);
        packet(OpenRadioGuiPacket.class, OpenRadioGuiPacket::encode, OpenRadioGuiPacket::decode, OpenRadioGuiPacket::handle);
        packet(RadioTunePacket.class, RadioTunePacket::encode, RadioTunePacket::decode, RadioTunePacket::handle);
        packet(RadioVoiceHudPacket.class, RadioVoiceHudPacket::encode, RadioVoiceHudPacket::decode, RadioVoiceHudPacket::handle);
        packet(UpdateAltStatePacket.class, UpdateAltStatePacket::encode, UpdateAltStatePacket::decode, UpdateAltStatePacket::handle);
        packet(AdvancedVehicleMovementPacket.class, AdvancedVehicleMovementPacket::encode, AdvancedVehicleMovementPacket::decode,
                AdvancedVehicleMovementPacket::handle);
        packet(OpenAdvancedMonitorGuiPacket.class, OpenAdvancedMonitorGuiPacket::encode, OpenAdvancedMonitorGuiPacket::decode,
                OpenAdvancedMonitorGuiPacket::handle);
        packet(OpenEmpGunGuiPacket.class, OpenEmpGunGuiPacket::encode, OpenEmpGunGuiPacket::decode, OpenEmpGunGuiPacket::handle);
        packet(OpenDroneInterceptorGuiPacket.class, OpenDroneInterceptorGuiPacket::encode, OpenDroneInterceptorGuiPacket::decode,
                OpenDroneInterceptorGuiPacket::handle);
        packet(ReleaseFlaresPacket.class, ReleaseFlaresPacket::encode, ReleaseFlaresPacket::decode, ReleaseFlaresPacket::handle);
        packet(FlareReleaseSoundPacket.class, FlareReleaseSoundPacket::encode, FlareReleaseSoundPacket::decode, FlareReleaseSoundPacket::handle);
        packet(FpvThreatHudPacket.class, FpvThreatHudPacket::encode, FpvThreatHudPacket::decode, FpvThreatHudPacket::handle);
        packet(FpvChunkCenterPacket.class, FpvChunkCenterPacket::encode, FpvChunkCenterPacket::decode, FpvChunkCenterPacket::handle);
        packet(FpvGhostSyncPacket.class, FpvGhostSyncPacket::encode, FpvGhostSyncPacket::decode, FpvGhostSyncPacket::handle);
        // AdvancedMonitorItem broadcasts this packet every fourth player tick during a fiber link
        // and once more when the cable state is cleared.
        packet(FiberCableSyncPacket.class, FiberCableSyncPacket::encode, FiberCableSyncPacket::decode, FiberCableSyncPacket::handle);
        packet(EmpBeamPacket.class, EmpBeamPacket::encode, EmpBeamPacket::decode, EmpBeamPacket::handle);
        packet(DestructiveRocketFxPacket.class, DestructiveRocketFxPacket::encode, DestructiveRocketFxPacket::decode,
                DestructiveRocketFxPacket::handle);
    }

    /**
     * Registers one packet under the next id; called only from the static block, which runs once
     * at class load.
     */
    private static <T> void packet(Class<T> type, BiConsumer<T, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, T> decoder,
                                   BiConsumer<T, Supplier<NetworkEvent.Context>> handler) {
        CHANNEL.registerMessage(packetId++, type, encoder, decoder, handler);
    }

    /**
     * Runs once when the mod loads; a deferred register that is not attached here never adds its
     * entries.
     */
    public SbwEwAddon() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        ModSounds.SOUNDS.register(bus);
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
        ENTITIES.register(bus);
        MENUS.register(bus);
    }

    /**
     * Properties shared by all three blocks, so a change here changes each of them.
     */
    private static BlockBehaviour.Properties blockProps() {
        return BlockBehaviour.Properties.m_284310_().m_60978_(1.5F).m_60955_();
    }

    /**
     * Properties shared by the jammer, portable jammer, radio, interceptor and EMP gun items.
     */
    private static Item.Properties single() {
        return new Item.Properties().m_41487_(1);
    }

    /* ================= FPV helpers ================= */

    /** Last step of AdvancedDroneChunkLoader.endFpvPark: puts the pilot back at the stored body and forgets it. */
    public static void restorePilotBody(ServerPlayer player, CompoundTag tag) {
        // With no PilotBodyX stored there is nothing to restore: the player is not moved and the
        // tags stay as they are.
        if (player == null || tag == null || !tag.m_128441_("PilotBodyX")) return;
        double x = tag.m_128459_("PilotBodyX");
        double y = tag.m_128459_("PilotBodyY");
        double z = tag.m_128459_("PilotBodyZ");
        // A missing rotation falls back to the player's current one, and a non-finite one becomes
        // 0 below, so a bad angle never reaches the move.
        float yRot = tag.m_128441_("PilotBodyYRot") ? tag.m_128457_("PilotBodyYRot") : player.m_146908_();
        float xRot = tag.m_128441_("PilotBodyXRot") ? tag.m_128457_("PilotBodyXRot") : player.m_146909_();
        if (!Float.isFinite(yRot)) yRot = 0F;
        if (!Float.isFinite(xRot)) xRot = 0F;
        // The body is applied only when all three coordinates are finite and x and z lie within
        // 30,000,000 of 0; otherwise the player stays put, yet the stored tags are still removed
        // below, so a broken body is not retried.
        if (Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z)
                && Math.abs(x) < 30_000_000 && Math.abs(z) < 30_000_000) {
            // Position and rotation go through several calls in a row, velocity is set to zero,
            // and the same five values are passed on through f_8906_ when it is present.
            player.m_19890_(x, y, z, yRot, xRot);
            player.m_6034_(x, y, z);
            player.m_20256_(Vec3.f_82478_);
            player.f_19789_ = 0F;
            player.m_6210_();
            if (player.f_8906_ != null) player.f_8906_.m_9774_(x, y, z, yRot, xRot);
            // A throw from the last call on the level is swallowed so the tag removal below always
            // runs.
            try {
                player.m_284548_().m_7726_().m_8385_(player);
            } catch (Throwable ignored) {
            }
        }
        // Tags go even when the move was skipped, so a second call does nothing.
        tag.m_128473_("PilotBodyX");
        tag.m_128473_("PilotBodyY");
        tag.m_128473_("PilotBodyZ");
        tag.m_128473_("PilotBodyYRot");
        tag.m_128473_("PilotBodyXRot");
    }

    /** A drone can be linked when it is free, already ours, or its controller no longer holds a monitor linked to it. */
    public static boolean canClaimDroneLink(Player player, DroneEntity drone) {
        String controller = drone.m_20088_().m_135370_(DroneEntity.CONTROLLER);
        // An unlinked drone, an empty or placeholder controller ("none", "undefined"), or the
        // caller's own id string allows the claim at once.
        if (!drone.m_20088_().m_135370_(DroneEntity.LINKED) || controller == null || controller.isEmpty()
                || controller.equals("none") || controller.equals("undefined") || controller.equals(player.m_20149_())) {
            return true;
        }
        // Otherwise the old controller is looked up by UUID; the claim is allowed when that player
        // is not found, is dead, or holds no linked monitor for this drone. Example: the old pilot
        // logged out, the lookup gives null, so the new player may link.
        try {
            UUID id = UUID.fromString(controller);
            // the controller may be in another dimension than the drone
            Player old = drone.m_20194_() != null ? drone.m_20194_().m_6846_().m_11259_(id) : drone.m_9236_().m_46003_(id);
            return old == null || !old.m_6084_() || !AdvancedDroneChunkLoader.playerHoldsLinkedMonitorFor(old, drone.m_20149_());
        } catch (IllegalArgumentException e) {
            return true;
        }
    }

    /* ================= Events ================= */

    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class ModEvents {
        private ModEvents() {
        }

        @SubscribeEvent
        public static void commonSetup(FMLCommonSetupEvent event) {
            // Runs once in common setup, on both client and server.
            VoiceIntegrationManager.init();
        }

        @SubscribeEvent
        public static void attributes(EntityAttributeCreationEvent event) {
            // Base living-entity attributes, registered for PILOT_DECOY only; no other entity type
            // here gets any.
            event.put(PILOT_DECOY.get(), LivingEntity.m_21183_().m_22265_());
        }
    }

    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class ForgeEvents {
        private ForgeEvents() {
        }

        @SubscribeEvent
        public static void playerTick(TickEvent.PlayerTickEvent event) {
            // Acts once per tick at the END phase and for server players only; client players are
            // skipped.
            if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer sp)) return;
            IglaGunShieldTracker.tickPlayer(sp);
            // The interceptor observer runs only when findActive returns a non-empty stack.
            ItemStack interceptor = DroneInterceptorItem.findActive(sp);
            if (!interceptor.m_41619_()) DroneInterceptorItem.tickObserver(sp, interceptor);
            RadioVoiceHud.pulseLink(sp);
        }

        @SubscribeEvent
        public static void loggedIn(PlayerEvent.PlayerLoggedInEvent event) {
            // Clears the stored Alt flag at login, so a flag left from a past session does not
            // make AdvancedMonitorItem's right-click and the EW GUIs act as if Alt were held.
            event.getEntity().getPersistentData().m_128473_("AltDown");
        }

        @SubscribeEvent
        public static void loggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
            // Server players have their FPV clones removed first; voice and radio HUD state is
            // then cleared by UUID for any player.
            if (event.getEntity() instanceof ServerPlayer sp) AdvancedDroneChunkLoader.forceCleanupPlayerClones(sp);
            UUID id = event.getEntity().m_20148_();
            VoiceIntegrationManager.onPlayerDisconnect(id);
            RadioVoiceHud.clear(id);
        }

        @SubscribeEvent
        public static void died(LivingDeathEvent event) {
            // A dying server player's FPV state goes through discardFpvStateWithoutRestore, not
            // the body-restoring path of restorePilotBody.
            if (event.getEntity() instanceof ServerPlayer sp) AdvancedDroneChunkLoader.discardFpvStateWithoutRestore(sp);
        }

        @SubscribeEvent
        public static void levelUnload(LevelEvent.Unload event) {
            // Only server-side levels clear their dimension's entries from PoweredRadioRegistry
            // when unloaded.
            if (event.getLevel() instanceof Level level && !level.f_46443_) PoweredRadioRegistry.clearDimension(level.m_46472_());
        }
    }

    /**
     * Subscribed only on the client dist, so the screen, renderer and overlay classes named here
     * are not loaded on a dedicated server.
     */
    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ClientEvents {
        private ClientEvents() {
        }

        @SubscribeEvent
        public static void clientSetup(FMLClientSetupEvent event) {
            // Screen binding is queued with enqueueWork instead of running inside the setup event
            // itself.
            event.enqueueWork(() -> {
                MenuScreens.m_96206_(JAMMER_MENU.get(), JammerScreen::new);
                MenuScreens.m_96206_(RADIO_MENU.get(), RadioScreen::new);
                MenuScreens.m_96206_(ADVANCED_MONITOR_MENU.get(), AdvancedMonitorScreen::new);
                MenuScreens.m_96206_(EMP_GUN_MENU.get(), EmpGunScreen::new);
            });
        }

        @SubscribeEvent
        public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(ADVANCED_DRONE.get(), AdvancedDroneRenderer::new);
            event.registerEntityRenderer(HEAT_FLARE.get(), HeatFlareRenderer::new);
            event.registerEntityRenderer(PILOT_DECOY.get(), PilotDecoyRenderer::new);
            event.registerEntityRenderer(IGLA_GUN_SHIELD.get(), NoopRenderer::new);
            event.registerEntityRenderer(DRONE_CHUNK_ANCHOR.get(), DroneChunkAnchorRenderer::new);
        }

        @SubscribeEvent
        public static void overlays(RegisterGuiOverlaysEvent event) {
            // The EMP gun HUD is drawn above all other overlays and only while a local player
            // exists; the radio voice HUD draws without that check.
            event.registerAboveAll("emp_gun_hud", (gui, graphics, partialTick, width, height) -> {
                Player player = Minecraft.m_91087_().f_91074_;
                if (player != null) EmpGunHudOverlay.render(graphics, player, width, height);
            });
            event.registerAboveAll("radio_voice_hud", (gui, graphics, partialTick, width, height) -> RadioVoiceHudOverlay.render(graphics, width, height));
        }
    }
}
