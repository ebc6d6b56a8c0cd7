/*
 * Draws a compass strip, a speed bar and heading text at the bottom centre of the screen for the
 * ship the player is steering or standing on. registerHud hooks renderHud into HudRenderCallback,
 * so renderHud runs every frame. Each frame it picks a ship key, reuses the last key for up to 15
 * calls after lookups stop returning one, and draws the frame, dial, separator, speed bar and
 * heading readout. updateHeading, called from outside, moves smoothedHeading 58% toward the ship's
 * yaw and keeps the prior value in previousHeading; renderHud blends the two with tickDelta.
 * updateHeading does nothing until renderHud has set compassActive and lastTargetId.
 */
package airship;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;

public class CompassHud {

    private static final class_310 client = class_310.method_1551();

    private static final int colorBorder            = 0xFF0D0907;
    private static final int colorBackgroundDark    = 0xFF1E1410;
    private static final int colorBackground        = 0xFF3A2519;
    private static final int colorBarEdge           = 0xFF4E3626;
    private static final int colorShadow            = 0xDD1C1310;
    private static final int colorTextLight         = 0xFFD4A56A;
    private static final int colorTextNeutral       = 0xFFE8D5B5;
    private static final int colorTextDim           = 0xFF8A7560;
    private static final int colorNorth             = 0xFFCC5555;
    private static final int colorTickMajor         = 0xFF5B8C5A;
    private static final int colorBarBackground     = 0xFF1A120E;
    private static final int colorBarFillLow        = 0xFFA67C52;
    private static final int colorBarFillHigh       = 0xFFC49A6C;
    private static final int colorAccent            = 0x30D4A56A;
    private static final int colorDialBackground    = 0xEE110E0B;
    private static final int colorTickMinor         = 0xFF3A2A1E;
    private static final int colorNeedle            = 0xFFD4A56A;

    /**
     * Parallel arrays: the label at index i sits at dirAngle[i] degrees on the dial, so the eight
     * labels are 45 degrees apart. The order matches the sectors returned by directionName.
     */
    private static final String[] dirs     = {"Ю","ЮЗ","З","СЗ","С","СВ","В","ЮВ"};
    private static final double[] dirAngle = {0, 45, 90, 135, 180, 225, 270, 315};
    /**
     * The dial width stands for 180 degrees, so 90 degrees on each side of the heading are
     * visible.
     */
    private static final double HALF_TURN  = 180.0;

    /**
     * Both values are in degrees and are not wrapped to 0..360, because lerpAngle adds deltas
     * without normalising them.
     */
    private static double smoothedHeading = 0;
    private static double previousHeading = 0;
    private static boolean compassActive = false;

    /**
     * Counts down render calls during which the remembered ship key is reused after the live
     * lookups return nothing, so a brief gap does not hide the HUD.
     */
    private static int holdTicks = 0;
    private static final int HOLD_TICKS_MAX = 15;
    private static String lastTargetId = null;
    private static boolean lastKeyFromActive = false;

    public static void registerHud() {
        HudRenderCallback.EVENT.register(CompassHud::renderHud);
    }

    /**
     * Follows whichever ship renderHud last picked. Example: smoothed 350, yaw 10; angleDelta
     * gives +20, and 20 * 0.58 = 11.6, so the new value is 361.6, crossing the wrap the short way.
     */
    public static void updateHeading() {
        if (!compassActive) return;
        String shipKey = lastTargetId;
        if (shipKey == null) return;
        TrackRegistry.TrackState ship = ShipRegistry.getShips().get(shipKey);
        if (ship == null) return;
        previousHeading = smoothedHeading;
        smoothedHeading = lerpAngle(smoothedHeading, ship.yaw, 0.58);
    }

    private static void renderHud(class_4587 ctx, float tickDelta) {
        if (client.field_1724 == null || client.field_1687 == null) return;
        if (client.field_1690.field_1866) return;

        // The current-ship key from ShipRegistry wins; otherwise the trackName of the local
        // player's presence entry is used. keyFromActive records which source supplied it and
        // later chooses the filled or hollow icon.
        String activeKey = ShipRegistry.getCurrentShipKey();
        TrackRegistry.Presence playerData = ShipRegistry.getPlayerStates().get(client.field_1724.method_5667());
        boolean keyFromActive = activeKey != null;
        String shipKey = keyFromActive ? activeKey : (playerData != null ? playerData.trackName : null);

        // A found key resets the hold to 15 and is remembered with its source. After the key
        // vanishes, 15 more frames are drawn with the old key, then the next frame clears
        // lastTargetId.
        if (shipKey != null) {
            holdTicks = HOLD_TICKS_MAX;
            lastTargetId = shipKey;
            lastKeyFromActive = keyFromActive;
        } else if (holdTicks > 0) {
            holdTicks--;
            shipKey = lastTargetId;
            keyFromActive = lastKeyFromActive;
        }

        if (shipKey == null) {
            // Clearing compassActive makes the next shown frame snap both headings to the ship
            // instead of easing from a stale value.
            compassActive = false;
            lastTargetId = null;
            return;
        }
        TrackRegistry.TrackState ship = ShipRegistry.getShips().get(shipKey);
        if (ship == null) {
            compassActive = false;
            lastTargetId = null;
            return;
        }

        int screenWidth = client.method_22683().method_4486();
        int screenHeight = client.method_22683().method_4502();
        class_327 tr = client.field_1772;

        // On first activation both headings are set to the current render yaw, so the blend starts
        // at rest rather than swinging from an old value.
        if (!compassActive) {
            double renderYaw = ship.getRenderYaw(tickDelta);
            smoothedHeading = renderYaw;
            previousHeading = renderYaw;
            compassActive = true;
        }

        // Blends along the short arc from previousHeading toward smoothedHeading. Example:
        // previous 350, smoothed 5, tickDelta 0.5 gives 350 + 15 * 0.5 = 357.5.
        double heading = previousHeading + angleDelta(smoothedHeading, previousHeading) * tickDelta;

        // Panel height is 3 + 14 + 2 + 11 + 3 = 33. The panel is centred horizontally with its
        // bottom 52 px above the screen bottom, and the dial is inset 4 px on each side, giving it
        // a width of 182.
        int pw = 190;
        int dialHeight = 14;
        int ph = 3 + dialHeight + 2 + 11 + 3;
        int px = screenWidth / 2 - pw / 2;
        int py = screenHeight - ph - 52;

        drawFrame(ctx, px, py, pw, ph);

        int barX = px + 4;
        int barY = py + 3;

        drawCompassDial(ctx, tr, barX, barY, pw - 8, dialHeight, (float) heading);

        int sepY = barY + dialHeight;
        class_332.method_25294(ctx, px + 4, sepY, px + pw - 4, sepY + 1, colorAccent);

        int gY = sepY + 2;
        int iconX = px + 6;

        // Per-tick velocity times 20 ticks per second gives blocks per second, from the X and Z
        // components. The bar is full at 8.0.
        double horSpeed = Math.hypot(ship.velocityX, ship.velocityZ) * 20.0;
        String spdStr = String.format("%.1f", horSpeed);
        // A filled diamond means the key came from the current-ship key. A hollow one means it
        // came from the presence entry, or from the hold that reuses a key from that source.
        tr.method_1720(ctx, keyFromActive ? "♦" : "♢", iconX, gY,
                keyFromActive ? colorTextLight : colorTextDim);

        int spdX = iconX + 12;
        int spdBarW = 100;
        drawBar(ctx, spdX, gY + 2, spdBarW, 4, horSpeed, 8.0);
        tr.method_1720(ctx, spdStr, spdX + spdBarW + 3, gY, colorTextNeutral);

        // The heading is wrapped into 0..360 and printed as three digits (-30 becomes 330),
        // followed by the sector label.
        String info = String.format("%03.0f° %s", ((float) heading % 360 + 360) % 360, directionName(heading));
        int infoW = tr.method_1727(info);
        // Right-aligned 6 px inside the panel's right edge.
        tr.method_1720(ctx, info, px + pw - 6 - infoW, gY, colorTextDim);
    }

    /**
     * The dial's centre column is the heading. Each mark's x is its signed short-way offset from
     * the heading times pixels per degree, and a needle is drawn at the centre.
     */
    private static void drawCompassDial(class_4587 ctx, class_327 tr, int x, int y, int width, int height, float heading) {
        class_332.method_25294(ctx, x, y, x + width, y + height, colorDialBackground);
        class_332.method_25294(ctx, x, y, x + width, y + 1, colorBarEdge);
        class_332.method_25294(ctx, x, y + height - 1, x + width, y + height, colorBackgroundDark);

        int cx = x + width / 2;
        // Wrapping into 0..360 keeps angleDelta's loops to at most one pass.
        float effH = (heading % 360 + 360) % 360;
        // pixels per degree; the dial spans half a turn
        double ppd = width / HALF_TURN;

        // Ticks fall every 15 degrees; multiples of 45 are major and 3 px tall, the others 2 px.
        // With width 182, ppd is about 1.01, so a mark 90 degrees away lands about 91 px from the
        // centre.
        for (int a = 0; a < 360; a += 15) {
            double diff = angleDelta(a, effH);
            int px = cx + (int)(diff * ppd);
            // Ticks outside x+1..x+width-2 are skipped rather than clipped.
            if (px < x + 1 || px > x + width - 2) continue;
            boolean major = a % 45 == 0;
            class_332.method_25294(ctx, px, y + height - 1 - (major ? 3 : 2), px + 1, y + height - 1,
                    major ? colorBarEdge : colorTickMinor);
        }

        for (int i = 0; i < dirs.length; i++) {
            double diff = angleDelta(dirAngle[i], effH);
            int px = cx + (int)(diff * ppd);
            String d = dirs[i];
            int tw = tr.method_1727(d);
            int tx = px - tw / 2;
            // A label whose full text width does not fit 2 px inside both edges is skipped, so
            // labels vanish at the edges instead of being cut.
            if (tx < x + 2 || tx + tw > x + width - 2) continue;
            // The "С" label gets colorNorth, one-character labels get the neutral colour, and
            // two-character labels are dimmed.
            boolean isNorth = d.equals("С");
            boolean isPrimary = d.length() == 1;
            tr.method_1729(ctx, d, tx, y + 2,
                    isNorth ? colorNorth : (isPrimary ? colorTextNeutral : colorTextDim));
        }

        // The needle is a 3 px bar at the top, plus a 1 px dot over a 3 px bar at the bottom, all
        // centred on cx.
        class_332.method_25294(ctx, cx - 1, y + 1, cx + 2, y + 2, colorNeedle);
        class_332.method_25294(ctx, cx, y + height - 3, cx + 1, y + height - 2, colorNeedle);
        class_332.method_25294(ctx, cx - 1, y + height - 2, cx + 2, y + height - 1, colorNeedle);
    }

    /**
     * Three nested rectangles, each inset 1 px: the border, the background, then the translucent
     * shadow, leaving a 2 px rim.
     */
    private static void drawFrame(class_4587 ctx, int x, int y, int w, int h) {
        class_332.method_25294(ctx, x, y, x + w, y + h, colorBorder);
        class_332.method_25294(ctx, x + 1, y + 1, x + w - 1, y + h - 1, colorBackground);
        class_332.method_25294(ctx, x + 2, y + 2, x + w - 2, y + h - 2, colorShadow);
    }

    /**
     * The fill ratio is capped at 1 and spread over the inner w-2 px. Example: 6.0 blocks/s
     * against 8.0 gives p 0.75 and fw (int)(0.75 * 98) = 73, drawn in the high colour since p >
     * 0.7. A ratio of 0 or below draws no fill.
     */
    private static void drawBar(class_4587 ctx, int x, int y, int w, int h, double value, double max) {
        class_332.method_25294(ctx, x, y, x + w, y + h, colorBarBackground);
        class_332.method_25294(ctx, x, y, x + w, y + 1, colorBackgroundDark);
        class_332.method_25294(ctx, x, y + h - 1, x + w, y + h, colorBarEdge);

        double p = Math.min(value / max, 1.0);
        int fw = (int)(p * (w - 2));
        if (fw > 0) {
            class_332.method_25294(ctx, x + 1, y + 1, x + 1 + fw, y + h - 1,
                    (p > 0.7) ? colorBarFillHigh : colorBarFillLow);
        }

        // Three dark one-pixel dividers mark the quarter points over the fill.
        for (int i = 1; i < 4; i++) {
            int tx = x + w * i / 4;
            class_332.method_25294(ctx, tx, y + 1, tx + 1, y + h - 1, 0x40000000);
        }
    }

    /**
     * Returns the signed difference wrapped into -180..180, using loops so inputs of any size
     * work. Example: target 10, current 350 gives -340, then 20.
     */
    private static double angleDelta(double target, double current) {
        double d = target - current;
        while (d > 180) d -= 360;
        while (d < -180) d += 360;
        return d;
    }

    /**
     * Moves the fraction t along the shorter arc; the result is not wrapped.
     */
    private static double lerpAngle(double current, double target, double t) {
        return current + angleDelta(target, current) * t;
    }

    /**
     * Each label covers a 45-degree sector centred on its dirAngle value. Example: 100 falls in
     * 67.5..112.5, the sector centred on 90, which returns "З".
     */
    private static String directionName(double angle) {
        float a = (float) ((angle % 360 + 360) % 360);
        if (a >= 337.5 || a < 22.5) return "Ю";
        if (a < 67.5) return "ЮЗ";
        if (a < 112.5) return "З";
        if (a < 157.5) return "СЗ";
        if (a < 202.5) return "С";
        if (a < 247.5) return "СВ";
        if (a < 292.5) return "В";
        return "ЮВ";
    }
}
