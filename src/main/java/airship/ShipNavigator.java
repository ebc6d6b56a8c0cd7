package airship;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_310;

/**
 * The countdown and the direction are held here; ship data is read from ShipRegistry.
 */
public class ShipNavigator {
    private static ShipNavigator instance;
    private final class_310 client;
    private String direction = "EAST";
    private boolean active = false;
    private int ticksLeft = 0;

    /** Creates the singleton instance if it does not exist yet. */
    public static void init() {
        // Calling this again keeps the existing instance.
        if (instance == null) instance = new ShipNavigator();
    }

    /** Returns the singleton instance. Null until init() is called. */
    public static ShipNavigator getInstance() { return instance; }

    public ShipNavigator() {
        this.client = class_310.method_1551();
    }

    /** Resets all state. */
    public void reset() {
        active = false;
        ticksLeft = 0;
        direction = "EAST";
    }
    
    /** Activates the navigator for a given number of ticks. */
    public void activate(int ticks) {
        active = true;
        // The navigator stays active for this many counted ticks. With 3, it is still active after
        // two ticks and inactive after the third. A value of 0 or below ends on the first counted
        // tick.
        ticksLeft = ticks;
    }
    
    /** Returns true if the navigator is currently active. */
    public boolean isActive() { return active; }

    /** Called periodically to decrement timers. Skips during FreeCamera. */
    public void tick() {
        class_1297 entity = client.method_1560();
        // Matched by simple class name only, so a class of that name in any package pauses the
        // countdown. Paused ticks are not counted.
        if (entity != null && "FreeCamera".equals(entity.getClass().getSimpleName())) return;

        if (active) {
            if (--ticksLeft <= 0) {
                active = false;
                ticksLeft = 0;
            }
        }
    }

    public void setDirection(String dir) { this.direction = dir; }
    public String getDirection() { return direction; }

    public boolean isLocalPlayerOwner() {
        if (client == null || client.field_1724 == null) return false;
        UUID uuid = client.field_1724.method_5667();
        TrackRegistry.Presence pd = ShipRegistry.getPlayerStates().get(uuid);
        // False when there is no local player, no presence entry, or the player is not an owner.
        return pd != null && pd.isOwner;
    }

    public float getLocalAngle() {
        if (client == null || client.field_1724 == null) return 0f;
        UUID uuid = client.field_1724.method_5667();
        TrackRegistry.Presence pd = ShipRegistry.getPlayerStates().get(uuid);
        if (pd != null && pd.trackName != null) {
            TrackRegistry.TrackState sd = ShipRegistry.getShips().get(pd.trackName);
            // Falls back to 0 when the player has no presence entry, no track name, or the track
            // is not registered.
            if (sd != null) return (float) sd.yaw;
        }
        return 0f;
    }

    /**
     * ShipBoundaryCache keeps its entry until its next rebuild on a new world tick, or until
     * invalidate() is called.
     */
    public void removeShip(String name) { ShipRegistry.getShips().remove(name); }
}
