/*
 * Deploys a mecha from a core item stack for a player and reports the outcome as a
 * DeploymentResult. deploy runs its checks in order: it resolves and size-checks the core's
 * definition, binds or verifies the owner, and then consults the per-level
 * MechaDeploymentSavedData for duplicate and per-player limits. Only after that is the entity
 * created, initialized from the core and placed by scanning candidate positions. The registry is
 * marked before the entity joins the world and rolled back if the level refuses it.
 */
package com.jalredex.iamgiant.world.deployment;

import com.jalredex.iamgiant.IAmGiantAndProudMod;
import com.jalredex.iamgiant.config.MechaConfig;
import com.jalredex.iamgiant.data.MechaCoreData;
import com.jalredex.iamgiant.entity.AbstractMechaEntity;
import com.jalredex.iamgiant.entity.GenericMobMechaEntity;
import com.jalredex.iamgiant.entity.MechaVariant;
import com.jalredex.iamgiant.platform.definition.MechaDefinition;
import com.jalredex.iamgiant.platform.definition.MechaDefinitionManager;
import com.jalredex.iamgiant.registry.ModEntities;
import com.jalredex.iamgiant.world.MechaDeploymentSavedData;
import com.jalredex.iamgiant.world.MechaTerrainDestruction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class MechaDeploymentService {
    private static final ResourceLocation UNBOUND = IAmGiantAndProudMod.id("unbound");

    public static DeploymentResult deploy(
            ServerLevel level,
            ServerPlayer player,
            ItemStack core,
            BlockPos clickedPos,
            Direction clickedFace,
            float yaw,
            @Nullable MechaVariant legacyVariant) {
        // A core with no stored definition falls back to the legacy variant's definition, or to
        // UNBOUND when no variant is given, and that then fails as UNBOUND_CORE.
        ResourceLocation fallback = legacyVariant == null
                ? UNBOUND
                : MechaCoreData.legacyDefinition(legacyVariant);
        ResourceLocation definitionId = MechaCoreData.definitionId(core, fallback);
        if (UNBOUND.equals(definitionId)) {
            return DeploymentResult.failed(DeploymentFailureReason.UNBOUND_CORE);
        }
        MechaDefinition definition = MechaDefinitionManager.INSTANCE.get(definitionId, false);
        if (definition == null) {
            return DeploymentResult.failed(DeploymentFailureReason.MISSING_DEFINITION);
        }
        if (!validDimensions(definition)) {
            return DeploymentResult.failed(DeploymentFailureReason.INVALID_DIMENSIONS);
        }

        // An unowned core is initialized with this definition and variant and with the player as
        // owner before any later check runs, so that holds even if deployment fails afterwards.
        UUID owner = MechaCoreData.owner(core);
        if (owner == null) {
            MechaCoreData.initializeDefinition(core, definitionId,
                    legacyVariant == null ? definition.legacyVariant() : legacyVariant, player.m_20148_());
            owner = player.m_20148_();
        }
        if (!owner.equals(player.m_20148_())) {
            return DeploymentResult.failed(DeploymentFailureReason.NOT_OWNER);
        }

        // The token and generation together identify this core in the registry, and the same pair
        // is passed to markDeploying and rollbackDeploy below.
        UUID coreId = MechaCoreData.ensureToken(core);
        int generation = MechaCoreData.generation(core);
        MechaDeploymentSavedData registry = MechaDeploymentSavedData.get(level);
        if (!registry.canBeginDeploy(coreId, generation)) {
            return DeploymentResult.failed(DeploymentFailureReason.ALREADY_DEPLOYED);
        }
        if (registry.countActive(player.m_20148_()) >= MechaConfig.MAX_ACTIVE_MECHAS_PER_PLAYER.get()) {
            return DeploymentResult.failed(DeploymentFailureReason.ACTIVE_LIMIT);
        }

        AbstractMechaEntity mecha = create(level, definitionId, legacyVariant);
        if (mecha == null) {
            return DeploymentResult.failed(DeploymentFailureReason.ENTITY_CREATE_FAILED);
        }
        try {
            if (!mecha.initializeFromCore(core, player)) {
                return DeploymentResult.failed(DeploymentFailureReason.STATE_INIT_FAILED);
            }
        } catch (RuntimeException exception) {
            IAmGiantAndProudMod.LOGGER.error("Unable to initialize mecha {} from core", definitionId, exception);
            return DeploymentResult.failed(DeploymentFailureReason.STATE_INIT_FAILED);
        }

        BlockPos origin = clickedPos.m_121945_(clickedFace);
        BlockPos placement = findPlacement(level, mecha, origin, definition.movementProfile());
        if (placement == null) {
            return DeploymentResult.failed(DeploymentFailureReason.NO_SPACE);
        }
        // findPlacement left the mecha at its last tried spot with its old yaw, so it is moved
        // again to the chosen position with the caller's yaw and zero pitch.
        Vec3 spawn = Vec3.m_82539_(placement);
        mecha.m_7678_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, yaw, 0.0f);
        // The mark records the owner and the dimension id string; failure returns above this line
        // never touch the registry.
        registry.markDeploying(coreId, generation, player.m_20148_(), level.m_46472_().m_135782_().toString());
        if (!level.m_7967_(mecha)) {
            registry.rollbackDeploy(coreId, generation, player.m_20148_());
            return DeploymentResult.failed(DeploymentFailureReason.WORLD_REJECTED);
        }
        return DeploymentResult.success(placement);
    }

    /**
     * SNOW and IRON get their own entity types and ignore id, while any other case, including
     * null, builds the generic mob mecha and stamps the definition id on it.
     */
    private static AbstractMechaEntity create(
            ServerLevel level,
            ResourceLocation id,
            @Nullable MechaVariant legacyVariant) {
        if (legacyVariant == MechaVariant.SNOW) {
            return ModEntities.SNOW_MECHA.get().m_20615_(level);
        }
        if (legacyVariant == MechaVariant.IRON) {
            return ModEntities.IRON_MECHA.get().m_20615_(level);
        }
        GenericMobMechaEntity generic = ModEntities.MOB_MECHA.get().m_20615_(level);
        if (generic != null) {
            generic.setDefinitionId(id);
        }
        return generic;
    }

    /**
     * Width must lie in (0.25, 64] and height in (0.25, 96], so exactly 0.25 fails, 64 by 96
     * passes, and NaN or infinity fails isFinite.
     */
    private static boolean validDimensions(MechaDefinition definition) {
        double width = definition.dimensions().width();
        double height = definition.dimensions().height();
        return Double.isFinite(width) && Double.isFinite(height)
                && width > 0.25d && width <= 64.0d
                && height > 0.25d && height <= 96.0d;
    }

    /**
     * Returns the first candidate where the mecha fits without collision, or null once every
     * candidate fails. The mecha is moved to each spot so that its bounding box matches that spot.
     */
    private static BlockPos findPlacement(
            ServerLevel level,
            AbstractMechaEntity mecha,
            BlockPos origin,
            String movementProfile) {
        // Only free_flight, hover and aquatic may spawn without support; any other string,
        // including an unknown one, requires it.
        boolean requireSupport = !"free_flight".equals(movementProfile)
                && !"hover".equals(movementProfile)
                && !"aquatic".equals(movementProfile);
        for (BlockPos candidate : candidates(origin)) {
            Vec3 spawn = Vec3.m_82539_(candidate);
            mecha.m_7678_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, mecha.m_146908_(), 0.0f);
            // For example, y 300 with a mecha height of 20 against an upper limit of 320 is
            // skipped, because 320 >= 320.
            if (candidate.m_123342_() <= level.m_141937_()
                    || candidate.m_123342_() + mecha.m_20206_() >= level.m_151558_()
                    || (requireSupport && !hasSupport(level, candidate))) {
                continue;
            }
            // Try to clear blocking terrain, with a budget scaled to the mecha's volume
            if (!level.m_45756_(mecha, mecha.m_20191_())) {
                // Width squared times height times 0.18, clamped to 192..1400: width 3 and height
                // 4 give 7, raised to 192; width 16 and height 24 give 1106; width 20 and height
                // 30 give 2160, capped at 1400.
                int budget = Math.max(192, Math.min(1_400,
                        (int) Math.ceil(mecha.m_20205_() * mecha.m_20205_() * mecha.m_20206_() * 0.18)));
                MechaTerrainDestruction.clearDeployment(mecha, budget);
            }
            // Checked again because clearing may not free enough room, and whatever it changed at
            // a failed candidate is not undone.
            if (level.m_45756_(mecha, mecha.m_20191_())) {
                return candidate.m_7949_();
            }
        }
        return null;
    }

    /**
     * Support is a sturdy upward face on the block below, or any non-empty collision shape there.
     */
    private static boolean hasSupport(ServerLevel level, BlockPos feet) {
        BlockState below = level.m_8055_(feet.m_7495_());
        return below.m_60783_(level, feet.m_7495_(), Direction.UP)
                || !below.m_60812_(level, feet.m_7495_()).m_83281_();
    }

    /**
     * Orders candidates by layer (y 0 to 3 above origin), then by square rings of radius 0 to 6. A
     * ring of radius r has 8r cells, so each layer holds 1 + 8*21 = 169 and the list holds 676.
     */
    private static List<BlockPos> candidates(BlockPos origin) {
        List<BlockPos> result = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        for (int y = 0; y <= 3; y++) {
            for (int radius = 0; radius <= 6; radius++) {
                if (radius == 0) {
                    add(result, seen, origin.m_6630_(y));
                    continue;
                }
                for (int x = -radius; x <= radius; x++) {
                    add(result, seen, origin.m_7918_(x, y, -radius));
                    add(result, seen, origin.m_7918_(x, y, radius));
                }
                for (int z = -radius + 1; z < radius; z++) {
                    add(result, seen, origin.m_7918_(-radius, y, z));
                    add(result, seen, origin.m_7918_(radius, y, z));
                }
            }
        }
        return result;
    }

    private static void add(List<BlockPos> result, Set<BlockPos> seen, BlockPos pos) {
        BlockPos immutable = pos.m_7949_();
        if (seen.add(immutable)) {
            result.add(immutable);
        }
    }

    private MechaDeploymentService() {
    }
}
