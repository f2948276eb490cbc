// Stand-in for Fabric's Kit (the crash-report SDK is not served by any registry): a plain base
// class for the kits handed to Fabric.with.
package io.fabric.sdk.android;

/**
 * Empty, unlike Fabric's Kit, which declares abstract methods.
 */
public abstract class Kit {
}
