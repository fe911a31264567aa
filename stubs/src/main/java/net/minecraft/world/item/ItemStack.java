// Stand-in for Minecraft's ItemStack (host): only what SeldeTra calls.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);
    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    public boolean isEmpty() {
        return item == null;
    }

    public boolean is(Item item) {
        return this.item != null && this.item == item;
    }

    @Override
    public String toString() {
        return isEmpty() ? "empty" : item.toString();
    }
}
