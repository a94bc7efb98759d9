// Stand-in for Minecraft's FriendlyByteBuf: a netty buffer with game-value helpers.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;

import net.minecraft.world.level.ChunkPos;

/**
 * A WrappedByteBuf here, whereas Minecraft's FriendlyByteBuf extends ByteBuf and forwards to its
 * source itself.
 */
public class FriendlyByteBuf extends WrappedByteBuf {
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public static ChunkPos readChunkPos(ByteBuf buf) {
        return new ChunkPos(buf.readLong());
    }

    public static void writeChunkPos(ByteBuf buf, ChunkPos pos) {
        buf.writeLong(pos.toLong());
    }
}
