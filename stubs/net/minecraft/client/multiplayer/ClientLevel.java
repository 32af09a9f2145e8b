// Stand-in for Minecraft 1.20.1's ClientLevel: only its presence is read.
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
