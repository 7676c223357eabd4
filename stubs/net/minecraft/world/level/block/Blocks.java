// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.block.Blocks.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public class Blocks {
    /**
     * Air is a plain Block here, not Minecraft's air subclass with its empty outline shape and
     * invisible render shape.
     */
    public static final Block f_50016_ = new Block(Properties.m_284310_().m_60910_().m_60996_().replaceable());
    public static final Block f_50069_ = of(1.5F, 6F);
    public static final Block f_50058_ = of(0.3F, 0.3F);
    public static final Block f_50185_ = of(0.3F, 0.3F);
    public static final Block f_152498_ = of(0.3F, 0.3F);
    public static final Block f_50126_ = of(0.5F, 0.5F);
    public static final Block f_50354_ = of(0.5F, 0.5F);
    public static final Block f_50568_ = of(2.8F, 2.8F);
    public static final Block f_50183_ = of(5F, 6F);
    public static final Block f_50080_ = of(50F, 1200F);
    public static final Block f_50723_ = of(50F, 1200F);
    public static final Block f_50752_ = of(-1F, 3600000F);
    public static final Block f_50257_ = new Block(Properties.m_284310_().m_60910_().m_60913_(-1F, 3600000F));
    public static final Block f_50258_ = of(-1F, 3600000F);
    public static final Block f_50272_ = of(-1F, 3600000F);
    public static final Block f_50375_ = of(-1F, 3600000.8F);

    private static Block of(float destroy, float resist) { return new Block(Properties.m_284310_().m_60913_(destroy, resist)); }
}
