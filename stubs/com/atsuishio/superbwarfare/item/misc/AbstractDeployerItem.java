// Stand-in for SuperbWarfare 0.8.9: com.atsuishio.superbwarfare.item.misc.AbstractDeployerItem (places the entity it deploys).
package com.atsuishio.superbwarfare.item.misc;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public abstract class AbstractDeployerItem extends Item {
    public AbstractDeployerItem(Item.Properties properties) {
        super(properties);
    }

    public abstract Entity spawnDeployedEntity(Level level, Player player);

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        if (!(context.m_43725_() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        Player player = context.m_43723_();
        if (player == null) return InteractionResult.PASS;
        BlockPos pos = context.m_8083_().m_121945_(context.m_43719_());
        Entity entity = spawnDeployedEntity(level, player);
        entity.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        entity.m_146922_(player.m_146908_());
        level.m_7967_(entity);
        if (!player.m_150110_().f_35937_) context.m_43722_().m_41774_(1);
        return InteractionResult.CONSUME;
    }
}
