package unnamed;

public class ParamView {
}
