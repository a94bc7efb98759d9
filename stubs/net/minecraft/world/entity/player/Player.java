// Stand-in for Minecraft's Player: a level and a block position.
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class Player {
    private final Level level;
    /**
     * Starts at height 64 here, whereas a new Minecraft entity starts at the origin.
     */
    private BlockPos position = new BlockPos(0, 64, 0);

    public Player(Level level) {
        this.level = level;
    }

    public Level level() {
        return level;
    }

    public BlockPos blockPosition() {
        return position;
    }

    public ChunkPos chunkPosition() {
        return ChunkPos.containing(position);
    }

    public void moveTo(BlockPos pos) {
        position = pos;
    }
}
