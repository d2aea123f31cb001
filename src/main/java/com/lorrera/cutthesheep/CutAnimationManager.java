/*
 * Declares an empty class with no fields or methods.
 */
package com.lorrera.cutthesheep;

public class CutAnimationManager {
}
