package com.telvilix.mhsdk.conf;

/**
 * Type of a Conference2 field that nothing sets or reads yet.
 */
final class CallCoordinator {
}
