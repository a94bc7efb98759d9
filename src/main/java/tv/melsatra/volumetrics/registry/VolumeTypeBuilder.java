/*
 * Collects an optional map codec, stream codec and sync flag for one volume Type, then builds it.
 * The static presets return functions that DeferredVolumeRegister applies to a fresh builder.
 */
package tv.melsatra.volumetrics.registry;

import com.mojang.serialization.MapCodec;

import java.util.function.Function;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import org.jetbrains.annotations.Nullable;

public final class VolumeTypeBuilder<T extends IVolume>
{
    private @Nullable MapCodec<T> codec;
    private @Nullable StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;
    /**
     * Starts true, but build drops it when no stream codec was set.
     */
    private boolean autoSync = true;

    /**
     * Package-private, so builders are only created and built inside this package.
     */
    VolumeTypeBuilder()
    {
    }

    public VolumeTypeBuilder<T> with(MapCodec<T> codec)
    {
        this.codec = codec;
        return this;
    }

    public VolumeTypeBuilder<T> with(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec)
    {
        this.streamCodec = streamCodec;
        return this;
    }

    public VolumeTypeBuilder<T> autoSync(boolean autoSync)
    {
        this.autoSync = autoSync;
        return this;
    }

    /**
     * Unset codecs stay null in the Type. Example: autoSync(true) with only a map codec yields
     * autoSync false.
     */
    IVolume.Type<T> build()
    {
        return new IVolume.Type<>(codec, streamCodec, streamCodec != null && autoSync);
    }

    public static <T extends IVolume> Function<VolumeTypeBuilder<T>, VolumeTypeBuilder<T>> defaultType(MapCodec<T> codec, StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec)
    {
        return tBuilder -> tBuilder.with(codec).with(streamCodec);
    }

    public static <T extends IVolume> Function<VolumeTypeBuilder<T>, VolumeTypeBuilder<T>> noSync(MapCodec<T> codec)
    {
        // autoSync(false) matches what build would give anyway, since no stream codec is set.
        return tBuilder -> tBuilder.with(codec).autoSync(false);
    }

    public static <T extends IVolume> Function<VolumeTypeBuilder<T>, VolumeTypeBuilder<T>> noSyncMemoryOnly()
    {
        return tBuilder -> tBuilder;
    }

    public static <T extends IVolume> Function<VolumeTypeBuilder<T>, VolumeTypeBuilder<T>> memoryOnly(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec)
    {
        // The map codec stays null while autoSync stays true, so the Type syncs but has no map
        // codec.
        return tBuilder -> tBuilder.with(streamCodec);
    }
}
