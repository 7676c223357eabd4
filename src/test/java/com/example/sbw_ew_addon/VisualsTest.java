/*
 * Client rendering tests in the booted host. Each test places entities at offsets from a fixed
 * point far from the origin and stands the local player there. frame() renders one frame and
 * groups the draws the Tesselator recorded by shader name. The tests check which renderer each
 * entity gets, the quad counts and uniforms of the four EmpShaders core shaders, the gates that
 * hide effects, and that beam particles follow ticks rather than frames. BeforeEach ticks let
 * earlier effects run out, and AfterEach removes placed entities and restores camera, inventory
 * and position. The last test scans the main sources and assets for resource paths, shader JSON
 * and en_us keys.
 */
package com.example.sbw_ew_addon;

import static org.junit.jupiter.api.Assertions.*;

import com.atsuishio.superbwarfare.init.ModEntities;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.function.Supplier;
import java.util.regex.*;
import java.util.stream.*;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.entity.*;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import standin.Host;

class VisualsTest {
    /**
     * The anchor for every placed entity and for the standing player; reset moves the player back
     * to 0, 0, 0, far from here.
     */
    static final double X = -12000, Y = 150, Z = -12000;
    /**
     * Keys are both the shader names checked against EmpShaders and the file names read under
     * shaders/core by the resource test.
     */
    static final Map<String, Supplier<ShaderInstance>> SHADERS = Map.of("fiber_optic", EmpShaders::fiberOptic,
            "heat_flare", EmpShaders::heatFlare, "demolish_plume", EmpShaders::demolishPlume, "emp_wave", EmpShaders::empWave);
    final Minecraft mc = Host.client();
    final ClientLevel cl = mc.f_91073_;
    /**
     * Everything put() adds, so reset can remove it after each test.
     */
    final List<Entity> spawned = new ArrayList<>();

    @BeforeEach
    void settle() {
        for (int i = 0; i < 30; i++) mc.m_91398_(); // beams of other tests expire
    }

    @AfterEach
    void reset() {
        // Undoes what tests change: placed entities, the camera type visualGates switches, the
        // monitor tests put in the player's hand, and the position stand() sets.
        spawned.forEach(Entity::m_146870_);
        mc.f_91066_.m_92157_(CameraType.FIRST_PERSON);
        mc.f_91074_.m_150109_().m_6211_();
        mc.f_91074_.m_6034_(0, 0, 0);
    }

    /**
     * Writes the coordinates through m_6034_ and into f_19854_, f_19855_ and f_19856_, so every
     * copy holds the same values when frame() renders at partial tick 0.5.
     */
    static void at(Entity e, double x, double y, double z) {
        e.m_6034_(x, y, z);
        e.f_19854_ = x;
        e.f_19855_ = y;
        e.f_19856_ = z;
    }

    <T extends Entity> T put(EntityType<T> type, double dx, double dy, double dz) {
        // The entity is created in the server level Host.level(); put(type, 1, 0, 6) puts it at
        // -11999, 150, -11994.
        T e = type.m_20615_(Host.level());
        at(e, X + dx, Y + dy, Z + dz);
        e.m_20242_(true);
        Host.level().m_7967_(e);
        // Recorded for removal in reset.
        spawned.add(e);
        return e;
    }

    /**
     * Puts the player on the anchor with both angles zeroed, so every test renders from the same
     * view.
     */
    void stand() {
        at(mc.f_91074_, X, Y, Z);
        mc.f_91074_.m_146922_(0F);
        mc.f_91074_.m_146926_(0F);
    }

    static void toClient(Object msg) {
        // Sends through the mod channel to Host's player, so client-bound packets reach their
        // handlers the way a server would deliver them.
        SbwEwAddon.CHANNEL.send(PacketDistributor.PLAYER.with(Host::player), msg);
    }

    /** One client frame from the local player's eyes (uniforms unset first); the Tesselator draws by shader name ("" = vanilla). */
    Map<String, List<Tesselator.Draw>> frame() {
        // Recorded draws and entity-buffer vertices are cleared, so a frame's result holds only
        // what that frame drew.
        Tesselator.m_85913_().draws.clear();
        mc.f_91060_.buffer.vertices.clear();
        // Every uniform of these names is set to NaN first, so a value read after the frame must
        // have been written during it; names a shader lacks return null and are skipped.
        for (Supplier<ShaderInstance> s : SHADERS.values())
            for (String u : List.of("GameTime", "FiberTension", "FlareLife", "FlareIntensity", "PlumeIntensity", "WaveProgress"))
                if (s.get().m_173348_(u) != null) s.get().m_173348_(u).values[0] = Float.NaN;
        // Partial tick 0.5 is the half tick the FlareLife check adds to the age.
        mc.f_91063_.m_109089_(0.5F, 0L, new PoseStack());
        // Draws without a shader land under ""; the others land under the path of their shader
        // name, such as "heat_flare".
        return Tesselator.m_85913_().draws.stream()
                .collect(Collectors.groupingBy(d -> d.shader() == null ? "" : d.shader().name.m_135815_()));
    }

    static float uniform(Supplier<ShaderInstance> s, String name) {
        // Reads the first float only, and throws if the shader lacks the uniform, so the GameTime
        // check also requires each shader to declare it.
        return s.get().m_173348_(name).values[0];
    }

    static boolean tinted(List<Tesselator.Draw> draws, float r, float g) {
        // Vertices are read with red at index 3 and green at index 4; blue and alpha are ignored,
        // so a vertex with 0.26 red and 0.94 green passes tinted(…, 0.25F, 0.95F).
        return draws.stream().flatMap(d -> d.vertices().stream()).anyMatch(v -> Math.abs(v[3] - r) < 0.01 && Math.abs(v[4] - g) < 0.01);
    }

    // V1: the renderers registered on RegisterRenderers and the client effects draw one frame with a drone, a pilot
    // decoy, a heat flare, a fiber link, an EMP beam and a marked rocket, each with the core shader EmpShaders loaded
    // on RegisterShadersEvent and the uniforms its code sets.
    @Test
    void frameDrawsEveryRendererAndEffect() {
        // The event the loader fired at boot; each shader must be in its list and be named
        // sbw_ew_addon:<key>.
        RegisterShadersEvent reg = standin.Loader.modEvent(RegisterShadersEvent.class);
        SHADERS.forEach((name, s) -> {
            assertTrue(reg.shaders.contains(s.get()), name);
            assertEquals(new ResourceLocation("sbw_ew_addon", name), s.get().name);
        });
        assertTrue(standin.Loader.modEvent(RegisterKeyMappingsEvent.class).mappings.contains(ClientModEvents.RELEASE_FLARES));
        EntityRenderDispatcher disp = mc.m_91290_();
        stand();
        AdvancedDroneEntity drone = put(SbwEwAddon.ADVANCED_DRONE.get(), 1, 0, 6);
        // A nonzero spin value, which the wing-bone check below needs to see as a rotation.
        drone.setSoftLandSpin(1F);
        PilotDecoyEntity decoy = put(SbwEwAddon.PILOT_DECOY.get(), -1.5, -1, 7);
        HeatFlareEntity flare = put(SbwEwAddon.HEAT_FLARE.get(), 0, 1, 5);
        Entity shield = put(SbwEwAddon.IGLA_GUN_SHIELD.get(), 2, 0, 4), anchor = put(SbwEwAddon.DRONE_CHUNK_ANCHOR.get(), -2, 0, 4);
        Entity rocket = put(ModEntities.JAVELIN_MISSILE.get(), 2, 1, 9);
        // Passes 0, 0, 0.3 to the rocket through m_20334_ before the FX packet marks it by id.
        rocket.m_20334_(0, 0, 0.3);
        assertInstanceOf(NoopRenderer.class, disp.m_114382_(shield));
        assertInstanceOf(DroneChunkAnchorRenderer.class, disp.m_114382_(anchor));
        AdvancedDroneRenderer droneR = assertInstanceOf(AdvancedDroneRenderer.class, disp.m_114382_(drone));
        assertInstanceOf(PilotDecoyRenderer.class, disp.m_114382_(decoy));
        assertInstanceOf(HeatFlareRenderer.class, disp.m_114382_(flare));

        toClient(new DestructiveRocketFxPacket(rocket.m_19879_(), true));
        toClient(new EmpBeamPacket(new Vec3(X - 2, Y + 1, Z + 3), drone.m_20182_(), drone.m_19879_(), 20, -1, (byte) 0, 7));
        frame(); // the camera the effects measure distances from
        // Particles are cleared after the first frame and then three ticks run, so the smoke and
        // wake checked at the end come from these ticks.
        cl.particles.clear();
        for (int i = 0; i < 3; i++) mc.m_91398_();
        // Three points from near the player to the drone, with 0.3 as the value FiberTension must
        // carry after the frame.
        FiberCableSyncPacket.broadcast(Host.level(), drone.m_20148_(), true, 0.3F,
                List.of(new Vec3(X, Y + 0.9, Z), new Vec3(X + 0.5, Y + 0.4, Z + 3), drone.m_20182_()));
        // A snapshot, so only this frame's call to the drone renderer is counted.
        int renders = droneR.renderCount;
        Map<String, List<Tesselator.Draw>> draws = frame();

        assertEquals(renders + 1, droneR.renderCount, "drone drawn by GeckoLib");
        assertEquals(new ResourceLocation("sbw_ew_addon", "textures/entity/advanced_drone.png"), droneR.lastRenderType.texture);
        CoreGeoBone wing = droneR.getGeoModel().getAnimationProcessor().getBone("wingFL");
        assertTrue(wing.getRotY() != 0F && wing.getScaleX() == 1F, "propellers spin");
        // The decoy draws through the entity buffer rather than a custom shader, so its presence
        // is checked by vertex count.
        assertTrue(mc.f_91060_.buffer.vertices.size() >= 12, "decoy's player model parts in the entity buffer");

        List<Tesselator.Draw> flareQuads = draws.get("heat_flare");
        // Three draws of exactly four vertices each.
        assertEquals(3, flareQuads.size(), "3 billboards");
        assertTrue(flareQuads.stream().allMatch(d -> d.vertices().size() == 4));
        // Expected FlareLife is 1 − (age + 0.5) / 300, where age is the client entity's f_19797_
        // and 0.5 is frame()'s partial tick; at age 4 that is 1 − 4.5 / 300 = 0.985.
        assertEquals(1F - (cl.m_6815_(flare.m_19879_()).f_19797_ + 0.5F) / 300F, uniform(EmpShaders::heatFlare, "FlareLife"), 1e-4);
        assertTrue(uniform(EmpShaders::heatFlare, "FlareIntensity") > 0.5F);

        assertEquals(2, draws.get("fiber_optic").size(), "two crossed ribbons");
        assertTrue(draws.get("fiber_optic").stream().allMatch(d -> d.vertices().size() >= 4));
        assertEquals(0.3F, uniform(EmpShaders::fiberOptic, "FiberTension"), 1e-6);

        assertEquals(3, draws.get("demolish_plume").size(), "3 plume ribbons");
        float plume = uniform(EmpShaders::demolishPlume, "PlumeIntensity");
        // The bounds leave room for how far the rocket has moved, without fixing an exact value.
        assertTrue(plume >= 0.5F && plume <= 1.35F, "PlumeIntensity " + plume);

        List<Tesselator.Draw> waves = draws.get("emp_wave");
        // The beam and the rocket both draw with emp_wave, so they are told apart by tint:
        // 0.25/0.95 for the beam, 1/0.45 for the rocket.
        assertTrue(tinted(waves, 0.25F, 0.95F), "EMP beam sonic rings");
        assertTrue(tinted(waves, 1F, 0.45F), "rocket heat rings");
        float wave = uniform(EmpShaders::empWave, "WaveProgress");
        assertTrue(wave >= 0F && wave <= 1F);
        // The beam core draws without a custom shader and shows up in the "" group.
        assertTrue(tinted(draws.get(""), 0.15F, 0.95F), "EMP beam core quads");
        // Since frame() set GameTime to NaN, a number here shows that each shader's GameTime was
        // written during this frame.
        SHADERS.forEach((name, s) -> assertFalse(Float.isNaN(uniform(s, "GameTime")), name + " GameTime"));

        assertTrue(cl.particles.contains(ParticleTypes.f_123762_), "flare smoke");
        assertTrue(cl.particles.contains(ParticleTypes.f_123777_), "rocket wake");
    }

    // The gates of the visuals: a drone flown in first person is hidden from its pilot (shown in the front view);
    // a burnt-out flare draws and emits nothing, a far one no particles; an inactive fiber sync and an expired beam
    // leave nothing drawn.
    @Test
    void visualGates() {
        stand();
        AdvancedDroneEntity drone = put(SbwEwAddon.ADVANCED_DRONE.get(), 1, 0, 6);
        // One tick first, before the drone's renderer is fetched from the dispatcher.
        mc.m_91398_();
        AdvancedDroneRenderer droneR = (AdvancedDroneRenderer) mc.m_91290_().m_114382_(drone);
        ItemStack monitor = new ItemStack(SbwEwAddon.ADVANCED_MONITOR.get());
        // Using, Linked and the drone's UUID string in the monitor's tag, held in the main hand,
        // make the local player this drone's pilot.
        CompoundTag t = monitor.m_41784_();
        t.m_128379_("Using", true);
        t.m_128379_("Linked", true);
        t.m_128359_("LinkedDrone", drone.m_20148_().toString());
        mc.f_91074_.m_21008_(InteractionHand.MAIN_HAND, monitor);
        int renders = droneR.renderCount;
        frame();
        // In first person the pilot's own drone must not reach its renderer; the front view below
        // draws it once.
        assertEquals(renders, droneR.renderCount, "hidden from its pilot");
        mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_FRONT);
        frame();
        assertEquals(renders + 1, droneR.renderCount);
        mc.f_91066_.m_92157_(CameraType.FIRST_PERSON);
        // Empties the inventory again, so the monitor does not affect the flare and fiber checks
        // that follow.
        mc.f_91074_.m_150109_().m_6211_();

        // The second flare sits 60 blocks behind the anchor, beyond the 48-block particle range
        // named in the message below.
        HeatFlareEntity flare = put(SbwEwAddon.HEAT_FLARE.get(), 0, 1, 5), far = put(SbwEwAddon.HEAT_FLARE.get(), 0, 0, -60);
        for (int i = 0; i < 293; i++) mc.m_91398_(); // the client copies age to 296 of 300 ticks below
        // Cleared after aging, so only the last three ticks, in the final 6 % of the flare's life,
        // are checked.
        cl.particles.clear();
        for (int i = 0; i < 3; i++) mc.m_91398_();
        assertTrue(cl.particles.isEmpty(), "last 6 % of life and beyond 48 blocks: no particles");
        assertNull(frame().get("heat_flare"), "burnt out: no billboard");

        FiberCableSyncPacket.broadcast(Host.level(), drone.m_20148_(), true, 0.5F, List.of(new Vec3(X, Y, Z), drone.m_20182_()));
        // An inactive sync for the same drone must clear the cable the active one set up.
        FiberCableSyncPacket.broadcast(Host.level(), drone.m_20148_(), false, 0F, List.of());
        assertNull(frame().get("fiber_optic"));

        // A beam aimed at the drone; five ticks later it must leave no emp_wave draw.
        toClient(new EmpBeamPacket(new Vec3(X, Y, Z + 2), drone.m_20182_(), drone.m_19879_(), 5, -1, (byte) 1, 3));
        assertNotNull(frame().get("emp_wave"));
        for (int i = 0; i < 5; i++) mc.m_91398_();
        assertNull(frame().get("emp_wave"), "beam gone after its duration");
    }

    // An EMP chain beam's sparks and its burst at the ends come once per client tick, however many frames are drawn
    // in it: at tick age 0 (burst and sparks) and 1 (sparks only) nine more frames add none; age 2 bursts again.
    @Test
    void beamParticlesPerTickNotPerFrame() {
        stand();
        // A beam between two fixed points with -1 where the other tests pass a drone id.
        toClient(new EmpBeamPacket(new Vec3(X, Y, Z + 2), new Vec3(X + 1, Y, Z + 8), -1, 20, -1, (byte) 1, 5));
        // For each of ages 0 and 1, the first frame sets the count and nine more frames must not
        // raise it; one tick then advances the age.
        for (int age = 0; age < 2; age++) {
            cl.particles.clear();
            frame();
            int first = cl.particles.size();
            for (int i = 0; i < 9; i++) frame();
            assertEquals(first, cl.particles.size(), "age " + age);
            mc.m_91398_();
        }
        cl.particles.clear();
        // After two ticks the beam is at age 2, where the burst type must appear again.
        frame();
        assertTrue(cl.particles.contains(ParticleTypes.f_123810_), "burst at age 2");
    }

    /**
     * A relative path, so the test must run with the project root as its working directory.
     */
    static final Path SRC = Path.of("src/main/java/com/example/sbw_ew_addon");
    /**
     * RL captures only literal two-argument ResourceLocation calls in the mod's namespace; KEY
     * captures any quoted lowercase string that contains sbw_ew_addon.
     */
    static final Pattern RL = Pattern.compile("new ResourceLocation\\(\"sbw_ew_addon\", \"([^\"]+)\"\\)"),
            KEY = Pattern.compile("\"([a-z0-9_.]*sbw_ew_addon[a-z0-9_.]*)\"");

    static boolean onClassPath(String path) {
        return VisualsTest.class.getClassLoader().getResource(path) != null;
    }

    /**
     * Fails with the path as message when the resource is missing; the stream is closed after
     * parsing.
     */
    static JsonObject json(String path) throws IOException {
        try (InputStream in = VisualsTest.class.getClassLoader().getResourceAsStream(path)) {
            assertNotNull(in, path);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    // Every texture/geo/animation the code names, every texture an item/block model names and every shader program
    // exists; every shader is POSITION_TEX_COLOR without sampler; every translation key the code uses and every
    // name of the mod's items, blocks and entities is in en_us.json.
    @Test
    void resourcesAndTranslationsResolve() throws IOException {
        String code;
        // Every .java file under SRC, joined into one string so both patterns scan all sources at
        // once.
        try (Stream<Path> s = Files.walk(SRC)) {
            code = s.filter(p -> p.toString().endsWith(".java")).map(p -> {
                try { return Files.readString(p); } catch (IOException e) { throw new UncheckedIOException(e); }
            }).collect(Collectors.joining("\n"));
        }
        Matcher m = RL.matcher(code);
        int named = 0;
        // A captured "textures/entity/advanced_drone.png" must exist as
        // assets/sbw_ew_addon/textures/entity/advanced_drone.png; the count must reach at least
        // 12.
        for (; m.find(); named++) assertTrue(onClassPath("assets/sbw_ew_addon/" + m.group(1)), m.group(1));
        assertTrue(named >= 12);
        for (String dir : List.of("models/item", "models/block")) {
            // The model directory is listed through the file system, so resources must be a
            // directory on disk.
            for (String f : List.of(new File(VisualsTest.class.getClassLoader().getResource("assets/sbw_ew_addon/" + dir).getFile()).list())) {
                JsonObject model = json("assets/sbw_ew_addon/" + dir + "/" + f);
                if (model.has("textures")) model.getAsJsonObject("textures").entrySet().forEach(e -> {
                    // A reference without a namespace resolves to minecraft and is skipped;
                    // "sbw_ew_addon:item/radio" must exist as textures/item/radio.png.
                    ResourceLocation tex = new ResourceLocation(e.getValue().getAsString());
                    if (tex.m_135827_().equals("sbw_ew_addon"))
                        assertTrue(onClassPath("assets/sbw_ew_addon/textures/" + tex.m_135815_() + ".png"), f + " " + tex);
                });
            }
        }
        for (String name : SHADERS.keySet()) {
            JsonObject sh = json("assets/sbw_ew_addon/shaders/core/" + name + ".json");
            // Compared as serialised JSON text, so attribute order and spelling must match
            // exactly.
            assertEquals("[\"Position\",\"UV0\",\"Color\"]", sh.get("attributes").toString(), name);
            assertEquals(0, sh.getAsJsonArray("samplers").size(), name);
            // Vertex programs use .vsh and fragment programs .fsh, each looked up in the namespace
            // of its own location.
            for (String[] prog : new String[][] {{"vertex", "vsh"}, {"fragment", "fsh"}}) {
                ResourceLocation p = new ResourceLocation(sh.get(prog[0]).getAsString());
                assertTrue(onClassPath("assets/" + p.m_135827_() + "/shaders/core/" + p.m_135815_() + "." + prog[1]), name + " " + p);
            }
        }

        Set<String> lang = json("assets/sbw_ew_addon/lang/en_us.json").keySet();
        m = KEY.matcher(code);
        while (m.find()) {
            String k = m.group(1);
            // Keys without a dot, such as the bare mod id, are not translation keys and are
            // skipped.
            if (k.indexOf('.') < 0) continue;
            // A key ending in "." is a prefix and passes if any lang key starts with it; any other
            // key must be present exactly.
            assertTrue(k.endsWith(".") ? lang.stream().anyMatch(l -> l.startsWith(k)) : lang.contains(k), "lang key " + k);
        }
        // Every item, block and entity type in the mod's namespace must have its name key in
        // en_us; the entity cast only runs for the entity registry.
        for (var reg : List.of(ForgeRegistries.ITEMS, ForgeRegistries.BLOCKS, ForgeRegistries.ENTITY_TYPES)) {
            for (ResourceLocation id : reg.getKeys()) {
                if (!id.m_135827_().equals("sbw_ew_addon")) continue;
                Object o = reg.getValue(id);
                String k = o instanceof net.minecraft.world.item.Item i ? i.m_5524_()
                        : o instanceof net.minecraft.world.level.block.Block b ? b.m_7705_() : ((EntityType<?>) o).m_20675_();
                assertTrue(lang.contains(k), "name key " + k);
            }
        }
    }
}
