/*
 * Drives a text-command host session (give, select, use, tick, sneak, creative, walk and key
 * presses) and checks the messages the player sees along with the resulting mecha, wreck and
 * core-item state. The helpers send command lines through run, read entities and inventory slots
 * from the shared host, and deploy a core so a test can start from a live mecha. Each test builds
 * on its own earlier steps: the selected slot, sneak and creative mode, inventory contents and
 * active mechas all carry over from one run call to the next. restart() swaps in a fresh host, and
 * the helpers then read the new one through the same field.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalredex.iamgiant.IAmGiantAndProudMod;
import com.jalredex.iamgiant.data.MechaCoreData;
import com.jalredex.iamgiant.data.MechaCoreQuality;
import com.jalredex.iamgiant.entity.AbstractMechaEntity;
import com.jalredex.iamgiant.entity.GenericMobMechaEntity;
import com.jalredex.iamgiant.entity.IronMechaEntity;
import com.jalredex.iamgiant.entity.MechaPart;
import com.jalredex.iamgiant.entity.MechaWreckageEntity;
import com.jalredex.iamgiant.entity.SnowMechaEntity;
import com.jalredex.iamgiant.registry.ModCreativeTabs;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** Issue 4: deploy, board, pilot, recover and repair a mecha, as a player does it through the example host. */
class DeployPilotRecoverTest extends HostSession {

    /** Runs the lines and checks that the player was shown the text. */
    private String says(String text, String... lines) {
        // The whole output is passed as the failure message so a miss shows what was actually
        // printed, and it is returned for further checks such as the absence test after the
        // canister is connected.
        String out = run(lines);
        assertTrue(out.contains(text), out);
        return out;
    }

    private <T extends Entity> List<T> all(Class<T> type) {
        // Keeps only entities of the given class, in the level's own order; deployFromSlot relies
        // on a new mecha appearing last in that order.
        return host.level.allEntities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    private ItemStack slot(int slot) {
        // Slot indices here are the same numbers the select command takes, so slot(1) is where a
        // picked-up core lands while slot 0 still holds supplies.
        return host.player.m_150109_().m_8020_(slot);
    }

    /** Gets the core, selects it, deploys it on the ground at x and waits out the deploy ticks; returns the mecha. */
    private AbstractMechaEntity deployed(String core, int x) {
        run("give iamgiantandproud:" + core);
        // Scans slots from 0 until an item's registry path matches the core name, ignoring the
        // namespace, so the first matching slot wins and the give must have put the core somewhere
        // in the inventory.
        int slot = 0;
        while (!core.equals(ForgeRegistries.ITEMS.getKey(slot(slot).m_41720_()).m_135815_())) slot++;
        return deployFromSlot(slot, x);
    }

    private AbstractMechaEntity deployFromSlot(int slot, int x) {
        int before = all(AbstractMechaEntity.class).size();
        // The click is on the UP face of the block at (x, -61, 0), and 80 ticks matches the deploy
        // time asserted in the legacy test, so the mecha has finished deploying before it is
        // returned.
        says("Deploying mecha...", "select " + slot, "use " + x + " -61 0 UP", "tick 80");
        List<AbstractMechaEntity> mechas = all(AbstractMechaEntity.class);
        // Exactly one new mecha must exist; taking the last one assumes that newly added entities
        // come last in the list.
        assertEquals(before + 1, mechas.size());
        return mechas.get(mechas.size() - 1);
    }

    private String use(Entity entity) {
        // Targets an entity by its numeric id, the same number that summon prints and that the
        // tests splice into their own use lines.
        return run("use " + entity.m_19879_());
    }

    @Test
    void legacyCoresDeployTheirMechaAboveTheClickedFace() {
        // Each variant gets a fresh host, so slot 0 holds the new core and earlier mechas count
        // toward no limit.
        for (String variant : List.of("snow", "iron", "villager", "chicken", "zombie", "sheep", "cow")) {
            host = restart();
            String out = run("give iamgiantandproud:" + variant + "_mecha_core", "use 4 -61 0 UP");
            assertTrue(out.contains("[actionbar] Deploying mecha..."), out);
            assertTrue(slot(0).m_41619_(), "a survival player's core is used up");
            AbstractMechaEntity mecha = all(AbstractMechaEntity.class).get(0);
            // Snow and iron have their own entity classes, and the other five variants share the
            // generic mob class.
            Class<?> expected = switch (variant) {
                case "snow" -> SnowMechaEntity.class;
                case "iron" -> IronMechaEntity.class;
                default -> GenericMobMechaEntity.class;
            };
            assertEquals(expected, mecha.getClass());
            assertEquals(IAmGiantAndProudMod.id(variant), mecha.getMechaDefinitionId());
            // The click on block x=4 places the mecha at the block centre, 4.5, and on the ground
            // height above the clicked face at y=-61.
            assertEquals(4.5, mecha.m_20185_(), 1e-9);
            assertEquals(ExampleHost.GROUND_Y, mecha.m_20186_(), 1e-9);
            assertEquals(host.player.m_20148_(), mecha.getOwnerUuid());
            assertEquals(80, mecha.getDeployTicks());
        }
    }

    @Test
    void deployRefusalsSayWhy() {
        run("give iamgiantandproud:snow_mecha_core");
        // Binding the core to a random UUID makes the player a non-owner, and the next line
        // restores the player as owner for the rest of the test.
        MechaCoreData.bindOwner(slot(0), UUID.randomUUID());
        says("Cannot deploy Snow Mecha: you do not own this core", "use 4 -61 0 UP");
        MechaCoreData.bindOwner(slot(0), host.player.m_20148_());

        // A creative deploy keeps the core, so the same stack is still in slot 0 and its next use
        // hits the already-deployed refusal.
        run("creative on", "use 4 -61 0 UP");
        assertFalse(slot(0).m_41619_(), "a creative player keeps the core");
        says("Cannot deploy Snow Mecha: it is already deployed", "use 30 -61 0 UP");
        // Dirt from the ground up to the sky around the click leaves no room
        host.level.fill(new BlockPos(-40, -60, -40), new BlockPos(-20, -30, -20), Blocks.f_50493_.m_49966_());
        // Survival again, so a successful deploy would use up the core; the refusal below leaves
        // it in slot 1.
        run("creative off", "give iamgiantandproud:villager_mecha_core", "select 1");
        says("Cannot deploy Villager Mecha: there is not enough room here", "use -30 -61 -30 UP");
        run("give iamgiantandproud:iron_mecha_core", "select 2");
        // The iron deploy succeeds, leaving two active mechas (snow and iron), and with those two
        // out the villager core is then refused.
        says("Deploying mecha...", "use 30 -61 0 UP");
        run("select 1");
        says("Cannot deploy Villager Mecha: you have too many active mechas", "use 60 -61 0 UP");
        assertFalse(slot(1).m_41619_(), "a refused core is kept");
        // None of the refusals spawned anything, so only the snow and iron mechas are in the
        // level.
        assertEquals(2, all(AbstractMechaEntity.class).size());
    }

    @Test
    void sneakUseCyclesTheQualityAndTheNameAndTooltipShowIt() {
        run("give iamgiantandproud:snow_mecha_core", "sneak on");
        // A freshly given core has no owner until the first sneak-use binds it.
        assertNull(MechaCoreData.owner(slot(0)));
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < 4; i++) seen.append(run("use"));
        assertEquals(host.player.m_20148_(), MechaCoreData.owner(slot(0)));
        // The regex drops everything up to each quality word and keeps only the words, so four
        // survival uses must print Refined, Prime, Basic, Stable in that order.
        assertTrue(seen.toString().replaceAll("(?s).*?Core quality: (\\w+)\\R", "$1 ").startsWith("Refined Prime Basic Stable"), seen.toString());
        // Two unchecked creative uses advance the cycle; the third reaches Creative and the fourth
        // wraps back to Basic.
        run("creative on", "use", "use");
        says("Core quality: Creative", "use");
        says("Core quality: Basic", "use");

        ItemStack core = slot(0);
        // Changing the quality leaves the display name unchanged.
        assertEquals("Snow Mecha Core", core.m_41786_().getString());
        String tooltip = String.join("\n", core.getTooltipLines(host.player, TooltipFlag.NORMAL).stream().map(Component::getString).toList());
        assertTrue(tooltip.contains("Basic"), tooltip);
        assertTrue(tooltip.contains(MechaCoreQuality.BASIC.passiveRegenPerSecond() + ""), tooltip);
        assertTrue(tooltip.contains("Locked to its owner"), tooltip);
        // Without shift the tooltip holds the quality, its regen value and the lock line, but not
        // the definition diagnostics.
        assertFalse(tooltip.contains("Health 900"), "diagnostics wait for shift");
        // shiftDown is a static flag, so the finally block resets it and later tests never see
        // shift held.
        Screen.shiftDown = true;
        try {
            String shifted = String.join("\n", core.getTooltipLines(host.player, TooltipFlag.NORMAL).stream().map(Component::getString).toList());
            assertTrue(shifted.length() > tooltip.length(), shifted);
            assertTrue(shifted.contains("Health 900"), "the diagnostics show the definition's health: " + shifted);
        } finally {
            Screen.shiftDown = false;
        }
    }

    @Test
    void universalCoreDeploysWhatItIsBoundToAndAttunesOnASourceMob() {
        // The command gives a core already bound to the spider definition, which deploys like any
        // legacy core.
        run("/iamgiant mecha_core iamgiantandproud:spider");
        says("Deploying mecha...", "use 4 -61 0 UP");
        // A creative player takes a bound core from the hangar tab
        ItemStack bee = ModCreativeTabs.MECHA_HANGAR.get().buildContents(true).stream()
                .filter(stack -> IAmGiantAndProudMod.id("bee").equals(MechaCoreData.definitionId(stack, null))).findFirst().orElseThrow();
        host.player.m_150109_().m_36054_(bee.m_41777_());
        says("Deploying mecha...", "use 30 -61 0 UP");
        // The list follows entity order, so the spider deployed first comes before the bee.
        assertEquals(List.of(IAmGiantAndProudMod.id("spider"), IAmGiantAndProudMod.id("bee")),
                all(GenericMobMechaEntity.class).stream().map(GenericMobMechaEntity::getMechaDefinitionId).toList());

        run("give iamgiantandproud:mob_mecha_core");
        // The unbound core names its fallback id in the refusal and stays in the inventory.
        says("Cannot deploy iamgiantandproud:unbound: the core is not attuned", "use 60 -61 0 UP");
        // The summon output is cut down to the number after "summoned", which is the spider's
        // entity id.
        String spider = run("summon minecraft:spider 0.5 -60 8").replaceAll("(?s).*summoned (\\d+).*", "$1").strip();
        says("in your other hand to attune the core", "use " + spider);
        // Passing "unbound" as the fallback makes this equality hold exactly when no definition
        // has been stored yet.
        assertEquals(IAmGiantAndProudMod.id("unbound"), MechaCoreData.definitionId(slot(0), IAmGiantAndProudMod.id("unbound")));
        run("give minecraft:spider_eye 1 offhand");
        says("Core attuned: Spider Mecha", "use " + spider);
        // A null fallback now proves the spider id is really stored on the stack, and the owner
        // was bound at the same time.
        assertEquals(IAmGiantAndProudMod.id("spider"), MechaCoreData.definitionId(slot(0), null));
        assertEquals(host.player.m_20148_(), MechaCoreData.owner(slot(0)));
        assertTrue(host.player.m_21120_(InteractionHand.OFF_HAND).m_41619_(), "the catalyst is used up");
    }

    @Test
    void ownerBoardsPilotsAndGetsOffSafely() {
        AbstractMechaEntity iron = deployed("iron_mecha_core", 0);
        // The guest is a second player who does not own the mecha; interacting as the guest only
        // produces the refusal message.
        ServerPlayer guest = new ServerPlayer(host.server, host.level, "Guest");
        guest.m_36157_(iron, InteractionHand.MAIN_HAND);
        assertEquals(List.of("[actionbar] This mecha belongs to someone else"), guest.shownMessages);
        // Slot 5 is selected before boarding, and afterwards the mecha is the player's vehicle.
        says("Entered Iron Mecha", "select 5", "use " + iron.m_19879_());
        assertEquals(iron, host.player.m_20202_());

        // Walking: the speed follows legs, energy and water
        double z = iron.m_20189_();
        run("walk 1", "tick 10");
        assertTrue(iron.m_20189_() > z + 0.5, "walks where the pilot looks (south)");
        // The base speed is 0.21; each factor is isolated by restoring the previous one first and
        // ticking once so the speed is recomputed: legs at 1 armor give ×0.40, empty energy ×0.38
        // and water ×0.60.
        assertEquals(0.21, iron.m_6113_(), 1e-6);
        iron.setPartArmor(MechaPart.LEGS, 1);
        run("tick 1");
        assertEquals(0.21 * 0.40, iron.m_6113_(), 1e-6);
        iron.setPartArmor(MechaPart.LEGS, iron.getMaxPartArmor(MechaPart.LEGS));
        iron.setEnergy(0);
        run("tick 1");
        assertEquals(0.21 * 0.38, iron.m_6113_(), 1e-6);
        iron.setEnergy(iron.getMaxEnergy());
        BlockPos feet = iron.m_20183_();
        // Water fills a 17×17 area three blocks high around the feet, and the next fill with air
        // clears it before the jump checks.
        host.level.fill(feet.m_7918_(-8, 0, -8), feet.m_7918_(8, 2, 8), Blocks.f_49990_.m_49966_());
        run("tick 1");
        assertEquals(0.21 * 0.60, iron.m_6113_(), 1e-6);
        host.level.fill(feet.m_7918_(-8, 0, -8), feet.m_7918_(8, 2, 8), Blocks.f_50016_.m_49966_());

        // Jump, charged jump, thrust and boost come from the pilot's keys
        run("walk 0", "tick 10");
        assertTrue(iron.m_20096_());
        run("press jump");
        // A pressed jump sets the vertical velocity to 2.06 at once.
        assertEquals(2.06, iron.m_20184_().f_82480_, 1e-9);
        // 100 ticks let it land; the jump is then held 7 ticks, the rising speed is recorded, and
        // one more tick before release makes 8 ticks held, which triggers the charged jump.
        run("tick 100", "hold jump", "tick 7");
        double rising = iron.m_20184_().f_82480_;
        run("tick 1", "release jump");
        assertTrue(iron.m_20184_().f_82480_ > rising + 0.5, "held 8 ticks: the charged jump lifts it again");
        run("tick 100");
        assertTrue(iron.m_20096_(), "lands again");
        double y = iron.m_20186_();
        // After three ticks of holding thrust the counter reads 6, and releasing it resets the
        // counter to 0.
        run("hold thrust_boost", "tick 3");
        assertEquals(6, iron.getAirThrustTicks());
        run("tick 3");
        assertTrue(iron.m_20184_().f_82480_ > 0 && iron.m_20186_() > y, "thrust lifts the mecha");
        run("release thrust_boost", "tick 1");
        assertEquals(0, iron.getAirThrustTicks());
        run("tick 60");
        int energy = iron.getEnergy();
        run("press thrust_boost", "tick 1");
        // The boost is checked one tick after the press: the forward (z) velocity must exceed 1.5
        // and energy must drop.
        assertTrue(iron.m_20184_().f_82481_ > 1.5, "boosts forward: " + iron.m_20184_());
        assertTrue(iron.getEnergy() < energy, "boosting costs energy");

        // Sneaking dismounts the pilot, who must end up outside the mecha's box, in free space and
        // on a solid block.
        run("tick 60", "sneak on", "tick 1");
        assertNull(host.player.m_20202_());
        assertFalse(host.player.m_20191_().intersects(iron.m_20191_()), "gets off beside the mecha");
        assertTrue(host.level.m_45756_(host.player, host.player.m_20191_()));
        assertFalse(host.level.m_8055_(host.player.m_20183_().m_7495_()).m_60795_(), "stands on ground");
    }

    @Test
    void suppliesRepairOrRefuelAndRecoveryKeepsTheStateInTheCore() {
        AbstractMechaEntity snow = deployed("snow_mecha_core", 0);
        snow.setPartArmor(MechaPart.LEGS, 100);
        // Sneak-using a supply repairs the mecha instead of boarding it: one snow block adds 12,
        // taking the legs from 100 to 112, and one of the two blocks remains.
        run("give minecraft:snow_block 2", "select 0", "sneak on", "use " + snow.m_19879_());
        assertEquals(112, snow.getPartArmor(MechaPart.LEGS));
        assertEquals(1, slot(0).m_41613_());
        // Recovery into the core: an empty hand, then the core drops with the state in it
        CompoundTag stale = snow.m_20240_(new CompoundTag());
        snow.setEnergy(500);
        // Slot 8 is an empty hand, which with sneak on starts recovery; sneak is then turned off
        // and 60 ticks complete it.
        says("Recovering the mecha into its core...", "select 8", "use " + snow.m_19879_());
        run("sneak off", "tick 60");
        assertTrue(snow.m_213877_());
        // One more tick lets the player pick the dropped core up into slot 1, since slot 0 still
        // holds the last snow block.
        run("tick 1");
        ItemStack core = slot(1);
        assertInstanceOf(com.jalredex.iamgiant.item.MechaCoreItem.class, core.m_41720_(), "the player picked the core up");
        // The first recovery gives generation 1 and keeps the mecha's deployment token, and the
        // armor travels inside the core's state.
        assertEquals(1, MechaCoreData.generation(core));
        assertEquals(snow.getDeploymentToken(), MechaCoreData.token(core));
        assertEquals(112, MechaCoreData.state(core).m_128451_("Armor_LEGS"));

        AbstractMechaEntity again = deployFromSlot(1, 0);
        assertEquals(112, again.getPartArmor(MechaPart.LEGS));
        assertEquals(snow.getDeploymentToken(), again.getDeploymentToken());
        assertEquals(1, again.getDeploymentGeneration());
        // Energy was set to 500 before recovery and only needs to stay in [500, 600) after
        // redeploying.
        assertTrue(again.getEnergy() >= 500 && again.getEnergy() < 600, "energy kept: " + again.getEnergy());

        // A stale copy of the first deployment is discarded on its first tick
        SnowMechaEntity copy = (SnowMechaEntity) snow.m_6095_().m_20615_(host.level);
        copy.m_20258_(stale);
        copy.m_20084_(UUID.randomUUID());
        host.level.m_7967_(copy);
        run("tick 1");
        assertTrue(copy.m_213877_());
        assertFalse(again.m_213877_());

        // Iron burns fuel; a data-driven mecha takes its definition's supplies and names anything else
        host = restart();
        AbstractMechaEntity iron = deployed("iron_mecha_core", 0);
        run("give minecraft:coal", "select 0", "sneak on", "use " + iron.m_19879_());
        // One coal gives 1600 fuel ticks at grade 2 and does not start recovery.
        assertEquals(1600, iron.getFuelTicks());
        assertEquals(2, iron.getFuelGrade());
        assertEquals(0, iron.getRecoveryTicks(), "a supply is not a recovery");
        AbstractMechaEntity villager = deployed("villager_mecha_core", 30);
        villager.setEnergy(100);
        villager.setPartArmor(MechaPart.TORSO, 10);
        // An emerald works out as 100 + 80 = 180 energy and 10 + 10 = 20 torso armor.
        says("+80 energy, +10 repair", "give minecraft:emerald", "sneak on", "use " + villager.m_19879_());
        assertEquals(20, villager.getPartArmor(MechaPart.TORSO));
        assertEquals(180, villager.getEnergy());
        // Dirt is named as not a supply, and although sneak is still on with an item in hand, no
        // recovery starts.
        says("is not a supply for this mecha", "give minecraft:dirt", "use " + villager.m_19879_());
        assertEquals(0, villager.getRecoveryTicks());
    }

    @Test
    void aDeadMechaLeavesAWreckThatItsOwnerRepairsBackIntoTheCore() {
        AbstractMechaEntity snow = deployed("snow_mecha_core", 0);
        // The huge damage kills the mecha, and 21 ticks later only a wreck remains.
        snow.m_6469_(snow.m_269291_().m_269264_(), 1.0E7F);
        run("tick 21");
        MechaWreckageEntity wreck = all(MechaWreckageEntity.class).get(0);
        assertTrue(all(AbstractMechaEntity.class).isEmpty());
        int required = wreck.getRequiredRepair();
        // An empty hand shows the repair progress, starting at 0 of the required amount.
        says("Repair the wreckage with supplies (0 / " + required + ")", "select 8", "use " + wreck.m_19879_());
        run("give minecraft:snow_block 64", "select 0");
        int uses = 0;
        // The loop is capped at 64 uses, matching the 64 blocks given.
        while (!wreck.m_213877_() && uses < 64) {
            use(wreck);
            uses++;
        }
        // A ceiling division by 12: for example, a required 100 gives (100 + 11) / 12 = 9 uses.
        assertEquals((required + 11) / 12, uses, "each snow block repairs 12");
        run("tick 1");
        ItemStack core = slot(1);
        assertEquals(IAmGiantAndProudMod.id("snow"), MechaCoreData.definitionId(core, null));
        assertEquals(1, MechaCoreData.generation(core));
        // The rebuilt core carries generation 1 and a WeaponLock of 100 in its state.
        assertEquals(100, MechaCoreData.state(core).m_128451_("WeaponLock"));
        AbstractMechaEntity rebuilt = deployFromSlot(1, 0);
        assertTrue(rebuilt.getPartArmor(MechaPart.TORSO) > 0, "the repair restores the broken torso");
    }

    @Test
    void theCreativeCanisterFuelsItsOwnersMechaOnlyInCreative() {
        AbstractMechaEntity snow = deployed("snow_mecha_core", 0);
        AbstractMechaEntity villager = deployed("villager_mecha_core", 30);
        snow.setEnergy(10);
        run("give iamgiantandproud:creative_infinite_fuel_canister", "select 0", "sneak on");
        // In survival the canister is refused for both mechas, the snow one included, and the
        // sneak-use does not start recovery.
        says("The infinite fuel canister is for creative mode only", "use " + villager.m_19879_());
        says("The infinite fuel canister is for creative mode only", "use " + snow.m_19879_());
        assertEquals(0, snow.getRecoveryTicks());
        // In creative the canister fills energy to the maximum and sets 48,000 fuel ticks without
        // starting recovery, and the villager accepts it instead of calling it no supply.
        String out = says("Infinite fuel connected", "creative on", "use " + snow.m_19879_());
        assertFalse(out.contains("Recovering"), out);
        assertEquals(snow.getMaxEnergy(), snow.getEnergy());
        assertEquals(48_000, snow.getFuelTicks());
        assertEquals(0, snow.getRecoveryTicks());
        out = says("Infinite fuel connected", "use " + villager.m_19879_());
        assertFalse(out.contains("not a supply"), out);
    }

    @Test
    void aMechaKeepsItsStateThroughNbt() {
        for (String core : List.of("snow_mecha_core", "villager_mecha_core")) {
            // The two cores deploy at different x so the second mecha has room beside the first.
            AbstractMechaEntity mecha = deployed(core, core.startsWith("snow") ? 0 : 30);
            mecha.setCoreQuality(MechaCoreQuality.PRIME);
            mecha.setEnergy(321);
            mecha.setPartArmor(MechaPart.HEAD, 17);
            mecha.setFuelTicks(99);
            // A fresh entity of the same type loads the saved tag, and every field set above, plus
            // owner, token, generation and health, must match.
            AbstractMechaEntity loaded = (AbstractMechaEntity) mecha.m_6095_().m_20615_(host.level);
            loaded.m_20258_(mecha.m_20240_(new CompoundTag()));
            assertEquals(mecha.getMechaDefinitionId(), loaded.getMechaDefinitionId());
            assertEquals(MechaCoreQuality.PRIME, loaded.getCoreQuality());
            assertEquals(321, loaded.getEnergy());
            for (MechaPart part : MechaPart.values()) assertEquals(mecha.getPartArmor(part), loaded.getPartArmor(part), part.name());
            assertEquals(99, loaded.getFuelTicks());
            assertEquals(host.player.m_20148_(), loaded.getOwnerUuid());
            assertEquals(mecha.getDeploymentToken(), loaded.getDeploymentToken());
            assertEquals(mecha.getDeploymentGeneration(), loaded.getDeploymentGeneration());
            assertEquals(mecha.m_21223_(), loaded.m_21223_());
        }
    }

    @Test
    void theSnowWreckTakesTheIceTheLivingSnowTakes() {
        AbstractMechaEntity snow = deployed("snow_mecha_core", 0);
        snow.m_6469_(snow.m_269291_().m_269264_(), 1.0E7F);
        run("tick 21", "give minecraft:packed_ice", "give minecraft:blue_ice", "select 0");
        MechaWreckageEntity wreck = all(MechaWreckageEntity.class).get(0);
        use(wreck);
        run("select 1");
        use(wreck);
        // Packed ice adds 22 and blue ice 32, so one use of each brings the progress to 54.
        assertEquals(22 + 32, wreck.getRepairProgress());
    }
}
