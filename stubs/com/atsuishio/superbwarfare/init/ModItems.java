// Stand-in for SuperbWarfare 0.8.9: com.atsuishio.superbwarfare.init.ModItems (the items the addon reads).
package com.atsuishio.superbwarfare.init;

import com.atsuishio.superbwarfare.Mod;
import com.atsuishio.superbwarfare.item.gun.launcher.IglaItem;
import com.atsuishio.superbwarfare.item.gun.launcher.JavelinItem;
import com.atsuishio.superbwarfare.item.material.BatteryItem;
import com.atsuishio.superbwarfare.item.misc.MonitorItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModItems {
    public static final DeferredRegister<Item> REGISTRY = DeferredRegister.create(ForgeRegistries.ITEMS, Mod.MODID);
    public static final RegistryObject<Item> IGLA_9K38 = REGISTRY.register("igla_9k38", IglaItem::new);
    public static final RegistryObject<Item> JAVELIN = REGISTRY.register("javelin", JavelinItem::new);
    public static final RegistryObject<Item> IGLA_9K38_MISSILE = REGISTRY.register("igla_9k38_missile", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> JAVELIN_MISSILE = REGISTRY.register("javelin_missile", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> MONITOR = REGISTRY.register("monitor", MonitorItem::new);
    public static final RegistryObject<Item> PROPELLER = REGISTRY.register("propeller", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> LARGE_PROPELLER = REGISTRY.register("large_propeller", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> C4_BOMB = REGISTRY.register("c4_bomb", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> BATTERY = REGISTRY.register("battery", () -> new BatteryItem(100000, new Item.Properties()));
}
