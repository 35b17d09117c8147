package jazzy.effect;

// Effect settings holding a level that starts at 1.
public final class IntensitySettings extends Effect {
    /**
     * Starts at 1, and nothing in this class bounds it.
     */
    public int level = 1;
}
