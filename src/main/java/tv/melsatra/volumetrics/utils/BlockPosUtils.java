/*
 * Converts packed block positions to packed chunk positions, and tells which side of a chunk a
 * player stands on.
 */
package tv.melsatra.volumetrics.utils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;

public final class BlockPosUtils
{
    public static long toChunkPos(long blockPos)
    {
        return ChunkPos.pack(SectionPos.blockToSectionCoord(BlockPos.getX(blockPos)), SectionPos.blockToSectionCoord(BlockPos.getZ(blockPos)));
    }

    public static boolean sideOfChunk(ServerPlayer player, long chunkId)
    {
        ChunkPos difChunk = new ChunkPos(player.chunkPosition().x() - ChunkPos.getX(chunkId), player.chunkPosition().z() - ChunkPos.getZ(chunkId));
        // The axis with the larger chunk distance decides, and ties go to z. Example: player chunk
        // (5,2), chunk (3,1) gives dx 2, dz 1, so true.
        return Mth.abs(difChunk.x()) > Mth.abs(difChunk.z()) ? difChunk.x() > 0 : difChunk.z() > 0;
    }

    private BlockPosUtils() { }
}
