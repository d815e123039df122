/*
 * Declares an empty public class with no fields or methods.
 */
package com.alvono.yizhipingtu.util;

public class Wind {
}
