/*
 * Holds one permission name as a string constant for code to reference.
 */
package jallera.com.sms;

public final class Manifest {

    public static final class permission {
        public static final String KUBI_MESSAGE = "us.zoom.sdksample.permission.KUBI_MESSAGE";
    }
}
