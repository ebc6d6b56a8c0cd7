/*
 * Receives ship packets on one client channel and hands each one to a handler chosen by its
 * leading type byte; the handlers keep ShipRegistry's ship, player and current-ship tables in step
 * with the server. Every handler reads all of its fields off the buffer first and then passes
 * plain captured values to client.execute, so registry changes happen only inside those queued
 * lambdas. A ship's full block list arrives either in one packet (type 0) or as a Start/Data/End
 * sequence (types 11, 12, 13) gathered in TRANSFERS under a transfer id until End installs it.
 * Later packets such as moves, renames, slots and block edits only change ships that are already
 * present.
 */
package airship;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2248;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_7923;

/**
 * All members are static, so the receiver, the shared TRANSFERS map and the size limits exist once
 * for the whole client.
 */
public class ShipPacketHandler {
    /**
     * The single identifier that register attaches the receiver to; every packet type below shares
     * it and is told apart only by its first byte.
     */
    private static final class_2960 CHANNEL = new class_2960("votivemods", "ships");
    /**
     * Open chunked transfers keyed by the id string from the Start packet; entries leave on End,
     * on a 30-second timeout in cleanupTransfers, or all at once in clearTransfers.
     */
    private static final Map<String, ChunkedTransfer> TRANSFERS = new ConcurrentHashMap<>();
    /**
     * Upper bound on the length prefix that readString accepts; a prefix of 32768 or a negative
     * one throws before any bytes are allocated.
     */
    private static final int MAX_STRING_LENGTH = 32767;  // 0x7FFF
    /**
     * Bounds blockCount in type 0, totalBlocks in Start and the per-packet count in Data; because
     * End requires the list size to equal totalBlocks, an installed chunked ship never holds more
     * than 10000 blocks.
     */
    private static final int MAX_BLOCKS = 10000;
    /**
     * Bounds the entry count of a player batch; a batch claiming 201 players is dropped before any
     * array is allocated.
     */
    private static final int MAX_PLAYERS = 200;

    /**
     * Must be called once before packets arrive; it registers one global receiver on CHANNEL.
     */
    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(CHANNEL, (client, handler, buf, responseSender) -> {
            try {
                // The first byte selects the handler; a type not listed in the switch, for example
                // 2 or 9, falls through and the rest of the buffer is ignored.
                byte type = buf.readByte();

                switch (type) {
                    case 0: handleShipData(buf, client); break;
                    case 23: handleCollisionEffect(buf, client); break;
                    case 1: handleShipUpdate(buf, client); break;
                    case 22: handleBlockUpdate(buf, client); break;
                    case 11: handleChunkedStart(buf, client); break;
                    case 12: handleChunkedData(buf, client); break;
                    case 13: handleChunkedEnd(buf, client); break;
                    case 7: handleShipMove(buf, client); break;
                    // handleReset and handleEffectReset read nothing after the type byte, so any
                    // further payload in those packets is ignored.
                    case 3: handleReset(buf, client); break;
                    case 4: handleDirectionEffect(buf, client); break;
                    case 5: handleEffectReset(buf, client); break;
                    case 6: handleShipRemove(buf, client); break;
                    case 8: handleShipName(buf, client); break;
                    case 10: handleHudValue(buf, client); break;
                    case 14: handleShipSlot(buf, client); break;
                    case 15: handleHeadLock(buf, client); break;
                    case 16: handlePlayerBatch(buf, client); break;
                }
            } catch (Exception e) {
                System.err.println("Ошибка обработки пакета корабля: " + e.getMessage());
                e.printStackTrace();
            }
        });
    }

    /**
     * Installs or replaces a ship's full state from one packet: header, block list, the three ints
     * of shipMin, then two optional trailing flags.
     */
    private static void handleShipData(class_2540 buf, class_310 client) {
        try {
            String name = readString(buf);
            boolean isPaused = buf.readBoolean();
            double x = buf.readDouble();
            double y = buf.readDouble();
            double z = buf.readDouble();
            float yaw = buf.readFloat();

            int blockCount = buf.readInt();
            if (blockCount < 0 || blockCount > MAX_BLOCKS) return;

            // The list can be shorter than blockCount, because readBlocks skips blocks with an
            // empty material; a block that fails to read drops the whole packet.
            List<TrackRegistry.BlockPoint> blocks = readBlocks(buf, blockCount);

            int shipMinX = buf.readInt();
            int shipMinY = buf.readInt();
            int shipMinZ = buf.readInt();
            class_243 shipMin = new class_243(shipMinX, shipMinY, shipMinZ);

            // Defaults used when the packet ends after shipMin; both flags are read whenever any
            // byte is still readable.
            boolean primaryHandheld = true;
            boolean secondaryHandheld = false;
            if (buf.isReadable()) {
                primaryHandheld = buf.readBoolean();
                secondaryHandheld = buf.readBoolean();
            }
            // Effectively final copies so that the lambda can capture the flag values.
            boolean finalPrimary = primaryHandheld;
            boolean finalSecondary = secondaryHandheld;

            client.execute(() -> {
                // computeIfAbsent means a type 0 packet for an unknown name creates the ship
                // rather than being ignored, unlike most other handlers.
                TrackRegistry.TrackState state = ShipRegistry.ships.computeIfAbsent(name, k -> new TrackRegistry.TrackState());
                state.name = name;
                state.paused = isPaused;
                class_243 newPos = new class_243(x, y, z);
                // Snap the position only when it is unknown or has jumped far away
                if (state.anchor == null || state.anchor.method_1022(newPos) > 5.0) {
                    // On the first snap prevAnchor equals the new position, so nothing
                    // interpolates from an empty start.
                    state.prevAnchor = state.anchor != null ? state.anchor : newPos;
                    state.prevYaw = state.yaw;
                    state.anchor = newPos;
                    state.yaw = yaw;
                    state.addSample(newPos, yaw, System.nanoTime());
                }
                // These fields are set whether or not the position snapped, so a resent ship body
                // always replaces points and origin and marks the ship for a rebuild.
                state.createdAt = System.currentTimeMillis();
                state.points = blocks;
                state.visible = true;
                state.origin = shipMin;
                state.interpolate = finalPrimary;
                state.mirrored = finalSecondary;
                state.dirty = true;
                state.needsRebuild = true;
            });

        } catch (Exception e) {
            System.err.println("Ошибка handleShipData: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Applies a regular movement update; unlike type 0 it always shifts anchor and yaw with no
     * distance threshold and is the only handler here that sets velocityX and velocityZ.
     */
    private static void handleShipUpdate(class_2540 buf, class_310 client) {
        try {
            String name = readString(buf);
            double x = buf.readDouble();
            double y = buf.readDouble();
            double z = buf.readDouble();
            // Yaw is a double in this packet but a float in type 0 and in Start, so the two
            // layouts are not interchangeable.
            double yaw = buf.readDouble();
            double vx = buf.readDouble();
            double vz = buf.readDouble();

            client.execute(() -> {
                TrackRegistry.TrackState state = ShipRegistry.ships.get(name);
                if (state == null) {
                    // Ship not loaded yet - request chunk data
                    ShipSync.requestChunkShips(x, z);
                    return;
                }

                class_243 newPos = new class_243(x, y, z);
                long now = System.currentTimeMillis();

                // The sample is added before anchor and prevAnchor shift, using the same
                // nanoTime clock as the other addSample calls.
                state.addSample(newPos, yaw, System.nanoTime());

                // prevAnchor and prevYaw take the values from before this update, so they always
                // trail anchor and yaw by exactly one update; on the very first update prevAnchor
                // equals the new position.
                state.prevAnchor = state.anchor != null ? state.anchor : newPos;
                state.prevYaw = state.yaw;
                state.anchor = newPos;
                state.yaw = yaw;
                state.velocityX = vx;
                state.velocityZ = vz;
                // createdAt is refreshed with the millisecond clock on each update, while the
                // sample above uses nanoTime.
                state.createdAt = now;
                state.visible = true;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the local player onto a ship at a position relative to it; the first three doubles are
     * read only to advance the reader past them.
     */
    private static void handleShipMove(class_2540 buf, class_310 client) {
        try {
            String shipName = readString(buf);
            buf.readDouble();
            buf.readDouble();
            buf.readDouble();
            double rx = buf.readDouble();
            double ry = buf.readDouble();
            double rz = buf.readDouble();

            client.execute(() -> {
                class_243 relPos = new class_243(rx, ry, rz);
                // The current ship key is set before placePlayerOnShip runs, so the key and the
                // new Presence both name this ship by the time the pose is computed.
                ShipRegistry.setCurrentShipKey(shipName);
                placePlayerOnShip(client, shipName, relPos);
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the local player as seated on the named ship at localPos, then computes a pose for
     * that player and writes the resulting coordinates into the player entity; it does nothing
     * when client.field_1724 is null.
     */
    public static void placePlayerOnShip(class_310 client, String name, class_243 localPos) {
        if (client.field_1724 == null) return;
        client.field_1724.method_18799(class_243.field_1353);
        UUID playerId = client.field_1724.method_5667();
        // The Presence is created or reused and filled in before getShipPose is called with the
        // same playerId, and isOwner is set to true here for the local player.
        TrackRegistry.Presence presence = ShipRegistry.playerStates.computeIfAbsent(playerId, k -> new TrackRegistry.Presence());
        presence.isOwner = true;
        presence.trackName = name;
        presence.position = localPos;
        presence.lastSeen = System.currentTimeMillis();
        ShipPoses.PoseResult pose = ShipPoses.getShipPose(playerId, 0.0F, false);
        double px, py, pz;
        // If getShipPose returns null, the player's current coordinates from method_23317,
        // method_23318 and method_23321 are written back, so the position does not change but the
        // fields below are still reset.
        if (pose != null) {
            px = pose.position.field_1352;
            py = pose.position.field_1351;
            pz = pose.position.field_1350;
        } else {
            px = client.field_1724.method_23317();
            py = client.field_1724.method_23318();
            pz = client.field_1724.method_23321();
        }
        // The same px, py and pz go to method_5814 and into two further field triples, then seven
        // fields are set to 0 and four are copied from method_36455 and method_36454.
        client.field_1724.method_5814(px, py, pz);client.field_1724.field_6014 = px;
        client.field_1724.field_6036 = py;
        client.field_1724.field_5969 = pz;client.field_1724.field_6038 = px;
        client.field_1724.field_5971 = py;
        client.field_1724.field_5989 = pz;client.field_1724.field_6225 = 0;
        client.field_1724.field_6211 = 0;
        client.field_1724.field_6249 = 0;
        client.field_1724.field_5973 = 0;
        client.field_1724.field_6039 = 0;
        client.field_1724.field_7483 = 0;
        client.field_1724.field_7505 = 0;
        client.field_1724.field_3916 = client.field_1724.method_36455();
        client.field_1724.field_3914 = client.field_1724.method_36455();
        client.field_1724.field_3932 = client.field_1724.method_36454();
        client.field_1724.field_3931 = client.field_1724.method_36454();
    }

    /**
     * Takes the local player off their ship: zeroes the old ship's velocity, clears the current
     * key, removes the player's Presence, then calls ShipControl.restorePosition, in that order.
     */
    private static void handleReset(class_2540 buf, class_310 client) {
        client.execute(() -> {
            String oldShip = ShipRegistry.getCurrentShipKey();
            if (oldShip != null) {
                TrackRegistry.TrackState state = ShipRegistry.ships.get(oldShip);
                if (state != null) {
                    state.velocityX = 0;
                    state.velocityZ = 0;
                }
            }
            ShipRegistry.setCurrentShipKey(null);
            if (client.field_1724 != null) {
                UUID playerId = client.field_1724.method_5667();
                // With the Presence removed, handlePlayerBatch skips the local player until a
                // later type 7 packet recreates it through placePlayerOnShip.
                ShipRegistry.playerStates.remove(playerId);
            }
            ShipControl.restorePosition();
        });
    }

    /**
     * Reads three triples of doubles and a direction byte and passes them to
     * ShipBoundaryRenderer.setBounds.
     */
    private static void handleDirectionEffect(class_2540 buf, class_310 client) {
        try {
            double fx = buf.readDouble();
            double fy = buf.readDouble();
            double fz = buf.readDouble();
            double sx = buf.readDouble();
            double sy = buf.readDouble();
            double sz = buf.readDouble();
            double dx = buf.readDouble();
            double dy = buf.readDouble();
            double dz = buf.readDouble();
            byte directionByte = buf.readByte();

            String direction;
            // Bytes 0 to 3 map to EAST, SOUTH, WEST and NORTH; any other value, for example 7 or
            // -1, falls back to EAST.
            switch (directionByte) {
                case 0: direction = "EAST"; break;
                case 1: direction = "SOUTH"; break;
                case 2: direction = "WEST"; break;
                case 3: direction = "NORTH"; break;
                default: direction = "EAST";
            }

            client.execute(() -> {
                ShipBoundaryRenderer.setBounds(
                        new class_243(fx, fy, fz),
                        new class_243(sx, sy, sz),
                        new class_243(dx, dy, dz),
                        direction
                );
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads no payload and queues ShipBoundaryRenderer.deactivate on the client thread.
     */
    private static void handleEffectReset(class_2540 buf, class_310 client) {
        client.execute(ShipBoundaryRenderer::deactivate);
    }

    /**
     * Removes the ship by name and passes the removed state to AirshipChunkRenderer.disposeBatch;
     * an unknown name does nothing.
     */
    private static void handleShipRemove(class_2540 buf, class_310 client) {
        try {
            String name = readString(buf);
            client.execute(() -> {
                TrackRegistry.TrackState state = ShipRegistry.ships.remove(name);
                if (state != null) {
                    AirshipChunkRenderer.disposeBatch(state);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the compass string as the ship's facing, and also sends it to the navigator only when
     * this ship is the current one and a navigator instance exists.
     */
    private static void handleShipName(class_2540 buf, class_310 client) {
        try {
            String name = readString(buf);
            String compass = readString(buf);

            client.execute(() -> {
                TrackRegistry.TrackState state = ShipRegistry.ships.get(name);
                if (state != null) {
                    state.facing = compass;
                    // A ship that is not the current one still gets facing updated, so a later
                    // switch to it finds a value already stored.
                    if (ShipNavigator.getInstance() != null && name.equals(ShipRegistry.getCurrentShipKey())) {
                        ShipNavigator.getInstance().setDirection(compass);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes one int to ShipNavigator.activate when an instance exists; without one the value is
     * lost.
     */
    private static void handleHudValue(class_2540 buf, class_310 client) {
        try {
            int value = buf.readInt();

            client.execute(() -> {
                if (ShipNavigator.getInstance() != null) {
                    ShipNavigator.getInstance().activate(value);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the int from the packet in strideLevel of an existing ship; a packet for an unknown
     * ship is ignored.
     */
    private static void handleShipSlot(class_2540 buf, class_310 client) {
        try {
            String name = readString(buf);
            int slot = buf.readInt();

            client.execute(() -> {
                TrackRegistry.TrackState state = ShipRegistry.ships.get(name);
                if (state != null) {
                    state.strideLevel = slot;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles one player's membership in activePlayers; the UUID is built from two longs, the most
     * significant half first.
     */
    private static void handleHeadLock(class_2540 buf, class_310 client) {
        try {
            long msb = buf.readLong();
            long lsb = buf.readLong();
            // The same msb-then-lsb order is used for the UUIDs in handlePlayerBatch.
            UUID playerId = new UUID(msb, lsb);
            boolean isBlocked = buf.readBoolean();
            client.execute(() -> {
                if (isBlocked) {
                    ShipRegistry.activePlayers.add(playerId);
                } else {
                    ShipRegistry.activePlayers.remove(playerId);
                }
            });
        } catch (Exception e) {
            System.err.println("[HeadLock] ERROR processing packet!");
            e.printStackTrace();
        }
    }

    /**
     * Applies a batch of player positions for one ship; every entry is read into the arrays before
     * anything is queued, so a read failure partway through applies none of the batch.
     */
    private static void handlePlayerBatch(class_2540 buf, class_310 client) {
        try {
            String shipId = readString(buf);
            int count = buf.readInt();
            // A negative or too large count returns without reading further, and nothing from the
            // packet is applied.
            if (count < 0 || count > MAX_PLAYERS) return;
            UUID[] ids = new UUID[count];
            double[] xs = new double[count];
            double[] ys = new double[count];
            double[] zs = new double[count];
            float[] yaws = new float[count];
            float[] pitches = new float[count];
            boolean[] seated = new boolean[count];
            boolean[] moving = new boolean[count];
            // Each entry is two longs, three doubles, two floats and two booleans, 46 bytes in
            // all.
            for (int i = 0; i < count; i++) {
                long msb = buf.readLong();
                long lsb = buf.readLong();
                ids[i] = new UUID(msb, lsb);
                xs[i] = buf.readDouble();
                ys[i] = buf.readDouble();
                zs[i] = buf.readDouble();
                yaws[i] = buf.readFloat();
                pitches[i] = buf.readFloat();
                seated[i] = buf.readBoolean();
                moving[i] = buf.readBoolean();
            }
            client.execute(() -> {
                for (int i = 0; i < count; i++) {
                    UUID id = ids[i];
                    double px = xs[i];
                    double py = ys[i];
                    double pz = zs[i];
                    // When client.field_1724 is null, every entry is treated as a remote player.
                    boolean isLocalPlayer = (client.field_1724 != null && client.field_1724.method_5667().equals(id));
                    TrackRegistry.Presence presence;
                    if (isLocalPlayer) {
                        // The local player is updated only if a Presence already exists, as
                        // created by placePlayerOnShip. Its position and isOwner are never
                        // overwritten from the batch.
                        presence = ShipRegistry.playerStates.get(id);
                        if (presence == null) continue;
                    } else {
                        // A remote player seen for the first time gets a Presence whose position
                        // is this entry's position.
                        presence = ShipRegistry.playerStates.computeIfAbsent(id, k -> {
                            TrackRegistry.Presence nw = new TrackRegistry.Presence();
                            nw.position = new class_243(px, py, pz);
                            return nw;
                        });
                    }
                    presence.yaw = yaws[i];
                    presence.pitch = pitches[i];
                    // Every player in the batch, the local one included, gets trackName set to
                    // this packet's shipId.
                    presence.trackName = shipId;
                    presence.moving = moving[i];
                    presence.lastSeen = System.currentTimeMillis();
                    if (!isLocalPlayer) {
                        presence.position = new class_243(px, py, pz);
                        // For remote players isOwner takes the entry's seated flag, so a false
                        // value marks them as not seated even though trackName is still set.
                        presence.isOwner = seated[i];
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces blockState of the block at x, y, z in an existing ship's list; only the first
     * matching block changes.
     */
    private static void handleBlockUpdate(class_2540 buf, class_310 client) {
        try {
            String shipName = readString(buf);
            int x = buf.readInt();
            int y = buf.readInt();
            int z = buf.readInt();
            String newBlockDataString = readString(buf);

            client.execute(() -> {
                TrackRegistry.TrackState state = ShipRegistry.ships.get(shipName);
                if (state != null && state.points != null) {
                    // A linear search over points; coordinates that match no block leave the list
                    // unchanged and never add a block.
                    for (int i = 0; i < state.points.size(); i++) {
                        TrackRegistry.BlockPoint bp = state.points.get(i);
                        if (bp.blockX == x && bp.blockY == y && bp.blockZ == z) {
                            // An empty string or "{}" clears blockState to null. Anything else is
                            // stored trimmed.
                            bp.blockState = (newBlockDataString == null || newBlockDataString.isEmpty() || newBlockDataString.equals("{}"))
                                    ? null : newBlockDataString.trim();
                            // Both flags are set only when a block matched, so an unmatched update
                            // does not cause a rebuild.
                            state.dirty = true;
                            state.needsRebuild = true;
                            break;
                        }
                    }
                }
            });
        } catch (Exception e) {
            System.err.println("Ошибка handleBlockUpdate: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Spawns particles and plays a hit sound at the given point, with amounts scaled by the level
     * byte.
     */
    private static void handleCollisionEffect(class_2540 buf, class_310 client) {
        try {
            String shipName = readString(buf);
            double x = buf.readDouble();
            double y = buf.readDouble();
            double z = buf.readDouble();
            byte level = buf.readByte();
            double dist = buf.readDouble();
            String blockName = readString(buf);

            client.execute(() -> {
                // The effect is skipped when either client.field_1687 or client.field_1724 is
                // null, since both are used below.
                if (client.field_1687 == null || client.field_1724 == null) return;

                // The block id is always built in the minecraft namespace with blockName as its
                // path.
                class_2960 id = new class_2960("minecraft", blockName);
                class_2248 blockType = class_7923.field_41175.method_10223(id);
                class_2680 state = blockType.method_9564();

                class_2388 data = new class_2388(class_2398.field_11217, state);
                // Level 2 or more gives 30 particles, level 1 gives 15, and 0 or a negative level
                // gives 5.
                int count = level >= 2 ? 30 : level >= 1 ? 15 : 5;
                Random rand = new Random();
                for (int i = 0; i < count; i++) {
                    // Each particle is offset by up to 1 block either way on x and z and up to 0.5
                    // upward, and its x and z speeds are 0.05 times those offsets.
                    double ox = (rand.nextDouble() - 0.5) * 2.0;
                    double oy = rand.nextDouble() * 0.5;
                    double oz = (rand.nextDouble() - 0.5) * 2.0;

                    client.field_1687.method_8406(data, x + ox, y + oy, z + oz, ox * 0.05, 0.05, oz * 0.05);
                }

                class_3414 hitSound = state.method_26231().method_10595();
                // Example: level 1 plays at volume 0.6 and pitch 1.0, while level 2 or higher
                // plays at 1.0 volume with pitch lowered to 0.7.
                float volume = level >= 2 ? 1.0F : level >= 1 ? 0.6F : 0.3F;
                float pitch = level >= 2 ? 0.7F : 1.0F;

                client.field_1724.method_17356(hitSound, class_3419.field_15245, volume, pitch);
            });

        } catch (Exception e) {
            System.err.println("Error handleCollisionEffect: " + e.getMessage());
        }
    }

    /**
     * Opens a chunked transfer with the same header fields as type 0, prefixed by a transfer id;
     * the blocks follow in Data packets.
     */
    private static void handleChunkedStart(class_2540 buf, class_310 client) {
        try {
            String transferId = readString(buf);
            String name = readString(buf);
            boolean paused = buf.readBoolean();
            double sx = buf.readDouble();
            double sy = buf.readDouble();
            double sz = buf.readDouble();
            float yaw = buf.readFloat();
            int shipMinX = buf.readInt();
            int shipMinY = buf.readInt();
            int shipMinZ = buf.readInt();
            int totalBlocks = buf.readInt();
            // An out-of-range total returns before a transfer is created, so the following Data
            // and End packets for this id only log that the transfer was not found.
            if (totalBlocks < 0 || totalBlocks > MAX_BLOCKS) return;
            boolean primaryHandheld = true;
            boolean secondaryHandheld = false;
            if (buf.isReadable()) {
                primaryHandheld = buf.readBoolean();
                secondaryHandheld = buf.readBoolean();
            }
            boolean finalPrimary = primaryHandheld;
            boolean finalSecondary = secondaryHandheld;
            class_243 sPos = new class_243(sx, sy, sz);
            class_243 shipMin = new class_243(shipMinX, shipMinY, shipMinZ);

            client.execute(() -> {
                ChunkedTransfer transfer = new ChunkedTransfer();
                transfer.id = transferId;
                transfer.shipName = name;
                transfer.paused = paused;
                transfer.anchor = sPos;
                transfer.rotation = yaw;
                transfer.shipMin = shipMin;
                transfer.expectedCount = totalBlocks;
                transfer.primary = finalPrimary;
                transfer.secondary = finalSecondary;
                transfer.blocks = new ArrayList<>();
                transfer.startTime = System.currentTimeMillis();
                // A Start reusing an id that is still open replaces that transfer and discards the
                // blocks it had gathered.
                TRANSFERS.put(transferId, transfer);
            });

        } catch (Exception e) {
            System.err.println("Ошибка handleChunkedStart: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Appends one chunk of blocks to an open transfer; the count is bounded per packet, and the
     * final total is checked in End.
     */
    private static void handleChunkedData(class_2540 buf, class_310 client) {
        try {
            String transferId = readString(buf);
            int count = buf.readInt();
            if (count < 0 || count > MAX_BLOCKS) return;
            List<TrackRegistry.BlockPoint> chunkBlocks = readBlocks(buf, count);

            client.execute(() -> {
                ChunkedTransfer transfer = TRANSFERS.get(transferId);
                if (transfer != null) {
                    transfer.blocks.addAll(chunkBlocks);
                    // receivedCount counts Data packets, not blocks.
                    transfer.receivedCount++;
                } else {
                    System.err.println("Transfer не найден: " + transferId);
                }
            });

        } catch (Exception e) {
            System.err.println("Ошибка handleChunkedData: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Finishes a transfer: removes it from TRANSFERS, checks the block count, then installs the
     * ship exactly as type 0 does.
     */
    private static void handleChunkedEnd(class_2540 buf, class_310 client) {
        try {
            String transferId = readString(buf);

            client.execute(() -> {
                // The transfer is removed before the checks, so a rejected transfer is gone and
                // must be resent from Start.
                ChunkedTransfer transfer = TRANSFERS.remove(transferId);

                if (transfer == null) {
                    System.err.println("Transfer не найден при завершении: " + transferId);
                    return;
                }
                // Blocks that readBlocks skipped, or a Data packet dropped on a failed read, count
                // against expectedCount. A single missing block makes the whole transfer be
                // rejected here.
                if (transfer.blocks.size() != transfer.expectedCount) {
                    System.err.println("ОШИБКА: Неполные данные корабля " + transfer.shipName +
                            "! Получено блоков: " + transfer.blocks.size() +
                            "/" + transfer.expectedCount);
                    return;
                }
                // Counts blocks whose blockName is present; a mismatch only logs a warning and the
                // ship is still installed.
                long validBlocks = transfer.blocks.stream()
                        .filter(b -> b.blockName != null && !b.blockName.isEmpty())
                        .count();

                if (validBlocks != transfer.blocks.size()) {
                    System.err.println("ПРЕДУПРЕЖДЕНИЕ: Некоторые блоки имеют некорректные данные! " +
                            "Валидных: " + validBlocks + "/" + transfer.blocks.size());
                }
                TrackRegistry.TrackState state = ShipRegistry.ships.computeIfAbsent(transfer.shipName,
                        k -> new TrackRegistry.TrackState());

                state.name = transfer.shipName;
                state.paused = transfer.paused;
                // The same 5.0 threshold on method_1022 as in handleShipData decides whether
                // anchor, yaw and the sample are replaced.
                boolean shouldSnap = state.anchor == null || state.anchor.method_1022(transfer.anchor) > 5.0;
                if (shouldSnap) {
                    state.prevAnchor = state.anchor != null ? state.anchor : transfer.anchor;
                    state.prevYaw = state.yaw;
                    state.anchor = transfer.anchor;
                    state.yaw = transfer.rotation;
                    state.addSample(transfer.anchor, transfer.rotation, System.nanoTime());
                }

                state.createdAt = System.currentTimeMillis();
                // The transfer's own list becomes the ship's points; the transfer has already left
                // TRANSFERS, so this list is not appended to again.
                state.points = transfer.blocks;
                state.visible = true;
                state.origin = transfer.shipMin;
                state.interpolate = transfer.primary;
                state.mirrored = transfer.secondary;
                state.dirty = true;
                state.needsRebuild = true;
            });

        } catch (Exception e) {
            System.err.println("Ошибка handleChunkedEnd: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Drops transfers whose Start was handled more than 30000 ms ago; example: a transfer started
     * at t is kept at t+30000 and removed at t+30001.
     */
    public static void cleanupTransfers() {
        long now = System.currentTimeMillis();
        TRANSFERS.entrySet().removeIf(entry -> {
            boolean timeout = (now - entry.getValue().startTime) > 30000;
            if (timeout) {
                System.err.println("Transfer timeout: " + entry.getKey());
            }
            return timeout;
        });
    }

    /**
     * Discards every open transfer at once, with no timeout check.
     */
    public static void clearTransfers() {
        TRANSFERS.clear();
    }

    /**
     * Reads an int length prefix followed by that many bytes, decoded as UTF-8; a length of 0
     * gives an empty string.
     */
    private static String readString(class_2540 buf) {
        int len = buf.readInt();
        if (len < 0 || len > MAX_STRING_LENGTH) {
            throw new IllegalArgumentException("String length out of bounds: " + len);
        }
        byte[] bytes = new byte[len];
        buf.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Each block is three ints followed by the blockName string and the blockState string. A failed
     * read is logged by index and rethrown, since the bytes after it can no longer be placed, so
     * the calling handler drops the packet.
     */
    private static List<TrackRegistry.BlockPoint> readBlocks(class_2540 buf, int count) {
        // Blocks with an empty blockName are left out, so the returned list can hold fewer than
        // count entries.
        List<TrackRegistry.BlockPoint> blocks = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            try {
                TrackRegistry.BlockPoint bp = new TrackRegistry.BlockPoint();

                bp.blockX = buf.readInt();
                bp.blockY = buf.readInt();
                bp.blockZ = buf.readInt();

                bp.blockName = readString(buf);
                bp.blockState = readString(buf);

                // The skip happens only after both strings are read, so the reader stays aligned
                // on the start of the next block.
                if (bp.blockName == null || bp.blockName.isEmpty()) {
                    System.err.println("Пропуск блока с пустым material");
                    continue;
                }

                // blockState is trimmed first. An empty result or "{}" then becomes null, so " {} "
                // also ends up null.
                if (bp.blockState != null) {
                    bp.blockState = bp.blockState.trim();
                    if (bp.blockState.isEmpty() || bp.blockState.equals("{}")) {
                        bp.blockState = null;
                    }
                }

                blocks.add(bp);

            } catch (Exception e) {
                System.err.println("Ошибка чтения блока #" + i + ": " + e.getMessage());
                throw e;
            }
        }

        return blocks;
    }

    /**
     * State for one Start/Data/End sequence. shipMin holds the three ints
     * from Start, and handleChunkedEnd stores them into origin. The primary and secondary
     * defaults match those used when the Start packet has no trailing flags.
     */
    static class ChunkedTransfer {
        String id;
        String shipName;
        /**
         * Set from the Start packet and copied into the ship's paused field in End.
         */
        boolean paused = false;
        class_243 anchor;
        double rotation;
        class_243 shipMin;
        /**
         * totalBlocks from Start; End accepts the transfer only when blocks.size() equals this
         * value.
         */
        int expectedCount;
        List<TrackRegistry.BlockPoint> blocks;
        /**
         * Raised by one per Data packet applied to this transfer.
         */
        int receivedCount = 0;
        /**
         * Millisecond time at which Start was handled; cleanupTransfers measures the 30-second
         * timeout from it.
         */
        long startTime;
        boolean primary = true;
        boolean secondary = false;
    }
}
