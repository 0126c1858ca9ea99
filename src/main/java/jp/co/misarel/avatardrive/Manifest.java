/*
 * Holds the package's custom C2D_MESSAGE permission name as a constant.
 */
package jp.co.misarel.avatardrive;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jp.co.misarel.avatardrive.permission.C2D_MESSAGE";
    }
}
