/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.evnoza.kidsjokes;

public final class Manifest {
    public final static class permission {
        public final static String C2D_MESSAGE = "com.evnoza.kidsjokes.permission.C2D_MESSAGE";
    }
}
