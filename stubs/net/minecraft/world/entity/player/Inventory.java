// Stand-in for Minecraft 1.20.1's player Inventory: 0-8 hotbar, 9-35 main, 36-39 boots to helmet, 40 offhand.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;

public class Inventory extends SimpleContainer {
    public Inventory() {
        super(41);
    }
}
