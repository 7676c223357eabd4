// Stand-in for Forge 47 FML: net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent (work runs at once).
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

import java.util.concurrent.CompletableFuture;

public class ParallelDispatchEvent extends Event {
    /**
     * Forge queues the work for the main thread instead of running it here.
     */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
