/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package com.samsung.sidi.carriermatch.helpwizard;

class WizardPlaceholder {
}
