/*
 * Draws a first-person cockpit out of scaled block models: two side pillars and a top trim at a
 * far depth, an extra thin pane in FULL mode, two tilted consoles with trim strips at a near
 * depth, damage lights, and a spinning core item that grows with energy. Depths, width, eye offset
 * and camera stability come from the definition of a GenericMobMechaEntity, or from fixed defaults
 * for other mechas, and are then shifted by the player's FOV setting. Every piece sits inside one
 * outer pose entry moved by bob and rotated by sway, so the whole cockpit moves as one, and each
 * renderBlock call nests and restores its own entry.
 */
package com.jalredex.iamgiant.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.jalredex.iamgiant.combat.MechaCombatUtil;
import com.jalredex.iamgiant.entity.AbstractMechaEntity;
import com.jalredex.iamgiant.entity.GenericMobMechaEntity;
import com.jalredex.iamgiant.entity.MechaPart;
import com.jalredex.iamgiant.entity.MechaVariant;
import com.jalredex.iamgiant.platform.definition.FrameArchetype;
import com.jalredex.iamgiant.platform.definition.MechaDefinition;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class CockpitDepthRenderer {
    /**
     * Both early returns happen before any pose entry is opened, so the entries opened later are
     * always closed in the same call.
     */
    public static void render(RenderHandEvent event, AbstractMechaEntity mecha) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        CockpitDisplayMode mode = MechaClientState.cockpitDisplayMode();
        if (mode == CockpitDisplayMode.OFF) {
            return;
        }
        // Defaults for mechas without a definition: near 0.68 and far 1.42 in front of the eye, a
        // "minecraft:redstone" core, biped layout and stability 0.75.
        double near = 0.68D;
        double far = 1.42D;
        ResourceLocation coreId = new ResourceLocation("minecraft", "redstone");
        FrameArchetype archetype = FrameArchetype.BIPED_HUMANOID;
        float stability = 0.75F;
        if (mecha instanceof GenericMobMechaEntity generic) {
            MechaDefinition definition = generic.definition();
            MechaDefinition.Cockpit config = definition.cockpit();
            near = Mth.m_14008_(config.nearDepth(), 0.52D, 1.15D);
            // far gets near + 0.35 as its lower limit, so the frame layer stays at least that far
            // behind the console layer whatever the definition says.
            far = Mth.m_14008_(config.farDepth(), near + 0.35D, 2.15D);
            coreId = config.coreItem();
            archetype = definition.frameArchetype();
            stability = (float) Mth.m_14008_(config.cameraStability(), 0.0D, 1.0D);
        }
        // widen is (fov - 70) / 40: FOV 70 gives 0, and FOV 90 gives 0.5, which adds 0.065 to near
        // and 0.10 to far and multiplies width by 1.08 (1 + 0.5 * 0.16); a narrow FOV gives a
        // negative value that pulls the depths in but, through Math.max, never narrows width.
        int fov = mc.f_91066_.m_231837_().m_231551_();
        float widen = Mth.m_14036_((fov - 70.0F) / 40.0F, -0.65F, 1.0F);
        near = Mth.m_14008_(near + widen * 0.13D, 0.50D, 1.30D);
        far = Mth.m_14008_(far + widen * 0.20D, near + 0.38D, 2.40D);
        // width only spreads the side pillars and top trim; the consoles cap it at 1.12 further
        // down.
        float width = switch (archetype) {
            case SMALL_AVIAN -> 0.84F;
            case QUADRUPED_HEAVY -> 1.18F;
            case ARTHROPOD -> 1.28F;
            case AQUATIC -> 1.12F;
            case HOVERING -> 1.08F;
            case AMORPHOUS -> 1.04F;
            case COLOSSAL_BOSS -> 1.34F;
            default -> 1.0F;
        };
        width *= 1.0F + Math.max(0.0F, widen) * 0.16F;
        float eyeOffset = switch (archetype) {
            case SMALL_AVIAN -> 0.035F;
            case QUADRUPED_HEAVY -> -0.085F;
            case ARTHROPOD -> -0.055F;
            case AQUATIC -> -0.020F;
            case HOVERING -> 0.025F;
            case COLOSSAL_BOSS -> -0.110F;
            default -> 0.0F;
        };
        PoseStack pose = event.getPoseStack();
        MultiBufferSource buffers = event.getMultiBufferSource();
        int light = event.getPackedLight();
        float partial = event.getPartialTick();
        // sensorScale turns stability into a motion factor: stability 0 keeps all motion, 1 leaves
        // 0.18, and the default 0.75 leaves 0.385, which damps both sway and bob.
        float speed = (float) Math.min(1.0D, mecha.m_20184_().m_165924_() * 1.6D);
        float sensorScale = 1.0F - stability * 0.82F;
        // Sway takes the velocity component along MechaCombatUtil.rightVector, scales it by 2.4
        // and sensorScale, and limits it to ±2.5 degrees before it is applied negated to the whole
        // cockpit.
        float sway = (float) Mth.m_14008_(mecha.m_20184_().m_82526_(MechaCombatUtil.rightVector(mecha)) * 2.4D * sensorScale, -2.5D, 2.5D);
        // Bob oscillates with tick count plus partial tick; at speed 1 and default stability its
        // amplitude is about 0.012 * 1.3 * 0.385 ≈ 0.006.
        float bob = Mth.m_14031_((mecha.f_19797_ + partial) * 0.22F) * 0.012F * (0.3F + speed) * sensorScale;

        pose.m_85836_();
        // The outer entry lowers the cockpit by 0.08 plus the archetype's eyeOffset; it stays open
        // until the end of the method.
        pose.m_85837_(0.0D, bob - 0.08D + eyeOffset, 0.0D);
        pose.m_252781_(Axis.f_252403_.m_252977_(-sway));

        BlockState frame = frameBlock(mecha).m_49966_();
        BlockState trim = trimBlock(mecha).m_49966_();

        // FRAME and FULL both draw the far pillars and trim, while the consoles below are drawn in
        // every mode except OFF.
        if (mode == CockpitDisplayMode.FRAME || mode == CockpitDisplayMode.FULL) {
            float sideX = 0.92F * width;
            renderBlock(pose, buffers, frame, light, -sideX, -0.02F, (float) -far, 0.10F, 0.88F, 0.12F, 0.0F, 0.0F, 0.0F);
            renderBlock(pose, buffers, frame, light, sideX, -0.02F, (float) -far, 0.10F, 0.88F, 0.12F, 0.0F, 0.0F, 0.0F);
            renderBlock(pose, buffers, trim, light, 0.0F, 0.62F, (float) -far, sideX * 1.08F, 0.07F, 0.10F, 0.0F, 0.0F, 0.0F);
        }
        if (mode == CockpitDisplayMode.FULL) {
            renderBlock(pose, buffers, Blocks.f_50208_.m_49966_(), light, 0.0F, 0.05F, (float) (-far - 0.03D), 0.76F * width, 0.47F, 0.025F, 0.0F, 0.0F, 0.0F);
        }

        float tilt = 13.0F;
        float shake = speed * 0.025F;
        // Capping width at 1.12 keeps a COLOSSAL_BOSS console at 0.68 * 1.12 ≈ 0.76 while its
        // pillars spread to 0.92 * 1.34 ≈ 1.23.
        float consoleSideX = 0.68F * Math.min(width, 1.12F);
        renderBlock(pose, buffers, frame, light, -consoleSideX, -0.64F - shake, (float) -near, 0.42F, 0.15F, 0.24F, -tilt, -3.0F, 0.0F);
        renderBlock(pose, buffers, frame, light, consoleSideX, -0.64F - shake, (float) -near, 0.42F, 0.15F, 0.24F, -tilt, 3.0F, 0.0F);
        // Trim strips sit slightly above and 0.025 nearer than the console bodies, with the same
        // tilt and yaw, so they read as a surface on top.
        renderBlock(pose, buffers, trim, light, -consoleSideX, -0.585F - shake, (float) (-near + 0.025D), 0.28F, 0.025F, 0.16F, -tilt, -3.0F, 0.0F);
        renderBlock(pose, buffers, trim, light, consoleSideX, -0.585F - shake, (float) (-near + 0.025D), 0.28F, 0.025F, 0.16F, -tilt, 3.0F, 0.0F);

        int headDamage = mecha.getPartDamageStage(MechaPart.HEAD);
        int torsoDamage = mecha.getPartDamageStage(MechaPart.TORSO);
        // Torso stage 1 lights the warnings in the trim block and stage 2 or more switches to
        // another block; both use LightTexture.f_173040_ instead of the event's light.
        if (torsoDamage >= 1) {
            BlockState warning = torsoDamage >= 2 ? Blocks.f_50330_.m_49966_() : trim;
            renderBlock(pose, buffers, warning, LightTexture.f_173040_, -consoleSideX, -0.31F, (float) (-near + 0.02D), 0.09F, 0.055F, 0.04F, -17.0F, 0.0F, 0.0F);
            renderBlock(pose, buffers, warning, LightTexture.f_173040_, consoleSideX, -0.31F, (float) (-near + 0.02D), 0.09F, 0.055F, 0.04F, -17.0F, 0.0F, 0.0F);
        }
        // (tick / 4) & 1 alternates every four ticks: ticks 0–3 draw the head lights, 4–7 skip
        // them, and so on.
        if (headDamage >= 2 && ((mecha.f_19797_ / 4) & 1) == 0) {
            renderBlock(pose, buffers, Blocks.f_50261_.m_49966_(), LightTexture.f_173040_, -consoleSideX, -0.52F, (float) (-near + 0.04D), 0.07F, 0.05F, 0.04F, 0.0F, 0.0F, 0.0F);
            renderBlock(pose, buffers, Blocks.f_50261_.m_49966_(), LightTexture.f_173040_, consoleSideX, -0.52F, (float) (-near + 0.04D), 0.07F, 0.05F, 0.04F, 0.0F, 0.0F, 0.0F);
        }

        Item coreItem = ForgeRegistries.ITEMS.getValue(coreId);
        // A core id that is missing from the registry or resolves to Items.f_41852_ falls back to
        // a fixed item, so an item is always drawn.
        if (coreItem == null || coreItem == Items.f_41852_) {
            coreItem = Items.f_42451_;
        }
        pose.m_85836_();
        // The core has its own nested entry 0.18 beyond the consoles, bobs 1.5 times as much as
        // the cockpit and turns 2.2 degrees per tick.
        pose.m_85837_(0.0D, -0.28D + bob * 1.5F, -near - 0.18D);
        pose.m_252781_(Axis.f_252436_.m_252977_((mecha.f_19797_ + partial) * 2.2F));
        // Math.max(1, ...) avoids dividing by zero when max energy is 0; the scale runs from 0.21
        // when empty to 0.255 when full.
        float energy = (float) mecha.getEnergy() / Math.max(1, mecha.getMaxEnergy());
        float coreScale = 0.21F + energy * 0.045F;
        pose.m_85841_(coreScale, coreScale, coreScale);
        mc.m_91291_().m_269128_(new ItemStack(coreItem), ItemDisplayContext.FIXED, LightTexture.f_173040_, OverlayTexture.f_118083_, pose, buffers, mc.f_91073_, mecha.m_19879_());
        pose.m_85849_();

        // Closes the outer entry opened before the frame pieces.
        pose.m_85849_();
    }

    /**
     * Looks up the definition's cockpitFrame block and falls back when it is absent or
     * Blocks.f_50016_; mechas without a definition choose by whether their variant is SNOW.
     */
    private static Block frameBlock(AbstractMechaEntity mecha) {
        if (mecha instanceof GenericMobMechaEntity generic) {
            var block = ForgeRegistries.BLOCKS.getValue(generic.definition().visual().cockpitFrame());
            return block == null || block == Blocks.f_50016_ ? Blocks.f_50075_ : block;
        }
        return mecha.getVariant() == MechaVariant.SNOW ? Blocks.f_50354_ : Blocks.f_50075_;
    }

    /**
     * Same lookup and fallback rule as frameBlock, using cockpitTrim and its own fallback blocks.
     */
    private static Block trimBlock(AbstractMechaEntity mecha) {
        if (mecha instanceof GenericMobMechaEntity generic) {
            var block = ForgeRegistries.BLOCKS.getValue(generic.definition().visual().cockpitTrim());
            return block == null || block == Blocks.f_50016_ ? Blocks.f_152559_ : block;
        }
        return mecha.getVariant() == MechaVariant.SNOW ? Blocks.f_50568_ : Blocks.f_50330_;
    }

    /**
     * Sizes are full extents: after translating, rotating by rx, ry, rz in that order (each
     * skipped at 0) and scaling, the shift by -0.5 centres the unit block model on (x, y, z)
     * instead of placing its corner there.
     */
    private static void renderBlock(PoseStack pose, MultiBufferSource buffers, BlockState state, int light, float x, float y, float z, float sx, float sy, float sz, float rx, float ry, float rz) {
        BlockRenderDispatcher dispatcher = Minecraft.m_91087_().m_91289_();
        pose.m_85836_();
        pose.m_252880_(x, y, z);
        if (rx != 0.0F) pose.m_252781_(Axis.f_252529_.m_252977_(rx));
        if (ry != 0.0F) pose.m_252781_(Axis.f_252436_.m_252977_(ry));
        if (rz != 0.0F) pose.m_252781_(Axis.f_252403_.m_252977_(rz));
        pose.m_85841_(sx, sy, sz);
        pose.m_85837_(-0.5D, -0.5D, -0.5D);
        dispatcher.m_110912_(state, pose, buffers, light, OverlayTexture.f_118083_);
        pose.m_85849_();
    }

    private CockpitDepthRenderer() {
    }
}
