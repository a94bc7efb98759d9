// Stand-in for Minecraft's DebugEntryNoop: an F3 debug entry that only toggles.
package net.minecraft.client.gui.components.debug;

public abstract class DebugEntryNoop {
    public DebugEntryNoop(boolean allowedWithReducedDebugInfo) {
    }

    public abstract DebugEntryCategory category();
}
