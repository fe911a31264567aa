// Stand-in for Minecraft's MutableComponent (host): only what SeldeTra calls; a literal or a translation key.
package net.minecraft.network.chat;

import net.minecraft.client.resources.language.I18n;

public class MutableComponent implements Component {
    private final String literal;
    private final String key;

    MutableComponent(String literal, String key) {
        this.literal = literal;
        this.key = key;
    }

    @Override
    public String getString() {
        return literal != null ? literal : I18n.get(key);
    }
}
