/*
 * Lists the five body parts that each mecha variant gives separate armor values.
 */
package com.jalredex.iamgiant.entity;

public enum MechaPart {
    HEAD,
    TORSO,
    LEFT_ARM,
    RIGHT_ARM,
    LEGS
}
