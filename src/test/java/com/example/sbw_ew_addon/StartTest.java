/*
 * Boots the host and checks, in one test, that loading wired the mod up. It first resolves every
 * registry entry in SbwEwAddon and ModSounds and checks a few client and server registrations. It
 * then reads the mixin config and parses each listed mixin class with ASM to find its target
 * classes, which must appear in MixinAgent.APPLIED once loaded. Last, it builds every packet type
 * registered on CHANNEL from counter-driven sample values, round-trips it and compares all
 * instance fields.
 */
package com.example.sbw_ew_addon;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.*;
import com.mojang.authlib.GameProfile;
import java.io.InputStreamReader;
import java.lang.reflect.*;
import java.util.*;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import standin.Host;
import standin.mixin.MixinAgent;

class StartTest {
    // S1: the host constructed the mod; registries, subscribers (mod, forge, client buses), mixins and packets are live.
    @Test
    void modLoads() throws Exception {
        // Everything below reads registries, event buses or the channel, so the host is booted
        // first.
        Host.boot();
        assertInstanceOf(SbwEwAddon.class, standin.Loader.modInstance);
        int count = 0;
        // Only public fields are visited, read statically with f.get(null); the entry's id is the
        // failure message, so an unresolved entry names itself.
        for (Class<?> k : List.of(SbwEwAddon.class, ModSounds.class))
            for (Field f : k.getFields())
                if (f.get(null) instanceof RegistryObject<?> o) {
                    assertNotNull(o.get(), o.getId().toString());
                    count++;
                }
        // A lower bound, so adding entries keeps the test passing while losing a batch of them
        // fails it.
        assertTrue(count >= 40);
        assertTrue(SbwEwAddon.JAMMER_BE.get().m_155262_(SbwEwAddon.MINI_JAMMER.get().m_49966_()));
        assertTrue(ForgeHooks.FORGE_ATTRIBUTES.containsKey(SbwEwAddon.PILOT_DECOY.get()));
        // Window id 1 and a null title; an empty Optional here means the jammer menu has no screen
        // factory registered on the client side.
        assertTrue(MenuScreens.getScreenFactory(SbwEwAddon.JAMMER_MENU.get(), Host.client(), 1, null).isPresent());
        // A fresh player with a random UUID carries the AltDown flag into the level call; the flag
        // must be gone afterwards.
        ServerPlayer joining = new ServerPlayer(Host.server(), Host.level(), new GameProfile(UUID.randomUUID(), "Q"));
        joining.getPersistentData().m_128379_("AltDown", true);
        Host.level().m_8834_(joining);
        assertFalse(joining.getPersistentData().m_128441_("AltDown"));

        assertTrue(MixinAgent.ready);
        ClassLoader cl = StartTest.class.getClassLoader();
        JsonObject cfg = JsonParser.parseReader(new InputStreamReader(cl.getResourceAsStream("sbw_ew_addon.mixins.json"))).getAsJsonObject();
        int targets = 0;
        for (String side : List.of("mixins", "client"))
            for (JsonElement m : cfg.getAsJsonArray(side)) {
                ClassNode node = new ClassNode();
                new ClassReader(cl.getResourceAsStream(cfg.get("package").getAsString().replace('.', '/') + "/" + m.getAsString() + ".class")).accept(node, 0);
                // @Mixin has class retention, so ASM reports it among the invisible annotations; a
                // listed class without it fails through orElseThrow.
                AnnotationNode mixin = node.invisibleAnnotations.stream().filter(x -> x.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")).findFirst().orElseThrow();
                for (Object v : mixin.values)
                    if (v instanceof List<?> l)
                        for (Object t : l) {
                            // values alternates annotation names with their values, so only list
                            // values are taken: Type entries give class names, and internal-name
                            // strings have their slashes turned into dots.
                            String name = t instanceof org.objectweb.asm.Type ty ? ty.getClassName() : String.valueOf(t).replace('/', '.');
                            // Loaded without running static initialisers, before APPLIED is
                            // checked for the same name.
                            Class.forName(name, false, cl);
                            assertTrue(MixinAgent.APPLIED.contains(name), m + " not applied to " + name);
                            targets++;
                        }
            }
        assertTrue(targets >= 22);

        Set<Class<?>> types = SbwEwAddon.CHANNEL.messageTypes();
        assertTrue(types.size() >= 17);
        for (Class<?> t : types) {
            for (Constructor<?> c : t.getConstructors()) {
                // A one-element array, so the lambda can advance one counter shared by all
                // parameters; for a constructor (int, String, boolean) sample yields 1, "s2" and
                // true.
                int[] n = {1};
                Object[] args = Arrays.stream(c.getGenericParameterTypes()).map(p -> sample(p, n)).toArray();
                Object msg = c.newInstance(args), back = SbwEwAddon.CHANNEL.roundTrip(msg);
                // Walks up to Object so that inherited fields are compared too; static fields are
                // skipped, and deepEquals also compares array contents.
                for (Class<?> k = t; k != Object.class; k = k.getSuperclass())
                    for (Field f : k.getDeclaredFields()) {
                        if (Modifier.isStatic(f.getModifiers())) continue;
                        f.setAccessible(true);
                        assertTrue(Objects.deepEquals(f.get(msg), f.get(back)), t.getSimpleName() + "." + f.getName());
                    }
            }
        }
    }

    // Distinct, non-default values for a packet constructor's parameter.
    private static Object sample(Type type, int[] n) {
        // The number is taken before any branch, so every call, even one that builds a list, uses
        // up a value and no two parameters get the same one.
        int v = n[0]++;
        // Any parameterised type becomes a two-element List of its first type argument; at n = 4 a
        // List<String> uses 4 itself and becomes ["s5", "s6"].
        if (type instanceof ParameterizedType p) return List.of(sample(p.getActualTypeArguments()[0], n), sample(p.getActualTypeArguments()[0], n));
        Class<?> c = (Class<?>) type;
        // The counter starts at 1, so the first boolean is true rather than the default false.
        if (c == boolean.class) return v % 2 == 1;
        if (c == int.class) return v;
        if (c == short.class) return (short) v;
        if (c == byte.class) return (byte) v;
        if (c == long.class) return (long) v;
        // The fractional parts keep float and double values apart from the integers of nearby
        // parameters.
        if (c == float.class) return v + 0.5f;
        if (c == double.class) return v + 0.25;
        if (c == String.class) return "s" + v;
        if (c == UUID.class) return new UUID(v, v + 1);
        if (c == BlockPos.class) return new BlockPos(v, v + 1, -v);
        if (c == Vec3.class) return new Vec3(v, v + 0.5, -v);
        // The last constant, so a round trip that falls back to ordinal 0 is caught whenever the
        // enum has more than one constant.
        if (c.isEnum()) return c.getEnumConstants()[c.getEnumConstants().length - 1];
        if (c.isRecord()) {
            // The first declared constructor is filled recursively with the same counter.
            Constructor<?> k = c.getDeclaredConstructors()[0];
            try {
                return k.newInstance(Arrays.stream(k.getGenericParameterTypes()).map(p -> sample(p, n)).toArray());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("no sample for " + type);
    }
}
