/*
 * A single static, mutable list of ids shared across the application.
 */
package cn.com.dormetra.phonecall;

import java.util.ArrayList;
import java.util.List;

public final class IdHolder {
    public static List<Long> ids = new ArrayList<Long>();
}
