/*
 * Reads an SFZ instrument text line by line, gathers opcodes into one map per header kind, and
 * turns each attack-triggered region into an event on the data's header. Each event gets its
 * sample, key and velocity ranges, and in one branch also tuning, pan and loop settings. load runs
 * parse twice over the same reopened stream with one SampleIdHolder. In the first pass, while the
 * holder is open, parse only collects the ids of samples not yet in the pool; in the second it
 * builds events and reports a completion for each collected id it meets. Opcode values resolve
 * through lookup, with region over group over control over global. The amplitude-envelope opcodes
 * are written at most once each into fixed slots of the header's base bytes, at header boundaries
 * and at the end of input.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Only static members: all per-parse state lives in a fresh SfzContext, so calls share nothing but
 * the arguments they are given.
 */
public abstract class SfzParser
{
    /**
     * A missing opcode (null) or text outside the byte range -128..127 makes Byte.parseByte throw,
     * so both yield defaultValue; for example "hivel=200" reads as the default.
     */
    public static byte readByte(String key, byte defaultValue, SfzContext ctx)
    {
        String val = lookup(key, ctx);
        try
        {
            return Byte.parseByte(val);
        }
        catch (Exception e)
        {
            return defaultValue;
        }
    }
    
    /**
     * First tries a plain number, then NoteNames.toMidiKey on the same text cast to byte, and
     * falls back to defaultValue only when both throw, so key opcodes may be given either way.
     */
    public static byte readByteLenient(String key, byte defaultValue, SfzContext ctx)
    {
        String val = lookup(key, ctx);
        try{
			return Byte.parseByte(val);
		}
		catch(Exception e)
        {
        	try
            {
				return (byte)NoteNames.toMidiKey(val);
			}
			catch(Exception ee)
            {
				return defaultValue;
			}
		}
    }
    
    /**
     * The most specific header wins: a region's value hides the same key in its group, which hides
     * control, which hides global. Returns null when no map holds the key.
     */
    public static String lookup(String key, SfzContext ctx)
    {
        String val = ctx.regionOpcodes.get(key);
        if (null == val)
        {
            val = ctx.groupOpcodes.get(key);
        }
        if (null == val)
        {
            val = ctx.controlOpcodes.get(key);
        }
        if (null == val)
        {
            val = ctx.globalOpcodes.get(key);
        }
        return val;
    }
    
    /**
     * A region with no trigger opcode counts as attack-triggered; any other trigger text (for
     * example "release") keeps flushRegion from building it.
     */
    public static boolean isAttackTrigger(SfzContext ctx)
    {
        String trigger = lookup("trigger", ctx);
        return trigger == null || trigger.equals("attack") || trigger.equals("first");
    }
    
    /**
     * The stream must survive close and support reopen, because every parse closes it in its
     * finally block before the second pass reopens it.
     */
    public static void load(ResettableInputStream r, DataBundle data, String path, boolean isRcp, ValueListener builder)
    {
        final SampleIdHolder sfzLoadedSamples = new SampleIdHolder();
        parse(r, data, path, isRcp, builder, sfzLoadedSamples);
        // Progress is announced only when commitRemovals returns true and a listener exists; the
        // count given is the number of ids the first pass collected.
        if (sfzLoadedSamples.commitRemovals() && builder != null)
        {
            builder.onProgress(sfzLoadedSamples.getSampleIdCount());
        }
        // Closing the holder switches flushRegion from collecting ids to building events, so it
        // must happen before the second parse.
        sfzLoadedSamples.close();
        r.reopen();
        parse(r, data, path, isRcp, builder, sfzLoadedSamples);
    }
    
    /**
     * Parses the whole stream in one call. A value is stored under whichever header was seen last,
     * and a region is flushed only when the next header or the end of input arrives, so its
     * opcodes may span several lines.
     */
    public static void parse(ResettableInputStream r, DataBundle data, String path, boolean isRcp, ValueListener builder, final SampleIdHolder sfzLoadedSamples)
    {
        BufferedReader br = null;
        try
        {
            NoteGridEditor e = data.header;
            e.altBytes[26] = 0;
            e.altBytes[63] = 1;
            
            br = new BufferedReader(new InputStreamReader(r));
            
            StringBuffer buffer = new StringBuffer();
            // Sample paths in the file are taken as relative to the folder holding the instrument
            // file itself.
            String parent = SampleFiles.getParentPath(path);
            SfzContext ctx = new SfzContext();
            
            // recentHeader starts at -1, so any key=value pair before the first header matches no
            // case in the switch below and is dropped.
            final int GLOBAL = 0, CTRL = 1, GROUP = 2, REGION = 3, CURVE = 4, EFFECT = 5;
            String line = br.readLine();
            // isComment is true from a '<' up to its '>', i.e. while a header tag is being read.
            // It and key persist across lines, while buffer is reset at each line.
            boolean isComment = false;
            int recentHeader = -1;
            String key = null;
            while (null != line)
            {
                // Trimming happens before the "//" cut, so blanks just before a trailing comment
                // stay in l and simply fall through as whitespace.
                String l = line.trim();
                int eolIndex = l.indexOf("//");
                if (eolIndex != -1)
                {
                    l = l.substring(0, eolIndex);
                }
                int len = l.length();
                if (len != 0)
                {
                    clearBuffer(buffer);
                    for (int i = 0; i < len; ++i)
                    {
                        char c = l.charAt(i);
                        boolean isAtEnd = i == len - 1;
                        buffer.append(c);
                        if (isComment)
                        {
                            if (c == '>')
                            {
                                String tag = buffer.toString().trim();
                                if ("<global>".equals(tag))
                                {
                                    // Each header first applies any not-yet-written envelope
                                    // opcodes, then flushes the pending region while its opcodes
                                    // are still present, and only then clears maps. Reversing that
                                    // order would flush an empty region.
                                    applyEnvelope(ctx, data);
                                    if (recentHeader == REGION)
                                    {
                                        flushRegion(ctx, data, builder, sfzLoadedSamples);
                                    }
                                    ctx.globalOpcodes.clear();
                                    ctx.regionOpcodes.clear();
                                    recentHeader = GLOBAL;
                                }
                                else if ("<control>".equals(tag))
                                {
                                    applyEnvelope(ctx, data);
                                    if (recentHeader == REGION)
                                    {
                                        flushRegion(ctx, data, builder, sfzLoadedSamples);
                                    }
                                    ctx.controlOpcodes.clear();
                                    ctx.regionOpcodes.clear();
                                    recentHeader = CTRL;
                                }
                                else if ("<group>".equals(tag))
                                {
                                    applyEnvelope(ctx, data);
                                    if (recentHeader == REGION)
                                    {
                                        flushRegion(ctx, data, builder, sfzLoadedSamples);
                                    }
                                    ctx.groupOpcodes.clear();
                                    ctx.regionOpcodes.clear();
                                    recentHeader = GROUP;
                                }
                                else if ("<region>".equals(tag))
                                {
                                    applyEnvelope(ctx, data);
                                    if (recentHeader == REGION)
                                    {
                                        flushRegion(ctx, data, builder, sfzLoadedSamples);
                                    }
                                    // A new region keeps its group, control and global values, so
                                    // they keep serving as fallbacks through lookup.
                                    ctx.regionOpcodes.clear();
                                    recentHeader = REGION;
                                }
                                else if ("<curve>".equals(tag))
                                {
                                    applyEnvelope(ctx, data);
                                    if (recentHeader == REGION)
                                    {
                                        flushRegion(ctx, data, builder, sfzLoadedSamples);
                                    }
                                    ctx.curveOpcodes.clear();
                                    ctx.regionOpcodes.clear();
                                    recentHeader = CURVE;
                                }
                                else if ("<effect>".equals(tag))
                                {
                                    applyEnvelope(ctx, data);
                                    if (recentHeader == REGION)
                                    {
                                        flushRegion(ctx, data, builder, sfzLoadedSamples);
                                    }
                                    ctx.effectOpcodes.clear();
                                    ctx.regionOpcodes.clear();
                                    recentHeader = EFFECT;
                                }
                                else
                                {
                                    // Any tag other than the six known headers aborts the whole
                                    // parse.
                                    throw new RuntimeException("ERROR: Unsupported Header : " + tag);
                                }
                                clearBuffer(buffer);
                                isComment = false;
                            }
                        }
                        else if (key == null)
                        {
                            if (c == '<')
                            {
                                isComment = true;
                            }
                            else if (c == '=')
                            {
                                // The '=' itself is the buffer's last character and is cut off;
                                // trimming drops blanks left before the key.
                                key = buffer.substring(0, buffer.length() - 1).trim();
                                clearBuffer(buffer);
                            }
                        }
                        else
                        {
                            boolean isSample = "sample".equals(key);
                            boolean isDefaultPath = "default_path".equals(key);
                            // Example: in "sample=My Piano.wav lokey=36", the blank after "My"
                            // does not close the value, since "My" has no playable extension; the
                            // blank after ".wav" does.
                            if (isSample)
                            {
                                if (!isAtEnd && !Character.isWhitespace(c))
                                {
                                    continue;
                                }
                                String sample = buffer.toString().trim();
                                // A name with blanks runs on to a playable extension, but the line's
                                // end closes it whatever its format.
                                if (!isAtEnd && !SampleFiles.matchesFolderType(sample, 5))
                                {
                                    continue;
                                }
                            }
                            else if (isDefaultPath)
                            {
                                // A default_path value closes only where it ends in '/' or '\'.
                                // That happens either at a blank whose previous character is a
                                // separator, or at the line end when the last character is one. In
                                // "default_path=Samples/Piano/ sample=a.wav" the value is
                                // "Samples/Piano/".
                                if (isAtEnd)
                                {
                                    char b = buffer.charAt(buffer.length() - 1);
                                    if (b != '\\' && b != '/')
                                    {
                                        continue;
                                    }
                                }
                                else if (Character.isWhitespace(c))
                                {
                                    char b = buffer.charAt(buffer.length() - 2);
                                    if (b != '\\' && b != '/')
                                    {
                                        continue;
                                    }
                                }
                                else
                                {
                                    continue;
                                }
                            }
                            else if (!isAtEnd && !Character.isWhitespace(c))
                            {
                                continue;
                            }
                            // For ordinary opcodes the value ends at the first blank or at the
                            // line end; for example "lokey=36 hikey=48" yields "36" and then "48".
                            String sValue = buffer.toString().trim();
                            if (isSample)
                            {
                                // default_path is looked up through all levels and simply
                                // prefixed. Example: "Samples\" plus "a.wav" becomes
                                // "Samples/a.wav" after the backslash swap, then is joined to the
                                // instrument's folder.
                                String defaultPath = lookup("default_path", ctx);
                                if (defaultPath != null)
                                {
                                    sValue = defaultPath + sValue;
                                }
                                sValue = sValue.replaceAll("\\\\", "/");
                                sValue = SampleFiles.joinPath(parent, sValue);
                            }
                            // The value goes into the map of the header last seen, and key is then
                            // reset so the next characters start a new key.
                            switch (recentHeader)
                            {
                                case GLOBAL:
                                    ctx.globalOpcodes.put(key, sValue);
                                    break;
                                case CTRL:
                                    ctx.controlOpcodes.put(key, sValue);
                                    break;
                                case GROUP:
                                    ctx.groupOpcodes.put(key, sValue);
                                    break;
                                case REGION:
                                    ctx.regionOpcodes.put(key, sValue);
                                    break;
                                case CURVE:
                                    ctx.curveOpcodes.put(key, sValue);
                                    break;
                                case EFFECT:
                                    ctx.effectOpcodes.put(key, sValue);
                                default:
                                    break;
                            }
                            clearBuffer(buffer);
                            key = null;
                        }
                    }
                }
                line = br.readLine();
            }
            // End of input acts like one more header: envelope opcodes are applied and a trailing
            // region is flushed.
            applyEnvelope(ctx, data);
            if (recentHeader == REGION)
            {
                flushRegion(ctx, data, builder, sfzLoadedSamples);
            }
        }
        catch (SfzException e)
        {
            // Only SfzException triggers the header's prepare and two garbage-collection requests
            // before it is rethrown; other runtime exceptions pass straight out.
            data.header.prepare();
            System.gc();
            System.gc();
            throw e;
        }
        catch (IOException e)
        {
            // toRuntime throws itself; the throw here only lets the compiler see the branch end.
            throw toRuntime(e);
        }
        finally
        {
            // Close failures are ignored. The raw stream is closed even when no reader was made,
            // which is why load must reopen it.
            if (br != null)
            {
                try
                {
                    br.close();
                }
                catch (IOException e)
                {
                }
            }
            try
            {
                r.close();
            }
            catch (IOException e)
            {
            }
        }
    }
    
    public static void clearBuffer(StringBuffer b)
    {
        // Empties the buffer in place so the same StringBuffer is reused across characters and
        // lines.
        b.delete(0, b.length());
    }
    
    public static RuntimeException toRuntime(IOException e)
    {
        // Never returns normally: it throws a RuntimeException carrying the IOException's message
        // and cause.
        throw new RuntimeException(e.getMessage(), e);
    }
    
    /**
     * Does nothing for an empty region or a non-attack trigger. A sample without a playable
     * extension aborts the parse. In the open-holder pass it only records ids; otherwise it adds
     * an event and fills its settings.
     */
    public static void flushRegion(SfzContext ctx, DataBundle data, ValueListener builder, SampleIdHolder sfzLoadedSamples)
    {
        if (!ctx.regionOpcodes.isEmpty() && isAttackTrigger(ctx))
        {
            NoteGridEditor e = data.header;
            String sampleStr = lookup("sample", ctx);
            if (!SampleFiles.matchesFolderType(sampleStr, 5))
            {
                String extension = SampleFiles.getExtension(sampleStr);
                throw new MidiFormatException("Unsupported Sample Format: " + extension);
            }
            SampleEntry s;
            boolean failure;
            try
            {
                // A sample that fails to load is replaced by the rimshot sample, and failure
                // records this for the settings choice below.
                s = SampleLibrary.loadFromFile(sampleStr);
                failure = false;
            }
            catch (RuntimeException e1)
            {
                s = SampleLibrary.getRimshotSample();
                failure = true;
            }
            // First pass: only samples the pool does not yet hold are recorded, so already loaded
            // ones give no progress step.
            if (sfzLoadedSamples.isOpen())
            {
                if (!SamplePool.isLoaded(s.sampleId))
                {
                    sfzLoadedSamples.addSampleId(s.sampleId);
                }
            }
            else
            {
                // Second pass: each flushed region adds one event and binds the sample to it.
                ViewStateHolder st = e.addEvent(0);
                st.activeSource = s;
                boolean selected = true;
                try
                {
                    st.replaceSource(s);
                    if (!s.selected)
                    {
                        selected = failure;
                    }
                    // Each collected id gives one onComplete. It is removed here, so a later
                    // region with the same sample does not tick again.
                    if (sfzLoadedSamples.hasSampleId(s.sampleId))
                    {
                        sfzLoadedSamples.removeSampleId(s.sampleId);
                        if (builder != null)
                        {
                            builder.onComplete();
                        }
                    }
                }
                catch (RuntimeException e1)
                {
                    // Wrapping as SfzException routes binding failures through parse's
                    // prepare-and-rethrow handler.
                    throw new SfzException(e1.getMessage(), e1);
                }
                EnvelopeSettings env = st.state;
                // selected stays true when the sample's selected flag is set, or when the fallback
                // sample is in use; then only the key and velocity ranges are copied.
                if (selected)
                {
                    env.pitchOffset = readByteLenient("lokey", (byte)0, ctx);
                    env.maxLevel = readByteLenient("hikey", (byte)127, ctx);
                    env.minLevel = readByte("lovel", (byte)0, ctx);
                    env.levelScale = readByte("hivel", (byte)127, ctx);
                }
                else
                {
                    // Example: tune=70 becomes -70, which is below -50, so center drops from 60 to
                    // 59 and tune becomes 30. tune=-70 gives center 61 and tune -30.
                    int center = (int)readByteLenient("pitch_keycenter", (byte)60, ctx);
                    // An sfz tune raises the pitch, while the engine's fine tune (the sample's own
                    // detune) lowers it, so its sign is turned.
                    int tune = -(int)readByte("tune", (byte)0, ctx);
                    // Keep the fine tuning within half a semitone by moving the key center.
                    if (tune > 50)
                    {
                        ++center;
                        tune = tune - 100;
                    }
                    else if (tune < -50)
                    {
                        --center;
                        tune = tune + 100;
                    }
                    env.setDecayAndRelease((byte)center, (byte)tune);
                    
                    readByte("volume", (byte)0, ctx);
                    env.setVelocityOffset((byte)0);
                    
                    // Only text within -128..127 reaches the clamp: "pan=-120" becomes -100, while
                    // "pan=150" fails to parse and reads as 0.
                    byte pan = readByte("pan", (byte)0, ctx);
                    if (pan < -100)
                    {
                        pan = -100;
                    }
                    else if (pan > 100)
                    {
                        pan = 100;
                    }
                    env.setSustainRate(pan);
                    
                    // lokey and hikey accept note names through the lenient reader; velocity
                    // bounds must be plain numbers.
                    env.pitchOffset = readByteLenient("lokey", (byte)0, ctx);
                    env.maxLevel = readByteLenient("hikey", (byte)127, ctx);
                    env.minLevel = readByte("lovel", (byte)0, ctx);
                    env.levelScale = readByte("hivel", (byte)127, ctx);
                    
                    // loopStart -1 with mode 0 is the result for no_loop and for any unrecognised
                    // loop_mode text. Without the opcode, the sample's own loop info decides
                    // whether loopStart becomes 0.
                    int loop = -1, repeat = 0;
                    String loopStart = lookup("loop_mode", ctx);
                    if (loopStart == null)
                    {
                        LoopInfo sampleLoop = env.sampleRef.getSampleInfo().loopInfo;
                        if (sampleLoop != null && sampleLoop.hasLoop())
                        {
                            loop = 0;
                        }
                    }
                    else if (loopStart.equals("loop_continuous"))
                    {
                        loop = 0;
                    }
                    else if (loopStart.equals("loop_sustain"))
                    {
                        loop = 0;
                        repeat = 4;
                    }
                    else if (loopStart.equals("no_loop"))
                    {
                    	// Do nothing.
                    }
                    else if (loopStart.equals("one_shot"))
                    {
                        repeat = 2;
                    }
                    env.loopStart = loop;
                    env.loopMode = repeat;
                }
            }
        }
    }
    
    /**
     * Each ampeg opcode is written at most once per parse: a key enters appliedKeys only after a
     * successful write. A value that fails to parse is retried at the next header, and lookup's
     * precedence picks whichever level holds the key at that moment.
     */
    public static void applyEnvelope(SfzContext ctx, DataBundle data)
    {
        byte[] sampleData = data.header.baseBytes;
        HashSet<String> appliedKeys = ctx.appliedKeys;
        if (!appliedKeys.contains("ampeg_attack"))
        {
            String attack = lookup("ampeg_attack", ctx);
            if (attack != null)
            {
                try
                {
                    // SFZ times are in seconds, so they are scaled to milliseconds first; for
                    // example "ampeg_attack=0.25" passes 250.
                    sampleData[16] = AudioSource.attackMsToParam(Float.parseFloat(attack) * 1000.0f);
                    appliedKeys.add("ampeg_attack");
                }
                catch (Exception e)
                {
                }
            }
        }
        if (!appliedKeys.contains("ampeg_decay"))
        {
            String decay = lookup("ampeg_decay", ctx);
            if (decay != null)
            {
                try
                {
                    sampleData[17] = AudioSource.decayMsToParam(Float.parseFloat(decay) * 1000.0f);
                    appliedKeys.add("ampeg_decay");
                }
                catch (Exception e)
                {
                }
            }
        }
        if (!appliedKeys.contains("ampeg_sustain"))
        {
            String sustain = lookup("ampeg_sustain", ctx);
            if (sustain != null)
            {
                try
                {
                    // The sustain level must be a whole number: "50.5" fails Byte.parseByte and
                    // leaves the slot unwritten. Parsed values are clamped to 0..100.
                    byte sustainVal = Byte.parseByte(sustain);
                    if (sustainVal < 0)
                    {
                        sustainVal = 0;
                    }
                    else if (sustainVal > 100)
                    {
                        sustainVal = 100;
                    }
                    sampleData[18] = sustainVal;
                    appliedKeys.add("ampeg_sustain");
                }
                catch (Exception e)
                {
                }
            }
        }
        if (!appliedKeys.contains("ampeg_release"))
        {
            String release = lookup("ampeg_release", ctx);
            if (release != null)
            {
                try
                {
                    // Release is converted with the same millisecond mapping as decay, then stored
                    // in the slot after sustain.
                    sampleData[19] = AudioSource.decayMsToParam(Float.parseFloat(release) * 1000.0f);
                    appliedKeys.add("ampeg_release");
                }
                catch (Exception e)
                {
                }
            }
        }
    }
    
    /**
     * Holds one parse's opcode maps, one per header kind, and its record of written envelope
     * opcodes. parse creates a new one per pass.
     */
    public static class SfzContext
    {
        /**
         * Names of the ampeg opcodes already written by applyEnvelope; this set keeps later
         * headers from overwriting them.
         */
        public HashSet<String> appliedKeys;
        public HashMap<String, String> globalOpcodes;
        public HashMap<String, String> controlOpcodes;
        public HashMap<String, String> groupOpcodes;
        public HashMap<String, String> regionOpcodes;
        public HashMap<String, String> curveOpcodes;
        public HashMap<String, String> effectOpcodes;
        
        
        public SfzContext()
        {
            this.appliedKeys = new HashSet<String>();
            this.globalOpcodes = new HashMap<String, String>();
            this.controlOpcodes = new HashMap<String, String>();
            this.groupOpcodes = new HashMap<String, String>();
            this.regionOpcodes = new HashMap<String, String>();
            this.curveOpcodes = new HashMap<String, String>();
            this.effectOpcodes = new HashMap<String, String>();
        }
    }
}
