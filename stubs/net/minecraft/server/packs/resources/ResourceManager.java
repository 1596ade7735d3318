// Stand-in for Minecraft's ResourceManager: the files of one pack type (data/ or assets/) found on the class path.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

public interface ResourceManager {
    /**
     * Stand-in for listResources: the text of every file <pack dir>/<namespace>/<directory>/...<suffix>, keyed by
     * namespace:directory/.../name<suffix>. Where two class path entries hold the same file, the first one wins.
     */
    Map<ResourceLocation, String> listTexts(String directory, String suffix);

    /** Stand-in: the resources of a pack type as found on the class path (the mod's own pack and any other). */
    static ResourceManager ofClassPath(PackType type) {
        return (directory, suffix) -> {
            Map<ResourceLocation, String> found = new TreeMap<>();
            classPathFiles(type.getDirectory()).forEach((relative, url) -> {
                int slash = relative.indexOf('/');
                String path = relative.substring(slash + 1);
                if (slash < 0 || !path.startsWith(directory + "/") || !path.endsWith(suffix)) return;
                ResourceLocation id = ResourceLocation.m_135820_(relative.substring(0, slash) + ":" + path);
                if (id == null) return;
                try (InputStream in = url.openStream()) {
                    found.put(id, new String(in.readAllBytes(), StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            return found;
        };
    }

    /** Stand-in: pack folders (PACK/data/<namespace>/...) laid over another manager's files; a later pack wins. */
    static ResourceManager withPacks(ResourceManager base, java.util.List<Path> packs, PackType type) {
        return (directory, suffix) -> {
            Map<ResourceLocation, String> found = new TreeMap<>(base.listTexts(directory, suffix));
            for (Path pack : packs) {
                Path root = pack.resolve(type.getDirectory());
                // Any folder with a data directory counts as a pack here, while Minecraft skips a
                // pack folder without pack.mcmeta.
                if (!Files.isDirectory(root)) continue;
                try (Stream<Path> walk = Files.walk(root)) {
                    for (Path file : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                        String relative = root.relativize(file).toString().replace('\\', '/');
                        int slash = relative.indexOf('/');
                        String path = relative.substring(slash + 1);
                        if (slash < 0 || !path.startsWith(directory + "/") || !path.endsWith(suffix)) continue;
                        ResourceLocation id = ResourceLocation.m_135820_(relative.substring(0, slash) + ":" + path);
                        if (id != null) found.put(id, Files.readString(file));
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            return found;
        };
    }

    /** Stand-in: every file under dir/ of each class path entry (folder or jar), by its path below dir; first entry wins. */
    static Map<String, URL> classPathFiles(String dir) {
        Map<String, URL> files = new TreeMap<>();
        try {
            for (URL root : Collections.list(ResourceManager.class.getClassLoader().getResources(dir))) {
                if ("jar".equals(root.getProtocol())) {
                    JarURLConnection connection = (JarURLConnection) root.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        for (JarEntry entry : Collections.list(jar.entries())) {
                            if (!entry.isDirectory() && entry.getName().startsWith(dir + "/")) {
                                files.putIfAbsent(entry.getName().substring(dir.length() + 1),
                                        new URL("jar:" + connection.getJarFileURL() + "!/" + entry.getName()));
                            }
                        }
                    }
                } else if ("file".equals(root.getProtocol())) {
                    Path base = Paths.get(root.toURI());
                    try (Stream<Path> walk = Files.walk(base)) {
                        for (Path file : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                            files.putIfAbsent(base.relativize(file).toString().replace('\\', '/'), file.toUri().toURL());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return files;
    }
}
