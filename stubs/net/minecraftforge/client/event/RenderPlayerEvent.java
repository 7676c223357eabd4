// Stand-in for Forge 47: net.minecraftforge.client.event.RenderPlayerEvent.
package net.minecraftforge.client.event;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Cancelable;

public abstract class RenderPlayerEvent extends PlayerEvent {
    protected RenderPlayerEvent(Player player) { super(player); }

    @Cancelable
    public static class Pre extends RenderPlayerEvent {
        /**
         * Forge's Pre also passes the renderer, pose stack, buffers and light.
         */
        public Pre(Player player) { super(player); }
    }
}
