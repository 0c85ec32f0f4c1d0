// Stand-in for Minecraft's ItemGroup.Entries (1.21.11 intermediary class_7704): plain, only the members the mod calls.
package net.minecraft;

public interface class_7704 {
    void method_45421(class_1935 item);
}
