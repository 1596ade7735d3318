/*
 * Entity left behind for a destroyed mecha, holding its saved state until the owner repairs it
 * back into a core item. initialize or m_7378_ fills the synced fields (variant, definition,
 * repair progress and requirement) and the private ones (token, generation, owner, state), and
 * m_7380_ writes them back. On its first server tick it reconciles with MechaDeploymentSavedData
 * and removes itself if that fails. Owner interactions turn listed maintenance items into repair
 * points; at the required amount, recoverCore drops a core carrying the state with minimum health
 * and armor restored, marks the deployment stowed and removes the wreckage.
 */
package com.jalredex.iamgiant.entity;

import com.jalredex.iamgiant.IAmGiantAndProudMod;
import com.jalredex.iamgiant.data.MechaCoreData;
import com.jalredex.iamgiant.platform.definition.MechaDefinition;
import com.jalredex.iamgiant.platform.definition.MechaDefinitionManager;
import com.jalredex.iamgiant.registry.ModItems;
import com.jalredex.iamgiant.world.MechaDeploymentSavedData;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

public final class MechaWreckageEntity extends Entity {
    /**
     * MechaVariant ordinal; getVariant clamps it into the valid range.
     */
    private static final EntityDataAccessor<Integer> VARIANT = SynchedEntityData.m_135353_(MechaWreckageEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<String> DEFINITION = SynchedEntityData.m_135353_(MechaWreckageEntity.class, EntityDataSerializers.f_135030_);
    /**
     * REPAIR is the current progress and REQUIRED the threshold at which recoverCore runs.
     */
    private static final EntityDataAccessor<Integer> REPAIR = SynchedEntityData.m_135353_(MechaWreckageEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> REQUIRED = SynchedEntityData.m_135353_(MechaWreckageEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Random until initialize or a loaded tag replaces it; together with generation it identifies
     * the deployment record.
     */
    private UUID token = UUID.randomUUID();
    private int generation;
    private UUID owner;
    private CompoundTag storedState = new CompoundTag();
    /**
     * Keeps recoverCore from running twice; cleared again only if spawning the drop fails.
     */
    private boolean recovered;
    /**
     * Not saved, so reconciliation runs once per loaded instance, again after each reload.
     */
    private boolean registryReconciled;

    public MechaWreckageEntity(EntityType<? extends MechaWreckageEntity> type, Level level) {
        super(type, level);
        this.f_19850_ = true;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(VARIANT, MechaVariant.SNOW.ordinal());
        this.f_19804_.m_135372_(DEFINITION, IAmGiantAndProudMod.id("snow").toString());
        this.f_19804_.m_135372_(REPAIR, 0);
        // Placeholder threshold until initialize or m_7378_ recomputes it.
        this.f_19804_.m_135372_(REQUIRED, 120);
    }

    public void initialize(ResourceLocation definitionId, MechaVariant variant, UUID token, int generation, UUID owner, CompoundTag state) {
        this.f_19804_.m_135381_(VARIANT, variant.ordinal());
        this.f_19804_.m_135381_(DEFINITION, definitionId.toString());
        // requiredRepair resolves the definition through getDefinitionId, so DEFINITION must be
        // set on the line before.
        this.f_19804_.m_135381_(REQUIRED, requiredRepair());
        this.token = token;
        this.generation = generation;
        this.owner = owner;
        this.storedState = state.m_6426_();
    }

    public MechaVariant getVariant() {
        // Clamps bad ordinals: 99 maps to the last constant and -1 to SNOW.
        int index = Math.max(0, Math.min(MechaVariant.values().length - 1, this.f_19804_.m_135370_(VARIANT)));
        return MechaVariant.values()[index];
    }

    public ResourceLocation getDefinitionId() {
        ResourceLocation id = ResourceLocation.m_135820_(this.f_19804_.m_135370_(DEFINITION));
        // When the stored string does not parse, the legacy definition for the variant is used.
        return id == null ? MechaCoreData.legacyDefinition(getVariant()) : id;
    }

    private MechaDefinition definition() {
        // Can return null; every caller below has its own fallback for that case.
        return MechaDefinitionManager.INSTANCE.get(getDefinitionId(), this.m_9236_().f_46443_);
    }

    public int getRepairProgress() {
        return this.f_19804_.m_135370_(REPAIR);
    }

    public int getRequiredRepair() {
        return this.f_19804_.m_135370_(REQUIRED);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Only on the server, once, and only when an owner is known.
        if (!this.m_9236_().f_46443_ && !registryReconciled && this.m_9236_() instanceof ServerLevel serverLevel && owner != null) {
            registryReconciled = true;
            if (!MechaDeploymentSavedData.get(serverLevel).reconcileEntity(token, generation, owner, this.m_20148_(),
                    this.m_9236_().m_46472_().m_135782_().toString(), MechaDeploymentSavedData.Stage.WRECKAGE)) {
                // A rejected record removes the wreckage and skips this tick's motion.
                this.m_146870_();
                return;
            }
        }
        // Falls by 0.08 per tick when not m_20096_(), then motion is damped to 85% horizontally
        // and 98% vertically each tick.
        if (!this.m_20096_()) this.m_20256_(this.m_20184_().m_82520_(0.0, -0.08, 0.0));
        this.m_6478_(MoverType.SELF, this.m_20184_());
        this.m_20256_(this.m_20184_().m_82542_(0.85, 0.98, 0.85));
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        // The client returns SUCCESS without acting; the server decides the outcome.
        if (this.m_9236_().f_46443_) return InteractionResult.SUCCESS;
        // Only the owner may interact; a wreckage with a null owner refuses everyone.
        if (owner == null || !owner.equals(player.m_20148_())) return InteractionResult.FAIL;
        // Once already fully repaired, interacting just retries recovery.
        if (getRepairProgress() >= getRequiredRepair()) {
            recoverCore();
            return InteractionResult.CONSUME;
        }

        ItemStack held = player.m_21120_(hand);
        int points = repairPoints(held);
        // Items not listed in the definition's maintenance inputs show the progress message and
        // are not used up.
        if (points <= 0) {
            player.m_5661_(Component.m_237110_("message.iamgiantandproud.wreckage_need_material", getRepairProgress(), getRequiredRepair()), true);
            return InteractionResult.CONSUME;
        }
        // The held stack shrinks by one unless m_150110_().f_35937_ is set.
        if (!player.m_150110_().f_35937_) held.m_41774_(1);
        // Progress is clamped to the requirement, e.g. 110 of 120 plus 25 gives 120, which
        // triggers recovery in the same interaction.
        this.f_19804_.m_135381_(REPAIR, Math.min(getRequiredRepair(), getRepairProgress() + points));
        this.m_9236_().m_5594_(null, this.m_20183_(), repairSound(), SoundSource.BLOCKS, 1.2F, 0.8F);
        if (getRepairProgress() >= getRequiredRepair()) recoverCore();
        return InteractionResult.CONSUME;
    }

    private int requiredRepair() {
        MechaDefinition definition = definition();
        // Without a definition 160 points are required; otherwise total part armor divided by 8,
        // kept within 100..480, e.g. 1240 armor gives 155 and 600 gives 100.
        if (definition == null) return 120 + 40;
        int armor = 0;
        for (MechaPart part : MechaPart.values()) armor += definition.armor(part);
        return Math.max(100, Math.min(480, armor / 8));
    }

    private int repairPoints(ItemStack stack) {
        MechaDefinition definition = definition();
        if (definition == null) return 0;
        MechaDefinition.MaintenanceValue value = definition.maintenance().inputs().get(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
        // A listed item is worth at least 1 point even if its repair value is 0 or negative.
        return value == null ? 0 : Math.max(1, value.repair());
    }

    private SoundEvent repairSound() {
        MechaDefinition definition = definition();
        SoundEvent sound = definition == null ? null : ForgeRegistries.SOUND_EVENTS.getValue(definition.wreckage().repairSound());
        // The fallback sound covers a missing definition and an unregistered sound id.
        return sound == null ? SoundEvents.f_12009_ : sound;
    }

    private void recoverCore() {
        // Runs at most once, only on a server level and only with a known owner.
        if (recovered || !(this.m_9236_() instanceof ServerLevel serverLevel) || owner == null) return;
        recovered = true;
        MechaDefinition definition = definition();
        Item coreItem = definition == null ? ModItems.MOB_MECHA_CORE.get() : ForgeRegistries.ITEMS.getValue(definition.coreItem());
        // Falls back to MOB_MECHA_CORE when the definition's core item is unknown or resolves to
        // Items.f_41852_.
        ItemStack result = new ItemStack(coreItem == null || coreItem == Items.f_41852_ ? ModItems.MOB_MECHA_CORE.get() : coreItem);
        CompoundTag restoredState = storedState.m_6426_();
        restoreMinimumRepair(restoredState, definition);
        MechaCoreData.storeState(result, getDefinitionId(), getVariant(), token, generation, owner, restoredState);
        ItemEntity drop = new ItemEntity(this.m_9236_(), this.m_20185_(), this.m_20186_() + 0.8, this.m_20189_(), result);
        drop.m_266426_(owner);
        drop.m_32010_(0);
        drop.m_149678_();
        drop.m_20331_(true);
        // If the level refuses the drop, recovered is cleared so a later interaction can retry,
        // and the wreckage and deployment record stay as they are.
        if (!serverLevel.m_7967_(drop)) {
            recovered = false;
            return;
        }
        // Marked stowed only after the drop is in the world.
        MechaDeploymentSavedData.get(serverLevel).markStowed(token, generation, owner);
        this.m_146870_();
    }

    private void restoreMinimumRepair(CompoundTag state, MechaDefinition definition) {
        // Health rises to at least 20% of the definition's max health (1000 gives 200), or 220
        // without a definition; a higher saved value is kept.
        float minimumHealth = definition == null ? 220.0F : (float) (definition.combat().maxHealth() * 0.2);
        state.m_128350_("Health", Math.max(state.m_128457_("Health"), minimumHealth));
        for (MechaPart part : MechaPart.values()) {
            int maximum = definition == null ? 200 : definition.armor(part);
            String key = "Armor_" + part.name();
            // Each part's armor rises to at least a fifth of its maximum and at least 1, e.g. 175
            // gives 35; without a definition the maximum is 200, giving 40.
            state.m_128405_(key, Math.max(state.m_128451_(key), Math.max(1, maximum / 5)));
        }
        // Every recovered core starts with 0 energy and WeaponLock 100, and its DefinitionId
        // matches this wreckage.
        state.m_128405_("Energy", 0);
        state.m_128405_("WeaponLock", 100);
        state.m_128359_("DefinitionId", getDefinitionId().toString());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        this.f_19804_.m_135381_(VARIANT, tag.m_128451_("Variant"));
        // VARIANT is loaded first because the legacy fallback for older tags without Definition
        // reads getVariant.
        this.f_19804_.m_135381_(DEFINITION, tag.m_128441_("Definition") ? tag.m_128461_("Definition") : MechaCoreData.legacyDefinition(getVariant()).toString());
        this.f_19804_.m_135381_(REPAIR, tag.m_128451_("Repair"));
        // A missing Required is recomputed from the definition set on the line above.
        this.f_19804_.m_135381_(REQUIRED, tag.m_128441_("Required") ? tag.m_128451_("Required") : requiredRepair());
        // Token and Owner are replaced only when present; with no Owner, interaction and recovery
        // stay blocked.
        if (tag.m_128403_("Token")) token = tag.m_128342_("Token");
        generation = tag.m_128451_("Generation");
        if (tag.m_128403_("Owner")) owner = tag.m_128342_("Owner");
        storedState = tag.m_128469_("StoredState").m_6426_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Variant", this.f_19804_.m_135370_(VARIANT));
        tag.m_128359_("Definition", this.f_19804_.m_135370_(DEFINITION));
        tag.m_128405_("Repair", getRepairProgress());
        tag.m_128405_("Required", getRequiredRepair());
        tag.m_128362_("Token", token);
        tag.m_128405_("Generation", generation);
        if (owner != null) tag.m_128362_("Owner", owner);
        tag.m_128365_("StoredState", storedState.m_6426_());
    }

    @Override
    public boolean m_6087_() {
        return true;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses Forge's spawn packet so clients create this custom entity.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
