/*
 * Defines the polymorphic volume contract: each volume reports its registered Type, and the shared
 * codecs read that Type to choose the per-type map or stream codec.
 */
package tv.melsatra.volumetrics.registry;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

import org.jetbrains.annotations.Nullable;

import tv.melsatra.volumetrics.VolumetricsAPI;

public interface IVolume
{
    /**
     * Writes the Type's registry name under the "volumetrics:type" key beside the volume's own
     * fields, and reads that key first to pick the decoder.
     */
    MapCodec<IVolume> MAP_CODEC = VolumetricsAPI.REGISTRY.byNameCodec().dispatchMap("volumetrics:type", IVolume::type, Type::codec);
    Codec<IVolume> CODEC = MAP_CODEC.codec();
    /**
     * Sends the Type as a registry reference, then the body through that Type's stream codec.
     */
    StreamCodec<RegistryFriendlyByteBuf, IVolume> STREAM_CODEC = ByteBufCodecs.registry(VolumetricsAPI.REGISTRY_KEY).dispatch(IVolume::type, Type::streamCodec);

    /**
     * @deprecated Use codec
     */
    @Deprecated(forRemoval = true, since = "1.0.11")
    Codec<IVolume> VOLUME_CODEC = CODEC;
    /**
     * @deprecated Use stream codec
     */
    @Deprecated(forRemoval = true, since = "1.0.11")
    StreamCodec<RegistryFriendlyByteBuf, IVolume> VOLUME_STREAM_CODEC = STREAM_CODEC;

    Type<?> type();

    record Type<T extends IVolume>(@Nullable MapCodec<T> codec, @Nullable StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec, boolean autoSync)
    {
        /**
         * autoSync is true exactly when a stream codec is given.
         */
        public Type(MapCodec<T> codec, @Nullable StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec)
        {
            this(codec, streamCodec, streamCodec != null);
        }

        @Override
        public @Nullable MapCodec<T> codec()
        {
            return codec;
        }

        @Override
        public @Nullable StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec()
        {
            return streamCodec;
        }
    }
}
