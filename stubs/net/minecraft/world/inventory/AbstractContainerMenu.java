// Stand-in for Minecraft 1.20.1's AbstractContainerMenu: slots, the cursor stack, and the left-click and
// quick-move rules the client applies before the server answers.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> f_38839_ = new ArrayList<>();
    public final int f_38840_;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(int containerId) {
        this.f_38840_ = containerId;
    }

    protected void addSlot(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
    }

    public ItemStack m_142621_() {
        return carried;
    }

    /**
     * Takes no button, so every pickup acts as a left click.
     */
    public void clicked(int slotId, ClickType clickType) {
        Slot slot = f_38839_.get(slotId);
        ItemStack stack = slot.m_7993_();
        if (clickType == ClickType.QUICK_MOVE) {
            quickMove(slot, stack);
        } else if (clickType != ClickType.PICKUP) {
            return;
        } else if (carried.m_41619_()) {
            carried = stack;
            slot.set(ItemStack.EMPTY);
        } else if (!slot.m_5857_(carried)) {
            return;
        } else if (stack.m_41619_() || ItemStack.m_150942_(stack, carried)) {
            moveInto(carried, slot);
        } else if (carried.m_41613_() <= slot.m_5866_(carried)) {
            slot.set(carried);
            carried = stack;
        }
    }

    // Into the other part of the menu: first onto equal stacks, then into empty slots.
    private void quickMove(Slot from, ItemStack stack) {
        // Moves only to another container, front to back; Minecraft fills a chest's player part
        // from its end and also moves within the inventory menu, where this moves nothing.
        for (Slot to : f_38839_) {
            ItemStack there = to.m_7993_();
            if (to.f_40218_ != from.f_40218_ && !there.m_41619_() && ItemStack.m_150942_(there, stack)) {
                moveInto(stack, to);
            }
        }
        for (Slot to : f_38839_) {
            if (to.f_40218_ != from.f_40218_ && to.m_7993_().m_41619_() && to.m_5857_(stack)) {
                moveInto(stack, to);
            }
        }
    }

    private static void moveInto(ItemStack stack, Slot to) {
        ItemStack there = to.m_7993_();
        int moved = Math.min(stack.m_41613_(), to.m_5866_(stack) - there.m_41613_());
        if (moved <= 0) {
            return;
        }
        if (there.m_41619_()) {
            to.set(stack.copyWithCount(moved));
        } else {
            there.setCount(there.m_41613_() + moved);
        }
        stack.setCount(stack.m_41613_() - moved);
    }
}
