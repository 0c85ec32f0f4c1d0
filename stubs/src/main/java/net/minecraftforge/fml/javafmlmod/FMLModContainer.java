// Stand-in for Forge's FMLModContainer (1.20.1): gives a @Mod class its mod event bus and constructs it, as the loader does.
package net.minecraftforge.fml.javafmlmod;

import java.lang.reflect.InvocationTargetException;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.common.Mod;

public class FMLModContainer {
    private final String modId;
    private final EventBus eventBus = new EventBus();
    private final Object mod;

    public FMLModContainer(Class<?> modClass) {
        Mod annotation = modClass.getAnnotation(Mod.class);
        if (annotation == null) {
            throw new IllegalArgumentException(modClass + " has no @Mod");
        }
        this.modId = annotation.value();
        FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(this));
        try {
            // The mod is built inside this constructor; Forge does so in a later loading stage and
            // wraps failures in ModLoadingException.
            this.mod = modClass.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Failed to construct mod " + modId, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Failed to construct mod " + modId, e);
        } finally {
            FMLJavaModLoadingContext.set(null);
        }
    }

    public String getModId() {
        return modId;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public Object getMod() {
        return mod;
    }
}
