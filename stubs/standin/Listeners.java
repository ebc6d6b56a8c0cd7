package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Stand-in for a Fabric API event (host): keeps its listeners in order and calls each one. */
public final class Listeners<T> {
	private final List<T> listeners = new ArrayList<>();

	public void register(T listener) {
		listeners.add(listener);
	}

	/** Calls every listener registered so far (host side). */
	public void fire(Consumer<T> call) {
		for (T listener : new ArrayList<>(listeners)) {
			call.accept(listener);
		}
	}
}
