/*
 * Keeps one persistent record per deployment token, holding its generation, owner, entity,
 * dimension and lifecycle Stage, and saves them as an Entries list of compound rows. Callers check
 * canBeginDeploy, mark DEPLOYING, and then move the record through the other mark methods.
 * reconcileEntity checks an entity's claim against the stored record before it overwrites that
 * record. Every write goes through put, which swaps in a whole new Entry, turns nulls and negative
 * generations into defaults, and calls m_77762_. ZERO marks an absent owner or entity, both in
 * memory and on disk.
 */
package com.jalredex.iamgiant.world;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class MechaDeploymentSavedData extends SavedData {
    private static final String NAME = "iamgiantandproud_mecha_deployments";
    private static final UUID ZERO = new UUID(0L, 0L);

    public enum Stage { STOWED, DEPLOYING, ACTIVE, RECOVERING, WRECKAGE }

    public record Entry(UUID token, int generation, UUID owner, UUID entityUuid, String dimension, Stage stage) {}

    /**
     * Keyed by Entry.token, so a token has at most one record and each put replaces it.
     */
    private final Map<UUID, Entry> entries = new HashMap<>();

    public static MechaDeploymentSavedData get(ServerLevel anyLevel) {
        return anyLevel.m_7654_().m_129783_().m_8895_().m_164861_(MechaDeploymentSavedData::load, MechaDeploymentSavedData::new, NAME);
    }

    public static MechaDeploymentSavedData load(CompoundTag tag) {
        MechaDeploymentSavedData data = new MechaDeploymentSavedData();
        ListTag list = tag.m_128437_("Entries", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag row = list.m_128728_(i);
            // Rows without a Token are dropped silently; if two rows share a token, the later row
            // wins.
            if (!row.m_128403_("Token")) {
                continue;
            }
            UUID token = row.m_128342_("Token");
            UUID owner = row.m_128403_("Owner") ? row.m_128342_("Owner") : ZERO;
            UUID entity = row.m_128403_("Entity") ? row.m_128342_("Entity") : ZERO;
            Stage stage;
            // A Stage name that is not a constant of the enum falls back to STOWED instead of
            // failing the whole load.
            try {
                stage = Stage.valueOf(row.m_128461_("Stage"));
            } catch (IllegalArgumentException ignored) {
                stage = Stage.STOWED;
            }
            // Negative stored generations are clamped to 0, the same rule that put applies.
            data.entries.put(token, new Entry(token, Math.max(0, row.m_128451_("Generation")), owner, entity, row.m_128461_("Dimension"), stage));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        // Rows follow HashMap iteration order, so their order on disk can differ between saves.
        for (Entry entry : entries.values()) {
            CompoundTag row = new CompoundTag();
            row.m_128362_("Token", entry.token());
            row.m_128405_("Generation", entry.generation());
            // ZERO owners and entities are left out of the row; load turns a missing tag back into
            // ZERO.
            if (!entry.owner().equals(ZERO)) {
                row.m_128362_("Owner", entry.owner());
            }
            if (!entry.entityUuid().equals(ZERO)) {
                row.m_128362_("Entity", entry.entityUuid());
            }
            row.m_128359_("Dimension", entry.dimension());
            row.m_128359_("Stage", entry.stage().name());
            list.add(row);
        }
        tag.m_128365_("Entries", list);
        return tag;
    }

    /**
     * Unknown tokens may always deploy. A known token may deploy only when it is STOWED and its
     * stored generation equals the caller's: stored STOWED/3 gives true for caller 3 and false for
     * caller 2, and any other stage gives false.
     */
    public boolean canBeginDeploy(UUID token, int generation) {
        Entry entry = entries.get(token);
        return entry == null || entry.stage() == Stage.STOWED && entry.generation() == generation;
    }

    /**
     * Counts only DEPLOYING, ACTIVE and RECOVERING records for this owner; STOWED and WRECKAGE
     * records are skipped. Passing ZERO counts records that have no owner.
     */
    public int countActive(UUID owner) {
        int count = 0;
        for (Entry entry : entries.values()) {
            if (entry.owner().equals(owner)
                    && (entry.stage() == Stage.DEPLOYING || entry.stage() == Stage.ACTIVE || entry.stage() == Stage.RECOVERING)) {
                count++;
            }
        }
        return count;
    }

    /**
     * No entity exists yet at this stage, so the entity field is reset to ZERO.
     */
    public void markDeploying(UUID token, int generation, UUID owner, String dimension) {
        put(token, generation, owner, ZERO, dimension, Stage.DEPLOYING);
    }

    public void markActive(UUID token, int generation, UUID owner, UUID entity, String dimension) {
        put(token, generation, owner, entity, dimension, Stage.ACTIVE);
    }

    public void markRecovering(UUID token, int generation, UUID owner, UUID entity, String dimension) {
        put(token, generation, owner, entity, dimension, Stage.RECOVERING);
    }

    public void markWreckage(UUID token, int generation, UUID owner, UUID entity, String dimension) {
        put(token, generation, owner, entity, dimension, Stage.WRECKAGE);
    }

    /**
     * Clears the entity and the dimension. No stage is checked, so any record is overwritten,
     * WRECKAGE included.
     */
    public void markStowed(UUID token, int generation, UUID owner) {
        put(token, generation, owner, ZERO, "", Stage.STOWED);
    }

    /**
     * Behaves exactly like markStowed, so the token is left STOWED at this generation and
     * canBeginDeploy accepts it again for that generation.
     */
    public void rollbackDeploy(UUID token, int generation, UUID owner) {
        markStowed(token, generation, owner);
    }

    /**
     * A token with no record is accepted and stored with requestedStage. An existing record is
     * rejected on a generation mismatch. It is also rejected on an owner mismatch, but only when
     * the stored owner is not ZERO and owner is non-null. A different stored entity that is not
     * ZERO, a STOWED record, or a WRECKAGE record asked to become another stage is rejected too.
     * Otherwise the record is replaced.
     */
    public boolean reconcileEntity(UUID token, int generation, UUID owner, UUID entity, String dimension, Stage requestedStage) {
        Entry existing = entries.get(token);
        if (existing != null) {
            if (existing.generation() != generation) {
                return false;
            }
            if (!existing.owner().equals(ZERO) && owner != null && !existing.owner().equals(owner)) {
                return false;
            }
            // A null entity also fails here when an entity is already stored, because equals(null)
            // is false.
            if (!existing.entityUuid().equals(ZERO) && !existing.entityUuid().equals(entity)) {
                return false;
            }
            // Parsed as STOWED || (WRECKAGE && requested != WRECKAGE): a WRECKAGE record can be
            // written as WRECKAGE again but never moved to another stage.
            if (existing.stage() == Stage.STOWED || existing.stage() == Stage.WRECKAGE && requestedStage != Stage.WRECKAGE) {
                return false;
            }
        }
        put(token, generation, owner, entity, dimension, requestedStage);
        return true;
    }

    /**
     * Null owner or entity become ZERO, a null dimension becomes an empty string, and generation
     * is floored at 0, so readers of Entry never see null fields.
     */
    private void put(UUID token, int generation, UUID owner, UUID entity, String dimension, Stage stage) {
        entries.put(token, new Entry(token, Math.max(0, generation), owner == null ? ZERO : owner, entity == null ? ZERO : entity,
                dimension == null ? "" : dimension, stage));
        m_77762_();
    }
}
