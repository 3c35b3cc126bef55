package unnamed;

public class RecordSettings {
}
