/*
 * Mecha core item that takes its name from the mecha definition bound to its stack, deploys that
 * mecha and describes it in its tooltip. The definition id is read from the stack, with this
 * item's variant supplying a legacy default, and is looked up in the shared definition manager.
 * Sneak-use in the air cycles the core's quality and binds ownership on first use. Use on a block
 * hands the stack to the deployment service and, after a successful deployment, consumes the core
 * unless the player is in creative mode. Names and tooltips come from MechaCorePresentation when a
 * definition is found, and from the variant's own keys otherwise.
 */
package com.jalredex.iamgiant.item;

import com.jalredex.iamgiant.data.MechaCoreData;
import com.jalredex.iamgiant.data.MechaCoreQuality;
import com.jalredex.iamgiant.entity.MechaVariant;
import com.jalredex.iamgiant.platform.definition.MechaDefinition;
import com.jalredex.iamgiant.platform.definition.MechaDefinitionManager;
import com.jalredex.iamgiant.platform.definition.MechaUiData;
import com.jalredex.iamgiant.world.deployment.DeploymentResult;
import com.jalredex.iamgiant.world.deployment.MechaDeploymentService;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class MechaCoreItem extends Item {
    /**
     * Variant this core was built with; it supplies the legacy definition id and is passed to
     * ownership setup and deployment.
     */
    private final MechaVariant variant;

    public MechaCoreItem(MechaVariant variant, Properties properties) {
        super(properties);
        this.variant = variant;
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        ResourceLocation id = MechaCoreData.definitionId(stack, MechaCoreData.legacyDefinition(variant));
        MechaDefinition definition = MechaDefinitionManager.INSTANCE.get(id, true);
        return MechaCorePresentation.displayName(definition, super.m_7626_(stack));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (player.m_6144_()) {
            if (!level.f_46443_) {
                // Quality advances one step per sneak-use, and next receives whether the player is
                // in creative mode, so the sequence may differ there.
                MechaCoreQuality next = MechaCoreData.coreQuality(stack).next(player.m_150110_().f_35937_);
                MechaCoreData.setCoreQuality(stack, next);
                // Ownership is set only once: a stack that already has an owner keeps it, so
                // cycling quality never rebinds a core to another player.
                if (MechaCoreData.owner(stack) == null) {
                    MechaCoreData.initializeNew(stack, variant, player.m_20148_());
                }
                player.m_5661_(Component.m_237110_(
                        "message.iamgiantandproud.core_quality",
                        Component.m_237115_(next.translationKey())), true);
            }
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
        return super.m_7203_(level, player, hand);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        if (!(context.m_43725_() instanceof ServerLevel level)
                || !(context.m_43723_() instanceof ServerPlayer player)) {
            // On the client, or with a non-server player, SUCCESS is returned without doing
            // anything, so the hand swings while the server does the work.
            return InteractionResult.SUCCESS;
        }
        ItemStack sourceCore = context.m_43722_();
        ResourceLocation definitionId = MechaCoreData.definitionId(sourceCore, MechaCoreData.legacyDefinition(variant));
        // Writes the resolved id back to the stack before deploying, so a core that only had the
        // legacy default now carries it explicitly.
        MechaCoreData.setDefinitionId(sourceCore, definitionId);
        MechaDefinition definition = MechaDefinitionManager.INSTANCE.get(definitionId, false);
        DeploymentResult result = MechaDeploymentService.deploy(level, player, sourceCore,
                context.m_8083_(), context.m_43719_(), context.m_7074_(), variant);
        if (!result.success()) {
            // When no definition is found, the item's own description id is used as the mecha name
            // in the failure message.
            Component name = definition == null ? Component.m_237115_(m_5524_())
                    : Component.m_237115_(MechaUiData.displayKey(definition));
            player.m_5661_(Component.m_237110_(
                    "message.iamgiantandproud.deploy_failed", name,
                    Component.m_237115_(result.reason().translationKey())), true);
            return InteractionResult.FAIL;
        }
        // The core is used up only after a successful deployment, and only outside creative mode.
        if (!player.m_150110_().f_35937_) {
            sourceCore.m_41774_(1);
        }
        player.m_5661_(Component.m_237115_("message.iamgiantandproud.deploying"), true);
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        ResourceLocation id = MechaCoreData.definitionId(stack, MechaCoreData.legacyDefinition(variant));
        MechaDefinition definition = MechaDefinitionManager.INSTANCE.get(id, true);
        if (definition != null) {
            MechaCorePresentation.appendBoundTooltip(stack, tooltip, flag, definition, id);
        } else {
            tooltip.add(Component.m_237115_(variant.coreTooltipKey()).m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237110_(
                    "tooltip.iamgiantandproud.core_quality",
                    Component.m_237115_(MechaCoreData.coreQuality(stack).translationKey()))
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
    }
}
