// Stand-in for Minecraft's ByteBufCodecs: stream codecs of plain values and of registry entries (by id).
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.Registry;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceKey;

public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Long> LONG = StreamCodec.of(ByteBuf::writeLong, ByteBuf::readLong);

    public static <T> StreamCodec<RegistryFriendlyByteBuf, T> registry(ResourceKey<? extends Registry<T>> key) {
        return StreamCodec.of((buf, value) -> buf.writeInt(Registry.get(key).getId(value)), buf -> Registry.get(key).byId(buf.readInt()));
    }

    private ByteBufCodecs() {
    }
}
