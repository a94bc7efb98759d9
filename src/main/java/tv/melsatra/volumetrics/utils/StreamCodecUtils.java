/*
 * Holds Netty stream codecs for a long and for a chunk position, plus helpers that store a chunk
 * position as one long, so each value written by these helpers takes eight bytes.
 */
package tv.melsatra.volumetrics.utils;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import org.jetbrains.annotations.NotNull;

@Deprecated(forRemoval = true)
public class StreamCodecUtils {
    /**
     * Instance field, not static, so it is reached only through an object of this class; decode
     * and encode mirror each other with one eight-byte long.
     */
    StreamCodec<ByteBuf, Long> LONG = new StreamCodec<>() {
        @Override public @NotNull Long decode(ByteBuf buf) {
            return buf.readLong();
        }

        @Override public void encode(ByteBuf buf, @NotNull Long value) {
            buf.writeLong(value);
        }
    };

    public static final class ChunkPos {
        /**
         * Delegates to the static helpers on FriendlyByteBuf, not to the readChunkPos and
         * writeChunkPos methods below.
         */
        public static final StreamCodec<ByteBuf, net.minecraft.world.level.ChunkPos> STREAM_CODEC = new StreamCodec<>() {
            @Override @NotNull public net.minecraft.world.level.ChunkPos decode(@NotNull ByteBuf buf) { return FriendlyByteBuf.readChunkPos(buf); }
            @Override public void encode(@NotNull ByteBuf buf, @NotNull net.minecraft.world.level.ChunkPos pos) { FriendlyByteBuf.writeChunkPos(buf, pos); }
        };

        /**
         * Inverse of writeChunkPos: rebuilds the position from the single long that toLong packed
         * both coordinates into.
         */
        public static net.minecraft.world.level.ChunkPos readChunkPos(ByteBuf buf) { return new net.minecraft.world.level.ChunkPos(buf.readLong()); }
        public static void writeChunkPos(ByteBuf buf, net.minecraft.world.level.ChunkPos pos) { buf.writeLong(pos.toLong()); }
    }
}
