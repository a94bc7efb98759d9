/*
 * Debug-screen entry that does no work itself but serves as the toggle checked before volumes are
 * drawn, grouped under its own translated category.
 */
package tv.melsatra.volumetrics.debug;

import net.minecraft.client.gui.components.debug.DebugEntryCategory;
import net.minecraft.client.gui.components.debug.DebugEntryNoop;
import net.minecraft.network.chat.Component;

public class DebugEntryVolume extends DebugEntryNoop {
    public static final DebugEntryCategory VOLUME = new DebugEntryCategory(Component.translatable("debug.options.category.volumetrics"), 3f);

    public DebugEntryVolume() {
        super(true);
    }

    @Override
    public DebugEntryCategory category() {
        return VOLUME;
    }
}
