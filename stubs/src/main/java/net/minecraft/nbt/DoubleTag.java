// Stand-in for Minecraft's DoubleTag (host): a number the start can put into a CompoundTag.
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    private final double data;

    private DoubleTag(double data) {
        this.data = data;
    }

    public static DoubleTag valueOf(double data) {
        return new DoubleTag(data);
    }

    @Override
    public double getAsDouble() {
        return data;
    }
}
