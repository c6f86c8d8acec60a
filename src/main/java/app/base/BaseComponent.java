/*
 * Declares an empty abstract root type with no members of its own.
 */
package app.base;

public abstract class BaseComponent {
}
