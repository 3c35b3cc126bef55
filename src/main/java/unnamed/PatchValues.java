package unnamed;

public class PatchValues {
}
