package unnamed;

public class VoiceBase {
}
