/*
 * Supplies ocean wave heights and a wave clock. They come from the physics mod's ocean world
 * through reflection when that mod is loaded, and otherwise from a local formula. init resolves
 * the reflective handles once. refreshOceanWorld calls init itself and then caches the current
 * ocean world and its time in static state, which getOceanTime and calculateYOffset read. reset
 * drops that cache, so later calls use the fallbacks until the next refresh.
 */
package airship;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.class_310;

public class OceanPhysics {

    /**
     * Set on the first call whether or not the lookup succeeds, so a failed lookup is not retried.
     * available records the outcome.
     */
    private static boolean initialized = false;
    private static boolean available = false;

    private static Field currentInstanceField;
    private static Field physicsWorldField;
    private static Method getOceanWorldMethod;
    private static Method calculateYOffsetMethod;
    private static Method getOceanTimeMethod;

    /**
     * The last ocean world found by refreshOceanWorld. When it is null, calculateYOffset uses
     * computeFallbackWave.
     */
    private static Object oceanWorld;
    private static double oceanTime = 0.0;
    private static boolean oceanTimeValid = false;

    /**
     * Tuning for computeFallbackWave. Each of the 13 octaves turns its direction by DIRECTION_STEP
     * radians and multiplies amplitude, frequency and speed by the factors below.
     */
    private static final int OCEAN_OCTAVES = 13;
    private static final double WAVE_STEEPNESS = 0.048;
    private static final double WAVE_SCALE = 0.035;
    private static final double TIME_SCALE = 0.45;
    private static final double FREQUENCY = 6.0;
    private static final double INITIAL_SPEED = 2.0;
    private static final double AMPLITUDE_DECAY = 0.8;
    private static final double FREQUENCY_SCALE = 1.18;
    private static final double PHASE_SCALE = 1.07;
    private static final double DIRECTION_STEP = 12.0;
    private static final double INITIAL_AMPLITUDE = 1.0;

    // Looks up the physics mod's ocean API by reflection so it stays an optional dependency.
    public static void init() {
        if (initialized) return;
        initialized = true;
        try {
            Class<?> physicsModClass = Class.forName("net.diebuddies.physics.PhysicsMod");
            Class<?> physicsWorldClass = Class.forName("net.diebuddies.physics.PhysicsWorld");
            Class<?> oceanWorldClass = Class.forName("net.diebuddies.physics.ocean.OceanWorld");
            // Only this member comes from getDeclaredField and may be non-public, so it is the
            // only one made accessible. The others use the public getField and getMethod lookups.
            currentInstanceField = physicsModClass.getDeclaredField("currentInstance");
            currentInstanceField.setAccessible(true);
            physicsWorldField = physicsModClass.getField("physicsWorld");
            getOceanWorldMethod = physicsWorldClass.getMethod("getOceanWorld");
            calculateYOffsetMethod = oceanWorldClass.getMethod("calculateYOffset", double.class, double.class, double.class);
            getOceanTimeMethod = oceanWorldClass.getMethod("getOceanTime");
            // Reached only if every class and member lookup succeeds. Any single miss leaves
            // available false.
            available = true;
        } catch (Exception ex) {
            available = false;
        }
    }

    public static void refreshOceanWorld() {
        init();
        if (!available) return;
        // Cleared first, so every early return below, and any exception, leaves the cached time
        // unused.
        oceanTimeValid = false;
        try {
            // The field is static, so it is read with a null receiver.
            Object instance = currentInstanceField.get(null);
            if (instance == null) {
                oceanWorld = null;
                return;
            }
            Object physicsWorld = physicsWorldField.get(instance);
            if (physicsWorld == null) {
                oceanWorld = null;
                return;
            }
            Object world = getOceanWorldMethod.invoke(physicsWorld);
            oceanWorld = world;
            if (world != null) {
                // Valid only while a refresh finds an ocean world; otherwise getOceanTime uses the
                // world's ticks.
                oceanTime = ((Number) getOceanTimeMethod.invoke(world)).doubleValue();
                oceanTimeValid = true;
            }

        } catch (Exception ex) {
            oceanWorld = null;
        }
    }

    // Wave heights are always there: from the physics mod's ocean, else from the local approximation.
    public static boolean isAvailable() {
        return true;
    }

    public static void reset() {
        oceanWorld = null;
        oceanTimeValid = false;
    }

    public static double getOceanTime(float partialTicks) {
        // With method_8510() at 200 and partialTicks at 0.5, the result is 200.5 / 20 = 10.025.
        // Without a world, seconds from System.nanoTime are used.
        if (oceanTimeValid) {
            return oceanTime;
        } else {
            class_310 client = class_310.method_1551();
            if (client.field_1687 != null) {
                return (client.field_1687.method_8510() + partialTicks) / 20.0;
            }
            return System.nanoTime() / 1000_000_000.0;
        }
    }

    public static double getWaveHeight(double x, double z, double time) {
        // Samples at a fixed y of 63.0. Only the mod's calculateYOffset receives y, and the
        // fallback ignores it.
        return calculateYOffset(x, 63.0, z, time);
    }

    public static double calculateYOffset(double x, double y, double z, double time) {
        // The time argument is not passed to the mod. A failed reflective call falls through to
        // the formula.
        if (available && oceanWorld != null) {
            try {
                return ((Number) calculateYOffsetMethod.invoke(oceanWorld, x, y, z)).doubleValue();
            } catch (Exception exception) {
            }

        }
        return computeFallbackWave(x, z, time);
    }

    // Summed-octave wave approximation used when the physics mod is not present.
    private static double computeFallbackWave(double x, double z, double time) {
        // Scaling by 0.035 means one unit of wave space spans about 28.6 world units.
        double posX = x * WAVE_SCALE;
        double posZ = z * WAVE_SCALE;

        double angle = 0.0;
        double frequency = FREQUENCY;
        double speed = INITIAL_SPEED;
        double amplitude = INITIAL_AMPLITUDE;
        double totalAmplitude = 0.0;
        double height = 0.0;
        double phase = time * TIME_SCALE;

        for (int octave = 0; octave < OCEAN_OCTAVES; octave++) {
            double dirX = Math.sin(angle);
            double dirZ = Math.cos(angle);
            double argument = (dirX * posX + dirZ * posZ) * frequency + phase * speed;
            // exp(sin - 1) lies between e^-2 (about 0.135) and 1, which gives narrow crests and
            // wide, flat troughs.
            double wave = Math.exp(Math.sin(argument) - 1.0);
            double derivative = wave * Math.cos(argument);

            // Moves the sample point against the slope of this octave, so each later octave is
            // warped by the earlier ones.
            posX -= derivative * amplitude * dirX * WAVE_STEEPNESS;
            posZ -= derivative * amplitude * dirZ * WAVE_STEEPNESS;

            // totalAmplitude collects the same weights so that the sum can be normalised after the
            // loop.
            height += wave * amplitude;
            totalAmplitude += amplitude;

            angle += DIRECTION_STEP;
            amplitude *= AMPLITUDE_DECAY;
            frequency *= FREQUENCY_SCALE;
            speed *= PHASE_SCALE;
        }

        // The normalised value is a weighted mean between about 0.135 and 1, so the result lies
        // between about -0.365 and 0.5.
        return height / totalAmplitude * 1.0 - 0.5;
    }
}
