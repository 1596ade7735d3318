/*
 * Tests mechas built from JSON definitions: their skills and the refusals that stop them, the
 * actions, projectiles and supports that skills produce, movement profiles, passives, and
 * definitions that change on reload. Each test instance starts its own ExampleHost that prints
 * into its own buffer. A test may write definitions into a temporary world data pack and run
 * /reload, then it deploys or boards a mecha, drives it with the host's input lines and checks
 * entity state, persistent data or the feedback packets sent to the pilot.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalredex.iamgiant.data.MechaCoreData;
import com.jalredex.iamgiant.entity.GenericMobMechaEntity;
import com.jalredex.iamgiant.entity.MechaPart;
import com.jalredex.iamgiant.entity.MechaSkill;
import com.jalredex.iamgiant.entity.MechaVariant;
import com.jalredex.iamgiant.network.MechaSkillFeedbackS2CPacket;
import com.jalredex.iamgiant.network.ModNetwork;
import com.jalredex.iamgiant.platform.projectile.PlatformProjectileEntity;
import com.jalredex.iamgiant.platform.support.PlatformSupportEntity;
import com.jalredex.iamgiant.registry.ModItems;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Issue 6: data-driven mechas (skills, actions, projectiles, supports, passives, movement profiles, live reload). */
class DataDrivenMechaTest {
    /**
     * Holds everything the host prints; run reads back only the part its own lines added.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * A new host for each test instance, printing UTF-8 with autoflush so the buffer is complete
     * when run reads it.
     */
    private final ExampleHost host = ExampleHost.start(new PrintStream(printed, true, StandardCharsets.UTF_8));
    /**
     * The packet list is static and shared with other tests, so refusal starts from this index and
     * ignores feedback sent earlier.
     */
    private final int firstDelivered = ModNetwork.CHANNEL.delivered.size();
    /**
     * JUnit supplies a fresh empty directory for each test, and datapack uses it as the root of
     * the world data pack.
     */
    @TempDir
    Path pack;

    /** A test mecha added by a world data pack: no regeneration of its own and no movement drain. */
    private static final String TEST_MECHA = "{'frame_archetype':'biped_humanoid','dimensions':{'width':6,'height':12},"
            + "'cockpit_height':8,'energy':{'capacity':1000,'passive_regen':0},'movement':{'speed':0.24,'energy_cost':0},"
            + "'combat':{'max_health':1000},'movement_profile':'ground_biped','passive_profile':'none','skills':[%s]}";

    private String run(String... lines) {
        // Records the byte count before the lines; the returned text is what those lines printed.
        int from = printed.size();
        for (String line : lines) host.run(line);
        return printed.toString(StandardCharsets.UTF_8).substring(from);
    }

    /** Deploys a core of the definition in front of the player and lets it stand up. */
    private GenericMobMechaEntity deploy(String definition) {
        // Spawns the core with the mecha_core command, uses it on the block at 0 -61 8, and after
        // 100 ticks returns the first GenericMobMechaEntity found.
        run("/iamgiant mecha_core iamgiantandproud:" + definition, "use 0 -61 8 up", "tick 100");
        return host.level.allEntities().stream().filter(GenericMobMechaEntity.class::isInstance)
                .map(GenericMobMechaEntity.class::cast).findFirst().orElseThrow();
    }

    /** Deploys a core of the definition in front of the player, lets it stand up and boards it. */
    private GenericMobMechaEntity board(String definition) {
        GenericMobMechaEntity mecha = deploy(definition);
        // Boards from hotbar slot 1, using the mecha's m_19879_ value.
        run("select 1", "use " + mecha.m_19879_());
        // Fails with the whole printed log when the player's m_20202_ is not this mecha.
        assertSame(mecha, host.player.m_20202_(), printed.toString());
        return mecha;
    }

    private LivingEntity summon(double x, double y, double z) {
        String out = run("summon minecraft:spider " + x + " " + y + " " + z);
        // The summon output ends with a number: the last space-separated token is parsed and
        // passed to the level's m_6815_, so a line ending in " 12" looks up 12.
        return (LivingEntity) host.level.m_6815_(Integer.parseInt(out.substring(out.lastIndexOf(' ') + 1).strip()));
    }

    /** The pilot looks from a point of the mecha (its cockpit camera, a muzzle) at the target's centre. */
    private void aimAt(Vec3 from, Entity target) {
        // d runs from the given point to the centre of the target's box.
        Vec3 d = target.m_20191_().m_82399_().m_82546_(from);
        // Yaw is atan2(-dx, dz) and pitch is -atan2(dy, horizontal distance), in degrees. A target
        // straight ahead along +z gives yaw 0, and one 1 block lower at 8 blocks gives a pitch of
        // about 7.1, so a positive pitch looks down. Locale.ROOT keeps a dot as the decimal mark
        // for the look line.
        run(String.format(Locale.ROOT, "look %.2f %.2f", Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_)),
                Math.toDegrees(-Math.atan2(d.f_82480_, Math.hypot(d.f_82479_, d.f_82481_)))));
    }

    /** Writes a file into the world's data pack (as a player adds one) and runs /reload. */
    private void datapack(String path, String json) {
        try {
            Path file = pack.resolve("data/iamgiantandproud/" + path + ".json");
            Files.createDirectories(file.getParent());
            // Every single quote becomes a double quote, so the test JSON cannot contain a literal
            // apostrophe.
            Files.writeString(file, json.replace('\'', '"'));
        } catch (IOException e) {
            // Wrapped so that the helpers need no throws clause.
            throw new UncheckedIOException(e);
        }
        // The pack directory is registered once, but every call reloads so that each rewrite takes
        // effect.
        if (!host.server.dataPacks.contains(pack)) host.server.dataPacks.add(pack);
        run("/reload");
    }

    private void testMecha(String... skills) {
        // Quotes and joins the ids: ("a", "b") becomes 'a','b' inside the skills array.
        datapack("mecha_definitions/h9_test", String.format(TEST_MECHA, "'" + String.join("','", skills) + "'"));
    }

    private void skill(String name, String json) {
        datapack("mecha_skills/" + name, json);
    }

    /** The last refusal sent to the pilot's client since the test began, as reason[:detail]. */
    private String refusal() {
        // Only MechaSkillFeedbackS2CPacket instances from this test count, and the last one is the
        // current refusal.
        var sent = ModNetwork.CHANNEL.delivered.subList(firstDelivered, ModNetwork.CHANNEL.delivered.size()).stream()
                .filter(MechaSkillFeedbackS2CPacket.class::isInstance).map(MechaSkillFeedbackS2CPacket.class::cast).toList();
        // Returns an empty string when no refusal has been sent.
        if (sent.isEmpty()) return "";
        MechaSkillFeedbackS2CPacket last = sent.get(sent.size() - 1);
        // Adds a colon and the detail only when the detail is non-empty: reason "busy" with detail
        // "iamgiantandproud:fang_strike" gives "busy:iamgiantandproud:fang_strike".
        return last.reason() + (last.detail().isEmpty() ? "" : ":" + last.detail());
    }

    private long count(Class<? extends Entity> type) {
        // Counts entities of the given type that also pass m_6084_.
        return host.level.allEntities().stream().filter(type::isInstance).filter(Entity::m_6084_).count();
    }

    @Test
    void selectedSkillFiresCommitsAndCoolsDown() {
        GenericMobMechaEntity mecha = board("spider");
        // A spider at z 17, ahead of the mecha deployed near z 8.
        LivingEntity target = summon(0.5, -60, 17);
        int energy = mecha.getEnergy();
        // Attack fires the primary skill, and its 18 energy is taken at once, before any hit.
        run("attack");
        assertEquals("iamgiantandproud:fang_strike", mecha.platformSkillId());
        assertEquals(energy - 18, mecha.getEnergy());
        run("attack");
        // A second attack while the skill runs is refused as busy, with the running skill as the
        // detail.
        assertEquals("busy:iamgiantandproud:fang_strike", refusal());
        // For 3 ticks nothing has landed: there is no cooldown yet, and the spider is at full
        // health.
        run("tick 3");
        assertEquals(0, mecha.getPlatformCooldown(0));
        assertEquals(target.m_21233_(), target.m_21223_());
        // On the 4th tick the hit lands: the 14-tick cooldown starts, and the spider is hurt and
        // gets the effect.
        run("tick 1");
        assertEquals(14, mecha.getPlatformCooldown(0));
        assertTrue(target.m_21223_() < target.m_21233_());
        assertTrue(target.m_21023_(MobEffects.f_19614_));
        // Ten ticks later the skill has ended.
        run("tick 10");
        assertTrue(mecha.platformSkillId().isBlank());
        run("attack");
        // The cooldown is still running, so the next attack is refused because of it.
        assertTrue(refusal().startsWith("cooldown"), refusal());
        // Slot 8 holds no skill.
        run("select 8", "use");
        assertEquals("missing_skill", refusal());
        // 10 energy is below the cost of the selected skill.
        mecha.setEnergy(10);
        run("select 1", "use");
        assertEquals("energy", refusal());
        mecha.setEnergy(1000);
        // A weapon lock refuses the skill even with full energy.
        mecha.setWeaponLockTicks(20);
        run("use");
        assertEquals("weapon_lock", refusal());
        mecha.setWeaponLockTicks(0);
        // With the lock cleared, the slot-2 skill starts.
        run("select 2", "use");
        assertEquals("iamgiantandproud:web_grapple", mecha.platformSkillId());
    }

    @Test
    void startConditionsAndRequiredPartsRefuseWithTheirReason() {
        // Each pair holds a start_condition and the detail expected after "condition:". Every
        // condition is chosen to fail where the mecha stands: 5000 energy is more than the 1000
        // capacity, the altitude bounds 0 and -100 fall on either side of the mecha's height,
        // frenzy is not active, and the left arm is broken just below.
        String[][] cases = {
                {"'requires_water':true", "requires_water"}, {"'requires_airborne':true", "requires_airborne"},
                {"'requires_attached_surface':true", "requires_surface"}, {"'requires_powered_flight':true", "requires_flight"},
                {"'minimum_energy':5000", "minimum_energy"}, {"'minimum_altitude':0", "minimum_altitude"},
                {"'maximum_altitude':-100", "maximum_altitude"}, {"'minimum_depth':3", "minimum_depth"},
                {"'required_transform':'frenzy'", "required_transform"}, {"'required_part':'left_arm'", "required_part:left_arm"}};
        // Slot 0 holds h9_skill, which attack fires; slot 1 holds detached_fist.
        testMecha("iamgiantandproud:h9_skill", "iamgiantandproud:detached_fist");
        GenericMobMechaEntity mecha = board("h9_test");
        // Breaks the left arm for the required_part case.
        mecha.setPartArmor(MechaPart.LEFT_ARM, 0);
        int energy = mecha.getEnergy();
        for (String[] c : cases) {
            // Rewrites h9_skill and reloads for every case, and the boarded mecha uses the new
            // JSON without being deployed again.
            skill("h9_skill", "{'energy_cost':10,'start_condition':{" + c[0] + "}}");
            run("attack");
            assertEquals("condition:" + c[1], refusal(), c[0]);
        }
        // No refused start costs energy.
        assertEquals(energy, mecha.getEnergy());
        // With the right arm at 0, the detached_fist in slot 1 is refused with part:right_arm.
        mecha.setPartArmor(MechaPart.RIGHT_ARM, 0);
        run("select 1", "use");
        assertEquals("part:right_arm", refusal());
        // Both conditions are met: the mecha is on the ground and the frenzy transform is set for
        // 50, so the skill starts.
        skill("h9_skill", "{'start_condition':{'requires_ground':true,'required_transform':'frenzy'}}");
        mecha.setPlatformTransform("frenzy", 50);
        run("attack");
        assertFalse(mecha.platformSkillId().isBlank());
    }

    @Test
    void interruptsRefundByPolicyAndRunCancelActions() {
        // The channel needs 880 energy: the pilot's boost (34) after the cost (100) breaks it
        String channel = "'energy_cost':100,'cooldown_ticks':100,'duration_ticks':30,'channel_condition':{'minimum_energy':880}";
        // Follows the cancel policy before its commit at tick 10 and gives three shield charges
        // when cancelled.
        skill("h9_cancel", "{" + channel + ",'commit_tick':10,'cancel_actions':[{'type':'iamgiantandproud:shield','charges':3}]}");
        // Commits at tick 2 and keeps running if it is broken after that.
        skill("h9_continue", "{" + channel + ",'commit_tick':2,'interrupt_policy':'continue_after_commit'}");
        // Cannot be interrupted at all.
        skill("h9_hold", "{" + channel + ",'commit_tick':10,'interrupt_policy':'uninterruptible'}");
        // Has no channel condition and commits at tick 2.
        skill("h9_committed", "{'energy_cost':100,'cooldown_ticks':100,'duration_ticks':30,'commit_tick':2}");
        testMecha("iamgiantandproud:h9_cancel", "iamgiantandproud:h9_continue", "iamgiantandproud:h9_hold",
                "iamgiantandproud:h9_committed");
        GenericMobMechaEntity mecha = board("h9_test");
        mecha.setEnergy(1000);
        // After the start, 1000 - 100 = 900 energy remains; the boost takes 34 more, leaving 866,
        // below the 880 channel minimum, so the skill breaks before its commit tick.
        run("attack", "tick 1", "press thrust_boost", "tick 1");
        assertTrue(mecha.platformSkillId().isBlank(), "cancelled");
        // 70 of the 100 paid comes back: 1000 - 100 - 34 + 70 = 936.
        assertEquals(1000 - 100 - 34 + 70, mecha.getEnergy());
        assertEquals(3, mecha.getShieldCharges());
        // A broken channel gets a 20-tick cooldown instead of its 100.
        assertEquals(20, mecha.getPlatformCooldown(0));
        for (int slot = 1; slot <= 2; slot++) {
            mecha.setEnergy(1000);
            // The boost comes 2 ticks in, after the continue skill's commit at tick 2; the hold
            // skill ignores it either way.
            run("select " + slot, "use", "tick 2", "press thrust_boost", "tick 3");
            assertFalse(mecha.platformSkillId().isBlank(), "slot " + slot + " keeps running");
            run("tick 25");
            assertTrue(mecha.platformSkillId().isBlank(), "slot " + slot + " runs on to its end in 30 ticks");
            // By now 2 + 3 + 25 + 75 = 105 ticks have passed since the start, past the 100-tick
            // cooldown, before the next slot is tried.
            run("tick 75");
        }
        // Damage after commit under the cancel policy: no energy back, the whole cooldown
        mecha.setEnergy(1000);
        run("select 3", "use", "tick 3");
        // Hurts the mecha for 5 on the third tick, after the commit at tick 2.
        mecha.m_6469_(mecha.m_269291_().m_269264_(), 5F);
        assertTrue(mecha.platformSkillId().isBlank(), "cancelled by damage");
        // The 100 paid stays paid, and the full 100-tick cooldown applies.
        assertEquals(900, mecha.getEnergy());
        assertEquals(100, mecha.getPlatformCooldown(3));
    }

    /** Each action type, fired as the only action of the test mecha's primary skill at a spider ahead. */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "projectile_volley | 'projectile':'iamgiantandproud:pumpkin_shell','speed':1.4 | 20 | hurt",
            "beam              | 'damage':12                                                | 3  | hurt",
            "cone              | 'range':20,'angle':18,'damage':12,'effect':'minecraft:poison' | 3 | poison",
            "radial            | 'radius':12,'damage':12                                    | 3  | hurt",
            "ground_slam       | 'radius':12,'damage':12                                    | 3  | hurt",
            "engulf            | 'range':12,'damage':12,'energy_gain':8                     | 3  | engulf",
            "grapple           | 'range':24,'strength':1.5,'effect':'minecraft:slowness'    | 3  | pulled",
            "tether            | 'range':28,'strength':1.5,'damage':6                       | 3  | pulled",
            "tether            | 'range':28,'strength':1.5,'pull_self':true                 | 6  | advanced",
            "effect_field      | 'radius':14,'effect':'minecraft:slowness'                  | 3  | slowed",
            "charge            | 'ticks':10,'speed':1.0,'damage':10                         | 12 | advanced",
            "burrow            | 'distance':6,'radius':4,'damage':5                         | 2  | advanced",
            "impulse           | 'forward':1.2,'up':0.3                                     | 6  | advanced",
            "flight            | 'ticks':8,'forward':1.2,'up':0.4                           | 4  | flying",
            "dive              | 'radius':14,'damage':12                                    | 30 | hurt",
            "summon            | 'support':'iamgiantandproud:spiderling','count':2          | 2  | supports",
            "split_squad       | 'support':'iamgiantandproud:slime_fragment','count':2      | 2  | supports",
            "detach_part       | 'part':'RIGHT_ARM','support':'iamgiantandproud:returning_part' | 2 | detached",
            "projectile_rain   | 'projectile':'iamgiantandproud:bone_arrow','count':4       | 1  | projectiles",
            "target_barrage    | 'projectile':'iamgiantandproud:homing_arrow','per_target':2 | 1 | projectiles",
            "place_zone        | 'projectile':'iamgiantandproud:spore_cloud','forward':8    | 1  | projectiles",
            "shield            | 'charges':5                                                | 2  | shield",
            "heal              | 'amount':50                                                | 2  | healed",
            "transform         | 'state':'frenzy','duration':20                             | 2  | frenzy",
            "self_effect       | 'effect':'minecraft:strength','duration':60               | 2  | strength",
            "weapon_lock       | 'ticks':30                                                 | 2  | locked",
            "invulnerability   | 'ticks':30                                                 | 2  | invulnerable",
            "cooldown_shift    | 'ticks':40,'include_current':true                          | 2  | shifted",
            "visual_burst      | 'count':12                                                 | 2  | particles"})
    void everyActionTypeDoesItsWork(String type, String data, int ticks, String check) {
        // Zero cost keeps the energy checks exact; 'at':1 places the row's action at tick 1 of the
        // skill.
        skill("h9_action", "{'energy_cost':0,'cooldown_ticks':5,'duration_ticks':30,'actions':[{'type':'iamgiantandproud:"
                + type + "','at':1," + data + "}]}");
        // The same skill fills two slots, so the cooldown_shift row has a second slot whose
        // cooldown it can read.
        testMecha("iamgiantandproud:h9_action", "iamgiantandproud:h9_action");
        GenericMobMechaEntity mecha = board("h9_test");
        // The target stands at z 16, the value the pulled check compares against.
        LivingEntity target = summon(0.5, -60, 16);
        // 500 health and 1000 energy give the heal and engulf rows fixed baselines: 500 + 50 meets
        // the 549 check, and 1000 + 8 makes the 1008 one.
        mecha.m_21153_(500F);
        mecha.setEnergy(1000);
        // Beams sweep level from the muzzle: the pilot looks just below the horizon
        if (type.equals("beam")) run("look 0 5");
        else aimAt(mecha.getAimOrigin(), target);
        // The mecha's starting z, for the advanced check, which needs more than 1 block of forward
        // movement.
        double z = mecha.m_20189_();
        // The particle count before firing, for the visual_burst row.
        int particles = host.level.sentParticles.size();
        // Each row waits its own number of ticks, for example 30 for dive and 1 for the projectile
        // rows.
        run("attack", "tick " + ticks);
        Predicate<GenericMobMechaEntity> done = switch (check) {
            case "hurt" -> m -> target.m_21223_() < target.m_21233_();
            case "poison" -> m -> target.m_21223_() < target.m_21233_() && target.m_21023_(MobEffects.f_19614_);
            case "engulf" -> m -> target.m_21223_() < target.m_21233_() && m.getEnergy() == 1008;
            case "pulled" -> m -> target.m_20189_() < 16;
            case "slowed" -> m -> target.m_21023_(MobEffects.f_19597_);
            case "advanced" -> m -> m.m_20189_() > z + 1;
            case "flying" -> m -> m.m_20186_() > -59;
            case "supports" -> m -> count(PlatformSupportEntity.class) == 2;
            case "detached" -> m -> count(PlatformSupportEntity.class) == 1 && m.getPersistentData().m_128451_("Detached_RIGHT_ARM") > 0;
            // place_zone leaves one zone, while the rain and barrage rows must spawn at least two
            // projectiles.
            case "projectiles" -> m -> count(PlatformProjectileEntity.class) >= (type.equals("place_zone") ? 1 : 2);
            case "shield" -> m -> m.getShieldCharges() == 5;
            case "healed" -> m -> m.m_21223_() >= 549;
            case "frenzy" -> m -> m.platformTransformState().equals("frenzy");
            case "strength" -> m -> m.m_21023_(MobEffects.f_19600_);
            case "locked" -> m -> m.getWeaponLockTicks() > 20;
            case "invulnerable" -> m -> m.m_6673_(m.m_269291_().m_269264_());
            case "shifted" -> m -> m.getPlatformCooldown(1) > 30;
            case "particles" -> m -> host.level.sentParticles.size() > particles;
            default -> throw new IllegalArgumentException(check);
        };
        // On failure, prints the host's state.
        assertTrue(done.test(mecha), type + " " + check + "\n" + run("state"));
    }

    /** Projectiles fly with their definition's behaviours: fired by the primary skill at a spider ahead. */
    @ParameterizedTest
    @CsvSource({"pumpkin_shell, 20", "bone_arrow, 20", "emerald_shot, 20", "homing_arrow, 30", "honey_bomb, 70",
            "egg_bomb, 30", "stinger, 20", "rotten_flesh, 20", "yarn_ball, 30", "spike_disc, 45",
            "spore_cloud, 30", "web_line, 20"})
    void projectilesHitWithTheirBehaviours(String projectile, int ticks) {
        // The volley fires every projectile homing at speed 1.2, and each row then waits its own
        // number of ticks.
        skill("h9_action", "{'energy_cost':0,'duration_ticks':10,'actions':[{'type':'iamgiantandproud:projectile_volley','at':1,"
                + "'projectile':'iamgiantandproud:" + projectile + "','speed':1.2,'homing':true}]}");
        testMecha("iamgiantandproud:h9_action");
        GenericMobMechaEntity mecha = board("h9_test");
        // The first target stands at z 18.
        LivingEntity first = summon(0.5, -60, 18);
        // pierce: a second spider in the same spot; chain: one within reach; others: far off the line
        LivingEntity second = switch (projectile) {
            // Bone arrows must pierce from one spider into a second in the same spot; the emerald
            // shot must chain to one 4 blocks aside; for every other row the second spider, at x
            // 40.5, is far off the line.
            case "bone_arrow" -> summon(0.5, -60, 18);
            case "emerald_shot" -> summon(4.5, -60, 19);
            default -> summon(40.5, -60, 8.5);
        };
        // Aims from the primary muzzle socket rather than from the cockpit.
        aimAt(mecha.getSocketPosition("muzzle_primary"), first);
        // The homing target is moved 3 blocks sideways after the aim is taken, so only homing can
        // still reach it.
        if (projectile.equals("homing_arrow")) first.m_6034_(3.5, -60, 18);
        // The spike disc is thrown level.
        if (projectile.equals("spike_disc")) run("look 0 0");
        // The web line is aimed 60 degrees down, into the ground.
        if (projectile.equals("web_line")) run("look 0 60");
        run("attack");
        Set<String> seen = new HashSet<>();
        // Records a name for every live projectile on each tick, so short-lived ones such as the
        // egg bomb's eggs are seen.
        for (int i = 0; i < ticks; i++) {
            run("tick 1");
            host.level.allEntities().stream().filter(PlatformProjectileEntity.class::isInstance)
                    .forEach(p -> seen.add(((PlatformProjectileEntity) p).getDefinitionId().m_135815_()));
        }
        boolean hurt = first.m_21223_() < first.m_21233_();
        switch (projectile) {
            case "bone_arrow", "emerald_shot" -> assertTrue(hurt && second.m_21223_() < second.m_21233_(), "both targets");
            case "pumpkin_shell" -> assertTrue(hurt && first.m_21023_(MobEffects.f_19597_));
            // No projectile may remain: the honey bomb stuck and then exploded.
            case "honey_bomb" -> assertTrue(hurt && count(PlatformProjectileEntity.class) == 0, "stuck, then blew up");
            case "egg_bomb" -> assertTrue(hurt && seen.contains("egg_shot"), "split into eggs");
            // The target must be dragged from z 18 to below 17.5.
            case "yarn_ball" -> assertTrue(hurt && first.m_20189_() < 17.5, "dragged toward the mecha");
            // The spike disc must be gone within the 45 ticks.
            case "spike_disc" -> assertEquals(0, count(PlatformProjectileEntity.class), "came back before its lifetime");
            case "spore_cloud" -> assertTrue(hurt && first.m_21023_(MobEffects.f_19614_) && count(PlatformProjectileEntity.class) == 1,
                    "a poison zone stays where it landed");
            case "web_line" -> assertTrue(mecha.getPersistentData().m_128451_("PlatformTetherTicks") > 0, "tethered to the ground hit");
            default -> assertTrue(hurt, projectile + " missed\n" + run("state"));
        }
    }

    /** Supports act with their definition's behaviours: summoned by the primary skill with a spider ahead. */
    @ParameterizedTest
    @CsvSource({"bee_guard, 60, hurt", "spiderling, 80, hurt", "slime_fragment, 80, hurt", "hen_drone, 80, hurt",
            "bell_anchor, 60, hurt", "iron_sentry, 60, hurt", "milk_drone, 60, healed", "returning_part, 60, returned",
            "wool_cloud, 80, orbit", "slime_blob, 80, children"})
    void supportsActWithTheirBehaviours(String support, int ticks, String check) {
        // Summons the support 3 blocks ahead of the mecha.
        skill("h9_action", "{'energy_cost':0,'duration_ticks':10,'actions':[{'type':'iamgiantandproud:summon','at':1,"
                + "'support':'iamgiantandproud:" + support + "','forward_offset':3}]}");
        testMecha("iamgiantandproud:h9_action");
        GenericMobMechaEntity mecha = board("h9_test");
        LivingEntity target = summon(0.5, -60, 16);
        // Health of 500 lets the milk drone's healing show.
        mecha.m_21153_(500F);
        mecha.setEnergy(1000);
        aimAt(mecha.getAimOrigin(), target);
        run("attack", "tick " + ticks);
        switch (check) {
            case "hurt" -> assertTrue(target.m_21223_() < target.m_21233_(), support + "\n" + run("state"));
            case "healed" -> assertTrue(mecha.m_21223_() > 500F);
            // Every support must stay 6 blocks from the mecha horizontally, give or take 2.
            case "orbit" -> host.level.allEntities().stream().filter(PlatformSupportEntity.class::isInstance).forEach(e -> assertEquals(6,
                    Math.hypot(e.m_20185_() - mecha.m_20185_(), e.m_20189_() - mecha.m_20189_()), 2.0, "circles the mecha"));
            case "children" -> assertTrue(count(PlatformSupportEntity.class) > 1, "fragments on contact");
            // The returning_part row: no support may remain.
            default -> assertEquals(0, count(PlatformSupportEntity.class), "picked up before its lifetime");
        }
    }

    /** Each movement profile answers the pilot's jump, boost and thrust keys its own way (the base class takes the rest). */
    @ParameterizedTest
    @CsvSource({"skeleton, press jump, 0, 0.66", "skeleton, press thrust_boost, 34, NaN", "sheep, press jump, 0, 0.68",
            "sheep, press thrust_boost, 42, NaN", "spider, press jump, 0, 2.14", "chicken, hold thrust_boost;tick 3, 45, NaN",
            "chicken, press jump, 0, 0", "bee, press thrust_boost, 45, NaN", "guardian, press thrust_boost, 35, NaN",
            "guardian, press jump, 0, 0", "zombie, press thrust_boost, 30, NaN", "zombie, press jump, 0, 2.08",
            "slime, press jump, 0, 1.30", "slime, press thrust_boost, 28, NaN"})
    void movementProfilesAnswerTheAuxActions(String definition, String keys, int cost, double lift) {
        // Each row names a definition, input lines separated by ';', the expected energy cost and
        // the expected vertical speed; a speed of 0 means the jump is taken but gives no rise, and
        // NaN skips the speed check.
        GenericMobMechaEntity mecha = board(definition);
        int energy = mecha.getEnergy();
        run(keys.split(";"));
        // Energy must be within 3 of the expected cost.
        assertEquals(energy - cost, mecha.getEnergy(), 3);
        if (lift == 0) assertTrue(mecha.m_20184_().f_82480_ <= 0, "the profile takes the jump and does nothing");
        else if (!Double.isNaN(lift)) assertEquals(lift, mecha.m_20184_().f_82480_, 0.01);
        if (keys.startsWith("hold")) {
            // After 3 ticks of holding, the chicken's air-thrust counter stands at 6, and
            // releasing the key clears it.
            assertEquals(6, mecha.getAirThrustTicks());
            run("release thrust_boost", "tick 1");
            assertEquals(0, mecha.getAirThrustTicks());
        }
        if (definition.equals("zombie") && cost > 0) {
            // The zombie's boost starts a 36-tick burrow, and two ticks later both f_19794_ and
            // m_20068_ hold.
            assertEquals(36, mecha.getPersistentData().m_128451_("MovementBurrowTicks"));
            run("tick 2");
            assertTrue(mecha.f_19794_ && mecha.m_20068_());
        }
    }

    /** A piloted ground profile falls as a living entity does: it jumps after standing still, lands, and fires ground skills. */
    @Test
    void pilotedGroundMechaJumpsLandsAndFiresGroundSkills() {
        GenericMobMechaEntity mecha = board("zombie");
        // The mecha stands still for 20 ticks before the jump.
        run("tick 20", "press jump", "tick 5");
        // Five ticks after the jump it is above -55.
        assertTrue(mecha.m_20186_() > -55, "jumps after standing still");
        // 150 ticks of walking allow for the slow landing.
        run("walk 1", "tick 150", "walk 0");
        assertEquals(ExampleHost.GROUND_Y, mecha.m_20186_(), 0.01, "lands walking, under its thrusters' slow descent, on the ground");
        run("use");
        // Once landed, a ground skill starts; refusal() explains any failure.
        assertEquals("iamgiantandproud:burrow_ambush", mecha.platformSkillId(), refusal());
    }

    /** Standing still calibrates the skeleton's eye: the next volley flies faster and uses the calibration up. */
    @Test
    void skeletonEagleEyeSpeedsTheNextVolley() {
        GenericMobMechaEntity mecha = board("skeleton");
        // 40 still ticks calibrate the eye, then the volley is fired.
        run("tick 40", "attack", "tick 4");
        Entity arrow = host.level.allEntities().stream().filter(PlatformProjectileEntity.class::isInstance).findFirst().orElseThrow();
        // A calibrated volley flies at 2.4 × 1.15 = 2.76, above the 2.5 threshold.
        assertTrue(arrow.m_20184_().m_82553_() > 2.5, "2.4 x 1.15: " + arrow.m_20184_());
        // The calibration is used up by the volley.
        assertFalse(mecha.getPersistentData().m_128471_("SkeletonEagleEyeReady"));
    }

    @Test
    void wallCrawlerClingsToTheWallItWalksInto() {
        GenericMobMechaEntity mecha = board("spider");
        // A block wall spanning x -9 to -6, y -60 to -40 and z 0 to 16, west of the mecha.
        host.level.fill(new BlockPos(-9, -60, 0), new BlockPos(-6, -40, 16), Blocks.f_50752_.m_49966_());
        run("tick 5");
        // Not attached before walking into the wall.
        assertFalse(mecha.getPersistentData().m_128471_("MovementAttached"));
        // Yaw 90 faces -x by the formula aimAt uses: atan2 of a positive -dx with dz 0 gives 90.
        run("look 90 0", "walk 1", "tick 40");
        assertTrue(mecha.getPersistentData().m_128471_("MovementAttached") && mecha.m_20068_(), "attached " + mecha.m_20182_());
        assertTrue(mecha.m_20186_() > -58, "climbs the wall");
        // -5.0 is where the blocks at x = -6 end, so the mecha's box touches the wall face.
        assertEquals(-5.0, mecha.m_20191_().f_82288_, 0.01, "held against the wall");
    }

    /** The other profiles' own tick: powered flight, stranding on land, idle bouncing, and the unknown-profile guard. */
    @ParameterizedTest
    @CsvSource({"chicken, MovementPoweredFlight", "guardian, MovementStrandedTicks", "slime, bounce", "h9_test, InvalidMovementProfile"})
    void movementProfilesTickTheirOwnWay(String definition, String check) {
        // The h9_test row writes a profile name that no profile matches, to exercise the guard.
        if (definition.equals("h9_test")) datapack("mecha_definitions/h9_test", String.format(TEST_MECHA, "")
                .replace("ground_biped", "no_such_profile"));
        GenericMobMechaEntity mecha = board(definition);
        if (definition.equals("slime")) run("sneak on");
        // The starting height is the reference for any rise in the next 40 ticks.
        double lowest = mecha.m_20186_();
        boolean rose = false;
        for (int i = 0; i < 40; i++) {
            run("tick 1");
            rose |= mecha.m_20186_() > lowest + 0.05;
        }
        CompoundTag data = mecha.getPersistentData();
        switch (check) {
            case "MovementPoweredFlight" -> assertTrue(data.m_128471_(check) && mecha.m_20068_(), check);
            // On dry land the guardian counts at least 40 stranded ticks.
            case "MovementStrandedTicks" -> assertTrue(data.m_128451_(check) >= 40, check);
            case "bounce" -> {
                assertTrue(rose, "idle bounce");
                // Hard hits may split off slime fragments
                for (int i = 0; i < 60 && count(PlatformSupportEntity.class) == 0; i++) {
                    // Up to 60 hits of 40, 10 ticks apart, stopping once a fragment appears.
                    mecha.m_6469_(mecha.m_269291_().m_269264_(), 40F);
                    run("tick 10");
                }
                assertTrue(count(PlatformSupportEntity.class) > 0, "split on damage");
            }
            // The unknown profile sets its flag and locks the weapons.
            default -> assertTrue(data.m_128471_(check) && mecha.getWeaponLockTicks() > 0, check);
        }
    }

    @Test
    void aquaticProfileSwimsDrainsOxygenAndAllowsWaterSkills() {
        GenericMobMechaEntity mecha = board("guardian");
        // Fills a block of water from y -62 to -40 around the mecha.
        host.level.fill(new BlockPos(-12, -62, -4), new BlockPos(12, -40, 20), Blocks.f_49990_.m_49966_());
        run("tick 5");
        assertTrue(mecha.m_20072_());
        // Oxygen drops below 1200 in the water, and no stranded ticks are counted.
        assertTrue(mecha.getPersistentData().m_128451_("MovementOxygen") < 1200);
        assertEquals(0, mecha.getPersistentData().m_128451_("MovementStrandedTicks"));
        // The water skill in slot 2 starts.
        run("select 2", "use");
        assertEquals("iamgiantandproud:tidal_pull", mecha.platformSkillId());
    }

    /** Each passive of the definition, on tick (and on damage for the skeleton and the bee). */
    @ParameterizedTest
    @CsvSource({"villager, 40", "zombie, 40", "cow, 45", "skeleton, 35", "spider, 12", "bee, 25", "slime, 45"})
    void passivesWorkOnTickAndOnDamage(String definition, int ticks) {
        GenericMobMechaEntity mecha = board(definition);
        // A spider at x 20.5, out of the way.
        LivingEntity target = summon(20.5, -60, 8.5);
        // An emerald item 3 blocks from the mecha, for the villager row to take.
        ItemEntity emerald = new ItemEntity(host.level, 3.5, -60, 8.5, new ItemStack(Items.f_42616_));
        switch (definition) {
            case "villager" -> {
                // 500 energy leaves room for the gain that the 548 check expects.
                mecha.setEnergy(500);
                host.level.m_7967_(emerald);
            }
            // Poisons the pilot; the cow's passive must clear it within 45 ticks.
            case "cow" -> host.player.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 400));
            case "bee" -> {
                // Places a block beside the mecha for the bee row and sets the head armour to 100
                // as the baseline.
                host.level.m_46597_(new BlockPos(2, -61, 8), Blocks.f_50718_.m_49966_());
                mecha.setPartArmor(MechaPart.HEAD, 100);
            }
            case "slime" -> {
                // 900 health, so that regeneration shows.
                mecha.m_21153_(900F);
                run("sneak on");
            }
            default -> { }
        }
        float health = mecha.m_21223_();
        for (int i = 0; i < ticks; i++) {
            // Pushes the spider 0.3 along x on every tick so that it keeps moving.
            if (definition.equals("spider")) target.m_20256_(new Vec3(0.3, 0, 0));
            run("tick 1");
        }
        switch (definition) {
            case "villager" -> assertTrue(!emerald.m_6084_() && mecha.getEnergy() >= 548);
            case "zombie" -> assertTrue(mecha.m_21223_() < health && host.player.m_21023_(MobEffects.f_19600_));
            case "cow" -> assertFalse(host.player.m_21023_(MobEffects.f_19614_));
            case "skeleton" -> assertTrue(mecha.getPersistentData().m_128471_("SkeletonEagleEyeReady"));
            case "spider" -> assertTrue(target.m_21023_(MobEffects.f_19619_));
            case "bee" -> assertTrue(mecha.getPartArmor(MechaPart.HEAD) > 100);
            default -> assertTrue(mecha.m_21223_() > 900F);
        }
        // The skeleton and the bee also react to damage: up to 60 one-point hits from the spider,
        // 10 ticks apart, until bone shards or a support appear.
        if (definition.equals("skeleton") || definition.equals("bee")) {
            boolean answered = false;
            for (int i = 0; i < 60 && !answered; i++) {
                mecha.m_6469_(target.m_269291_().m_269333_(target), 1F);
                answered = definition.equals("bee") ? count(PlatformSupportEntity.class) > 0
                        : mecha.getPersistentData().m_128451_("SkeletonVirtualBoneShards") > 0;
                run("tick 10");
            }
            assertTrue(answered, "answers the hits");
        }
    }

    /** Standing on the ground (gravity pressing down) is standing still: the skeleton's eye calibrates, the spider senses no standing mob. */
    @ParameterizedTest
    @CsvSource({"skeleton", "spider"})
    void aMechaStandingOnTheGroundIsStill(String definition) {
        // Deployed without boarding, so the mecha only stands on the ground.
        GenericMobMechaEntity mecha = deploy(definition);
        // A spider that is not moved by the test, at x 12.5.
        LivingEntity standing = summon(12.5, -60, 8.5);
        run("tick 40");
        if (definition.equals("skeleton")) {
            assertTrue(mecha.getPersistentData().m_128471_("SkeletonEagleEyeReady"));
        } else {
            assertFalse(standing.m_21023_(MobEffects.f_19619_), "a standing mob is not moving");
        }
    }

    /** A bouncing projectile comes back off the wall it hits. */
    @Test
    void aBouncingProjectileComesBackOffAWall() {
        // Zero gravity keeps the ball level, and a lifetime of 60 keeps it alive past the 14 ticks
        // checked.
        datapack("projectile_definitions/h9_ball", "{'gravity':0.0,'lifetime':60,'damage':4,'behaviors':[{'type':'iamgiantandproud:bounce'}]}");
        skill("h9_action", "{'energy_cost':0,'duration_ticks':10,'actions':[{'type':'iamgiantandproud:projectile_volley','at':1,"
                + "'projectile':'iamgiantandproud:h9_ball','speed':1.2}]}");
        testMecha("iamgiantandproud:h9_action");
        board("h9_test");
        // A wall at z 20 and 21.
        host.level.fill(new BlockPos(-10, -60, 20), new BlockPos(10, -30, 21), Blocks.f_50752_.m_49966_());
        // At 1.2 per tick the ball covers the roughly 11 blocks from the mecha near z 8 in about
        // 10 ticks, so after 14 it has bounced and moves toward -z.
        run("look 0 0", "attack", "tick 14");
        Entity ball = host.level.allEntities().stream().filter(PlatformProjectileEntity.class::isInstance).findFirst().orElseThrow();
        assertTrue(ball.m_20189_() < 20 && ball.m_20184_().f_82481_ < 0, "back off the wall: " + ball.m_20182_());
    }

    /** An idle bounce interval of 0 turns the amorphous profile's idle bounce off. */
    @Test
    void aZeroIdleBounceIntervalTurnsIdleBouncingOff() {
        // The only "'energy_cost':0" in TEST_MECHA is in the movement object, so the interval is
        // inserted there beside it.
        datapack("mecha_definitions/h9_test", String.format(TEST_MECHA, "").replace("ground_biped", "amorphous_bounce")
                .replace("'energy_cost':0", "'energy_cost':0,'idle_bounce_interval':0"));
        GenericMobMechaEntity mecha = board("h9_test");
        // Sneaking for 40 ticks must print no error.
        String out = run("sneak on", "tick 40");
        assertFalse(out.contains("error"), out);
        // The mecha stays at ground height, so it does not bounce.
        assertEquals(ExampleHost.GROUND_Y, mecha.m_20186_(), 0.01);
    }

    /** A core recovered from a design whose core item is a villager core places that design again and stays bound to it. */
    @Test
    void aRecoveredCoreStaysBoundToItsDesign() {
        // The design names the villager core as its core item.
        datapack("mecha_definitions/h9_test", String.format(TEST_MECHA, "")
                .replace("'skills'", "'core_item':'iamgiantandproud:villager_mecha_core','skills'"));
        Entity mecha = deploy("h9_test");
        // The sneaking use from slot 8, followed by the ticks and the walk, leaves the recovered
        // core in slot 0.
        run("select 8", "sneak on", "use " + mecha.m_19879_(), "sneak off", "tick 70", "walk 1", "tick 40", "walk 0");
        ItemStack core = host.player.m_150109_().m_8020_(0);
        // The stack is the villager core item.
        assertSame(ModItems.VILLAGER_MECHA_CORE.get(), core.m_41720_());
        // Places the core again in creative mode.
        run("select 0", "creative on", "use 0 -61 20 up");
        // After being placed again, the stack still names h9_test.
        assertEquals("iamgiantandproud:h9_test", MechaCoreData.definitionId(core, null).toString());
    }

    @Test
    void reloadedDefinitionAppliesLiveOrIsFlaggedWhenStructural() {
        testMecha();
        GenericMobMechaEntity mecha = board("h9_test");
        mecha.m_21153_(500F);
        mecha.setEnergy(250);
        mecha.setPartArmor(MechaPart.LEGS, 140);
        // 250 of 1000 gives 0.25.
        double energyRatio = 250.0 / mecha.getMaxEnergy();
        // Raises the capacity to 2000, lowers max health to 800 and sets the legs to 560.
        datapack("mecha_definitions/h9_test", String.format(TEST_MECHA, "").replace("'max_health':1000", "'max_health':800")
                .replace("'capacity':1000", "'capacity':2000").replace("'skills'", "'parts':{'legs':560},'skills'"));
        run("tick 1");
        assertEquals(800F, mecha.m_21233_());
        // Health keeps its fraction: 500 of 1000 becomes 400 of 800.
        assertEquals(400F, mecha.m_21223_(), 1F);
        // Energy keeps 0.25 of the new capacity, 500 of 2000, within 1.
        assertEquals(energyRatio * mecha.getMaxEnergy(), mecha.getEnergy(), 1);
        // Legs armour set to 140 is expected at 280 after the reload.
        assertEquals(280, mecha.getPartArmor(MechaPart.LEGS));
        // These changes apply live, with nothing left pending.
        assertFalse(mecha.hasPendingStructuralReload());
        // A new height is structural: it is flagged rather than applied, and max health stays at
        // 800.
        datapack("mecha_definitions/h9_test", String.format(TEST_MECHA, "").replace("'height':12", "'height':16"));
        run("tick 1");
        assertTrue(mecha.hasPendingStructuralReload());
        assertEquals(800F, mecha.m_21233_());
    }

    /** Issue 13: a pack in datapacks/ of the directory the host runs in is read by the next /reload. */
    @Test
    void worldDataPackFolderIsReadAtReload() throws IOException {
        // A datapacks folder in the working directory; made records whether it had to be created,
        // so that cleanup removes only what the test added.
        Path folder = Path.of("datapacks"), world = folder.resolve("issue13_test");
        boolean made = Files.notExists(folder);
        try {
            Path skill = world.resolve("data/iamgiantandproud/mecha_skills/bone_volley.json");
            Files.createDirectories(skill.getParent());
            // The pack needs a pack.mcmeta next to its data.
            Files.writeString(world.resolve("pack.mcmeta"), "{\"pack\":{\"pack_format\":15,\"description\":\"test\"}}");
            // Overrides the skeleton's bone_volley so that it costs 7 and has no actions.
            Files.writeString(skill, "{\"energy_cost\":7,\"cooldown_ticks\":14,\"duration_ticks\":14,\"actions\":[]}");
            GenericMobMechaEntity mecha = board("skeleton");
            // The mecha was boarded before this reload, so the override comes from the /reload
            // itself.
            run("/reload", "tick 1");
            int energy = mecha.getEnergy();
            run("attack");
            assertEquals(energy - 7, mecha.getEnergy());
        } finally {
            try (var files = Files.walk(world)) {
                // Reverse order deletes files before the folders that hold them.
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
            if (made) Files.delete(folder);
        }
    }

    /** Issue 13: the water bucket places a source on the clicked face; a guardian boarded in it is in water. */
    @Test
    void waterBucketPlacesWaterForTheGuardian() {
        // Using the bucket on top of the block at 2 -61 8 puts water at y -60 above it; slot 1 is
        // selected for boarding.
        run("give minecraft:water_bucket", "use 2 -61 8 up", "select 1");
        assertSame(Blocks.f_49990_, host.level.m_8055_(new BlockPos(2, -60, 8)).m_60734_());
        // The bucket in slot 0 has become a different item.
        assertSame(Items.f_42446_, host.player.m_150109_().m_8020_(0).m_41720_());
        GenericMobMechaEntity mecha = board("guardian");
        // After 5 ticks the water skill is fired from slot 2.
        run("tick 5", "select 2", "use");
        assertTrue(mecha.m_20072_());
        assertEquals("iamgiantandproud:tidal_pull", mecha.platformSkillId());
    }

    @Test
    void aUniversalCoreBoundToSnowFiresTheNineSnowSkills() {
        GenericMobMechaEntity mecha = board("snow");
        for (int slot = 0; slot < 9; slot++) {
            MechaSkill skill = MechaSkill.bySlot(MechaVariant.SNOW, slot);
            // Energy is refilled before each slot so that the cost check is exact.
            mecha.setEnergy(mecha.getMaxEnergy());
            run("select " + slot, "use");
            assertEquals("iamgiantandproud:" + skill.id(), mecha.platformSkillId(), refusal());
            assertEquals(mecha.getMaxEnergy() - skill.energyCost(), mecha.getEnergy());
            // Each skill must have ended after its durationTicks.
            run("tick " + skill.durationTicks());
            assertEquals("", mecha.platformSkillId(), skill.id());
        }
    }

    /** The zombie's detached fist, the cow's bell field and the sheep's wool clouds reach a spider on the ground. */
    @ParameterizedTest
    @CsvSource({"zombie, 2, 16.5", "cow, 4, 17.5", "sheep, 2, 17.5"})
    void supportSkillsHurtAMobOnTheGround(String definition, int slot, double z) {
        board(definition);
        // The spider stands at the row's z, 16.5 or 17.5, and 60 ticks let the support reach it.
        LivingEntity spider = summon(0.5, -60, z);
        run("select " + slot, "use", "tick 60");
        assertTrue(spider.m_21223_() < spider.m_21233_(), definition + "\n" + run("state"));
    }
}
