/*
 * Places the jammer block only after a sneak-use held for 300 ticks, or at once for creative
 * players. The use-on handler checks that the neighbouring cell can be replaced, starts using the
 * item and saves the click to the stack's tag: position, face, hit point and hand. The per-tick
 * handler shows progress and stops the use if the player walks away. The release handler wipes
 * those keys, and the finish handler rebuilds the click from them and runs normal block placement.
 * When the block is placed, the stack's Mode and BatteryItem tags are copied into the new block
 * entity, and the tooltip reads the same two tags.
 */
package com.example.sbw_ew_addon;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;

public class JammerItem extends BlockItem {

    public JammerItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    protected boolean m_7274_(BlockPos pos, Level level, @Nullable Player player, ItemStack stack, BlockState state) {
        // The superclass call runs first and its result is returned unchanged; the copying below
        // only adds to it.
        boolean res = super.m_7274_(pos, level, player, stack, state);
        BlockEntity be = level.m_7702_(pos);
        // Nothing is copied unless the placed block has a JammerBlockEntity.
        if (!(be instanceof JammerBlockEntity jammer)) return res;
        CompoundTag tag = stack.m_41783_();
        if (tag != null) {
            if (tag.m_128441_("Mode")) jammer.setMode(tag.m_128451_("Mode"));
            // The battery is rebuilt from its saved tag and put in slot 0 of the jammer's
            // inventory, so the battery stored on the stack moves into the placed block.
            if (tag.m_128441_("BatteryItem")) jammer.inventory.m_6836_(0, ItemStack.m_41712_(tag.m_128469_("BatteryItem")));
        }
        return res;
    }

    // Sneak-use starts a timed placement (instant in creative); the target is stored on the stack until use finishes.
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        if (player == null) return InteractionResult.FAIL;
        if (player.m_6144_()) {
            Level level = context.m_43725_();
            BlockPos clickedPos = context.m_8083_();
            Direction face = context.m_43719_();
            // placePos is the cell next to the clicked face. It must be replaceable, for example
            // air, before a timed placement can start.
            BlockPos placePos = clickedPos.m_121945_(face);
            BlockState existingState = level.m_8055_(placePos);
            if (existingState.m_60629_(new BlockPlaceContext(context))) {
                // Creative players skip the timer. The message goes out only from the server side,
                // and the superclass places the block straight away.
                if (player.m_150110_().f_35937_) {
                    if (!level.f_46443_) {
                        player.m_5661_(Component.m_237115_("tips.sbw_ew_addon.creative_instant_placement")
                            .m_130940_(ChatFormatting.GREEN), true);
                    }
                    return super.m_6225_(context);
                }
                // Starting item use drives the tick, release and finish handlers below. The keys
                // written next are what the finish handler needs to rebuild the click.
                player.m_6672_(context.m_43724_());
                CompoundTag tag = context.m_43722_().m_41784_();
                // The clicked block is stored, not placePos, because placement works out the
                // target cell again from the clicked position and face.
                tag.m_128365_("PlacePos", NbtUtils.m_129224_(clickedPos));
                tag.m_128405_("PlaceFace", face.m_122411_());
                // The hit coordinates are stored as floats, so they keep less precision than the
                // original doubles.
                tag.m_128350_("ClickX", (float) context.m_43720_().f_82479_);
                tag.m_128350_("ClickY", (float) context.m_43720_().f_82480_);
                tag.m_128350_("ClickZ", (float) context.m_43720_().f_82481_);
                tag.m_128359_("PlaceHand", context.m_43724_().name());
                return InteractionResult.CONSUME;
            }
        }
        // A use without sneaking, or one aimed at a cell that can't be replaced, does nothing.
        return InteractionResult.FAIL;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // 300 ticks is 15 seconds at the normal 20 ticks per second; the progress formula below
        // uses the same constant.
        return 300;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int count) {
        // Runs each tick while the item is in use; only the server side checks the distance and
        // reports progress.
        if (level.f_46443_ || !(entity instanceof Player player)) return;

        CompoundTag tag = stack.m_41784_();
        if (tag.m_128441_("PlacePos")) {
            BlockPos placePos = NbtUtils.m_129239_(tag.m_128469_("PlacePos"));
            double distanceSq = player.m_20275_(placePos.m_123341_() + 0.5, placePos.m_123342_() + 0.5, placePos.m_123343_() + 0.5);
            // The distance is compared squared. Anything over 36 means more than 6 blocks from the
            // centre of the stored clicked block; stopping the use then leads to the release
            // handler, which clears the tags.
            if (distanceSq > 6.0 * 6.0) {
                player.m_5810_();
                player.m_5661_(Component.m_237113_("Установка РЭБ отменена: вы отошли слишком далеко!")
                        .m_130940_(ChatFormatting.RED), true);
                return;
            }
        }
        // count is the number of use ticks left, so progress rises from 0: with count 225, (300 -
        // 225) * 100 / 300 = 25, and at count 1 the integer result is 99.
        int progress = (300 - count) * 100 / 300;
        player.m_5661_(Component.m_237113_("Установка РЭБ: " + progress + "%")
                .m_130940_(ChatFormatting.YELLOW), true);
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        // Runs when the use stops before the 300 ticks are over. Clearing every stored key means a
        // later finish can't place from stale data.
        if (level.f_46443_) return;
        CompoundTag tag = stack.m_41784_();
        tag.m_128473_("PlacePos");
        tag.m_128473_("PlaceFace");
        tag.m_128473_("ClickX");
        tag.m_128473_("ClickY");
        tag.m_128473_("ClickZ");
        tag.m_128473_("PlaceHand");
        if (entity instanceof Player player) {
            player.m_5661_(Component.m_237113_("Установка РЭБ отменена")
                    .m_130940_(ChatFormatting.RED), true);
        }
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // Runs when the full use time completes. Without both PlacePos and PlaceFace there is
        // nothing to place, and the stack is returned untouched.
        if (level.f_46443_ || !(entity instanceof Player player)) return stack;
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128441_("PlacePos") || !tag.m_128441_("PlaceFace")) return stack;
        BlockPos clickedPos = NbtUtils.m_129239_(tag.m_128469_("PlacePos"));
        Direction face = Direction.m_122376_(tag.m_128451_("PlaceFace"));
        float clickX = tag.m_128457_("ClickX");
        float clickY = tag.m_128457_("ClickY");
        float clickZ = tag.m_128457_("ClickZ");
        InteractionHand hand = InteractionHand.MAIN_HAND;
        if (tag.m_128441_("PlaceHand")) {
            try {
                // An unknown hand name falls back to the main hand instead of failing.
                hand = InteractionHand.valueOf(tag.m_128461_("PlaceHand"));
            } catch (IllegalArgumentException ignored) {
            }
        }
        // The final false marks the hit as not inside the block, as for an ordinary click on a
        // face.
        BlockHitResult hitResult = new BlockHitResult(new Vec3(clickX, clickY, clickZ), face, clickedPos, false);
        UseOnContext context = new UseOnContext(player, hand, hitResult);
        // The keys are removed before placing, so the saved click is used only once, even if
        // placement fails.
        tag.m_128473_("PlacePos");
        tag.m_128473_("PlaceFace");
        tag.m_128473_("ClickX");
        tag.m_128473_("ClickY");
        tag.m_128473_("ClickZ");
        tag.m_128473_("PlaceHand");
        // The superclass use-on places the block and, outside creative, takes the item. Only a
        // result that consumes the action gets the success message, and the same stack reference
        // is returned either way.
        if (super.m_6225_(context).m_19077_()) player.m_5661_(Component.m_237113_("РЭБ успешно установлен!")
                .m_130940_(ChatFormatting.GREEN), true);
        return stack;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Mode defaults to 1 when the key is absent. Modes 0 and 2 have their own names, and any
        // other value shows the default name.
        int mode = stack.m_41784_().m_128441_("Mode") ? stack.m_41784_().m_128451_("Mode") : 1;
        String modeName = "Обычный";
        if (mode == 0) modeName = "Эко";
        if (mode == 2) modeName = "Максимальный";
        tooltip.add(Component.m_237113_("Режим: " + modeName).m_130940_(ChatFormatting.BLUE));
        // Without a BatteryItem key, the tooltip shows the battery as missing and stops here.
        if (!stack.m_41784_().m_128441_("BatteryItem")) {
            tooltip.add(Component.m_237113_("Батарея: Отсутствует").m_130940_(ChatFormatting.RED));
            return;
        }
        ItemStack battery = ItemStack.m_41712_(stack.m_41784_().m_128469_("BatteryItem"));
        // A saved key that loads as an empty stack adds no battery line.
        if (battery.m_41619_()) return;
        Optional<IEnergyStorage> cap = battery.getCapability(ForgeCapabilities.ENERGY).resolve();
        if (cap.isPresent()) {
            int energy = cap.get().getEnergyStored();
            int maxEnergy = cap.get().getMaxEnergyStored();
            // %,d uses the default locale's grouping, so 1234567 shows as 1,234,567 in an English
            // locale. A battery without an energy capability adds no line.
            tooltip.add(Component.m_237113_("Батарея: " + String.format("%,d", energy) + " / " + String.format("%,d", maxEnergy) + " FE")
                .m_130940_(ChatFormatting.YELLOW));
        }
    }
}
