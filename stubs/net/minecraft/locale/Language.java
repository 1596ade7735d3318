// Stand-in for Minecraft's Language: the en_us table merged from every assets/*/lang/en_us.json on the class path (loaded once).
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.*;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

public final class Language {
    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    /**
     * Loaded on the first call and never replaced, unlike vanilla, whose instance can be swapped
     * through inject.
     */
    private static volatile Language instance;
    private final Map<String, String> table;

    private Language(Map<String, String> table) { this.table = table; }

    public static Language getInstance() {
        if (instance == null) {
            synchronized (Language.class) {
                if (instance == null) instance = new Language(load());
            }
        }
        return instance;
    }

    public String getOrDefault(String key) { return table.getOrDefault(key, key); }
    public boolean has(String key) { return table.containsKey(key); }

    private static Map<String, String> load() {
        Map<String, String> out = new HashMap<>();
        Set<String> seenRoots = new HashSet<>();
        List<String> roots = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) addRoot(entry, roots);
        try {
            Enumeration<URL> urls = Language.class.getClassLoader().getResources("assets");
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                String s = url.toString();
                if (s.startsWith("file:")) roots.add(Paths.get(url.toURI()).getParent().toString());
                else if (s.startsWith("jar:file:")) roots.add(Paths.get(new URL(s.substring(4, s.indexOf("!/"))).toURI()).toString());
            }
        } catch (Exception ignored) {
        }
        for (String root : roots) {
            if (!seenRoots.add(root)) continue;
            try {
                Path p = Paths.get(root);
                if (Files.isDirectory(p.resolve("assets"))) {
                    try (Stream<Path> ns = Files.list(p.resolve("assets"))) {
                        for (Path dir : ns.sorted().toList()) {
                            Path f = dir.resolve("lang/en_us.json");
                            if (Files.isRegularFile(f)) try (InputStream in = Files.newInputStream(f)) { read(in, out); }
                        }
                    }
                } else if (Files.isRegularFile(p) && root.endsWith(".jar")) {
                    try (JarFile jar = new JarFile(p.toFile())) {
                        for (ZipEntry e : Collections.list(jar.entries()))
                            if (LANG_FILE.matcher(e.getName()).matches()) try (InputStream in = jar.getInputStream(e)) { read(in, out); }
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return out;
    }

    /** Adds a class path entry, following the Class-Path of a manifest-only jar (as test runners use). */
    private static void addRoot(String entry, List<String> roots) {
        if (entry.isEmpty()) return;
        roots.add(entry);
        if (!entry.endsWith(".jar") || !new File(entry).isFile()) return;
        try (JarFile jar = new JarFile(entry)) {
            Manifest m = jar.getManifest();
            String cp = m == null ? null : m.getMainAttributes().getValue("Class-Path");
            if (cp == null) return;
            for (String part : cp.trim().split("\\s+")) {
                try {
                    URL url = new URL(new File(entry).toURI().toURL(), part);
                    if ("file".equals(url.getProtocol())) roots.add(Paths.get(url.toURI()).toString());
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Keeps each primitive value as written and skips objects and arrays; vanilla rewrites %d and
     * %f style codes to %s and fails on an object or array value.
     */
    private static void read(InputStream in, Map<String, String> out) {
        JsonObject obj = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : obj.entrySet())
            if (e.getValue().isJsonPrimitive()) out.put(e.getKey(), e.getValue().getAsString());
    }
}
