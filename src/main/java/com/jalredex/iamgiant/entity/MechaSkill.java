/*
 * Defines the fixed catalogue of mecha skills as enum constants. Each constant ties a variant and
 * a slot number to a string id and three numbers: energy cost, cooldown ticks and duration ticks.
 * `translationKey` and `descriptionKey` turn the id into localisation keys. `bySlot` finds a skill
 * from a variant and slot pair. Nothing here changes after class loading, so the table holds no
 * mutable state.
 */
package com.jalredex.iamgiant.entity;

import java.util.Arrays;

public enum MechaSkill {
	/**
	 * Arguments are, in order: variant, slot, id, energy cost, cooldown ticks and duration ticks.
	 * Each variant listed here has slots 0 through 8 exactly once, so every (variant, slot) pair
	 * is unique. Slot 8 holds each variant's costliest entry, for example ETERNAL_SNOWFIELD at 850
	 * energy with a 900-tick cooldown, against 35 and 18 for slot 0.
	 */
	SNOW_BEAM_SABER(MechaVariant.SNOW, 0, "snow_beam_saber", 35, 18, 26), PUMPKIN_CANNON(MechaVariant.SNOW, 1, "pumpkin_cannon", 55, 45, 20), CONCENTRATED_SNOW_BOMB(MechaVariant.SNOW, 2, "concentrated_snow_bomb", 160, 180, 42), SNOW_GODS_ROAR(MechaVariant.SNOW, 3, "snow_gods_roar", 110, 130, 52), PAULDRON_MISSILES(MechaVariant.SNOW, 4, "pauldron_missiles", 95, 120, 26),
	COOLING_MIST(MechaVariant.SNOW, 5, "cooling_mist", 180, 240, 64), FROST_BARRIER(MechaVariant.SNOW, 6, "frost_barrier", 125, 180, 24), BLIZZARD_CHARGE(MechaVariant.SNOW, 7, "blizzard_charge", 140, 150, 38), ETERNAL_SNOWFIELD(MechaVariant.SNOW, 8, "eternal_snowfield", 850, 900, 220), IRON_FIST_COMBO(MechaVariant.IRON, 0, "iron_fist_combo", 20, 16, 24),
	ANVIL_SMASH(MechaVariant.IRON, 1, "anvil_smash", 85, 80, 42), STEEL_STORM(MechaVariant.IRON, 2, "steel_storm", 70, 65, 20), PETAL_SHIELD(MechaVariant.IRON, 3, "petal_shield", 120, 220, 170), GRAVITY_THROW(MechaVariant.IRON, 4, "gravity_throw", 90, 100, 54), FURNACE_OVERDRIVE(MechaVariant.IRON, 5, "furnace_overdrive", 250, 360, 220),
	ROSE_REACTOR_PULSE(MechaVariant.IRON, 6, "rose_reactor_pulse", 140, 260, 36), THRUSTER_RAM(MechaVariant.IRON, 7, "thruster_ram", 130, 150, 42), STEEL_JUDGEMENT(MechaVariant.IRON, 8, "steel_judgement", 950, 1000, 120), EMERALD_BURST(MechaVariant.VILLAGER, 0, "emerald_burst", 24, 18, 18), PRICE_HIKE_PUNCH(MechaVariant.VILLAGER, 1, "price_hike_punch", 65, 70, 30),
	BLACK_MARKET_SALE(MechaVariant.VILLAGER, 2, "black_market_sale", 95, 140, 40), MINI_GOLEM_RUSH(MechaVariant.VILLAGER, 3, "mini_golem_rush", 110, 160, 42), INFLATION_FIELD(MechaVariant.VILLAGER, 4, "inflation_field", 120, 180, 90), TAX_EVASION_BOOST(MechaVariant.VILLAGER, 5, "tax_evasion_boost", 80, 100, 28), INSTALLMENT_MISSILE(MechaVariant.VILLAGER, 6, "installment_missile", 130, 120, 44),
	MONOPOLY_SHIELD(MechaVariant.VILLAGER, 7, "monopoly_shield", 135, 200, 150), ECONOMIC_BUBBLE(MechaVariant.VILLAGER, 8, "economic_bubble", 900, 980, 140), EGG_BURST(MechaVariant.CHICKEN, 0, "egg_burst", 18, 12, 18), YOLK_SPRAY(MechaVariant.CHICKEN, 1, "yolk_spray", 52, 60, 28),
	CHICK_BOMBER(MechaVariant.CHICKEN, 2, "chick_bomber", 84, 120, 34), BEAK_DRILL(MechaVariant.CHICKEN, 3, "beak_drill", 90, 110, 36), SHELL_BARRIER(MechaVariant.CHICKEN, 4, "shell_barrier", 120, 180, 120), FEATHER_STORM(MechaVariant.CHICKEN, 5, "feather_storm", 115, 100, 30), LOW_ALTITUDE_BOMBING(MechaVariant.CHICKEN, 6, "low_altitude_bombing", 130, 140, 36),
	HEN_SWARM(MechaVariant.CHICKEN, 7, "hen_swarm", 105, 130, 44), FAMILY_BUCKET_JUDGEMENT(MechaVariant.CHICKEN, 8, "family_bucket_judgement", 780, 900, 120), ROTTEN_THROW(MechaVariant.ZOMBIE, 0, "rotten_throw", 20, 14, 18), STENCH_BREATH(MechaVariant.ZOMBIE, 1, "stench_breath", 60, 80, 34),
	SHOVEL_QUAKE(MechaVariant.ZOMBIE, 2, "shovel_quake", 88, 110, 34), ZOMBIE_SWARM(MechaVariant.ZOMBIE, 3, "zombie_swarm", 104, 130, 46), BURROW_AMBUSH(MechaVariant.ZOMBIE, 4, "burrow_ambush", 115, 150, 40), UNDEAD_FRENZY(MechaVariant.ZOMBIE, 5, "undead_frenzy", 150, 220, 110), DECAY_AURA(MechaVariant.ZOMBIE, 6, "decay_aura", 140, 210, 120),
	DETACHED_FIST(MechaVariant.ZOMBIE, 7, "detached_fist", 90, 120, 34), ZOMBIE_APOCALYPSE(MechaVariant.ZOMBIE, 8, "zombie_apocalypse", 860, 980, 160), WOOL_SCATTER(MechaVariant.SHEEP, 0, "wool_scatter", 24, 14, 16), LIQUID_WOOL_JET(MechaVariant.SHEEP, 1, "liquid_wool_jet", 58, 70, 30), HORN_CHARGE(MechaVariant.SHEEP, 2, "horn_charge", 95, 120, 34),
	YARN_MISSILE(MechaVariant.SHEEP, 3, "yarn_missile", 88, 110, 30), WOOL_BASTION(MechaVariant.SHEEP, 4, "wool_bastion", 118, 180, 120), CUD_CANNON(MechaVariant.SHEEP, 5, "cud_cannon", 92, 90, 26), SHEEP_SWARM(MechaVariant.SHEEP, 6, "sheep_swarm", 108, 120, 44), BLEAT_SONIC(MechaVariant.SHEEP, 7, "bleat_sonic", 135, 150, 34),
	WOOL_TORNADO(MechaVariant.SHEEP, 8, "wool_tornado", 820, 940, 130), MILK_JET(MechaVariant.COW, 0, "milk_jet", 26, 16, 18), MOO_SONIC(MechaVariant.COW, 1, "moo_sonic", 62, 80, 30), STEAK_HAMMER(MechaVariant.COW, 2, "steak_hammer", 92, 110, 34), SPORE_FOG(MechaVariant.COW, 3, "spore_fog", 95, 130, 70),
	BULL_RUSH(MechaVariant.COW, 4, "bull_rush", 125, 140, 34), MILK_DRONE(MechaVariant.COW, 5, "milk_drone", 110, 150, 70), CUD_BLIND(MechaVariant.COW, 6, "cud_blind", 84, 90, 26), BELL_FIELD(MechaVariant.COW, 7, "bell_field", 132, 180, 100), BEEF_FEAST(MechaVariant.COW, 8, "beef_feast", 880, 1000, 130);

	private final MechaVariant variant;
	/**
	 * Position of the skill within its variant. It is only meaningful together with `variant`,
	 * because every listed variant reuses the numbers 0 to 8.
	 */
	private final int slot;
	/**
	 * Lowercase snake_case id that is unique across all constants. It forms the suffix of both
	 * localisation keys.
	 */
	private final String id;
	private final int energyCost;
	private final int cooldownTicks;
	private final int durationTicks;

	/**
	 * Stores the values exactly as written in the constant list, with no range or uniqueness
	 * checks. Any new constant must keep its (variant, slot) pair unique, or `bySlot` will return
	 * only the first one declared.
	 */
	MechaSkill(MechaVariant variant, int slot, String id, int energyCost, int cooldownTicks, int durationTicks) {
		this.variant = variant;
		this.slot = slot;
		this.id = id;
		this.energyCost = energyCost;
		this.cooldownTicks = cooldownTicks;
		this.durationTicks = durationTicks;
	}

	public MechaVariant variant() {
		return variant;
	}

	public int slot() {
		return slot;
	}

	public String id() {
		return id;
	}

	public int energyCost() {
		return energyCost;
	}

	public int cooldownTicks() {
		return cooldownTicks;
	}

	public int durationTicks() {
		return durationTicks;
	}

	/**
	 * Example: SNOW_BEAM_SABER yields "skill.iamgiantandproud.snow_beam_saber".
	 */
	public String translationKey() {
		return "skill.iamgiantandproud." + id;
	}

	/**
	 * Appends ".desc" to the same key `translationKey` builds. SNOW_BEAM_SABER therefore yields
	 * "skill.iamgiantandproud.snow_beam_saber.desc".
	 */
	public String descriptionKey() {
		return "skill.iamgiantandproud." + id + ".desc";
	}

	/**
	 * Scans all constants in declaration order on every call and compares the variant by identity.
	 * It returns null rather than throwing when nothing matches, for example for slot 9, a
	 * negative slot or a null variant. Callers must therefore check the result for null.
	 */
	public static MechaSkill bySlot(MechaVariant variant, int slot) {
		return Arrays.stream(values()).filter(skill -> skill.variant == variant && skill.slot == slot).findFirst().orElse(null);
	}
}
