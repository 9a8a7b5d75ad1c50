/*
 * Declares an empty interface with no methods for phone UI listeners.
 */
package cn.com.dormetra.phonecall.ui;

public interface PhoneUiListener {
}
