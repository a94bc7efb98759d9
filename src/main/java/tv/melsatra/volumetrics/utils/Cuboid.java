/*
 * An axis-aligned block box stored as two packed BlockPos longs, with both corners inclusive. The
 * of factories sort corners per axis, so min holds the smallest coordinate and max the largest.
 * The record constructor and both codecs take the longs as given, so values made another way may
 * not keep that order. Queries unpack coordinates from the longs on each call.
 */
package tv.melsatra.volumetrics.utils;

import com.google.common.primitives.Ints;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import it.unimi.dsi.fastutil.longs.LongLongPair;

import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.phys.AABB;

import org.joml.Random;

public record Cuboid(long min, long max) implements LongLongPair
{
    /**
     * Stores the packed longs as plain numbers under min_block_pos and max_block_pos.
     */
    public static final Codec<Cuboid> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                    Codec.LONG.fieldOf("min_block_pos").forGetter(Cuboid::min),
                    Codec.LONG.fieldOf("max_block_pos").forGetter(Cuboid::max)
            )
            .apply(instance, Cuboid::new));

    /**
     * Writes min then max as two longs.
     */
    public static final StreamCodec<ByteBuf, Cuboid> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.LONG,
            Cuboid::min,
            ByteBufCodecs.LONG,
            Cuboid::max,
            Cuboid::new
    );

    /**
     * Example: corners (5,0,1) and (2,3,4) give min (2,0,1) and max (5,3,4).
     */
    public static Cuboid of(long corner1, long corner2)
    {
        return new Cuboid(
                BlockPos.asLong(Math.min(BlockPos.getX(corner1), BlockPos.getX(corner2)), Math.min(BlockPos.getY(corner1), BlockPos.getY(corner2)), Math.min(BlockPos.getZ(corner1), BlockPos.getZ(corner2))),
                BlockPos.asLong(Math.max(BlockPos.getX(corner1), BlockPos.getX(corner2)), Math.max(BlockPos.getY(corner1), BlockPos.getY(corner2)), Math.max(BlockPos.getZ(corner1), BlockPos.getZ(corner2)))
        );
    }

    public static Cuboid of(LongLongPair pair)
    {
        return of(pair.firstLong(), pair.secondLong());
    }

    /**
     * Builds a cube of side 2*range+1 centred on blockPos, without reordering. Range 2 around the
     * origin gives (-2,-2,-2) to (2,2,2).
     */
    public static Cuboid of(long blockPos, int range)
    {
        return new Cuboid(BlockPos.offset(blockPos, -range, -range, -range), BlockPos.offset(blockPos, range, range, range));
    }

    public static Cuboid of(BlockPos pos, int range)
    {
        return of(pos.asLong(), range);
    }

    public static Cuboid of(BlockPos corner1, BlockPos corner2)
    {
        return of(corner1.asLong(), corner2.asLong());
    }

    /**
     * LongLongPair views min as left and max as right.
     */
    @Override
    public long leftLong()
    {
        return min;
    }

    @Override
    public long rightLong()
    {
        return max;
    }

    /**
     * Each axis draws from 0 up to its size minus one, so the max corner can be picked. The
     * offsets are then added to min.
     */
    public long nextRandBlockPos(Random rand)
    {
        final int x = rand.nextInt(getMaxX() - getMinX() + 1);
        final int y = rand.nextInt(getMaxY() - getMinY() + 1);
        final int z = rand.nextInt(getMaxZ() - getMinZ() + 1);
        return BlockPos.offset(min, x, y, z);
    }

    public boolean contains(int x, int y, int z)
    {
        final int minX = getMinX();
        final int minY = getMinY();
        final int minZ = getMinZ();
        final int maxX = getMaxX();
        final int maxY = getMaxY();
        final int maxZ = getMaxZ();
        // Both bounds are inclusive on every axis.
        return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
    }

    public boolean contains(long blockPos)
    {
        return contains(BlockPos.getX(blockPos), BlockPos.getY(blockPos), BlockPos.getZ(blockPos));
    }

    public boolean contains(BlockPos pos)
    {
        return contains(pos.asLong());
    }

    public int getMinX()
    {
        return BlockPos.getX(min);
    }

    public int getMinY()
    {
        return BlockPos.getY(min);
    }

    public int getMinZ()
    {
        return BlockPos.getZ(min);
    }

    public int getMaxX()
    {
        return BlockPos.getX(max);
    }

    public int getMaxY()
    {
        return BlockPos.getY(max);
    }

    public int getMaxZ()
    {
        return BlockPos.getZ(max);
    }

    /**
     * Integer division drops the half: min 0, max 3 gives 1, while getCenterXf gives 1.5.
     */
    public int getCenterX()
    {
        return getMinX() + (getMaxX() - getMinX()) / 2;
    }

    public int getCenterY()
    {
        return getMinY() + (getMaxY() - getMinY()) / 2;
    }

    public int getCenterZ()
    {
        return getMinZ() + (getMaxZ() - getMinZ()) / 2;
    }

    public float getCenterXf()
    {
        return getMinX() + (getMaxX() - getMinX()) / 2f;
    }

    public float getCenterYf()
    {
        return getMinY() + (getMaxY() - getMinY()) / 2f;
    }

    public float getCenterZf()
    {
        return getMinZ() + (getMaxZ() - getMinZ()) / 2f;
    }

    public int innerVolume()
    {
        // Values above Integer.MAX_VALUE are clamped to it.
        return Ints.saturatedCast(innerVolumeAsLong());
    }

    /**
     * Counts blocks strictly inside the one-block shell, at max(0, max - min - 1) per axis. Example: min
     * (0,0,0), max (2,2,2) gives 1.
     */
    public long innerVolumeAsLong()
    {
        // Offsetting the packed max by -min-1 does the per-axis subtraction in one step, and the
        // pieces are then unpacked.
        final long inner = BlockPos.offset(max, -getMinX() - 1, -getMinY() - 1, -getMinZ() - 1);
        return (long) Math.max(0, BlockPos.getX(inner)) * Math.max(0, BlockPos.getY(inner)) * Math.max(0, BlockPos.getZ(inner));
    }

    public int volume()
    {
        return Ints.saturatedCast(volumeAsLong());
    }

    public long volumeAsLong()
    {
        // Counts every block including the shell, (max - min + 1) per axis. Example: min (0,0,0),
        // max (1,2,3) gives 2*3*4 = 24.
        final long size = BlockPos.offset(max, (-BlockPos.getX(min)) + 1, (-BlockPos.getY(min)) + 1, (-BlockPos.getZ(min)) + 1);
        // The first factor is widened to long, so the product is computed in long and does not
        // overflow int.
        return (long) BlockPos.getX(size) * BlockPos.getY(size) * BlockPos.getZ(size);
    }

    public Stream<BlockPos> boxStream()
    {
        // betweenClosedStream includes both corners.
        return BlockPos.betweenClosedStream(getMinX(), getMinY(), getMinZ(), getMaxX(), getMaxY(), getMaxZ());
    }

    public AABB asAABB()
    {
        // Max is raised by one because a block spans a unit cube, so min equal to max still yields
        // a 1x1x1 box.
        return new AABB(getMinX(), getMinY(), getMinZ(), getMaxX() + 1, getMaxY() + 1, getMaxZ() + 1);
    }

    @Override
    public String toString()
    {
        return "[%s] : [%s]".formatted(BlockPos.of(min()).toShortString(), BlockPos.of(max()).toShortString());
    }
}
