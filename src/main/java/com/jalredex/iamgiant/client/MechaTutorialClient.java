/*
 * Shows a tutorial panel once per mecha definition. On entering a mecha, onEnter loads the set of
 * already seen definition ids from a JSON file in the game's config folder. An unseen id is
 * recorded, saved back at once and starts a 150-tick countdown. tick() counts it down while
 * piloting and onExit() hides it; visible(), visibleTicks() and profileKey() expose what to draw.
 */
package com.jalredex.iamgiant.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jalredex.iamgiant.entity.AbstractMechaEntity;
import com.jalredex.iamgiant.entity.GenericMobMechaEntity;
import com.jalredex.iamgiant.platform.definition.MechaUiData;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;

public final class MechaTutorialClient {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type SET_TYPE = new TypeToken<Set<String>>() {}.getType();
    private static final Set<String> shown = new HashSet<>();
    /**
     * Makes load() read the file at most once per session; later entries use the in-memory set.
     */
    private static boolean loaded;
    private static int visibleTicks;
    /**
     * Translation key for the tutorial text; it is kept from the earlier entry when the id was
     * already shown.
     */
    private static String profileKey = "tutorial.iamgiantandproud.profile.ground_biped";

    public static void onEnter(AbstractMechaEntity mecha) {
        load();
        String definitionId = mecha.getMechaDefinitionId().toString();
        // Each mecha definition shows its tutorial only once
        if (shown.contains(definitionId)) {
            visibleTicks = 0;
            return;
        }
        // Saved immediately, so the id stays marked even if the game closes before the countdown
        // ends.
        shown.add(definitionId);
        save();
        // Generic mob mechas take a profile from their definition; every other mecha uses the
        // ground biped key.
        profileKey = mecha instanceof GenericMobMechaEntity generic
                ? "tutorial.iamgiantandproud.profile." + MechaUiData.tutorialProfile(generic.definition())
                : "tutorial.iamgiantandproud.profile.ground_biped";
        visibleTicks = 150;
    }

    public static void tick(AbstractMechaEntity mecha) {
        if (visibleTicks > 0) visibleTicks--;
    }

    public static void onExit() {
        visibleTicks = 0;
    }

    public static boolean visible() {
        return visibleTicks > 0;
    }

    public static int visibleTicks() {
        return visibleTicks;
    }

    public static String profileKey() {
        return profileKey;
    }

    private static Path path() {
        return Minecraft.m_91087_().f_91069_.toPath()
                .resolve("config")
                .resolve("iamgiantandproud_tutorials.json");
    }

    private static void load() {
        if (loaded) return;
        // Set before reading so a missing or unreadable file is not retried. IO and parse errors
        // leave the set unchanged.
        loaded = true;
        Path path = path();
        if (!Files.isRegularFile(path)) return;
        try {
            Set<String> values = GSON.fromJson(Files.readString(path), SET_TYPE);
            if (values != null) shown.addAll(values);
        } catch (IOException | RuntimeException ignored) {}
    }

    private static void save() {
        try {
            Files.createDirectories(path().getParent());
            // Rewrites the whole set each time. On an IO failure the id stays marked only for this
            // session.
            Files.writeString(path(), GSON.toJson(shown, SET_TYPE));
        } catch (IOException ignored) {}
    }

    private MechaTutorialClient() {}
}
