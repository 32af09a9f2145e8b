// Stand-in for Minecraft 1.20.1's Item: its id, and whether it stacks (tools and armor don't).
package net.minecraft.world.item;

public class Item {
    private final String id;
    private final int maxStackSize;

    public Item(String id) {
        this.id = id;
        // Other tools and items that stack to 16 get 64 here.
        this.maxStackSize = id.matches(".*_(pickaxe|helmet|chestplate|leggings|boots)") ? 1 : 64;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    @Override
    public String toString() {
        return id;
    }
}
