// Stand-in for Minecraft's I18n (host): only what SeldeTra calls; the start loads the language map.
package net.minecraft.client.resources.language;

import java.util.HashMap;
import java.util.Map;

public class I18n {
    private static Map<String, String> language = new HashMap<>();

    public static void setLanguage(Map<String, String> entries) {
        language = new HashMap<>(entries);
    }

    public static boolean exists(String key) {
        return language.containsKey(key);
    }

    public static String get(String key, Object... args) {
        String text = language.getOrDefault(key, key);
        return args.length == 0 ? text : String.format(text, args);
    }
}
