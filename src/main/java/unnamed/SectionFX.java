package unnamed;

public class SectionFX {
}
