/*
 * Builds the display name and tooltip lines for mecha core stacks as translatable components.
 * appendBoundTooltip renders a core with a known definition in this order: identity, frame and
 * movement profile, up to two feature lines, supply inputs, core quality, then ownership and
 * saved-state notes. Diagnostics follow when shift is held or advanced tooltips are on. The other
 * two append methods cover a definition id that did not resolve and a core with no binding, and
 * all three tooltip methods include the same quality line. The tooltip methods only add to the
 * list they are given, and the class holds static helpers and a private constructor.
 */
package com.jalredex.iamgiant.item;

import com.jalredex.iamgiant.data.MechaCoreData;
import com.jalredex.iamgiant.data.MechaCoreQuality;
import com.jalredex.iamgiant.entity.MechaPart;
import com.jalredex.iamgiant.platform.definition.MechaDefinition;
import com.jalredex.iamgiant.platform.definition.MechaUiData;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.registries.ForgeRegistries;

public final class MechaCorePresentation {
    /**
     * A null definition returns the fallback unchanged, and callers pass the item's default name
     * as that fallback.
     */
    public static Component displayName(MechaDefinition definition, Component fallback) {
        if (definition == null) {
            return fallback;
        }
        Component mechaName = Component.m_237115_(MechaUiData.displayKey(definition));
        // Masking with 0xFFFFFF drops the top byte and keeps the RGB part, so 0xFF3399CC becomes
        // 0x3399CC.
        return Component.m_237110_("item.iamgiantandproud.mecha_core.named", mechaName)
                .m_130938_(style -> style.m_178520_(definition.uiColor() & 0xFFFFFF).m_131136_(true));
    }

    public static void appendBoundTooltip(ItemStack stack, List<Component> tooltip, TooltipFlag flag,
            MechaDefinition definition, ResourceLocation definitionId) {
        MechaCoreQuality quality = MechaCoreData.coreQuality(stack);
        tooltip.add(Component.m_237115_("tooltip.iamgiantandproud.catalog_identity")
                .m_130940_(ChatFormatting.DARK_GRAY));
        // The movement profile key is built by appending the definition's profile name to a fixed
        // prefix, so each profile needs a matching translation entry.
        tooltip.add(Component.m_237110_("tooltip.iamgiantandproud.catalog_frame",
                Component.m_237115_(MechaUiData.classKey(definition)),
                Component.m_237115_(
                        "movement_profile.iamgiantandproud." + definition.movementProfile()))
                .m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237115_("tooltip.iamgiantandproud.catalog_deploy")
                .m_130940_(ChatFormatting.GREEN));

        List<String> features = MechaUiData.featureKeys(definition);
        if (!features.isEmpty()) {
            tooltip.add(Component.m_237115_("tooltip.iamgiantandproud.catalog_features")
                    .m_130940_(ChatFormatting.GOLD));
            // At most the first two feature keys are shown, each on an indented line with a
            // diamond bullet.
            features.stream().limit(2).forEach(key -> tooltip.add(
                    Component.m_237113_("  ◆ ").m_7220_(Component.m_237115_(key))
                            .m_130940_(ChatFormatting.GRAY)));
        }

        tooltip.add(Component.m_237115_("tooltip.iamgiantandproud.catalog_supply")
                .m_130940_(ChatFormatting.GOLD));
        // When the definition lists no inputs, its world resource is shown instead of per-item
        // lines.
        if (definition.maintenance().inputs().isEmpty()) {
            tooltip.add(Component.m_237110_("tooltip.iamgiantandproud.catalog_supply_world",
                    definition.maintenance().worldResource()).m_130940_(ChatFormatting.GRAY));
        } else {
            // Only the first three inputs, in the map's iteration order, are listed, each with its
            // energy and repair values.
            definition.maintenance().inputs().entrySet().stream().limit(3).forEach(entry -> {
                Item item = ForgeRegistries.ITEMS.getValue(entry.getKey());
                // If the registry lookup returns null, the raw id text is shown instead of a
                // translated item name.
                Component itemName = item == null ? Component.m_237113_(entry.getKey().toString())
                        : Component.m_237115_(item.m_5524_());
                tooltip.add(Component.m_237110_(
                        "tooltip.iamgiantandproud.catalog_supply_entry",
                        itemName, entry.getValue().energy(), entry.getValue().repair())
                        .m_130940_(ChatFormatting.GRAY));
            });
        }

        tooltip.add(Component.m_237115_("tooltip.iamgiantandproud.catalog_core")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
        // Infinite qualities show the ∞ symbol in place of the passive regeneration per second.
        tooltip.add(Component.m_237110_("tooltip.iamgiantandproud.catalog_quality",
                Component.m_237115_(quality.translationKey()), quality.bonusEnergy(),
                quality.infinite() ? Component.m_237113_("∞")
                        : Component.m_237113_(Integer.toString(quality.passiveRegenPerSecond())))
                .m_130940_(ChatFormatting.DARK_AQUA));
        // The owner-locked note depends only on an owner being recorded on the stack, not on who
        // is viewing it.
        if (MechaCoreData.owner(stack) != null) {
            tooltip.add(Component.m_237115_("tooltip.iamgiantandproud.catalog_owner_locked")
                    .m_130940_(ChatFormatting.DARK_GREEN));
        }
        // The saved-state note appears only when the stack's stored state tag is non-empty.
        if (!MechaCoreData.state(stack).m_128456_()) {
            tooltip.add(Component.m_237115_("tooltip.iamgiantandproud.catalog_state_saved")
                    .m_130940_(ChatFormatting.GOLD));
        }

        // Diagnostics show while shift is held or with advanced tooltips on
        if (TooltipInput.hasShiftDown() || flag.m_7050_()) {
            tooltip.add(Component.m_237115_("tooltip.iamgiantandproud.catalog_diagnostics")
                    .m_130940_(ChatFormatting.DARK_GRAY));
            // Max health is cast to int, so any fraction is truncated in the diagnostics line; for
            // example, 120.7 shows as 120.
            tooltip.add(Component.m_237110_("tooltip.iamgiantandproud.catalog_diagnostics_main",
                    (int) definition.combat().maxHealth(), definition.energy().capacity(),
                    definition.skills().size()).m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237110_("tooltip.iamgiantandproud.catalog_diagnostics_parts",
                    definition.armor(MechaPart.HEAD), definition.armor(MechaPart.TORSO),
                    definition.armor(MechaPart.LEFT_ARM), definition.armor(MechaPart.RIGHT_ARM),
                    definition.armor(MechaPart.LEGS)).m_130940_(ChatFormatting.DARK_GRAY));
            // The raw definition id is added only with advanced tooltips, not when shift alone
            // opens the diagnostics.
            if (flag.m_7050_()) {
                tooltip.add(Component.m_237113_(definitionId.toString()).m_130940_(ChatFormatting.DARK_GRAY));
            }
        } else {
            tooltip.add(Component.m_237115_("tooltip.iamgiantandproud.hold_shift")
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    /**
     * Tooltip for a core whose definition id resolved to nothing: a red warning, the id itself, a
     * hint line, then the core quality.
     */
    public static void appendMissingDefinitionTooltip(ItemStack stack, List<Component> tooltip,
            ResourceLocation definitionId) {
        tooltip.add(Component.m_237115_("tooltip.iamgiantandproud.catalog_missing_definition")
                .m_130940_(ChatFormatting.RED));
        tooltip.add(Component.m_237113_(definitionId.toString()).m_130940_(ChatFormatting.DARK_RED));
        tooltip.add(Component.m_237115_("tooltip.iamgiantandproud.catalog_missing_definition_hint")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.iamgiantandproud.catalog_core")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
        MechaCoreQuality quality = MechaCoreData.coreQuality(stack);
        tooltip.add(Component.m_237110_("tooltip.iamgiantandproud.catalog_quality",
                Component.m_237115_(quality.translationKey()), quality.bonusEnergy(),
                quality.infinite() ? Component.m_237113_("∞")
                        : Component.m_237113_(Integer.toString(quality.passiveRegenPerSecond())))
                .m_130940_(ChatFormatting.DARK_AQUA));
    }

    /**
     * Tooltip for a core with no bound definition: a notice and a hint, then the same quality line
     * used by the other tooltips.
     */
    public static void appendUnboundTooltip(ItemStack stack, List<Component> tooltip) {
        MechaCoreQuality quality = MechaCoreData.coreQuality(stack);
        tooltip.add(Component.m_237115_("tooltip.iamgiantandproud.unbound_core")
                .m_130940_(ChatFormatting.YELLOW));
        tooltip.add(Component.m_237115_("tooltip.iamgiantandproud.unbound_core_hint")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.iamgiantandproud.catalog_core")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.m_237110_("tooltip.iamgiantandproud.catalog_quality",
                Component.m_237115_(quality.translationKey()), quality.bonusEnergy(),
                quality.infinite() ? Component.m_237113_("∞")
                        : Component.m_237113_(Integer.toString(quality.passiveRegenPerSecond())))
                .m_130940_(ChatFormatting.DARK_AQUA));
    }

    /**
     * The private constructor keeps this holder of static helpers from being instantiated.
     */
    private MechaCorePresentation() {
    }
}
