package unnamed;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;

import com.jalvilix.android.common.seekbar.HorizontalProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The splash layout holds the views the start screen looks up, of the classes it casts them to. */
@RunWith(RobolectricTestRunner.class)
public class SplashLayoutTest {

    @Test
    public void splashLayoutHoldsTheStartScreenViews() {
        View layout = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(ResourceIds13.splashLayout, null);
        assertNotNull(layout.findViewById(ResourceIds11.initRoot));
        assertNotNull(layout.findViewById(ResourceIds11.initFrame));
        assertNotNull(layout.findViewById(ResourceIds11.initMainBackground));
        assertNotNull(layout.findViewById(ResourceIds11.initBackground));
        assertNotNull(layout.findViewById(ResourceIds12.r1));
        assertNotNull((HorizontalProgressBar) layout.findViewById(ResourceIds12.FIVE_RES_ID));
    }
}
