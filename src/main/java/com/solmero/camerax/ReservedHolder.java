/*
 * Declares an empty final class with no fields or methods.
 */
package com.solmero.camerax;

public final class ReservedHolder {
}
