/*
 * Holds the app's C2D_MESSAGE permission name as a compile-time constant.
 */
package quaneno.mtome.com.vr_cycle_movie_360;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="quaneno.mtome.com.vr_cycle_movie_360.permission.C2D_MESSAGE";
    }
}
