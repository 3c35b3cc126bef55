package unnamed;

import android.os.Looper;

/**
 * 主线程检查者
 *
 */
public abstract class MainThreadChecker
{

    /**
     * 当前是否为主线程
     * @return true: 在主线程; false: 不在主线程
     */
    public static boolean isMainThread()
    {
        // myLooper is null on threads without a Looper, so those threads report false.
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
