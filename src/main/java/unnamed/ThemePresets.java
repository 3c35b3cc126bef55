/*
 * Defines the built-in display theme presets and converts theme settings to and from a text form
 * with '||' between fields. Each built-in is made by writing its values as that text and parsing
 * it back with parseTheme, so built-ins and stored strings share one parser, and serialize writes
 * the same field order. The static initializer builds the key arrays, then the seven presets, then
 * the default fields taken from the first preset. currentPreset captures the live theme state from
 * other classes in the same SoundParams shape.
 */
package unnamed;

import java.util.ArrayList;
import java.util.StringTokenizer;

public abstract class ThemePresets
{

    /**
     * Key names made by createKeys, three per color group and six for the accent group; for
     * example, bgLabelColor:5_0 to bgLabelColor:5_2.
     */
    public static final String[] panelColorKeys;
    public static final String[] buttonBaseColorKeys;
    public static final String[] buttonPressedColorKeys;
    public static final String[] buttonSelectedColorKeys;
    public static final String[] buttonTextColorKeys;
    public static final String[] buttonBorderColorKeys;
    public static final String[] accentColorKeys;

    /**
     * Built-in presets in declaration order, from Default to Max Performance; indexOfPreset
     * returns positions in this order.
     */
    public static final SoundParams presets[];

    /**
     * Set from the first preset when the class loads: for Default, themeVersion is 1, outdoorMode
     * false, lineAlpha 255 and gridColor 0xff000000.
     */
    public static final int themeVersion;
    public static final boolean outdoorMode;
    public static final int bgColor;
    public static final String bgImageName;
    public static final int labelColors[];
    public static final int outlineColors[];
    public static final int fillColors[];
    public static final int pressedColors[];
    public static final int dimColors[];
    public static final int textColors[];
    public static final int lineAlpha;
    public static final int gridColor;
    public static final int gridLineColors[];

    /**
     * labels and outlines through texts need at least 3 entries each and gridLines at least 6; a
     * shorter array throws here, outside parseTheme's catch. The result is null if the built text
     * fails to parse.
     */
    public static final SoundParams createPreset(String name, int version, boolean outdoor, int background, String backgroundImage,
            int labels[], int outlines[], int fills[], int pressed[], int dims[], int texts[],
            int alpha, int grid, int gridLines[])
    {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(name);
        stringbuffer.append("||");
        stringbuffer.append(String.valueOf(version));
        stringbuffer.append("||");
        stringbuffer.append(outdoor ? "1" : "0");
        stringbuffer.append("||");
        stringbuffer.append(String.valueOf(background));
        stringbuffer.append("||");
        // Appended as given, so a preset with no image passes the literal NULL, which parseTheme
        // turns into a null path.
        stringbuffer.append(backgroundImage);
        int start = 0;
        for(int i = 0; i < 3; i++)
        {
            stringbuffer.append("||");
            stringbuffer.append(String.valueOf(labels[i]));
        }

        // The five groups are interleaved by index (outline, fill, pressed, dim, text for index 0,
        // then index 1 and so on), matching the read order in parseTheme.
        for(int i = 0; i < 3; i++)
        {
            stringbuffer.append("||");
            stringbuffer.append(String.valueOf(outlines[i]));
            stringbuffer.append("||");
            stringbuffer.append(String.valueOf(fills[i]));
            stringbuffer.append("||");
            stringbuffer.append(String.valueOf(pressed[i]));
            stringbuffer.append("||");
            stringbuffer.append(String.valueOf(dims[i]));
            stringbuffer.append("||");
            stringbuffer.append(String.valueOf(texts[i]));
        }

        stringbuffer.append("||");
        stringbuffer.append(String.valueOf(alpha));
        stringbuffer.append("||");
        stringbuffer.append(String.valueOf(grid));
        for(int i = start; i < 6; i++)
        {
            stringbuffer.append("||");
            stringbuffer.append(String.valueOf(gridLines[i]));
        }

        // The finished text holds 31 fields: 5 scalars, 3 labels, 15 interleaved colors, alpha,
        // grid and 6 grid lines.
        return parseTheme(stringbuffer.toString());
    }

    /**
     * Builds prefix_0 through prefix_(count-1); count 3 with prefix p gives p_0, p_1, p_2, and
     * count 0 gives an empty array.
     */
    public static final String[] createKeys(int count, String prefix)
    {
        String keys[] = new String[count];
        for(int j = 0; j < count; j++)
        {
            keys[j] = (new StringBuilder()).append(prefix).append("_").append(j).toString();
        }

        return keys;
    }

    /**
     * 参数为 null 时会触发空指针
     */
    public static int indexOfPreset(SoundParams preset)
    {
        // Scans a fresh array from getPresets and returns the first index whose preset equals the
        // argument by SoundParams.equals, or -1 if none does.
        SoundParams all[] = getPresets();
        for(int j = 0; j < all.length; j++)
        {
            if(preset.equals(all[j]))
            {
                return j;
            }
        }

        return -1;
    }

    public static final SoundParams[] getPresets()
    {
        // Returns a new array on each call that holds the same preset objects, so reordering the
        // result leaves presets alone, but changing an element changes the shared preset.
        ArrayList list = new ArrayList();
        SoundParams all[] = presets;
        for(int i = 0; i < all.length; i++)
        {
            SoundParams preset = all[i];
            list.add(preset);
        }

        return (SoundParams[])list.toArray(new SoundParams[list.size()]);
    }

    public static SoundParams currentPreset()
    {
        // The name is not set here. Source and target names differ: AppTheme.fillColors feeds
        // buttonBaseColors, strokeColors feeds buttonPressedColors, textColors feeds
        // buttonSelectedColors, borderColors feeds buttonTextColors and shadowColors feeds
        // buttonBorderColors.
        SoundParams preset = new SoundParams();
        preset.designId = ButtonDrawables.designId;
        preset.invertedScheme = ButtonDrawables.invertedScheme;
        preset.bgFilterColorAdd = BackgroundProvider.filterColorAdd;
        preset.bgImagePath = BackgroundProvider.backgroundImageName;
        int colors[] = AppTheme.panelColors;
        preset.panelColors = IntArrays.copyArray(colors);
        colors = AppTheme.fillColors;
        preset.buttonBaseColors = IntArrays.copyArray(colors);
        colors = AppTheme.strokeColors;
        preset.buttonPressedColors = IntArrays.copyArray(colors);
        colors = AppTheme.textColors;
        preset.buttonSelectedColors = IntArrays.copyArray(colors);
        colors = AppTheme.borderColors;
        preset.buttonTextColors = IntArrays.copyArray(colors);
        colors = AppTheme.shadowColors;
        preset.buttonBorderColors = IntArrays.copyArray(colors);
        preset.fgAlpha = ButtonDrawables.fgAlpha;
        preset.filterColorAdd = ButtonDrawables.filterColorAdd;
        colors = AppTheme.accentColors;
        preset.accentColors = IntArrays.copyArray(colors);
        return preset;
    }

    /**
     * Reads 31 fields in a fixed order into a new SoundParams. It returns null for null input or
     * for any RuntimeException while parsing, such as too few fields or a field that is not an
     * integer, and ignores any fields after the 31st.
     */
    public static SoundParams parseTheme(String s)
    {
        if(s == null)
        {
            return null;
        }

        try
        {
            SoundParams preset = new SoundParams();
            // StringTokenizer treats each '|' as its own delimiter and skips empty tokens, so ||
            // acts as one separator. An empty name makes the next field the name, and a '|' inside
            // the name shifts every later field: name A|B makes B the design id, Integer.valueOf
            // fails and null is returned.
            StringTokenizer tokenizer = new StringTokenizer(s, "||");
            String token = tokenizer.nextToken();
            preset.name = token;
            token = tokenizer.nextToken();
            // Numbers are signed decimal, so an ARGB color such as 0xff000000 is written and read
            // as -16777216.
            int value = Integer.valueOf(token);
            preset.designId = value;
            token = tokenizer.nextToken();
            value = Integer.valueOf(token);
            // Any value other than 1 reads as false.
            preset.invertedScheme = value == 1;
            token = tokenizer.nextToken();
            value = Integer.valueOf(token);
            preset.bgFilterColorAdd = value;
            token = tokenizer.nextToken();
            // The literal NULL marks no background image, so a real path spelled NULL also comes
            // back as null.
            if("NULL".equals(token))
            {
                preset.bgImagePath = null;
            } else
            {
                preset.bgImagePath = token;
            }

            for(int i = 0; i < 3; i++)
            {
                token = tokenizer.nextToken();
                value = Integer.valueOf(token);
                // Writes into the arrays that a new SoundParams already holds; an index error here
                // is caught below like any other parse failure.
                preset.panelColors[i] = value;
            }

            for(int i = 0; i < 3; i++)
            {
                token = tokenizer.nextToken();
                value = Integer.valueOf(token);
                preset.buttonBaseColors[i] = value;
                token = tokenizer.nextToken();
                value = Integer.valueOf(token);
                preset.buttonPressedColors[i] = value;
                token = tokenizer.nextToken();
                value = Integer.valueOf(token);
                preset.buttonSelectedColors[i] = value;
                token = tokenizer.nextToken();
                value = Integer.valueOf(token);
                preset.buttonTextColors[i] = value;
                token = tokenizer.nextToken();
                value = Integer.valueOf(token);
                preset.buttonBorderColors[i] = value;
            }

            token = tokenizer.nextToken();
            value = Integer.valueOf(token);
            preset.fgAlpha = value;
            token = tokenizer.nextToken();
            value = Integer.valueOf(token);
            preset.filterColorAdd = value;
            for(int i = 0; i < 6; i++)
            {
                token = tokenizer.nextToken();
                value = Integer.valueOf(token);
                preset.accentColors[i] = value;
            }

            return preset;
        }
        catch(RuntimeException runtimeexception) { }
        return null;
    }

    /**
     * Returns null for null; otherwise it writes the same 31-field layout that parseTheme reads.
     */
    public static String serialize(SoundParams preset)
    {
        if(preset == null)
        {
            return null;
        }

        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(preset.name);
        stringbuffer.append("||");
        stringbuffer.append(String.valueOf(preset.designId));
        stringbuffer.append("||");
        stringbuffer.append(preset.invertedScheme ? "1" : "0");
        stringbuffer.append("||");
        stringbuffer.append(String.valueOf(preset.bgFilterColorAdd));
        stringbuffer.append("||");
        String sampleName = preset.bgImagePath;

        // A null path is written as NULL so that parseTheme restores null. Name and path are
        // written as they are, so a '|' in either changes how the text reads back.
        if (sampleName == null) {
            stringbuffer.append("NULL");
        } else {
            stringbuffer.append(sampleName);
        }

        int start = 0;
        for(int i = 0; i < 3; i++)
        {
            stringbuffer.append("||");
            stringbuffer.append(String.valueOf(preset.panelColors[i]));
        }

        for(int i = 0; i < 3; i++)
        {
            stringbuffer.append("||");
            stringbuffer.append(String.valueOf(preset.buttonBaseColors[i]));
            stringbuffer.append("||");
            stringbuffer.append(String.valueOf(preset.buttonPressedColors[i]));
            stringbuffer.append("||");
            stringbuffer.append(String.valueOf(preset.buttonSelectedColors[i]));
            stringbuffer.append("||");
            stringbuffer.append(String.valueOf(preset.buttonTextColors[i]));
            stringbuffer.append("||");
            stringbuffer.append(String.valueOf(preset.buttonBorderColors[i]));
        }

        stringbuffer.append("||");
        stringbuffer.append(String.valueOf(preset.fgAlpha));
        stringbuffer.append("||");
        stringbuffer.append(String.valueOf(preset.filterColorAdd));
        for(int i = start; i < 6; i++)
        {
            stringbuffer.append("||");
            stringbuffer.append(String.valueOf(preset.accentColors[i]));
        }

        return stringbuffer.toString();
    }

    /**
     * Order matters here, because presets must exist before the default fields read presets[0].
     */
    static
    {
        panelColorKeys = createKeys(3, "bgLabelColor:5");
        buttonBaseColorKeys = createKeys(3, "btnLblOnColor:5");
        buttonPressedColorKeys = createKeys(3, "btnLblOnSecColor:5");
        buttonSelectedColorKeys = createKeys(3, "btnLblOnPlayColor:5");
        buttonTextColorKeys = createKeys(3, "btnLblOffColor:5");
        buttonBorderColorKeys = createKeys(3, "btnLblDisabledColor:5");
        accentColorKeys = createKeys(6, "gridLinesColor:5");
        ArrayList list = new ArrayList();
        // Every preset except Max Performance uses this image name.
        String backgroundImage = BackgroundProvider.defaultBackgroundImageName;
        SoundParams preset = createPreset("Default", 1, false, 0xff000000, backgroundImage, new int[] {
            0x59ffffff, 0x73ffa15c, 0xff8e8e8e
        }, new int[] {
            0xffc1e9ff, 0xff000000, 0xffc1e9ff
        }, new int[] {
            0xfff38681, 0xff000000, 0xfff38681
        }, new int[] {
            0xff48e4a2, 0xff000000, 0xff48e4a2
        }, new int[] {
            0xff7d7e83, 0xff000000, 0xff627792
        }, new int[] {
            0xff3f3f3f, 0xff111111, 0xff3f3f3f
        }, 0xff, 0xff000000, new int[] {
            0xff333333, 0xff000000, 0xff131313, 0xff242424, 0xff131313, 0xff1e1e1e
        });
        list.add(preset);
        preset = createPreset("Brighter", 1, false, 0xff080808, backgroundImage, new int[] {
            0x61ffffff, 0x7bffa15c, 0xff969696
        }, new int[] {
            0xffc1e9ff, 0xff000000, 0xffc1e9ff
        }, new int[] {
            0xfff38681, 0xff000000, 0xfff38681
        }, new int[] {
            0xff48e4a2, 0xff000000, 0xff48e4a2
        }, new int[] {
            0xff828388, 0xff000000, 0xff627792
        }, new int[] {
            0xff3f3f3f, 0xff111111, 0xff3f3f3f
        }, 0xff, 0xff060606, new int[] {
            0xff333333, 0xff000000, 0xff131313, 0xff242424, 0xff131313, 0xff1e1e1e
        });
        list.add(preset);
        preset = createPreset("Even Brighter", 1, false, 0xff0d0d0d, backgroundImage, new int[] {
            0x66ffffff, 0x80ffa15c, 0xff9b9b9b
        }, new int[] {
            0xffc1e9ff, 0xff000000, 0xffc1e9ff
        }, new int[] {
            0xfff38681, 0xff000000, 0xfff38681
        }, new int[] {
            0xff48e4a2, 0xff000000, 0xff48e4a2
        }, new int[] {
            0xff828388, 0xff000000, 0xff627792
        }, new int[] {
            0xff3f3f3f, 0xff111111, 0xff3f3f3f
        }, 0xff, 0xff060606, new int[] {
            0xff333333, 0xff000000, 0xff131313, 0xff242424, 0xff131313, 0xff1e1e1e
        });
        list.add(preset);
        preset = createPreset("Blue", 1, false, 0xff000311, backgroundImage, new int[] {
            0xff8090b1, 0xffd8ab5c, 0xff8e919f
        }, new int[] {
            0xffc1e9ff, 0xff000000, 0xffc1e9ff
        }, new int[] {
            0xfff38681, 0xff000000, 0xfff38681
        }, new int[] {
            0xff48e4a2, 0xff000000, 0xff48e4a2
        }, new int[] {
            0xff58699b, 0xff000000, 0xff8090b1
        }, new int[] {
            0xff3f3f3f, 0xff111111, 0xff3f3f3f
        }, 0xff, 0xff000000, new int[] {
            0xff333333, 0xff000000, 0xff131313, 0xff242424, 0xff131313, 0xff1e1e1e
        });
        list.add(preset);
        preset = createPreset("Red", 1, false, 0xff130000, backgroundImage, new int[] {
            0xffbb5c5c, 0xffd8ab5c, 0xffa18e8e
        }, new int[] {
            0xffc1e9ff, 0xff000000, 0xffc1e9ff
        }, new int[] {
            0xfff38681, 0xff000000, 0xfff38681
        }, new int[] {
            0xff48e4a2, 0xff000000, 0xff48e4a2
        }, new int[] {
            0xff9b5858, 0xff000000, 0xffbb5c5c
        }, new int[] {
            0xff3f3f3f, 0xff111111, 0xff3f3f3f
        }, 0xff, 0xff000000, new int[] {
            0xff333333, 0xff000000, 0xff131313, 0xff242424, 0xff131313, 0xff1e1e1e
        });
        list.add(preset);
        // The only preset with the outdoor flag set, so it is the only one whose invertedScheme is
        // true.
        preset = createPreset("Ultra Bright Outdoor", 1, true, 0xff000000, backgroundImage, new int[] {
            0x59000000, 0xa3000000, 0xff000000
        }, new int[] {
            0xff03331c, 0xffffffff, 0xff03331c
        }, new int[] {
            0xff6b0a68, 0xffffffff, 0xff6b0a68
        }, new int[] {
            0xff4e921f, 0xffffffff, 0xff4e921f
        }, new int[] {
            0xff7c8180, 0xffffffff, 0xff62897d
        }, new int[] {
            0xff9c9f9e, 0xffdcdcdc, 0xff9c9f9e
        }, 0xff, 0xff000000, new int[] {
            0xff000000, 0xffdcdcdc, 0xffcccccc, 0xffc6c6c6, 0xffececec, 0xffdcdcdc
        });
        list.add(preset);
        // Passes NULL, so this preset's bgImagePath is null.
        preset = createPreset("Max Performance", 1, false, 0xff000000, "NULL", new int[] {
            0xff747474, 0xff906646, 0xffffffff
        }, new int[] {
            0xffc1e9ff, 0xff000000, 0xffc1e9ff
        }, new int[] {
            0xfff38681, 0xff000000, 0xfff38681
        }, new int[] {
            0xff48e4a2, 0xff000000, 0xff48e4a2
        }, new int[] {
            0xff7d7e83, 0xff000000, 0xff627792
        }, new int[] {
            0xff3f3f3f, 0xff111111, 0xff3f3f3f
        }, 0xff, 0xff000000, new int[] {
            0xff333333, 0xff000000, 0xff131313, 0xff242424, 0xff131313, 0xff1e1e1e
        });
        list.add(preset);
        presets = (SoundParams[])list.toArray(new SoundParams[list.size()]);
        // Defaults come from Default, with its arrays passed through IntArrays.copyArray.
        SoundParams first = presets[0];
        themeVersion = first.designId;
        outdoorMode = first.invertedScheme;
        bgColor = first.bgFilterColorAdd;
        bgImageName = first.bgImagePath;
        labelColors = IntArrays.copyArray(first.panelColors);
        outlineColors = IntArrays.copyArray(first.buttonBaseColors);
        fillColors = IntArrays.copyArray(first.buttonPressedColors);
        pressedColors = IntArrays.copyArray(first.buttonSelectedColors);
        dimColors = IntArrays.copyArray(first.buttonTextColors);
        textColors = IntArrays.copyArray(first.buttonBorderColors);
        lineAlpha = first.fgAlpha;
        gridColor = first.filterColorAdd;
        gridLineColors = IntArrays.copyArray(first.accentColors);
    }
}
