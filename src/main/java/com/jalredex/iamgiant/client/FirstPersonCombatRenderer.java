/*
 * Draws animated block-built arms, shields or emitters in first person while the mecha is using a
 * skill. Skill timing is read into a Presentation, from the platform skill definition for a
 * GenericMobMechaEntity or from the active MechaSkill otherwise, and nothing is drawn when neither
 * gives one. The tick, commit tick and duration become the phase values wind, release, recoil,
 * recovery and charge, then the normalized shape picks one of four pose routines, each placing
 * three or four scaled blocks in the mecha's primary and accent materials. Slot 8 marks an
 * ultimate, which enlarges and exaggerates the pieces.
 */
package com.jalredex.iamgiant.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.jalredex.iamgiant.combat.MechaAdvancedVfx;
import com.jalredex.iamgiant.entity.AbstractMechaEntity;
import com.jalredex.iamgiant.entity.GenericMobMechaEntity;
import com.jalredex.iamgiant.entity.MechaSkill;
import com.jalredex.iamgiant.entity.MechaVariant;
import com.jalredex.iamgiant.platform.definition.SkillDefinition;
import com.jalredex.iamgiant.platform.definition.SkillDefinitionManager;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class FirstPersonCombatRenderer {
    public static void render(RenderHandEvent event, AbstractMechaEntity mecha) {
        Presentation presentation = presentation(mecha);
        if (presentation == null) return;
        PoseStack pose = event.getPoseStack();
        MultiBufferSource buffers = event.getMultiBufferSource();
        int light = event.getPackedLight();
        Block primary = primary(mecha);
        Block accent = accent(mecha);
        // Phases, for commit 10 and duration 30: wind rises to 1 over the first 10 ticks (tick 5
        // gives 0.5); release climbs over the 9 ticks after commit (tick 14 gives 4/9); recoil is
        // zero before commit and already nonzero at the commit tick itself, because release is 0
        // there while the recoil test only excludes ticks before commit.
        float wind = presentation.tick < presentation.commit
                ? Mth.m_14036_(presentation.tick / (float) Math.max(1, presentation.commit), 0.0F, 1.0F)
                : 1.0F;
        float release = presentation.tick <= presentation.commit
                ? 0.0F
                : Mth.m_14036_((presentation.tick - presentation.commit) / 9.0F, 0.0F, 1.0F);
        float recoil = presentation.tick < presentation.commit
                ? 0.0F
                : Mth.m_14031_((1.0F - release) * Mth.f_144830_)
                * (presentation.ultimate ? 0.28F : 0.16F);
        // Recovery starts 5 ticks after commit and spreads over the rest of the duration but over
        // at least 6 ticks: with the example numbers the divisor is 15, so tick 15 gives 0 and
        // tick 30 gives 1.
        float recovery = Mth.m_14036_(
                (presentation.tick - presentation.commit - 5.0F) / Math.max(6.0F, presentation.duration - presentation.commit - 5.0F),
                0.0F,
                1.0F
        );
        // Charge follows wind until commit, then drains at 1.8 times release's rate, reaching 0
        // five ticks after commit (9 / 1.8).
        float charge = presentation.tick < presentation.commit ? wind : Math.max(0.0F, 1.0F - release * 1.8F);

        pose.m_85836_();
        // One shared entry lowers every routine by 0.04 and is closed after the switch.
        pose.m_85837_(0.0D, -0.04D, 0.0D);
        switch (normalize(presentation.shape)) {
            case "melee", "charge" -> renderMelee(pose, buffers, light, primary, accent, wind, recoil, recovery, presentation.ultimate);
            case "shield", "field" -> renderShield(pose, buffers, light, primary, accent, wind, recoil, recovery, presentation.ultimate);
            case "summon" -> renderSummon(pose, buffers, light, primary, accent, wind, recoil, recovery, presentation.ultimate);
            // "projectile" and any unrecognized shape fall through to the cannon pose.
            default -> renderCannon(pose, buffers, light, primary, accent, wind, recoil, recovery, charge, presentation.ultimate);
        }
        pose.m_85849_();
    }

    /**
     * Two barrels at ±spread move back with recoil, forward 0.12 with wind and back 0.06 with
     * recovery; their pitch goes from -8 to -19 degrees at full wind and gains 8 back with
     * recovery, while the muzzle blocks 0.48 further out grow by up to 0.08 with charge.
     */
    private static void renderCannon(PoseStack pose, MultiBufferSource buffers, int light, Block primary, Block accent,
            float wind, float recoil, float recovery, float charge, boolean ultimate) {
        float spread = ultimate ? 0.72F : 0.58F;
        float z = -0.92F + recoil - wind * 0.12F + recovery * 0.06F;
        float rx = -8.0F - wind * 11.0F + recovery * 8.0F;
        renderBlock(pose, buffers, primary.m_49966_(), light, -spread, -0.45F, z, ultimate ? 0.42F : 0.32F, 0.28F, 0.86F, rx, 4.0F, -3.0F);
        renderBlock(pose, buffers, primary.m_49966_(), light, spread, -0.45F, z, ultimate ? 0.42F : 0.32F, 0.28F, 0.86F, rx, -4.0F, 3.0F);
        renderBlock(pose, buffers, accent.m_49966_(), LightTexture.f_173040_, -spread, -0.43F, z - 0.48F, 0.15F + charge * 0.08F, 0.15F + charge * 0.08F, 0.20F, rx, 0.0F, 0.0F);
        renderBlock(pose, buffers, accent.m_49966_(), LightTexture.f_173040_, spread, -0.43F, z - 0.48F, 0.15F + charge * 0.08F, 0.15F + charge * 0.08F, 0.20F, rx, 0.0F, 0.0F);
    }

    /**
     * Both fists move inward by up to 0.18 and pitch by up to 24 more degrees as crossing grows
     * with wind; lunge pushes them and the accent forward, recovery pulls back up to 0.22, and
     * only the fists take recoil.
     */
    private static void renderMelee(PoseStack pose, MultiBufferSource buffers, int light, Block primary, Block accent,
            float wind, float recoil, float recovery, boolean ultimate) {
        float crossing = Mth.m_14031_(wind * Mth.f_144831_);
        float lunge = wind * (ultimate ? 0.62F : 0.42F) - recovery * 0.22F;
        renderBlock(pose, buffers, primary.m_49966_(), light, -0.50F + crossing * 0.18F, -0.48F, -0.72F - lunge + recoil, 0.42F, 0.38F, 0.78F, -18.0F - crossing * 24.0F, 10.0F, -14.0F);
        renderBlock(pose, buffers, primary.m_49966_(), light, 0.50F - crossing * 0.18F, -0.48F, -0.72F - lunge + recoil, 0.42F, 0.38F, 0.78F, -18.0F - crossing * 24.0F, -10.0F, 14.0F);
        renderBlock(pose, buffers, accent.m_49966_(), LightTexture.f_173040_, 0.0F, -0.43F, -1.12F - lunge, ultimate ? 0.32F : 0.20F, ultimate ? 0.32F : 0.20F, ultimate ? 0.48F : 0.30F, -35.0F, 0.0F, 0.0F);
    }

    /**
     * Recovery shrinks raise by up to 65%, which narrows the plates' spread from the centre, their
     * ±16-degree yaw and the accent's growth together.
     */
    private static void renderShield(PoseStack pose, MultiBufferSource buffers, int light, Block primary, Block accent,
            float wind, float recoil, float recovery, boolean ultimate) {
        float raise = Mth.m_14031_(wind * Mth.f_144831_) * (1.0F - recovery * 0.65F);
        float side = 0.24F + raise * (ultimate ? 0.42F : 0.28F);
        float z = -0.82F - raise * 0.18F + recoil;
        renderBlock(pose, buffers, primary.m_49966_(), light, -side, -0.28F, z, ultimate ? 0.62F : 0.46F, ultimate ? 0.78F : 0.58F, 0.12F, 0.0F, -raise * 16.0F, 0.0F);
        renderBlock(pose, buffers, primary.m_49966_(), light, side, -0.28F, z, ultimate ? 0.62F : 0.46F, ultimate ? 0.78F : 0.58F, 0.12F, 0.0F, raise * 16.0F, 0.0F);
        renderBlock(pose, buffers, accent.m_49966_(), LightTexture.f_173040_, 0.0F, -0.28F, z - 0.05F, 0.12F + raise * 0.18F, 0.12F + raise * 0.18F, 0.05F, 0.0F, 0.0F, 0.0F);
    }

    /**
     * The hands move only with recoil; the orb rises with wind, sinks with recovery and turns up
     * to 80 degrees (140 for an ultimate) about two axes at once, at a fixed depth.
     */
    private static void renderSummon(PoseStack pose, MultiBufferSource buffers, int light, Block primary, Block accent,
            float wind, float recoil, float recovery, boolean ultimate) {
        float rise = wind * (ultimate ? 0.34F : 0.22F) - recovery * 0.18F;
        float spin = wind * (ultimate ? 140.0F : 80.0F);
        renderBlock(pose, buffers, primary.m_49966_(), light, -0.52F, -0.52F, -0.74F + recoil, 0.38F, 0.30F, 0.60F, -12.0F, 8.0F, -4.0F);
        renderBlock(pose, buffers, primary.m_49966_(), light, 0.52F, -0.52F, -0.74F + recoil, 0.38F, 0.30F, 0.60F, -12.0F, -8.0F, 4.0F);
        renderBlock(pose, buffers, accent.m_49966_(), LightTexture.f_173040_, 0.0F, -0.28F + rise, -1.04F, ultimate ? 0.36F : 0.25F, ultimate ? 0.36F : 0.25F, ultimate ? 0.36F : 0.25F, spin, spin, 0.0F);
    }

    /**
     * A definition-backed mecha parses platformSkillId and returns null when the id is unparsable
     * or the manager has no skill for it; other mechas use the active MechaSkill and take the
     * commit tick from MechaAdvancedVfx.presentationCommitTick.
     */
    private static Presentation presentation(AbstractMechaEntity e) {
        if (e instanceof GenericMobMechaEntity generic) {
            ResourceLocation id = ResourceLocation.m_135820_(generic.platformSkillId());
            SkillDefinition skill = id == null ? null : SkillDefinitionManager.INSTANCE.get(id, true);
            return skill == null ? null : new Presentation(generic.platformSkillTick(), skill.durationTicks(), skill.commitTick(), MechaAdvancedVfx.shapeForSkill(skill), generic.platformSkillSlot() == 8);
        }
        MechaSkill skill = e.getActiveSkill();
        return skill == null ? null : new Presentation(e.getSkillTick(), skill.durationTicks(), MechaAdvancedVfx.presentationCommitTick(skill), MechaAdvancedVfx.legacyShape(skill), skill.slot() == 8);
    }

    /**
     * The definition's primaryMaterial is used unless it is absent or Blocks.f_50016_; otherwise
     * the block is chosen by whether the variant is SNOW.
     */
    private static Block primary(AbstractMechaEntity e) {
        if (e instanceof GenericMobMechaEntity generic) {
            var b = ForgeRegistries.BLOCKS.getValue(generic.definition().visual().primaryMaterial());
            if (b != null && b != Blocks.f_50016_) return b;
        }
        return e.getVariant() == MechaVariant.SNOW ? Blocks.f_50354_ : Blocks.f_50075_;
    }

    /**
     * Same rule as primary, applied to accentMaterial with its own fallback blocks.
     */
    private static Block accent(AbstractMechaEntity e) {
        if (e instanceof GenericMobMechaEntity generic) {
            var b = ForgeRegistries.BLOCKS.getValue(generic.definition().visual().accentMaterial());
            if (b != null && b != Blocks.f_50016_) return b;
        }
        return e.getVariant() == MechaVariant.SNOW ? Blocks.f_50568_ : Blocks.f_50330_;
    }

    /**
     * Checks run in order, so a shape naming both melee and shield becomes melee; within a pair
     * "charge" beats "melee" and "field" beats "shield", and null is treated as "projectile".
     */
    private static String normalize(String shape) {
        String s = shape == null ? "projectile" : shape.toLowerCase(Locale.ROOT);
        if (s.contains("melee") || s.contains("charge")) return s.contains("charge") ? "charge" : "melee";
        if (s.contains("shield") || s.contains("field")) return s.contains("field") ? "field" : "shield";
        if (s.contains("summon")) return "summon";
        return "projectile";
    }

    /**
     * tick, duration and commit are in ticks; ultimate is true only for slot 8.
     */
    private record Presentation(int tick, int duration, int commit, String shape, boolean ultimate) {
    }

    /**
     * Same placement rule as the cockpit's block drawing: sizes are full extents, rotations apply
     * in rx, ry, rz order and are skipped at 0, and the -0.5 shift after scaling centres the block
     * on (x, y, z).
     */
    private static void renderBlock(PoseStack pose, MultiBufferSource buffers, BlockState state, int light,
            float x, float y, float z, float sx, float sy, float sz, float rx, float ry, float rz) {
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

    private FirstPersonCombatRenderer() {
    }
}
