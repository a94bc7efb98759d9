// Stand-in for Minecraft's client: the local player and the F3 debug entries.
package net.minecraft.client;

import net.minecraft.client.gui.components.debug.DebugScreenEntryList;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public Player player;
    public final DebugScreenEntryList debugEntries = new DebugScreenEntryList();

    public static Minecraft getInstance() {
        return INSTANCE;
    }
}
