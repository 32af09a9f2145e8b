// Stand-in for Minecraft 1.20.1's InventoryMenu: slots for inventory places 0-35, then the armor places 36-39,
// each of which takes one piece of its own kind.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    private static final String[] ARMOR_PIECES = {"_boots", "_leggings", "_chestplate", "_helmet"};

    public InventoryMenu(Inventory inventory) {
        super(0);
        // Minecraft's slots run crafting, armor, main, hotbar, then offhand.
        for (int place = 0; place < 36; place++) {
            addSlot(new Slot(inventory, place));
        }
        for (int piece = 0; piece < ARMOR_PIECES.length; piece++) {
            String suffix = ARMOR_PIECES[piece];
            addSlot(new Slot(inventory, 36 + piece) {
                @Override
                public boolean m_5857_(ItemStack stack) {
                    return stack.m_41720_().toString().endsWith(suffix);
                }

                @Override
                public int m_5866_(ItemStack stack) {
                    return 1;
                }
            });
        }
    }
}
