package unnamed;

/**
 * Controller of a panel that ControlPanel2 keeps a reference to (panelController); it reads no
 * member of it.
 */
public class PanelController {
}
