/*
 * Gives a mecha core item its behavior from a definition id stored on the stack through
 * MechaCoreData. Given a living-entity target, an unbound core is attuned. The target's key in the
 * entity-type registry selects a MechaDefinition, an optional catalyst from the other hand is
 * checked and spent, and the definition id, legacy variant and the player's m_20148_ value are
 * written to the stack. A UseOnContext call hands a core to MechaDeploymentService, and the
 * hand-only call with m_6144_ true cycles its MechaCoreQuality.
 */
package com.jalredex.iamgiant.item;

import com.jalredex.iamgiant.IAmGiantAndProudMod;
import com.jalredex.iamgiant.data.MechaCoreData;
import com.jalredex.iamgiant.data.MechaCoreQuality;
import com.jalredex.iamgiant.platform.definition.MechaDefinition;
import com.jalredex.iamgiant.platform.definition.MechaDefinitionManager;
import com.jalredex.iamgiant.platform.definition.MechaUiData;
import com.jalredex.iamgiant.world.deployment.DeploymentResult;
import com.jalredex.iamgiant.world.deployment.MechaDeploymentService;

import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

public final class UniversalMechaCoreItem extends Item {

    /**
     * Passed to every MechaCoreData.definitionId call here. An id equal to it marks the core as
     * unbound, as distinct from one whose stored id has no definition.
     */
    private static final ResourceLocation UNBOUND =
            IAmGiantAndProudMod.id("unbound");

    public UniversalMechaCoreItem(Properties properties) {
        super(properties);
    }

    /**
     * Returns a one-item stack with the definition id already stored, so it goes through the same
     * lookups as an attuned core.
     */
    public static ItemStack create(Item item, ResourceLocation definitionId) {
        ItemStack stack = new ItemStack(item);
        MechaCoreData.setDefinitionId(stack, definitionId);
        return stack;
    }

    /**
     * Picks the name text from three cases. An unbound core gets a fixed key. An id that the
     * lookup with flag true can't find gets red text showing the raw id. Otherwise
     * MechaCorePresentation builds the name around the default one from super.
     */
    @Override
    public Component m_7626_(ItemStack stack) {
        ResourceLocation definitionId =
                MechaCoreData.definitionId(stack, UNBOUND);
        MechaDefinition definition =
                MechaDefinitionManager.INSTANCE.get(definitionId, true);
        if (definition == null) {
            if (UNBOUND.equals(definitionId)) {
                return Component.m_237115_(
                        "item.iamgiantandproud.mob_mecha_core.unbound");
            }
            return Component.m_237110_(
                    "item.iamgiantandproud.mob_mecha_core.unsynced",
                    definitionId.toString()).m_130940_(ChatFormatting.RED);
        }
        return MechaCorePresentation.displayName(
                definition, super.m_7626_(stack));
    }

    /**
     * Returns PASS when the stored id already resolves, so a bound core is never rebound. Returns
     * FAIL when the target type has no registry key, no definition uses it as source mob, or the
     * other hand lacks the catalyst, and CONSUME after attuning. With the level's f_46443_ flag
     * set it returns SUCCESS and leaves the stack alone.
     */
    @Override
    public InteractionResult m_6880_(
            ItemStack stack,
            Player player,
            LivingEntity target,
            InteractionHand hand
    ) {
        if (player.m_9236_().f_46443_) {
            return InteractionResult.SUCCESS;
        }

        ResourceLocation currentId =
                MechaCoreData.definitionId(stack, UNBOUND);
        if (MechaDefinitionManager.INSTANCE.get(currentId, false) != null) {
            return InteractionResult.PASS;
        }

        ResourceLocation sourceType = ForgeRegistries.ENTITY_TYPES.getKey(
                target.m_6095_());
        if (sourceType == null) {
            return InteractionResult.FAIL;
        }

        // Sorting by id string makes the pick independent of map order: if example:a and example:b
        // both use the target's type as source mob, example:a wins.
        MechaDefinition definition = MechaDefinitionManager.INSTANCE
                .serverValues()
                .values()
                .stream()
                .filter(value -> sourceType.equals(value.sourceMob()))
                .sorted(Comparator.comparing(value -> value.id().toString()))
                .findFirst()
                .orElse(null);
        if (definition == null) {
            player.m_5661_(Component.m_237110_(
                    "message.iamgiantandproud.no_mecha_definition",
                    sourceType.toString()), true);
            return InteractionResult.FAIL;
        }

        // The catalyst is read from whichever hand did not trigger the call.
        ItemStack catalystStack = player.m_21120_(
                hand == InteractionHand.MAIN_HAND
                        ? InteractionHand.OFF_HAND
                        : InteractionHand.MAIN_HAND);
        ResourceLocation catalystId =
                MechaUiData.acquisition(definition).catalyst();
        // A null catalyst id means none is needed; otherwise the other hand's item key must equal
        // it. The message names the catalyst by its translation key, or by the raw id when the
        // item registry has no value for it.
        if (catalystId != null
                && !catalystId.equals(
                ForgeRegistries.ITEMS.getKey(catalystStack.m_41720_()))) {
            Item catalyst = ForgeRegistries.ITEMS.getValue(catalystId);
            Component catalystName = catalyst == null
                    ? Component.m_237113_(catalystId.toString())
                    : Component.m_237115_(catalyst.m_5524_());
            player.m_5661_(Component.m_237110_(
                    "message.iamgiantandproud.attunement_requires",
                    catalystName), true);
            return InteractionResult.FAIL;
        }

        // One catalyst is spent only after every check has passed, and not while the player's
        // f_35937_ flag is set.
        if (catalystId != null && !player.m_150110_().f_35937_) {
            catalystStack.m_41774_(1);
        }
        MechaCoreData.initializeDefinition(
                stack,
                definition.id(),
                definition.legacyVariant(),
                player.m_20148_());
        player.m_5661_(Component.m_237110_(
                "message.iamgiantandproud.core_attuned",
                Component.m_237115_(MechaUiData.displayKey(definition))), true);
        return InteractionResult.CONSUME;
    }

    /**
     * Without m_6144_ the default behavior runs. With it, the quality moves to next(...), which is
     * given the f_35937_ flag, and a message names the new quality. The stack is changed only
     * where level.f_46443_ is false, and that flag is passed on to the result holder.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(
            Level level,
            Player player,
            InteractionHand hand
    ) {
        ItemStack stack = player.m_21120_(hand);
        if (!player.m_6144_()) {
            return super.m_7203_(level, player, hand);
        }
        if (!level.f_46443_) {
            MechaCoreQuality next = MechaCoreData.coreQuality(stack)
                    .next(player.m_150110_().f_35937_);
            MechaCoreData.setCoreQuality(stack, next);
            player.m_5661_(Component.m_237110_(
                    "message.iamgiantandproud.core_quality",
                    Component.m_237115_(next.translationKey())), true);
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    /**
     * Outside a ServerLevel with a ServerPlayer it returns SUCCESS and does nothing. The
     * definition is looked up only to name it if deploying fails, falling back to the raw id. The
     * stack loses one item only after a successful deploy, and not under the f_35937_ flag.
     */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        if (!(context.m_43725_() instanceof ServerLevel level)
                || !(context.m_43723_() instanceof ServerPlayer player)) {
            return InteractionResult.SUCCESS;
        }

        ItemStack stack = context.m_43722_();
        ResourceLocation definitionId =
                MechaCoreData.definitionId(stack, UNBOUND);
        MechaDefinition definition =
                MechaDefinitionManager.INSTANCE.get(definitionId, false);
        DeploymentResult result = MechaDeploymentService.deploy(
                level,
                player,
                stack,
                context.m_8083_(),
                context.m_43719_(),
                context.m_7074_(),
                null);

        if (!result.success()) {
            Component name = definition == null
                    ? Component.m_237113_(definitionId.toString())
                    : Component.m_237115_(
                    MechaUiData.displayKey(definition));
            player.m_5661_(Component.m_237110_(
                    "message.iamgiantandproud.deploy_failed",
                    name,
                    Component.m_237115_(result.reason().translationKey())),
                    true);
            return InteractionResult.FAIL;
        }

        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        player.m_5661_(Component.m_237115_(
                "message.iamgiantandproud.deploying"), true);
        return InteractionResult.CONSUME;
    }

    /**
     * Tooltip lines follow the same three cases as the name, each delegated to
     * MechaCorePresentation.
     */
    @Override
    public void m_7373_(
            ItemStack stack,
            @Nullable Level level,
            List<Component> tooltip,
            TooltipFlag flag
    ) {
        ResourceLocation definitionId =
                MechaCoreData.definitionId(stack, UNBOUND);
        MechaDefinition definition =
                MechaDefinitionManager.INSTANCE.get(definitionId, true);
        if (definition == null) {
            if (UNBOUND.equals(definitionId)) {
                MechaCorePresentation.appendUnboundTooltip(stack, tooltip);
            } else {
                MechaCorePresentation.appendMissingDefinitionTooltip(
                        stack, tooltip, definitionId);
            }
            return;
        }
        MechaCorePresentation.appendBoundTooltip(
                stack, tooltip, flag, definition, definitionId);
    }
}
