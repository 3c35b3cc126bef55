/*
 * Holds a fixed table from short sample keys to "factorysamples:" paths and builds SampleEntry
 * objects from keys, factory paths or file paths. The static block fills sampleMap first and then
 * preloads three shared entries through loadSample. loadSample resolves a dot-free name through
 * the map, passes the result to toAbsolutePath and fills the entry. loadFromFile keeps the given
 * path and stores its toRelativePath form as the id. Both path helpers read AudioEngine.playFile
 * as the user root, and isInternalSample also reads AudioEngine.running.
 */
package unnamed;

import java.util.HashMap;

public abstract class SampleLibrary {
  /**
   * Raw map from key to factory path, public and mutable, so any entry added or replaced later
   * changes what loadSample resolves for that key; keys are case-sensitive strings, so "909hc" and
   * "909HC" are different keys.
   */
  final public static HashMap sampleMap = new HashMap();

  /**
   * Assigned once in the static block from full factory paths, so each of these entries has the
   * path itself as sampleId, not a map key.
   */
  final public static SampleEntry metronomeSample;
  final public static SampleEntry rimshotSample;
  final public static SampleEntry silentSample;

  static {
    // Table filling runs once at class initialization; a repeated key in a later put would
    // silently overwrite the earlier path, since HashMap keeps one value per key.
    sampleMap.clear();

    //909
    sampleMap.put("909bd3", "factorysamples:TR-909/909 BD3.wav");
    sampleMap.put("909bd6", "factorysamples:TR-909/909 BD6.wav");
    sampleMap.put("909cp", "factorysamples:TR-909/909 CP.wav");
    sampleMap.put("909sd1c", "factorysamples:TR-909/909 SD1c.wav");
    sampleMap.put("909sd2c", "factorysamples:TR-909/909 SD2c.wav");
    sampleMap.put("909sd3c", "factorysamples:TR-909/909 SD3c.wav");
    sampleMap.put("909sd1", "factorysamples:TR-909/909 SD1.wav");
    sampleMap.put("909sd2", "factorysamples:TR-909/909 SD2.wav");
    sampleMap.put("909sd3", "factorysamples:TR-909/909 SD3.wav");
    sampleMap.put("909rs", "factorysamples:TR-909/909 RS.wav");
    sampleMap.put("909tom", "factorysamples:TR-909/909 TM.wav");
    sampleMap.put("909hc", "factorysamples:TR-909/909 CH.wav");
    sampleMap.put("909ho", "factorysamples:TR-909/909 OH.wav");
    sampleMap.put("909ride", "factorysamples:TR-909/909 RID.wav");
    sampleMap.put("909crash", "factorysamples:TR-909/909 CSH.wav");

    //S09
    sampleMap.put("S09bd3", "factorysamples:TR-S09/S09 BD3.wav");
    sampleMap.put("S09bd6", "factorysamples:TR-S09/S09 BD6.wav");
    sampleMap.put("S09cp", "factorysamples:TR-S09/S09 CP.wav");
    sampleMap.put("S09sd1c", "factorysamples:TR-S09/S09 SD1c.wav");
    sampleMap.put("S09sd2c", "factorysamples:TR-S09/S09 SD2c.wav");
    sampleMap.put("S09sd3c", "factorysamples:TR-S09/S09 SD3c.wav");
    sampleMap.put("S09sd2", "factorysamples:TR-S09/S09 SD2.wav");
    sampleMap.put("S09sd3", "factorysamples:TR-S09/S09 SD3.wav");
    sampleMap.put("S09rs", "factorysamples:TR-S09/S09 RS.wav");
    sampleMap.put("S09tom", "factorysamples:TR-S09/S09 TM.wav");
    sampleMap.put("S09hc", "factorysamples:TR-S09/S09 CH.wav");
    sampleMap.put("S09ho", "factorysamples:TR-S09/S09 OH.wav");
    sampleMap.put("S09ride", "factorysamples:TR-S09/S09 RID.wav");
    sampleMap.put("S09crash", "factorysamples:TR-S09/S09 CSH.wav");

    //808
    sampleMap.put("808bd", "factorysamples:TR-808/808 BD.wav");
    sampleMap.put("808cp", "factorysamples:TR-808/808 CP.wav");
    sampleMap.put("808sd", "factorysamples:TR-808/808 SD.wav");
    sampleMap.put("808rs", "factorysamples:TR-808/808 RS.wav");
    sampleMap.put("808click", "factorysamples:TR-808/808 CL.wav");
    sampleMap.put("808cb", "factorysamples:TR-808/808 CB.wav");
    sampleMap.put("808ma", "factorysamples:TR-808/808 MA.wav");
    sampleMap.put("808ch", "factorysamples:TR-808/808 CH.wav");
    sampleMap.put("808oh", "factorysamples:TR-808/808 OH.wav");
    sampleMap.put("808cy", "factorysamples:TR-808/808 CY.wav");
    sampleMap.put("808lt", "factorysamples:TR-808/808 LT.wav");
    sampleMap.put("808ht", "factorysamples:TR-808/808 HT.wav");
    sampleMap.put("808lc", "factorysamples:TR-808/808 LC.wav");
    sampleMap.put("808hc", "factorysamples:TR-808/808 HC.wav");

    //707
    sampleMap.put("707bd", "factorysamples:TR-707/707 BD.wav");
    sampleMap.put("707cp", "factorysamples:TR-707/707 CP.wav");
    sampleMap.put("707sd", "factorysamples:TR-707/707 SD.wav");
    sampleMap.put("707rs", "factorysamples:TR-707/707 RS.wav");
    sampleMap.put("707ta", "factorysamples:TR-707/707 TA.wav");
    sampleMap.put("707cb", "factorysamples:TR-707/707 CB.wav");
    sampleMap.put("707tm", "factorysamples:TR-707/707 TM.wav");
    sampleMap.put("707ch", "factorysamples:TR-707/707 CH.wav");
    sampleMap.put("707oh", "factorysamples:TR-707/707 OH.wav");
    sampleMap.put("707ride", "factorysamples:TR-707/707 RID.wav");
    sampleMap.put("707crash", "factorysamples:TR-707/707 CSH.wav");

    //606 + CR8000
    sampleMap.put("606bd", "factorysamples:TR-606-CR8000/606 BD.wav");
    // CR8 keys and 606 keys share one folder; the key prefix, not the folder, tells them apart.
    sampleMap.put("CR8cp", "factorysamples:TR-606-CR8000/CR8 CP.wav");
    sampleMap.put("606sd", "factorysamples:TR-606-CR8000/606 SD.wav");
    sampleMap.put("CR8rs", "factorysamples:TR-606-CR8000/CR8 RS.wav");
    sampleMap.put("606lt", "factorysamples:TR-606-CR8000/606 LT.wav");
    sampleMap.put("606ht", "factorysamples:TR-606-CR8000/606 HT.wav");
    sampleMap.put("606ch", "factorysamples:TR-606-CR8000/606 CH.wav");
    sampleMap.put("606oh", "factorysamples:TR-606-CR8000/606 OH.wav");
    sampleMap.put("606cy", "factorysamples:TR-606-CR8000/606 CY.wav");
    sampleMap.put("CR8cb", "factorysamples:TR-606-CR8000/CR8 CB.wav");
    sampleMap.put("CR8cl", "factorysamples:TR-606-CR8000/CR8 CL.wav");

    //505
    sampleMap.put("505bd1", "factorysamples:TR-505/505 BD1.wav");
    sampleMap.put("505bd2", "factorysamples:TR-505/505 BD2.wav");
    sampleMap.put("505bd3", "factorysamples:TR-505/505 BD3.wav");
    sampleMap.put("505cp", "factorysamples:TR-505/505 CP.wav");
    sampleMap.put("505ch", "factorysamples:TR-505/505 CH.wav");
    sampleMap.put("505oh", "factorysamples:TR-505/505 OH.wav");
    sampleMap.put("505rs", "factorysamples:TR-505/505 RS.wav");
    sampleMap.put("505sd", "factorysamples:TR-505/505 SD.wav");
    sampleMap.put("505tb", "factorysamples:TR-505/505 TB.wav");
    sampleMap.put("505tom", "factorysamples:TR-505/505 TM.wav");

    //RZ1  (+ some TR-606 RD)
    sampleMap.put("rz1bd", "factorysamples:RZ-1/RZ1 BD.wav");
    sampleMap.put("rz1cp", "factorysamples:RZ-1/RZ1 CP.wav");
    sampleMap.put("rz1sd", "factorysamples:RZ-1/RZ1 SD.wav");
    sampleMap.put("rz1rs", "factorysamples:RZ-1/RZ1 RS.wav");
    sampleMap.put("rz1sd2", "factorysamples:RZ-1/RZ1 SD2.wav");
    sampleMap.put("rz1cb", "factorysamples:RZ-1/RZ1 CB.wav");
    sampleMap.put("rz1tom", "factorysamples:RZ-1/RZ1 TM.wav");
    sampleMap.put("rz1ch", "factorysamples:RZ-1/RZ1 CH.wav");
    sampleMap.put("rz1oh", "factorysamples:RZ-1/RZ1 OH.wav");
    // This key sits in the RZ-1 group but resolves to a file in the TR-606-CR8000 folder.
    sampleMap.put("rz1rd", "factorysamples:TR-606-CR8000/606 RD.wav");
    sampleMap.put("rz1cs", "factorysamples:RZ-1/RZ1 CS.wav");

    //Electro
    sampleMap.put("elecBd1", "factorysamples:Electro/Elec BD1.wav");
    sampleMap.put("elecBd2", "factorysamples:Electro/Elec BD2.wav");
    sampleMap.put("elecCp1", "factorysamples:Electro/Elec CP1.wav");
    sampleMap.put("elecCp2", "factorysamples:Electro/Elec CP2.wav");
    sampleMap.put("elecSd", "factorysamples:Electro/Elec SD.wav");
    sampleMap.put("elecRs", "factorysamples:Electro/Elec RS.wav");
    sampleMap.put("elecCo", "factorysamples:Electro/Elec CO.wav");
    sampleMap.put("elecBo", "factorysamples:Electro/Elec BO.wav");
    sampleMap.put("elecCh1", "factorysamples:Electro/Elec CH1.wav");
    sampleMap.put("elecOh1", "factorysamples:Electro/Elec OH1.wav");
    sampleMap.put("elecCh2", "factorysamples:Electro/Elec CH2.wav");
    sampleMap.put("elecOh2", "factorysamples:Electro/Elec OH2.wav");
    sampleMap.put("elecCb", "factorysamples:Electro/Elec CB.wav");
    sampleMap.put("elecSht", "factorysamples:Electro/Elec SHT.wav");

    //Linn
    sampleMap.put("linnBd", "factorysamples:Linn/Linn BD.wav");
    sampleMap.put("linnCp", "factorysamples:Linn/Linn CP.wav");
    sampleMap.put("linnSd1", "factorysamples:Linn/Linn SD1.wav");
    sampleMap.put("linnSd2", "factorysamples:Linn/Linn SD2.wav");
    sampleMap.put("linnRs", "factorysamples:Linn/Linn RS.wav");
    sampleMap.put("linnCb", "factorysamples:Linn/Linn CB.wav");
    sampleMap.put("linnCa", "factorysamples:Linn/Linn CA.wav");
    sampleMap.put("linnCh", "factorysamples:Linn/Linn CH.wav");
    sampleMap.put("linnOh", "factorysamples:Linn/Linn OH.wav");
    sampleMap.put("linnPh", "factorysamples:Linn/Linn PH.wav");
    sampleMap.put("linnCrash", "factorysamples:Linn/Linn CS.wav");
    sampleMap.put("linnRide", "factorysamples:Linn/Linn RD.wav");
    sampleMap.put("linnTomH", "factorysamples:Linn/Linn TH.wav");
    sampleMap.put("linnTomL", "factorysamples:Linn/Linn TL.wav");
    sampleMap.put("linnHc", "factorysamples:Linn/Linn HC.wav");
    sampleMap.put("linnLc", "factorysamples:Linn/Linn LC.wav");

    //Rock
    sampleMap.put("rockBd", "factorysamples:Rock/Rock BD.wav");
    sampleMap.put("rockSd1", "factorysamples:Rock/Rock SD1.wav");
    sampleMap.put("rockSd2", "factorysamples:Rock/Rock SD2.wav");
    sampleMap.put("rockSd3", "factorysamples:Rock/Rock SD3.wav");
    sampleMap.put("rockRs", "factorysamples:Rock/Rock RS.wav");
    sampleMap.put("rockTom1", "factorysamples:Rock/Rock T1.wav");
    sampleMap.put("rockTom2", "factorysamples:Rock/Rock T2.wav");
    sampleMap.put("rockCh", "factorysamples:Rock/Rock CH.wav");
    sampleMap.put("rockOh", "factorysamples:Rock/Rock OH.wav");
    sampleMap.put("rockPh", "factorysamples:Rock/Rock PH.wav");
    sampleMap.put("rockCrash", "factorysamples:Rock/Rock CS.wav");
    sampleMap.put("rockRide1", "factorysamples:Rock/Rock RD1.wav");
    sampleMap.put("rockRide2", "factorysamples:Rock/Rock RD2.wav");
    sampleMap.put("rockCb", "factorysamples:Rock/Rock CB.wav");
    sampleMap.put("rockTa", "factorysamples:Rock/Rock TA.wav");

    //Bass
    sampleMap.put("beer5", "factorysamples:Bass/Beer_A#2.wav");
    sampleMap.put("beer2", "factorysamples:Bass/Beer_Flt_A#2.wav");
    sampleMap.put("c64Bass", "factorysamples:Bass/C64_Bass_A2.wav");
    sampleMap.put("doep44", "factorysamples:Bass/Doepfer_G#2.wav");
    sampleMap.put("dong", "factorysamples:Bass/Dong_F2.wav");
    sampleMap.put("FltModBass_C3", "factorysamples:Bass/FltModBass_C3.wav");
    sampleMap.put("guit1", "factorysamples:Bass/Guitar_Riff.wav");
    sampleMap.put("moba1", "factorysamples:Bass/Modular_Bass_B2.wav");
    sampleMap.put("shortbass", "factorysamples:Bass/Short_Bass_F2.wav");
    sampleMap.put("unibass", "factorysamples:Bass/Unison_Bass_C3.wav");

    //Lead
    sampleMap.put("DstFltSaw2_C3", "factorysamples:Lead/DstFltSaw2_C3.wav");
    sampleMap.put("NylonGuit_C5", "factorysamples:Lead/NylonGuit_C5.wav");

    //Pad
    sampleMap.put("BigStr_chrd_minor_lo_C4", "factorysamples:Pad/BigStr_chrd_minor_lo_C4.wav");

    //Synth FX
    sampleMap.put("atmo1", "factorysamples:Synth FX/Atmosphere.wav");
    sampleMap.put("hitacid", "factorysamples:Synth FX/Acid_Hit.wav");
    sampleMap.put("modular1", "factorysamples:Synth FX/NordModular_1.wav");
    sampleMap.put("modular22", "factorysamples:Synth FX/NordModular_2.wav");
    sampleMap.put("modular26", "factorysamples:Synth FX/NordModular_3.wav");
    sampleMap.put("NL3_SHT", "factorysamples:Synth FX/NordLead3_Shot.wav");

    //Vocal
    sampleMap.put("aBreak", "factorysamples:Vocals/A Break.wav");
    sampleMap.put("coldPsyc", "factorysamples:Vocals/Cold Psych.wav");
    sampleMap.put("comeOn", "factorysamples:Vocals/Come on.wav");
    sampleMap.put("establish", "factorysamples:Vocals/Establishment.wav");
    sampleMap.put("trMonitr", "factorysamples:Vocals/Monitoring.wav");
    sampleMap.put("simAndNot", "factorysamples:Vocals/Simpson and not.wav");

    //Internal
    sampleMap.put("nullSample", "factorysamples:Internal/-.wav");
    sampleMap.put("metronome", "factorysamples:Internal/Metronome.wav");

    // preload metronome sample & rimshot sample
    metronomeSample = loadSample("factorysamples:Internal/Metronome.wav");
    rimshotSample = loadSample("factorysamples:TR-909/909 RS.wav");
    silentSample = loadSample("factorysamples:Internal/-.wav");
  } // static constructor

  /**
   * Strips a known storage root so a stored sample id does not depend on where the files sit.
   * Backslashes in both the root and the input become '/', then the first matching prefix is cut:
   * the playFile directory plus '/', or one of three fixed storage prefixes. Example: root
   * "C:\music" becomes "C:/music/", and "C:\music\kits\a.wav" comes back as "kits/a.wav". An input
   * matching none of them is returned with only its slashes changed.
   */
  public static String toRelativePath(String string) {
    String rootPath = AudioEngine.playFile.getAbsolutePath();
    // The trailing '/' makes the match cover a whole directory name, so a root of "/data/x" does
    // not strip anything from "/data/xy/a.wav".
    rootPath += String.valueOf('/');
    // The regex "\\\\" matches one backslash; it is escaped twice, once for the Java string and
    // once for the regex.
    rootPath = rootPath.replaceAll("\\\\", "/");
    string = string.replaceAll("\\\\", "/");

    if (string.indexOf(rootPath) == 0) {
      string = string.substring(rootPath.length());
    } else if (string.indexOf("/mnt/sdcard/") == 0) {
      // 12 is the length of "/mnt/sdcard/", so "/mnt/sdcard/Samples/kick.wav" becomes
      // "Samples/kick.wav"; the 17 and 20 below are the lengths of their own prefixes in the same
      // way.
      string = string.substring(12);
    } else if (string.indexOf("/storage/sdcard0/") == 0) {
      string = string.substring(17);
    } else if (string.indexOf("/storage/emulated/0/") == 0) {
      string = string.substring(20);
    } // if

    return string;
  } // toRelativePath

  /**
   * Joins a relative user path onto the playFile directory with '/'; factory names and paths
   * already starting with '/' are returned unchanged. Example: with playFile at "/data/app",
   * "loops/a.wav" becomes "/data/app/loops/a.wav". A null samplePath throws NullPointerException
   * inside isFactorySample.
   */
  public static String toAbsolutePath(String samplePath) {
    if (!isFactorySample(samplePath) && !samplePath.startsWith("/")) {
      String s = AudioEngine.playFile.getAbsolutePath();
      s += '/';
      s = s.replaceAll("\\\\", "/");
      samplePath = AudioEngine.playFile + "/" + samplePath;
    }
    return samplePath;
  }

  /**
   * Returns the one shared entry built at class initialization, so every caller gets the same
   * object and a change made through one reference is seen by all.
   */
  public static SampleEntry getRimshotSample() {
    return rimshotSample;
  }

  public static SampleEntry getMetronomeSample() {
    return metronomeSample;
  } // metronomeSample

  /**
   * A name without any '.' is taken as a map key and replaced by its factory path before anything
   * else; a name with a dot is used as a path directly. sampleId stores the name after that
   * lookup, so loadSample("909rs") gives sampleId "factorysamples:TR-909/909 RS.wav", not "909rs".
   * A dot-free name missing from the map turns into null, and the isFactorySample call inside
   * toAbsolutePath then throws NullPointerException.
   */
  public static SampleEntry loadSample(String name) {

    if (name.indexOf('.') == -1) {
      name = (String) sampleMap.get(name);
    } // if

    SampleEntry entry = new SampleEntry();

    // samplePath gets the absolute form while sampleId keeps the unresolved factory or relative
    // path, so the two differ for user files under playFile.
    String samplePath = entry.samplePath = toAbsolutePath(name);
    entry.sampleId = name;
    entry.sampleName = SampleFiles.getNameWithoutExtension(samplePath);
    return entry;
  } // loadSample

  /**
   * Only the "factorysamples:" prefix is checked; a null argument throws NullPointerException.
   */
  public static boolean isFactorySample(String s) {
    return s.startsWith("factorysamples:");
  } // isFactorySample

  /**
   * True only for a non-null path under the Internal folder prefix and only while
   * AudioEngine.running is false; while the engine runs it returns false for every path.
   */
  public static boolean isInternalSample(String s) {
    return s != null && !AudioEngine.running && s.startsWith("factorysamples:Internal/");
  } // isInternalSample

  /**
   * Unlike loadSample, there is no map lookup and no absolutizing: samplePath is the given path as
   * is, and sampleId is its toRelativePath form, so a file under the playFile root is stored by
   * its path below that root.
   */
  static public SampleEntry loadFromFile(String path) {

    SampleEntry entry = new SampleEntry();

    entry.samplePath = path;
    entry.sampleId = toRelativePath(path);
    entry.sampleName = SampleFiles.getNameWithoutExtension(entry.samplePath);

    return entry;
  } // loadFromFile

} // SampleLibrary
