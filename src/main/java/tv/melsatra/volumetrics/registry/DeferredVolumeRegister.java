/*
 * Registers volume Types under one mod namespace into the registry named by
 * VolumetricsAPI.REGISTRY_KEY and returns typed DeferredVolume holders. Callers either pass both
 * codecs directly or pass a builder function. In both cases the Type is made inside a supplier
 * that the register runs when the registry fills.
 */
package tv.melsatra.volumetrics.registry;

import com.mojang.serialization.MapCodec;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import tv.melsatra.volumetrics.VolumetricsAPI;

public final class DeferredVolumeRegister extends DeferredRegister<IVolume.Type<?>>
{
    private DeferredVolumeRegister(final String namespace)
    {
        super(VolumetricsAPI.REGISTRY_KEY, namespace);
    }

    public static DeferredVolumeRegister createVolumes(final String modId)
    {
        return new DeferredVolumeRegister(modId);
    }

    public <T extends IVolume> DeferredVolume<T> registerVolume(
            final String name,
            final MapCodec<T> codec,
            final StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec
    )
    {
        // The raw cast holds because register returns the holder built by createHolder below,
        // which is always a DeferredVolume; autoSync follows from whether streamCodec is non-null.
        return (DeferredVolume) register(name, () -> new IVolume.Type<>(codec, streamCodec));
    }

    public <T extends IVolume> DeferredVolume<T> registerVolume(
            final String name,
            Function<VolumeTypeBuilder<T>, VolumeTypeBuilder<T>> builder
    )
    {
        // A fresh builder is made on each call, so settings never carry over between
        // registrations.
        return (DeferredVolume) register(name, () -> builder.apply(new VolumeTypeBuilder<>()).build());
    }

    @Override
    protected <I extends IVolume.Type<?>> DeferredHolder<IVolume.Type<?>, I> createHolder(final ResourceKey<? extends Registry<IVolume.Type<?>>> registryKey, final Identifier key)
    {
        return (DeferredHolder) DeferredVolume.createVolume(ResourceKey.create(registryKey, key));
    }
}
