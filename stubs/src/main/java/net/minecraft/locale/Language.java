// Stand-in for Minecraft's net.minecraft.locale.Language: only the members the mod calls.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryDataLoader;

/** The English translations: every {@code assets/<ns>/lang/en_us.json} on the class path, read once. */
public final class Language {

    private static volatile Language instance;

    private final Map<String, String> translations;

    private Language(final Map<String, String> translations) {
        this.translations = translations;
    }

    public static Language getInstance() {
        Language language = instance;
        if (language == null) {
            synchronized (Language.class) {
                language = instance;
                if (language == null) {
                    language = load();
                    instance = language;
                }
            }
        }
        return language;
    }

    private static Language load() {
        final Map<String, String> translations = new HashMap<>();
        for (final Map.Entry<Identifier, List<URL>> file : RegistryDataLoader.listResources("assets", "lang").entrySet()) {
            if (!file.getKey().getPath().equals("en_us")) {
                continue;
            }
            for (final URL url : file.getValue()) {
                final JsonObject json = RegistryDataLoader.readJson(url).getAsJsonObject();
                for (final Map.Entry<String, JsonElement> entry : json.entrySet()) {
                    // Values go in as written. The game's loader reads only the minecraft
                    // namespace's file and rewrites %d and %f format patterns to %s.
                    translations.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        }
        return new Language(translations);
    }

    public String getOrDefault(final String key, final String fallback) {
        return this.translations.getOrDefault(key, fallback);
    }
}
