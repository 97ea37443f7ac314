/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.alvitia.guideunse;

public class DataRestore {
}
