// Stand-in for a container menu the server opens, laid out as Minecraft 1.20.1's ChestMenu:
// its own places first, then the player's main inventory and hotbar.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

public class ChestMenu extends AbstractContainerMenu {
    public final SimpleContainer container;

    public ChestMenu(int containerId, int size, Inventory inventory) {
        super(containerId);
        // Any size is taken here, while Minecraft's chest menus come in rows of nine.
        container = new SimpleContainer(size);
        for (int place = 0; place < size; place++) {
            addSlot(new Slot(container, place));
        }
        for (int place = 9; place < 36; place++) {
            addSlot(new Slot(inventory, place));
        }
        for (int place = 0; place < 9; place++) {
            addSlot(new Slot(inventory, place));
        }
    }
}
