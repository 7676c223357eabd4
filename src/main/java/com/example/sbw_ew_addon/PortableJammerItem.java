/*
 * Makes an item that places the jammer block and also works as a battery-powered jammer while
 * held, keeping all its state in the stack's NBT tag. Outside creative, a sneaking use on a block
 * does not place anything. It records the clicked block, face, hit point and hand under PlacePos,
 * PlaceFace, ClickX/Y/Z and PlaceHand, then starts a 60-tick hold. During the hold, m_5929_ shows
 * progress and stops the hold beyond six blocks. m_5551_ clears the record, and m_5922_ rebuilds a
 * UseOnContext from it and places the block through the superclass. m_7203_ toggles Active, which
 * m_6883_ keeps on only while the stack is in a hand, draining the battery stored under
 * BatteryItem by the cost of its Mode.
 */
package com.example.sbw_ew_addon;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;

/**
 * <p>
 * Концепция использования:
 * 1. Сначала Shift+ПКМ - выбираем блок, на который хотим поставить миниРЭБ
 * 2. Затем удерживаем ПКМ - начинаем установку с прогрессбаром (3 секунды)
 * </p>
 *
 */
public class PortableJammerItem extends BlockItem {
    public PortableJammerItem(Block block, Properties props) {
        super(block, props);
    }

    /**
     * After the superclass call, copies the stack's Mode and stored battery into the
     * JammerBlockEntity at pos, so the placed jammer keeps the item's setting and battery. A stack
     * without a tag, or a block entity of another type, is left untouched. The superclass result
     * is returned unchanged.
     */
    @Override
    protected boolean m_7274_(net.minecraft.core.BlockPos pos, net.minecraft.world.level.Level world,
                              @Nullable net.minecraft.world.entity.player.Player player, net.minecraft.world.item.ItemStack stack,
                              net.minecraft.world.level.block.state.BlockState state) {
        boolean res = super.m_7274_(pos, world, player, stack, state);
        net.minecraft.world.level.block.entity.BlockEntity be = world.m_7702_(pos);
        if (be instanceof JammerBlockEntity jammer) {
            CompoundTag tag = stack.m_41783_();
            if (tag != null) {
                if (tag.m_128441_("Mode")) jammer.setMode(tag.m_128451_("Mode"));
                if (tag.m_128441_("BatteryItem")) {
                    // The battery is rebuilt from its saved tag and put into slot 0 of the block
                    // entity's inventory.
                    jammer.inventory.m_6836_(0, ItemStack.m_41712_(tag.m_128469_("BatteryItem")));
                }
            }
        }
        return res;
    }

    /**
     * ПКМ по блоку - проверяем возможность размещения
     * Не пытаемся ставить блок сразу, только проверяем и сохраняем данные
     */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        // Without sneaking, this returns FAIL at once and nothing is recorded.
        var player = context.m_43723_();
        if (player == null || !player.m_6144_()) {
            return InteractionResult.FAIL; // ПКМ работает только при зажатом Shift
        }
        
        var level = context.m_43725_();
        var clickedPos = context.m_8083_();
        var face = context.m_43719_();
        // The block would go next to the clicked face, so clicking the top of a block at (4,64,4)
        // tests the state at (4,65,4).
        var placePos = clickedPos.m_121945_(face);
        var existingState = level.m_8055_(placePos);
        
        // Проверяем возможность размещения
        if (existingState.m_60629_(new net.minecraft.world.item.context.BlockPlaceContext(context))) {
            // В креативном режиме размещаем мгновенно без прогресс-бара
            if (player.m_150110_().f_35937_) { // isCreative
                // Creative players skip the hold. The message is sent only when f_46443_ is false,
                // and the superclass places the block at once.
                if (!level.f_46443_) {
                    player.m_5661_(
                        Component.m_237115_("tips.sbw_ew_addon.creative_instant_placement").m_130940_(net.minecraft.ChatFormatting.GREEN),
                        true
                    );
                }
                // Вызываем стандартное размещение блока
                return super.m_6225_(context);
            }
            
            // В обычном режиме сохраняем данные для последующего размещения
            player.m_6672_(context.m_43724_());
            
            // Сохраняем данные для последующего размещения в NBT предмета
            var tag = context.m_43722_().m_41784_();
            // Active is forced off here, so m_6883_ does not drain the battery while the hold
            // runs.
            tag.m_128379_("Active", false); // Устройство выключено во время установки
            // Stores the clicked block, not placePos, because m_5922_ rebuilds the hit against the
            // clicked block and face.
            tag.m_128365_("PlacePos", net.minecraft.nbt.NbtUtils.m_129224_(clickedPos));
            tag.m_128405_("PlaceFace", face.m_122411_());
            // The exact hit point is kept so the rebuilt BlockHitResult places the block as this
            // click would have.
            tag.m_128350_("ClickX", (float) context.m_43720_().f_82479_);
            tag.m_128350_("ClickY", (float) context.m_43720_().f_82480_);
            tag.m_128350_("ClickZ", (float) context.m_43720_().f_82481_);
            // The hand is stored by enum name and read back with valueOf in m_5922_.
            tag.m_128359_("PlaceHand", context.m_43724_().name());
            
            // CONSUME ends this click without placing anything; placement waits for the hold to
            // finish.
            return InteractionResult.CONSUME;
        }
        
        // When the check at placePos fails, nothing is stored and no hold starts.
        return InteractionResult.FAIL;
    }

    /**
     * True only when a non-empty battery is stored under BatteryItem, exposes Forge energy and
     * holds at least the current mode's cost (for example 10 FE in mode 2). It works on a stack
     * rebuilt from the tag and extracts nothing.
     */
    public boolean hasPower(ItemStack stack){
        if (!stack.m_41784_().m_128441_("BatteryItem")) return false;
        ItemStack battery = ItemStack.m_41712_(stack.m_41784_().m_128469_("BatteryItem"));
        if (battery.m_41619_()) return false;
        return battery.getCapability(ForgeCapabilities.ENERGY)
            .map(energy -> energy.getEnergyStored() >= getEnergyCost(stack))
            .orElse(false);
    }
    
    /**
     * ПКМ в воздухе - включаем/выключаем устройство
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        
        if (!level.f_46443_) {
            CompoundTag tag = stack.m_41784_();
            // The new state is the inverse of the stored one. A missing Active key reads as false,
            // so the first use switches the jammer on.
            boolean active = !tag.m_128471_("Active");
            
            // Switching on outside creative requires hasPower. Otherwise the unchanged stack is
            // returned with a warning and Active is not written. Switching off never needs power.
            if (active && !player.m_150110_().f_35937_ && !hasPower(stack)) {
                player.m_5661_(Component.m_237115_("tips.sbw_ew_addon.jammer.no_power").m_130940_(ChatFormatting.RED), true);
                return InteractionResultHolder.m_19100_(stack);
            }
            tag.m_128379_("Active", active);
            level.m_6263_(
                null,
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_(),
                active ? ModSounds.TOGGLE_ON.get() : ModSounds.TOGGLE_OFF.get(),
                net.minecraft.sounds.SoundSource.PLAYERS,
                0.8f,
                active ? 1.2f : 0.8f
            );
            
            if (active) {
                player.m_5661_(Component.m_237115_("tips.sbw_ew_addon.portable_jammer.activated").m_130940_(net.minecraft.ChatFormatting.GREEN), true);
            } else {
                player.m_5661_(Component.m_237115_("tips.sbw_ew_addon.portable_jammer.deactivated").m_130940_(net.minecraft.ChatFormatting.RED), true);
            }
        }
        
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
    
    /**
     * Время использования предмета (3 секунды = 60 тиков)
     */
    @Override
    public int m_8105_(ItemStack stack) {
        // This length must match the 60 in m_5929_'s progress formula, or the percentage will not
        // reach 100 at the end.
        return 60; // 3 секунды при 20 тиках в секунду
    }
    
    /**
     * Видимая анимация при использовании
     */
    @Override
    public net.minecraft.world.item.UseAnim m_6164_(ItemStack stack) {
        return net.minecraft.world.item.UseAnim.BOW; // Анимация как у лука
    }
    
    /**
     * Вызывается каждый тик во время использования
     */
    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int count) {
        // count is the number of ticks left in the hold. The distance check runs only while
        // PlacePos is stored.
        if (!level.f_46443_ && entity instanceof Player player) {
            var tag = stack.m_41784_();
            
            if (tag.m_128441_("PlacePos")) {
                BlockPos placePos = net.minecraft.nbt.NbtUtils.m_129239_(tag.m_128469_("PlacePos"));
                
                // Проверяем не отошел ли игрок слишком далеко
                double distanceSq = player.m_20275_(placePos.m_123341_() + 0.5, placePos.m_123342_() + 0.5, placePos.m_123343_() + 0.5);
                // 36 is a squared distance, so the limit is 6 blocks, measured from the centre of
                // the clicked block rather than from placePos.
                if (distanceSq > 36.0) { // 6 блоков
                    player.m_5810_();
                    player.m_5661_(
                        Component.m_237113_("Установка мини РЭБ отменена: вы отошли слишком далеко!")
                            .m_130940_(net.minecraft.ChatFormatting.RED),
                        true
                    );
                    return;
                }
            }
            
            // Показываем прогресс установки
            int progress = (60 - count) * 100 / 60;
            player.m_5661_(
                Component.m_237113_("Установка мини РЭБ: " + progress + "%")
                    .m_130940_(net.minecraft.ChatFormatting.YELLOW),
                true
            );
        }
    }
    
    /**
     * Вызывается когда игрок отпускает кнопку (прерывает использование)
     */
    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        // Removes every placement key, so a later m_5922_ finds no PlacePos and places nothing.
        if (!level.f_46443_) {
            var tag = stack.m_41784_();
            // Очищаем данные для размещения
            tag.m_128473_("PlacePos");
            tag.m_128473_("PlaceFace");
            tag.m_128473_("ClickX");
            tag.m_128473_("ClickY");
            tag.m_128473_("ClickZ");
            tag.m_128473_("PlaceHand");
            
            if (entity instanceof Player player) {
                player.m_5661_(
                    Component.m_237113_("Установка мини РЭБ отменена")
                        .m_130940_(net.minecraft.ChatFormatting.RED),
                    true
                );
            }
        }
    }
    
    /**
     * Вызывается когда игрок успешно завершил удержание (прошли все 3 секунды)
     */
    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        if (!level.f_46443_ && entity instanceof Player player) {
            var tag = stack.m_41784_();
            
            // Both PlacePos and PlaceFace are required. If either is missing, the stack is
            // returned with nothing placed.
            if (tag.m_128441_("PlacePos") && tag.m_128441_("PlaceFace")) {
                BlockPos clickedPos = net.minecraft.nbt.NbtUtils.m_129239_(tag.m_128469_("PlacePos"));
                Direction face = Direction.m_122376_(tag.m_128451_("PlaceFace"));
                
                // Восстанавливаем точные данные клика
                float clickX = tag.m_128457_("ClickX");
                float clickY = tag.m_128457_("ClickY");
                float clickZ = tag.m_128457_("ClickZ");
                var hand = net.minecraft.world.InteractionHand.MAIN_HAND;
                
                // A missing PlaceHand, or a name that valueOf rejects, leaves the main hand in
                // use.
                if (tag.m_128441_("PlaceHand")) {
                    try {
                        hand = net.minecraft.world.InteractionHand.valueOf(tag.m_128461_("PlaceHand"));
                    } catch (IllegalArgumentException e) {
                        // Если не получилось восстановить - используем основную руку
                    }
                }
                
                // Создаем контекст размещения
                net.minecraft.world.phys.BlockHitResult hitResult = new net.minecraft.world.phys.BlockHitResult(
                    new net.minecraft.world.phys.Vec3(clickX, clickY, clickZ),
                    face,
                    clickedPos,
                    false
                );
                UseOnContext context = new UseOnContext(player, hand, hitResult);
                
                // Очищаем данные для размещения
                tag.m_128473_("PlacePos");
                tag.m_128473_("PlaceFace");
                tag.m_128473_("ClickX");
                tag.m_128473_("ClickY");
                tag.m_128473_("ClickZ");
                tag.m_128473_("PlaceHand");
                
                // Теперь размещаем блок
                if (super.m_6225_(context).m_19077_()) player.m_5661_(
                    Component.m_237113_("Мини РЭБ успешно установлен!")
                        .m_130940_(net.minecraft.ChatFormatting.GREEN),
                    true
                );
            }
        }
        
        return stack; // Не уменьшаем количество предметов в стеке, так как блок уже поставлен
    }

    @Override
    public void m_6883_(ItemStack stack, net.minecraft.world.level.Level level, net.minecraft.world.entity.Entity entity, int slotId, boolean isSelected) {
        super.m_6883_(stack, level, entity, slotId, isSelected);

        if (entity instanceof Player player) {
            // == compares object identity, so only this exact stack in the main or off hand counts
            // as held.
            boolean isHeld = player.m_21205_() == stack || player.m_21206_() == stack;

            // Если портативный миниРЭБ не в руках (не выбран) — выключаем его
            if (!isHeld) {
                // A stack not in a hand is switched off and never drains energy.
                if (!level.f_46443_ && stack.m_41784_().m_128471_("Active")) {
                    stack.m_41784_().m_128379_("Active", false);
                }
                return;
            }

            // Если в руках и активен, забираем энергию
            if (!level.f_46443_ && stack.m_41784_().m_128471_("Active") && !player.m_150110_().f_35937_) {
                int cost = getEnergyCost(stack);
                boolean hasPower = consumeEnergy(stack, cost);
                // consumeEnergy rewrote BatteryItem, so an open JammerMenu for this stack reloads
                // slot 0 from it. Otherwise the menu would show the battery as it was before the
                // drain.
                if (hasPower && player.f_36096_ instanceof JammerMenu menu && menu.itemStack == stack) // keep the open GUI's battery slot in step
                    menu.container.m_6836_(0, ItemStack.m_41712_(stack.m_41784_().m_128469_("BatteryItem")));

                // Если не хватает энергии — выключаем
                if (!hasPower) {
                    stack.m_41784_().m_128379_("Active", false);
                    player.m_5661_(Component.m_237115_("tips.sbw_ew_addon.portable_jammer.discharged").m_130940_(net.minecraft.ChatFormatting.RED), true);
                    level.m_6263_(
                        null,
                        player.m_20185_(),
                        player.m_20186_(),
                        player.m_20189_(),
                        ModSounds.POWER_DEAD.get(),
                        net.minecraft.sounds.SoundSource.PLAYERS,
                        0.8f, 0.8f
                    );
                }
            }
        }
    }

    /**
     * Maps Mode to energy per call: 0 costs 1, 2 costs 10, and 1, a missing Mode or any other
     * value costs 2.
     */
    public int getEnergyCost(ItemStack stack) {
        int mode = stack.m_41784_().m_128441_("Mode") ? stack.m_41784_().m_128451_("Mode") : 1;
        switch (mode) {
            case 0:
                return 1;
            case 2:
                return 10;
            case 1:
            default:
                 return 2;
        }
    }

    /**
     * Extracts from a battery rebuilt from the tag and writes it back under BatteryItem only when
     * the full amount came out. After a short extraction the rebuilt battery is discarded, so the
     * stored one keeps its charge, and false is returned. A missing, empty or energy-less battery
     * also returns false.
     */
    public boolean consumeEnergy(ItemStack stack, int amount) {
        if (!stack.m_41784_().m_128441_("BatteryItem")) return false;
        ItemStack battery = ItemStack.m_41712_(stack.m_41784_().m_128469_("BatteryItem"));
        if (battery.m_41619_()) return false;

        java.util.Optional<IEnergyStorage> cap = battery.getCapability(ForgeCapabilities.ENERGY).resolve();
        if (cap.isPresent()) {
            IEnergyStorage energy = cap.get();
            int extracted = energy.extractEnergy(amount, false);
            if (extracted >= amount) {
                stack.m_41784_().m_128365_("BatteryItem", battery.m_41739_(new CompoundTag()));
                return true;
            }
        }
        return false;
    }

    /**
     * Всплывающая подсказка с информацией
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Основная информация
        boolean active = stack.m_41784_().m_128471_("Active");
        tooltip.add(Component.m_237110_("tooltip.sbw_ew_addon.portable_jammer.status",
                active ? Component.m_237115_("tooltip.sbw_ew_addon.active").m_130940_(net.minecraft.ChatFormatting.GREEN)
                        : Component.m_237115_("tooltip.sbw_ew_addon.inactive").m_130940_(net.minecraft.ChatFormatting.RED)));
        
        // Дополнительная информация
        int mode = stack.m_41784_().m_128441_("Mode") ? stack.m_41784_().m_128451_("Mode") : 1;
        String modeName = "Обычный";
        if (mode == 0) {
            modeName = "Эко";
        } else if (mode == 2) {
            modeName = "Максимальный";
        }
        tooltip.add(Component.m_237113_("Режим: " + modeName).m_130940_(net.minecraft.ChatFormatting.BLUE));

        // Информация о батарее
        if (stack.m_41784_().m_128441_("BatteryItem")) {
            ItemStack battery = ItemStack.m_41712_(stack.m_41784_().m_128469_("BatteryItem"));
            // A stored battery that is empty or has no energy capability adds no battery line at
            // all.
            if (!battery.m_41619_()) {
                java.util.Optional<IEnergyStorage> cap = battery.getCapability(ForgeCapabilities.ENERGY).resolve();
                if (cap.isPresent()) {
                    int energy = cap.get().getEnergyStored();
                    int maxEnergy = cap.get().getMaxEnergyStored();
                    // %,d groups digits by the default locale, so 12000 shows as 12,000 in
                    // English.
                    tooltip.add(Component.m_237113_("Батарея: " + String.format("%,d", energy) + " / " + String.format("%,d", maxEnergy) + " FE").m_130940_(net.minecraft.ChatFormatting.YELLOW));
                }
            }
        } else {
            tooltip.add(Component.m_237113_("Батарея: Отсутствует").m_130940_(net.minecraft.ChatFormatting.RED));
        }
    }

    /**
     * Анимация повторного взятия предмета в руку только при включении/выключении.
     */
    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // For the same item in the same slot, only a change of Active replays the equip animation,
        // so NBT changes such as battery drain do not. A stack without a tag counts as inactive.
        if (oldStack.m_41720_() == newStack.m_41720_() && !slotChanged) {
            boolean oldActive = oldStack.m_41782_() && oldStack.m_41783_().m_128471_("Active");
            boolean newActive = newStack.m_41782_() && newStack.m_41783_().m_128471_("Active");
            return oldActive != newActive;
        }
        return true;
    }
}
