// Stand-in for Minecraft 1.20.1's Options: the options the mod changes, at Minecraft's defaults.
package net.minecraft.client;

/**
 * Holds only these nine options, in memory and at their defaults; Minecraft's Options has many
 * more and loads and saves them in options.txt.
 */
public class Options {
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>("renderDistance", 12);
    private final OptionInstance<Integer> simulationDistance = new OptionInstance<>("simulationDistance", 12);
    private final OptionInstance<Integer> framerateLimit = new OptionInstance<>("framerateLimit", 120);
    private final OptionInstance<Double> entityDistanceScaling = new OptionInstance<>("entityDistanceScaling", 1.0D);
    private final OptionInstance<CloudStatus> cloudStatus = new OptionInstance<>("cloudStatus", CloudStatus.FANCY);
    private final OptionInstance<GraphicsStatus> graphicsMode = new OptionInstance<>("graphicsMode", GraphicsStatus.FANCY);
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>("particles", ParticleStatus.ALL);
    private final OptionInstance<Boolean> entityShadows = new OptionInstance<>("entityShadows", true);
    private final OptionInstance<Boolean> ambientOcclusion = new OptionInstance<>("ambientOcclusion", true);

    public OptionInstance<Integer> m_231984_() {
        return renderDistance;
    }

    public OptionInstance<Integer> m_232001_() {
        return simulationDistance;
    }

    public OptionInstance<Integer> m_232035_() {
        return framerateLimit;
    }

    public OptionInstance<Double> m_232018_() {
        return entityDistanceScaling;
    }

    public OptionInstance<CloudStatus> m_232050_() {
        return cloudStatus;
    }

    public OptionInstance<GraphicsStatus> m_232060_() {
        return graphicsMode;
    }

    public OptionInstance<ParticleStatus> m_231929_() {
        return particles;
    }

    public OptionInstance<Boolean> m_231818_() {
        return entityShadows;
    }

    public OptionInstance<Boolean> m_232070_() {
        return ambientOcclusion;
    }
}
