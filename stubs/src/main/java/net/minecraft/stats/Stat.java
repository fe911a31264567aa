// Stand-in for Minecraft's Stat (host): only what SeldeTra calls (a type).
package net.minecraft.stats;

public class Stat<T> {
    private final T value;

    Stat(T value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
