/*
 * Holds client-side maps of ships by key and of player presences by UUID, plus the current ship
 * key and a set of active players. cleanupStale prunes presences, and updateShipVisibility shows,
 * hides and frees ships by their distance from the local player. Each of these is throttled by
 * wall-clock time and does nothing when called again too soon. clearAll disposes every ship's
 * batch and empties all of this state.
 */
package airship;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_243;
import net.minecraft.class_310;

public class ShipRegistry {

    public static final Map<String, TrackRegistry.TrackState> ships = new ConcurrentHashMap<>();

    private static volatile String currentShipKey = null;

    public static final Map<UUID, TrackRegistry.Presence> playerStates = new ConcurrentHashMap<>();

    public static final Set<UUID> activePlayers = ConcurrentHashMap.newKeySet();

    /**
     * Starts at 0, so the first cleanupStale call always runs.
     */
    private static long lastCleanupTime = 0;

    private static final long CLEANUP_INTERVAL_MS = 1000;

    private static final long PLAYER_EXPIRY_MS = 5000L;

    private static final int MAX_PLAYER_STATES = 200;

    private static long lastUpdateTime = 0;

    private static final long VISIBILITY_INTERVAL_MS = 5000L;

    private static final long STALE_TIMEOUT_MS = 5000L;

    private static final double MIN_SPEED = 0.01;

    private static final double MAX_SPEED = 2.0;

    public static Map<String, TrackRegistry.TrackState> getShips() {
        return ships;
    }

    public static String getCurrentShipKey() {
        return currentShipKey;
    }

    public static void setCurrentShipKey(String key) {
        currentShipKey = key;
    }

    public static Map<UUID, TrackRegistry.Presence> getPlayerStates() {
        return playerStates;
    }

    /**
     * Runs at most once per CLEANUP_INTERVAL_MS. Expired presences are removed first, then the
     * oldest ones until the map fits MAX_PLAYER_STATES.
     */
    public static void cleanupStale() {
        long now = System.currentTimeMillis();
        if (now - lastCleanupTime < CLEANUP_INTERVAL_MS) return;
        lastCleanupTime = now;

        class_310 client = class_310.method_1551();
        // When there is no local player this is null, so no presence is exempt from expiry below.
        UUID localUuid = client.field_1724 != null ? client.field_1724.method_5667() : null;

        playerStates.entrySet().removeIf(entry -> {
            TrackRegistry.Presence state = entry.getValue();

            // A presence whose track key is no longer in ships is dropped at once. Presences with
            // a null trackName pass this test.
            if (state.trackName != null && !ships.containsKey(state.trackName)) {
                return true;
            }

            // The local player's presence never expires by age. Any other presence expires after
            // PLAYER_EXPIRY_MS without an update.
            if (!entry.getKey().equals(localUuid) && now - state.lastSeen > PLAYER_EXPIRY_MS) {
                return true;
            }
            return false;
        });

        // Each pass scans the whole map for the smallest lastSeen and removes that entry. With 203
        // entries, three passes bring the map to 200.
        while (playerStates.size() > MAX_PLAYER_STATES) {
            UUID oldest = null;
            long oldestTime = Long.MAX_VALUE;
            for (var entry : playerStates.entrySet()) {
                if (entry.getValue().lastSeen < oldestTime) {
                    oldestTime = entry.getValue().lastSeen;
                    oldest = entry.getKey();
                }
            }
            if (oldest != null) {
                playerStates.remove(oldest);
            } else {
                break;
            }
        }
    }

    /**
     * Throttled by VISIBILITY_INTERVAL_MS, so visibility changes apply at most every five seconds.
     */
    public static void updateShipVisibility() {
        long now = System.currentTimeMillis();
        if (now - lastUpdateTime < VISIBILITY_INTERVAL_MS) return;
        lastUpdateTime = now;

        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return;

        class_243 playerPos = client.field_1724.method_19538();

        String activeKey = currentShipKey;
        int renderDistChunks = client.field_1690.method_42503().method_41753();
        // With a render distance of 12 chunks, the radius is 192 blocks, so viewDistSq = 36864 and
        // farDistSq = 384² = 147456. Squared values are compared so no square root is needed.
        double viewDistSq = renderDistChunks * 16.0 * (renderDistChunks * 16.0);
        // Square of twice the view distance
        double farDistSq = renderDistChunks * 16.0 * 2.0 * (renderDistChunks * 16.0 * 2.0);

        String localShipKey = null;
        TrackRegistry.Presence localState = playerStates.get(client.field_1724.method_5667());
        if (localState != null && localState.trackName != null) {
            localShipKey = localState.trackName;
        }

        for (var entry : ships.entrySet()) {
            String key = entry.getKey();
            TrackRegistry.TrackState ship = entry.getValue();

            // The current ship and the local player's ship are never hidden or changed here.
            if (key.equals(activeKey)) continue;
            if (key.equals(localShipKey)) continue;

            class_243 center = ship.anchor;
            if (center == null) continue;

            double distSq = playerPos.method_1025(center);
            long shipAge = now - ship.createdAt;

            // Past twice the view distance, the meshes are freed and needsRebuild is set so they
            // are rebuilt if the ship comes back into range.
            if (distSq > farDistSq) {
                if (ship.solidMesh != null || ship.cutoutMesh != null) {
                    AirshipChunkRenderer.disposeBatch(ship);
                    ship.needsRebuild = true;
                }
                ship.visible = false;
            } else if (distSq > viewDistSq) {
                ship.visible = false;
            } else if (!ship.visible) {
                ship.visible = true;

                ship.velocityX = 0.0;
                ship.velocityZ = 0.0;
            } else if (Math.hypot(ship.velocityX, ship.velocityZ) > MIN_SPEED && shipAge > STALE_TIMEOUT_MS) {
                ship.velocityX = 0.0;
                ship.velocityZ = 0.0;
            }
        }
    }

    public static boolean isActivePlayer(UUID uuid) {
        return activePlayers.contains(uuid);
    }

    public static void clearAll() {
        // Batches are disposed before the map is cleared, while the ships are still reachable.
        for (TrackRegistry.TrackState ship : ships.values()) {
            AirshipChunkRenderer.disposeBatch(ship);
        }
        ships.clear();
        playerStates.clear();
        activePlayers.clear();
        currentShipKey = null;
    }
}
