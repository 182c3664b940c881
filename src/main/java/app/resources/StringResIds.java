/*
 * Holds one integer constant used as a string resource id.
 */
package app.resources;

public final class StringResIds {
    public static final int stringId = 2131755037;
}
