// Stand-in for Minecraft 1.20.1's GuiGraphics: keeps the last string drawn, its colour and scale, instead of rendering.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    public String text;
    public int color;
    public float scale;

    public PoseStack m_280168_() {
        return pose;
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        this.text = text;
        this.color = color;
        this.scale = pose.scale;
        // Six pixels a character here, while Minecraft measures each glyph.
        return x + text.length() * 6;
    }
}
