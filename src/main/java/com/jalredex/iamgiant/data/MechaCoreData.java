/*
 * Reads and writes a mecha's persistent record in a "MechaData" tag on an item stack: deployment
 * token, owner, legacy variant, definition id, generation, core quality and a state tag. Writers,
 * and getters such as generation and coreQuality, go through getOrCreateRoot. That method uses the
 * root without a null check and writes DATA_VERSION and a default quality into it, so those reads
 * also change the stack. The owner, variant, definitionId and state readers instead check for a
 * missing root and fall back.
 */
package com.jalredex.iamgiant.data;

import com.jalredex.iamgiant.IAmGiantAndProudMod;
import com.jalredex.iamgiant.entity.AbstractMechaEntity;
import com.jalredex.iamgiant.entity.MechaVariant;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class MechaCoreData {
    /**
     * This is written into the root on every getOrCreateRoot call, so any stack these helpers
     * touch reports version 4.
     */
    public static final int DATA_VERSION = 4;
    public static final String ROOT = "MechaData";
    public static final String TOKEN = "DeploymentToken";
    public static final String OWNER = "Owner";
    public static final String VARIANT = "Variant";
    public static final String DEFINITION_ID = "DefinitionId";
    public static final String STATE = "State";
    public static final String DATA_VERSION_KEY = "DataVersion";
    public static final String GENERATION = "Generation";
    public static final String CORE_QUALITY = "CoreQuality";

    /**
     * Each of the three keys is filled in only when its check fails, so repeated calls keep the
     * first random token.
     */
    public static UUID ensureToken(ItemStack stack) {
        CompoundTag root = getOrCreateRoot(stack);
        if (!root.m_128403_(TOKEN)) root.m_128362_(TOKEN, UUID.randomUUID());
        if (!root.m_128441_(GENERATION)) root.m_128405_(GENERATION, 0);
        if (!root.m_128441_(CORE_QUALITY)) root.m_128359_(CORE_QUALITY, MechaCoreQuality.STABLE.name());
        return root.m_128342_(TOKEN);
    }

    /**
     * Returns an existing token without writing to the stack. Otherwise it delegates to
     * ensureToken, so this getter can modify the stack.
     */
    public static UUID token(ItemStack stack) {
        CompoundTag root = stack.m_41737_(ROOT);
        return root != null && root.m_128403_(TOKEN) ? root.m_128342_(TOKEN) : ensureToken(stack);
    }

    public static CompoundTag getOrCreateRoot(ItemStack stack) {
        CompoundTag root = stack.m_41698_(ROOT);
        root.m_128405_(DATA_VERSION_KEY, DATA_VERSION);
        if (!root.m_128441_(CORE_QUALITY)) root.m_128359_(CORE_QUALITY, MechaCoreQuality.STABLE.name());
        return root;
    }

    public static void initializeNew(ItemStack stack, MechaVariant variant, UUID owner) {
        initializeDefinition(stack, legacyDefinition(variant), variant, owner);
    }

    /**
     * The owner and definition id are overwritten on every call, while VARIANT is written only for
     * a non-null legacyVariant. Any existing token, generation and STATE are kept, so
     * re-initializing does not wipe saved state.
     */
    public static void initializeDefinition(
        ItemStack stack,
        ResourceLocation definitionId,
        MechaVariant legacyVariant,
        UUID owner
    ) {
        CompoundTag root = getOrCreateRoot(stack);
        if (!root.m_128403_(TOKEN)) root.m_128362_(TOKEN, UUID.randomUUID());
        if (!root.m_128441_(GENERATION)) root.m_128405_(GENERATION, 0);
        root.m_128362_(OWNER, owner);
        if (legacyVariant != null) {
            root.m_128359_(VARIANT, legacyVariant.name());
        }
        root.m_128359_(DEFINITION_ID, definitionId.toString());
        if (!root.m_128441_(STATE)) root.m_128365_(STATE, new CompoundTag());
    }

    public static void bindOwner(ItemStack stack, UUID owner) {
        getOrCreateRoot(stack).m_128362_(OWNER, owner);
    }

    /**
     * Negative stored values read as 0; for example, a stored -2 returns 0. setGeneration clamps
     * the same way on write.
     */
    public static int generation(ItemStack stack) {
        return Math.max(0, getOrCreateRoot(stack).m_128451_(GENERATION));
    }

    public static void setGeneration(ItemStack stack, int generation) {
        getOrCreateRoot(stack).m_128405_(GENERATION, Math.max(0, generation));
    }

    public static UUID owner(ItemStack stack) {
        CompoundTag root = stack.m_41737_(ROOT);
        return root != null && root.m_128403_(OWNER) ? root.m_128342_(OWNER) : null;
    }

    /**
     * valueOf matches exact constant names, so a missing key or an unmatched stored name yields
     * the fallback.
     */
    public static MechaVariant variant(ItemStack stack, MechaVariant fallback) {
        CompoundTag root = stack.m_41737_(ROOT);
        if (root == null || !root.m_128441_(VARIANT)) return fallback;
        try {
            return MechaVariant.valueOf(root.m_128461_(VARIANT));
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }

    public static ResourceLocation definitionId(ItemStack stack, ResourceLocation fallback) {
        CompoundTag root = stack.m_41737_(ROOT);
        ResourceLocation id = root != null && root.m_128441_(DEFINITION_ID)
            ? ResourceLocation.m_135820_(root.m_128461_(DEFINITION_ID))
            : null;
        return id == null ? fallback : id;
    }

    public static void setDefinitionId(ItemStack stack, ResourceLocation id) {
        getOrCreateRoot(stack).m_128359_(DEFINITION_ID, id.toString());
    }

    public static MechaCoreQuality coreQuality(ItemStack stack) {
        return MechaCoreQuality.byName(getOrCreateRoot(stack).m_128461_(CORE_QUALITY));
    }

    public static void setCoreQuality(ItemStack stack, MechaCoreQuality quality) {
        getOrCreateRoot(stack).m_128359_(CORE_QUALITY, quality.name());
    }

    public static CompoundTag state(ItemStack stack) {
        CompoundTag root = stack.m_41737_(ROOT);
        return root != null && root.m_128441_(STATE)
            ? root.m_128469_(STATE).m_6426_()
            : new CompoundTag();
    }

    /**
     * Overwrites token, generation, variant, definition and quality from the entity. The owner is
     * written only when the entity has one, otherwise the previous owner stays. STATE is replaced
     * by a new tag that writeCoreState fills.
     */
    public static void storeEntity(ItemStack stack, AbstractMechaEntity mecha) {
        CompoundTag root = getOrCreateRoot(stack);
        root.m_128362_(TOKEN, mecha.getDeploymentToken());
        root.m_128405_(GENERATION, mecha.getDeploymentGeneration());
        if (mecha.getOwnerUuid() != null) root.m_128362_(OWNER, mecha.getOwnerUuid());
        root.m_128359_(VARIANT, mecha.getVariant().name());
        root.m_128359_(DEFINITION_ID, mecha.getMechaDefinitionId().toString());
        root.m_128359_(CORE_QUALITY, mecha.getCoreQuality().name());
        CompoundTag state = new CompoundTag();
        mecha.writeCoreState(state);
        root.m_128365_(STATE, state);
    }

    /**
     * The definition id is derived through legacyDefinition, which calls name on variant, so
     * variant must not be null here.
     */
    public static void storeState(
        ItemStack stack,
        MechaVariant variant,
        UUID token,
        int generation,
        UUID owner,
        CompoundTag state
    ) {
        storeState(stack, legacyDefinition(variant), variant, token, generation, owner, state);
    }

    /**
     * A null owner or variant leaves the stored value unchanged, and a negative generation is
     * stored as 0. definitionId must not be null, since toString is called on it.
     */
    public static void storeState(
        ItemStack stack,
        ResourceLocation definitionId,
        MechaVariant variant,
        UUID token,
        int generation,
        UUID owner,
        CompoundTag state
    ) {
        CompoundTag root = getOrCreateRoot(stack);
        root.m_128362_(TOKEN, token);
        root.m_128405_(GENERATION, Math.max(0, generation));
        if (owner != null) {
            root.m_128362_(OWNER, owner);
        }
        if (variant != null) {
            root.m_128359_(VARIANT, variant.name());
        }
        root.m_128359_(DEFINITION_ID, definitionId.toString());
        root.m_128365_(STATE, state.m_6426_());
    }

    /**
     * Lower-casing with Locale.ROOT keeps the path independent of the machine locale; a constant
     * ABC_DEF gives the path abc_def.
     */
    public static ResourceLocation legacyDefinition(MechaVariant variant) {
        return IAmGiantAndProudMod.id(variant.name().toLowerCase(Locale.ROOT));
    }

    private MechaCoreData() {
    }
}
