/*
 * Holds one public mutable int, strength, which callers set and read directly.
 */
package jazzy.effects;

// Line settings of the sketch effect.
public final class LineConfig {

    public int strength;
}
