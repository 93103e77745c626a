/*
 * Holds a single public static flag, true by default, read as an application-wide switch.
 */
package com.jalnorio.quantity;

public class Quantity {
    public static boolean DISPLAY_SPEED = true;// 显示网速
}
