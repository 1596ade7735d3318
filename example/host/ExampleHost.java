/*
 * Drives the mod the way a running client and integrated server would. Construction loads the mod,
 * posts the client registration events once per process, fills a square of flat ground, starts the
 * server and joins one player with the highest permission level. Each input line then goes through
 * run, which echoes it and dispatches it. Lines starting with a slash go to the server's command
 * dispatcher, and other lines go to a small action language. After that, run flushes the chat
 * messages the player received. Input-like actions first check for an open screen, then post the
 * same Forge events a client frame or tick would post. They print what the mod did with those
 * events.
 */
package host;

import com.jalredex.iamgiant.IAmGiantAndProudMod;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The example host: does what Forge and Minecraft do when a player runs the mod. It loads the mod, starts an
 * integrated server with a flat overworld and one operator player, then runs player actions, one per line, and
 * prints what the player would see. Tests boot through {@link #start(PrintStream)} too.
 */
public final class ExampleHost {
    /**
     * Half the side of the filled square: corners are inclusive, so the ground runs from -96 to 96
     * on x and z, 193 by 193 columns.
     */
    public static final int FLAT_RADIUS = 96;
    /**
     * The top filled layer is GROUND_Y - 1, so with -60 the layers take y -64 to -61 and the
     * player's feet start at -60, resting on them.
     */
    public static final int GROUND_Y = -60;

    /**
     * Public so tests that boot through start can inspect the server, level and player directly.
     */
    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;
    /**
     * All output goes here: main passes System.out, and a test can pass its own stream to capture
     * the transcript.
     */
    private final PrintStream out;
    /**
     * Static and checked under the class lock, so hosts created one after another in the same
     * process post the client events only once.
     */
    private static boolean clientLoaded;

    private ExampleHost(PrintStream out) {
        this.out = out;
        // Loading comes before loadClient so the mod is already in place when the mod-bus
        // registration events are posted.
        ModLoader.loadMod(IAmGiantAndProudMod.class, Dist.CLIENT);
        loadClient();
        server = new MinecraftServer();
        level = server.m_129783_();
        // Superflat: bedrock, two dirt, grass; the surface is at GROUND_Y
        level.fill(new BlockPos(-FLAT_RADIUS, GROUND_Y - 4, -FLAT_RADIUS), new BlockPos(FLAT_RADIUS, GROUND_Y - 4, FLAT_RADIUS), Blocks.f_50752_.m_49966_());
        level.fill(new BlockPos(-FLAT_RADIUS, GROUND_Y - 3, -FLAT_RADIUS), new BlockPos(FLAT_RADIUS, GROUND_Y - 2, FLAT_RADIUS), Blocks.f_50493_.m_49966_());
        level.fill(new BlockPos(-FLAT_RADIUS, GROUND_Y - 1, -FLAT_RADIUS), new BlockPos(FLAT_RADIUS, GROUND_Y - 1, FLAT_RADIUS), Blocks.f_50440_.m_49966_());
        // Runs before server.start so every pack folder already present is in server.dataPacks
        // when the server starts.
        findDataPacks();
        server.start();
        player = new ServerPlayer(server, level, "Player");
        // Level 4 is Minecraft's top operator level, so slash commands typed as actions are not
        // refused for lack of permission.
        player.permissionLevel = 4;
        // x and z of 0.5 put the player in the middle of block column 0, 0, on top of the grass.
        player.m_6034_(0.5, GROUND_Y, 0.5);
        // Added to the level as well as placed on the server, because state and render walk the
        // level's entities and entity() looks ids up in the level.
        level.m_7967_(player);
        server.placeNewPlayer(player);
        // The integrated client sees the server's level as this player, in first person, with no key held
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.joinWorld(level, player);
        minecraft.f_91066_.m_92157_(CameraType.FIRST_PERSON);
        // The client object comes from a static accessor and is shared by every host in the
        // process, so any key left down by an earlier host is reset here.
        minecraft.f_91066_.keyMappings.forEach(KeyMapping::reset);
    }

    /** Once per process, as the client starts: client setup, the client registration events, the client resources. */
    private static synchronized void loadClient() {
        // The flag is set before any event is posted, so a failure part way through is not retried
        // by the next host.
        if (clientLoaded) return;
        clientLoaded = true;
        Minecraft minecraft = Minecraft.m_91087_();
        ModLoader.postModBus(new FMLClientSetupEvent());
        ModLoader.postModBus(new RegisterKeyMappingsEvent(minecraft.f_91066_));
        ModLoader.postModBus(new RegisterParticleProvidersEvent(minecraft.particleEngine));
        ModLoader.postModBus(new EntityRenderersEvent.RegisterRenderers());
        // The posted event is returned so the listeners the mod added to it can be run straight
        // away.
        RegisterClientReloadListenersEvent reload = ModLoader.postModBus(new RegisterClientReloadListenersEvent());
        ResourceManager assets = ResourceManager.ofClassPath(PackType.CLIENT_RESOURCES);
        // Each listener reloads synchronously from the class-path client resources with an
        // inactive profiler, so the client assets are ready before the first action runs.
        reload.listeners.forEach(listener -> listener.reloadNow(assets, ProfilerFiller.INACTIVE));
    }

    /** Loads the mod and starts the integrated server with the player joined. */
    public static ExampleHost start(PrintStream out) {
        return new ExampleHost(out);
    }

    /**
     * Reads actions as UTF-8 until standard input ends; since run catches runtime errors, a bad
     * line prints an error and reading goes on, while I/O errors end the program.
     */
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
        // After trimming, blank lines and lines starting with # are script comments: they print
        // nothing, not even the echo, and flush no messages.
        String trimmed = line.strip();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) return;
        out.println("> " + trimmed);
        try {
            perform(trimmed);
        } catch (RuntimeException exception) {
            out.println("error: " + trimmed + ": " + exception);
        }
        // Messages are flushed even after an error, so chat sent before the failure still appears
        // under the line that caused it.
        showMessages();
    }

    private void perform(String line) {
        // Slash lines go whole to the command dispatcher with their own spacing kept; everything
        // else is split on runs of whitespace, with words[0] naming the action.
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
                // The second number is optional: "walk 1" sets the first field to 1 and the second
                // to 0, and "walk 0" stops both.
                player.f_20900_ = words.length > 2 ? Float.parseFloat(words[2]) : 0.0F;
            }
            case "use" -> {
                // The open screen is asked first, then the mod through the click event; only when
                // neither takes it does the air, entity or block use run.
                if (!screenTakes() && !clickHandled(1)) use(words);
            }
            case "attack" -> {
                // An attack with no entity id still posts the click event, so the mod sees an
                // empty swing, but nothing is attacked.
                if (!screenTakes() && !clickHandled(0) && words.length > 1) player.m_5706_(entity(words[1]));
            }
            case "press" -> {
                // A tap: the key is down for exactly one tick and then up, as code polling key
                // state each client tick would see it. With a screen open the key stays up, but
                // the tick still runs.
                key(words[1]).setDown(!screenTakes());
                tick(1);
                key(words[1]).setDown(false);
            }
            // hold leaves the key down across later actions until release, which never checks the
            // screen.
            case "hold" -> key(words[1]).setDown(!screenTakes());
            case "release" -> key(words[1]).setDown(false);
            case "camera" -> Minecraft.m_91087_().f_91066_.m_92157_(switch (words[1]) {
                case "first" -> CameraType.FIRST_PERSON;
                case "back" -> CameraType.THIRD_PERSON_BACK;
                case "front" -> CameraType.THIRD_PERSON_FRONT;
                default -> throw new IllegalArgumentException("expected first, back or front");
            });
            case "hud" -> hud();
            case "screen" -> screen();
            // Sends a button 0 press at the given GUI coordinates to the open screen; openScreen
            // throws when none is open.
            case "click" -> openScreen().m_6375_(Double.parseDouble(words[1]), Double.parseDouble(words[2]), 0);
            // Closes any screen by setting none, without the screen being asked.
            case "escape" -> Minecraft.m_91087_().setScreen(null);
            case "render" -> render();
            case "summon" -> summon(words);
            case "config" -> config(words[1], words[2]);
            // With no count this advances a single tick.
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "state" -> state();
            default -> throw new IllegalArgumentException("unknown action " + words[0]);
        }
    }

    /**
     * Strict: any word other than on or off is rejected instead of being read as false.
     */
    private static boolean on(String word) {
        if (!word.equals("on") && !word.equals("off")) throw new IllegalArgumentException("expected on or off");
        return word.equals("on");
    }

    /** give ITEM [COUNT] [offhand]: the item goes to the inventory, or to the off hand. */
    private void give(String[] words) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(words[1]));
        // offhand may follow the count or stand in its place: "give ITEM 3 offhand" puts 3 in the
        // off hand, and "give ITEM offhand" puts 1 there.
        ItemStack stack = new ItemStack(item, words.length > 2 && !words[2].equals("offhand") ? Integer.parseInt(words[2]) : 1);
        if (words[words.length - 1].equals("offhand")) {
            player.m_21008_(InteractionHand.OFF_HAND, stack);
        } else if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
    }

    /** With a screen open, keys and clicks go to the screen (none here takes keys), not to the game. */
    private boolean screenTakes() {
        // A non-null f_91080_ is the open screen, the same field openScreen and screen read.
        if (Minecraft.m_91087_().f_91080_ == null) return false;
        out.println("taken by the open screen");
        return true;
    }

    /** The click goes to InputEvent.InteractionKeyMappingTriggered first (0 attack, 1 use); true when the mod took it. */
    private boolean clickHandled(int button) {
        KeyMapping key = button == 0 ? Minecraft.m_91087_().f_91066_.keyAttack : Minecraft.m_91087_().f_91066_.keyUse;
        InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(button, key, InteractionHand.MAIN_HAND);
        // Forge's post returns true when a listener cancelled the event; that cancellation is how
        // the mod claims the click, and the vanilla action is then skipped.
        if (!MinecraftForge.EVENT_BUS.post(event)) return false;
        // The swing flag is read after posting, so it reflects what the mod set on the event.
        out.println("click taken by the mod" + (event.shouldSwingHand() ? ", hand swings" : ""));
        return true;
    }

    /** A registered key mapping by its name (key.iamgiantandproud.jump) or its last part (jump). */
    private static KeyMapping key(String name) {
        for (KeyMapping key : Minecraft.m_91087_().f_91066_.keyMappings) {
            // Exact and suffix matches are checked in one pass in list order, so the first fitting
            // mapping wins: "jump" also matches key.jump, and whichever of key.jump and
            // key.iamgiantandproud.jump comes first is returned.
            if (key.getName().equals(name) || key.getName().endsWith("." + name)) return key;
        }
        throw new IllegalArgumentException("no key mapping " + name);
    }

    /** Draws the HUD as a frame does: each vanilla overlay unless cancelled, then the mod's layer; prints what was drawn. */
    private void hud() {
        Minecraft minecraft = Minecraft.m_91087_();
        // A fresh recording GuiGraphics per call, so drawn holds only this frame's draws.
        GuiGraphics graphics = new GuiGraphics(minecraft.guiWidth, minecraft.guiHeight);
        List<String> overlays = new ArrayList<>();
        for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) {
            // A cancelled Pre event hides that vanilla overlay; only the uncancelled ones are
            // listed.
            if (!MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(graphics, 1.0F, overlay.type()))) overlays.add(overlay.id().m_135815_());
        }
        out.println("hud vanilla: " + String.join(" ", overlays));
        // Vanilla overlays are only listed, never drawn, so the graphics holds just what Forge
        // listeners drew during the Pre and Post events.
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, 1.0F));
        printDrawn("hud", graphics);
    }

    /** Draws the open screen (mouse at its corner) and prints what was drawn. */
    private void screen() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91080_ == null) {
            out.println("screen: none");
            return;
        }
        GuiGraphics graphics = new GuiGraphics(minecraft.guiWidth, minecraft.guiHeight);
        // Partial tick 1.0, the same value hud and render pass.
        minecraft.f_91080_.m_88315_(graphics, 0, 0, 1.0F);
        printDrawn("screen \"" + minecraft.f_91080_.getTitle().getString() + "\"", graphics);
    }

    private static Screen openScreen() {
        if (Minecraft.m_91087_().f_91080_ == null) throw new IllegalStateException("no screen open");
        return Minecraft.m_91087_().f_91080_;
    }

    /** config PATH VALUE: the player edits a value in the mod's config file (e.g. camera.entryCameraMode THIRD_PERSON). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void config(String path, String value) {
        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            // Paths are dotted keys such as camera.entryCameraMode; the first config whose spec
            // holds the path is edited, and later configs are not searched.
            ForgeConfigSpec.ConfigValue held = config.getSpec().getValues().get(path);
            if (held == null) continue;
            Object old = held.get();
            // The new value takes the current value's type. Enums use the upper-cased constant
            // name. Booleans are true only for "true", in any case. Integers and doubles are
            // parsed, and any other type keeps the raw string. Example: "config
            // camera.entryCameraMode third_person" sets THIRD_PERSON.
            held.set(old instanceof Enum<?> e ? Enum.valueOf(e.getDeclaringClass(), value.toUpperCase()) : old instanceof Boolean
                    ? Boolean.valueOf(value) : old instanceof Integer ? Integer.valueOf(value) : old instanceof Double ? Double.valueOf(value) : value);
            // The value printed is read back after set, so it shows what the spec now holds.
            out.println("config " + path + " = " + held.get());
            return;
        }
        throw new IllegalArgumentException("no config value " + path);
    }

    /** Texts and items one per line; fills and blits counted. */
    private void printDrawn(String what, GuiGraphics graphics) {
        // Each drawn entry starts with the kind of draw; fills and blits are only counted, while
        // texts and items print in full, in draw order.
        long fills = graphics.drawn.stream().filter(d -> d.startsWith("fill")).count();
        long blits = graphics.drawn.stream().filter(d -> d.startsWith("blit")).count();
        out.println(what + ": " + fills + " fills, " + blits + " blits");
        graphics.drawn.stream().filter(d -> d.startsWith("text") || d.startsWith("item")).forEach(d -> out.println("  " + d));
    }

    /** Draws one frame: camera angles and field of view, the hands in first person, every entity, the particles. */
    private void render() {
        Minecraft minecraft = Minecraft.m_91087_();
        CameraType view = minecraft.f_91066_.m_92176_();
        Camera camera = new Camera();
        camera.setup(player, 1.0F);
        // Yaw and pitch start from the player and roll from 0. Listeners may change all three. The
        // camera is then turned to the adjusted yaw and pitch before the field of view is
        // computed.
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(camera, 1.0, player.m_146908_(), player.m_146909_(), 0.0F);
        MinecraftForge.EVENT_BUS.post(angles);
        camera.setAnglesInternal(angles.getYaw(), angles.getPitch());
        // The starting field of view is the client's option value; ComputeFov listeners may change
        // it, and the printed fov is the result.
        ViewportEvent.ComputeFov fov = new ViewportEvent.ComputeFov(camera, 1.0, minecraft.f_91066_.m_231837_().m_231551_());
        MinecraftForge.EVENT_BUS.post(fov);
        Vec3 eye = camera.getPosition();
        out.printf("camera %s at %.2f %.2f %.2f yaw %.1f pitch %.1f roll %.1f fov %.1f%n", view.name().toLowerCase(), eye.f_82479_, eye.f_82480_,
                eye.f_82481_, angles.getYaw(), angles.getPitch(), angles.getRoll(), fov.getFOV());
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        if (view == CameraType.FIRST_PERSON) {
            // The hands (and the held items, unless the mod draws instead) go first, into their own buffers
            MultiBufferSource.BufferSource hands = new MultiBufferSource.BufferSource();
            for (InteractionHand hand : InteractionHand.values()) {
                // A cancelled RenderHandEvent means the mod replaces that hand, so the vanilla
                // held item is skipped for it.
                boolean hidden = MinecraftForge.EVENT_BUS.post(new RenderHandEvent(hand, new PoseStack(), hands, LightTexture.f_173040_, 1.0F));
                out.println("hand " + hand.name().toLowerCase() + (hidden ? " replaced by the mod" : " drawn"));
                // The main hand is drawn with the right-hand first-person context and the off hand
                // with the left, both at full-bright light with no overlay.
                if (!hidden) minecraft.m_91291_().m_269128_(player.m_21120_(hand), hand == InteractionHand.MAIN_HAND
                        ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND, LightTexture.f_173040_,
                        OverlayTexture.f_118083_, new PoseStack(), hands, minecraft.f_91073_, player.m_19879_());
            }
            // Hand vertices sit in their own buffer, so the final world total leaves them out.
            out.println("hands vertices " + hands.totalVertices() + (hands.totalVertices() == 0 ? "" : "\n" + hands));
        }
        Map<String, Integer> vertices = new LinkedHashMap<>();
        for (Entity entity : minecraft.f_91073_.allEntities()) {
            // In first person the player's own body is skipped; in the third-person views it goes
            // through the same Pre check as any other player.
            if (entity == player && view == CameraType.FIRST_PERSON) continue;
            // A cancelled RenderPlayerEvent.Pre hides that player, and it adds nothing to the
            // counts.
            if (entity instanceof Player shown && MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(shown, 1.0F))) {
                out.println("player " + entity.m_19879_() + " hidden");
                continue;
            }
            // An entity's vertices are the growth of the shared buffer across its one render call,
            // summed per entity type id: two entities of one type adding 24 each give 48.
            int before = buffers.totalVertices();
            if (minecraft.getEntityRenderDispatcher().render(entity, 1.0F, new PoseStack(), buffers)) {
                vertices.merge(String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_())), buffers.totalVertices() - before, Integer::sum);
            }
        }
        minecraft.particleEngine.render(camera, 1.0F, buffers);
        // The dispatcher, item renderer and block renderer keep tallies across calls, so each is
        // printed and then cleared to make the next frame start at zero.
        minecraft.getEntityRenderDispatcher().rendered.forEach((type, count) -> out.println("rendered " + type + " x" + count + ", " + vertices.get(type) + " vertices"));
        minecraft.getEntityRenderDispatcher().rendered.clear();
        minecraft.m_91291_().drawn.forEach((item, count) -> out.println("item " + item + " x" + count));
        minecraft.m_91291_().drawn.clear();
        minecraft.m_91289_().drawn.forEach((block, count) -> out.println("block " + block + " x" + count));
        minecraft.m_91289_().drawn.clear();
        out.println("particles " + minecraft.particleEngine.particles().size() + " live" + (minecraft.particleEngine.created.isEmpty() ? ""
                : ", made since the last frame: " + minecraft.particleEngine.created.toString().replaceAll("[{}]", "").replace("=", " x")));
        minecraft.particleEngine.created.clear();
        out.println("vertices " + buffers.totalVertices() + (buffers.totalVertices() == 0 ? "" : "\n" + buffers));
    }

    /** use: in the air; use X Y Z FACE: on a block's face; use ENTITY_ID: on an entity. */
    private void use(String[] words) {
        // Every use goes through the main hand.
        InteractionHand hand = InteractionHand.MAIN_HAND;
        ItemStack held = player.m_21120_(hand);
        // The word count picks the target. One word uses in the air, and two words use on the
        // entity with that id. Four or five words use on a block face; three words fail on the
        // missing z.
        if (words.length == 1) {
            InteractionResultHolder<ItemStack> result = held.m_41682_(level, player, hand);
            // The stack carried by the result replaces the held one, so a stack the item changed
            // or used up is what the player holds afterwards.
            player.m_21008_(hand, result.m_19095_());
            out.println("result: " + result.m_19089_());
        } else if (words.length == 2) {
            out.println("result: " + player.m_36157_(entity(words[1]), hand));
        } else {
            BlockPos pos = new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
            // The face defaults to UP, and names are upper-cased to match Direction constants, so
            // "north" works.
            Direction face = Direction.valueOf(words.length > 4 ? words[4].toUpperCase() : "UP");
            // The hit point is moved half a block along the face's step: for face up the step is
            // 0, 1, 0, adding 0, 0.5, 0.
            Vec3 at = Vec3.m_82512_(pos).m_82520_(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
            out.println("result: " + held.m_41661_(new UseOnContext(player, hand, new BlockHitResult(at, face, pos, false))));
        }
    }

    /** summon ENTITY_TYPE X Y Z: a registered entity type appears there, as the vanilla /summon does. */
    private void summon(String[] words) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(words[1]));
        // A null from the registry is reported as an unknown type before anything is created or
        // added.
        if (type == null) throw new IllegalArgumentException("unknown entity type " + words[1]);
        Entity entity = type.m_20615_(level);
        entity.m_6034_(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
        level.m_7967_(entity);
        // The printed id is the number that use ID, attack ID and state refer to.
        out.println("summoned " + entity.m_19879_());
    }

    private Entity entity(String id) {
        // The id is parsed first, so a non-number fails with NumberFormatException before any
        // lookup.
        Entity entity = level.m_6815_(Integer.parseInt(id));
        if (entity == null) throw new IllegalArgumentException("no entity " + id);
        return entity;
    }

    private void command(String line) {
        // /reload rescans datapacks/ first so packs added since start join the list; packs already
        // listed are not added twice.
        if (line.startsWith("/reload")) findDataPacks();
        CommandSourceStack source = CommandSourceStack.forPlayer(player);
        server.getCommands().performPrefixedCommand(source, line);
        // The source collects the command's feedback lines, which print after the command returns.
        source.feedback.forEach(out::println);
    }

    /** The world's data packs: each folder under datapacks/ of the working directory with a pack.mcmeta, by name. */
    private void findDataPacks() {
        // listFiles returns null when datapacks/ is missing or not a directory, which leaves the
        // pack list unchanged.
        File[] packs = new File("datapacks").listFiles(pack -> new File(pack, "pack.mcmeta").isFile());
        if (packs == null) return;
        // Sorting by path adds new packs in name order whatever order the file system lists them.
        Arrays.sort(packs);
        for (File pack : packs) if (!server.dataPacks.contains(pack.toPath())) server.dataPacks.add(pack.toPath());
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Each tick runs the server first, then the client START event, the particle tick and
            // the END event, so client listeners always see the server state of that tick.
            server.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            Minecraft.m_91087_().particleEngine.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        }
    }

    private void showMessages() {
        // Taken and cleared so each message prints once, under the action that caused it.
        List<String> messages = new ArrayList<>(player.shownMessages);
        player.shownMessages.clear();
        messages.forEach(out::println);
    }

    /** Prints the player (position, health, hands, inventory) and every other entity. */
    private void state() {
        // The riding suffix appears only when the vehicle call returns non-null, and then names
        // that entity's id.
        out.printf("player at %s health %.1f/%.1f selected %d%s%n", position(player), player.m_21223_(), player.m_21233_(),
                player.m_150109_().f_35977_, player.m_20202_() == null ? "" : " riding " + player.m_20202_().m_19879_());
        for (int slot = 0; slot < player.m_150109_().items.size(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            // Only non-empty slots print, each with its index.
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
        // Count, registry id and display name in quotes, followed by the stack's tag only when it
        // has one.
        return stack.m_41613_() + " " + ForgeRegistries.ITEMS.getKey(stack.m_41720_()) + " \"" + stack.m_41786_().getString() + "\""
                + (stack.m_41783_() == null ? "" : " " + stack.m_41783_());
    }

    private static String position(Entity entity) {
        return String.format("%.2f %.2f %.2f", entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
    }
}
