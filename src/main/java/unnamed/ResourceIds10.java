/*
 * Holds view ids from the generated R class under neutral names. The thirteen lettered fields are
 * not final and can be reassigned at run time, while the last three are fixed ids for a checkbox,
 * a message text and a progress bar.
 */
package unnamed;

public abstract class ResourceIds10
{
    public static int resourceIdA = R.id.btn_engine;
    public static int resourceIdB = R.id.btn_move_view_up;
    public static int resourceIdC = R.id.btn_master_volume_decrease;
    public static int resourceIdD = R.id.btn_mix;
    public static int resourceIdE = R.id.btn_mix_env_set;
    public static int resourceIdF = R.id.btn_track_5;
    public static int resourceIdG = R.id.btn_sample_load;
    public static int resourceIdH = R.id.btn_song_handling;
    public static int resourceIdI = R.id.btn_tap;
    public static int resourceIdJ = R.id.btn_rec;
    public static int resourceIdK = R.id.btn_play_stop;
    public static int resourceIdL = R.id.btn_chan_1;
    public static int resourceIdM = R.id.btn_move_view_down;

    public static final int agreeCheckBox = R.id.agreeCheckBox;
    public static final int messageText = R.id.messageText;
    public static final int progressBar = R.id.progressBar;
}
