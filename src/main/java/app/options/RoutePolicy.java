package app.options;

/**
 * The service region a configuration routes to; UNKNOWN until one is set or configured.
 */
public final class RoutePolicy {
    public static final RoutePolicy UNKNOWN = new RoutePolicy("UNKNOWN");

    private final String routeName;

    public RoutePolicy(String routeName) {
        this.routeName = routeName;
    }

    public String getRouteName() {
        return routeName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoutePolicy && routeName.equals(((RoutePolicy) o).routeName);
    }

    @Override
    public int hashCode() {
        return routeName.hashCode();
    }

    @Override
    public String toString() {
        return routeName;
    }
}
