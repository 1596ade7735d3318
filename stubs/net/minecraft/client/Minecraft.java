// Stand-in for Minecraft's Minecraft: the client singleton of integrated single-player. Its player is the server's
// own player object and its level a view of the server's level; options, screen, font, renderers, game directory.
package net.minecraft.client;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
    private static Minecraft instance;

    public Player f_91074_;
    public ClientLevel f_91073_;
    public final Options f_91066_ = new Options();
    public Screen f_91080_;
    public final Font f_91062_ = new Font();
    /** A scratch folder made for this process. */
    public final File f_91069_;
    /** Stand-in: the GUI size in scaled pixels (a 1280x720 window at GUI scale 3). */
    public int guiWidth = 427;
    public int guiHeight = 240;
    /** Stand-in for particleEngine: the client's particles, in the client level. */
    public final ParticleEngine particleEngine = new ParticleEngine(null);
    private ItemRenderer itemRenderer;
    private BlockRenderDispatcher blockRenderer;
    private EntityRenderDispatcher entityRenderDispatcher;

    private Minecraft() {
        try {
            f_91069_ = Files.createTempDirectory("minecraft-client").toFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized Minecraft m_91087_() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public ItemRenderer m_91291_() {
        if (itemRenderer == null) itemRenderer = new ItemRenderer();
        return itemRenderer;
    }

    public BlockRenderDispatcher m_91289_() {
        if (blockRenderer == null) blockRenderer = new BlockRenderDispatcher();
        return blockRenderer;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        if (entityRenderDispatcher == null) entityRenderDispatcher = new EntityRenderDispatcher(m_91289_());
        return entityRenderDispatcher;
    }

    /** Opens the screen (sized to the GUI) or, with null, closes the open one. */
    public void setScreen(Screen screen) {
        // Null only clears the screen here; vanilla opens the title screen when there is no level
        // and the death screen when the player is dead.
        f_91080_ = screen;
        if (screen != null) screen.init(this, guiWidth, guiHeight);
    }

    /** setScreen, as the mod calls it. */
    public void m_91152_(Screen screen) { setScreen(screen); }

    /** Stand-in: the client joins the integrated server's level as that player (null, null: leaves). */
    public void joinWorld(ServerLevel level, Player player) {
        f_91073_ = level == null ? null : new ClientLevel(level);
        f_91074_ = player;
        particleEngine.setLevel(f_91073_);
        setScreen(null);
    }
}
