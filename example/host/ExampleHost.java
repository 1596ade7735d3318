package host;

import com.jalredex.iamgiant.IAmGiantAndProudMod;
import com.jalredex.iamgiant.network.MechaAuxActionC2SPacket;
import com.jalredex.iamgiant.network.ModNetwork;
import com.jalredex.iamgiant.network.UseMechaSkillC2SPacket;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The example host: does what Forge and Minecraft do when a player runs the mod. It loads the mod, starts an
 * integrated server with a flat overworld and one operator player, then runs player actions, one per line, and
 * prints what the player would see. Tests boot through {@link #start(PrintStream)} too.
 */
public final class ExampleHost {
    public static final int FLAT_RADIUS = 96;
    public static final int GROUND_Y = -60;

    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;
    private final PrintStream out;

    private ExampleHost(PrintStream out) {
        this.out = out;
        ModLoader.loadMod(IAmGiantAndProudMod.class, Dist.CLIENT);
        server = new MinecraftServer();
        level = server.m_129783_();
        // Superflat: bedrock, two dirt, grass; the surface is at GROUND_Y
        level.fill(new BlockPos(-FLAT_RADIUS, GROUND_Y - 4, -FLAT_RADIUS), new BlockPos(FLAT_RADIUS, GROUND_Y - 4, FLAT_RADIUS), Blocks.f_50752_.m_49966_());
        level.fill(new BlockPos(-FLAT_RADIUS, GROUND_Y - 3, -FLAT_RADIUS), new BlockPos(FLAT_RADIUS, GROUND_Y - 2, FLAT_RADIUS), Blocks.f_50493_.m_49966_());
        level.fill(new BlockPos(-FLAT_RADIUS, GROUND_Y - 1, -FLAT_RADIUS), new BlockPos(FLAT_RADIUS, GROUND_Y - 1, FLAT_RADIUS), Blocks.f_50440_.m_49966_());
        server.start();
        player = new ServerPlayer(server, level, "Player");
        player.permissionLevel = 4;
        player.m_6034_(0.5, GROUND_Y, 0.5);
        level.m_7967_(player);
        server.placeNewPlayer(player);
    }

    /** Loads the mod and starts the integrated server with the player joined. */
    public static ExampleHost start(PrintStream out) {
        return new ExampleHost(out);
    }

    public static void main(String[] args) throws Exception {
        ExampleHost host = start(System.out);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null) {
            host.run(line);
        }
    }

    /** Runs one action line; a line that can't be read gets a one-line error and the run goes on. */
    public void run(String line) {
        String trimmed = line.strip();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) return;
        out.println("> " + trimmed);
        try {
            perform(trimmed);
        } catch (RuntimeException exception) {
            out.println("error: " + trimmed + ": " + exception);
        }
        showMessages();
    }

    private void perform(String line) {
        if (line.startsWith("/")) {
            command(line);
            return;
        }
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "give" -> give(words);
            case "select" -> player.m_150109_().f_35977_ = Integer.parseInt(words[1]);
            case "sneak" -> player.m_20260_(on(words[1]));
            case "creative" -> player.m_150110_().f_35937_ = on(words[1]);
            case "look" -> {
                player.m_146922_(Float.parseFloat(words[1]));
                player.m_146926_(Float.parseFloat(words[2]));
            }
            case "walk" -> {
                player.f_20902_ = Float.parseFloat(words[1]);
                player.f_20900_ = words.length > 2 ? Float.parseFloat(words[2]) : 0.0F;
            }
            case "use" -> use(words);
            case "attack" -> player.m_5706_(entity(words[1]));
            // Until the client side is in the build, the host sends the pilot's packets as the client would
            case "aux" -> ModNetwork.CHANNEL.sendToServer(new MechaAuxActionC2SPacket(player.m_20202_().m_19879_(),
                    MechaAuxActionC2SPacket.Action.valueOf(words[1].toUpperCase())));
            case "skill" -> ModNetwork.CHANNEL.sendToServer(new UseMechaSkillC2SPacket(player.m_20202_().m_19879_(),
                    words[1].equals("primary"), player.m_146908_(), player.m_146909_(), 0));
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "state" -> state();
            default -> throw new IllegalArgumentException("unknown action " + words[0]);
        }
    }

    private static boolean on(String word) {
        if (!word.equals("on") && !word.equals("off")) throw new IllegalArgumentException("expected on or off");
        return word.equals("on");
    }

    /** give ITEM [COUNT] [offhand]: the item goes to the inventory, or to the off hand. */
    private void give(String[] words) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(words[1]));
        ItemStack stack = new ItemStack(item, words.length > 2 && !words[2].equals("offhand") ? Integer.parseInt(words[2]) : 1);
        if (words[words.length - 1].equals("offhand")) {
            player.m_21008_(InteractionHand.OFF_HAND, stack);
        } else if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
    }

    /** use: in the air; use X Y Z FACE: on a block's face; use ENTITY_ID: on an entity. */
    private void use(String[] words) {
        InteractionHand hand = InteractionHand.MAIN_HAND;
        ItemStack held = player.m_21120_(hand);
        if (words.length == 1) {
            InteractionResultHolder<ItemStack> result = held.m_41682_(level, player, hand);
            player.m_21008_(hand, result.m_19095_());
            out.println("result: " + result.m_19089_());
        } else if (words.length == 2) {
            out.println("result: " + player.m_36157_(entity(words[1]), hand));
        } else {
            BlockPos pos = new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
            Direction face = Direction.valueOf(words.length > 4 ? words[4].toUpperCase() : "UP");
            Vec3 at = Vec3.m_82512_(pos).m_82520_(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
            out.println("result: " + held.m_41661_(new UseOnContext(player, hand, new BlockHitResult(at, face, pos, false))));
        }
    }

    private Entity entity(String id) {
        Entity entity = level.m_6815_(Integer.parseInt(id));
        if (entity == null) throw new IllegalArgumentException("no entity " + id);
        return entity;
    }

    private void command(String line) {
        CommandSourceStack source = CommandSourceStack.forPlayer(player);
        server.getCommands().performPrefixedCommand(source, line);
        source.feedback.forEach(out::println);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
    }

    private void showMessages() {
        List<String> messages = new ArrayList<>(player.shownMessages);
        player.shownMessages.clear();
        messages.forEach(out::println);
    }

    /** Prints the player (position, health, hands, inventory) and every other entity. */
    private void state() {
        out.printf("player at %s health %.1f/%.1f selected %d%s%n", position(player), player.m_21223_(), player.m_21233_(),
                player.m_150109_().f_35977_, player.m_20202_() == null ? "" : " riding " + player.m_20202_().m_19879_());
        for (int slot = 0; slot < player.m_150109_().items.size(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (!stack.m_41619_()) out.println("  slot " + slot + ": " + describe(stack));
        }
        ItemStack offhand = player.m_21120_(InteractionHand.OFF_HAND);
        if (!offhand.m_41619_()) out.println("  offhand: " + describe(offhand));
        for (Entity entity : level.allEntities()) {
            if (entity == player) continue;
            String health = entity instanceof LivingEntity living
                    ? String.format(" health %.1f/%.1f", living.m_21223_(), living.m_21233_()) : "";
            out.printf("entity %d %s at %s%s%s%n", entity.m_19879_(), ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()),
                    position(entity), health, entity.m_20160_() ? " piloted" : "");
        }
    }

    private static String describe(ItemStack stack) {
        return stack.m_41613_() + " " + ForgeRegistries.ITEMS.getKey(stack.m_41720_()) + " \"" + stack.m_41786_().getString() + "\""
                + (stack.m_41783_() == null ? "" : " " + stack.m_41783_());
    }

    private static String position(Entity entity) {
        return String.format("%.2f %.2f %.2f", entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
    }
}
