/*
 * Fetches ship data from the server over two custom channels and tracks which chunks have already
 * been asked for. JOIN stamps the join time and sends a load-all request. DISCONNECT empties the
 * chunk requests and the client registries, renderers and controls. retryJoinIfNeeded and
 * pruneRequests are meant to be called repeatedly: the first re-sends the load-all request once,
 * 10 s after join, and the second expires chunk requests older than 30 s.
 */
package airship;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1923;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Requests ships from the server and clears the client-side ship state on disconnect.
 */
public class ShipSync {

    private static final Logger LOGGER = LoggerFactory.getLogger(ShipSync.class);
    private static final class_2960 LOAD_ALL_CHANNEL = 
        new class_2960("votivemods", "load_all_ships");
    private static final class_2960 LOAD_CHUNK_CHANNEL = 
        new class_2960("votivemods", "load_chunk_ships");

    private static final class_310 client = class_310.method_1551();

    /**
     * A value of 0 means no session, and retryJoinIfNeeded does nothing until JOIN or resetSession
     * sets it. joinRetried limits that retry to one per session.
     */
    private static long joinTimeMillis = 0;
    private static final long JOIN_RETRY_DELAY_MS = 10_000;
    private static boolean joinRetried = false;
    private static final int MAX_SEND_ATTEMPTS = 5;

    public static void register() {
        ClientPlayConnectionEvents.JOIN.register((handler, sender, mc) -> {
            joinTimeMillis = System.currentTimeMillis();
            joinRetried = false;
            requestAllShips();
        });

        ClientPlayConnectionEvents.DISCONNECT.register((handler, mc) -> {
            requestedChunks.clear();
            ShipRegistry.clearAll();
            ShipBoundaryRenderer.clear();
            ShipControl.reset();
            ShipPacketHandler.clearTransfers();
            AirshipChunkRenderer.clearLightCache();
            // The navigator is null-checked here because it may not have been created yet.
            if (ShipNavigator.getInstance() != null) {
                ShipNavigator.getInstance().reset();
            }
            // Zeroing the join time stops retryJoinIfNeeded until the next join.
            joinTimeMillis = 0;
            joinRetried = false;
        });
        LOGGER.info("Registered - requesting ships on join + periodic reconcile");
    }

    // ================================================================
    //  REQUEST ALL SHIPS — fires on join
    // ================================================================

    private static void requestAllShips() {
        sendLoadAllAttempt(0);
    }

    /**
     * When the channel cannot send yet, a daemon thread waits 1 s and then hands the next attempt
     * back to the client thread with execute. Attempts run from 0 to 5, six checks in all; after
     * the last fails, a warning is logged. A pending retry is dropped if the player is gone or
     * method_22108 returns false when it wakes.
     */
    private static void sendLoadAllAttempt(int attempt) {
        if (!ClientPlayNetworking.canSend(LOAD_ALL_CHANNEL)) {
            if (attempt >= MAX_SEND_ATTEMPTS) {
                LOGGER.warn("Failed to send LOAD_ALL_SHIPS after {} attempts", MAX_SEND_ATTEMPTS);
                return;
            }
            LOGGER.debug("Channel not ready, retry {}/{} in 1 second...", attempt + 1, MAX_SEND_ATTEMPTS);

            Thread thread = new Thread(() -> {
                try {
                    Thread.sleep(1000);
                    if (client.field_1724 != null && client.method_22108()) {
                        client.execute(() -> sendLoadAllAttempt(attempt + 1));
                    }
                } catch (InterruptedException ignored) {}
            });
            thread.setDaemon(true);
            thread.setName("DaldelinAirships-ShipLoadRetry");
            thread.start();
            return;
        }

        // The payload is empty; sending on the channel is itself the request.
        class_2540 buf = new class_2540(Unpooled.buffer());
        ClientPlayNetworking.send(LOAD_ALL_CHANNEL, buf);
        LOGGER.info("Requested all active ships from server");
    }

    // ================================================================
    //  JOIN RETRY — re-requests all ships once, 10s after join
    // ================================================================

    public static void retryJoinIfNeeded() {
        // Runs at most once per session, no sooner than 10000 ms after the join time. The flag is
        // set before sending, so a failing send is not retried again from here.
        if (client.field_1724 == null || joinTimeMillis == 0) return;
        if (joinRetried) return;
        long elapsed = System.currentTimeMillis() - joinTimeMillis;
        if (elapsed < JOIN_RETRY_DELAY_MS) return;
        joinRetried = true;

        LOGGER.info("Join retry — re-requesting all ships (10s after join)");
        requestAllShips();
    }

    // ================================================================
    //  REQUEST SHIPS IN A CHUNK
    // ================================================================

    private static final Map<class_1923, Long> requestedChunks = new HashMap<>();
    /**
     * requestedChunks maps each requested chunk to its request time. Entries are removed by
     * pruneRequests after 30 s, and once 500 are held, new requests are refused until pruning
     * frees room; nothing is evicted.
     */
    private static final long REQUEST_TTL_MS = 30000;
    private static final int MAX_REQUESTED_CHUNKS = 500;

    /**
     * Requests ships in a specific chunk. Throttled: a chunk is not requested again until
     * its entry is pruned, and at most 500 chunks are tracked.
     */
    public static void requestChunkShips(double x, double z) {
        if (client.field_1724 == null || client.field_1687 == null) return;
        if (!ClientPlayNetworking.canSend(LOAD_CHUNK_CHANNEL)) return;

        // Floor, then an arithmetic shift by 4, gives the chunk index and rounds negatives down.
        // Example: x -1.5 gives -2 and chunk -1; x 33 gives chunk 2.
        class_1923 cp = new class_1923((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4);
        if (requestedChunks.containsKey(cp)) return;
        if (requestedChunks.size() >= MAX_REQUESTED_CHUNKS) return;

        // The request is recorded before sending, so repeated calls for the same chunk return
        // early.
        requestedChunks.put(cp, System.currentTimeMillis());

        class_2540 buf = new class_2540(Unpooled.buffer());
        // The two chunk coordinates are written as ints, in the order the chunk position was built
        // from x and z.
        buf.writeInt(cp.field_9181);
        buf.writeInt(cp.field_9180);
        ClientPlayNetworking.send(LOAD_CHUNK_CHANNEL, buf);
    }

    /**
     * Clears state and requests all ships again.
     */
    public static void resetSession() {
        // Clears fewer things than the disconnect handler, leaving the boundary renderer, controls
        // and navigator alone. It restarts the join clock, so one retry fires 10 s later.
        requestedChunks.clear();
        ShipRegistry.clearAll();
        AirshipChunkRenderer.clearLightCache();
        ShipPacketHandler.clearTransfers();
        joinTimeMillis = System.currentTimeMillis();
        joinRetried = false;
        requestAllShips();
    }

    // Forgets chunk requests older than the TTL so they can be requested again
    public static void pruneRequests() {
        // Removes entries strictly older than 30000 ms, through the iterator so the map can change
        // during the loop.
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<class_1923, Long>> it = requestedChunks.entrySet().iterator();
        while (it.hasNext()) {
            if (now - it.next().getValue() > REQUEST_TTL_MS) it.remove();
        }
    }
}
