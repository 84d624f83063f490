/*
 * Stand-in: a driver that steers nothing.
 */
package com.simsilica.mphys;

public class UprightDriver<K,S> implements ControlDriver<K,S> {
}
