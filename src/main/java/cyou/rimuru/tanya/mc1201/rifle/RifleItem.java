/*
 * Implements the rifle as an Item whose use starts a long hold. m_7203_ gates the start and, for a
 * ServerPlayer, resets the charge time in MagicManager. m_5551_ then converts the remaining time
 * into a used-tick count and passes it either to the onClientCharge hook or to
 * MagicManager.tryFire. The public static hooks are shared state that starts as no-ops or fixed
 * values until replaced.
 */
package cyou.rimuru.tanya.mc1201.rifle;

import cyou.rimuru.rimulib.mc1201.skill.SkillHolder;
import cyou.rimuru.rimulib.mc1201.skill.SkillSet;
import cyou.rimuru.tanya.mc1201.magic.MagicManager;
import cyou.rimuru.tanya.mc1201.registry.RifleSkills;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/** The rifle item; holding use charges a shot. */
public class RifleItem extends Item implements SkillHolder {

    // Client-only hooks with harmless defaults, meant to be replaced from the
    // client side so this class itself loads no client code.
    public static Predicate<Player> canShoot = player -> true;
    public static IntConsumer onClientCharge = ticks -> {};
    public static Supplier<String> hintKeyName = () -> "H";
    public static Consumer<Consumer<IClientItemExtensions>> clientExtensions = c -> {};

    public RifleItem(Properties properties) {
        super(properties);
    }

    @Override
    public SkillSet skillSet() {
        return RifleSkills.rifleSkill;
    }

    public static boolean isHoldingRifle(Player player) {
        // False for a null player; otherwise true when either of the two checked stacks holds a
        // RifleItem.
        return player != null && (player.m_21205_().m_41720_() instanceof RifleItem
                || player.m_21206_().m_41720_() instanceof RifleItem);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Only the main hand may start a charge. The other hand, or a player for whom m_5833_ is
        // true, returns early without starting use.
        if (hand != InteractionHand.MAIN_HAND || player.m_5833_()) {
            return InteractionResultHolder.m_19098_(stack);
        }
        if (level.m_5776_()) {
            if (!canShoot.test(player)) {
                return InteractionResultHolder.m_19100_(stack);
            }
        } else if (player instanceof ServerPlayer serverPlayer) {
            // The reset happens before m_6672_ starts the hold, so it always precedes the m_5551_
            // call that later reaches tryFire.
            MagicManager.resetChargeTime(serverPlayer);
        }
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // A large fixed use length. m_5551_ subtracts the remaining time from it, so the value
        // itself cancels out of the used count.
        return 72000;
    }

    // No vanilla use animation while charging.
    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.NONE;
    }

    // Returning true suppresses the arm swing on left-click.
    @Override
    public boolean onEntitySwing(ItemStack stack, LivingEntity entity) {
        return true;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        clientExtensions.accept(consumer);
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity livingEntity, int timeLeft) {
        // Counts the ticks held so far; for example, a timeLeft of 71940 gives 72000 - 71940 = 60.
        int used = m_8105_(stack) - timeLeft;
        if (level.m_5776_()) {
            onClientCharge.accept(used);
            // Returning here means the m_5776_ side never reaches tryFire.
            return;
        }
        if (livingEntity instanceof ServerPlayer serverPlayer) {
            MagicManager.tryFire(serverPlayer, used);
        }
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_(m_5524_() + ".lore").m_130940_(ChatFormatting.WHITE));
        // The hint text receives the key name from hintKeyName, which is "H" until that hook is
        // replaced.
        tooltip.add(Component.m_237110_(m_5524_() + ".hint", hintKeyName.get())
                .m_130940_(ChatFormatting.GRAY));
    }

}
