/*
 * Four plain status constants, with no fields or methods attached.
 */
package dev.ralvirex.frames.data.realtime;

public enum GuestEntitlementStatus {
    ACTIVE,
    INACTIVE,
    INACTIVE_UNCONFIRMED,
    UNKNOWN,
}
