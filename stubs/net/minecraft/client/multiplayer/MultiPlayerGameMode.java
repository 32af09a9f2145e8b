// Stand-in for Minecraft 1.20.1's MultiPlayerGameMode: applies a container click at once, as the client predicts it.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.inventory.ClickType;

public class MultiPlayerGameMode {
    public void m_171799_(int containerId, int slotId, int button, ClickType clickType, LocalPlayer player) {
        Minecraft.record("click container " + containerId + " slot " + slotId + " button " + button + " " + clickType);
        // The container id is not checked here, while Minecraft ignores a click meant for another
        // container.
        player.f_36096_.clicked(slotId, clickType);
    }
}
