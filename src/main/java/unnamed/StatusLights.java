package unnamed;

public class StatusLights {
}
