// Stand-in for Minecraft 1.20.1's LevelRenderer: reports a reload instead of rebuilding the world's rendering.
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;

public class LevelRenderer {
    public void m_109818_() {
        Minecraft.record("rendering reloaded");
    }
}
