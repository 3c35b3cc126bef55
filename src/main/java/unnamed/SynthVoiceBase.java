package unnamed;

public class SynthVoiceBase {
}
