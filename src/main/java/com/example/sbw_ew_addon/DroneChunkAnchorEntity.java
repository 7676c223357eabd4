/*
 * Keeps a motionless, zero-size entity in the level on behalf of an owner UUID and discards it
 * once that owner can no longer be found there. The constructor and every tick force no physics,
 * zero motion, zero fall distance and a point bounding box at the current position, so the anchor
 * neither drifts nor collides. snapTo moves it to a given point in the same way. The owner UUID
 * and a tracked drone id are kept in save data, and clients are told to spawn it with the standard
 * add-entity packet.
 */
package com.example.sbw_ew_addon;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Invisible anchor entity used for drone chunk loading.
 * No model is rendered (paired with {@link DroneChunkAnchorRenderer}).
 */
public class DroneChunkAnchorEntity extends Entity {
    private UUID ownerId;
    private int droneEntityId = -1; // -1 = no specific drone tracked

    public DroneChunkAnchorEntity(EntityType<? extends DroneChunkAnchorEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_6842_(true);
        this.m_20331_(true);
        this.m_20242_(true);
        this.m_20225_(true);
        this.m_6210_();
    }

    public void setOwner(UUID owner) { this.ownerId = owner; }
    public UUID getOwnerId() { return ownerId; }
    public void setDroneEntityId(int id) { this.droneEntityId = id; }

    /**
     * Setting the position alone would keep any old velocity and box, so motion is zeroed and the
     * box collapsed to the new point; the next tick reapplies the same state.
     */
    public void snapTo(Vec3 pos) {
        this.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        this.m_20256_(Vec3.f_82478_);
        this.m_20011_(new AABB(pos.f_82479_, pos.f_82480_, pos.f_82481_, pos.f_82479_, pos.f_82480_, pos.f_82481_));
    }

    @Override
    public void m_8119_() {
        this.f_19794_ = true;
        this.m_20256_(Vec3.f_82478_);
        this.f_19789_ = 0.0F;
        Vec3 pos = this.m_20182_();
        this.m_20011_(new AABB(pos.f_82479_, pos.f_82480_, pos.f_82481_, pos.f_82479_, pos.f_82480_, pos.f_82481_));
        // The owner check runs only on the server and only once tickCount is above 5, so an anchor
        // is not discarded in its first few ticks.
        if (!this.m_9236_().f_46443_ && this.f_19797_ > 5) {
            // Despawn once the owner is no longer present in the level.
            if (ownerId == null || this.m_9236_().m_46003_(ownerId) == null) {
                this.m_146870_();
            }
        }
    }

    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_5829_() { return false; }
    @Override public boolean m_6097_() { return false; }
    @Override public boolean m_7313_(Entity attacker) { return true; }
    @Override public boolean m_6090_() { return true; }
    @Override public boolean m_142391_() { return false; }
    @Override public boolean m_142038_() { return false; }

    @Override protected void m_8097_() {}

    @Override
    protected void m_7378_(CompoundTag tag) {
        // The owner is restored only if one was saved; an anchor loaded without one keeps a null
        // owner and is discarded by the tick check after its first five ticks.
        if (tag.m_128403_("Owner")) ownerId = tag.m_128342_("Owner");
        droneEntityId = tag.m_128451_("DroneId");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (ownerId != null) tag.m_128362_("Owner", ownerId);
        tag.m_128405_("DroneId", droneEntityId);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }
}
