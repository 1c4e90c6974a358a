/*
 * Holds one permission name as a constant in a nested class.
 */
package co.dorvalin.kb_cars_cab_booker;

public final class Manifest {
    public final static class permission {
        public final static String MAPS_RECEIVE = "com.example.mapdemo.permission.MAPS_RECEIVE";
    }
}
