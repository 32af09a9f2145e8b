// Stand-in for Minecraft 1.20.1's Slot: one place of a container, shown at an index of a menu.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public final SimpleContainer f_40218_;
    public int f_40219_;
    private final int place;

    public Slot(SimpleContainer container, int place) {
        this.f_40218_ = container;
        this.place = place;
    }

    public int m_150661_() {
        return place;
    }

    public ItemStack m_7993_() {
        return f_40218_.m_8020_(place);
    }

    public void set(ItemStack stack) {
        f_40218_.setItem(place, stack);
    }

    public boolean m_5857_(ItemStack stack) {
        return true;
    }

    public int m_5866_(ItemStack stack) {
        return stack.m_41741_();
    }

    public boolean m_6657_() {
        return !m_7993_().m_41619_();
    }
}
