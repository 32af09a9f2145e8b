// Stand-in for Mojang's PoseStack: only the scale of the current pose is kept.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<Float> saved = new ArrayDeque<>();
    public float scale = 1.0F;

    public void m_85836_() {
        saved.push(scale);
    }

    /**
     * Only x is applied here, unlike Mojang's PoseStack, which scales by x, y and z.
     */
    public void m_85841_(float x, float y, float z) {
        scale *= x;
    }

    public void m_85849_() {
        scale = saved.pop();
    }
}
