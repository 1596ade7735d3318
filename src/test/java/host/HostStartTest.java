/*
 * Checks that the mod comes up inside the example host. Its registries must hold the expected
 * numbers of entries under its own mod id, its creative tab must have contents, and each listed
 * mecha entity type must have default attributes. On the server side, the definition managers must
 * be filled and consistent across their two hash views, and the mecha core command must answer
 * operators only. Each test gets its own host through the field initializer, so the printed output
 * and the player's inventory start fresh.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalredex.iamgiant.IAmGiantAndProudMod;
import com.jalredex.iamgiant.data.MechaCoreData;
import com.jalredex.iamgiant.platform.definition.MechaDefinition;
import com.jalredex.iamgiant.platform.definition.MechaDefinitionManager;
import com.jalredex.iamgiant.platform.definition.ProjectileDefinitionManager;
import com.jalredex.iamgiant.platform.definition.SkillDefinition;
import com.jalredex.iamgiant.platform.definition.SkillDefinitionManager;
import com.jalredex.iamgiant.platform.definition.SupportDefinitionManager;
import com.jalredex.iamgiant.registry.ModCreativeTabs;
import com.jalredex.iamgiant.registry.ModEntities;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import org.junit.jupiter.api.Test;

/**
 * Receives everything the host prints; the failure-message check reads it as UTF-8, matching the
 * stream's encoding.
 */
class HostStartTest {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * Built per test instance, and JUnit makes a new instance for each test method by default, so
     * no world state leaks between tests.
     */
    private final ExampleHost host = ExampleHost.start(new PrintStream(printed, true, StandardCharsets.UTF_8));

    /**
     * Counts only the keys whose m_135827_ part equals the mod's id, so vanilla and other mods'
     * entries never affect the totals.
     */
    private static long ownEntries(IForgeRegistry<?> registry) {
        return registry.getKeys().stream().filter(id -> id.m_135827_().equals(IAmGiantAndProudMod.MODID)).count();
    }

    @Test
    void modLoadsItsRegistriesAndAttributes() {
        assertEquals(14, ownEntries(ForgeRegistries.ENTITY_TYPES));
        assertEquals(13, ownEntries(ForgeRegistries.ITEMS));
        assertEquals(6, ownEntries(ForgeRegistries.PARTICLE_TYPES));
        // The true argument is passed through unchanged; the test only requires that the built tab
        // list is non-empty.
        List<ItemStack> tab = ModCreativeTabs.MECHA_HANGAR.get().buildContents(true);
        assertFalse(tab.isEmpty());
        // Only these eight mecha types are required to have default attributes; the other
        // registered entity types are not checked here.
        for (var type : List.of(ModEntities.SNOW_MECHA, ModEntities.IRON_MECHA, ModEntities.VILLAGER_MECHA,
                ModEntities.CHICKEN_MECHA, ModEntities.ZOMBIE_MECHA, ModEntities.SHEEP_MECHA, ModEntities.COW_MECHA,
                ModEntities.MOB_MECHA)) {
            // The type id is the failure message, so a failing run names the mecha type that lacks
            // attributes.
            assertTrue(DefaultAttributes.m_22301_(type.get()), type.getId().toString());
        }
    }

    @Test
    void serverLoadsTheDefinitionsAndSyncsThePlayer() {
        // Every skill id that a loaded mecha lists must resolve to a definition, so a typo in one
        // mecha's skill list fails with that id as the message.
        assertEquals(12, MechaDefinitionManager.INSTANCE.serverValues().size());
        for (MechaDefinition mecha : MechaDefinitionManager.INSTANCE.serverValues().values()) {
            for (ResourceLocation skillId : mecha.skills()) {
                SkillDefinition skill = SkillDefinitionManager.INSTANCE.get(skillId, false);
                assertNotNull(skill, skillId.toString());
            }
        }
        // These three support ids are looked up by literal namespace and path, so renaming one of
        // their data files breaks the test.
        assertNotNull(SupportDefinitionManager.INSTANCE.get(new ResourceLocation("iamgiantandproud", "bee_guard"), false));
        assertNotNull(SupportDefinitionManager.INSTANCE.get(new ResourceLocation("iamgiantandproud", "slime_fragment"), false));
        assertNotNull(SupportDefinitionManager.INSTANCE.get(new ResourceLocation("iamgiantandproud", "returning_part"), false));
        assertFalse(ProjectileDefinitionManager.INSTANCE.serverValues().isEmpty());
        // The hash for the false flag must equal the hash for the true flag, for both mechas and
        // skills; a mismatch means the two views loaded different definitions.
        assertEquals(MechaDefinitionManager.INSTANCE.hash(false), MechaDefinitionManager.INSTANCE.hash(true));
        assertEquals(SkillDefinitionManager.INSTANCE.hash(false), SkillDefinitionManager.INSTANCE.hash(true));
    }

    @Test
    void commandGivesABoundCoreToOperatorsOnly() {
        // The player in the host passes this command, and the core lands in inventory slot 0
        // because the inventory starts empty.
        host.run("/iamgiant mecha_core iamgiantandproud:spider");
        ItemStack core = host.player.m_150109_().m_8020_(0);
        assertEquals(new ResourceLocation("iamgiantandproud", "spider"), MechaCoreData.definitionId(core, null));
        host.run("/iamgiant mecha_core iamgiantandproud:dragon");
        // Searches the whole printed output rather than the last line, so an earlier occurrence of
        // the same text would also satisfy it.
        assertTrue(printed.toString(StandardCharsets.UTF_8).contains("[failure] Unknown mecha definition: iamgiantandproud:dragon"));

        // A source built at permission level 0 stands in for a non-operator running the same
        // command.
        CommandSourceStack guest = new CommandSourceStack(host.server, host.player, 0);
        host.server.getCommands().performPrefixedCommand(guest, "/iamgiant mecha_core iamgiantandproud:bee");
        // Slot 1 is checked because slot 0 already holds the spider core; the refused command must
        // leave it empty.
        assertTrue(host.player.m_150109_().m_8020_(1).m_41619_());
    }
}
