// Stand-in for SuperbWarfare 0.8.9: com.atsuishio.superbwarfare.entity.vehicle.DroneEntity (monitor-linked drone: controller, link, payload, flight from inputs).
package com.atsuishio.superbwarfare.entity.vehicle;

import com.atsuishio.superbwarfare.data.CustomData;
import com.atsuishio.superbwarfare.data.drone_attachment.DroneAttachmentData;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.init.ModDamageTypes;
import com.atsuishio.superbwarfare.init.ModItems;
import com.atsuishio.superbwarfare.init.ModTags;
import com.atsuishio.superbwarfare.item.misc.MonitorItem;
import com.atsuishio.superbwarfare.tools.DamageHandler;
import com.atsuishio.superbwarfare.tools.EntityFindUtil;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializer;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.registries.ForgeRegistries;
import org.joml.Vector3f;
import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;

public class DroneEntity extends VehicleEntity implements GeoEntity {
    public static final EntityDataSerializer<List<Float>> FLOAT_LIST = EntityDataSerializer.m_238095_((buf, list) -> {
        buf.m_130130_(list.size());
        for (float f : list) buf.writeFloat(f);
    }, buf -> {
        List<Float> list = new ArrayList<>();
        for (int i = buf.m_130242_(); i > 0; i--) list.add(buf.readFloat());
        return list;
    });
    public static final EntityDataAccessor<Boolean> LINKED = SynchedEntityData.m_135353_(DroneEntity.class, EntityDataSerializers.f_135035_);
    public static final EntityDataAccessor<String> CONTROLLER = SynchedEntityData.m_135353_(DroneEntity.class, EntityDataSerializers.f_135030_);
    public static final EntityDataAccessor<Boolean> IS_KAMIKAZE = SynchedEntityData.m_135353_(DroneEntity.class, EntityDataSerializers.f_135035_);
    public static final EntityDataAccessor<Float> DELTA_X_ROT = SynchedEntityData.m_135353_(DroneEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<String> DISPLAY_ENTITY = SynchedEntityData.m_135353_(DroneEntity.class, EntityDataSerializers.f_135030_);
    public static final EntityDataAccessor<CompoundTag> DISPLAY_ENTITY_TAG = SynchedEntityData.m_135353_(DroneEntity.class, EntityDataSerializers.f_135042_);
    public static final EntityDataAccessor<List<Float>> DISPLAY_DATA = SynchedEntityData.m_135353_(DroneEntity.class, FLOAT_LIST);
    public static final EntityDataAccessor<Integer> MAX_AMMO = SynchedEntityData.m_135353_(DroneEntity.class, EntityDataSerializers.f_135028_);

    public boolean fire;
    public int collisionCoolDown;
    public double lastTickSpeed, lastTickVerticalSpeed;
    public ItemStack currentItem = ItemStack.f_41583_;
    public float pitch, pitchO;
    public int holdTickX, holdTickY, holdTickZ;

    public DroneEntity(EntityType<? extends DroneEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(DELTA_X_ROT, 0F);
        f_19804_.m_135372_(CONTROLLER, "undefined");
        f_19804_.m_135372_(LINKED, false);
        f_19804_.m_135372_(IS_KAMIKAZE, false);
        f_19804_.m_135372_(DISPLAY_ENTITY, "");
        f_19804_.m_135372_(DISPLAY_ENTITY_TAG, new CompoundTag());
        f_19804_.m_135372_(DISPLAY_DATA, List.of(1F, 1F, 1F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F));
        f_19804_.m_135372_(MAX_AMMO, 1);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("Linked", f_19804_.m_135370_(LINKED));
        tag.m_128359_("Controller", f_19804_.m_135370_(CONTROLLER));
        tag.m_128405_("Ammo", getAmmo());
        tag.m_128379_("KamikazeMode", f_19804_.m_135370_(IS_KAMIKAZE));
        tag.m_128405_("MaxAmmo", f_19804_.m_135370_(MAX_AMMO));
        tag.m_128359_("DisplayEntity", f_19804_.m_135370_(DISPLAY_ENTITY));
        tag.m_128365_("Item", currentItem.m_41739_(new CompoundTag()));
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        f_19804_.m_135381_(LINKED, tag.m_128471_("Linked"));
        if (tag.m_128441_("Controller")) f_19804_.m_135381_(CONTROLLER, tag.m_128461_("Controller"));
        f_19804_.m_135381_(AMMO, tag.m_128451_("Ammo"));
        f_19804_.m_135381_(IS_KAMIKAZE, tag.m_128471_("KamikazeMode"));
        if (tag.m_128441_("MaxAmmo")) f_19804_.m_135381_(MAX_AMMO, tag.m_128451_("MaxAmmo"));
        f_19804_.m_135381_(DISPLAY_ENTITY, tag.m_128461_("DisplayEntity"));
        if (tag.m_128441_("Item")) currentItem = ItemStack.m_41712_(tag.m_128469_("Item"));
    }

    public float getBodyPitch(float pt) {
        return pitchO + (pitch - pitchO) * 0.6F * pt;
    }

    public Player getController() {
        return EntityFindUtil.findPlayer(m_9236_(), f_19804_.m_135370_(CONTROLLER));
    }

    static boolean isMonitor(ItemStack stack) {
        return ModItems.MONITOR.isPresent() && stack.m_150930_(ModItems.MONITOR.get());
    }

    static String itemId(ItemStack stack) {
        ResourceLocation key = stack.m_41619_() ? null : ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key == null ? "" : key.toString();
    }

    private DamageSource damage(Entity attacker) {
        return ModDamageTypes.causeCustomExplosionDamage(m_9236_().m_9598_(), this, attacker);
    }

    @Override
    public void m_6075_() {
        pitchO = pitch;
        pitch *= 0.9F;
        super.m_6075_();
        roll *= 0.9F;
        lastTickSpeed = m_20184_().m_82553_();
        lastTickVerticalSpeed = m_20184_().f_82480_;
        if (collisionCoolDown > 0) collisionCoolDown--;
        Player controller = getController();
        if (controller != null && !m_20096_()) {
            ItemStack stack = controller.m_21205_();
            if (!isMonitor(stack) || !stack.m_41784_().m_128471_("Using")) processInput((short) 0);
        }
        if (fire && getAmmo() > 0) {
            if (!f_19804_.m_135370_(IS_KAMIKAZE)) {
                f_19804_.m_135381_(AMMO, getAmmo() - 1);
                if (!m_9236_().m_5776_()) drop(controller);
            } else if (controller != null) {
                if (isMonitor(controller.m_21205_())) MonitorItem.disLink(controller.m_21205_(), controller);
                m_6469_(damage(controller), 10000);
            }
            fire = false;
        }
    }

    private void drop(Player controller) {
        DroneAttachmentData data = CustomData.DRONE_ATTACHMENT.get(itemId(currentItem));
        if (data == null) return;
        EntityType.m_20632_(data.displayEntity).map(t -> t.m_20615_(m_9236_())).ifPresent(e -> {
            e.m_6034_(m_20185_(), m_20186_() - 0.1, m_20189_());
            e.m_20256_(m_20184_().m_82490_(0.2));
            if (e instanceof Projectile p) p.m_5602_(controller);
            m_9236_().m_7967_(e);
        });
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21205_();
        boolean client = m_9236_().m_5776_();
        if (isMonitor(stack)) {
            boolean tagLinked = stack.m_41784_().m_128471_("Linked");
            if (!player.m_6047_()) {
                if (f_19804_.m_135370_(LINKED) || tagLinked) {
                    player.m_5661_(Component.m_237115_(tagLinked ? "tips.superbwarfare.monitor.already_linked" : "tips.superbwarfare.drone.already_linked"), true);
                } else {
                    f_19804_.m_135381_(LINKED, true);
                    f_19804_.m_135381_(CONTROLLER, player.m_20149_());
                    MonitorItem.link(stack, m_20149_());
                    player.m_5661_(Component.m_237115_("tips.superbwarfare.monitor.linked"), true);
                }
            } else if (f_19804_.m_135370_(LINKED) && tagLinked) {
                f_19804_.m_135381_(CONTROLLER, "none");
                f_19804_.m_135381_(LINKED, false);
                MonitorItem.disLink(stack, player);
                player.m_5661_(Component.m_237115_("tips.superbwarfare.monitor.unlinked"), true);
            }
        } else if (player.m_6047_()) {
            if ((stack.m_41619_() || stack.m_204117_(ModTags.Items.TOOLS_CROWBAR)) && !client) {
                ItemStack self = m_142340_();
                if (self != null && !self.m_41619_()) ItemHandlerHelper.giveItemToPlayer(player, self);
                for (int i = 0; i < getAmmo(); i++) ItemHandlerHelper.giveItemToPlayer(player, currentItem.m_41777_());
                for (ItemStack s : player.m_150109_().f_35974_)
                    if (isMonitor(s) && m_20149_().equals(s.m_41784_().m_128461_("LinkedDrone"))) MonitorItem.disLink(s, player);
                m_146870_();
            }
        } else if (!stack.m_41619_()) {
            DroneAttachmentData data = CustomData.DRONE_ATTACHMENT.get(itemId(stack));
            if (data != null && getAmmo() < data.count && (getAmmo() == 0 || currentItem.m_150930_(stack.m_41720_())) && !client) {
                currentItem = stack.m_255036_(1);
                f_19804_.m_135381_(DISPLAY_ENTITY, data.displayEntity);
                f_19804_.m_135381_(IS_KAMIKAZE, data.isKamikaze);
                f_19804_.m_135381_(MAX_AMMO, data.count);
                f_19804_.m_135381_(AMMO, getAmmo() + 1);
                if (!player.m_150110_().f_35937_) stack.m_41774_(1);
            }
        }
        return InteractionResult.m_19078_(client);
    }

    @Override
    public void travel() {
        float dRot = f_19804_.m_135370_(DELTA_ROT), dX = f_19804_.m_135370_(DELTA_X_ROT), power = getPower();
        boolean ground = m_20096_(), up = upInputDown(), down = downInputDown();
        if (!ground) {
            holdTickX = leftInputDown() || rightInputDown() ? holdTickX + 1 : 0;
            dRot += rightInputDown() ? -0.3F * Math.min(holdTickX, 5) : leftInputDown() ? 0.3F * Math.min(holdTickX, 5) : 0;
            holdTickZ = forwardInputDown() || backInputDown() ? holdTickZ + 1 : 0;
            dX += forwardInputDown() ? -0.3F * Math.min(holdTickZ, 5) : backInputDown() ? 0.3F * Math.min(holdTickZ, 5) : 0;
            m_20256_(m_20184_().m_82542_(0.965, 0.7, 0.965));
        } else {
            m_20256_(m_20184_().m_82542_(0.8, 1, 0.8));
            roll *= 0.7F;
            pitch *= 0.7F;
        }
        Vec3 m = m_20184_();
        if (up || down) {
            holdTickY++;
            power = up ? Math.min(power + 0.01F * Math.min(holdTickY, 5), 0.2F) : Math.max(power - 0.02F * Math.min(holdTickY, 5), ground ? 0 : 0.06F);
            m = new Vec3(m.f_82479_, (up ? 0.05 : -0.05) * holdTickY, m.f_82481_);
        } else {
            holdTickY = 0;
            power = m.f_82480_ < 0 ? Math.min(power + 0.005F, 0.2F) : Math.max(power - (ground ? 0.0005F : 0.005F), 0.02F);
        }
        dRot *= 0.7F;
        dX *= 0.7F;
        roll = Math.max(-30, Math.min(30, roll - dRot));
        pitch = Math.max(-30, Math.min(30, pitch - dX));
        Vector3f r = getRightDirection().mul(dRot), f = getForwardDirection().mul(-dX);
        m_20256_(m.m_82520_((r.x + f.x) * 0.017, power * 0.6, (r.z + f.z) * 0.017));
        setPower(power);
        f_19804_.m_135381_(DELTA_ROT, dRot);
        f_19804_.m_135381_(DELTA_X_ROT, dX);
        Player controller = getController();
        if (controller != null && isMonitor(controller.m_21205_()) && controller.m_21205_().m_41784_().m_128471_("Using")) {
            m_146922_(m_146908_() + 0.5F * getMouseMoveSpeedX());
            m_146926_(Math.max(-10, Math.min(90, m_146909_() + 0.5F * getMouseMoveSpeedY())));
        }
        Vec3 eye = m_146892_();
        for (Entity target : m_9236_().m_6443_(Entity.class, new AABB(eye, eye).m_82377_(0.35, 0.15, 0.35), e -> e != this && e.m_6087_() && !(e instanceof Projectile)))
            hitEntityCrash(controller, target);
    }

    public void hitEntityCrash(Player player, Entity target) {
        if (lastTickSpeed <= 0.12) return;
        DamageHandler.doDamage(target, damage(player), (float) (5 * lastTickSpeed));
        m_6469_(damage(player), (float) ((f_19804_.m_135370_(DISPLAY_ENTITY).isEmpty() ? 4 : 20) * lastTickSpeed));
    }

    @Override
    public void m_6478_(MoverType type, Vec3 movement) {
        super.m_6478_(type, movement);
        if (lastTickSpeed < 0.2 || collisionCoolDown > 0 || m_9236_().m_5776_()) return;
        double s = (lastTickSpeed - 0.2) * (lastTickSpeed - 0.2);
        if (f_19863_ && Math.abs(lastTickVerticalSpeed) > 1) {
            m_6469_(damage(getController()), (float) (20 * (Math.abs(lastTickVerticalSpeed) - 1) * s));
            collisionCoolDown = 4;
        }
        if (f_19862_) {
            m_6469_(damage(getController()), (float) (10 * s));
            collisionCoolDown = 4;
        }
    }

    @Override
    public void destroy() {
        Player controller = getController();
        if (controller != null)
            for (ItemStack s : controller.m_150109_().f_35974_)
                if (isMonitor(s) && m_20149_().equals(s.m_41784_().m_128461_("LinkedDrone"))) MonitorItem.disLink(s, controller);
        DroneAttachmentData data = CustomData.DRONE_ATTACHMENT.get(itemId(currentItem));
        if (data != null && data.isKamikaze && getAmmo() > 0)
            createCustomExplosion().attacker(controller).damage(data.explosionDamage).radius(data.explosionRadius).explode();
        super.destroy();
    }

    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // Returns null in this stub, whereas the library's drone returns its GeckoLib animation
        // cache.
        return null;
    }
}
