/*
 * Empty class with no state; ConfProvider.create takes one and stores it.
 */
package com.telvilix.mhsdk.conf;

public final class ConfigHolder {
}
