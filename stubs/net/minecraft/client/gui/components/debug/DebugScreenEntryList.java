// Stand-in for Minecraft's F3 debug entries: the registered ones and which are switched on.
package net.minecraft.client.gui.components.debug;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

public class DebugScreenEntryList {
    public final Map<Identifier, DebugEntryNoop> entries = new LinkedHashMap<>();
    private final Set<Identifier> enabled = new HashSet<>();

    public boolean isCurrentlyEnabled(Identifier id) {
        return enabled.contains(id);
    }

    /** What the F3 options screen does when an entry is clicked. */
    public void toggleStatus(Identifier id) {
        if (!entries.containsKey(id)) throw new IllegalArgumentException("No debug entry " + id);
        if (!enabled.remove(id)) enabled.add(id);
    }
}
