// Stand-in for Minecraft 1.20.1's packet that tells the server a container was closed.
package net.minecraft.network.protocol.game;

public class ServerboundContainerClosePacket {
    private final int containerId;

    public ServerboundContainerClosePacket(int containerId) {
        this.containerId = containerId;
    }

    @Override
    public String toString() {
        return "close container " + containerId;
    }
}
