/*
 * Exposes the app's custom message permission name as a nested string constant.
 */
package evdador.one_second_before;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "evdador.one_second_before.permission.C2D_MESSAGE";
    }
}
