// Stand-in for Minecraft 1.20.1: net.minecraft.world.inventory.MenuType.
package net.minecraft.world.inventory;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.network.IContainerFactory;

public class MenuType<T extends AbstractContainerMenu> implements IForgeMenuType<T> {
    private final MenuSupplier<T> constructor;

    /**
     * The flags are dropped; Minecraft keeps them as the type's required features.
     */
    public MenuType(MenuSupplier<T> constructor, FeatureFlagSet flags) { this.constructor = constructor; }

    @Override
    public T create(int id, Inventory inv, FriendlyByteBuf buf) {
        return constructor instanceof IContainerFactory<T> f ? f.create(id, inv, buf) : constructor.m_39994_(id, inv);
    }

    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T m_39994_(int id, Inventory inv);
    }
}
