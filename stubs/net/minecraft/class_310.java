package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for the Minecraft client (host): the client singleton with the parts the mod reads (world, local
 * player, camera entity, options, network handler, renderers, window). Tasks given to execute run at the next
 * tick or frame; doAttack and doItemUse are the mouse buttons' own actions and print when they run.
 */
public class class_310 {
	private static class_310 instance;

	public class_1937 field_1687;
	public class_746 field_1724;
	public class_1297 field_1719;
	public final Options field_1690 = new Options();
	/** The interaction manager; present while in a world. */
	public Object field_1761;
	public final class_327 field_1772 = new class_327();
	public final class_757 field_1773 = new class_757();
	private final class_776 blockRenderManager = new class_776();
	private final class_1087.Manager models = new class_1087.Manager();
	private final Buffers buffers = new Buffers();
	private final Window window = new Window();
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	private class_634 networkHandler;
	private float tickDelta = 1.0f;

	public class_310() {
		instance = this;
	}

	public static class_310 method_1551() {
		return instance;
	}

	/** The entity the camera follows. */
	public class_1297 method_1560() {
		return field_1719;
	}

	/** The frame's tick delta. */
	public float method_1488() {
		return tickDelta;
	}

	/** Host: the frame's tick delta. */
	public void setTickDelta(float tickDelta) {
		this.tickDelta = tickDelta;
	}

	public class_776 method_1541() {
		return blockRenderManager;
	}

	public class_1087.Manager method_1554() {
		return models;
	}

	public class_634 method_1562() {
		return networkHandler;
	}

	/** Host: connected (a handler) or not (null). */
	public void setNetworkHandler(class_634 handler) {
		networkHandler = handler;
	}

	/** Whether the client is running. */
	public boolean method_22108() {
		return true;
	}

	public Window method_22683() {
		return window;
	}

	public Buffers method_22940() {
		return buffers;
	}

	/** Queues a task for the client thread. */
	public void execute(Runnable task) {
		tasks.add(task);
	}

	/** Host: runs the queued tasks (and those they queue). */
	public void runTasks() {
		Runnable task;
		while ((task = tasks.poll()) != null) {
			task.run();
		}
	}

	/** The left button's own action. */
	public boolean doAttack() {
		standin.Out.print("game", "attack");
		return false;
	}

	/** The right button's own action. */
	public void doItemUse() {
		standin.Out.print("game", "use");
	}

	/** The game options the mod reads. */
	public static final class Options {
		public boolean field_1866;
		public final Key field_1894 = new Key();
		public final Key field_1881 = new Key();
		public final Key field_1913 = new Key();
		public final Key field_1849 = new Key();
		public final Key field_1903 = new Key();
		public final Key field_1832 = new Key();
		private final Value<Integer> viewDistance = new Value<>(8);
		private final Perspective perspective = new Perspective();

		/** View distance in chunks. */
		public Value<Integer> method_42503() {
			return viewDistance;
		}

		public Perspective method_31044() {
			return perspective;
		}
	}

	/** A key binding. */
	public static final class Key {
		public boolean pressed;

		public boolean method_1434() {
			return pressed;
		}
	}

	/** An option's value. */
	public static final class Value<T> {
		private final T value;

		Value(T value) {
			this.value = value;
		}

		public T method_41753() {
			return value;
		}
	}

	/** The camera perspective: first person. */
	public static final class Perspective {
		public boolean method_31034() {
			return true;
		}
	}

	/** The window, 640 x 360 scaled pixels. */
	public static final class Window {
		public int method_4486() {
			return 640;
		}

		public int method_4502() {
			return 360;
		}
	}

	/** The buffer builders: the entity vertex consumers. */
	public static final class Buffers {
		private final class_4597.class_4598 entities = new class_4597.class_4598();

		public class_4597.class_4598 method_23000() {
			return entities;
		}
	}
}
