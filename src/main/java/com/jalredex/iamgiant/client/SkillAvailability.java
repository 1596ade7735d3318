/*
 * Decides whether the skill in a hotbar slot can be used now. When it cannot, the result holds the
 * first blocking reason as a short code, with two numbers and a detail string. Generic mob mechas
 * are checked against their data-driven skill definition, including its start condition; other
 * mechas use the MechaSkill entry for their variant and slot. Checks run in a fixed order, so a
 * skill that is on cooldown and also short of energy reports cooldown.
 */
package com.jalredex.iamgiant.client;

import com.jalredex.iamgiant.entity.AbstractMechaEntity;
import com.jalredex.iamgiant.entity.GenericMobMechaEntity;
import com.jalredex.iamgiant.entity.MechaSkill;
import com.jalredex.iamgiant.platform.action.SkillConditionEvaluator;
import com.jalredex.iamgiant.platform.definition.SkillDefinition;

public final class SkillAvailability {
    public static Result forSlot(AbstractMechaEntity mecha, int slot) {
        // Weapon lock outranks every other check, even a missing skill, and reports the remaining
        // lock ticks as required.
        if (mecha.getWeaponLockTicks() > 0) return new Result(false, "weapon_lock", mecha.getWeaponLockTicks(), 0, "");
        if (mecha instanceof GenericMobMechaEntity generic) {
            SkillDefinition skill = generic.skillAt(slot);
            if (skill == null) return new Result(false, "missing_skill", 0, 0, "");
            // A running platform skill blocks every slot; detail carries its id.
            if (!generic.platformSkillId().isBlank()) return new Result(false, "busy", 0, 0, generic.platformSkillId());
            int cooldown = generic.getPlatformCooldown(slot);
            if (cooldown > 0) return new Result(false, "cooldown", cooldown, 0, "");
            String broken = generic.firstBrokenRequiredPart(skill);
            if (!broken.isBlank()) return new Result(false, "part", 0, 0, broken);
            String condition = SkillConditionEvaluator.failureReason(generic, skill.startCondition());
            if (!condition.isBlank()) return new Result(false, "condition", 0, 0, condition);
            // Energy failures report the cost as required and the stored energy as current; a cost
            // of 40 with 25 stored gives energy, 40, 25.
            if (generic.getEnergy() < skill.energyCost())
                return new Result(false, "energy", skill.energyCost(), generic.getEnergy(), "");
            return Result.ready();
        }
        MechaSkill skill = MechaSkill.bySlot(mecha.getVariant(), slot);
        if (skill == null) return new Result(false, "missing_skill", 0, 0, "");
        if (mecha.getActiveSkill() != null)
            return new Result(false, "busy", 0, 0, mecha.getActiveSkill().name());
        int cooldown = mecha.getCooldown(slot);
        if (cooldown > 0) return new Result(false, "cooldown", cooldown, 0, "");
        if (!mecha.partsAllowSkill(skill))
            return new Result(false, "part", 0, 0, mecha.firstBrokenPartForSkill(skill));
        if (mecha.getEnergy() < skill.energyCost())
            return new Result(false, "energy", skill.energyCost(), mecha.getEnergy(), "");
        return Result.ready();
    }

    /**
     * Every failure carries a non-empty reason. ready() is the only usable result, and its other
     * fields are empty or zero.
     */
    public record Result(boolean usable, String reason, int required, int current, String detail) {
        public static Result ready() {
            return new Result(true, "", 0, 0, "");
        }
    }

    private SkillAvailability() {}
}
