package cn.com.dormetra.ui.layout.quickaction;

/**
 * ActionListener
 * Android Quick Action
 *
 */
public interface ActionListener { }
