package unnamed;

public class EditPanel {
}
