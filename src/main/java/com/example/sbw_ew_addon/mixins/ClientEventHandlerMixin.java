/*
 * Gives DestructiveBlockSeek the first say on lock-on seeking, before the stock handler runs.
 */
package com.example.sbw_ew_addon.mixins;

import com.atsuishio.superbwarfare.event.ClientEventHandler;
import com.example.sbw_ew_addon.DestructiveBlockSeek;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets {@link DestructiveBlockSeek} take over lock-on seeking; the stock
 * seeking is skipped whenever it handles the call.
 */
@Mixin(value = ClientEventHandler.class, remap = false)
public class ClientEventHandlerMixin {

    @Inject(method = "lockWeaponSeeking", at = @At("HEAD"), cancellable = true)
    private void sbwEw$destructiveBlockLock(Player player, ItemStack stack, CallbackInfo ci) {
        // A true return cancels the stock lockWeaponSeeking body; false lets it run as usual, so
        // the handler has to return false whenever it did nothing.
        if (DestructiveBlockSeek.handle(player, stack, (ClientEventHandler) (Object) this)) {
            ci.cancel();
        }
    }
}
