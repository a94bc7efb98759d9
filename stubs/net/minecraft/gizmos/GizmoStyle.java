// Stand-in for Minecraft's GizmoStyle: the colour of a gizmo's outline.
package net.minecraft.gizmos;

public record GizmoStyle(int strokeColor) {
    public static GizmoStyle stroke(int argb) {
        return new GizmoStyle(argb);
    }
}
