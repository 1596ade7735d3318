// Stand-in for Minecraft's SharedSuggestionProvider: suggestion helpers for command arguments.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.concurrent.CompletableFuture;
import net.minecraft.resources.ResourceLocation;

public interface SharedSuggestionProvider {
    /** Offers each id the typed text matches: the full id once a ':' is typed, else its namespace, or the path of a
     *  minecraft: id; matching may start at the text's start or after any '_'. */
    static CompletableFuture<Suggestions> m_82926_(Iterable<ResourceLocation> resources, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        boolean full = typed.indexOf(':') >= 0;
        for (ResourceLocation id : resources) {
            boolean match = full ? matchesWord(typed, id.toString())
                    : matchesWord(typed, id.m_135827_()) || "minecraft".equals(id.m_135827_()) && matchesWord(typed, id.m_135815_());
            if (match) builder.suggest(id.toString());
        }
        return builder.buildFuture();
    }

    private static boolean matchesWord(String typed, String text) {
        for (int i = 0; !text.startsWith(typed, i); i++) {
            i = text.indexOf('_', i);
            if (i < 0) return false;
        }
        return true;
    }
}
