package unnamed;

/**
 * A panel of sliders (leftSliders, rightSliders). ControlPanel2 only declares it; nothing in this commit
 * reads or sets one.
 */
public class SliderPanel {
}
