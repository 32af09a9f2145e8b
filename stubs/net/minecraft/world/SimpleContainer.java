// Stand-in for Minecraft 1.20.1's SimpleContainer: a fixed number of item places.
package net.minecraft.world;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class SimpleContainer {
    private final ItemStack[] items;

    public SimpleContainer(int size) {
        items = new ItemStack[size];
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int size() {
        return items.length;
    }

    public ItemStack m_8020_(int place) {
        return items[place];
    }

    public void setItem(int place, ItemStack stack) {
        items[place] = stack;
    }
}
