/*
 * Appends an identity summary of an object to a StringBuilder: its class name, a '{', then its
 * identity hash code in hex; for null it appends the word null instead.
 */
package unnamed;

/**
 * 对象摘要
 *
 */
public abstract class ObjectSummaries
{

    /**
     * 构造对象的摘要
     * @param object 要构造摘要的对象
     * @param sb 构造的摘要输出到这个字符串
     */
    public static void appendObjectSummary(Object object, StringBuilder sb)
    {
        if(object == null)
        {
            sb.append("null");
            return;
        }
        
        //类名
        String s = object.getClass().getSimpleName();

        // Anonymous classes have an empty simple name, so the full name is cut after its last dot;
        // for example, a.b.Outer$1 gives Outer$1.
        if(s.length() <= 0)
        {
            s = object.getClass().getName();
            int  i = s.lastIndexOf('.');
            if(i > 0)
            {
                s = s.substring(i + 1);
            }
        }

        sb.append(s);

        sb.append('{');

        sb.append(Integer.toHexString(System.identityHashCode(object)));
    }
}
