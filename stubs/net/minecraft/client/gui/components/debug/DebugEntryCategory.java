// Stand-in for Minecraft's DebugEntryCategory: a labelled group of F3 debug entries.
package net.minecraft.client.gui.components.debug;

import net.minecraft.network.chat.Component;

public record DebugEntryCategory(Component label, float sortKey) {
}
