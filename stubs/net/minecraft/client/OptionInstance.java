// Stand-in for Minecraft 1.20.1's OptionInstance: one client option and its value.
package net.minecraft.client;

public class OptionInstance<T> {
    private final String name;
    private T value;

    public OptionInstance(String name, T value) {
        this.name = name;
        this.value = value;
    }

    public T m_231551_() {
        return value;
    }

    /**
     * Any value is taken here, while Minecraft refuses values the option does not allow.
     */
    public void m_231514_(T value) {
        this.value = value;
        Minecraft.record("option " + name + " = " + value);
    }
}
