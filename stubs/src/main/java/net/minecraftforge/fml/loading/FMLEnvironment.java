// Stand-in for Forge's FMLEnvironment (1.20.1): the side this process runs as, set by the host before loading mods.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    public static Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {
    }
}
