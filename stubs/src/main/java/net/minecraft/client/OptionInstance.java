// Stand-in for Minecraft's OptionInstance (1.20.1 Mojang name, SRG members): plain, keeps the value it is given.
package net.minecraft.client;

public class OptionInstance<T> {
    private final T value;

    public OptionInstance(T value) {
        this.value = value;
    }

    /** get */
    public T m_231551_() { return value; }
}
