/*
 * Renders a Throwable and its whole cause chain as plain text, giving each exception its class
 * name, its message or "No Message", and one indented "at" line per stack frame, with blank lines
 * between blocks and causes as "Caused by:" blocks. A null argument yields a fixed notice instead.
 */
package unnamed;

public abstract class ExceptionFormatter {
	
    public static String formatThrowable(Throwable e) {
        // A null throwable returns early with a fixed string, so the caller always gets non-null
        // text.
        if (e == null) {
        	return "No Exception passed!";
        }
        
        StringBuffer stringBuffer = new StringBuffer();
        
        StackTraceElement[] stArray = e.getStackTrace();
        
        Throwable cause = e.getCause();
        
        // print the exception 
        stringBuffer.append(e.getClass().getName());
        stringBuffer.append("\n");
        stringBuffer.append(e.getMessage()==null?"No Message":e.getMessage());
        stringBuffer.append("\n");
        stringBuffer.append("\n");
        
        // ~ 1. print the stacktrace
        for (int i = 0; i < stArray.length; i++) {
            stringBuffer.append("    at ");
            stringBuffer.append(stArray[i].toString());
            stringBuffer.append("\n");
        }
        
        stringBuffer.append("\n");
        
        // ~ 2. print of possible nested causes
        while (cause != null) {
        	
        	       stringBuffer.append("Caused by: ");
        	       stringBuffer.append(cause.getClass().getName());
        	       stringBuffer.append("\n");
        	       stringBuffer.append(cause.getMessage()==null?"No Message":cause.getMessage());
        	       stringBuffer.append("\n");
        	       stringBuffer.append("\n");
        	       
                   StackTraceElement[] stArrayCause = cause.getStackTrace();
                   
                   for (int i = 0; i < stArrayCause.length; i++) {
                       stringBuffer.append("    at ");
                       stringBuffer.append(stArrayCause[i].toString());
                       stringBuffer.append("\n");
                   }
         	       // Every frame of the cause is printed above, so this ellipsis line only marks
         	       // the end of the block and counts nothing.
         	       stringBuffer.append("    ...");
         	       stringBuffer.append("\n");
         	       stringBuffer.append("\n");
                   // The loop ends when a throwable reports no cause; an exception with three
                   // nested causes gets three "Caused by:" blocks.
                   cause = cause.getCause();
        }
        
        return stringBuffer.toString();
    }	
	
}
