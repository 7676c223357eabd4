// Stand-in for SuperbWarfare 0.8.9: com.atsuishio.superbwarfare.data.gun.GunData (gun state in the stack NBT; ammo, reload, shot).
package com.atsuishio.superbwarfare.data.gun;

import com.atsuishio.superbwarfare.data.CustomData;
import com.atsuishio.superbwarfare.data.gun.value.IntValue;
import com.atsuishio.superbwarfare.item.gun.GunItem;
import com.google.gson.JsonObject;
import java.util.List;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class GunData {
    public final ItemStack stack;
    public final GunItem item;
    public final CompoundTag tag, data;
    public final String id;
    public final IntValue ammo, selectedAmmoType;

    private GunData(ItemStack stack) {
        if (!(stack.m_41720_() instanceof GunItem gun)) throw new IllegalArgumentException("stack is not GunItem!");
        this.stack = stack;
        this.item = gun;
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(gun);
        this.id = key == null ? "" : key.toString();
        this.tag = stack.m_41784_();
        if (!tag.m_128441_("GunData")) tag.m_128365_("GunData", new CompoundTag());
        this.data = tag.m_128469_("GunData");
        this.ammo = new IntValue(data, "Ammo");
        this.selectedAmmoType = new IntValue(data, "SelectedAmmoType");
    }

    public ItemStack stack() {
        return stack;
    }

    public static GunData from(ItemStack stack) {
        return new GunData(stack);
    }

    public <T> T get(GunProp<T> prop) {
        JsonObject json = CustomData.gun(id);
        for (String n : prop.names) if (json.has(n)) return prop.parsed.computeIfAbsent(json.get(n), prop.parser);
        return prop.defaultValue;
    }

    private static boolean creative(Entity e) {
        return e instanceof Player p && p.m_150110_().f_35937_;
    }

    public AmmoConsumer selectedAmmoConsumer() {
        List<AmmoConsumer> list = get(GunProp.AMMO_CONSUMER);
        return list.isEmpty() ? new AmmoConsumer("") : list.get(Mth.m_14045_(selectedAmmoType.get(), 0, list.size() - 1));
    }

    public void changeAmmoConsumer(int index, Entity ammoSupplier) {
        int target = Mth.m_14045_(index, 0, Math.max(0, get(GunProp.AMMO_CONSUMER).size() - 1));
        if (target == selectedAmmoType.get()) return;
        if (!creative(ammoSupplier)) selectedAmmoConsumer().withdraw(ammoSupplier, ammo.get());
        selectedAmmoType.set(target);
        ammo.set(creative(ammoSupplier) ? get(GunProp.MAGAZINE) : 0);
    }

    public boolean hasEnoughAmmoToShoot(Entity shooter) {
        return ammo.get() > 0 || creative(shooter);
    }

    public int countBackupAmmo(Entity entity) {
        return creative(entity) ? Integer.MAX_VALUE : selectedAmmoConsumer().count(this, entity);
    }

    public boolean hasBackupAmmo(Entity entity) {
        return countBackupAmmo(entity) > 0;
    }

    public boolean shouldStartReloading(Entity entity) {
        return !hasEnoughAmmoToShoot(entity) && hasBackupAmmo(entity);
    }

    public void reloadAmmo(Entity entity, boolean extraOne) {
        int need = get(GunProp.MAGAZINE) + (extraOne ? 1 : 0) - ammo.get();
        if (need <= 0) return;
        ammo.set(ammo.get() + (creative(entity) ? need : selectedAmmoConsumer().consume(this, entity, need)));
    }

    public void shoot(Entity shooter, double spread, boolean zoom, UUID targetEntityUUID, Vec3 targetPos) {
        if (!(shooter.m_9236_() instanceof ServerLevel level) || !hasEnoughAmmoToShoot(shooter)) return;
        if (!creative(shooter)) ammo.set(ammo.get() - 1);
        item.shoot(new ShootParameters(shooter, shooter, level, shooter.m_146892_(), shooter.m_20154_(), this, spread, zoom, targetEntityUUID, targetPos));
    }
}
