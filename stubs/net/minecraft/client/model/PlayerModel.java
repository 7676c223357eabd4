// Stand-in for Minecraft 1.20.1: net.minecraft.client.model.PlayerModel.
package net.minecraft.client.model;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart f_103374_;
    public final ModelPart f_103375_;
    public final ModelPart f_103376_;
    public final ModelPart f_103377_;
    public final ModelPart f_103378_;
    public final boolean slim;

    /**
     * Reads no ear or cloak parts, unlike Minecraft's PlayerModel.
     */
    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        this.slim = slim;
        f_103374_ = root.m_171324_("left_sleeve");
        f_103375_ = root.m_171324_("right_sleeve");
        f_103376_ = root.m_171324_("left_pants");
        f_103377_ = root.m_171324_("right_pants");
        f_103378_ = root.m_171324_("jacket");
    }

    List<ModelPart> parts() {
        List<ModelPart> l = new ArrayList<>(super.parts());
        l.addAll(List.of(f_103374_, f_103375_, f_103376_, f_103377_, f_103378_));
        return l;
    }
}
