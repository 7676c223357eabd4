// Stand-in for SuperbWarfare 0.8.9 (main mod class: registries, packet channel).
package com.atsuishio.superbwarfare;

import com.atsuishio.superbwarfare.event.ClientEventHandler;
import com.atsuishio.superbwarfare.init.ModEntities;
import com.atsuishio.superbwarfare.init.ModItems;
import com.atsuishio.superbwarfare.init.ModSounds;
import com.atsuishio.superbwarfare.network.message.send.ShootMessage;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

@net.minecraftforge.fml.common.Mod(Mod.MODID)
public class Mod {
    public static final String MODID = "superbwarfare";
    public static final SimpleChannel PACKET_HANDLER = NetworkRegistry.newSimpleChannel(new ResourceLocation(MODID, "main"), () -> "1", "1"::equals, "1"::equals);

    static {
        PACKET_HANDLER.registerMessage(0, ShootMessage.class, ShootMessage::encode, ShootMessage::decode, ShootMessage::handler);
    }

    public Mod() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        ModItems.REGISTRY.register(bus);
        ModSounds.REGISTRY.register(bus);
        ModEntities.REGISTRY.register(bus);
        MinecraftForge.EVENT_BUS.register(ClientEventHandler.INSTANCE);
    }
}
