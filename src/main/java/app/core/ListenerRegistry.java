package app.core;

import java.util.ArrayList;
import java.util.List;

/** Those told when a config has been applied. */
public final class ListenerRegistry {
    private static final ListenerRegistry INSTANCE = new ListenerRegistry();

    public final List listeners = new ArrayList();

    public static ListenerRegistry getInstance() {
        return INSTANCE;
    }
}
