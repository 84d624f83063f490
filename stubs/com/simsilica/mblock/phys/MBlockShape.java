/*
 * Stand-in: the physics engine's block shape, used here only as a type parameter.
 */
package com.simsilica.mblock.phys;

public class MBlockShape {
}
