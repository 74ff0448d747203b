/*
 * Declares an empty final class with no fields or methods.
 */
package com.samsung.sidi.carriermatch;

public final class Attrs {
	
}
