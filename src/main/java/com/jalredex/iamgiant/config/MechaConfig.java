/*
 * Declares the server-side Forge config spec, with all entries inside one "mecha" section. The
 * entries are terrain, grab and guard toggles, a per-player deployment cap, PvP damage
 * multipliers, tick windows and burst caps. A static initializer assigns every handle before
 * SERVER_SPEC is built.
 */
package com.jalredex.iamgiant.config;

import net.minecraftforge.common.ForgeConfigSpec;

public final class MechaConfig {
    public static final ForgeConfigSpec SERVER_SPEC;
    public static final ForgeConfigSpec.BooleanValue ALLOW_TERRAIN_DAMAGE;
    public static final ForgeConfigSpec.BooleanValue ALLOW_PLAYER_GRAB;
    public static final ForgeConfigSpec.BooleanValue VILLAGER_GUARD_PROTOCOL;
    public static final ForgeConfigSpec.BooleanValue CLEAR_NATURAL_LEAVES;
    public static final ForgeConfigSpec.IntValue MAX_ACTIVE_MECHAS_PER_PLAYER;
    public static final ForgeConfigSpec.DoubleValue MECHA_PVP_DAMAGE_SCALE;
    public static final ForgeConfigSpec.DoubleValue MECHA_VS_PLAYER_DAMAGE_SCALE;
    public static final ForgeConfigSpec.DoubleValue PLAYER_VS_MECHA_DAMAGE_SCALE;
    public static final ForgeConfigSpec.IntValue PVP_CONTROL_WINDOW_TICKS;
    public static final ForgeConfigSpec.IntValue PVP_BURST_WINDOW_TICKS;
    public static final ForgeConfigSpec.DoubleValue MECHA_BURST_CAP_FRACTION;
    public static final ForgeConfigSpec.DoubleValue PLAYER_BURST_CAP_FRACTION;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        builder.push("mecha");
        ALLOW_TERRAIN_DAMAGE = builder
            .comment("允許大型技能、衝刺與巨型機體破壞一般地形。預設開啟，伺服器可關閉。")
            .define("allowTerrainDamage", true);
        CLEAR_NATURAL_LEAVES = builder
            .comment("巨型機體行進時清除正前方少量樹葉。只用於防止森林邊緣卡死。")
            .define("clearNaturalLeaves", true);
        // Player grabbing is the only boolean here that defaults to off.
        ALLOW_PLAYER_GRAB = builder
            .comment("允許鐵巨人機甲抓取其他玩家。")
            .define("allowPlayerGrab", false);
        VILLAGER_GUARD_PROTOCOL = builder
            .comment("鐵巨人機甲不會傷害村民、幼年村民與幼年動物。")
            .define("villagerGuardProtocol", true);
        // The spec limits the cap to the range 1 to 8, with a default of 2. Its description says
        // wrecks do not count toward it.
        MAX_ACTIVE_MECHAS_PER_PLAYER = builder
            .comment("每位玩家可同時部署的運作中機甲數量。殘骸不計入。")
            .defineInRange("maxActiveMechasPerPlayer", 2, 1, 8);
        // These are multipliers, each with its own bounds. At the default 0.52, a skill hit of 10
        // on another mecha would become 5.2.
        MECHA_PVP_DAMAGE_SCALE = builder
            .comment("機甲技能對其他機甲的傷害倍率。")
            .defineInRange("mechaPvPDamageScale", 0.52D, 0.10D, 2.00D);
        MECHA_VS_PLAYER_DAMAGE_SCALE = builder
            .comment("機甲技能對徒步玩家的傷害倍率。")
            .defineInRange("mechaVsPlayerDamageScale", 0.28D, 0.05D, 2.00D);
        PLAYER_VS_MECHA_DAMAGE_SCALE = builder
            .comment("徒步玩家與一般來源對機甲造成的額外倍率。")
            .defineInRange("playerVsMechaDamageScale", 0.75D, 0.05D, 3.00D);
        // Both windows are in game ticks, and the game normally runs at 20 ticks per second. The
        // default 160 is 8 seconds, and the burst default of 20 is 1 second.
        PVP_CONTROL_WINDOW_TICKS = builder
            .comment("凍結／強制控制的遞減記憶窗口。")
            .defineInRange("pvpControlWindowTicks", 160, 40, 600);
        PVP_BURST_WINDOW_TICKS = builder
            .comment("機甲 PVP 爆發傷害統計窗口；用於阻止散彈／隕石同幀重疊秒殺。")
            .defineInRange("pvpBurstWindowTicks", 20, 5, 60);
        // Per its description, this caps damage as a fraction of maximum health per burst window.
        // At 0.085, a mecha with 200 max health would take at most 17 from mecha skills in one
        // window, before its built-in reduction.
        MECHA_BURST_CAP_FRACTION = builder
            .comment("單一爆發窗口內，機甲最多承受的機甲技能傷害占最大生命比例（套入機體固有減傷前）。")
            .defineInRange("mechaBurstCapFraction", 0.085D, 0.02D, 0.40D);
        PLAYER_BURST_CAP_FRACTION = builder
            .comment("單一爆發窗口內，徒步玩家最多承受的機甲技能傷害占最大生命比例。")
            .defineInRange("playerBurstCapFraction", 0.35D, 0.10D, 1.00D);
        builder.pop();
        SERVER_SPEC = builder.build();
    }

    private MechaConfig() {
    }
}
