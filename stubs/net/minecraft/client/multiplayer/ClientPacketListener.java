// Stand-in for Minecraft 1.20.1's ClientPacketListener: reports what goes to the server instead of sending it.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;

public class ClientPacketListener {
    public void m_246623_(String command) {
        Minecraft.record("sent command /" + command);
    }

    public void m_246175_(String message) {
        Minecraft.record("sent chat " + message);
    }

    public void m_104955_(ServerboundContainerClosePacket packet) {
        Minecraft.record("sent packet " + packet);
    }
}
