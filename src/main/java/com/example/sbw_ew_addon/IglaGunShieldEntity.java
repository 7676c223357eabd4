/*
 * An invisible, gravity-free hit target kept just in front of a player's eyes while that player
 * holds an EwIglaItem, absorbing limited damage. Each server tick it looks up its owner by UUID
 * and removes itself if the owner is missing, dead or no longer holding the item; otherwise it
 * snaps back in front of them. canAbsorb decides which damage qualifies, and the hurt handler
 * plays a different sound for each verdict. Only the owner UUID is saved.
 */
package com.example.sbw_ew_addon;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class IglaGunShieldEntity extends Entity {
    /** Damage above this value is never absorbed. */
    public static final float MAX_ABSORB = 12.0F;

    /**
     * Null until setOwner or NBT load; a null owner makes the server tick discard the entity.
     */
    private UUID ownerId;
    private int life;

    public IglaGunShieldEntity(EntityType<? extends IglaGunShieldEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_6842_(true);
        this.m_20242_(true);
        this.m_20225_(true);
    }

    public void setOwner(Player player) {
        this.ownerId = player.m_20148_();
        this.life = 0;
    }

    @Nullable
    public Player getOwnerPlayer() {
        // Owners are resolved only on a server level, so client copies always get null.
        if (this.ownerId != null && this.m_9236_() instanceof ServerLevel server) {
            Entity e = server.m_8791_(this.ownerId);
            return e instanceof Player p ? p : null;
        }
        return null;
    }

    public UUID getOwnerId() {
        return this.ownerId;
    }

    public void snapToOwner(Player player) {
        Vec3 look = player.m_20154_();
        Vec3 eye = player.m_146892_();
        // Takes a point 0.52 along the look vector and 0.22 below the eyes; the entity origin is
        // placed a further 0.35 lower.
        Vec3 pos = eye.m_82549_(look.m_82490_(0.52)).m_82520_(0.0, -0.22, 0.0);
        this.m_6034_(pos.f_82479_, pos.f_82480_ - 0.35, pos.f_82481_);
        this.m_146922_(player.m_146908_());
        this.m_146926_(player.m_146909_());
        // Matching previous rotation avoids interpolation lag as the shield follows the player.
        this.f_19859_ = this.m_146908_();
        this.f_19860_ = this.m_146909_();
        this.life = 0;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.life++;
        // Client copies only age; all owner checks and repositioning are done on the server.
        if (this.m_9236_().m_5776_()) {
            return;
        }

        Player owner = this.getOwnerPlayer();
        if (owner == null || !owner.m_6084_() || !IglaGunShieldTracker.isHoldingEwIgla(owner)) {
            this.m_146870_();
            return;
        }

        this.snapToOwner(owner);
        if (this.life > 200 && this.f_19797_ % 40 == 0) {
            this.life = 0;
        }
    }

    public boolean m_6087_() {
        return true;
    }

    public boolean m_5829_() {
        return false;
    }

    public boolean m_7337_(Entity entity) {
        return false;
    }

    public boolean m_6094_() {
        return false;
    }

    public boolean m_6097_() {
        return true;
    }

    /**
     * @return true if the damage source may be absorbed by the shield.
     */
    public static boolean canAbsorb(DamageSource source, float amount) {
        // Checks run in order: anything over 12 fails, then three tag groups always fail, a fourth
        // fails above 4, so 5 is rejected and 4 passes, then the named types.
        if (amount > MAX_ABSORB) {
            return false;
        }
        if (source.m_269533_(DamageTypeTags.f_268415_)
                || source.m_269533_(DamageTypeTags.f_268490_)
                || source.m_269533_(DamageTypeTags.f_268738_)) {
            return false;
        }
        if (source.m_269533_(DamageTypeTags.f_268745_) && amount > 4.0F) {
            return false;
        }
        // Compared as a message id string, so fall damage of 3 is rejected even though it is under
        // the cap.
        String msg = source.m_19385_();
        if ("fall".equals(msg) || "outOfWorld".equals(msg) || "magic".equals(msg)
                || "wither".equals(msg) || "drown".equals(msg) || "starve".equals(msg)) {
            return false;
        }
        return true;
    }

    public boolean m_6469_(DamageSource source, float amount) {
        // Client copies and dead shields report no hit.
        if (this.m_9236_().m_5776_() || !this.m_6084_()) {
            return false;
        }
        if (!canAbsorb(source, amount)) {
            // Rejected hits play a quieter, lower-pitched sound and return false.
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11669_, SoundSource.PLAYERS, 0.35F, 0.55F);
            return false;
        }
        // Absorbed hits play a louder sound with pitch between 0.85 and 1.05.
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12346_, SoundSource.PLAYERS, 0.9F, 0.85F + this.f_19796_.m_188501_() * 0.2F);
        return true;
    }

    protected void m_8097_() {
    }

    protected void m_7378_(CompoundTag tag) {
        // Only the owner is restored; life starts again from zero.
        if (tag.m_128403_("Owner")) {
            this.ownerId = tag.m_128342_("Owner");
        }
    }

    protected void m_7380_(CompoundTag tag) {
        if (this.ownerId != null) {
            tag.m_128362_("Owner", this.ownerId);
        }
    }

    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
