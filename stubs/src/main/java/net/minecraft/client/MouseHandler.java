// Stand-in for Minecraft's MouseHandler (1.20.1 Mojang name, SRG members): plain, only what the mod's mixin names.
package net.minecraft.client;

public class MouseHandler {
    private final Minecraft f_91503_;

    public MouseHandler(Minecraft minecraft) {
        this.f_91503_ = minecraft;
    }
}
