// Stand-in for Minecraft 1.20.1's ParticleStatus option values.
package net.minecraft.client;

public enum ParticleStatus {
    ALL, DECREASED, MINIMAL
}
