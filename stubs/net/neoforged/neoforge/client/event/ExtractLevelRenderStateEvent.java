// Stand-in for NeoForge's ExtractLevelRenderStateEvent, posted on the game bus once a frame.
package net.neoforged.neoforge.client.event;

import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

public class ExtractLevelRenderStateEvent extends Event {
    private final Level level;

    public ExtractLevelRenderStateEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }
}
