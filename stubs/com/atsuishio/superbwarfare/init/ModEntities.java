// Stand-in for SuperbWarfare 0.8.9: com.atsuishio.superbwarfare.init.ModEntities (c4 and missile entity types).
package com.atsuishio.superbwarfare.init;

import com.atsuishio.superbwarfare.Mod;
import com.atsuishio.superbwarfare.entity.C4Entity;
import com.atsuishio.superbwarfare.entity.projectile.IglaMissileEntity;
import com.atsuishio.superbwarfare.entity.projectile.JavelinMissileEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModEntities {
    public static final DeferredRegister<EntityType<?>> REGISTRY = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, Mod.MODID);
    public static final RegistryObject<EntityType<C4Entity>> C_4 = REGISTRY.register("c4",
            () -> EntityType.Builder.<C4Entity>m_20704_(C4Entity::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20712_("superbwarfare:c4"));
    public static final RegistryObject<EntityType<IglaMissileEntity>> IGLA_9K38_MISSILE = REGISTRY.register("igla_9k38_missile",
            () -> EntityType.Builder.<IglaMissileEntity>m_20704_(IglaMissileEntity::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20712_("superbwarfare:igla_9k38_missile"));
    public static final RegistryObject<EntityType<JavelinMissileEntity>> JAVELIN_MISSILE = REGISTRY.register("javelin_missile",
            () -> EntityType.Builder.<JavelinMissileEntity>m_20704_(JavelinMissileEntity::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20712_("superbwarfare:javelin_missile"));
}
