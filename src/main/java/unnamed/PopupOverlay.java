package unnamed;

public class PopupOverlay {
}
