// Stand-in for NeoForge's RegisterDebugEntriesEvent: adds F3 debug entries to the client.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.debug.DebugEntryNoop;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;

public class RegisterDebugEntriesEvent extends Event {
    public void register(Identifier id, DebugEntryNoop entry) {
        Minecraft.getInstance().debugEntries.entries.put(id, entry);
    }
}
