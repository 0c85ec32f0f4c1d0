// Stand-in for Forge's Dist (1.20.1).
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
