/*
 * Static entry points that forward track, presence and packet calls to ShipRegistry,
 * ProximityChecker and ShipPacketHandler, plus the data types they share. TrackState holds one
 * ship: its raw anchor and yaw, block points, render caches, and client-side motion smoothing.
 * Network samples enter through addSample, and updateInterpolation picks two positions a fixed lag
 * behind the current time. The getRender* methods then blend those two by tickDelta and cache the
 * result. updateBob advances sway plus a spring-damped tilt and lift, driven by ocean wave heights
 * or a sine fallback, and getBobX/Y/Z interpolate these with a partial value.
 */
package airship;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_291;

public class TrackRegistry {

    public static void registerPackets() { ShipPacketHandler.register(); }
    public static Map<String, TrackState> getTracks() { return ShipRegistry.getShips(); }
    public static String getActiveName() { return ShipRegistry.getCurrentShipKey(); }
    public static Map<UUID, Presence> getPresences() { return ShipRegistry.getPlayerStates(); }
    public static boolean isMoving(UUID uuid) { return ProximityChecker.isMoving(uuid); }
    public static boolean isActivePlayer(UUID uuid) { return ShipRegistry.isActivePlayer(uuid); }
    public static void updateProximity() { ProximityChecker.updatePresence(); }
    /**
     * Returns the offset of the given position from anchor rotated by -yaw, which is the same
     * world-to-local step ProximityChecker uses.
     */
    public static class_243 rotateAround(class_243 local, class_243 anchor, double yaw) {
        return ProximityChecker.toLocalOffset(local, anchor, yaw);
    }
    public static void cleanupStale() { ShipRegistry.cleanupStale(); }
    public static void cleanupTransfers() { ShipPacketHandler.cleanupTransfers(); }
    /**
     * Clears the ship and player maps, then the pending transfers.
     */
    public static void clearAll() {
        ShipRegistry.clearAll();
        ShipPacketHandler.clearTransfers();
    }

    public static class TrackState {
        public String name;
        public class_243 anchor;
        public class_243 prevAnchor;
        public double yaw, prevYaw;
        public String facing = "EAST";
        public List<BlockPoint> points;
        public boolean visible = true;
        public boolean paused = false;
        public class_243 origin = class_243.field_1353;
        public boolean interpolate = true;
        public boolean mirrored = false;
        public int strideLevel = 0;

        public float headYaw = 0f, prevHeadYaw = 0f;
        public float headPitch = 0f, prevHeadPitch = 0f;

        public long createdAt = System.currentTimeMillis();
        public double velocityX = 0, velocityZ = 0;
        public double tickYaw = Double.NaN;

        /**
         * Transient fields are left out of Java serialization and hold only client render caches.
         */
        public transient Map<class_2338, BlockPoint> blockPoints = null;
        public transient boolean dirty = true;
        public transient class_291 solidMesh = null;
        public transient class_291 cutoutMesh = null;
        public transient boolean needsRebuild = true;
        public transient long lastRebuildTime = 0;
        public transient List<AirshipChunkRenderer.RenderBatch> renderBatches = null;
        public transient HashMap<Long, Integer> blockLightLevels = null;

        /**
         * Multiplies the mean wave height; at 1.0 it leaves the height unchanged.
         */
        private static final double FULL_SCALE = 1.0;
        private double swayX = 0, swayZ = 0;
        private double prevSwayX = 0, prevSwayZ = 0;
        /**
         * X/z coordinates of the lowest block layer relative to that layer's centroid, filled by
         * computeShape.
         */
        private double[] offX, offZ;
        private int sampleCount = 0;
        /**
         * Sums of squared centred offsets, not divided by the count, used as denominators of the
         * slope fit.
         */
        private double varX, varZ;
        private boolean analyzed = false;
        /**
         * SPRING and DAMPING drive both tilt axes, RESPONSE drives vertical lift, and DECAY
         * shrinks velocities when there is nothing to sample.
         */
        private static final double SPRING = 0.2;
        private static final double DAMPING = 0.55;
        private static final double RESPONSE = 0.15;
        private static final double DECAY = 0.5;
        private double bobX = 0, bobY = 0, bobZ = 0;
        private double bobVelX = 0, bobVelY = 0, bobVelZ = 0;
        private double prevBobX = 0, prevBobY = 0, prevBobZ = 0;
        private long tickAge = 0;

        static class Sample {
            final class_243 position;
            final double yaw;
            final long timeNanos;
            Sample(class_243 position, double yaw, long timeNanos) {
                this.position = position;
                this.yaw = yaw;
                this.timeNanos = timeNanos;
            }
        }

        /**
         * Ordered oldest to newest by smoothed time and capped at MAX_SAMPLES by dropping the
         * oldest.
         */
        private final LinkedList<Sample> samples = new LinkedList<>();
        private static final int MAX_SAMPLES = 10;
        /**
         * Rendering trails the current time by 100 ms, with the older blend point a further 50 ms
         * back.
         */
        private static final long RENDER_LAG_NANOS = 100_000_000L;
        private static final long INTERP_GAP_NANOS = 50_000_000L;
        private static final long BLEND_NANOS = 50_000_000L;
        private class_243 olderPos = null;
        private class_243 newerPos = null;
        private double olderYaw = 0, newerYaw = 0;
        public class_243 renderPos = null;
        public double renderYaw = 0;

        private long lastSampleNanos = 0;
        private long lastRawNanos = 0;

        /**
         * timeNanos must be on the System.nanoTime clock, because updateInterpolation measures the
         * render lag from System.nanoTime.
         */
        public void addSample(class_243 p, double sampleYaw, long timeNanos) {
            if (!samples.isEmpty()) {
                Sample prev = samples.getLast();
                double distSq = p.method_1025(prev.position);
                double yawDiff = Math.abs(sampleYaw - prev.yaw);
                // Wraps the yaw gap to the short way round, so 359 against 1 gives 2.
                if (yawDiff > 180) yawDiff = 360 - yawDiff;

                // Barely changed: only refresh the timestamp of the last sample
                if (distSq < 0.01 && yawDiff < 0.5) {
                    // Keeps the old position and yaw but stamps the new time. Setting both
                    // timestamps to the raw time restarts the spacing estimate from it.
                    samples.removeLast();
                    samples.addLast(new Sample(prev.position, prev.yaw, timeNanos));
                    lastSampleNanos = timeNanos;
                    lastRawNanos = timeNanos;
                    return;
                }
            }

            // Smooth arrival jitter towards a steady 50 ms spacing unless there was a long gap
            long smoothedTime = timeNanos;
            // A zero value means no sample has been timed yet, so the first one keeps its raw
            // time.
            if (lastSampleNanos != 0) {
                long dt = timeNanos - lastRawNanos;

                // A gap of more than 0.5 s since the previous raw arrival resynchronises to the
                // raw time.
                if (dt > 500_000_000L) {
                    smoothedTime = timeNanos;
                } else {
                    long expected = lastSampleNanos + 50_000_000L;
                    long error = timeNanos - expected;
                    // Only 10% of the deviation is kept. With the last smoothed time at 1000 ms
                    // and a raw arrival at 1070 ms, expected is 1050, error 20 and the result 1052
                    // ms.
                    smoothedTime = expected + (long)(error * 0.10);
                }
            }

            lastSampleNanos = smoothedTime;
            lastRawNanos = timeNanos;

            samples.addLast(new Sample(p, sampleYaw, smoothedTime));
            while (samples.size() > MAX_SAMPLES) samples.removeFirst();
        }

        /**
         * When the buffer is empty, positionAt returns null and the previous older and newer
         * values stay in place.
         */
        public void updateInterpolation() {
            long now = System.nanoTime();
            long target = now - RENDER_LAG_NANOS;

            long t1 = target;
            long t0 = target - INTERP_GAP_NANOS;

            class_243 nPos = positionAt(t1);
            class_243 oPos = positionAt(t0);
            double nYaw = yawAt(t1);
            double oYaw = yawAt(t0);

            if (nPos != null) {
                newerPos = nPos;
                newerYaw = nYaw;
            }
            if (oPos != null) {
                olderPos = oPos;
                olderYaw = oYaw;
            }
        }

        private class_243 positionAt(long t) {
            // Uses the first adjacent pair that brackets t. With fewer than two samples or t
            // outside every pair it falls back to the newest sample, so a target older than the
            // whole buffer also yields the newest position.
            for (int i = 0; i < samples.size() - 1; i++) {
                Sample s0 = samples.get(i);
                Sample s1 = samples.get(i + 1);
                if (s0.timeNanos <= t && s1.timeNanos >= t) {
                    double span = s1.timeNanos - s0.timeNanos;
                    double progress = Math.max(0, Math.min(1, (double)(t - s0.timeNanos) / span));
                    return new class_243(
                        s0.position.field_1352 + (s1.position.field_1352 - s0.position.field_1352) * progress,
                        s0.position.field_1351 + (s1.position.field_1351 - s0.position.field_1351) * progress,
                        s0.position.field_1350 + (s1.position.field_1350 - s0.position.field_1350) * progress
                    );
                }
            }
            if (!samples.isEmpty()) return samples.getLast().position;
            return null;
        }

        private double yawAt(long t) {
            for (int i = 0; i < samples.size() - 1; i++) {
                Sample s0 = samples.get(i);
                Sample s1 = samples.get(i + 1);
                if (s0.timeNanos <= t && s1.timeNanos >= t) {
                    long span = s1.timeNanos - s0.timeNanos;
                    double progress = Math.max(0, Math.min(1, (double)(t - s0.timeNanos) / span));
                    return lerpAngle(s0.yaw, s1.yaw, progress);
                }
            }
            if (!samples.isEmpty()) return samples.getLast().yaw;
            // With no samples, the stored yaw is used.
            return yaw;
        }

        public class_243 getRenderPosition(float tickDelta) {
            // Before any interpolation this returns the anchor, or class_243.field_1353 when the
            // anchor is null, and renderPos is not updated.
            if (newerPos == null) return anchor != null ? anchor : class_243.field_1353;
            if (olderPos == null) return newerPos;
            // tickDelta 0 gives the older point and 1 the newer. Example: older x 10, newer x 12,
            // tickDelta 0.25 gives 10.5.
            class_243 result = new class_243(
                olderPos.field_1352 + (newerPos.field_1352 - olderPos.field_1352) * tickDelta,
                olderPos.field_1351 + (newerPos.field_1351 - olderPos.field_1351) * tickDelta,
                olderPos.field_1350 + (newerPos.field_1350 - olderPos.field_1350) * tickDelta
            );
            renderPos = result;
            return result;
        }

        /**
         * Before the first interpolation it is the stored yaw, as in getYaw. Otherwise the result is
         * cached in renderYaw, which CameraController.getRenderedYaw returns.
         */
        public double getRenderYaw(float tickDelta) {
            if (newerPos == null) return yaw;
            double result = lerpAngle(olderYaw, newerYaw, tickDelta);
            renderYaw = result;
            return result;
        }

        public class_243 getPosition() {
            return newerPos != null ? newerPos : (anchor != null ? anchor : class_243.field_1353);
        }

        public double getYaw() {
            return newerPos != null ? newerYaw : yaw;
        }

        /**
         * Falls back step by step to the newer point, then the anchor, then class_243.field_1353.
         */
        public class_243 getPreviousPosition() {
            return olderPos != null ? olderPos : (newerPos != null ? newerPos : (anchor != null ? anchor : class_243.field_1353));
        }

        public double getPreviousYaw() {
            return olderPos != null ? olderYaw : (newerPos != null ? newerYaw : yaw);
        }

        /**
         * Takes the shorter way round and wraps the result into 0..360. Example: 350 to 10 at 0.5
         * gives a diff of 20, then 360, which wraps to 0.
         */
        private double lerpAngle(double start, double end, double delta) {
            double diff = end - start;
            while (diff > 180) diff -= 360;
            while (diff < -180) diff += 360;
            double result = start + diff * delta;
            while (result < 0) result += 360;
            while (result >= 360) result -= 360;
            return result;
        }

        private double oceanTime(float partial) {
            return OceanPhysics.getOceanTime(partial);
        }

        private void computeShape() {
            // Set before any work, so the shape is computed once per TrackState even if points
            // change later or are empty.
            analyzed = true;

            if (points == null || points.isEmpty()) {
                sampleCount = 0;
                return;
            }

            int minY = Integer.MAX_VALUE;
            for (BlockPoint p : points) {
                if (p.blockY < minY) minY = p.blockY;
            }

            int count = 0;
            for (BlockPoint p : points) {
                if (p.blockY == minY) count++;
            }

            sampleCount = count;
            offX = new double[count];
            offZ = new double[count];

            // Example: two bottom blocks at x 0 and x 2 with the same z give a centroid of 1,
            // offsets -1 and +1, varX 2 and varZ 0.
            double cx = 0, cz = 0;
            int i = 0;
            for (BlockPoint p : points) {
                if (p.blockY == minY) {
                    offX[i] = p.blockX;
                    offZ[i] = p.blockZ;
                    cx += p.blockX;
                    cz += p.blockZ;
                    i++;
                }
            }
            cx /= count;
            cz /= count;

            varX = 0;
            varZ = 0;
            for (int j = 0; j < count; j++) {
                offX[j] -= cx;
                offZ[j] -= cz;
                varX += offX[j] * offX[j];
                varZ += offZ[j] * offZ[j];
            }
        }

        /**
         * Yaw moves at most 2.5 degrees per call toward strideLevel*30, while pitch eases 14% of
         * the remaining gap toward strideLevel*0.7. From 0 with strideLevel 1, yaw reaches 30
         * after 12 calls and pitch first becomes 0.098.
         */
        public void updateHeadRotation() {
            prevHeadYaw = headYaw;
            float targetYaw = strideLevel * 30f;
            float yawDelta = targetYaw - headYaw;
            if (Math.abs(yawDelta) > 2.5f) {
                headYaw += Math.signum(yawDelta) * 2.5f;
            } else {
                headYaw = targetYaw;
            }

            prevHeadPitch = headPitch;
            float targetPitch = strideLevel * 0.7f;
            float pitchDelta = targetPitch - headPitch;
            if (Math.abs(pitchDelta) > 0.001f) {
                headPitch += pitchDelta * 0.14f;
            } else {
                headPitch = targetPitch;
            }
        }

        public void updateBob() {
            // While paused nothing advances and every getBob value is 0.
            if (paused) return;

            prevSwayX = swayX;
            prevSwayZ = swayZ;
            // Speeds below 0.01 count as zero, which also selects the faster settling spring
            // below.
            double effVx = (Math.abs(velocityX) < 0.01) ? 0 : velocityX;
            double effVz = (Math.abs(velocityZ) < 0.01) ? 0 : velocityZ;

            // Roll is clamped to ±1.5 and pitch to ±4; a velocityX of 0.2 targets a roll of -1.0.
            // The spring is 0.15 when still and 0.06 when moving.
            double targetSwayRoll = Math.max(-1.5, Math.min(1.5, -effVx * 5.0));
            double targetSwayPitch = Math.max(-4.0, Math.min(4.0, effVz * 6.0));
            double spring = (effVx == 0 && effVz == 0) ? 0.15 : 0.06;
            swayX += (targetSwayRoll - swayX) * spring;
            swayZ += (targetSwayPitch - swayZ) * spring;

            prevBobX = bobX;
            prevBobY = bobY;
            prevBobZ = bobZ;

            double tX = 0, tZ = 0, tBobY = 0;

            if (OceanPhysics.isAvailable()) {
                if (!analyzed) computeShape();
                // With no bottom blocks the bob decays toward zero and the spring step is skipped.
                if (sampleCount < 1) {
                    bobVelX *= DECAY;
                    bobVelZ *= DECAY;
                    bobVelY *= DECAY;
                    bobX *= 0.9;
                    bobY *= 0.9;
                    bobZ *= 0.9;
                    return;
                }

                class_243 anc = anchor;
                // A null anchor returns with the previous values already copied, so interpolation
                // stays flat for that call.
                if (anc == null) return;

                double time = oceanTime(1.0f);
                double rad = Math.toRadians(yaw);
                double cos = Math.cos(rad), sin = Math.sin(rad);

                double sumWX = 0, sumWZ = 0, sumW = 0;

                // Fit a tilt plane through the wave heights under the lowest layer of blocks
                for (int i = 0; i < sampleCount; i++) {
                    double lx = offX[i], lz = offZ[i];
                    // Each bottom offset is rotated by yaw and added to the anchor to find where
                    // the wave height is sampled.
                    double wx = anc.field_1352 + lx * cos + lz * sin;
                    double wz = anc.field_1350 - lx * sin + lz * cos;
                    double y = OceanPhysics.calculateYOffset(wx, anc.field_1351, wz, time);
                    sumWX += y * lx;
                    sumWZ += y * lz;
                    sumW += y;
                }

                // Because offsets are centred, sum(y*offset)/sum(offset²) is the least-squares
                // slope, turned into degrees and clamped to ±15. Heights -0.1 at lx -1 and 0.1 at
                // lx 1 give a slope of 0.1, about 5.71 degrees.
                tX = varZ > 1e-6 ? Math.toDegrees(Math.atan(sumWZ / varZ)) : 0;
                tZ = varX > 1e-6 ? Math.toDegrees(Math.atan(sumWX / varX)) : 0;
                tX = Math.max(-15, Math.min(15, tX));
                tZ = Math.max(-15, Math.min(15, tZ));
                tBobY = (sumW / sampleCount) * FULL_SCALE;
            } else {
                // tickAge advances only while ocean physics is unavailable, by 0.05 of phase per
                // call.
                tickAge++;
                double t = tickAge * 0.05;
                tX = Math.sin(t * 0.8) * 0.7 + Math.sin(t * 1.3) * 0.3;
                tZ = Math.sin(t * 0.6 + 1.0) * 0.8 + Math.sin(t * 1.1 + 2.5) * 0.3;
                tBobY = Math.sin(t * 0.5 + 0.7) * 0.02;
            }

            // Spring-damper step: velocity gains 0.2 of the gap, then keeps 55%. From rest toward
            // 10, the first step moves bobX to 1.1. Note that bobY follows tZ, and bobZ carries
            // the vertical lift.
            bobVelX += (tX - bobX) * SPRING;
            bobVelX *= DAMPING;
            bobX += bobVelX;
            bobVelY += (tZ - bobY) * SPRING;
            bobVelY *= DAMPING;
            bobY += bobVelY;
            bobVelZ += (tBobY - bobZ) * RESPONSE;
            bobVelZ *= 0.5;
            bobZ += bobVelZ;
        }

        public float getBobX(float alpha) {
            if (paused) return 0;
            // Adds interpolated roll sway on top of the tilt. alpha 0 gives the previous tick and
            // 1 the current one.
            return (float)(prevBobX + (bobX - prevBobX) * alpha + (prevSwayX + (swayX - prevSwayX) * alpha));
        }

        public float getBobY(float alpha) {
            if (paused) return 0;
            // Adds interpolated pitch sway, swayZ, on top of bobY.
            return (float)(prevBobY + (bobY - prevBobY) * alpha + (prevSwayZ + (swayZ - prevSwayZ) * alpha));
        }

        public float getBobZ(float alpha) {
            if (paused) return 0;
            return (float)(prevBobZ + (bobZ - prevBobZ) * alpha);
        }
    }

    public static class Presence {
        public class_243 position = null;
        public class_243 prevPosition = null;
        public class_243 renderPosition = null;
        public class_243 lastPosition = null;
        public class_243 blendTarget = null;
        public int blendTicks = 0;
        public float yaw = 0f;
        public float pitch = 0f;
        public float renderYaw = 0f;
        public float prevRenderYaw = 0f;
        public float renderPitch = 0f;
        public float prevRenderPitch = 0f;
        public String trackName = null;
        public boolean isOwner = false;
        public boolean moving = false;
        public long lastSeen = System.currentTimeMillis();
        /**
         * Count of consecutive exitPresence misses, reset on a hit; a count above 40 ends the
         * presence.
         */
        public int missCount = 0;
    }

    /**
     * Absolute block coordinates; ProximityChecker subtracts the truncated ship origin from them,
     * and blockName and blockState feed ShipUtils.parseBlockState.
     */
    public static class BlockPoint {
        public int blockX, blockY, blockZ;
        public String blockName;
        public String blockState;
    }
}
