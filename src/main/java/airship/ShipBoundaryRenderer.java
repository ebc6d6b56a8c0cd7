/*
 * Draws a placement preview for a ship region: a translucent box over the block cells between two
 * corners, unit-cube markers on both corners and the anchor, and an arrow above the anchor showing
 * the facing. setBounds stores the positions and turns drawing on. deactivate turns drawing off,
 * and clear also wipes the positions. render draws only while drawing is on and all three
 * positions are set. It shifts every position by the camera before emitting vertices, and it
 * restores the render state it changes in a finally block.
 */
package airship;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_243;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_757;

import org.joml.Matrix4f;

public class ShipBoundaryRenderer {

    /**
     * Checked first in render; setBounds sets it, and deactivate and clear unset it.
     */
    private static boolean active = false;

    private static class_243 cornerA  = null;
    private static class_243 cornerB  = null;
    private static class_243 anchor   = null;
    /**
     * renderArrow compares this without regard to case; a value other than the four compass names
     * gives only a zero-length shaft and no head.
     */
    private static String facing      = "EAST";

    public static void setBounds(class_243 a, class_243 b, class_243 anc, String dir) {
        cornerA = a;
        cornerB = b;
        anchor  = anc;
        facing  = dir;
        active  = true;
    }

    /**
     * Stops drawing; the stored positions stay until clear or the next setBounds.
     */
    public static void deactivate() {
        active = false;
    }

    /**
     * Also puts facing back to its default of EAST.
     */
    public static void clear() {
        active  = false;
        cornerA = null;
        cornerB = null;
        anchor  = null;
        facing  = "EAST";
    }

    public static void render(class_4587 matrices) {
        if (!active || cornerA == null || cornerB == null || anchor == null) return;

        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return; // not in world

        // Every vertex below is offset by this position, so all geometry is camera-relative.
        class_243 camPos = mc.field_1773.method_19418().method_19326();

        // This push is paired with method_22909 after the finally block. The catch swallows any
        // exception, so the pop is still reached when drawing fails.
        matrices.method_22903();

        // Enable transparency and disable depth test so it draws over terrain
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        // With culling off, faces show from inside the box too, whatever their vertex order.
        RenderSystem.disableCull();
        // The shader is set before the try, so it applies to every batch drawn below.
        RenderSystem.setShader(class_757::method_34540);

        try {
            // Calculate normalized AABB — always positive width/height
            double minX = Math.min(cornerA.field_1352, cornerB.field_1352);
            // The max side gets +1 because the corners are block positions and the box must cover
            // both end cells: A (10,64,5) and B (7,66,5) give min (7,64,5) and max (11,67,6), a
            // 4×3×1 box.
            double minY = Math.min(cornerA.field_1351, cornerB.field_1351);
            double minZ = Math.min(cornerA.field_1350, cornerB.field_1350);
            double maxX = Math.max(cornerA.field_1352, cornerB.field_1352) + 1;
            double maxY = Math.max(cornerA.field_1351, cornerB.field_1351) + 1;
            double maxZ = Math.max(cornerA.field_1350, cornerB.field_1350) + 1;

            // Offset from camera
            double rminX = minX - camPos.field_1352;
            double rminY = minY - camPos.field_1351;
            double rminZ = minZ - camPos.field_1350;
            double rmaxX = maxX - camPos.field_1352;
            double rmaxY = maxY - camPos.field_1351;
            double rmaxZ = maxZ - camPos.field_1350;

            // Always drawn as an axis-aligned box, independent of facing
            RenderSystem.lineWidth(3.0f);
            // Green region with edges at alpha 0.8 and faces at only 0.15, so the area behind
            // stays visible.
            renderBox(matrices, rminX, rminY, rminZ, rmaxX, rmaxY, rmaxZ,
                0.0f, 1.0f, 0.3f, 0.8f, 0.15f);

            // Corner A marker
            renderCell(matrices,
                cornerA.field_1352 - camPos.field_1352,
                cornerA.field_1351 - camPos.field_1351,
                cornerA.field_1350 - camPos.field_1350,
                1.0f, 1.0f, 0.0f, 1.0f, 0.3f);

            // Corner B marker
            renderCell(matrices,
                cornerB.field_1352 - camPos.field_1352,
                cornerB.field_1351 - camPos.field_1351,
                cornerB.field_1350 - camPos.field_1350,
                0.2f, 0.6f, 1.0f, 1.0f, 0.3f);

            // Anchor (red)
            double rax = anchor.field_1352 - camPos.field_1352;
            // The anchor offsets are kept in locals because both the anchor marker and the arrow
            // use them.
            double ray = anchor.field_1351 - camPos.field_1351;
            double raz = anchor.field_1350 - camPos.field_1350;

            // Each marker takes the raw block position as its cube's minimum corner, so it fills
            // exactly that block cell.
            renderCell(matrices, rax, ray, raz, 1.0f, 0.0f, 0.0f, 1.0f, 0.3f);

            // Facing arrow on anchor
            RenderSystem.lineWidth(5.0f);
            // Drawn last, so the wider line width set just above applies only to the arrow.
            renderArrow(matrices, rax, ray, raz, facing);

        } catch (Exception ex) {
            // Errors are logged and not rethrown; the finally still resets line width, depth test,
            // culling and blending.
            System.err.println("[DaldelinRP] Exception in ShipBoundaryRenderer");
            ex.printStackTrace();
        } finally {
            // Line width goes back to 1.0 because both the region and the arrow changed it.
            RenderSystem.lineWidth(1.0f);
            RenderSystem.enableDepthTest();
            RenderSystem.enableCull();
            RenderSystem.disableBlend();
        }

        matrices.method_22909();
    }

    // Arrow above the anchor pointing in the facing direction
    private static void renderArrow(class_4587 matrices, double rx, double ry, double rz, String facing) {
        Matrix4f matrix = matrices.method_23760().method_23761();
        class_289 tessellator = class_289.method_1348();
        class_287 buffer      = tessellator.method_1349();

        // The arrow starts at the centre of the anchor cell in x and z, 1.5 above its base (half a
        // block over the red marker's top), and runs 2 blocks along the facing.
        double cx  = rx + 0.5;
        double cy  = ry + 1.5;
        double cz  = rz + 0.5;
        double len = 2.0;
        // wh is how far each head stroke reaches back from the tip and out to the side.
        double wh  = 0.4;

        // Color depends on the facing direction
        float ar = 1.0f, ag = 1.0f, ab = 0.0f, aa = 1.0f;
        // The defaults leave the tip on the start point with a yellow colour, so an unmatched
        // facing draws a zero-length shaft and, since the second switch also matches nothing, no
        // head.
        double tipX = cx, tipZ = cz;
        switch (facing.toUpperCase()) {
            // Each direction gets its own colour: east red, west blue, south green, north orange.
            case "EAST":  tipX = cx + len; ar = 1.0f; ag = 0.2f; ab = 0.2f; break;
            case "WEST":  tipX = cx - len; ar = 0.2f; ag = 0.4f; ab = 1.0f; break;
            case "SOUTH": tipZ = cz + len; ar = 0.2f; ag = 1.0f; ab = 0.2f; break;
            case "NORTH": tipZ = cz - len; ar = 1.0f; ag = 0.6f; ab = 0.0f; break;
        }

        // One line batch holds both the shaft and the head and is drawn by method_1350 at the end.
        buffer.method_1328(class_293.class_5596.field_29344, class_290.field_1576);

        // Shaft
        addLine(buffer, matrix, cx, cy, cz, tipX, cy, tipZ, ar, ag, ab, aa);

        // Arrowhead
        switch (facing.toUpperCase()) {
            // Four strokes run from the tip, each 0.4 back toward the start and 0.4 out in ±y or
            // ±z, forming a cross-shaped head; the other cases mirror this along their own axis.
            case "EAST":
                addLine(buffer, matrix, tipX, cy, tipZ, tipX - wh, cy + wh, tipZ,      ar, ag, ab, aa);
                addLine(buffer, matrix, tipX, cy, tipZ, tipX - wh, cy - wh, tipZ,      ar, ag, ab, aa);
                addLine(buffer, matrix, tipX, cy, tipZ, tipX - wh, cy,      tipZ + wh, ar, ag, ab, aa);
                addLine(buffer, matrix, tipX, cy, tipZ, tipX - wh, cy,      tipZ - wh, ar, ag, ab, aa);
                break;
            case "WEST":
                addLine(buffer, matrix, tipX, cy, tipZ, tipX + wh, cy + wh, tipZ,      ar, ag, ab, aa);
                addLine(buffer, matrix, tipX, cy, tipZ, tipX + wh, cy - wh, tipZ,      ar, ag, ab, aa);
                addLine(buffer, matrix, tipX, cy, tipZ, tipX + wh, cy,      tipZ + wh, ar, ag, ab, aa);
                addLine(buffer, matrix, tipX, cy, tipZ, tipX + wh, cy,      tipZ - wh, ar, ag, ab, aa);
                break;
            case "SOUTH":
                addLine(buffer, matrix, tipX, cy, tipZ, tipX + wh, cy,      tipZ - wh, ar, ag, ab, aa);
                addLine(buffer, matrix, tipX, cy, tipZ, tipX - wh, cy,      tipZ - wh, ar, ag, ab, aa);
                addLine(buffer, matrix, tipX, cy, tipZ, tipX,      cy + wh, tipZ - wh, ar, ag, ab, aa);
                addLine(buffer, matrix, tipX, cy, tipZ, tipX,      cy - wh, tipZ - wh, ar, ag, ab, aa);
                break;
            case "NORTH":
                addLine(buffer, matrix, tipX, cy, tipZ, tipX + wh, cy,      tipZ + wh, ar, ag, ab, aa);
                addLine(buffer, matrix, tipX, cy, tipZ, tipX - wh, cy,      tipZ + wh, ar, ag, ab, aa);
                addLine(buffer, matrix, tipX, cy, tipZ, tipX,      cy + wh, tipZ + wh, ar, ag, ab, aa);
                addLine(buffer, matrix, tipX, cy, tipZ, tipX,      cy - wh, tipZ + wh, ar, ag, ab, aa);
                break;
        }

        tessellator.method_1350();
    }

    /**
     * Draws the box from (x1,y1,z1) to (x2,y2,z2) in colour r,g,b as two batches: six faces with
     * alpha fillA, then the twelve edges with alpha lineA.
     */
    private static void renderBox(class_4587 matrices,
                                  double x1, double y1, double z1,
                                  double x2, double y2, double z2,
                                  float r, float g, float b,
                                  float lineA, float fillA) {
        Matrix4f matrix = matrices.method_23760().method_23761();
        class_289 tessellator = class_289.method_1348();
        class_287 buffer = tessellator.method_1349();

        // Draw filled faces
        buffer.method_1328(class_293.class_5596.field_27382, class_290.field_1576);

        // Bottom (y1)
        addQuad(buffer, matrix, x1,y1,z1, x2,y1,z1, x2,y1,z2, x1,y1,z2, r,g,b,fillA);
        // Top (y2)
        addQuad(buffer, matrix, x1,y2,z2, x2,y2,z2, x2,y2,z1, x1,y2,z1, r,g,b,fillA);
        // North (z1)
        addQuad(buffer, matrix, x1,y1,z1, x1,y2,z1, x2,y2,z1, x2,y1,z1, r,g,b,fillA);
        // South (z2)
        addQuad(buffer, matrix, x2,y1,z2, x2,y2,z2, x1,y2,z2, x1,y1,z2, r,g,b,fillA);
        // West (x1)
        addQuad(buffer, matrix, x1,y1,z2, x1,y2,z2, x1,y2,z1, x1,y1,z1, r,g,b,fillA);
        // East (x2)
        addQuad(buffer, matrix, x2,y1,z1, x2,y2,z1, x2,y2,z2, x2,y1,z2, r,g,b,fillA);

        // The faces are drawn here because the edge batch that follows reuses the same buffer in a
        // different mode.
        tessellator.method_1350(); // draw faces

        // Draw edges
        buffer.method_1328(class_293.class_5596.field_29344, class_290.field_1576);

        // Bottom edges
        addLine(buffer, matrix, x1,y1,z1, x2,y1,z1, r,g,b,lineA);
        addLine(buffer, matrix, x2,y1,z1, x2,y1,z2, r,g,b,lineA);
        addLine(buffer, matrix, x2,y1,z2, x1,y1,z2, r,g,b,lineA);
        addLine(buffer, matrix, x1,y1,z2, x1,y1,z1, r,g,b,lineA);

        // Top edges
        addLine(buffer, matrix, x1,y2,z1, x2,y2,z1, r,g,b,lineA);
        addLine(buffer, matrix, x2,y2,z1, x2,y2,z2, r,g,b,lineA);
        addLine(buffer, matrix, x2,y2,z2, x1,y2,z2, r,g,b,lineA);
        addLine(buffer, matrix, x1,y2,z2, x1,y2,z1, r,g,b,lineA);

        // Vertical edges
        addLine(buffer, matrix, x1,y1,z1, x1,y2,z1, r,g,b,lineA);
        addLine(buffer, matrix, x2,y1,z1, x2,y2,z1, r,g,b,lineA);
        addLine(buffer, matrix, x2,y1,z2, x2,y2,z2, r,g,b,lineA);
        addLine(buffer, matrix, x1,y1,z2, x1,y2,z2, r,g,b,lineA);

        tessellator.method_1350(); // draw edges
    }

    /**
     * A marker cube one block on each side, with its minimum corner at the given camera-relative
     * point.
     */
    private static void renderCell(class_4587 matrices, double rx, double ry, double rz,
                                    float r, float g, float b, float lineA, float fillA) {
        // A 1x1x1 cube — used for corner and anchor markers
        double s = 1.0;
        renderBox(matrices, rx, ry, rz, rx+s, ry+s, rz+s, r, g, b, lineA, fillA);
    }

    /**
     * Emits the four corners of one face in the order given, so callers pass them going around the
     * rectangle's edge.
     */
    private static void addQuad(class_287 buffer, Matrix4f m,
                                 double x1, double y1, double z1,
                                 double x2, double y2, double z2,
                                 double x3, double y3, double z3,
                                 double x4, double y4, double z4,
                                 float r, float g, float b, float a) {
        // Each vertex is transformed by m, given its colour and closed with method_1344. The cast
        // to float loses little precision because positions are already camera-relative.
        buffer.method_22918(m, (float)x1, (float)y1, (float)z1).method_22915(r,g,b,a).method_1344();
        buffer.method_22918(m, (float)x2, (float)y2, (float)z2).method_22915(r,g,b,a).method_1344();
        buffer.method_22918(m, (float)x3, (float)y3, (float)z3).method_22915(r,g,b,a).method_1344();
        buffer.method_22918(m, (float)x4, (float)y4, (float)z4).method_22915(r,g,b,a).method_1344();
    }

    /**
     * Each call adds one segment to the line batch as a pair of vertices.
     */
    private static void addLine(class_287 buffer, Matrix4f m,
                                 double x1, double y1, double z1,
                                 double x2, double y2, double z2,
                                 float r, float g, float b, float a) {
        buffer.method_22918(m, (float)x1, (float)y1, (float)z1).method_22915(r,g,b,a).method_1344();
        buffer.method_22918(m, (float)x2, (float)y2, (float)z2).method_22915(r,g,b,a).method_1344();
    }
}
