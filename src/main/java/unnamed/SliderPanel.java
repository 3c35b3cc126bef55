package unnamed;

/** A panel of sliders (leftSliders, rightSliders). */
public class SliderPanel {
}
