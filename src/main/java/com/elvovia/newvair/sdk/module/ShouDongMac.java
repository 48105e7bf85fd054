/*
 * Declares an empty public class with no fields, methods or explicit constructor.
 */
package com.elvovia.newvair.sdk.module;

public class ShouDongMac {
}
