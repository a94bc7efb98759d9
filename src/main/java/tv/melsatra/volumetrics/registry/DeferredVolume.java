/*
 * A deferred registry holder whose value is the volume Type for one concrete volume class T, so
 * callers get Type<T> back without casting.
 */
package tv.melsatra.volumetrics.registry;

import net.minecraft.resources.ResourceKey;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class DeferredVolume<T extends IVolume> extends DeferredHolder<IVolume.Type<?>, IVolume.Type<T>>
{
    private DeferredVolume(final ResourceKey<IVolume.Type<?>> key)
    {
        super(key);
    }

    public static <T extends IVolume> DeferredVolume<T> createVolume(final ResourceKey<IVolume.Type<?>> key)
    {
        return new DeferredVolume<>(key);
    }
}
