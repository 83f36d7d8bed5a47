package fab;

/**
 * Told which way a list attached to a FloatingActionButton is being scrolled.
 */
public interface ScrollDirectionListener {
    void onScrollDown();

    void onScrollUp();
}
