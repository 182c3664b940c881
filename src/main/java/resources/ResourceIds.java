/*
 * Four integer identifier constants; any code that reads them inlines their values at compile
 * time.
 */
package resources;

public final class ResourceIds {
    public static final int idPrimary = 2131820549;
    public static final int idSecondary = 2131821274;
    public static final int idTertiary = 2131821286;
    public static final int idQuaternary = 2131821287;
}
