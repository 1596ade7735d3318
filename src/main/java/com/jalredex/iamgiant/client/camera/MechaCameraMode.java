/*
 * The entry camera choices; KEEP_CURRENT leaves the view alone on entering and on exit.
 */
package com.jalredex.iamgiant.client.camera;

public enum MechaCameraMode {
    KEEP_CURRENT,
    FIRST_PERSON,
    THIRD_PERSON
}
