// Stand-in for Minecraft's Mth math helpers.
package net.minecraft.util;

public final class Mth {
    public static int abs(int value) {
        return Math.abs(value);
    }

    private Mth() {
    }
}
