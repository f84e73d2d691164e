// Stand-in for Fabric Loader (not served by any registry here): keeps the game folder and creates
// the entrypoints that each fabric.mod.json on the class path names.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir = Path.of(System.getProperty("fabric.gameDir", "."));

    private FabricLoader() {}

    public static FabricLoader getInstance() { return INSTANCE; }

    /** Host side: the launcher (or a test) picks the game folder before the mod loads. */
    public void setGameDir(Path dir) { gameDir = dir; }

    public Path getConfigDir() { return gameDir.resolve("config"); }

    /** Creates every entrypoint listed under the key; a class that cannot be created fails the start. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        try {
            Enumeration<URL> mods = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
            while (mods.hasMoreElements()) {
                JsonObject mod;
                try (Reader r = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    mod = JsonParser.parseReader(r).getAsJsonObject();
                }
                JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                if (entrypoints == null || !entrypoints.has(key)) continue;
                for (JsonElement e : entrypoints.getAsJsonArray(key)) {
                    String name = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
                    out.add(Class.forName(name).asSubclass(type).getDeclaredConstructor().newInstance());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not create the '" + key + "' entrypoints", e);
        }
        return out;
    }
}
