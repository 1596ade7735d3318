// Stand-in for Forge's RenderPlayerEvent: Pre is fired before a player model is drawn; cancelling hides it.
package net.minecraftforge.client.event;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/**
 * Forge's also gives renderer, pose stack, buffers, light.
 */
public abstract class RenderPlayerEvent extends Event {
    private final Player player;
    private final float partialTick;

    protected RenderPlayerEvent(Player player, float partialTick) {
        this.player = player;
        this.partialTick = partialTick;
    }

    public Player getEntity() { return player; }

    public float getPartialTick() { return partialTick; }

    @Cancelable
    public static class Pre extends RenderPlayerEvent {
        public Pre(Player player, float partialTick) { super(player, partialTick); }
    }
}
