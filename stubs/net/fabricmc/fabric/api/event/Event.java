// Stand-in for Fabric API's event type (not served by any registry here): a listener list whose
// invoker calls every registered listener.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();
    private final Function<List<T>, T> invokerFactory;
    private T invoker;

    public Event(Function<List<T>, T> invokerFactory) {
        this.invokerFactory = invokerFactory;
        this.invoker = invokerFactory.apply(List.of());
    }

    public void register(T listener) {
        listeners.add(listener);
        invoker = invokerFactory.apply(List.copyOf(listeners));
    }

    public T invoker() { return invoker; }
}
