package com.daldelin.airships.client;

import airship.CameraController;
import airship.CompassHud;
import airship.HelmModels;
import airship.HelmRenderer;
import airship.OceanPhysics;
import airship.ShipBoundaryRenderer;
import airship.ShipControl;
import airship.ShipInteraction;
import airship.ShipNavigator;
import airship.ShipRegistry;
import airship.ShipRenderer;
import airship.ShipSync;
import airship.TrackRegistry;

import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5321;
import net.minecraft.class_742;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client entry point. It sets up the airship subsystems once, then drives them from one
 * end-of-tick handler and two world-render hooks.
 */
public class DaldelinAirshipsClient implements ClientModInitializer {
    public static final String MOD_ID = "daldelin-airships";
    public static final Logger LOGGER = LoggerFactory.getLogger("DaldelinAirships");

    public static ShipNavigator shipClientHandler;
    public static ShipRenderer shipRenderer;
    public static ShipControl shipControlHandler;
    public static CameraController shipPlayerController;
    public static ShipBoundaryRenderer shipBoundaryRenderer;
    public static ShipInteraction shipInteractionHandler;
    public static ShipSync shipLoadHandler;
    private static class_5321<class_1937> lastWorldKey = null;

    /**
     * The namespace is "votiveairships", which is not the same string as MOD_ID.
     */
    public static class_2960 id(String path) {
        return new class_2960("votiveairships", path);
    }

    @Override
    public void onInitializeClient() {
        LOGGER.info("DaldelinAirships Client Mod initializing...");

        HelmModels.register();

        // Register shared physics manager
        OceanPhysics.init();

        // Register ship state receiver + session
        ShipNavigator.init();
        // This must come after ShipNavigator.init(). The tick handler calls tick() on this
        // reference every tick.
        shipClientHandler = ShipNavigator.getInstance();

        shipRenderer = new ShipRenderer();
        shipControlHandler = new ShipControl();
        shipPlayerController = new CameraController();
        shipBoundaryRenderer = new ShipBoundaryRenderer();

        // Register interaction
        ShipInteraction.init();
        shipInteractionHandler = ShipInteraction.getInstance();

        registerPacketReceivers();
        registerEventHandlers();

        LOGGER.info("DaldelinAirships Client Mod initialized successfully!");
    }

    private void registerPacketReceivers() {
        TrackRegistry.registerPackets();
    }

    private void registerEventHandlers() {
        HelmRenderer.register();

        // Register join/reject session handshake
        ShipSync.register();

        CompassHud.registerHud();

        ClientTickEvents.END_CLIENT_TICK.register((class_310 client) -> {
            // The whole tick is skipped while there is no world or local player.
            if (client.field_1687 != null && client.field_1724 != null) {
                // Reset session state whenever the dimension/world key changes
                var currentKey = client.field_1687.method_27983();
                // The null check keeps the first world entered from causing a reset. Only a switch
                // from one world key to another resets the session.
                if (lastWorldKey != null && !lastWorldKey.equals(currentKey)) {
                    ShipSync.resetSession();
                }
                lastWorldKey = currentKey;

                // Prune stale client requests
                ShipSync.pruneRequests();
                // Retry joining if needed
                ShipSync.retryJoinIfNeeded();

                // Update ship visibility
                ShipRegistry.updateShipVisibility();

                // Update client-side interpolation
                shipClientHandler.tick();

                // Update control system
                airship.ShipControl.onClientTick(client);

                // Update which ships are nearby
                TrackRegistry.updateProximity();

                // Handle player/camera locking
                CameraController.onTick(client);

                // A non-null active name counts as controlling a ship.
                boolean onActiveShip = TrackRegistry.getActiveName() != null;

                if (onActiveShip) {
                    // Zero these movement values while controlling a ship
                    client.field_1724.field_6225 = 0.0F;
                    client.field_1724.field_6211 = 0.0F;
                    client.field_1724.field_6249 = 0.0F;
                }

                // Also zero them while on a ship, not seated and not walking
                if (!onActiveShip) {
                    // A player who is on a ship but neither seated nor walking also has movement
                    // zeroed. This case clears field_5973 and field_6039 as well as the three
                    // fields above.
                    TrackRegistry.Presence selfPresence = TrackRegistry.getPresences().get(client.field_1724.method_5667());
                    if (selfPresence != null && !selfPresence.isOwner && selfPresence.trackName != null
                            && !selfPresence.moving) {
                        client.field_1724.field_6225 = 0.0F;
                        client.field_1724.field_6211 = 0.0F;
                        client.field_1724.field_6249 = 0.0F;
                        client.field_1724.field_5973 = 0.0F;
                        client.field_1724.field_6039 = 0.0F;
                    }
                }

                // Advance interpolation for other players on ships
                for (class_742 p : client.field_1687.method_18456()) {
                    if (p == client.field_1724) continue;
                    UUID pUuid = p.method_5667();
                    TrackRegistry.Presence pPresence = TrackRegistry.getPresences().get(pUuid);
                    if (pPresence != null && pPresence.trackName != null) {
                        // Restart interpolation when the server position changes
                        if (pPresence.position != null) {
                            // A new two-tick blend starts only when the server position has moved
                            // more than 0.0001 from the last accepted one, so tiny jitter does not
                            // restart it.
                            if (pPresence.blendTarget == null || pPresence.blendTarget.method_1025(pPresence.position) > 0.0001) {
                                // Interpolate toward the new position over two ticks
                                pPresence.blendTarget = pPresence.position;
                                pPresence.blendTicks = 2;
                            }
                            // The previous render position is kept alongside the new one, and it
                            // is taken before renderPosition advances.
                            pPresence.lastPosition = pPresence.renderPosition;
                            if (pPresence.renderPosition == null) {
                                pPresence.renderPosition = pPresence.position;  // first time: snap
                            } else if (pPresence.blendTicks > 0) {
                                // During transition: interpolate from buffer toward server target
                                double t = 1.0 / pPresence.blendTicks;
                                class_243 from = pPresence.renderPosition;
                                class_243 to = pPresence.position;
                                pPresence.renderPosition = new class_243(
                                        from.field_1352 + (to.field_1352 - from.field_1352) * t,
                                        from.field_1351 + (to.field_1351 - from.field_1351) * t,
                                        from.field_1350 + (to.field_1350 - from.field_1350) * t
                                );
                                pPresence.blendTicks--;
                            }
                        }
                        // Yaw and pitch snap to the server values every tick; only position is
                        // blended.
                        pPresence.prevRenderYaw = pPresence.renderYaw;
                        pPresence.renderYaw = pPresence.yaw;
                        pPresence.prevRenderPitch = pPresence.renderPitch;
                        pPresence.renderPitch = pPresence.pitch;
                    }
                }
                // Work out whether local player movement should be suppressed
                boolean selfOnSeatedShip = onActiveShip;
                if (!selfOnSeatedShip) {
                    TrackRegistry.Presence selfP = TrackRegistry.getPresences().get(client.field_1724.method_5667());
                    if (selfP != null && !selfP.isOwner && selfP.trackName != null && !selfP.moving) {
                        selfOnSeatedShip = true;
                    }
                }
                // Pass suppression state to the emote mod via reflection, if present
                try {
                    // Class.forName throws when the emote mod is absent. The catch below swallows
                    // that and any other failure, and the rest of the tick still runs.
                    Class<?> emoteApi = Class.forName("com.zeydie.emotecontroller.api.EmotecraftAPI");
                    emoteApi.getField("suppressLocalPlayerMovement").setBoolean(null, selfOnSeatedShip);

                    // Suppress emote movement for other players on ships
                    @SuppressWarnings("unchecked")
                    var suppressed = (Set<UUID>) emoteApi.getField("suppressedPlayerMovement").get(null);
                    // The set is rebuilt from scratch every tick, so players who leave a ship or
                    // the world drop out of it.
                    suppressed.clear();
                    for (class_742 p : client.field_1687.method_18456()) {
                        if (p == client.field_1724) continue;
                        UUID pUuid = p.method_5667();
                        TrackRegistry.Presence pPresence = TrackRegistry.getPresences().get(pUuid);
                        // Other players are suppressed when seated or not walking, which is a
                        // wider rule than the one used for the local player.
                        if (pPresence != null && pPresence.trackName != null && (pPresence.isOwner || !pPresence.moving)) {
                            suppressed.add(pUuid);
                        }
                    }
                } catch (Exception ignored) {}

                // Interpolate other ships near us
                for (var ship : TrackRegistry.getTracks().values()) {
                    // Only visible tracks advance. tickYaw keeps this tick's yaw; CameraMixin turns
                    // the camera by how far the render yaw has moved from it.
                    if (ship.visible) {
                        ship.tickYaw = ship.yaw;
                        ship.updateInterpolation();

                        ship.updateHeadRotation();
                        ship.updateBob();
                    }
                }

                // Update heading for compass
                CompassHud.updateHeading();
            }
        });

        // Rider position restoration — apply entity position overrides at
        // BEFORE_ENTITIES and restore at AFTER_ENTITIES (same pass)
        WorldRenderEvents.BEFORE_ENTITIES.register(ctx ->
                airship.ShipRiders.applyRiderPositions(ctx.tickDelta())
        );

        // restoreRiders undoes the BEFORE_ENTITIES overrides first, so ship and boundary rendering
        // run after rider positions are put back. Apply and restore must stay within the same
        // render pass.
        WorldRenderEvents.AFTER_ENTITIES.register(ctx -> {
            airship.ShipRiders.restoreRiders();
            shipRenderer.renderShips(ctx.matrixStack(), ctx.tickDelta());
            shipBoundaryRenderer.render(ctx.matrixStack());
        });
    }
}
