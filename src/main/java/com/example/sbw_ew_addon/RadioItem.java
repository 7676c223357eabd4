/*
 * Makes a radio item that toggles on and off, drains an embedded battery and places a radio block
 * after a hold. The battery is not a live stack: it is kept as a compound under "BatteryItem" in
 * the radio's NBT, so every energy read or drain rebuilds it from that tag. Placement takes two
 * steps. A sneaking use on a block stores the target in the stack's NBT and starts a 60-count
 * hold. When the hold completes, m_5922_ rebuilds the click from that NBT and places the block,
 * and m_7274_ then copies frequency, volume, mode and battery into the new RadioBlockEntity. An
 * early release or walking away cancels the hold.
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
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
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

/**
 * Most logic runs only when level.f_46443_ is false, while the interaction results are returned on
 * both sides.
 */
public class RadioItem extends BlockItem {

    public RadioItem(Block block, Properties props) {
        super(block, props);
    }

    /**
     * Runs the superclass step first and returns its result unchanged. Only a RadioBlockEntity at
     * pos receives the settings from the stack.
     */
    @Override
    protected boolean m_7274_(BlockPos pos, Level world, @Nullable Player player, ItemStack stack, BlockState state) {
        boolean res = super.m_7274_(pos, world, player, stack, state);
        BlockEntity be = world.m_7702_(pos);
        if (be instanceof RadioBlockEntity radio) {
            CompoundTag nbt = stack.m_41783_();
            if (nbt != null) {
                // Each key is checked on its own, so a partly filled tag still applies what it
                // holds. A missing key leaves the block entity's own value.
                if (nbt.m_128441_("Frequency")) radio.setFrequency(RadioModes.readFreq(stack));
                if (nbt.m_128441_("Volume"))    radio.setVolume(RadioModes.readVolume(stack));
                if (nbt.m_128441_("Mode"))      radio.setMode(RadioModes.readMode(stack));
                // The battery is rebuilt from its saved compound and put into slot 0 of the
                // block's inventory.
                if (nbt.m_128441_("BatteryItem"))
                    radio.inventory.m_6836_(0, ItemStack.m_41712_(
                            nbt.m_128469_("BatteryItem")));
            }
        }
        return res;
    }

    // =====================================================================
    // ОТКАЗ ПРИ ОТКЛЮЧЕННОМ VOICECHAT
    // =====================================================================

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        // The voice-chat check comes before anything else and applies only when a player is
        // present. FAIL is returned on both sides, but the warning is sent only when f_46443_ is
        // false.
        Player player = context.m_43723_();

        if (player != null && !VoiceIntegrationManager.isRadioEnabled()) {
            if (!context.m_43725_().f_46443_) {
                VoiceIntegrationManager.showVoiceChatWarning(player);
            }
            return InteractionResult.FAIL;
        }

        // Shift + ПКМ по блоку — установка радиопередатчика
        if (player != null && player.m_6144_()) {
            Level level = context.m_43725_();
            BlockPos clickedPos = context.m_8083_();
            Direction face = context.m_43719_();
            BlockPos placePos = clickedPos.m_121945_(face);
            BlockState existingState = level.m_8055_(placePos);
            // The hold starts only if the state already at placePos passes this check for the
            // placement context. Otherwise the method falls through to FAIL.
            if (existingState.m_60629_(new BlockPlaceContext(context))) {

                // Креативное мгновенное размещение
                if (player.m_150110_().f_35937_) {
                    // When the f_35937_ ability flag is set, the block is placed at once through
                    // the superclass with the untouched context, so m_7274_ still copies the
                    // stack's settings.
                    if (!level.f_46443_) {
                        player.m_5661_(Component.m_237115_("tips.sbw_ew_addon.creative_instant_placement")
                                .m_130940_(ChatFormatting.GREEN), true);
                        // Размещаемый блок наследует параметры из стака — передаём context без изменений
                    }
                    return super.m_6225_(context);
                }

                // The hold is started before the target is stored. Writing Active as false means a
                // radio being placed is always switched off.
                player.m_6672_(context.m_43724_());
                CompoundTag tag = context.m_43722_().m_41784_();
                tag.m_128379_("Active", false);

                // Сохраняем всё необходимое для m_5922_
                tag.m_128365_("PlacePos",   NbtUtils.m_129224_(clickedPos));
                tag.m_128405_("PlaceFace",  face.m_122411_());
                tag.m_128350_("ClickX",     (float) context.m_43720_().f_82479_);
                tag.m_128350_("ClickY",     (float) context.m_43720_().f_82480_);
                tag.m_128350_("ClickZ",     (float) context.m_43720_().f_82481_);
                // The hand is saved by its enum name, which m_5922_ parses back with valueOf.
                tag.m_128359_("PlaceHand",  context.m_43724_().name());

                // CONSUME keeps the hold going; the actual placement happens only in m_5922_.
                return InteractionResult.CONSUME;
            }
        }

        // A use on a block without sneaking always fails.
        return InteractionResult.FAIL;
    }

    // =====================================================================
    // ХЕЛПЕРЫ
    // =====================================================================

    public boolean hasPower(ItemStack stack) {
        // Without a battery the stored energy is 0, so this passes only when the mode's cost is 0
        // or less.
        return getStoredEnergy(stack) >= getEnergyCost(stack);
    }

    /**
     * Reads the battery without changing it. The capability is preferred, and -1 marks its absence
     * so that a stored 0 still counts. After that come the int tags "Energy" and then "energy",
     * and otherwise 0.
     */
    public static int getStoredEnergy(ItemStack stack) {
        if (!stack.m_41784_().m_128441_("BatteryItem")) return 0;
        ItemStack battery = ItemStack.m_41712_(stack.m_41784_().m_128469_("BatteryItem"));
        if (battery.m_41619_()) return 0;
        int fromCap = battery.getCapability(ForgeCapabilities.ENERGY)
                .map(storage -> storage.getEnergyStored())
                .orElse(-1);
        if (fromCap >= 0) return fromCap;
        CompoundTag nbt = battery.m_41783_();
        if (nbt != null) {
            if (nbt.m_128441_("Energy"))  return nbt.m_128451_("Energy");
            if (nbt.m_128441_("energy"))  return nbt.m_128451_("energy");
        }
        return 0;
    }

    public int getEnergyCost(ItemStack stack) {
        // The cost depends only on the mode stored in the radio stack.
        return RadioModes.energyCostPerTick(RadioModes.readMode(stack));
    }

    // =====================================================================
    // ПКМ В ВОЗДУХ — переключить
    // =====================================================================

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // ALT зажат — не переключаем
        if (EwAltGui.isAltDown(player)) {
            return InteractionResultHolder.m_19098_(stack);
        }

        if (!VoiceIntegrationManager.isRadioEnabled()) {
            if (!level.f_46443_) {
                VoiceIntegrationManager.showVoiceChatWarning(player);
            }
            return InteractionResultHolder.m_19100_(stack);
        }

        if (!level.f_46443_) {
            CompoundTag tag = stack.m_41784_();
            // A missing Active key reads as false, so the first use switches the radio on.
            boolean newState = !tag.m_128471_("Active");
            // Power is checked only when switching on without the f_35937_ flag. Switching off is
            // always allowed.
            if (newState && !player.m_150110_().f_35937_ && !hasPower(stack)) {
                player.m_5661_(Component.m_237115_("tips.sbw_ew_addon.jammer.no_power")
                        .m_130940_(ChatFormatting.RED), true);
                return InteractionResultHolder.m_19100_(stack);
            }
            tag.m_128379_("Active", newState);
            // Pitch is 1.2 when switching on and 0.8 when switching off, both at volume 0.8.
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    newState ? ModSounds.TOGGLE_ON.get() : ModSounds.TOGGLE_OFF.get(),
                    SoundSource.PLAYERS, 0.8f, newState ? 1.2f : 0.8f);
            player.m_5661_(Component.m_237115_(newState ? "tips.sbw_ew_addon.radio.on" : "tips.sbw_ew_addon.radio.off")
                    .m_130940_(newState ? ChatFormatting.GREEN : ChatFormatting.RED), true);
        }

        // The result passes level.f_46443_ to m_19092_, so both sides return through the same
        // call.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    // =====================================================================
    // УСТАНОВКА С УДЕРЖАНИЕМ ПКМ
    // =====================================================================

    // Удержание ПКМ для установки блока
    @Override
    public int m_8105_(ItemStack stack) { return 60; }

    /**
     * The BOW animation plays during the 60-count hold set by m_8105_.
     */
    @Override
    public UseAnim m_6164_(ItemStack stack) { return UseAnim.BOW; }

    // Сообщение о прогрессе установки
    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int count) {
        // Progress and distance checks run only on the server side and only for players.
        if (level.f_46443_ || !(entity instanceof Player player)) return;
        CompoundTag tag = stack.m_41784_();

        // Отмена если игрок отошёл слишком далеко (больше 6 блоков от цели)
        if (tag.m_128441_("PlacePos")) {
            // Distance is measured to the centre of the clicked block, not the placement cell. For
            // example, a player 7 blocks away has a squared distance of 49, which is more than 36,
            // so the hold stops.
            BlockPos placePos = NbtUtils.m_129239_(tag.m_128469_("PlacePos"));
            double distanceSq = player.m_20275_(placePos.m_123341_() + 0.5, placePos.m_123342_() + 0.5, placePos.m_123343_() + 0.5);
            if (distanceSq > 36.0) { // 6^2
                // The hold is stopped and the method returns at once. This path does not clear the
                // placement tags itself.
                player.m_5810_();
                player.m_5661_(Component.m_237115_("tips.sbw_ew_addon.radio.place_cancel_far")
                        .m_130940_(ChatFormatting.RED), true);
                return;
            }
        }

        int total = 60;
        // count falls from 60 as the hold goes on. With integer division, count 60 gives 0, count
        // 30 gives 50 and count 1 gives 5900/60 = 98. The local total must match the 60 returned
        // by m_8105_.
        int progress = (total - count) * 100 / total;
        player.m_5661_(Component.m_237110_("tips.sbw_ew_addon.radio.placing", progress)
                .m_130940_(ChatFormatting.YELLOW), true);
    }

    // Отмена, если ПКМ отпущен раньше времени
    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        // On early release the stored target is removed. Active stays false as set when the hold
        // began.
        if (level.f_46443_) return;
        clearPlaceTags(stack);
        if (entity instanceof Player player) {
            player.m_5661_(Component.m_237115_("tips.sbw_ew_addon.radio.place_cancel")
                    .m_130940_(ChatFormatting.RED), true);
        }
    }

    // Срабатывает только если прошёл весь таймер (времени НЕ осталось)
    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // Completes only when both PlacePos and PlaceFace exist; otherwise the stack is returned
        // as is.
        if (level.f_46443_ || !(entity instanceof Player player)) return stack;
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128441_("PlacePos") || !tag.m_128441_("PlaceFace")) return stack;

        BlockPos clickedPos = NbtUtils.m_129239_(tag.m_128469_("PlacePos"));
        // The face is restored from the index saved with m_122411_.
        Direction face      = Direction.m_122376_(tag.m_128451_("PlaceFace"));
        float clickX        = tag.m_128457_("ClickX");
        float clickY        = tag.m_128457_("ClickY");
        float clickZ        = tag.m_128457_("ClickZ");

        // MAIN_HAND is used when PlaceHand is missing or holds a name the enum does not know.
        InteractionHand hand = InteractionHand.MAIN_HAND;
        if (tag.m_128441_("PlaceHand")) {
            try {
                hand = InteractionHand.valueOf(tag.m_128461_("PlaceHand"));
            } catch (IllegalArgumentException ignored) {}
        }

        // The rebuilt hit uses the stored float click point, the face and the clicked position,
        // with the inside flag false.
        BlockHitResult hitResult = new BlockHitResult(new Vec3(clickX, clickY, clickZ), face, clickedPos, false);
        UseOnContext ctx = new UseOnContext(player, hand, hitResult);

        // The tags are cleared before placing, so they are removed whether or not the placement
        // succeeds. Calling super.m_6225_ directly skips this class's sneak and voice-chat branch.
        clearPlaceTags(stack);
        // The "placed" message is shown only when the placement result's m_19077_ is true.
        if (super.m_6225_(ctx).m_19077_()) player.m_5661_(Component.m_237115_("tips.sbw_ew_addon.radio.placed")
                .m_130940_(ChatFormatting.GREEN), true);
        return stack;
    }

    /**
     * Removes all six placement keys but leaves Active untouched.
     */
    private static void clearPlaceTags(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        tag.m_128473_("PlacePos");
        tag.m_128473_("PlaceFace");
        tag.m_128473_("ClickX");
        tag.m_128473_("ClickY");
        tag.m_128473_("ClickZ");
        tag.m_128473_("PlaceHand");
    }

    // =====================================================================
    // ИНВЕНТАРЬ — автовыключение без энергии
    // =====================================================================

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        // Energy is drained only on the server side, only for players, and only while Active is
        // set without the f_35937_ flag.
        super.m_6883_(stack, level, entity, slotId, isSelected);
        if (!(entity instanceof Player player)) return;
        if (level.f_46443_) return;

        if (stack.m_41784_().m_128471_("Active") && !player.m_150110_().f_35937_) {
            // Если открыт RadioMenu этого предмета — энергия списывается через меню
            if (player.f_36096_ instanceof RadioMenu radioMenu && !radioMenu.isBlock && player.m_21120_(radioMenu.hand) == stack) {
                if (!radioMenu.drainActiveTick(getEnergyCost(stack))) {
                    stack.m_41784_().m_128379_("Active", false);
                    player.m_5661_(Component.m_237115_("tips.sbw_ew_addon.radio.discharged")
                            .m_130940_(ChatFormatting.RED), true);
                    level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            ModSounds.POWER_DEAD.get(), SoundSource.PLAYERS, 0.8f, 0.8f);
                }
                return;
            }
            // Stacks are compared by identity against both hand slots.
            boolean isHeld = player.m_21205_() == stack || player.m_21206_() == stack;
            int cost = getEnergyCost(stack);
            // Если предмет не в руках — списываем только каждый второй тик.
            if (!isHeld && (player.f_19797_ % 2) != 0) return;
            // A failed drain switches the radio off and sends the same message and sound as the
            // menu path.
            if (!consumeEnergy(stack, cost)) {
                stack.m_41784_().m_128379_("Active", false);
                player.m_5661_(Component.m_237115_("tips.sbw_ew_addon.radio.discharged")
                        .m_130940_(ChatFormatting.RED), true);
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        ModSounds.POWER_DEAD.get(), SoundSource.PLAYERS, 0.8f, 0.8f);
            }
        }
    }

    /**
     * Energy is extracted from a rebuilt copy of the battery. The copy is written back only when
     * the full amount came out. On a partial drain the copy is discarded, so the stored tag keeps
     * its old value and false is returned.
     */
    public boolean consumeEnergy(ItemStack stack, int amount) {
        if (!stack.m_41784_().m_128441_("BatteryItem")) return false;
        ItemStack battery = ItemStack.m_41712_(stack.m_41784_().m_128469_("BatteryItem"));
        if (battery.m_41619_()) return false;
        Optional<IEnergyStorage> cap = battery.getCapability(ForgeCapabilities.ENERGY).resolve();
        if (cap.isEmpty()) return false;
        int extracted = cap.get().extractEnergy(amount, false);
        if (extracted >= amount) {
            stack.m_41784_().m_128365_("BatteryItem", battery.m_41739_(new CompoundTag()));
            return true;
        }
        return false;
    }

    // =====================================================================
    // ТУЛТИП
    // =====================================================================

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
                        TooltipFlag flag) {
        // The tooltip is built only from the radio's NBT and the battery it holds.
        boolean active = RadioModes.isActive(stack);
        tooltip.add(Component.m_237110_("tooltip.sbw_ew_addon.radio.status",
                Component.m_237115_(active ? "tooltip.sbw_ew_addon.active" : "tooltip.sbw_ew_addon.inactive")
                        .m_130940_(active ? ChatFormatting.GREEN : ChatFormatting.RED)));

        tooltip.add(Component.m_237110_("tooltip.sbw_ew_addon.radio.freq",
                RadioModes.readFreq(stack)).m_130940_(ChatFormatting.AQUA));

        int vol = RadioModes.readVolume(stack);
        // The bleed radius is cast to int, so a fractional radius is cut down to a whole number.
        tooltip.add(Component.m_237110_("tooltip.sbw_ew_addon.radio.volume", vol, (int) RadioLink.bleedRadius(vol))
                .m_130940_(ChatFormatting.GRAY));

        int modeI = RadioModes.readMode(stack);
        // Only modes 0 and 2 get their own labels; 1 and any other value show as normal. range()
        // still receives the raw value.
        String modeKey = switch (modeI) {
            case 0  -> "gui.sbw_ew_addon.mode.eco";
            case 2  -> "gui.sbw_ew_addon.mode.max";
            default -> "gui.sbw_ew_addon.mode.normal";
        };
        tooltip.add(Component.m_237110_("tooltip.sbw_ew_addon.radio.mode",
                Component.m_237115_(modeKey), (int) RadioModes.range(modeI))
                .m_130940_(ChatFormatting.YELLOW));

        tooltip.add(Component.m_237115_("tooltip.sbw_ew_addon.radio.hint")
                .m_130940_(ChatFormatting.DARK_GRAY));

        // Батарея
        int[] fe = readBatteryEnergy(stack);
        // null means no BatteryItem key or an empty battery stack.
        if (fe == null) {
            tooltip.add(Component.m_237115_("tooltip.sbw_ew_addon.radio.no_battery")
                    .m_130940_(ChatFormatting.RED));
        } else {
            // "%,d" groups digits by the default locale, for example 1234567 becomes "1,234,567"
            // in English.
            tooltip.add(Component.m_237110_("tooltip.sbw_ew_addon.radio.battery",
                    String.format("%,d", fe[0]), String.format("%,d", fe[1]))
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
    }

    /**
     * Returns {stored, max} or null. Capability values are used only when max is above 0. After
     * that come the NBT tags "Energy" with "MaxEnergy" or "Capacity", then "energy" with
     * "maxEnergy". When no max tag exists, max(s,1) is used, so Energy 500 gives {500,500} and
     * Energy 0 gives {0,1}.
     */
    private static int[] readBatteryEnergy(ItemStack radio) {
        if (!radio.m_41784_().m_128441_("BatteryItem")) return null;
        ItemStack battery = ItemStack.m_41712_(radio.m_41784_().m_128469_("BatteryItem"));
        if (battery.m_41619_()) return null;
        int[] fromCap = battery.getCapability(ForgeCapabilities.ENERGY)
                .map(s -> new int[]{s.getEnergyStored(),
                        s.getMaxEnergyStored()})
                .orElse(null);
        if (fromCap != null && fromCap[1] > 0) return fromCap;
        CompoundTag nbt = battery.m_41783_();
        if (nbt != null) {
            if (nbt.m_128441_("Energy")) {
                int s = nbt.m_128451_("Energy");
                int m = nbt.m_128441_("MaxEnergy") ? nbt.m_128451_("MaxEnergy")
                        : (nbt.m_128441_("Capacity") ? nbt.m_128451_("Capacity") : Math.max(s, 1));
                return new int[]{s, m};
            }
            if (nbt.m_128441_("energy")) {
                int s = nbt.m_128451_("energy");
                int m = nbt.m_128441_("maxEnergy") ? nbt.m_128451_("maxEnergy") : Math.max(s, 1);
                return new int[]{s, m};
            }
        }
        // With no usable tags, a capability that reported a max of 0 or less is still returned;
        // otherwise {0,0}.
        return fromCap != null ? fromCap : new int[]{0, 0};
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // An item change or slot change always triggers the re-equip animation. Otherwise it plays
        // only when the active state differs, so other NBT edits such as battery drain do not
        // trigger it.
        return (oldStack.m_41720_() != newStack.m_41720_() || slotChanged)
                ? true
                : RadioModes.isActive(oldStack) != RadioModes.isActive(newStack); // анимация при переключении ВКЛ/ВЫКЛ
    }
}
