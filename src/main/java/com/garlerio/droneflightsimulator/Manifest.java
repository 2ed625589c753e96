/*
 * Declares one custom permission name, C2D_MESSAGE, as a constant under this package.
 */
package com.garlerio.droneflightsimulator;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.garlerio.droneflightsimulator.permission.C2D_MESSAGE";
    }
}
