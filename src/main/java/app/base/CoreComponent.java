/*
 * Declares an empty abstract subtype of BaseComponent that adds no members.
 */
package app.base;

public abstract class CoreComponent extends BaseComponent{
}
