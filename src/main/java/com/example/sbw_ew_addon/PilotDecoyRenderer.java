/*
 * Draws a decoy entity as a player figure. It picks the skin and the wide or slim arm model from
 * the owner's player-list entry when one exists, and otherwise from the owner's UUID. It adds
 * armor, held-item and head layers, and turns the body only by its interpolated body yaw. Whether
 * it draws at all depends on a distance cap taken from the client's render-distance option plus a
 * frustum test. Above the body it draws a name tag and, while the entity reports speaking, a
 * speaker icon looked up from two voice-chat texture paths, or a green dot if neither exists.
 */
package com.example.sbw_ew_addon;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

import org.joml.Matrix4f;

public class PilotDecoyRenderer extends LivingEntityRenderer<PilotDecoyEntity, PlayerModel<PilotDecoyEntity>> {

    // Simple Voice Chat speaker icons (two possible texture locations).
    private static final ResourceLocation SVC_SPEAKER = new ResourceLocation("voicechat", "textures/icons/speaker.png");
    /**
     * Candidates are tried in declaration order by resolveSvcSpeakerTex, so the first path wins
     * when both exist.
     */
    private static final ResourceLocation SVC_SPEAKER_ALT = new ResourceLocation("voicechat", "textures/gui/images/speaker.png");

    /**
     * Holds the model the parent constructor built, because the render method overwrites the
     * parent's model field every frame and needs a way back to it.
     */
    private final PlayerModel<PilotDecoyEntity> wideModel;
    /**
     * Built from a separate model layer with the slim flag set to true; swapped in per frame by
     * useSlim.
     */
    private final PlayerModel<PilotDecoyEntity> slimModel;

    public PilotDecoyRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0.5F);

        this.wideModel = this.f_115290_;
        this.slimModel = new PlayerModel<>(context.m_174023_(ModelLayers.f_171166_), true);

        // Layers are added after both models exist and are registered against this renderer rather
        // than a fixed model.
        this.m_115326_(new HumanoidArmorLayer<>(
                this,
                new HumanoidModel<>(context.m_174023_(ModelLayers.f_171164_)),
                new HumanoidModel<>(context.m_174023_(ModelLayers.f_171165_)),
                context.m_266367_()
        ));
        this.m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
        this.m_115326_(new CustomHeadLayer<>(this, context.m_174027_(), context.m_234598_()));
    }

    @Override
    public ResourceLocation m_5478_(PilotDecoyEntity entity) {
        Optional<UUID> ownerUUIDOpt = entity.getOwnerUUID();
        // Without an owner there is nothing to look up, so the fallback skin is returned.
        if (ownerUUIDOpt.isEmpty()) return DefaultPlayerSkin.m_118626_();

        UUID uuid = ownerUUIDOpt.get();
        Minecraft mc = Minecraft.m_91087_();

        // The lookup object can be null, and then this step is skipped so the profile path below
        // is used.
        if (mc.m_91403_() != null) {
            PlayerInfo info = mc.m_91403_().m_104949_(uuid);
            if (info != null) return info.m_105337_();
        }

        // Builds a profile from the owner's UUID and the entity's stored owner name, so a skin can
        // still be resolved when the owner has no player-list entry.
        GameProfile profile = new GameProfile(uuid, entity.getOwnerName());
        return mc.m_91109_().m_240306_(profile);
    }

    /**
     * Decides arm width in this order: the owner's player-list entry, then a model derived from
     * the owner's UUID, and only with no owner at all the entity's own flag. A model name other
     * than "slim" gives the wide model.
     */
    private boolean useSlim(PilotDecoyEntity entity) {
        Optional<UUID> ownerUUIDOpt = entity.getOwnerUUID();
        if (ownerUUIDOpt.isPresent()) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.m_91403_() != null) {
                PlayerInfo info = mc.m_91403_().m_104949_(ownerUUIDOpt.get());
                if (info != null) return "slim".equals(info.m_105336_());
            }
            return "slim".equals(DefaultPlayerSkin.m_118629_(ownerUUIDOpt.get()));
        }
        return entity.isSlimModel();
    }

    @Override
    protected boolean m_5933_(PilotDecoyEntity entity) {
        // The body is always rendered.
        return true;
    }

    // Render the decoy up to the client's effective render distance.
    public boolean shouldRenderAtSqrDistance(PilotDecoyEntity entity, double distance) {
        // For example, a setting of 12 chunks gives 192 blocks.
        double range = Minecraft.m_91087_().f_91066_.m_193772_() * 16; // chunks -> blocks
        // The distance argument is already squared, so it is compared with range squared: 192
        // blocks gives 36864.
        return distance < range * range;
    }

    @Override
    public boolean m_5523_(PilotDecoyEntity entity, Frustum camera, double camX, double camY, double camZ) { // shouldRender
        double dx = entity.m_20185_() - camX;
        double dy = entity.m_20186_() - camY;
        double dz = entity.m_20189_() - camZ;
        // The squared distance is passed on unrooted, which matches the squared comparison above.
        double dist2 = dx * dx + dy * dy + dz * dz;

        if (!this.shouldRenderAtSqrDistance(entity, dist2)) return false;
        // The bounding box is grown by 0.5 on each side before the frustum test, so a decoy whose
        // box is only just outside the view is still drawn.
        return camera.m_113029_(entity.m_20191_().m_82400_(0.5));
    }

    @Override
    public void m_7392_(PilotDecoyEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferIn, int packedLightIn) {
        // Chosen on every frame, before the parent render call, so a skin-model change takes
        // effect on the next frame without rebuilding the renderer.
        this.f_115290_ = (this.useSlim(entity) ? this.slimModel : this.wideModel);
        // Resets part visibility and the crouch flag on whichever model was just chosen, since the
        // two models keep separate state.
        setPlayerModelVisible(this.f_115290_, entity.isDecoyCrouching());

        // Match player head pitch so the decoy looks up/down when the player does.
        entity.m_146926_(Mth.m_14179_(partialTicks, entity.f_19860_, entity.getHeadXRot()));

        // Runs last, so the parent render sees the chosen model, the reset parts and the updated
        // head pitch.
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, bufferIn, packedLightIn);
    }

    private static void setPlayerModelVisible(PlayerModel<?> model, boolean crouching) {
        // Sets overall visibility first, then six named parts are set visible one by one.
        model.m_8009_(true);

        model.f_102809_.f_104207_ = true;
        model.f_103378_.f_104207_ = true;

        model.f_103374_.f_104207_ = true;
        model.f_103375_.f_104207_ = true;
        model.f_103376_.f_104207_ = true;
        model.f_103377_.f_104207_ = true;

        model.f_102817_ = crouching;
    }

    @Override
    protected void m_7523_(PilotDecoyEntity entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTicks) {
        // Rotate only by the interpolated body yaw.
        float bodyYaw = Mth.m_14189_(partialTicks, entity.f_20884_, entity.f_20883_);
        // For example, a body yaw of 90 gives a 90-degree turn about the axis, and a yaw of 0
        // gives 180.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
    }

    @Override
    protected float m_115342_(PilotDecoyEntity entity, float partialTicks) {
        // Returns zero for every entity and partial tick.
        return 0.0F;
    }

    @Override
    protected boolean m_6512_(PilotDecoyEntity entity) { // shouldShowName
        // A false result from this static client check hides the tag before the speaking check.
        if (!Minecraft.m_91404_()) return false;

        // Always show the tag while the player is speaking.
        if (entity.isSpeaking()) return true;

        Minecraft mc = Minecraft.m_91087_();
        // Squared distance, so the limits below are compared squared: 32 blocks is 1024 and 64
        // blocks is 4096.
        double distanceSq = mc.m_91290_().m_114471_(entity);

        Player localPlayer = mc.f_91074_;
        // False when there is no local player or no owner. For example, at 40 blocks (1600) the
        // owner's own decoy hides its tag, while another player's decoy shows it.
        boolean isOwner = localPlayer != null
                && entity.getOwnerUUID().isPresent()
                && entity.getOwnerUUID().get().equals(localPlayer.m_20148_());

        // Own decoy: 32 blocks; other players' decoys: 64 blocks.
        return isOwner ? distanceSq < 32.0D * 32.0D : distanceSq < 64.0D * 64.0D;
    }

    /// Renders the name tag and, while the player is speaking, a speaker icon next to it.
    @Override
    protected void m_7649_(PilotDecoyEntity entity, Component displayName, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        boolean speaking = entity.isSpeaking();

        double distanceSq = this.f_114476_.m_114471_(entity);
        // Inclusive, while the check in m_6512_ is strict, so at exactly 64 blocks the tag passes
        // here only.
        boolean namePass = distanceSq <= 64.0D * 64.0D;
        boolean visible = speaking || namePass;
        if (!visible) return;

        Font font = this.m_114481_();

        final float scale = 0.025F;
        // With a line height of 9 the icon is 11 units. For a name 50 units wide, totalW is 50 + 3
        // + 11 = 64, so x is -32, the icon starts at 21 and iconY is (9 - 11) * 0.5 = -1.
        final float iconSize = font.f_92710_ + 2.0F; // line height plus padding
        final float gap = 3.0F;

        float nameW = font.m_92852_(displayName);
        float iconW = speaking ? iconSize : 0.0F;
        float totalW = nameW + (speaking ? (gap + iconW) : 0.0F);

        poseStack.m_85836_();
        // Lifts the tag half a block above the entity's height.
        poseStack.m_85837_(0.0D, entity.m_20206_() + 0.5D, 0.0D);
        poseStack.m_252781_(this.f_114476_.m_253208_());
        // The negative X and Y scale flips font space to match the world, and 0.025 makes 64 font
        // units span 1.6 blocks.
        poseStack.m_85841_(-scale, -scale, scale);

        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        float bgOpacity = Minecraft.m_91087_().f_91066_.m_92141_(0.25F);
        // The fraction is scaled to 0..255 and moved into the alpha byte. For example, 0.25 gives
        // 63, which is 0x3F000000.
        int bg = (int)(bgOpacity * 255.0F) << 24;

        float x = -totalW / 2.0F;
        float y = 0.0F;

        // Draw name
        font.m_272077_(displayName, x, y, 0x20FFFFFF, false, matrix, bufferSource, Font.DisplayMode.SEE_THROUGH, bg, packedLight);
        // The second pass draws opaque text without a background over the faint see-through pass,
        // so the name stays readable when nothing blocks it.
        font.m_272077_(displayName, x, y, 0xFFFFFFFF, false, matrix, bufferSource, Font.DisplayMode.NORMAL, 0, packedLight);

        if (speaking) {
            float iconX = x + nameW + gap;
            // Center the icon vertically on the name line.
            float iconY = (font.f_92710_ - iconSize) * 0.5F;

            // Keep the icon lit at least to a fixed minimum level (block and sky light each at least 10).
            int iconLight = Math.max(packedLight & 0xFFFF, 0xA0) | Math.max(packedLight >>> 16, 0xA0) << 16;
            // Returns false only when no speaker texture is found.
            boolean drew = this.tryDrawSvcIconAt(poseStack, bufferSource, iconLight, iconX, iconY, iconSize);
            if (!drew) {
                // Fallback tiny dot (keeps visibility even if icon resource is missing)
                font.m_271703_("●", iconX, 0.0F, 0xFF22FF66, false, matrix, bufferSource, Font.DisplayMode.SEE_THROUGH, 0, iconLight);
            }
        }

        poseStack.m_85849_();
    }

    /**
     * Emits one textured quad through a render type built from the resolved texture, in full white
     * with UVs spanning the whole image. It draws nothing and returns false when no texture
     * resolves.
     */
    private boolean tryDrawSvcIconAt(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, float x, float y, float size) {
        ResourceLocation tex = this.resolveSvcSpeakerTex();
        if (tex == null) return false;

        VertexConsumer vc = bufferSource.m_6299_(RenderType.m_110497_(tex));
        Matrix4f mat = poseStack.m_85850_().m_252922_();

        // NOTE: the outer pose scale flips Y (negative), so we keep the quad in font-space
        // and let the pose handle the final orientation.
        float x0 = x;
        float y0 = y;
        float x1 = x + size;
        float y1 = y + size;

        // Corners go bottom-left, bottom-right, top-right, top-left in font space, where Y grows
        // downward, so y1 takes v = 1 and the image is not flipped.
        vc.m_252986_(mat, x0, y1, 0.0F).m_6122_(255, 255, 255, 255).m_7421_(0.0F, 1.0F).m_85969_(packedLight).m_5752_();
        vc.m_252986_(mat, x1, y1, 0.0F).m_6122_(255, 255, 255, 255).m_7421_(1.0F, 1.0F).m_85969_(packedLight).m_5752_();
        vc.m_252986_(mat, x1, y0, 0.0F).m_6122_(255, 255, 255, 255).m_7421_(1.0F, 0.0F).m_85969_(packedLight).m_5752_();
        vc.m_252986_(mat, x0, y0, 0.0F).m_6122_(255, 255, 255, 255).m_7421_(0.0F, 0.0F).m_85969_(packedLight).m_5752_();
        return true;
    }

    /**
     * Checks the resource manager again on every call, preferring the first path. Any exception is
     * treated like a missing texture, which makes the caller draw the dot instead.
     */
    private ResourceLocation resolveSvcSpeakerTex() {
        ResourceManager rm = Minecraft.m_91087_().m_91098_();
        try {
            if (rm.m_213713_(SVC_SPEAKER).isPresent()) return SVC_SPEAKER;
            if (rm.m_213713_(SVC_SPEAKER_ALT).isPresent()) return SVC_SPEAKER_ALT;
            return null;
        } catch (Exception ignored) {
            return null;
        }
    }
}
