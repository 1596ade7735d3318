/*
 * Draws mecha entities from runtime bone models. It picks a model by id, with two fallbacks, and
 * chooses one named animation clip and its time from entity state. It then walks the bone tree
 * from the roots, combining rest and animated transforms for each bone and drawing each bone's
 * cubes before its children. The model is scaled so its height matches the entity's height and its
 * base sits on the entity's position. Each cube is hidden, given a damage material or lit fully,
 * based on the part inferred from its name and that part's damage and detachment state. Flags in
 * the definition's raw JSON can add a yaw offset and flip the sign of z rotations.
 */
package com.jalredex.iamgiant.client.render.runtime;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.jalredex.iamgiant.IAmGiantAndProudMod;
import com.jalredex.iamgiant.client.camera.MechaViewRenderContext;
import com.jalredex.iamgiant.entity.AbstractMechaEntity;
import com.jalredex.iamgiant.entity.GenericMobMechaEntity;
import com.jalredex.iamgiant.entity.MechaPart;
import com.jalredex.iamgiant.platform.definition.SkillDefinition;
import com.jalredex.iamgiant.platform.definition.SkillDefinitionManager;
import com.jalredex.iamgiant.platform.model.DataDrivenMechaState;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

public class DataDrivenMechaRenderer<T extends AbstractMechaEntity> extends EntityRenderer<T> {
    /**
     * Static and concurrent, so it is shared by every renderer instance; since nothing removes
     * entries, each missing model id is logged once for as long as the class is loaded.
     */
    private static final Set<ResourceLocation> REPORTED_MISSING_MODELS = ConcurrentHashMap.newKeySet();
    private final BlockRenderDispatcher blockRenderer;
    private final ResourceLocation fallbackModel;

    public DataDrivenMechaRenderer(EntityRendererProvider.Context context, ResourceLocation fallbackModel) {
        super(context);
        this.blockRenderer = context.m_234597_();
        this.fallbackModel = fallbackModel;
        this.f_114477_ = 8.0F;
        this.f_114478_ = 0.75F;
    }

    @Override
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack stack, MultiBufferSource buffers,
                        int light) {
        if (MechaViewRenderContext.shouldHideExterior(entity)) return;
        ResourceLocation modelId = resolveModelId(entity);
        RuntimeMechaModel model = RuntimeMechaModelManager.INSTANCE.get(modelId);
        if (model == null) {
            // add returns true only the first time an id is seen, so repeated frames do not flood
            // the log.
            if (REPORTED_MISSING_MODELS.add(modelId)) {
                IAmGiantAndProudMod.LOGGER.error(
                        "Missing BBMODEL-derived runtime model {} for entity {}. Rendering explicit error frame.",
                        modelId, entity.m_20148_());
            }
            // Fallback order is error_mecha, then the constructor's fallbackModel; if neither is
            // loaded, only the base class call runs and no model is drawn.
            model = RuntimeMechaModelManager.INSTANCE.get(new ResourceLocation("iamgiantandproud",
                    "error_mecha"));
        }
        if (model == null) {
            model = RuntimeMechaModelManager.INSTANCE.get(fallbackModel);
        }
        if (model == null) {
            super.m_7392_(entity, yaw, partialTick, stack, buffers, light);
            return;
        }
        AnimationState animation = selectAnimation(entity, partialTick, model);
        RuntimeMechaModel.Bounds bounds = model.bounds();
        // Example: an entity whose m_20206_ is 10 gives a visual height of 9.85, and a model 32
        // units tall then gets scale 9.85 / 32 ≈ 0.308. The 0.01 and 1.0 floors keep a flat model
        // or a tiny entity from giving an infinite or near-zero scale.
        float sourceHeight = Math.max(0.01F, bounds.size().y);
        float visualHeight = Math.max(1.0F, entity.m_20206_() * 0.985F);
        float modelScale = visualHeight / sourceHeight;
        stack.m_85836_();
        stack.m_85837_(0.0, 0.02, 0.0);
        float yawOffset = 0.0F;
        // render_yaw_offset_degrees from the definition's raw JSON is added to the negated
        // m_146908_ angle; when the key is absent, the offset stays 0.
        if (entity instanceof GenericMobMechaEntity generic
                && generic.definition().raw().has("render_yaw_offset_degrees")) {
            yawOffset = generic.definition().raw().get("render_yaw_offset_degrees").getAsFloat();
        }
        stack.m_252781_(Axis.f_252436_.m_252977_(-entity.m_146908_() + yawOffset));
        applyMovementOrientation(entity, stack);
        stack.m_85841_(modelScale, modelScale, modelScale);
        // This comes after the scale, so it is in model units: it moves the bounds' horizontal
        // centre and lowest point to the origin, so the model stands centred on the entity.
        stack.m_252880_(-bounds.center().x, -bounds.minimum().y, -bounds.center().z);
        for (RuntimeMechaModel.Bone root : model.roots()) {
            renderBone(model, root, animation, stack, buffers, light, entity);
        }
        stack.m_85849_();
        // Runs after the model's transforms are closed, so the base class sees the stack as it was
        // passed in.
        super.m_7392_(entity, yaw, partialTick, stack, buffers, light);
    }

    // Tilts an attached wall crawler onto the surface given by its movement telemetry normal.
    private void applyMovementOrientation(T entity, PoseStack stack) {
        if (!(entity instanceof GenericMobMechaEntity generic)) return;
        if (!"wall_crawler".equals(generic.movementProfileId().m_135815_())
                || !generic.movementFlag("Attached")) return;
        double nx = generic.movementTelemetryDouble("NormalX");
        double ny = generic.movementTelemetryDouble("NormalY");
        double nz = generic.movementTelemetryDouble("NormalZ");
        // A normal pointing mostly down (y below -0.5) means a ceiling, so the model is flipped
        // 180 about the axis used for z rotations, and the yaw-relative tilt is skipped.
        if (ny < -0.5) {
            stack.m_252781_(Axis.f_252403_.m_252977_(180.0F));
            return;
        }
        double yaw = Math.toRadians(entity.m_146908_());
        // Rotates the normal's horizontal part into the entity's frame. Example: angle 0 and
        // normal (1,0,0) give localX 1 and localZ 0, so the model turns -90 about the z axis. At
        // angle 90, localX is about 0 and localZ is -1, so it turns -90 about the x axis. A floor
        // normal (0,1,0) makes both near zero, so no tilt is applied.
        double localX = nx * Math.cos(yaw) + nz * Math.sin(yaw);
        double localZ = -nx * Math.sin(yaw) + nz * Math.cos(yaw);
        if (Math.abs(localX) > Math.abs(localZ)) {
            stack.m_252781_(Axis.f_252403_.m_252977_(localX > 0.0 ? -90.0F : 90.0F));
        } else if (Math.abs(localZ) > 0.25) {
            stack.m_252781_(Axis.f_252529_.m_252977_(localZ > 0.0 ? 90.0F : -90.0F));
        }
    }

    private ResourceLocation resolveModelId(T entity) {
        // Generic mob mechas name their model in their definition. Others append _mecha to the
        // definition id's path, so ns:walker becomes ns:walker_mecha, and a null id uses
        // fallbackModel.
        if (entity instanceof GenericMobMechaEntity generic) {
            return generic.definition().runtimeModel();
        }
        ResourceLocation definitionId = entity.getMechaDefinitionId();
        return definitionId == null
                ? fallbackModel
                : new ResourceLocation(definitionId.m_135827_(), definitionId.m_135815_() + "_mecha");
    }

    private void renderBone(RuntimeMechaModel model, RuntimeMechaModel.Bone bone, AnimationState animation,
                            PoseStack stack, MultiBufferSource buffers, int light, T entity) {
        // Returning before the push skips this bone's cubes and its whole subtree.
        if (!bone.visible()) return;
        RuntimeMechaModel.BoneTransform animated = model.sample(animation.name, bone.id(), animation.seconds);
        Vector3f origin = bone.origin();
        // The animated rotation is added to a copy of the rest rotation, so the model's stored
        // vector is never changed.
        Vector3f rotation = new Vector3f(bone.rotation()).add(animated.rotation());
        // Read for each bone from the raw JSON; an absent key means no inversion.
        boolean invertZ = entity instanceof GenericMobMechaEntity generic
                && generic.definition().raw().has("invert_model_z_rotation")
                && generic.definition().raw().get("invert_model_z_rotation").getAsBoolean();
        if (invertZ) {
            rotation.z = -rotation.z;
        }
        Vector3f layeredPosition = new Vector3f(animated.position());
        float thrustLayer = entity.getAirThrustVisual();
        // Air thrust adds procedural motion on top of the clip, keyed on substrings of the bone
        // name. With thrust 1 and a phase term of 0, a right wing gets +8 on z and a left wing -8,
        // plus 5 times Mth.m_14031_ of the phase. Thruster, tail and leg bones bob by 0.08 times
        // the phase term on y.
        if (thrustLayer > 0.0F) {
            String boneName = bone.name().toLowerCase(Locale.ROOT);
            // The phase advances with both the entity's f_19797_ counter and the clip time
            // converted to ticks, scaled by 0.55.
            float phase = (entity.f_19797_ + animation.seconds * 20.0F) * 0.55F;
            if (boneName.contains("wing")) {
                rotation.z += (boneName.contains("left") ? -1.0F : 1.0F)
                        * (8.0F + Mth.m_14031_(phase) * 5.0F) * thrustLayer;
            }
            if (boneName.contains("thruster") || boneName.contains("tail") || boneName.contains("leg")) {
                layeredPosition.y += Mth.m_14031_(phase * 0.7F) * 0.08F * thrustLayer;
            }
        }
        stack.m_85836_();
        // The order is: translate to the origin, add the animated offset, rotate in y, x, z order,
        // scale, then translate back. Rotation and scale therefore pivot about the bone origin,
        // while the offset moves the whole bone. Reordering these steps moves the pivot.
        stack.m_252880_(origin.x, origin.y, origin.z);
        stack.m_252880_(layeredPosition.x, layeredPosition.y, layeredPosition.z);
        if (rotation.y != 0.0F) stack.m_252781_(Axis.f_252436_.m_252977_(rotation.y));
        if (rotation.x != 0.0F) stack.m_252781_(Axis.f_252529_.m_252977_(rotation.x));
        if (rotation.z != 0.0F) stack.m_252781_(Axis.f_252403_.m_252977_(rotation.z));
        stack.m_85841_(animated.scale().x, animated.scale().y, animated.scale().z);
        stack.m_252880_(-origin.x, -origin.y, -origin.z);
        for (RuntimeMechaModel.Cube cube : model.cubes(bone.id())) {
            renderCube(cube, stack, buffers, light, entity);
        }
        // Children are drawn before this bone's closing m_85849_, so they inherit its full
        // transform.
        for (RuntimeMechaModel.Bone child : model.children(bone.id())) {
            renderBone(model, child, animation, stack, buffers, light, entity);
        }
        stack.m_85849_();
    }

    private void renderCube(RuntimeMechaModel.Cube cube, PoseStack stack, MultiBufferSource buffers, int light,
                            T entity) {
        if (!cube.visible()) return;
        MechaPart part = inferPart(cube.name());
        // A part's Detached_ entry in persistent data, e.g. Detached_LEFT_ARM above 0, hides all
        // of that part's cubes. Cubes with no inferred part are never hidden this way and use
        // damage stage 0.
        if (part != null && entity.getPersistentData()
                .m_128451_("Detached_" + part.name()) > 0) return;
        int damageStage = part == null ? 0 : entity.getPartDamageStage(part);
        // At stage 3 or higher, only structural cubes such as elbows, hips or core housings are
        // still drawn.
        if (damageStage >= 3 && !isStructural(cube.name())) return;
        Vector3f from = cube.from();
        Vector3f to = cube.to();
        // abs makes the order of from and to irrelevant, and the 0.01 floor keeps a degenerate
        // cube's scale above zero.
        float sx = Math.max(0.01F, Math.abs(to.x - from.x));
        float sy = Math.max(0.01F, Math.abs(to.y - from.y));
        float sz = Math.max(0.01F, Math.abs(to.z - from.z));
        float cx = (from.x + to.x) * 0.5F, cy = (from.y + to.y) * 0.5F, cz = (from.z + to.z) * 0.5F;
        String cubeName = cube.name().toLowerCase(Locale.ROOT);
        ResourceLocation overrideMaterial = null;
        // Stage 2 swaps the material of every non-core cube, using one block for torso and head
        // and another for all other parts or none. Stage 1 swaps only plate, shell and armor
        // cubes. Energy cores keep their material at every stage, and null leaves the cube's own
        // material.
        if (damageStage == 2 && !cubeName.contains("energy_core")) {
            overrideMaterial = ForgeRegistries.BLOCKS.getKey(part == MechaPart.TORSO
                            || part == MechaPart.HEAD ? Blocks.f_152595_ : Blocks.f_50730_);
        } else if (damageStage == 1 && !cubeName.contains("energy_core")
                && (cubeName.contains("plate") || cubeName.contains("shell")
                || cubeName.contains("armor"))) {
            overrideMaterial = ForgeRegistries.BLOCKS.getKey(Blocks.f_152502_);
        }
        // Emissive cubes and energy cores use the constant LightTexture.f_173040_ instead of the
        // light passed in.
        int renderLight = cube.light() > 0 || cubeName.contains("energy_core")
                ? LightTexture.f_173040_
                : light;
        Vector3f pivot = cube.origin();
        Vector3f rotation = cube.rotation();
        stack.m_85836_();
        // Rotates about the cube's pivot, then moves to the cube's centre and scales by its
        // extents, so the face renderer gets a transform sized to the cube around its centre.
        stack.m_252880_(pivot.x, pivot.y, pivot.z);
        boolean invertCubeZ = entity instanceof GenericMobMechaEntity generic
                && generic.definition().raw().has("invert_model_z_rotation")
                && generic.definition().raw().get("invert_model_z_rotation").getAsBoolean();
        if (rotation.y != 0.0F) stack.m_252781_(Axis.f_252436_.m_252977_(rotation.y));
        if (rotation.x != 0.0F) stack.m_252781_(Axis.f_252529_.m_252977_(rotation.x));
        if (rotation.z != 0.0F) stack.m_252781_(Axis.f_252403_.m_252977_(
                invertCubeZ ? -rotation.z : rotation.z));
        stack.m_252880_(cx - pivot.x, cy - pivot.y, cz - pivot.z);
        if (cubeName.contains("energy_core")) {
            // max(1, …) avoids dividing by zero when max energy is 0. Example: 50 of 100 energy
            // gives 0.82 + 0.09 = 0.91, with a 0.025 wobble driven by f_19797_; an empty core
            // shrinks to about 0.82.
            float energy = (float) entity.getEnergy() / Math.max(1, entity.getMaxEnergy());
            float pulse = 0.82F + energy * 0.18F
                    + (float) Math.sin(entity.f_19797_ * 0.18F) * 0.025F;
            stack.m_85841_(pulse, pulse, pulse);
        }
        stack.m_85841_(sx, sy, sz);
        RuntimeFaceCubeRenderer.render(stack, buffers, blockRenderer, cube, overrideMaterial,
                renderLight);
        stack.m_85849_();
    }

    // Maps a cube name to the mecha part whose damage and detachment state applies to it.
    private static MechaPart inferPart(String name) {
        String value = name.toLowerCase(Locale.ROOT);
        // Checks run in order and the first match wins. So leg_left_0 and leg_left_1 map to
        // LEFT_ARM, leg_left_2 maps to LEGS, and energy_core reaches TORSO through "core". Names
        // matching nothing return null.
        if (value.startsWith("leg_left_0") || value.startsWith("leg_left_1")
                || value.startsWith("left_arm") || value.startsWith("left_wing")
                || value.startsWith("left_ledger") || value.startsWith("dragging_left")
                || value.startsWith("front_left")) return MechaPart.LEFT_ARM;
        if (value.startsWith("leg_right_0") || value.startsWith("leg_right_1")
                || value.startsWith("right_arm") || value.startsWith("right_wing")
                || value.startsWith("right_forge") || value.startsWith("oversized_right")
                || value.startsWith("front_right")) return MechaPart.RIGHT_ARM;
        if (value.startsWith("leg_left_2") || value.startsWith("leg_left_3")
                || value.startsWith("leg_right_2") || value.startsWith("leg_right_3")
                || value.startsWith("left_leg") || value.startsWith("right_leg")
                || value.startsWith("rear_left") || value.startsWith("rear_right")
                || value.startsWith("left_reverse") || value.startsWith("right_reverse")
                || value.startsWith("left_hock") || value.startsWith("right_hock")
                || value.startsWith("left_talon") || value.startsWith("right_talon")
                || value.startsWith("buckled_left") || value.startsWith("stilted_right")
                || value.startsWith("left_pillar") || value.startsWith("right_pillar")
                || value.contains("foot") || value.contains("knee") || value.contains("hoof")) {
            return MechaPart.LEGS;
        }
        if (value.contains("head") || value.contains("sensor") || value.contains("nose")
                || value.contains("jaw") || value.contains("beak") || value.contains("horn")
                || value.contains("cockpit")) return MechaPart.HEAD;
        if (value.contains("torso") || value.contains("chassis") || value.contains("chest")
                || value.contains("core") || value.contains("pectoral") || value.contains("pelvis")
                || value.contains("skirt") || value.contains("backpack") || value.contains("vent")
                || value.contains("keel")) return MechaPart.TORSO;
        return null;
    }

    private static boolean isStructural(String name) {
        // Cubes whose names match any of these survive damage stage 3 and above.
        String value = name.toLowerCase(Locale.ROOT);
        return value.contains("elbow") || value.contains("knee") || value.contains("hock")
                || value.contains("hip") || value.contains("mount")
                || value.contains("neck_column") || value.contains("core_housing");
    }

    /**
     * Clips are tried in a fixed priority, and the first one the model has wins: deploy, recover,
     * platform skill, transform state, active skill, flight, land, jump or fall, walk, then idle.
     * Times are ticks plus partialTick divided by 20, in seconds.
     */
    private AnimationState selectAnimation(T entity, float partialTick, RuntimeMechaModel model) {
        // Deploy counts down from 80: 80 remaining gives 0 s and 20 remaining gives 3 s, so the
        // clip plays forward as the counter falls. Recover uses the same scheme from 60, and land
        // from 20.
        if (entity.getDeployTicks() > 0 && model.hasAnimation("deploy")) {
            return new AnimationState("deploy",
                    (80 - entity.getDeployTicks() + partialTick) / 20.0F);
        }
        if (entity.getRecoveryTicks() > 0 && model.hasAnimation("recover")) {
            return new AnimationState("recover",
                    (60 - entity.getRecoveryTicks() + partialTick) / 20.0F);
        }
        if (entity instanceof DataDrivenMechaState platform
                && !platform.platformSkillId().isBlank()) {
            // A skill id that fails to parse or has no definition falls back to the id's path, so
            // ns:slam tries the clip slam; an unparsable id is tried whole.
            ResourceLocation skillId = ResourceLocation.m_135820_(platform.platformSkillId());
            SkillDefinition definition = skillId == null ? null
                    : SkillDefinitionManager.INSTANCE.get(skillId, true);
            String animation = definition == null ? path(platform.platformSkillId())
                    : definition.animation();
            if (model.hasAnimation(animation)) {
                return new AnimationState(animation,
                        (platform.platformSkillTick() + partialTick) / 20.0F);
            }
        }
        if (entity instanceof DataDrivenMechaState platform
                && !platform.platformTransformState().isBlank()
                && model.hasAnimation(platform.platformTransformState())) {
            return new AnimationState(platform.platformTransformState(),
                    (platform.platformTransformTicks() + partialTick) / 20.0F);
        }
        if (entity.getActiveSkill() != null && model.hasAnimation(entity.getActiveSkill().id())) {
            return new AnimationState(entity.getActiveSkill().id(),
                    (entity.getSkillTick() + partialTick) / 20.0F);
        }
        // && binds tighter than ||, so hover and free_flight always count as flight, while aquatic
        // counts only when m_20072_ is true.
        boolean profileFlight = entity instanceof GenericMobMechaEntity generic
                && (generic.movementProfileId().m_135815_().equals("hover")
                || generic.movementProfileId().m_135815_().equals("free_flight")
                || generic.movementProfileId().m_135815_().equals("aquatic")
                && generic.m_20072_());
        if ((entity.getAirThrustVisual() > 0.01F || profileFlight) && model.hasAnimation("flight")) {
            return new AnimationState("flight", (entity.f_19797_ + partialTick) / 20.0F);
        }
        if (entity.getLandingTicks() > 0 && model.hasAnimation("land")) {
            return new AnimationState("land", (20 - entity.getLandingTicks() + partialTick) / 20.0F);
        }
        // Vertical velocity above 0 picks jump, otherwise fall. Only the chosen clip is checked,
        // so a model that has jump but no fall falls through to walk or idle while descending.
        if (!entity.m_20096_() && model.hasAnimation(entity.m_20184_().f_82480_ > 0.0 ? "jump"
                : "fall")) {
            return new AnimationState(entity.m_20184_().f_82480_ > 0.0 ? "jump" : "fall",
                    (entity.f_19797_ + partialTick) / 20.0F);
        }
        if (entity.m_20184_().m_165925_() > 0.004 && model.hasAnimation("walk")) {
            return new AnimationState("walk", (entity.f_19797_ + partialTick) / 20.0F);
        }
        // With no idle clip the name is empty, and that empty name is what sample receives for
        // every bone.
        return new AnimationState(model.hasAnimation("idle") ? "idle" : "",
                (entity.f_19797_ + partialTick) / 20.0F);
    }

    private static String path(String id) {
        // An id that fails to parse is returned unchanged.
        ResourceLocation parsed = ResourceLocation.m_135820_(id);
        return parsed == null ? id : parsed.m_135815_();
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        return InventoryMenu.f_39692_;
    }

    /**
     * Clip name plus its playback time in seconds, passed unchanged to every bone's sample call.
     */
    private record AnimationState(String name, float seconds) {
    }
}
