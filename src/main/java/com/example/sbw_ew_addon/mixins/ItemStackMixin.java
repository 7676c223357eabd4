/*
 * Makes a stack of sbw_ew_addon:advanced_monitor answer true when asked whether it is
 * superbwarfare:monitor, so checks for the monitor also accept the advanced one. The match works
 * only in that direction. Every other pair falls through to the normal is(Item) result.
 */
package com.example.sbw_ew_addon.mixins;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemStack.class)
public abstract class ItemStackMixin {

    @Shadow
    public abstract Item m_41720_(); // getItem()

    @Inject(method = "is(Lnet/minecraft/world/item/Item;)Z", at = @At("HEAD"), cancellable = true)
    private void onIs(Item item, CallbackInfoReturnable<Boolean> cir) {
        // A null argument or null held item skips the override and leaves the normal comparison to
        // run.
        if (item == null) {
            return;
        }
        Item myItem = m_41720_();
        if (myItem == null) {
            return;
        }

        // The comparison uses registry keys as strings rather than item identity. An unregistered
        // item gives a null key and falls through.
        ResourceLocation itemKey = ForgeRegistries.ITEMS.getKey(item);
        ResourceLocation myKey = ForgeRegistries.ITEMS.getKey(myItem);

        if (itemKey != null && myKey != null
                && "superbwarfare:monitor".equals(itemKey.toString())
                && "sbw_ew_addon:advanced_monitor".equals(myKey.toString())) {
            cir.setReturnValue(true);
        }
    }
}
