// Stand-in for Fabric (io.fabric.sdk.android), a crash reporting service which can't be had: a kit Fabric.with takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
