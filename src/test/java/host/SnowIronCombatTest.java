/*
 * Plays the Snow and Iron mechas through the example host the way a pilot would, then checks the
 * outcomes on the entities, blocks, config and network channel. The tests deploy a mecha from a
 * core, board it, then select and fire skill slots. They also summon targets by parsing the ids
 * the host prints, advance time with tick lines, and read the last packet recorded on the mod
 * channel. Each test gets a fresh host from its field initializer. The after-each hook puts back
 * the server config and PvP flag that some tests change, and fails the test if any host action
 * printed an error line.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalredex.iamgiant.combat.MechaCombatUtil;
import com.jalredex.iamgiant.config.MechaConfig;
import com.jalredex.iamgiant.entity.AbstractMechaEntity;
import com.jalredex.iamgiant.entity.FrostBarrierEntity;
import com.jalredex.iamgiant.entity.IronMechaEntity;
import com.jalredex.iamgiant.entity.MechaPart;
import com.jalredex.iamgiant.entity.MechaProjectileEntity;
import com.jalredex.iamgiant.entity.MechaSkill;
import com.jalredex.iamgiant.entity.MechaVariant;
import com.jalredex.iamgiant.network.MechaSkillFeedbackS2CPacket;
import com.jalredex.iamgiant.network.ModNetwork;
import com.jalredex.iamgiant.network.UseMechaSkillC2SPacket;
import com.jalredex.iamgiant.registry.ModEntities;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Issue 5: the Snow and Iron mechas in combat, played through the example host as a pilot does it. */
class SnowIronCombatTest {
    /**
     * The printed text serves three purposes: summon parses entity ids out of it, the after-each
     * hook scans it for errors, and it becomes that hook's failure message.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * A new host per test instance, so each test starts with an empty world apart from the joined
     * player.
     */
    private final ExampleHost host = ExampleHost.start(new PrintStream(printed, true, StandardCharsets.UTF_8));

    /**
     * Runs after every test even when its assertions have passed.
     */
    @AfterEach
    void restoreConfigAndCheckNoActionFailed() {
        // Undoes the config lines that the terrain and rose pulse tests send, so a later test in
        // the same run sees the defaults.
        MechaConfig.SERVER_SPEC.resetToDefaults();
        host.server.setPvpAllowed(true);
        // The leading newline restricts the match to lines that start with the error prefix.
        assertFalse(printed.toString(StandardCharsets.UTF_8).contains("\nerror: "), printed.toString(StandardCharsets.UTF_8));
    }

    /** Deploys a mecha from its core where the player stands, waits out the deployment and boards it. */
    private AbstractMechaEntity deploy(String variant, boolean board) {
        // Builds the core item id by appending the variant name, so the variant must be the
        // lowercase form used in the registry, such as "snow".
        host.run("give iamgiantandproud:" + variant + "_mecha_core");
        // Uses the held core against the block below the player with the up face, which places the
        // mecha where the player stands.
        host.run("use 0 -61 0 up");
        // 81 ticks covers the deployment before the mecha is read back and boarded.
        host.run("tick 81");
        // Takes the first mecha found, so this only returns the deployed one while no other mecha
        // exists yet; tests summon enemy mechas only after deploy.
        AbstractMechaEntity mecha = entities(AbstractMechaEntity.class).get(0);
        // Boarding passes the mecha's m_19879_ value to use, the same number summon reads back
        // from printed output.
        if (board) host.run("use " + mecha.m_19879_());
        return mecha;
    }

    private LivingEntity summon(String type, double x, double y, double z) {
        host.run("summon " + type + " " + x + " " + y + " " + z);
        String out = printed.toString(StandardCharsets.UTF_8);
        // Finds the last "summoned " in all output so far and skips its 9 characters, then keeps
        // the rest of that line as the id. Output such as "summoned 42" yields entity 42.
        String id = out.substring(out.lastIndexOf("summoned ") + 9).lines().findFirst().orElseThrow().strip();
        // The cast assumes every summoned type is living; summoning a non-living type here would
        // throw.
        return (LivingEntity) host.level.m_6815_(Integer.parseInt(id));
    }

    /**
     * A skill fires as two host lines: selecting the slot, then a bare use.
     */
    private void skill(int slot) {
        host.run("select " + slot);
        host.run("use");
    }

    private <T extends Entity> List<T> entities(Class<T> type) {
        return host.level.allEntities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    private long projectiles(MechaProjectileEntity.Kind kind) {
        return entities(MechaProjectileEntity.class).stream().filter(p -> p.getKind() == kind).count();
    }

    private MechaSkillFeedbackS2CPacket lastFeedback() {
        List<Object> delivered = ModNetwork.CHANNEL.delivered;
        // Casts the last packet on the channel, so it throws if something other than skill
        // feedback was delivered last; tests call it only right after a refused skill.
        return (MechaSkillFeedbackS2CPacket) delivered.get(delivered.size() - 1);
    }

    private int count(Block block, BlockPos from, BlockPos to) {
        int found = 0;
        // Both corners are included: the bedrock column from y -60 to -45 is expected to count 16.
        for (BlockPos pos : BlockPos.m_121940_(from, to)) if (host.level.m_8055_(pos).m_60713_(block)) found++;
        return found;
    }

    @Test
    void everySnowSkillRunsFromBeginToFinish() {
        runEverySkill(MechaVariant.SNOW, "FROST_BARRIER PUMPKIN_BOLT SNOW_BOMB SNOW_MISSILE");
    }

    @Test
    void everyIronSkillRunsFromBeginToFinishAndJudgementLocksTheWeapons() {
        AbstractMechaEntity mecha = runEverySkill(MechaVariant.IRON, "ANVIL_METEOR IRON_PELLET");
        assertTrue(mecha.getEnergy() < 30, "drained at its tick 100, then only the passive recharge");
        assertTrue(mecha.getWeaponLockTicks() > 300);
    }

    /** Fires slots 0 to 8 in turn, each to its end; what the skills spawned is compared with the names given. */
    private AbstractMechaEntity runEverySkill(MechaVariant variant, String spawned) {
        // A TreeSet keeps the kind names sorted and unique, so the joined string matches an
        // alphabetical list however often or in what order things spawned.
        Set<String> seen = new TreeSet<>();
        AbstractMechaEntity mecha = deploy(variant.name().toLowerCase(), true);
        // A target ahead of the mecha gives aimed skills something to act on during the sweep.
        summon("minecraft:spider", 0.5, -60, 16.5);
        for (int slot = 0; slot <= 8; slot++) {
            MechaSkill skill = MechaSkill.bySlot(variant, slot);
            // Energy and core heat are reset before every slot, so no skill is refused for cost or
            // heat left by the one before it.
            mecha.setEnergy(mecha.getMaxEnergy());
            mecha.setCoreHeat(0);
            skill(slot);
            assertEquals(skill, mecha.getActiveSkill());
            // The skill's id is the failure message on these checks, naming the slot's skill when
            // its cost or cooldown differs.
            assertEquals(mecha.getMaxEnergy() - skill.energyCost(), mecha.getEnergy(), skill.id());
            assertEquals(skill.cooldownTicks(), mecha.getCooldown(slot), skill.id());
            // Steps one tick at a time so that short-lived projectiles and barriers are recorded
            // before they vanish.
            for (int tick = 0; tick < skill.durationTicks(); tick++) {
                host.tick(1);
                entities(MechaProjectileEntity.class).forEach(projectile -> seen.add(projectile.getKind().name()));
                if (!entities(FrostBarrierEntity.class).isEmpty()) seen.add("FROST_BARRIER");
            }
            assertNull(mecha.getActiveSkill(), skill.id());
            // The cooldown counts down while the skill runs. A cooldown of 100 with a duration of
            // 30 leaves 70, and a cooldown shorter than the duration leaves 0.
            assertEquals(Math.max(0, skill.cooldownTicks() - skill.durationTicks()), mecha.getCooldown(slot), skill.id());
        }
        // Only the sorted kinds seen plus "FROST_BARRIER" are compared, so a skill that spawns
        // nothing adds no name.
        assertEquals(spawned, String.join(" ", seen));
        return mecha;
    }

    @Test
    void snowProjectilesFlyAndHitTheirTargets() {
        AbstractMechaEntity mecha = deploy("snow", true);
        // The spider sits just off centre about 14 blocks ahead; pitching the view down by 40 aims
        // the bolt at it.
        LivingEntity spider = summon("minecraft:spider", -1.0, -60, 14.5);
        host.run("look 0 40");
        skill(1);
        host.run("tick 8");
        // After 8 ticks exactly one bolt is in flight, and by 20 ticks it has hit and been
        // removed.
        assertEquals(1, projectiles(MechaProjectileEntity.Kind.PUMPKIN_BOLT));
        host.run("tick 12");
        assertEquals(0, projectiles(MechaProjectileEntity.Kind.PUMPKIN_BOLT));
        assertTrue(spider.m_21224_(), "the bolt's direct hit kills the spider");

        // The second spider stands 30 blocks straight ahead, so a level look lets slot 4 lock onto
        // it.
        LivingEntity target = summon("minecraft:spider", 0.5, -60, 30.5);
        host.run("look 0 0");
        skill(4);
        host.run("tick 16");
        List<MechaProjectileEntity> missiles = entities(MechaProjectileEntity.class);
        assertEquals(6, missiles.size());
        // All 6 missiles carry the target's m_19879_ value, meaning they home on that one entity.
        missiles.forEach(missile -> assertEquals(target.m_19879_(), missile.getTargetId()));
        host.run("tick 60");
        assertTrue(target.m_21223_() < target.m_21233_());
        // After 76 ticks in all, every missile has been removed, either on impact or at the end of
        // its flight.
        assertTrue(entities(MechaProjectileEntity.class).isEmpty());
    }

    @Test
    void frostBarrierStandsAheadAndAbsorbsForeignProjectiles() {
        AbstractMechaEntity mecha = deploy("snow", true);
        skill(6);
        host.run("tick 10");
        FrostBarrierEntity barrier = entities(FrostBarrierEntity.class).get(0);
        // The barrier stands 8.5 blocks further along z than the mecha, with a tolerance of 0.01.
        assertEquals(mecha.m_20189_() + 8.5, barrier.m_20189_(), 0.01);
        assertEquals(180, barrier.getBarrierHealth());

        // A projectile made directly from the entity type has no owner set by this test, which
        // makes it foreign to the barrier.
        MechaProjectileEntity foreign = ModEntities.MECHA_PROJECTILE.get().m_20615_(host.level);
        foreign.m_6034_(barrier.m_20185_(), barrier.m_20186_() + 3, barrier.m_20189_());
        // Spawned 3 blocks above the barrier's base, inside its body, so the next tick's collision
        // takes it.
        host.level.m_7967_(foreign);
        host.run("tick 1");
        assertTrue(foreign.m_213877_());
        // Absorbing the projectile costs the barrier 12 of its 180 health.
        assertEquals(168, barrier.getBarrierHealth());
        host.run("tick 120");
        // 131 ticks after casting, the barrier is gone.
        assertTrue(barrier.m_213877_(), "the barrier melts when its life runs out");
    }

    @Test
    void petalShieldTakesTheEdgeOffHitsAndHealsWithWhatIsLeft() {
        AbstractMechaEntity iron = deploy("iron", true);
        LivingEntity spider = summon("minecraft:spider", 10.5, -60, 0.5);
        skill(3);
        host.run("tick 1");
        // The petal shield starts with 12 charges, and each absorbed hit uses one.
        assertEquals(12, iron.getShieldCharges());
        iron.m_6469_(iron.m_269291_().m_269333_(spider), 100.0F);
        assertEquals(11, iron.getShieldCharges());
        // 100 × 0.48 × 0.2 × 1.6 = 15.36, and the legs are expected to lose 16 of their 390 armor.
        assertEquals(390 - 16, iron.getPartArmor(MechaPart.LEGS), "100 x 0.48 incoming x 0.2 shielded, x 1.6");
        // Health is set to 500 so the end-of-shield heal can be measured against a known base.
        iron.m_21153_(500.0F);
        host.run("tick 164");
        assertEquals(0, iron.getShieldCharges());
        // Expiry turns the 11 remaining charges into 11 × 3 = 33 health, giving 533.
        assertEquals(500.0F + 11 * 3.0F, iron.m_21223_(), 0.01F, "the charges left heal 3 each");
    }

    @Test
    void blizzardChargeRamsForwardAndFreezesWhatItHits() {
        AbstractMechaEntity mecha = deploy("snow", true);
        // An uncontrolled snow mecha 24 blocks ahead is the charge's target; it must lose health
        // and receive the f_19597_ effect.
        LivingEntity mob = summon("iamgiantandproud:snow_mecha", 0.5, -60, 24.5);
        double startZ = mecha.m_20189_();
        skill(7);
        host.run("tick 40");
        assertTrue(mecha.m_20189_() > startZ + 8, "the charge carries the mecha forward");
        assertTrue(mob.m_21223_() < mob.m_21233_());
        assertTrue(mob.m_21023_(MobEffects.f_19597_), "a snow charge freezes");
    }

    @Test
    void gravityThrowGrabsHoldsAndThrowsTheAimedTarget() {
        IronMechaEntity iron = (IronMechaEntity) deploy("iron", true);
        // A five-block column is filled under the spider, putting it at y -55, up where the
        // 35-degree downward look aims.
        host.level.fill(new BlockPos(0, -60, 10), new BlockPos(0, -56, 10), Blocks.f_50075_.m_49966_());
        LivingEntity spider = summon("minecraft:spider", 0.5, -55, 10.5);
        host.run("look 0 35");
        // With the head broken, the grab must miss the spider, which lies outside the reduced
        // sensor reach.
        iron.setPartArmor(MechaPart.HEAD, 0);
        skill(4);
        host.run("tick 12");
        assertFalse(iron.hasGrabbedTarget(), "a broken head cuts the sensor reach to 35%");
        iron.setPartArmor(MechaPart.HEAD, 260);
        // The 100 ticks let the failed attempt wind down before the second use; the head is
        // repaired first so the grab can reach.
        host.run("tick 100");
        host.run("use");
        host.run("tick 12");
        assertTrue(iron.hasGrabbedTarget());
        // The held spider hangs 11 blocks above the mecha's base.
        assertEquals(iron.m_20186_() + 11.0, spider.m_20186_(), 0.01, "held up by the right hand");
        host.run("tick 34");
        assertFalse(iron.hasGrabbedTarget());
        assertTrue(spider.m_21224_(), "the throw does 42 damage");

        LivingEntity second = summon("minecraft:spider", 0.5, -55, 10.5);
        // Waits out the previous throw before grabbing again; pressing the skill during a hold
        // throws at once and clears the active skill.
        host.run("tick 60");
        host.run("use");
        host.run("tick 12");
        assertTrue(iron.hasGrabbedTarget());
        host.run("use");
        assertFalse(iron.hasGrabbedTarget(), "pressing the skill again throws at once");
        assertNull(iron.getActiveSkill());
        assertTrue(second.m_21224_());
    }

    @Test
    void refusedSkillsTellThePilotWhy() {
        AbstractMechaEntity mecha = deploy("snow", true);
        host.run("attack");
        host.run("tick 8");
        host.run("attack");
        // A second attack inside the saber's window advances the combo stage to 1, and the last
        // packet is the client's skill request, not a refusal.
        assertEquals(1, mecha.getComboStage(), "the saber chains instead of refusing");
        assertTrue(ModNetwork.CHANNEL.delivered.get(ModNetwork.CHANNEL.delivered.size() - 1) instanceof UseMechaSkillC2SPacket);
        host.run("tick 20");
        skill(1);
        host.run("use");
        // Pressing use while PUMPKIN_CANNON is still active is refused as busy, with that skill
        // named in the detail.
        assertEquals(new MechaSkillFeedbackS2CPacket(mecha.m_19879_(), "busy", 0, 0, "PUMPKIN_CANNON"), lastFeedback());
        // The feedback also shows up in the channel's traffic log, addressed to this player.
        assertEquals("to client of " + host.player.m_19879_() + ": MechaSkillFeedbackS2CPacket",
                ModNetwork.CHANNEL.traffic.get(ModNetwork.CHANNEL.traffic.size() - 1));
        host.run("tick 25");
        host.run("use");
        assertEquals("cooldown", lastFeedback().reason());
        // The cooldown refusal reports the remaining cooldown ticks as its required value.
        assertEquals(mecha.getCooldown(1), lastFeedback().required());

        int energy = mecha.getEnergy();
        mecha.setWeaponLockTicks(30);
        skill(2);
        // A weapon lock of 30 is reported with 30 as its required value, and no detail.
        assertEquals(new MechaSkillFeedbackS2CPacket(mecha.m_19879_(), "weapon_lock", 30, 0, ""), lastFeedback());
        mecha.setWeaponLockTicks(0);
        mecha.setEnergy(100);
        host.run("use");
        // With 100 energy against a cost of 160, the refusal carries both numbers.
        assertEquals(new MechaSkillFeedbackS2CPacket(mecha.m_19879_(), "energy", 160, 100, ""), lastFeedback());
        mecha.setEnergy(energy);
        mecha.setPartArmor(MechaPart.LEFT_ARM, 0);
        mecha.setPartArmor(MechaPart.RIGHT_ARM, 0);
        host.run("use");
        // With both arms broken, only right_arm is named in the detail.
        assertEquals(new MechaSkillFeedbackS2CPacket(mecha.m_19879_(), "part", 0, 0, "right_arm"), lastFeedback());
        assertNull(mecha.getActiveSkill());
        // None of the refusals spent energy, started the skill or set its cooldown.
        assertEquals(energy, mecha.getEnergy());
        assertEquals(0, mecha.getCooldown(2));
    }

    @Test
    void hitsLandOnPartsAndBrokenPartsCostSkillsAndSpeed() {
        AbstractMechaEntity mecha = deploy("snow", false);
        host.run("attack " + mecha.m_19879_());
        // 1 × 0.75 × 0.64 × 1.6 = 0.768, and the legs are expected to drop from 240 to 239.
        assertEquals(239, mecha.getPartArmor(MechaPart.LEGS), "a fist: 1 x 0.75 on foot x 0.64 incoming, x 1.6");
        mecha.setPartArmor(MechaPart.LEGS, 240);
        host.run("use " + mecha.m_19879_());
        host.run("walk 1");
        host.run("tick 20");
        host.run("walk 0");
        // The stride is measured from z 0.5, where deploy put the mecha, and is used later as the
        // healthy baseline.
        double healthyStride = mecha.m_20189_() - 0.5;

        LivingEntity low = summon("minecraft:spider", 8.5, -60, 0.5);
        mecha.m_6469_(mecha.m_269291_().m_269333_(low), 200.0F);
        // 200 × 0.64 × 1.6 = 204.8; the legs are expected to lose 205 and fall to stage 2, while
        // the torso keeps its 270.
        assertEquals(240 - 205, mecha.getPartArmor(MechaPart.LEGS), "200 x 0.64 incoming, x 1.6 to the part");
        assertEquals(2, mecha.getPartDamageStage(MechaPart.LEGS));
        assertEquals(270, mecha.getPartArmor(MechaPart.TORSO));
        assertTrue(mecha.m_21223_() < mecha.m_21233_());

        // A source 17 blocks above the mecha's base makes the hit land on the head instead of the
        // legs.
        LivingEntity high = summon("minecraft:spider", 8.5, mecha.m_20186_() + 17, 0.5);
        mecha.m_6469_(mecha.m_269291_().m_269333_(high), 400.0F);
        assertEquals(0, mecha.getPartArmor(MechaPart.HEAD));
        assertEquals(3, mecha.getPartDamageStage(MechaPart.HEAD));
        assertEquals(0.35, mecha.getSensorEfficiency());
        skill(3);
        assertEquals("part", lastFeedback().reason());
        assertEquals("head", lastFeedback().detail());

        mecha.m_6469_(mecha.m_269291_().m_269333_(low), 200.0F);
        // The same hit repeated at once changes nothing; after 10 ticks it applies again and
        // breaks the legs to 0 from 35.
        assertEquals(240 - 205, mecha.getPartArmor(MechaPart.LEGS), "a weaker hit in the last hit's cooldown wears nothing");
        host.run("tick 10");
        mecha.m_6469_(mecha.m_269291_().m_269333_(low), 200.0F);
        assertEquals(0, mecha.getPartArmor(MechaPart.LEGS));
        skill(7);
        assertEquals("legs", lastFeedback().detail());
        double before = mecha.m_20189_();
        host.run("walk 1");
        host.run("tick 20");
        // Broken legs must cut the 20-tick walk to less than half the healthy stride.
        assertTrue(mecha.m_20189_() - before < healthyStride * 0.5, "broken legs drag the frame");
    }

    @Test
    void projectileHitsLandOnThePartTheyStrike() {
        deploy("snow", true);
        // A summoned, unpiloted iron mecha 30 blocks ahead is the missile target; its four upper
        // parts are summed before and after.
        AbstractMechaEntity iron = (AbstractMechaEntity) summon("iamgiantandproud:iron_mecha", 0.5, -60, 30.5);
        int upper = iron.getPartArmor(MechaPart.TORSO) + iron.getPartArmor(MechaPart.HEAD)
                + iron.getPartArmor(MechaPart.LEFT_ARM) + iron.getPartArmor(MechaPart.RIGHT_ARM);
        skill(4);
        host.run("tick 76");
        assertTrue(iron.getPartArmor(MechaPart.TORSO) + iron.getPartArmor(MechaPart.HEAD) + iron.getPartArmor(MechaPart.LEFT_ARM)
                + iron.getPartArmor(MechaPart.RIGHT_ARM) < upper, "missiles striking high wear the upper parts");
    }

    @Test
    void lightningStrikeLocksDrainsAndHeatsTheIron() {
        AbstractMechaEntity iron = deploy("iron", true);
        int energy = iron.getEnergy(), heat = iron.getCoreHeat();
        host.run("summon minecraft:lightning_bolt 0.5 -60 0.5");
        host.run("tick 1");
        assertTrue(iron.getWeaponLockTicks() > 50 && iron.getEnergy() < energy - 150 && iron.getCoreHeat() > heat + 150,
                iron.getWeaponLockTicks() + " " + iron.getEnergy() + " " + iron.getCoreHeat());
    }

    @Test
    void pvpScalesAndCapsMechaDamage() {
        AbstractMechaEntity mecha = deploy("snow", true);
        ServerPlayer rival = new ServerPlayer(host.server, host.level, "Rival");
        rival.m_6034_(-1.0, -60, 14.5);
        host.level.m_7967_(rival);
        host.run("look 0 40");
        skill(1);
        host.run("tick 20");
        // 38 × 0.28 = 10.64, but the burst-window cap of 35% of 20 health lets only 7 through,
        // leaving 13.
        assertEquals(20.0F - 7.0F, rival.m_21223_(), 0.01F, "38 x 0.28, capped at 35% of 20 in the burst window");

        LivingEntity other = summon("iamgiantandproud:snow_mecha", 30.5, -60, 0.5);
        AbstractMechaEntity enemy = (AbstractMechaEntity) other;
        assertTrue(MechaCombatUtil.hurtTarget(mecha, enemy, 200.0F));
        // 200 × 0.52 = 104 is capped at 76.5, then 76.5 × 0.64 × 1.6 = 78.336, and the legs are
        // expected to lose 79.
        assertEquals(240 - 79, enemy.getPartArmor(MechaPart.LEGS), "200 x 0.52 capped at 76.5, x 0.64 incoming, x 1.6");
        assertFalse(MechaCombatUtil.hurtTarget(mecha, enemy, 50.0F), "the burst window is spent");
        // After 21 ticks the burst window has passed, so a 50 damage hit lands again.
        host.run("tick 21");
        assertTrue(MechaCombatUtil.hurtTarget(mecha, enemy, 50.0F));

        // With PvP off, neither the player rival nor the summoned enemy mecha is a valid target.
        host.server.setPvpAllowed(false);
        assertFalse(MechaCombatUtil.validTarget(mecha, rival));
        assertFalse(MechaCombatUtil.validTarget(mecha, enemy));
    }

    @Test
    void rosePulseSparesThePilotAndGuardedVillagers() {
        AbstractMechaEntity iron = deploy("iron", false);
        assertFalse(MechaCombatUtil.validTarget(iron, host.player), "the owner on foot is an ally");
        host.run("use " + iron.m_19879_());
        LivingEntity spider = summon("minecraft:spider", 10.5, -60, 0.5);
        // The spider and the villager stand about 10 blocks to either side; only the spider may
        // lose health.
        LivingEntity villager = summon("minecraft:villager", -9.5, -60, 0.5);
        skill(6);
        host.run("tick 16");
        assertTrue(spider.m_21223_() < spider.m_21233_());
        assertEquals(villager.m_21233_(), villager.m_21223_());
        assertTrue(villager.m_21023_(MobEffects.f_19605_), "civilians get the healing pulse");
        // The pilot's full 20 health shows the pulse passed over the player inside the frame.
        assertEquals(20.0F, host.player.m_21223_());
        assertFalse(MechaCombatUtil.validTarget(iron, host.player));
        // Turning the guard protocol off makes the villager a valid target; the after-each hook
        // restores the default.
        host.run("config mecha.villagerGuardProtocol false");
        assertTrue(MechaCombatUtil.validTarget(iron, villager));
    }

    @Test
    void feetAndHeavyLandingsHurtWhatIsBelow() {
        AbstractMechaEntity mecha = deploy("snow", true);
        // A spider caged at the mecha's feet, where the pushes can't move it
        host.level.fill(new BlockPos(-2, -60, 4), new BlockPos(2, -59, 7), Blocks.f_50075_.m_49966_());
        host.level.fill(new BlockPos(-1, -60, 5), new BlockPos(1, -60, 6), Blocks.f_50016_.m_49966_());
        LivingEntity underfoot = summon("minecraft:spider", 0.5, -60, 6.0);
        host.run("tick 24");
        // In 24 ticks the spider takes exactly 3.5 damage: one stamp.
        assertEquals(underfoot.m_21233_() - 3.5F, underfoot.m_21223_(), 0.01F, "stamped once in 24 ticks");

        host.run("press jump");
        host.run("tick 3");
        LivingEntity landing = summon("minecraft:spider", -8.5, -60, 0.5);
        // Ticks until m_20096_ reports true, at most 60 times, so a mecha that never lands fails
        // the next assertions instead of looping forever.
        for (int i = 0; i < 60 && !mecha.m_20096_(); i++) host.run("tick 1");
        assertTrue(mecha.getLandingTicks() > 0);
        assertTrue(landing.m_21223_() < landing.m_21233_(), "the landing shock reaches it");
    }

    @Test
    void terrainBreaksOnlyWhenAllowed() {
        AbstractMechaEntity mecha = deploy("snow", true);
        // The wall spans x -6 to 6, z 8 to 9 and y -60 to -45, straight ahead of the mecha.
        BlockPos wallFrom = new BlockPos(-6, -60, 8), wallTo = new BlockPos(6, -45, 9);
        host.level.fill(wallFrom, wallTo, Blocks.f_50075_.m_49966_());
        // A single column at x 3 is replaced with f_50752_, and all 16 of its blocks must remain
        // after the walk.
        host.level.fill(new BlockPos(3, -60, 8), new BlockPos(3, -45, 8), Blocks.f_50752_.m_49966_());
        int iron = count(Blocks.f_50075_, wallFrom, wallTo);
        BlockPos craterFrom = new BlockPos(-8, -64, -24), craterTo = new BlockPos(8, -61, -8);
        // The crater box is 17 × 17 in x and z; three of its four layers are expected to hold the
        // two counted block kinds, giving 867.
        int ground = 17 * 17 * 3;

        host.run("config mecha.allowTerrainDamage false");
        host.run("walk 1");
        host.run("tick 30");
        assertEquals(iron, count(Blocks.f_50075_, wallFrom, wallTo));
        // With terrain damage off, the wall must stop the mecha short of z 5.
        assertTrue(mecha.m_20189_() < 5.0, "the wall holds the mecha");
        host.run("walk 0");
        host.run("look 180 30");
        skill(2);
        host.run("tick 80");
        // The config line is sent as a host line, so the after-each hook resets it; with damage
        // off, the slot 2 strike behind the mecha leaves all 867 blocks.
        assertEquals(ground, count(Blocks.f_50493_, craterFrom, craterTo) + count(Blocks.f_50440_, craterFrom, craterTo));

        host.run("config mecha.allowTerrainDamage true");
        host.run("look 0 0");
        host.run("walk 1");
        host.run("tick 30");
        assertTrue(count(Blocks.f_50075_, wallFrom, wallTo) < iron - 40, "walking tears through the iron wall");
        // Walking through the wall must not lift the mecha off ExampleHost.GROUND_Y.
        assertEquals(ExampleHost.GROUND_Y, mecha.m_20186_(), 0.01, "and leaves the ground underfoot");
        assertEquals(16, count(Blocks.f_50752_, new BlockPos(3, -60, 8), new BlockPos(3, -45, 8)), "bedrock stays");
        host.run("walk 0");
        host.run("look 180 30");
        mecha.setEnergy(mecha.getMaxEnergy());
        // The 180 ticks wait out slot 2's cooldown from the first strike; energy is refilled first
        // so the cost is covered.
        host.run("tick 180");
        skill(2);
        host.run("tick 80");
        // With terrain damage on, the same strike must remove more than 20 of the counted blocks.
        assertTrue(count(Blocks.f_50493_, craterFrom, craterTo) + count(Blocks.f_50440_, craterFrom, craterTo) < ground - 20);
    }

    @Test
    void ironFuelHeatOverdriveAndRust() {
        AbstractMechaEntity iron = deploy("iron", false);
        host.run("give minecraft:blaze_rod 2");
        host.run("select 0");
        host.run("sneak on");
        // Using the mecha while sneaking with blaze rods in slot 0 fuels it instead of boarding
        // it.
        host.run("use " + iron.m_19879_());
        host.run("sneak off");
        // Two rods give 2400 fuel ticks at grade 4.
        assertEquals(2400, iron.getFuelTicks());
        assertEquals(4, iron.getFuelGrade());
        iron.setEnergy(1000);
        host.run("tick 20");
        // Fuel burns down by one per tick: 20 ticks take 2400 to 2380.
        assertEquals(2380, iron.getFuelTicks());
        // At 6 energy every 5 ticks, 20 ticks give at least 4 × 6 = 24.
        assertTrue(iron.getEnergy() >= 1000 + 4 * 6, "blaze fuel yields 6 energy every 5 ticks");
        assertTrue(iron.getCoreHeat() >= 15, "grade 4 fuel heats the core");

        // This use has no sneak, so it boards the mecha.
        host.run("use " + iron.m_19879_());
        iron.setEnergy(iron.getMaxEnergy());
        int heat = iron.getCoreHeat();
        skill(5);
        host.run("tick 41");
        assertTrue(iron.getOverdriveTicks() > 150);
        // Requires at least 4 heat per tick over the 41 ticks: the overdrive's 3 on top of the
        // fuel's heating.
        assertTrue(iron.getCoreHeat() >= heat + 41 * 4, "overdrive heats 3 a tick on top of the fuel");
        assertTrue(iron.getPartArmor(MechaPart.TORSO) < 420, "overdrive wears the torso");
        assertEquals(1.35F, iron.outgoingDamageMultiplier(), 1e-4);

        // From 955, the 20 ticks carry the core to the 960 shutdown, which ends the overdrive and
        // sets a weapon lock.
        iron.setCoreHeat(955);
        host.run("tick 20");
        assertEquals(0, iron.getOverdriveTicks(), "a core at 960 shuts the overdrive down");
        assertTrue(iron.getWeaponLockTicks() > 0);

        // Floods an 11 × 2 × 10 area around the mecha with f_49990_.
        host.level.fill(new BlockPos(-5, -60, -4), new BlockPos(5, -59, 5), Blocks.f_49990_.m_49966_());
        heat = iron.getCoreHeat();
        host.run("tick 20");
        // 20 ticks in the flood must build at least 19 rust ticks and cool the core by more than
        // 50.
        assertTrue(((IronMechaEntity) iron).getRustTicks() >= 19, "standing in water rusts the frame");
        assertTrue(iron.getCoreHeat() < heat - 50, "water cools the core");
    }

    @Test
    void coolingMistHidesThePilotAndChillsTheArea() {
        AbstractMechaEntity mecha = deploy("snow", true);
        LivingEntity spider = summon("minecraft:spider", 8.5, -60, 0.5);
        skill(5);
        host.run("tick 1");
        // The mist lasts 60 ticks and has 59 left after the first tick.
        assertEquals(59, mecha.getMistTicks());
        // The pilot gets the f_19609_ effect, while the spider 8 blocks away gets f_19597_ and
        // loses health.
        assertTrue(host.player.m_21023_(MobEffects.f_19609_));
        assertTrue(spider.m_21023_(MobEffects.f_19597_));
        assertTrue(spider.m_21223_() < spider.m_21233_());
        host.run("tick 59");
        assertEquals(0, mecha.getMistTicks());
    }
}
