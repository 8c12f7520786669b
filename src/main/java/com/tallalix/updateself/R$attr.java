/*
 * Declares an empty final class with no fields or methods.
 */
package com.tallalix.updateself;

public final class R$attr {
}
