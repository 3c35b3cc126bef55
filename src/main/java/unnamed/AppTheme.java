/*
 * Process-wide theme and session state kept in static fields: typefaces, per-level color tables,
 * user and login data, directories, density and a version string. Each color setter writes its
 * local table first and then passes the same values to BackgroundFactory. Level 0 also becomes the
 * default color of the custom button, toggle and text view classes. reset() returns fonts, tables,
 * user, density and version string to their start values.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicTextView;

import java.io.File;

public abstract class AppTheme {
	public static Typeface fontRegular;
	public static Typeface fontBold;
	public static Typeface fontItalic;
	public static int fontSize;
	public static ResourceLoader colorScheme;
	public static boolean ready;
	public static String token;
	public static String userName;
	public static File cacheDir;
	public static File filesDir;
	public static String deviceId; // app version
	public static int displayDensity;
	public static DeviceUtils currentUser;
	public static boolean loggedIn;
	/**
	 * Every table starts all black with one slot per level: levels 0 to 2, or 0 to 5 for accents.
	 * A larger level makes the setters throw ArrayIndexOutOfBoundsException.
	 */
	public static int[] fillColors = newColorArray(3);
	public static int[] strokeColors = newColorArray(3);
	public static int[] textColors = newColorArray(3);
	public static int[] borderColors = newColorArray(3);
	public static int[] shadowColors = newColorArray(3);
	public static int[] panelColors = newColorArray(3);
	public static int[] accentColors = newColorArray(6);
	public static int primaryColor = Color.BLACK;
	public static int secondaryColor = Color.BLACK;
	public static int tertiaryColor = Color.BLACK;
	public static int fontStyle = Typeface.NORMAL;
	public static int labelTypefaceStyle = Typeface.NORMAL;
	public static int titleStyle = Typeface.BOLD;
	// Labels of the white piano keys: dark on the key art, pressed or not; grey when disabled.
	public static int keyTextColor = Color.BLACK;
	public static int keyPressedTextColor = Color.BLACK;
	public static int keyDisabledTextColor = Color.GRAY;
	public static String supportEmail = "support@example.com";
	// Plain Android (not a desktop or TV variant): the display sides follow the device axes.
	public static boolean isStandardAndroid = true;
	// The small-screen layout that leaves out the visualizers.
	public static boolean reducedLayout;
	// Set where a design change must not relaunch the activity.
	public static boolean relaunchDisabled;
	
	/**
	 * The table is written before BackgroundFactory is called, so a bad level throws before
	 * anything is forwarded. At level 0 the panel color is also DynamicTextView's text color.
	 */
	public static void setPanelColor(int level, int color) {
		panelColors[level] = color;
		BackgroundFactory.setPanelColor(level, color);
		if (level == 0) {
			DynamicTextView.textColor = color;
		}
	}
	
	/**
	 * For level 0 the widget defaults get a subset: color1 is the toggle's checked color and the
	 * button fill, color4 the unchecked color and border, and color5 the disabled color and
	 * shadow. Stroke and text colors stay in the tables only.
	 */
	public static void setButtonColors(int level, int color1, int color2, int color3, int color4, int color5) {
		fillColors[level] = color1;
		strokeColors[level] = color2;
		textColors[level] = color3;
		borderColors[level] = color4;
		shadowColors[level] = color5;
		BackgroundFactory.setButtonColors(level, color1, color2, color3, color4, color5);
		if (level == 0) {
			CustomToggleButton.defaultCheckedColor = color1;
			CustomToggleButton.defaultUncheckedColor = color4;
			CustomToggleButton.defaultDisabledColor = color5;
			CustomButton.defaultFillColor = color1;
			CustomButton.defaultBorderColor = color4;
			CustomButton.defaultShadowColor = color5;
		}
	}
	
	public static void setAccentColor(int level, int color) {
		accentColors[level] = color;
		if (level == 0) ColorConstants.setAccentColor(color);
	}
	
	/**
	 * The first argument becomes secondaryColor and the second primaryColor.
	 */
	public static void setBaseColors(int color1, int color2, int color3) {
		secondaryColor = color1;
		primaryColor = color2;
		tertiaryColor = color3;
	}
	
	public static int[] newColorArray(int size) {
		int[] a = new int[size];
		for (int i = 0; i < size; i ++) {
			a[i] = Color.BLACK;
		}
		return a;
	}
	
	/**
	 * With no user set, as after reset(), this falls back to DeviceUtils.getDeviceInfo().
	 */
	public static String getCurrentName() {
		if (currentUser != null) {
			return currentUser.getDescription();
		}
		return DeviceUtils.getDeviceInfo();
	}
	
	public static void launchActivity(Context ctx, Class clz, String extra) {
		ButtonDrawables.launch(clz, extra, ctx);
	}
	
	public static void setDensity(Context ctx, int value) {
		displayDensity = value;
		deviceId = InstallerChecks.getVersionName(ctx);
	}
	
	/**
	 * The tables are replaced with fresh arrays, so a caller holding an old array keeps the old
	 * colors. Widget defaults, BackgroundFactory, token, userName and ready are not touched.
	 */
	public static void reset() {
		fontRegular = null;
		fontBold = null;
		fontItalic = null;
		panelColors = newColorArray(3);
		fillColors = newColorArray(3);
		strokeColors = newColorArray(3);
		textColors = newColorArray(3);
		borderColors = newColorArray(3);
		shadowColors = newColorArray(3);
		accentColors = newColorArray(6);
		secondaryColor = Color.BLACK;
		primaryColor = Color.BLACK;
		tertiaryColor = Color.BLACK;
		deviceId = "x.x";
		displayDensity = -1;
		currentUser = null;
		loggedIn = false;
		ButtonDrawables.reset();
	}

}
