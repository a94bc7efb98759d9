// Stand-in for Minecraft's ServerPlayer: a player on the server, the chunks it tracks, and its side on the client.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    /** The same player on its client, in the client's level. */
    public final Player client;
    public final LongSet trackedChunks = new LongOpenHashSet();

    public ServerPlayer(ServerLevel level, Player client) {
        super(level);
        this.client = client;
        level.players().add(this);
    }

    @Override
    public void moveTo(BlockPos pos) {
        super.moveTo(pos);
        client.moveTo(pos);
    }
}
