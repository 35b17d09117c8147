/*
 * Abstract type whose only member is a constant name field, "Effect".
 */
package jazzy.effect;

public abstract class Effect {

    public final String effectName = "Effect";

}
