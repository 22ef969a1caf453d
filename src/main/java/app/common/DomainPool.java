package app.common;

import java.util.ArrayList;
import java.util.List;

/** The web host domains and the API domains that the configs delivered. */
public final class DomainPool {
    private static final DomainPool INSTANCE = new DomainPool();

    public final List domains = new ArrayList();
    public final List apiDomains = new ArrayList();

    public static DomainPool getInstance() {
        return INSTANCE;
    }
}
