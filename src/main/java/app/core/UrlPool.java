package app.core;

import java.util.ArrayList;

/** The config addresses and the index of the next one to try. */
public final class UrlPool {
    public static ArrayList urls = new ArrayList();
    public static int index;
}
