/*
 * Turns the local player's key presses into ship-control packets on one custom channel, each made
 * of an opcode byte, the ship key, then strings, doubles, floats or ints. update runs once per
 * client tick, reads the keys, works out movement, turn and vertical states, and sends each one
 * only when it differs from the last state sent, which static fields hold. Sneaking dismounts the
 * player: it works out a landing spot from the ship's anchor, yaw and block points and stores it,
 * and restorePosition later teleports the player there and clears it. While isFreecamEnabled
 * reports true, any state that isn't NONE is set back to NONE on the server.
 */
package airship;

import io.netty.buffer.Unpooled;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * Client-side ship controls. Each input state is sent only when it changes, so the server gets one
 * packet per change instead of one every tick. Opcodes: 0 action, 1 targeted action, 2 movement,
 * 3 turn, 4 player position, 5 boarded, 6 vertical, 7 left, 8 interact block, 9 interact block alt.
 */
public class ShipControl {
    /**
     * Every packet goes out on this one identifier, and the receiver tells them apart by the first
     * byte.
     */
    private static final class_2960 channel =
            new class_2960("votivemods", "ship_control");
    private static final class_310 client = class_310.method_1551();

    /**
     * Null until the first check, then whether the reflected class and its isEnabled method were
     * found; freecamIsEnabled is assigned before this becomes true.
     */
    private static volatile Boolean freecamEnabled = null;
    private static Method freecamIsEnabled = null;
    /**
     * Key states from the previous tick; sneakDown is what turns a held sneak key into a single
     * dismount.
     */
    private static boolean forwardDown = false;
    private static boolean backDown = false;
    private static boolean sneakDown = false;
    private static boolean leftDown = false;
    private static boolean rightDown = false;
    private static boolean jumpDown = false;
    /**
     * The last state sent for each axis, checked every tick so that a packet goes out only on a
     * change; NONE means idle.
     */
    private static String forwardState = "NONE";
    private static String turnState = "NONE";
    private static String verticalState = "NONE";
    /**
     * The landing spot chosen at dismount, which restorePosition uses and then clears.
     */
    private static class_243 savedPosition = null;
    /**
     * World time of the last restorePosition, or -1 after reset or before any restore.
     */
    public static long lastWorldTime = -1;

    /**
     * Its name() is sent as the action string in opcode 1 packets.
     */
    public enum ControlAction { START_CONTROL, OPEN_MENU }

    /**
     * Clears all cached input and dismount state, so on the next tick a packet is sent only for a
     * key that is actually pressed.
     */
    public static void reset() {
        savedPosition = null;
        lastWorldTime = -1;
        forwardDown = false;
        backDown = false;
        sneakDown = false;
        leftDown = false;
        rightDown = false;
        jumpDown = false;
        forwardState = "NONE";
        turnState = "NONE";
        verticalState = "NONE";
    }

    /**
     * Hooks update to the end of every client tick; onClientTick does the same, ignores its
     * argument and uses the static client.
     */
    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> update());
    }

    public static void onClientTick(class_310 client) {
        update();
    }

    private static void update() {
        // With no player or no world nothing is sent and the cached state is left as it is.
        if (client.field_1724 == null || client.field_1687 == null) return;

        // While in camera mode, any held state is released once so the ship doesn't keep acting on
        // it, and keys are then ignored until the mode ends.
        if (isFreecamEnabled()) {
            String ship = ShipRegistry.getCurrentShipKey();
            if (ship != null) {
                if (!"NONE".equals(forwardState)) {
                    sendMovement(ship, "NONE");
                    forwardState = "NONE";
                }
                if (!"NONE".equals(turnState)) {
                    sendTurn(ship, "NONE");
                    turnState = "NONE";
                }
                if (!"NONE".equals(verticalState)) {
                    sendVertical(ship, "NONE");
                    verticalState = "NONE";
                }
            }
            return;
        }

        String ship = ShipRegistry.getCurrentShipKey();
        // When not aboard, everything is forgotten so that old states aren't compared against
        // after boarding.
        if (ship == null) {
            forwardDown = backDown = sneakDown = leftDown = rightDown = jumpDown = false;
            forwardState = "NONE";
            turnState = "NONE";
            verticalState = "NONE";
            return;
        }

        boolean fwd = client.field_1690.field_1894.method_1434();
        boolean back = client.field_1690.field_1881.method_1434();
        boolean sneak = client.field_1690.field_1832.method_1434();
        boolean jump = client.field_1690.field_1903.method_1434();
        boolean left = client.field_1690.field_1913.method_1434();
        boolean right = client.field_1690.field_1849.method_1434();

        // This fires only on the tick the key goes down, because sneakDown is copied from the key
        // at the end of each tick and stays true while it is held.
        if (sneak && !sneakDown) {
            TrackRegistry.TrackState myData = ShipRegistry.getShips().get(ship);
            if (myData != null && myData.anchor != null) {
                // The spot is saved only when the ship has an anchor; otherwise savedPosition
                // keeps its earlier value.
                savedPosition = computeExitPosition(myData);
            }

            // STOP is sent before DISMOUNT, then the cached states drop to NONE without any
            // further packets.
            sendMovement(ship, "STOP");
            sendAction(ship, "DISMOUNT");
            client.field_1724.method_7353(class_2561.method_43470("§eСлезаем с корабля..."), true);
            forwardState = "NONE";
            turnState = "NONE";
            verticalState = "NONE";
            sneakDown = true;
            return;
        }

        // Opposing keys cancel, so forward and back together give NONE, as do left and right for
        // the turn.
        String movement = "NONE";
        if (fwd && !back) movement = "FORWARD";
        else if (back && !fwd) movement = "BACKWARD";
        if (!movement.equals(forwardState)) {
            sendMovement(ship, movement);
            forwardState = movement;
        }

        String turn = "NONE";
        if (left && !right) turn = "LEFT";
        else if (right && !left) turn = "RIGHT";
        if (!turn.equals(turnState)) {
            sendTurn(ship, turn);
            turnState = turn;
        }

        // Vertical control is sent only while the ship is paused: jump gives UP and releasing it
        // gives NONE. When the ship isn't paused, verticalState keeps its last value.
        TrackRegistry.TrackState data = ShipRegistry.getShips().get(ship);
        if (data != null && data.paused) {
            String vert = "NONE";
            if (jump) vert = "UP";
            if (!vert.equals(verticalState)) {
                sendVertical(ship, vert);
                verticalState = vert;
            }
        }

        // Kept for edge detection on the next tick.
        forwardDown = fwd;
        backDown = back;
        sneakDown = sneak;
        jumpDown = jump;
        leftDown = left;
        rightDown = right;
    }

    private static void sendMovement(String ship, String state) {
        // Packet layout is one opcode byte followed by the ship name and the value as
        // length-prefixed strings. Opcodes 0 action, 2 movement, 3 turn and 6 vertical use it.
        class_2540 b = new class_2540(Unpooled.buffer());
        b.writeByte(2);
        writeString(b, ship);
        writeString(b, state);
        ClientPlayNetworking.send(channel, b);
    }

    /**
     * Opcode 0 with a plain action string, which update sends as DISMOUNT.
     */
    private static void sendAction(String ship, String action) {
        class_2540 b = new class_2540(Unpooled.buffer());
        b.writeByte(0);
        writeString(b, ship);
        writeString(b, action);
        ClientPlayNetworking.send(channel, b);
    }

    /**
     * The action name is written as a string, then the target as three doubles.
     */
    public static void sendAction(String ship, ControlAction action, class_243 target) {
        // Opcode 1; the target goes out as field_1352, field_1351, field_1350, the same order this
        // class uses for x, y, z.
        class_2540 b = new class_2540(Unpooled.buffer());
        b.writeByte(1);
        writeString(b, ship);
        writeString(b, action.name());
        b.writeDouble(target.field_1352);
        b.writeDouble(target.field_1351);
        b.writeDouble(target.field_1350);
        ClientPlayNetworking.send(channel, b);
    }

    /**
     * Ship-local position as three doubles, yaw and pitch as floats, then the moving flag.
     */
    public static void sendPlayerPosition(String ship, double x, double y, double z, float yaw, float pitch, boolean moving) {
        // Opcode 4; apart from the ship key it carries only numbers and a flag, with no strings.
        class_2540 b = new class_2540(Unpooled.buffer());
        b.writeByte(4);
        writeString(b, ship);
        b.writeDouble(x);
        b.writeDouble(y);
        b.writeDouble(z);
        b.writeFloat(yaw);
        b.writeFloat(pitch);
        b.writeBoolean(moving);
        ClientPlayNetworking.send(channel, b);
    }

    public static void notifyBoarded(String ship) {
        // Opcodes 5 and 7 carry only the ship key, since sendInts is given no values.
        sendInts(5, ship);
    }

    public static void notifyLeft(String ship) {
        sendInts(7, ship);
    }

    /**
     * The block's coordinates follow the ship name as three ints; interactBlockAlt differs only in
     * its opcode.
     */
    public static void interactBlock(String ship, int x, int y, int z) {
        sendInts(8, ship, x, y, z);
    }

    public static void interactBlockAlt(String ship, int x, int y, int z) {
        sendInts(9, ship, x, y, z);
    }

    /**
     * Writes the opcode byte and the ship key, then each value as a four-byte int in argument
     * order; with no values the packet holds only the header.
     */
    private static void sendInts(int opcode, String ship, int... values) {
        class_2540 b = new class_2540(Unpooled.buffer());
        b.writeByte(opcode);
        writeString(b, ship);
        for (int v : values) b.writeInt(v);
        ClientPlayNetworking.send(channel, b);
    }

    /**
     * Same layout as sendMovement, using opcode 3 with LEFT, RIGHT or NONE.
     */
    private static void sendTurn(String ship, String state) {
        class_2540 b = new class_2540(Unpooled.buffer());
        b.writeByte(3);
        writeString(b, ship);
        writeString(b, state);
        ClientPlayNetworking.send(channel, b);
    }

    /**
     * Same layout again, using opcode 6 with UP or NONE.
     */
    private static void sendVertical(String ship, String state) {
        class_2540 b = new class_2540(Unpooled.buffer());
        b.writeByte(6);
        writeString(b, ship);
        writeString(b, state);
        ClientPlayNetworking.send(channel, b);
    }

    /**
     * The reflective lookup runs once, and after that a missing class or method returns false
     * right away. Each call still invokes isEnabled reflectively; any exception, including the
     * unboxing of a null result inside the try, gives false.
     */
    private static boolean isFreecamEnabled() {
        if (freecamEnabled == null) {
            try {
                var cls = Class.forName("net.xolt.freecam.Freecam");
                freecamIsEnabled = cls.getMethod("isEnabled");
                freecamEnabled = true;
            } catch (ClassNotFoundException | NoSuchMethodException e) {
                freecamEnabled = false;
            }
        }
        if (!freecamEnabled) return false;
        try {
            // The method is static, hence the null receiver.
            return (Boolean) freecamIsEnabled.invoke(null);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * At yaw 0, sin is 0 and cos is -1, so the exit point is 1.5 blocks toward negative z from the
     * anchor; at yaw 90 it is 1.5 blocks toward positive x.
     */
    private static class_243 computeExitPosition(TrackRegistry.TrackState ship) {
        // Step 1.5 blocks off the anchor along the ship's heading
        double rad = Math.toRadians(ship.yaw);
        double sin = Math.sin(rad);
        double cos = -Math.cos(rad);

        double ex = ship.anchor.field_1352 + sin * 1.5;
        double ey = ship.anchor.field_1351;
        double ez = ship.anchor.field_1350 + cos * 1.5;

        // Without ship blocks, use the plain offset
        if (ship.points == null || ship.points.isEmpty()) {
            return new class_243(ex, ey, ez);
        }

        // Converted to ship-local coordinates so it can be compared with block positions taken
        // relative to the ship origin, which is truncated to ints.
        class_243 localTarget = ProximityChecker.toLocalOffset(
                new class_243(ex, ey, ez), ship.anchor, ship.yaw);
        int ipx = (int) ship.origin.field_1352;
        int ipy = (int) ship.origin.field_1351;
        int ipz = (int) ship.origin.field_1350;

        // Highest block top under the target, within one block below to two above
        double bestFloor = Double.NaN;
        for (var c : ship.points) {
            int bx = c.blockX - ipx;
            int by = c.blockY - ipy;
            int bz = c.blockZ - ipz;
            // Each block counts as a one-block column widened by 0.3 on each side, so a target
            // just past an edge still lands on it.
            double padding = 0.3;
            if (localTarget.field_1352 < bx - 0.5 - padding || localTarget.field_1352 > bx + 0.5 + padding) continue;
            if (localTarget.field_1350 < bz - 0.5 - padding || localTarget.field_1350 > bz + 0.5 + padding) continue;
            // A block's top is one above its y. For example, a target at local y 0.5 accepts tops
            // from -0.5 to 2.5, so blocks at local y -1, 0 and 1 qualify but a block at 2 does
            // not.
            double floorY = by + 1.0;
            if (floorY < localTarget.field_1351 - 1.0 || floorY > localTarget.field_1351 + 2.0) continue;
            if (!Double.isNaN(bestFloor) && floorY <= bestFloor) continue;
            bestFloor = floorY;
        }

        // When the top is at or below the target height no lift is needed, and the plain offset
        // point is kept.
        if (Double.isNaN(bestFloor) || bestFloor <= localTarget.field_1351) {
            return new class_243(ex, ey, ez);
        }

        // The chosen top is rotated by the ship's yaw and added to the anchor to give a world
        // position.
        class_243 worldFeet = ShipUtils.rotateAroundY(
                new class_243(localTarget.field_1352, bestFloor, localTarget.field_1350), ship.yaw);
        return ship.anchor.method_1019(worldFeet);
    }

    /**
     * A four-byte int holding the UTF-8 byte count, not the character count, comes before the
     * bytes.
     */
    private static void writeString(class_2540 buf, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        buf.writeInt(bytes.length);
        buf.writeBytes(bytes);
    }

    /**
     * Does nothing unless a dismount stored a spot; if there is no player, the spot is dropped
     * rather than kept.
     */
    public static void restorePosition() {
        if (savedPosition == null) return;

        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) {
            savedPosition = null;
            return;
        }

        double x = savedPosition.field_1352;
        double y = savedPosition.field_1351;
        double z = savedPosition.field_1350;

        // Both sets of previous-position fields are set to the target as well, so no interpolation
        // runs from the old spot, and velocity is set to zero.
        mc.field_1724.method_5814(x, y, z);
        mc.field_1724.field_6014 = x;
        mc.field_1724.field_6036 = y;
        mc.field_1724.field_5969 = z;
        mc.field_1724.field_6038 = x;
        mc.field_1724.field_5971 = y;
        mc.field_1724.field_5989 = z;
        mc.field_1724.method_18799(class_243.field_1353);

        // All four yaw fields are set to the current look yaw so that head and body line up.
        float yaw = mc.field_1724.method_36454();
        mc.field_1724.field_6241 = yaw;
        mc.field_1724.field_6259 = yaw;
        mc.field_1724.field_6283 = yaw;
        mc.field_1724.field_6220 = yaw;

        // Cleared so the teleport happens once per dismount; the world time records when it
        // happened.
        savedPosition = null;
        if (mc.field_1687 != null) {
            lastWorldTime = mc.field_1687.method_8510();
        }
    }
}
