package com.jalredex.iamgiant.item;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

/** Shift state for tooltips: on a dedicated server it loads no client class and answers false. */
final class TooltipInput {
    static boolean hasShiftDown() {
        // The dist check comes first, so short-circuiting keeps Client from loading outside the
        // client.
        return FMLEnvironment.dist == Dist.CLIENT && Client.hasShiftDown();
    }

    /**
     * Screen is referenced only inside this nested class, so it is resolved only when this class
     * is initialised.
     */
    private static final class Client {
        private static boolean hasShiftDown() {
            return Screen.m_96638_();
        }
    }

    private TooltipInput() {
    }
}
