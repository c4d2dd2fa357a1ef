/*
 * Declares an empty class with no fields or methods.
 */
package com.solvano.hunter.data;

public class DataFactory {
}
