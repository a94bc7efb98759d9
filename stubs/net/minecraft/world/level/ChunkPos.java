// Stand-in for Minecraft's ChunkPos: chunk coordinates, packed into one long (x low, z high).
package net.minecraft.world.level;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record ChunkPos(int x, int z) {
    public static final StreamCodec<ByteBuf, ChunkPos> STREAM_CODEC = ByteBufCodecs.LONG.map(ChunkPos::new, ChunkPos::pack);

    public ChunkPos(long packed) {
        this(getX(packed), getZ(packed));
    }

    public static long pack(int x, int z) {
        return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
    }

    public long pack() {
        return pack(x, z);
    }

    public long toLong() {
        return pack();
    }

    public static ChunkPos unpack(long packed) {
        return new ChunkPos(packed);
    }

    public static int getX(long packed) {
        return (int) packed;
    }

    public static int getZ(long packed) {
        return (int) (packed >>> 32);
    }

    public static ChunkPos containing(BlockPos pos) {
        return new ChunkPos(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
    }

    public BlockPos getWorldPosition() {
        return new BlockPos(x << 4, 0, z << 4);
    }
}
