package host;

import com.jalredex.iamgiant.entity.AbstractMechaEntity;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class H13SmokeTmpTest {
    @Test
    void smoke() throws Exception {
        StringBuilder all = new StringBuilder();
        for (String core : new String[] {"give iamgiantandproud:snow_mecha_core", "give iamgiantandproud:iron_mecha_core", "give iamgiantandproud:villager_mecha_core",
                "give iamgiantandproud:chicken_mecha_core", "give iamgiantandproud:zombie_mecha_core", "give iamgiantandproud:sheep_mecha_core", "give iamgiantandproud:cow_mecha_core",
                "/iamgiant mecha_core iamgiantandproud:bee", "/iamgiant mecha_core iamgiantandproud:guardian", "/iamgiant mecha_core iamgiantandproud:skeleton",
                "/iamgiant mecha_core iamgiantandproud:slime", "/iamgiant mecha_core iamgiantandproud:spider", "/iamgiant mecha_core iamgiantandproud:iron"}) {
            ByteArrayOutputStream printed = new ByteArrayOutputStream();
            ExampleHost host = ExampleHost.start(new PrintStream(printed, true, StandardCharsets.UTF_8));
            host.run(core); host.run("use 4 -61 0 UP"); host.run("tick 100");
            AbstractMechaEntity mecha = (AbstractMechaEntity) host.level.allEntities().stream().filter(AbstractMechaEntity.class::isInstance).findFirst().orElseThrow();
            for (String l : new String[] {"use " + mecha.m_19879_(), "tick 1", "hud", "render", "press toggle_cockpit", "render", "use", "tick 3", "render", "hud", "attack", "tick 30", "press jump", "tick 5", "press thrust_boost", "tick 5",
                    "camera back", "render", "camera front", "render", "select 8", "use", "tick 10", "hud", "render"}) host.run(l);
            all.append("##### ").append(core).append('\n').append(printed.toString(StandardCharsets.UTF_8));
        }
        java.nio.file.Files.writeString(java.nio.file.Path.of("/tmp/h13smoke/out.txt"), all);
    }
}
