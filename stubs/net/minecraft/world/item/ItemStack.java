// Stand-in for Minecraft 1.20.1's ItemStack: an item, a count and an optional custom name.
package net.minecraft.world.item;

import java.util.Objects;

import net.minecraft.network.chat.Component;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.byId("air"), 0, null);

    private final Item item;
    private final String customName;
    private int count;

    public ItemStack(Item item, int count, String customName) {
        this.item = item;
        this.count = count;
        this.customName = customName;
    }

    /**
     * Compares only item and custom name; Minecraft compares the item and the whole tag, so other
     * tag data can make real stacks differ.
     */
    public static boolean m_150942_(ItemStack first, ItemStack second) {
        return first.item == second.item && Objects.equals(first.customName, second.customName);
    }

    public boolean m_41619_() {
        return count <= 0;
    }

    public int m_41613_() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ItemStack copyWithCount(int count) {
        return new ItemStack(item, count, customName);
    }

    public boolean m_150930_(Item item) {
        return this.item == item;
    }

    public boolean m_41788_() {
        return customName != null;
    }

    public Component m_41786_() {
        return Component.m_237113_(customName != null ? customName : item.toString());
    }

    public Item m_41720_() {
        return item;
    }

    public int m_41741_() {
        return item.getMaxStackSize();
    }

    @Override
    public String toString() {
        return count + " " + item + (customName == null ? "" : " \"" + customName + "\"");
    }
}
