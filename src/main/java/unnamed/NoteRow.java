package unnamed;

public class NoteRow {
}
