// Placeholder for the mod's own Forge client entry while mc1201/client is not built (issue 5 brings it in and deletes this file):
// javac resolves TanyaDemo's reference here instead of compiling the excluded client sources. Never called on a dedicated server.
package cyou.rimuru.tanya.mc1201.client;

import net.minecraftforge.eventbus.api.IEventBus;

public final class TanyaDemoClient {
    private TanyaDemoClient() {
    }

    public static void init(IEventBus modEventBus) {
        throw new UnsupportedOperationException("The Forge client side is not built yet");
    }
}
