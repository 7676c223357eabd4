/*
 * Keeps an armor stand posed, dressed and named like one owning player, and sends any damage or
 * status effect it takes on to that player. The owner's UUID, name, skin flag, crouch state, head
 * pitch and speaking flag live in synced entity data: setOwner fills them and the save and load
 * methods round-trip them. On the server each tick it counts down the speaking and equipment
 * timers, checks every 8 ticks that AdvancedDroneChunkLoader still accepts the decoy, and copies
 * the owner's gear and effects every 32 ticks. spawnFor clears the player's older decoys, builds
 * and places the new one, then registers it with the loader; removal unregisters it.
 */
package com.example.sbw_ew_addon;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.PlayerTeam;

/**
 * An armor stand disguised as its owning player. Damage and status effects it receives are
 * forwarded to the owner; owned decoys are tracked through {@link AdvancedDroneChunkLoader}.
 */
public class PilotDecoyEntity extends ArmorStand {

    /**
     * Optional so a decoy with no owner yet stays valid; most owner-linked overrides fall back to
     * the default armor stand behaviour when it is empty.
     */
    private static final EntityDataAccessor<Optional<java.util.UUID>> DATA_OWNER =
            SynchedEntityData.m_135353_(PilotDecoyEntity.class, EntityDataSerializers.f_135041_);

    /**
     * An empty string means no name; the name and display methods skip it in that case.
     */
    private static final EntityDataAccessor<String> DATA_OWNER_NAME =
            SynchedEntityData.m_135353_(PilotDecoyEntity.class, EntityDataSerializers.f_135030_);

    private static final EntityDataAccessor<Boolean> DATA_SLIM =
            SynchedEntityData.m_135353_(PilotDecoyEntity.class, EntityDataSerializers.f_135035_);

    private static final EntityDataAccessor<Boolean> DATA_CROUCHING =
            SynchedEntityData.m_135353_(PilotDecoyEntity.class, EntityDataSerializers.f_135035_);

    private static final EntityDataAccessor<Boolean> DATA_SPEAKING =
            SynchedEntityData.m_135353_(PilotDecoyEntity.class, EntityDataSerializers.f_135035_);

    /** Pilot head pitch (degrees) for the visible modeled head. */
    private static final EntityDataAccessor<Float> DATA_HEAD_X_ROT =
            SynchedEntityData.m_135353_(PilotDecoyEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Counts down once per server tick from 10 while set; the speaking flag is cleared when it
     * reaches 0.
     */
    private int speakingTicks;
    /**
     * Limits syncVisualFromOwner to one full copy per 20 ticks, whoever calls it.
     */
    private int equipSyncCooldown;

    /**
     * Written into every save and forced into the tag before the parent class reads it, so a
     * loaded decoy always gets this value.
     */
    private static final int ALL_SLOTS_DISABLED = 0x3F3F;

    public PilotDecoyEntity(EntityType<? extends PilotDecoyEntity> type, Level level) {
        super(type, level);
        // These flags are set again by the load method after the parent reads the tag, so saved
        // data cannot leave them changed.
        m_6842_(true);
        m_20242_(false);
        m_20225_(true);
        m_31678_(true);
        m_31675_(true);
        m_20331_(false);
        this.f_19794_ = false;
        m_20340_(true);
    }

    @Override
    protected void m_8097_() {
        // Gives each synced field its default: no owner, an empty name, all flags false and pitch
        // 0.
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_OWNER, Optional.empty());
        this.f_19804_.m_135372_(DATA_OWNER_NAME, "");
        this.f_19804_.m_135372_(DATA_SLIM, false);
        this.f_19804_.m_135372_(DATA_CROUCHING, false);
        this.f_19804_.m_135372_(DATA_SPEAKING, false);
        this.f_19804_.m_135372_(DATA_HEAD_X_ROT, 0f);
    }

    /**
     * The owner's state is captured once here. Only equipment, the crouch flag and the slim flag
     * are refreshed later, through copyEquipmentFrom and syncVisualFromOwner.
     */
    public void setOwner(net.minecraft.world.entity.player.Player player) {
        this.f_19804_.m_135381_(DATA_OWNER, Optional.of(player.m_20148_()));
        String name = player.m_36316_().getName();
        this.f_19804_.m_135381_(DATA_OWNER_NAME, name);
        this.f_19804_.m_135381_(DATA_SLIM, resolveSlim(player));
        this.f_19804_.m_135381_(DATA_CROUCHING, player.m_6047_());
        this.f_19804_.m_135381_(DATA_HEAD_X_ROT, player.m_146909_());

        // The custom name is set as well, though the name overrides already prefer the synced
        // owner name whenever it is not empty.
        m_6593_(Component.m_237113_(name));
        m_20340_(true);
        copyEquipmentFrom(player);
        // Takes the player's current rotation; spawnFor calls applyPose again afterwards with the
        // rotation it was given.
        applyPose(player.m_146908_(), player.m_146909_());
    }

    private static boolean resolveSlim(net.minecraft.world.entity.player.Player player) {
        // Uses the lowest bit of the UUID hash, so the choice is fixed for each player. A hash of
        // 7 gives 1 and so slim, a hash of 4 gives 0, and -3 also gives 1 because of two's
        // complement.
        return (player.m_20148_().hashCode() & 1) == 1;
    }

    /**
     * Writes the yaw into every rotation field, body and head included, so the model faces
     * straight along yRot. The pitch also goes into the synced head field that the renderer reads.
     */
    public void applyPose(float yRot, float xRot) {
        m_146922_(yRot);
        m_146926_(xRot);
        this.f_19859_ = yRot;
        this.f_19860_ = xRot;
        this.f_20883_ = yRot;
        this.f_20884_ = yRot;
        this.f_20885_ = yRot;
        this.f_20886_ = yRot;
        this.f_19804_.m_135381_(DATA_HEAD_X_ROT, xRot);
    }

    /** Smooth pose update — avoid constant teleport so the client interpolates softly. */
    public void softMoveTo(double x, double y, double z, float yRot, float xRot) {
        double dx = x - m_20185_();
        double dy = y - m_20186_();
        double dz = z - m_20189_();
        // Moves only if the squared distance is over 1.0e-4, which is 0.01 blocks. An offset of
        // 0.005 on one axis gives 2.5e-5 and is ignored.
        if (dx * dx + dy * dy + dz * dz > 1.0e-4) {
            m_6034_(x, y, z);
        }
        float yawDiff = net.minecraft.util.Mth.m_14118_(m_146908_(), yRot);
        // Re-poses only when yaw or pitch is off by more than half a degree, so small jitter does
        // not reset all the rotation fields every call.
        if (Math.abs(yawDiff) > 0.5f || Math.abs(m_146909_() - xRot) > 0.5f) {
            applyPose(yRot, xRot);
        }
    }

    /**
     * Each call restarts the 10-tick window, so speaking flagged at least every 10 ticks keeps the
     * flag true without a break.
     */
    public void pulseSpeaking() {
        this.speakingTicks = 10;
        // Writes the synced flag only when it changes.
        if (!this.f_19804_.m_135370_(DATA_SPEAKING)) {
            this.f_19804_.m_135381_(DATA_SPEAKING, true);
        }
    }

    public void clearSpeaking() {
        this.speakingTicks = 0;
        if (this.f_19804_.m_135370_(DATA_SPEAKING)) {
            this.f_19804_.m_135381_(DATA_SPEAKING, false);
        }
    }

    public boolean isSpeaking() {
        return this.f_19804_.m_135370_(DATA_SPEAKING);
    }

    public boolean isDecoyCrouching() {
        return this.f_19804_.m_135370_(DATA_CROUCHING);
    }

    public float getHeadXRot() {
        return this.f_19804_.m_135370_(DATA_HEAD_X_ROT);
    }

    @Override
    public Component m_7755_() {
        // The owner name comes first, then a custom name from super.m_7770_, then the default. The
        // parent call skips this class's own m_7770_ override, which would return the owner name
        // again.
        String n = getOwnerName();
        if (n != null && !n.isEmpty()) {
            return Component.m_237113_(n);
        }
        Component custom = super.m_7770_();
        if (custom != null) {
            return custom;
        }
        return super.m_7755_();
    }

    @Override
    public Component m_5446_() {
        Component name = m_7755_();
        net.minecraft.world.scores.Team team = m_5647_();
        // Team formatting is applied only for a PlayerTeam; otherwise the plain name is used.
        if (team instanceof net.minecraft.world.scores.PlayerTeam pt) {
            return PlayerTeam.m_83348_(pt, name);
        }
        return name;
    }

    @Override
    @Nullable
    public Component m_7770_() {
        String n = getOwnerName();
        if (n != null && !n.isEmpty()) {
            return Component.m_237113_(n);
        }
        return super.m_7770_();
    }

    public Optional<java.util.UUID> getOwnerUUID() {
        return this.f_19804_.m_135370_(DATA_OWNER);
    }

    public String getOwnerName() {
        return this.f_19804_.m_135370_(DATA_OWNER_NAME);
    }

    public boolean isSlimModel() {
        return this.f_19804_.m_135370_(DATA_SLIM);
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    /**
     * Empty owner slots always clear the matching decoy slot. Filled slots are written only when
     * the comparison helper or the stack count says the display copy differs from what the decoy
     * already holds.
     */
    public void copyEquipmentFrom(net.minecraft.world.entity.player.Player player) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = player.m_6844_(slot);
            if (stack.m_41619_()) {
                m_8061_(slot, ItemStack.f_41583_);
            } else {
                ItemStack display = toDisplayOnly(stack);
                ItemStack current = m_6844_(slot);
                if (!ItemStack.m_150942_(current, display) || current.m_41613_() != display.m_41613_()) {
                    m_8061_(slot, display);
                }
            }
        }
        // The crouch flag is refreshed here so every gear sync also updates the pose height.
        this.f_19804_.m_135381_(DATA_CROUCHING, player.m_6047_());
    }

    private static ItemStack toDisplayOnly(ItemStack stack) {
        // Monitor stacks are rebuilt with count 1. Only the Linked flag and a LinkedDrone id are
        // carried over, and the id is dropped when it is empty or "none".
        if (stack.m_41720_() instanceof AdvancedMonitorItem) {
            ItemStack display = new ItemStack(stack.m_41720_(), 1);
            var src = stack.m_41783_();
            if (src != null && src.m_128471_("Linked")) {
                var tag = display.m_41784_();
                tag.m_128379_("Linked", true);
                String id = src.m_128461_("LinkedDrone");
                if (id != null && !id.isEmpty() && !"none".equals(id)) {
                    tag.m_128359_("LinkedDrone", id);
                }
            }
            return display;
        }
        if (stack.m_41720_() instanceof EmpGunItem
                || stack.m_41720_() instanceof RadioItem
                || stack.m_41720_() instanceof PortableJammerItem
                || stack.m_41720_() instanceof JammerItem) {
            // These items are shown as fresh single stacks with none of the source tag data.
            return new ItemStack(stack.m_41720_(), 1);
        }
        // Any other item is shown as a copy of the owner's stack.
        return stack.m_41777_();
    }

    public void syncVisualFromOwner(@Nullable net.minecraft.world.entity.player.Player owner) {
        if (owner == null || !owner.m_6084_()) {
            return;
        }
        if (equipSyncCooldown > 0) {
            return;
        }
        // With this 20-tick cooldown and the tick method calling every 32 ticks, the cooldown is
        // back to 0 by the time the tick method calls again.
        equipSyncCooldown = 20;
        copyEquipmentFrom(owner);
        this.f_19804_.m_135381_(DATA_SLIM, resolveSlim(owner));
        // The decoy's effects are reset before the owner's are copied in, so the decoy ends up
        // with just the owner's current set.
        m_21219_();
        for (MobEffectInstance effect : owner.m_21220_()) {
            // Calls super directly: this class's override would send each effect back to the owner
            // and stack it a second time.
            super.m_147207_(new MobEffectInstance(effect), owner);
        }
    }

    @Override
    public void m_8119_() {
        this.f_19794_ = false;
        m_20242_(false);
        super.m_8119_();
        // Nothing below runs on the client; timers, validity checks and syncs happen only on the
        // server.
        if (m_9236_().f_46443_) {
            return;
        }

        if (speakingTicks > 0) {
            speakingTicks--;
            if (speakingTicks <= 0) {
                this.f_19804_.m_135381_(DATA_SPEAKING, false);
            }
        }

        if (equipSyncCooldown > 0) {
            equipSyncCooldown--;
        }

        // The tick count masked with 7 is 0 on ticks 0, 8, 16 and so on. A decoy the loader no
        // longer accepts is discarded, and the return skips the rest of this tick.
        if ((this.f_19797_ & 7) == 0) {
            if (!com.example.sbw_ew_addon.AdvancedDroneChunkLoader.isDecoyStillValid(this)) {
                m_146870_();
                return;
            }
        }

        // Runs on ticks 0, 32, 64 and so on, and only while the owner is loaded in this level.
        if ((this.f_19797_ & 31) == 0) {
            getOwnerUUID().ifPresent(id -> {
                net.minecraft.world.entity.player.Player owner = m_9236_().m_46003_(id);
                if (owner != null) {
                    syncVisualFromOwner(owner);
                }
            });
        }

        // Runs on every server tick that gets this far, after any visual sync.
        AdvancedDroneChunkLoader.syncPilotBodyFromDecoy(this);
    }

    /**
     * Status effects applied to the decoy are mirrored to the owning player.
     */
    @Override
    public boolean m_147207_(MobEffectInstance effect, @Nullable Entity source) {
        // Each effect is sent on as a new instance, so the owner and the decoy do not share one
        // object. The decoy still receives the effect too.
        if (!m_9236_().f_46443_ && effect != null) {
            getOwnerUUID().ifPresent(id -> {
                net.minecraft.world.entity.player.Player player = m_9236_().m_46003_(id);
                if (player instanceof ServerPlayer sp) {
                    sp.m_147207_(new MobEffectInstance(effect), source);
                }
            });
        }
        return super.m_147207_(effect, source);
    }

    @Override
    public boolean m_7301_(MobEffectInstance effect) {
        // Accept every effect so it can be mirrored to the real player.
        return true;
    }

    /** Always right-handed. */
    @Override
    public HumanoidArm m_5737_() {
        return HumanoidArm.RIGHT;
    }

    @Override
    public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) {
        // Damage is handled only on the server, and amounts of zero or less are refused.
        if (m_9236_().f_46443_ || amount <= 0) {
            return false;
        }
        // A one-element array, because the lambda cannot assign a local variable.
        boolean[] accepted = {false};
        getOwnerUUID().ifPresent(id -> {
            net.minecraft.world.entity.player.Player player = m_9236_().m_46003_(id);
            if (player instanceof ServerPlayer sp) {
                // The decoy's own health is never passed to super. The result is whatever the
                // loader returns for the pilot, and false if the owner is not a ServerPlayer in
                // this level.
                accepted[0] = AdvancedDroneChunkLoader.hurtPilotViaDecoy(sp, source, amount);
            }
        });
        return accepted[0];
    }

    /** No right-click interaction on the visual decoy. */
    @Override
    public net.minecraft.world.InteractionResult m_7111_(net.minecraft.world.entity.player.Player player,
                                                         net.minecraft.world.phys.Vec3 hit,
                                                         InteractionHand hand) {
        return net.minecraft.world.InteractionResult.FAIL;
    }

    @Override
    public net.minecraft.world.InteractionResult m_6096_(net.minecraft.world.entity.player.Player player,
                                                         InteractionHand hand) {
        return net.minecraft.world.InteractionResult.FAIL;
    }

    @Override
    public boolean m_6087_() {
        return true;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_5829_() {
        return true;
    }

    @Override
    public boolean m_6097_() {
        return true;
    }

    @Override
    public boolean m_7313_(Entity entity) {
        return false;
    }

    @Override
    public boolean m_6047_() {
        return isDecoyCrouching();
    }

    @Override
    public float m_20236_(net.minecraft.world.entity.Pose pose) {
        // The height depends only on the synced crouch flag; the pose argument is ignored.
        return isDecoyCrouching() ? 1.27f : 1.62f;
    }

    @Override
    @Nullable
    public net.minecraft.world.scores.Team m_5647_() {
        java.util.UUID id = getOwnerUUID().orElse(null);
        if (id == null) {
            return super.m_5647_();
        }
        net.minecraft.world.entity.player.Player owner = m_9236_().m_46003_(id);
        // Uses the online owner's key; when the owner is not loaded, it falls back to the stored
        // owner name.
        String key = owner != null ? owner.m_6302_() : getOwnerName();
        if (key == null || key.isEmpty()) {
            return super.m_5647_();
        }
        return m_9236_().m_6188_().m_83500_(key);
    }

    @Override
    public boolean m_7307_(Entity other) {
        if (other == null) {
            return false;
        }
        // True for the owner itself. Otherwise it uses the online owner's alliance check, and
        // false when the owner is offline. A decoy with no owner uses the parent's answer.
        return getOwnerUUID().map(id -> {
            if (other.m_20148_().equals(id)) {
                return true;
            }
            net.minecraft.world.entity.player.Player owner = m_9236_().m_46003_(id);
            return owner != null && owner.m_7307_(other);
        }).orElse(super.m_7307_(other));
    }

    @Override
    public boolean m_20031_(net.minecraft.world.scores.Team team) {
        // When the owner is loaded, team membership is decided by the owner.
        net.minecraft.world.entity.player.Player owner = getOwnerUUID()
                .map(id -> m_9236_().m_46003_(id))
                .orElse(null);
        if (owner != null) {
            return owner.m_20031_(team);
        }
        return super.m_20031_(team);
    }

    @Override
    public boolean m_5825_() {
        return false;
    }

    @Override
    public boolean m_142535_(float fallDistance, float multiplier,
                             net.minecraft.world.damagesource.DamageSource source) {
        return false;
    }

    @Override
    public void m_8038_(net.minecraft.server.level.ServerLevel level, net.minecraft.world.entity.LightningBolt bolt) {
        // Lightning goes through this class's damage method, so its 5 points are sent on to the
        // pilot and not taken by the decoy.
        m_6469_(m_269291_().m_269548_(), 5f);
    }

    @Override
    public boolean m_6783_(double distance) {
        return true;
    }

    public void clearDisplayGear(@Nullable net.minecraft.world.entity.player.Player owner) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            m_8061_(slot, ItemStack.f_41583_);
        }
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Unregistering runs on both sides, before the gear is cleared and before the parent's
        // removal.
        getOwnerUUID().ifPresent(id ->
                com.example.sbw_ew_addon.AdvancedDroneChunkLoader.unregisterOwnedDecoy(id, m_20148_()));
        if (!m_9236_().f_46443_) {
            net.minecraft.world.entity.player.Player owner = getOwnerUUID()
                    .map(id -> m_9236_().m_46003_(id))
                    .orElse(null);
            clearDisplayGear(owner);
        }
        super.m_142687_(reason);
    }

    @Override
    public void m_7380_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("DisabledSlots", ALL_SLOTS_DISABLED);
        getOwnerUUID().ifPresent(uuid -> tag.m_128362_("Owner", uuid));
        tag.m_128359_("OwnerName", getOwnerName());
        tag.m_128379_("Slim", isSlimModel());
        tag.m_128379_("Crouch", isDecoyCrouching());
        tag.m_128350_("HeadXRot", getHeadXRot());
    }

    @Override
    public void m_7378_(net.minecraft.nbt.CompoundTag tag) {
        // Set before super reads the tag, so the parent loads the forced value and not the one
        // stored in the save.
        tag.m_128405_("DisabledSlots", ALL_SLOTS_DISABLED);
        super.m_7378_(tag);
        // Each key is applied only if present, so a partial tag keeps the defaults from the synced
        // data setup.
        if (tag.m_128403_("Owner")) {
            this.f_19804_.m_135381_(DATA_OWNER, Optional.of(tag.m_128342_("Owner")));
        }
        if (tag.m_128441_("OwnerName")) {
            this.f_19804_.m_135381_(DATA_OWNER_NAME, tag.m_128461_("OwnerName"));
        }
        if (tag.m_128441_("Slim")) {
            this.f_19804_.m_135381_(DATA_SLIM, tag.m_128471_("Slim"));
        }
        if (tag.m_128441_("Crouch")) {
            this.f_19804_.m_135381_(DATA_CROUCHING, tag.m_128471_("Crouch"));
        }
        if (tag.m_128441_("HeadXRot")) {
            this.f_19804_.m_135381_(DATA_HEAD_X_ROT, tag.m_128457_("HeadXRot"));
        }
        m_6842_(true);
        m_20242_(false);
        m_20225_(true);
        m_31678_(true);
        m_31675_(true);
        m_20340_(true);
        this.f_19794_ = false;
    }

    public static PilotDecoyEntity spawnFor(ServerPlayer player, double x, double y, double z,
                                            float yRot, float xRot) {
        // The player's earlier decoys are discarded through the loader before the new one is
        // created.
        AdvancedDroneChunkLoader.discardAllOwnedDecoys(
                player.m_284548_(),
                player.m_20148_(),
                null,
                new net.minecraft.world.phys.Vec3(x, y, z));

        PilotDecoyEntity decoy = SbwEwAddon.PILOT_DECOY.get()
                .m_20615_(player.m_284548_());
        // When the entity type returns null, nothing is placed or registered and the caller gets
        // null.
        if (decoy == null) {
            return null;
        }
        decoy.m_7678_(x, y, z, yRot, xRot);
        decoy.setOwner(player);
        // Overrides the player-rotation pose set by setOwner with the rotation the caller passed
        // in.
        decoy.applyPose(yRot, xRot);
        player.m_284548_().m_7967_(decoy);
        // Registered only after it has been added to the level, using the new entity's UUID.
        AdvancedDroneChunkLoader.registerOwnedDecoy(player.m_20148_(), decoy.m_20148_());
        return decoy;
    }
}
