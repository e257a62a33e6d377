package com.welvero.pamainfinitybounce;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.amanotes.pamainfinitybounce.permission.C2D_MESSAGE";
    }
}
