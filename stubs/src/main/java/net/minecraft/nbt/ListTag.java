// Stand-in for Minecraft's ListTag (host): only what SeldeTra calls.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
    private final List<Tag> list = new ArrayList<>();

    public int size() {
        return list.size();
    }

    public Tag get(int index) {
        return list.get(index);
    }
}
