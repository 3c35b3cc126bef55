package unnamed;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;

import com.jalvilix.gstompercommon.Skins;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Skin images load from the assets folder through the skin loaders. */
@RunWith(RobolectricTestRunner.class)
public class SkinImagesTest {

    @Before
    public void launchSkins() {
        ButtonDrawables.launch(Skins.class, null, RuntimeEnvironment.getApplication());
    }

    @Test
    public void aNinePatchAssetLoadsWithThePaddingItsMarkersGive() {
        Drawable d = ButtonDrawables.loadNinePatch("rbutton_on.9.png");
        assertTrue(d instanceof NinePatchDrawable);
        Rect padding = new Rect();
        assertTrue(d.getPadding(padding));
        assertTrue(padding.left > 0 && padding.top > 0);
    }

    @Test
    public void aToggleButtonShowsTheOnImageWhenPressedAndTheOffImageOtherwise() {
        StateListDrawable d = (StateListDrawable) ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false);
        d.setState(new int[] { android.R.attr.state_pressed });
        Drawable pressed = d.getCurrent();
        d.setState(new int[] { android.R.attr.state_checked });
        assertSame(pressed, d.getCurrent());
        d.setState(new int[0]);
        assertNotSame(pressed, d.getCurrent());
    }
}
