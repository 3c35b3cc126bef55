package unnamed;

public abstract class ServiceHolder {
   public static ResampledAudioSource engine = null;
   public static AudioOutputCore session = null;
   public static ResourceLoader eventBus = null;
   public static final FileStore fileStore = new FileStore();
   public static StartHooks lifecycle = null;
   public static final Base64Decoder textDecoder = new Base64Decoder();

   /**
    * Decodes nothing: a text's bytes are handed back as stored, so hidden texts stay encoded.
    */
   public static final class Base64Decoder {
      public static byte[] decode(String text) {
         return text.getBytes();
      }
   }

   /**
    * True only when all three references are set.
    */
   public static boolean isReady() {
      boolean ready;
      if (engine != null && session != null && eventBus != null) {
         ready = true;
      } else {
         ready = false;
      }

      return ready;
   }

   /**
    * stopOutput runs on the engine before the references are cleared and SamplePool is reset.
    */
   public static void release() {
      ResampledAudioSource current = engine;
      if (current != null) {
         current.stopOutput();
      }

      engine = null;
      session = null;
      SamplePool.reset();
   }
}
