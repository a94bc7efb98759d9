// Stand-in for Minecraft's gizmo renderer: it draws nothing and keeps what one frame drew for the host to read.
package net.minecraft.gizmos;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

public final class Gizmos {
    public record Cuboid(AABB box, GizmoStyle style) {
    }

    /** This frame's cuboids; the host clears it before each frame. */
    public static final List<Cuboid> FRAME = new ArrayList<>();

    public static void cuboid(AABB box, GizmoStyle style) {
        FRAME.add(new Cuboid(box, style));
    }

    private Gizmos() {
    }
}
