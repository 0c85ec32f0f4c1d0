/*
 * RifleItem is an item type whose use flow splits on level.method_8608(). On the true branch it
 * consults and notifies the static hooks; otherwise it calls MagicManager for class_3222 players.
 * The three public static fields are swappable hooks with permissive or do-nothing defaults:
 * fireAllowed can veto starting use, onCharge receives the ticks spent charging, and hintKey fills
 * the tooltip hint. Use starts in method_7836, which calls method_6019 on the hand. It stops in
 * method_7840, which turns its tick argument into elapsed ticks against the fixed 72000 from
 * method_7881.
 */
package cyou.rimuru.tanya.rifle;

import cyou.rimuru.rimulib.skill.SkillHolder;
import cyou.rimuru.rimulib.skill.SkillSet;
import cyou.rimuru.tanya.magic.MagicManager;
import cyou.rimuru.tanya.registry.RifleSkills;

import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.class_10712;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1839;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public class RifleItem extends class_1792 implements SkillHolder {
    /**
     * Shared by every RifleItem and replaced by assigning a new predicate; it is tested only on
     * the method_8608 branch of method_7836, and the default lets every player through.
     */
    public static Predicate<class_1657> fireAllowed = player -> true;
    public static IntConsumer onCharge = ticks -> {};
    /**
     * Called each time the tooltip is built, and its result becomes the format argument of the
     * ".hint" line.
     */
    public static Supplier<String> hintKey = () -> "H";

    public RifleItem(class_1792.class_1793 settings) {
        super(settings);
    }

    public SkillSet skillSet() {
        return RifleSkills.RIFLE_SKILL;
    }

    /**
     * Either hand's stack counts; a null player returns false instead of throwing.
     */
    public static boolean isHolding(class_1657 player) {
        return player != null && (player.method_6047().method_7909() instanceof RifleItem
                || player.method_6079().method_7909() instanceof RifleItem);
    }

    @Override
    public class_1269 method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        // Only field_5808 proceeds; another hand, or method_7325 being true, returns field_5811
        // before any hook or MagicManager call.
        if (hand != class_1268.field_5808 || player.method_7325()) {
            return class_1269.field_5811;
        }
        if (level.method_8608()) {
            // A failing fireAllowed returns field_5814 without reaching method_6019, so no use is
            // started.
            if (!fireAllowed.test(player)) {
                return class_1269.field_5814;
            }
        } else if (player instanceof class_3222 serverPlayer) {
            // The pause happens before method_6019, so it is in place for the whole time the item
            // is in use.
            MagicManager.pauseChannel(serverPlayer);
        }
        player.method_6019(hand);
        return class_1269.field_21466;
    }

    @Override
    public int method_7881(class_1799 stack, class_1309 entity) {
        // Fixed maximum that method_7840 subtracts from to get elapsed ticks.
        return 72000;
    }

    @Override
    public class_1839 method_7853(class_1799 stack) {
        return class_1839.field_8952;
    }

    @Override
    public boolean method_7840(class_1799 stack, class_1937 level, class_1309 entity, int timeCharged) {
        // Example: timeCharged 71960 gives usedTicks 40.
        int usedTicks = method_7881(stack, entity) - timeCharged;
        if (level.method_8608()) {
            // This branch only notifies the hook, and its false result leaves the outcome to the
            // other branch.
            onCharge.accept(usedTicks);
            return false;
        }
        if (entity instanceof class_3222 serverPlayer) {
            // MagicManager decides the result; entities that are not class_3222 fall through to
            // false.
            return MagicManager.release(serverPlayer, usedTicks);
        }
        return false;
    }

    @Override
    public void method_67187(class_1799 stack, class_1792.class_9635 context, class_10712 tooltipDisplay,
                             Consumer<class_2561> tooltip, class_1836 flag) {
        // Both lines build their key from method_7876() plus a suffix; the second passes hintKey's
        // value as a format argument.
        tooltip.accept(class_2561.method_43471(method_7876() + ".lore").method_27692(class_124.field_1068));
        tooltip.accept(class_2561.method_43469(method_7876() + ".hint", hintKey.get())
                .method_27692(class_124.field_1080));
    }
}
