package unnamed;

public class PlaybackController {
}
