// Stand-in for Minecraft 1.20.1's LocalPlayer: its connection, inventory, menus and position.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;

public class LocalPlayer {
    public final ClientPacketListener f_108617_;
    private final Inventory inventory = new Inventory();
    public final InventoryMenu f_36095_ = new InventoryMenu(inventory);
    public AbstractContainerMenu f_36096_ = f_36095_;
    private final BlockPos position;

    public LocalPlayer(ClientPacketListener connection, BlockPos position) {
        this.f_108617_ = connection;
        this.position = position;
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public BlockPos m_20183_() {
        return position;
    }

    /**
     * Unlike Minecraft's LocalPlayer, closing here sends no ServerboundContainerClosePacket; it
     * only records the close, returns to the inventory menu and clears the screen.
     */
    public void m_6915_() {
        Minecraft.record("closed container " + f_36096_.f_38840_);
        f_36096_ = f_36095_;
        Minecraft.m_91087_().m_91152_(null);
    }

    public void m_5661_(Component message, boolean actionBar) {
        Minecraft.record((actionBar ? "action bar: " : "chat message: ") + message.getString());
    }
}
