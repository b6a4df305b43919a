/*
 * Stand-in for a Fabric kit (not served): the type of what Fabric.with() is handed.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
