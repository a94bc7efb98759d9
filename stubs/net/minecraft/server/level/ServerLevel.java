// Stand-in for Minecraft's ServerLevel: a level the server runs, with its players.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    /** Every level the server runs. */
    public static final List<ServerLevel> LEVELS = new ArrayList<>();
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel() {
        LEVELS.add(this);
    }

    public List<ServerPlayer> players() {
        return players;
    }
}
