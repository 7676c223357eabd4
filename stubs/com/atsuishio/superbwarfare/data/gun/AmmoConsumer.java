// Stand-in for SuperbWarfare 0.8.9: com.atsuishio.superbwarfare.data.gun.AmmoConsumer (an ammo item a gun accepts).
package com.atsuishio.superbwarfare.data.gun;

import com.google.gson.JsonElement;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.registries.ForgeRegistries;

public class AmmoConsumer {
    public final String ammo;
    private ItemStack stack;

    public AmmoConsumer(String ammo) {
        this.ammo = ammo.trim();
    }

    static List<AmmoConsumer> parse(JsonElement json) {
        List<AmmoConsumer> list = new ArrayList<>();
        for (JsonElement e : json.isJsonArray() ? json.getAsJsonArray() : List.of(json))
            list.add(new AmmoConsumer(e.isJsonObject() ? e.getAsJsonObject().get("Ammo").getAsString() : e.getAsString()));
        return list;
    }

    public ItemStack stack() {
        if (stack == null) {
            ResourceLocation id = ammo.isEmpty() ? null : ResourceLocation.m_135820_(ammo);
            Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
            stack = item == null ? ItemStack.f_41583_ : new ItemStack(item);
        }
        return stack;
    }

    private List<ItemStack> matching(Entity entity) {
        List<ItemStack> out = new ArrayList<>();
        if (entity instanceof Player p && !stack().m_41619_())
            for (ItemStack s : p.m_150109_().f_35974_) if (s.m_150930_(stack.m_41720_())) out.add(s);
        return out;
    }

    public int count(GunData data, Entity entity) {
        int n = 0;
        for (ItemStack s : matching(entity)) n += s.m_41613_();
        return n;
    }

    public int consume(GunData data, Entity entity, int count) {
        int done = 0;
        for (ItemStack s : matching(entity)) {
            int take = Math.min(count - done, s.m_41613_());
            s.m_41774_(take);
            done += take;
        }
        return done;
    }

    public void withdraw(Entity entity, int count) {
        if (entity instanceof Player p && count > 0 && !stack().m_41619_()) ItemHandlerHelper.giveItemToPlayer(p, stack.m_255036_(count));
    }
}
